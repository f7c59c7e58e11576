package com.selnolix.safe.kangjia.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.MessageBean;
import com.selnolix.safe.kangjia.bean.UnReadMsgBean;
import com.selnolix.safe.kangjia.event.NewMessageEvent;
import com.selnolix.safe.kangjia.event.ReadMessageEvent;
import com.selnolix.safe.kangjia.event.ShowDotEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MessageFragment extends BaseFragment {

    private RelativeLayout rlTitle;
    private TextView tvAllRead;
    private RecyclerView rcv;
    private List<MessageBean> mDatas;
    private MessageAdapter mMessageAdapter;
    RefreshLayout mRefreshLayout;
    private int page;

    private int unRead = 0;
    private List<String> readIds = new ArrayList<>();

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        rlTitle = view.findViewById(R.id.rl_title);
        tvAllRead = view.findViewById(R.id.tv_all_read);
        rcv = view.findViewById(R.id.rcv);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);

        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));

        ViewGroup.LayoutParams lp = rlTitle.getLayoutParams();
        lp.height += UIUtils.getStatusHeight();
        rlTitle.setLayoutParams(lp);
        rlTitle.setPadding(rlTitle.getPaddingLeft(), rlTitle.getPaddingTop() + UIUtils.getStatusHeight(), rlTitle.getPaddingRight(), rlTitle.getPaddingBottom());
        init();
        return view;
    }

    /**
     * 设置全部已读
     */
    CommonPopupWindow commonPopupWindow;
    @Override
    public void init() {
        super.init();
        tvAllRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllReadPopup();
            }
        });

        // 刷新、加载更多
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMessage(true);
                getMessageUnRead();
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getMessage(false);
            }
        });

        mDatas = new ArrayList<>();
        mMessageAdapter = new MessageAdapter(R.layout.item_message, mDatas, getContext());
        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, 30));
        mMessageAdapter.setFooterView(view);
        rcv.setAdapter(mMessageAdapter);
        mMessageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < mDatas.size()) {
                    Intent intent = new Intent(mActivity, MessageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", mDatas.get(position));
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        });

        getMessage(true);
        getMessageUnRead();

        //新消息到来
        addRxBusSubscribe(NewMessageEvent.class, new Action1<NewMessageEvent>() {
            @Override
            public void call(NewMessageEvent newMessageEvent) {
                getMessage(true);
                getMessageUnRead();
            }
        });

        //已读后更新未读消息数量
        addRxBusSubscribe(ReadMessageEvent.class, new Action1<ReadMessageEvent>() {
            @Override
            public void call(ReadMessageEvent event) {
                if (event.isIs_read()){
                    for (int i=0; i<mDatas.size();i++){
                        // 已读的消息不再减少未读数
                        if (mDatas.get(i).getId().equals(event.getMsg_id()) && mDatas.get(i).getIs_read() != 1){
                            mDatas.get(i).setIs_read(1);
                            unRead--;
                        }
                    }
                    mMessageAdapter.notifyDataSetChanged();

                    RxBus.getDefault().post(new ShowDotEvent(unRead>0));
                }
            }
        });
    }


    /**
     * 消息列表
     * @param refresh
     */
    private void getMessage(final boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }

        Subscription subscription = RetrofitHelper.getInstance().getMessageList(page+"","20")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<List<MessageBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        if (!refresh) {
                            page--;
                            mRefreshLayout.finishLoadmore(100);
                        } else {
                            mRefreshLayout.finishRefresh(100);
                        }
                    }

                    @Override
                    public void onNext(DataInfo<List<MessageBean>> data) {
                        if (data.success()) {
                            processResult(refresh, data);
                            mDatas.addAll(data.data());
                            mMessageAdapter.notifyDataSetChanged();
                        } else {
                            if (!refresh) {
                                page--;
                                mRefreshLayout.finishLoadmore(100);
                            } else {
                                mRefreshLayout.finishRefresh(100);
                            }
                            showToast(data.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    // 未读消息数
    private void getMessageUnRead() {
        Subscription subscription = RetrofitHelper.getInstance().getMessageUnRead()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<UnReadMsgBean>>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DataInfo<UnReadMsgBean> data) {
                        if (data.success()) {
                            unRead = data.data().getIs_unread();
                            if (unRead > 0){
                                RxBus.getDefault().post(new ShowDotEvent(true));
                            }else{
                                RxBus.getDefault().post(new ShowDotEvent(false));
                            }
                        }

                    }
                });
        addSubscrebe(subscription);
    }


    private void setMsgAllRead() {
        Subscription subscription = RetrofitHelper.getInstance().setMessageRead()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DataInfo data) {
                        if (data.success()) {
                            mRefreshLayout.autoRefresh();
                            RxBus.getDefault().post(new ShowDotEvent(false));
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void processResult(boolean isRefresh, DataInfo<List<MessageBean>> data) {
        processResult(data.success(), isRefresh);
        if (isRefresh) {
            mDatas.clear();
        } else if (data.data() == null || data.data().size() <= 0) {
            page--;
        }
        if (data.data().size() < 20) {
            mRefreshLayout.setEnableLoadmore(false);
        }
    }

    private void processResult(boolean success, boolean isRefresh) {
        if (isRefresh) {
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(100, success);
        } else {
            mRefreshLayout.finishLoadmore(100, success);
        }
    }

    private void showAllReadPopup() {
        if (commonPopupWindow == null) {
            commonPopupWindow = new CommonPopupWindow
                    .Builder(mActivity)
                    .setTitle(getString(R.string.tips))
                    .setContent(getString(R.string.message_read_all_tips))
                    .setRightBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonPopupWindow.dismiss();

                            setMsgAllRead();
                        }
                    })
                    .create();
            commonPopupWindow.setFocusable(true);
            commonPopupWindow.setOutsideTouchable(true);
        }
        if (!commonPopupWindow.isShowing()) {
            showPopup(commonPopupWindow);
        }
    }

    private void showPopup(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation(((View) rlTitle.getParent()), Gravity.CENTER, 0, -100);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

}
