/*
 * Shows the signed-in user's flow card orders in a pull-to-refresh list and pages them ten at a
 * time from the order-list service, using the stored access token. refresh reloads page one and
 * replaces mData. loadMore fetches the next offset and appends it to mData, and each response
 * decides whether load-more stays enabled. Tapping a row opens FlowCardRecordActivity for that
 * row's gateway, and a renew tap opens FlowCardRechargeActivity with the row's card details. A
 * CheckResultEvent on the bus, which FlowCardRechargeActivity posts after a confirmed payment,
 * starts an automatic refresh so the list shows the renewal.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.MobileDataOrderListBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.FlowCardAdapter;
import com.selnolix.safe.kangjia.user.event.CheckResultEvent;
import com.selnolix.safe.utils.RxUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class FlowCardActivity extends BaseActivity  implements FlowCardAdapter.ClickListener{
    @BindView(R.id.flow_card_list)
    ListView mFlowCardList;
    @BindView(R.id.flow_card_refresh)
    SmartRefreshLayout mFlowCardRefresh;

    /**
     * Page number of the last page requested; refresh resets it to 1 and loadMore advances it,
     * stepping back when a load fails.
     */
    private int page;
    /**
     * Zero-based item offset sent to the server, derived from page: page 3 gives (3 - 1) * 10 =
     * 20.
     */
    private int offset;
    /**
     * Page size sent with every request; the enable-load-more checks compare the response against
     * a literal 10 of the same value.
     */
    private int size = 10;
    private FlowCardAdapter mAdapter;
    /**
     * Rows backing the adapter; refresh replaces the reference with the response list, loadMore
     * appends to it, and the click callbacks index into it by position.
     */
    private List<MobileDataOrderListBean> mData;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, FlowCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_flow_card;
    }

    @Override
    public void init() {
        setRightText(R.string.flow_card_record);
        setTitleText(R.string.flow_card);

        initList();
        initRefresh();

        // Goes through the layout's own auto-refresh, so the refresh header animates and the usual
        // OnRefreshListener path into refresh is taken.
        addRxBusSubscribe(CheckResultEvent.class, new Action1<CheckResultEvent>() {
            @Override
            public void call(CheckResultEvent checkResultEvent) {
            mFlowCardRefresh.autoRefresh();
            }
        });
    }

    private void initRefresh() {
        mFlowCardRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        mFlowCardRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        // Loads the first page as soon as both listeners are in place.
        refresh();
    }

    private void loadMore() {
        // The page is advanced before the offset is computed, so after a refresh (page 1) the
        // first load-more asks for offset 10.
        page++;
        offset = (page - 1) * 10;
        Subscription subscription = RetrofitHelper.getInstance().getOrderList(getToken(), offset, size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<MobileDataOrderListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Undoes the advance so the next load-more retries the same page.
                        page--;
                        doFailed();
                        mFlowCardRefresh.finishLoadmore();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<MobileDataOrderListBean>> mobileDataOrderListBean) {
                        // The footer spinner is stopped before any branch, so it ends whether the
                        // page is empty, full or rejected.
                        mFlowCardRefresh.finishLoadmore();
                        if (mobileDataOrderListBean.success()){
                            if (mobileDataOrderListBean.data().size > 0){
                                // A full page of 10 or more keeps load-more on; a short page, say
                                // 7 rows, turns it off because nothing further is expected.
                                if (mobileDataOrderListBean.data().size >= 10){
                                    mFlowCardRefresh.setEnableLoadmore(true);
                                }else {
                                    mFlowCardRefresh.setEnableLoadmore(false);
                                }
                                // Appends in place to the list that refresh stored, then hands the
                                // grown list back to the adapter.
                                mData.addAll(mobileDataOrderListBean.data().list);
                                mAdapter.setData(mData);
                            }
                        }else {
                            // A rejected page also steps page back, but load-more stays in
                            // whatever state it was in.
                            page--;
                            showToast(mobileDataOrderListBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void refresh() {
        page = 1;
        // A refresh always starts at offset 0.
        offset = (page - 1) * 10;
        Subscription subscription = RetrofitHelper.getInstance().getOrderList(getToken(), offset,size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<MobileDataOrderListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        showError(e.getMessage());

                        mFlowCardRefresh.finishRefresh();
                        // With no first page loaded, load-more is turned off so paging cannot
                        // continue from a failed refresh.
                        mFlowCardRefresh.setEnableLoadmore(false);
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<MobileDataOrderListBean>> mobileDataOrderListBean) {
                        mFlowCardRefresh.finishRefresh();
                        if (mobileDataOrderListBean.success()){
                            if (mobileDataOrderListBean.data().size > 0){
                                if (mobileDataOrderListBean.data().size >= 10){
                                    mFlowCardRefresh.setEnableLoadmore(true);
                                }else {
                                    mFlowCardRefresh.setEnableLoadmore(false);
                                }
                                // The old rows are cleared and mData is replaced by the response
                                // list, not merged, so a refresh after several load-mores drops
                                // back to one page.
                                mAdapter.clear();
                                mData  = mobileDataOrderListBean.data().list;
                                mAdapter.setData(mData);
                            }else {
                                // An empty result leaves the previous rows and mData as they were
                                // and only stops paging.
                                mFlowCardRefresh.setEnableLoadmore(false);
                            }
                        }else {
                            mFlowCardRefresh.setEnableLoadmore(false);
                            showToast(mobileDataOrderListBean.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }

    private String getToken() {
        // Read on every request, so each call sends the token current at that moment.
        return LoginUserBean.getInstance().getAccess_token();
    }

    private void initList() {
        mAdapter = new FlowCardAdapter(this);
        mFlowCardList.setAdapter(mAdapter);
        // The adapter reports renew and row taps back through the ClickListener methods below.
        mAdapter.setClickListener(this);
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The title-bar entry opens the record screen with an empty id, unlike
                // itemClickListener, which passes a row's gateway id.
                FlowCardRecordActivity.toActivity(this,"");
                break;
        }
    }

    @Override
    public void renewClickListener(String id, int position) {
        // id is passed on as the order id; card id, expiry and the expired flag come from the row
        // at position in mData, which must still hold that row.
        FlowCardRechargeActivity.toActivity(this,id,mData.get(position).card_id,mData.get(position).expire_at,mData.get(position).is_expire);
    }

    @Override
    public void itemClickListener(String gateway_id, int pos) {
        // The gateway id is read from mData at pos rather than taken from the gateway_id argument.
        FlowCardRecordActivity.toActivity(mActivity,mData.get(pos).gateway_id);
    }
}
