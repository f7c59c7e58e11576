/*
 * Shows the logged-in user's installation records in a paged list with pull-to-refresh and load
 * more, or an empty-state panel with a register button when there are none. refresh restarts at
 * page 1 and replaces mData with the server's list. loadMore advances page, appends to mData and
 * hands the whole list back to InstallListAdapter. Each request carries the current access token,
 * and each event delivered on the RxBus for Object.class triggers a new automatic refresh. The
 * register button, the device_add view and the back view share one click handler.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.InstallRecordBean;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.InstallListAdapter;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 安装记录页面
 */
public class InstallRegisterActivity extends BaseActivity {

    @BindView(R.id.install_list)
    ListView mInstallList;
    @BindView(R.id.install_to_register)
    Button mInstallToRegister;
    @BindView(R.id.install_refresh)
    SmartRefreshLayout mInstallRefresh;
    @BindView(R.id.re_null)
    RelativeLayout mReNull;
    private Intent mIntent;

    /**
     * Null until a refresh succeeds with records; refresh then points it at the server's list,
     * which loadMore appends to.
     */
    private List<InstallRecordBean> mData;
    private InstallListAdapter mInstallListAdapter;

    /**
     * page is one-based and offset = (page - 1) * size, so with size 10, page 2 starts at record
     * 10.
     */
    private int page;
    private int offset = 0;
    private int size = 10;

    public static void toActivity(Context mContext) {
        Intent intent = new Intent(mContext, InstallRegisterActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_install_register;
    }

    @Override
    public void init() {
        //初始化列表
        initList();
        initRefresh();
        initRxBus();

    }

    private void initRxBus() {

        // Listens with Object.class as the event type. It subscribes on io and observes on the
        // main thread, so autoRefresh runs on the UI thread.
        addSubscrebe(RxBus.getDefault().toObservable(Object.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        mInstallRefresh.autoRefresh();
                    }
                }));

    }

    /**
     * Read on each request, so the next call picks up whatever token LoginUserBean holds at that
     * moment.
     */
    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    /**
     * 初始化刷新控件
     */
    private void initRefresh() {
        mInstallRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        mInstallRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        // Starts the first load through the refresh listener rather than calling refresh directly.
        mInstallRefresh.autoRefresh();
    }

    /**
     * 加载更多
     */
    private void loadMore() {

        // Advances first so the request targets the next page; both failure paths below step page
        // back, so a retry asks for the same records.
        page++;
        offset = (page - 1) * size;

        Subscription subscribe = RetrofitHelper.getInstance()
                .getInstallRecord(getToken(), offset, size)
                .compose(RxUtil.<DataInfo<ListInfo<InstallRecordBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<InstallRecordBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        page--;
                        mInstallRefresh.finishLoadmore();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<InstallRecordBean>> installRecordBean) {
                        mInstallRefresh.finishLoadmore();

                        if (installRecordBean.success()) {

                            // An empty page leaves mData and the list untouched; this method never
                            // changes whether load more is enabled.
                            if (installRecordBean.data().size > 0) {

                                mData.addAll(installRecordBean.data().list);
                                // The adapter receives the whole accumulated list again, not just
                                // the new rows.
                                mInstallListAdapter.setData(mData);
                            }
                        } else {
                            page--;
                            showToast(installRecordBean.msg());
                        }
                    }
                });

        addSubscrebe(subscribe);
    }

    private void refresh() {
        // A refresh always restarts from the first record, whatever page load more had reached.
        page = 1;
        offset = 0;
        Subscription subscribe = RetrofitHelper.getInstance()
                .getInstallRecord(getToken(), offset, size)
                .compose(RxUtil.<DataInfo<ListInfo<InstallRecordBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<InstallRecordBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        mInstallRefresh.finishRefresh();
                        // After a failed refresh, load more is switched off, so paging resumes
                        // only after a later successful refresh.
                        mInstallRefresh.setEnableLoadmore(false);
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<InstallRecordBean>> installRecordBean) {
                        mInstallRefresh.finishRefresh();

                        if (installRecordBean.success()) {

                            if (installRecordBean.data().size > 0) {

                                // Ten or more records turn load more on: for example, 10 enables
                                // it and 6 disables it.
                                if(installRecordBean.data().size >= 10){
                                    mInstallRefresh.setEnableLoadmore(true);
                                }else {
                                    mInstallRefresh.setEnableLoadmore(false);
                                }

                                mReNull.setVisibility(View.GONE);
                                mInstallList.setVisibility(View.VISIBLE);

                                // The old rows are cleared, then mData is replaced by the server's
                                // list object rather than copied into, so loadMore appends to that
                                // list.
                                mInstallListAdapter.clear();
                                mData = installRecordBean.data().list;
                                mInstallListAdapter.setData(mData);
                            } else {

                                mInstallRefresh.setEnableLoadmore(false);

                                // With no records, the empty panel replaces the list, and the
                                // register button is made clickable and focusable.
                                mReNull.setVisibility(View.VISIBLE);
                                mInstallList.setVisibility(View.GONE);

                                mInstallToRegister.setClickable(true);
                                mInstallToRegister.setFocusable(true);
                            }
                        } else {
                            // A refresh the server rejects leaves the current rows and the
                            // load-more state unchanged.
                            showToast(installRecordBean.msg());
                        }
                    }
                });

        addSubscrebe(subscribe);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mInstallListAdapter = new InstallListAdapter(this);
        mInstallList.setAdapter(mInstallListAdapter);
    }

    @OnClick({R.id.device_add, R.id.install_to_register, R.id.install_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Both the device_add view and the empty-state button open the new-installation
            // screen.
            case R.id.device_add:
            case R.id.install_to_register:
                NewInstallctivity.toActivity(this);
                break;
            case R.id.install_back:
                finish();
                break;
        }
    }
}
