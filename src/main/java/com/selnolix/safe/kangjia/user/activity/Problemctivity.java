/*
 * Lists common questions in pages of 10 inside a SmartRefreshLayout. Pull-to-refresh and the
 * automatic refresh started in initRefresh fetch offset 0 and replace the list. Pull-up fetches
 * the next page and appends it to mData. refresh resets page and offset, while loadMore advances
 * them and rolls page back when a request fails. This class turns load-more on only after a full
 * page arrives.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.ProblemListBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.ProblemListAdapter;
import com.selnolix.safe.utils.RxUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import rx.Subscription;

/**
 * 常见问题
 */
public class Problemctivity extends BaseActivity {

    @BindView(R.id.list_problem)
    ListView mListProblem;
    @BindView(R.id.problem_refresh)
    SmartRefreshLayout mProblemRefresh;
    /**
     * 1-based number of the last page requested; it starts at 0 and becomes 1 with the first
     * refresh.
     */
    private int page;
    private int offset = 0;
    private int size = 10;
    /**
     * Backing list shared with the adapter. loadMore appends to it, so a non-empty refresh must
     * set it first; this class enables loading more only on paths where that has happened.
     */
    private List<ProblemListBean> mData;
    private ProblemListAdapter mAdapter;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, Problemctivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_problem;
    }

    @Override
    public void init() {
        // The adapter is attached before initRefresh, because the autoRefresh there delivers
        // results straight into mAdapter.
        initList();
        initData();
        initRefresh();
    }

    private void initRefresh() {
        mProblemRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        mProblemRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        // autoRefresh fires the refresh listener set just above, which is what loads the first
        // page.
        mProblemRefresh.autoRefresh();
    }

    /**
     * 上拉加载
     */
    private void loadMore() {
        page++;
        // Offset follows from the page: after a refresh page is 1, so the first pull-up makes it 2
        // and asks for offset (2-1)*10 = 10.
        offset = (page - 1) * 10;
        Subscription subscription = RetrofitHelper.getInstance().getProblemList(getToken(), offset, size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<ProblemListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The page counter is rolled back so the next pull-up asks for the same
                        // offset again.
                        page--;
                        mProblemRefresh.finishLoadmore();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<ProblemListBean>> problemListBean) {
                        mProblemRefresh.finishLoadmore();
                        if (problemListBean.success()) {
                            if (problemListBean.data().size > 0) {
                                // A page of 10 or more means more rows may follow. A shorter page
                                // marks the end, so load-more is turned off.
                                if (problemListBean.data().size >= 10) {
                                    mProblemRefresh.setEnableLoadmore(true);
                                } else {
                                    mProblemRefresh.setEnableLoadmore(false);
                                }
                                mData.addAll(problemListBean.data().list);
                                mAdapter.setmData(mData);
                            }

                        } else {
                            // A refusal from the server also undoes the page increment.
                            page--;
                            showToast(problemListBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        page = 1;
        offset = 0;
        Subscription subscription = RetrofitHelper.getInstance().getProblemList(getToken(), offset, size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<ProblemListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        mProblemRefresh.finishRefresh();
                        // A failed refresh disables load-more, so paging waits for the next
                        // successful refresh.
                        mProblemRefresh.setEnableLoadmore(false);
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<ProblemListBean>> problemListBean) {
                        mProblemRefresh.finishRefresh();
                        if (problemListBean.success()) {
                            if (problemListBean.data().size > 0) {
                                // On a non-empty first page the adapter is cleared and mData is
                                // replaced, dropping any pages appended earlier.
                                mAdapter.clear();
                                mData = problemListBean.data().list;
                                mAdapter.setmData(problemListBean.data().list);
                                if (problemListBean.data().size >= 10) {
                                    mProblemRefresh.setEnableLoadmore(true);
                                } else {
                                    mProblemRefresh.setEnableLoadmore(false);
                                }
                            } else {
                                // An empty first page keeps whatever rows were shown but stops
                                // further loading.
                                mProblemRefresh.setEnableLoadmore(false);
                            }
                        } else {
                            mProblemRefresh.setEnableLoadmore(false);
                            showToast(problemListBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void initList() {
        mAdapter = new ProblemListAdapter(this);
        mListProblem.setAdapter(mAdapter);
    }

    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    private void initData() {
    }

    @OnClick(R.id.problem_back)
    public void onViewClicked() {
        finish();
    }
}
