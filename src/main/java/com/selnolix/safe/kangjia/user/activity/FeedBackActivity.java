/*
 * Lists the user's submitted feedback in pages of 10, fetched with the login access token through
 * pull-to-refresh and load-more, and shows a placeholder when there is none. refresh rebuilds the
 * list from offset 0, while loadMore appends later pages to mData. Both decide from the size of
 * the returned page whether load-more stays on. A FeedbackEvent on RxBus starts a new refresh, and
 * tapping an entry opens its detail screen with its time, content and image list.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.FeedbackListBean;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.FeedbackListAdapter;
import com.selnolix.safe.kangjia.user.event.FeedbackEvent;
import com.selnolix.safe.kangjia.user.widget.FeedbackListView;
import com.selnolix.safe.utils.RxUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class FeedBackActivity extends BaseActivity implements FeedbackListAdapter.OnClickListener{

    @BindView(R.id.m_re_null)
    LinearLayout mReNull;
    @BindView(R.id.feedback_list)
    FeedbackListView mFeedbackList;
    @BindView(R.id.m_feedback_list_refresh)
    SmartRefreshLayout mFeedbackListRefresh;
    /**
     * Page size sent to the server; the offset arithmetic and the full-page checks use the literal
     * 10, so they must change together with it.
     */
    private int size = 10;
    /**
     * 1-based page counter; offset is the start index derived from it.
     */
    private int page = 1;
    private int offset;

    private FeedbackListAdapter adapter;
    /**
     * After a refresh this is the list object from the response, and loadMore then appends to it.
     */
    private List<FeedbackListBean> mData = new ArrayList<>();
    public static void toActivity(Context context){
        Intent mIntent = new Intent(context,FeedBackActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void init() {
        initList();
        initRefresh();
        initRxbus();

    }

    private void initRxbus() {

        // 收到反馈事件后刷新列表
        addRxBusSubscribe(FeedbackEvent.class, new Action1<FeedbackEvent>() {
            @Override
            public void call(FeedbackEvent feedbackEvent) {
                mFeedbackListRefresh.autoRefresh();
            }
        });
    }

    private void initRefresh() {
        mFeedbackListRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        mFeedbackListRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        // autoRefresh fires the listener above, so the first page loads when the screen opens.
        mFeedbackListRefresh.autoRefresh();
    }

    /**
     * Advances page before the request, so page 1 becomes 2 and gives offset 10. The error and
     * failure paths step page back, so the next attempt asks for the same offset again.
     */
    private void loadMore() {
        page++;
        offset = (page-1) * 10;
        Subscription subscription = RetrofitHelper.getInstance()
                .getFeedbackList(getToken(), offset, size)
                .compose(RxUtil.<DataInfo<ListInfo<FeedbackListBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<FeedbackListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        page--;
                        doFailed();
                        mFeedbackListRefresh.finishLoadmore();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<FeedbackListBean>> feedbackListBean) {
                        mFeedbackListRefresh.finishLoadmore();
                        if (feedbackListBean.success()){
                            // An empty page leaves mData and the load-more state unchanged.
                            if (feedbackListBean.data().size>0) {
                                // A full page of 10 keeps load-more on; fewer items means the end
                                // was reached.
                                if (feedbackListBean.data().size >= 10){
                                    mFeedbackListRefresh.setEnableLoadmore(true);
                                }else {
                                    mFeedbackListRefresh.setEnableLoadmore(false);
                                }
                                mData.addAll(feedbackListBean.data().list);
                                adapter.setData(mData);
                            }
                        }else {
                            page--;
                            showToast(feedbackListBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Resets to page 1 at offset 0. Unlike loadMore, it judges the result by code()==0 and
     * replaces the adapter's contents instead of appending.
     */
    private void refresh() {
        page = 1;
        offset = 0;
        Subscription subscription = RetrofitHelper.getInstance()
                .getFeedbackList(getToken(), offset, size)
                .compose(RxUtil.<DataInfo<ListInfo<FeedbackListBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<FeedbackListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        mFeedbackListRefresh.finishRefresh();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<FeedbackListBean>> feedbackListBean) {
                        mFeedbackListRefresh.finishRefresh();
                        if (feedbackListBean.code()==0) {
                            if (feedbackListBean.data().size > 0) {
                                if (feedbackListBean.data().size >= 10) {
                                    mFeedbackListRefresh.setEnableLoadmore(true);
                                } else {
                                    mFeedbackListRefresh.setEnableLoadmore(false);
                                }
                                adapter.clear();
                                // mData now refers to the returned list, so later loadMore results
                                // are added to it.
                                mData = feedbackListBean.data().list;
                                adapter.setData(mData);
                                mFeedbackList.setVisibility(View.VISIBLE);
                                mReNull.setVisibility(View.GONE);
                            } else {
                                // No feedback at all: the list is hidden and the empty placeholder
                                // is shown instead.
                                mFeedbackListRefresh.setEnableLoadmore(false);
                                mFeedbackList.setVisibility(View.GONE);
                                mReNull.setVisibility(View.VISIBLE);
                            }
                        }else {
                            mFeedbackListRefresh.setEnableLoadmore(false);
                            showToast(feedbackListBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Access token of the logged-in user, sent with every list request.
     */
    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    private void initList() {
        adapter = new FeedbackListAdapter(this);
        mFeedbackList.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Both add buttons open the same screen.
     */
    @OnClick({R.id.btn_add_feedback,R.id.feedback_add,R.id.feedback_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add_feedback:
                AddFeedbackActivity.toActivity(this);
                break;
            case R.id.feedback_back:
                finish();
                break;
            case R.id.feedback_add:
                AddFeedbackActivity.toActivity(this);
                break;
        }
    }

    /**
     * Adapter callback for a tapped entry; it forwards the entry's data to the detail screen.
     */
    @Override
    public void setClick(String time, String content, List<String> list) {
        FeedbackDetailActivity.toActivity(this,time,content,list);
    }
}
