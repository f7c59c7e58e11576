/*
 * Shows the app's version history in a list whose header holds the newest version number. init
 * wires pull-to-refresh and load-more on the refresh layout and starts a refresh, then creates the
 * adapter and the header view that the responses write into. refresh fetches the first ten entries
 * and replaces the data, while loadMore fetches the next ten and appends them. Each turns
 * load-more on only while a reply reports at least size items, and off on an empty, failed or
 * unsuccessful reply.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.VersionListBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.VersionListAdapter;
import com.selnolix.safe.utils.RxUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 版本更新记录Activity
 */
public class VersionActivity extends BaseActivity {
    @BindView(R.id.version_list)
    ListView mVersionList;
    @BindView(R.id.version_refresh)
    SmartRefreshLayout mVersionRefresh;
    private VersionListAdapter mAdapter;
    private TextView mVersionNum;
    private List<VersionListBean> mData = new ArrayList<>();

    /**
     * page is one-based, and offset is the first row to request, derived as (page - 1) * 10.
     */
    private int page;

    private int offset;

    /**
     * Rows asked for per request, and also the threshold: a reply whose size is at least this
     * keeps load-more enabled.
     */
    private int size = 10;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, VersionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    public void init() {
        initRefresh();
        initList();
        initListHeader();
    }

    private void initRefresh() {
        mVersionRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });

        mVersionRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });

        // autoRefresh triggers the onRefresh listener above, so the first load goes through
        // refresh(); the listeners must be set before this call.
        mVersionRefresh.autoRefresh();
    }

    /**
     * 加载下一页
     */
    private void loadMore() {

        // Example: after a refresh page is 1; the first load-more makes page 2 and offset 10, and
        // the next makes page 3 and offset 20.
        page += 1;
        offset = (page - 1) * 10;
        Subscription subscription = RetrofitHelper.getInstance().getVersionList(offset, size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<VersionListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        mVersionRefresh.setEnableLoadmore(false);
                        mVersionRefresh.finishLoadmore();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<VersionListBean>> listInfoDataInfo) {
                        mVersionRefresh.finishLoadmore();
                        if (listInfoDataInfo.success()) {

                            // Entries are appended to mData and the whole list is passed to
                            // setData. A reply of fewer than size items means there is no further
                            // page, so load-more is turned off.
                            if (listInfoDataInfo.data().size > 0) {
                                if (listInfoDataInfo.data().size >= size) {
                                    mVersionRefresh.setEnableLoadmore(true);
                                } else {
                                    mVersionRefresh.setEnableLoadmore(false);
                                }
                                mData.addAll(listInfoDataInfo.data().list);
                                mAdapter.setData(mData);
                            }else{
                                mVersionRefresh.setEnableLoadmore(false);
                            }
                        } else {
                            mVersionRefresh.setEnableLoadmore(false);
                            showToast(listInfoDataInfo.msg());
                        }
                    }

                });
        addSubscrebe(subscription);
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        // Resets paging so a refresh always asks for rows 0 to 9 again.
        page = 1;
        offset = 0;
        Subscription subscription = RetrofitHelper.getInstance().getVersionList(offset, size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<VersionListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        mVersionRefresh.setEnableLoadmore(false);
                        mVersionRefresh.finishRefresh();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<VersionListBean>> listInfoDataInfo) {
                        mVersionRefresh.finishRefresh();
                        if (listInfoDataInfo.success()) {

                            if (listInfoDataInfo.data().size > 0) {
                                if (listInfoDataInfo.data().size >= size) {
                                    mVersionRefresh.setEnableLoadmore(true);
                                } else {
                                    mVersionRefresh.setEnableLoadmore(false);
                                }
                                // mData is replaced by the reply's own list rather than copied
                                // into, so later load-mores append to that list. The header shows
                                // the number of its first entry, which relies on the list holding
                                // at least one item whenever size is above zero.
                                mAdapter.clear();
                                mData = listInfoDataInfo.data().list;
                                mVersionNum.setText(mData.get(0).getNumber());
                                mAdapter.setData(mData);
                                // The return skips the disable call below, so that call is reached
                                // only when a successful reply reports no entries.
                                return;
                            }
                                mVersionRefresh.setEnableLoadmore(false);

                        } else {
                            mVersionRefresh.setEnableLoadmore(false);
                            showToast(listInfoDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 初始化列表头部
     */
    private void initListHeader() {
        // The header is inflated with a null parent and added to the list, and its version_num
        // view is kept in mVersionNum for refresh to fill.
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_version_list, null);
        mVersionList.addHeaderView(mHeaderView);
        mVersionNum = mHeaderView.findViewById(R.id.version_num);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mAdapter = new VersionListAdapter(this);
        mVersionList.setAdapter(mAdapter);
    }


    @OnClick(R.id.introud_back)
    public void onViewClicked() {
        finish();
    }
}
