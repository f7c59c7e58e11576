/*
 * Lists the account's devices in a two-column grid page by page, lets the user tick any number of
 * them, and passes the ticked list to ChoiceShareUserActivity. Pull-to-refresh and load-more both
 * go through refresh, which moves the page index mOffset and requests 20 items starting at
 * mOffset*20. The processResult overloads end the refresh animation and turn load-more on only
 * when a full page came back. A refresh clears both the displayed list and the selection, so a
 * selection never outlives the page set it came from.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.CacheUtils;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Subscription;

public class ChoiceShareDevActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.activity_choice_share_dev_rv_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.activity_choice_share_dev_srl_refresh)
    SmartRefreshLayout mRefresh;
    private CommonAdapter<DeviceInfo> mDeviceInfoCommonAdapter;
    private ArrayList<DeviceInfo> mDeviceInfos;//显示的数据
    /**
     * Changed only by the checkbox listener and cleared on refresh; it must be non-empty for the
     * sure button to continue.
     */
    private ArrayList<DeviceInfo> checkDeviceInfos;//选中的设备数据
    /**
     * Page index, not an item offset; the request starts at mOffset*20, so page 2 starts at item
     * 40.
     */
    private int mOffset = 0;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, ChoiceShareDevActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_share_dev;
    }

    @Override
    public void init() {
        tvTitle.setVisibility(View.GONE);
        tvRight.setText(R.string.common_sure);
        tvRight.setTextColor(getResources().getColor(R.color.text_blue));
        tvRight.setTextSize(14);
        tvRight.setVisibility(View.VISIBLE);

        mDeviceInfos = new ArrayList<>();
        checkDeviceInfos = new ArrayList<>();

        mDeviceInfoCommonAdapter = new CommonAdapter<DeviceInfo>(this, mDeviceInfos,
                 R.layout.adapter_choice_share_dev) {

            @Override
            public void convert(ViewHolder viewHolder, final DeviceInfo deviceInfo) {
                viewHolder.setText(R.id.adapter_choice_share_dev_tv_name, deviceInfo.device_name);

                final CheckBox cb = viewHolder.getView(R.id.adapter_choice_share_dev_cb_choice);

                final ImageView img = viewHolder.getView(R.id.adapter_choice_share_dev_img);
                if (null != deviceInfo.type) {
                    if (CacheUtils.checkFileExist(deviceInfo.type.device_pic)){
                        Picasso.get().load(CacheUtils.getFile(deviceInfo.type.device_pic)).into(img);
                    }else if (!TextUtils.isEmpty(deviceInfo.type.device_pic)) {
                            Picasso.get().load(deviceInfo.type.device_pic).into(img);
                            CacheUtils.saveFile(deviceInfo.type.device_pic,mActivity);
                    }
                }
                // The listener is removed before the check state is restored, so a recycled view
                // does not fire the previous row's listener and change the selection while it is
                // rebound.
                cb.setOnCheckedChangeListener(null);
                int size = checkDeviceInfos.size();
                cb.setChecked(false);
                // The tick is restored by matching device ids against the selection, so rows shown
                // again after scrolling keep their state.
                for (int i = 0; i < size; i++) {
                    if (checkDeviceInfos.get(i).id.equals(deviceInfo.id)) {
                        cb.setChecked(true);
                    }
                }
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            checkDeviceInfos.remove(deviceInfo);
                        } else {
                            checkDeviceInfos.add(deviceInfo);
                        }
                    }
                });
                // Tapping anywhere on the row flips the checkbox, which runs the listener above,
                // so the selection is updated in one place only.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }
                    }
                });
            }
        };

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mDeviceInfoCommonAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh(true);
            }
        });
        mRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refresh(false);
            }
        });
        // Load-more stays off until a page reports 20 or more items; autoRefresh then triggers
        // onRefresh, which loads the first page.
        mRefresh.setEnableLoadmore(false);
        mRefresh.autoRefresh();
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                if (checkDeviceInfos.size() > 0) {
                    ChoiceShareUserActivity.toActivity(this, checkDeviceInfos);
                } else {
                    showToast(R.string.please_choose_device);
                }
                break;
        }
    }

    private void refresh(final boolean isRefresh) {
        // A refresh restarts at page 0. Load-more moves forward one page before the request and
        // steps back when the request fails or returns no items, so the next load-more asks for
        // the same page again. Example: at page 1, a failed load-more requests page 2 and mOffset
        // then returns to 1.
        if (isRefresh) {
            mOffset = 0;
        } else {
            mOffset++;
        }
        Subscription subscribe = RetrofitHelper.getInstance().getDeviceList(mOffset * 20, 0)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        if (!isRefresh) {
                            mOffset--;
                        }
                        processResult(false, isRefresh);

                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
                        if (listDataInfo.success()) {
                            if (listDataInfo.data().list.size() <= 0 && !isRefresh) {
                                mOffset--;
                            }
                            processResult(isRefresh, listDataInfo);
                            // Added after processResult, which has already cleared the list on a
                            // refresh, so a refresh replaces the items and a load-more appends
                            // them.
                            mDeviceInfos.addAll(listDataInfo.data().list);

                            mDeviceInfoCommonAdapter.notifyDataSetChanged();
                        } else {
                            if (!isRefresh) {
                                mOffset--;
                            }
                            processResult(false, isRefresh);
                            showToast(listDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscribe);
    }

    /**
     * Ends whichever animation the request started, refresh or load-more, after a 100 ms delay and
     * with the given success flag.
     */
    private void processResult(boolean success, boolean isRefresh) {
        if (isRefresh) {
            mRefresh.finishRefresh(100, success);
        } else {
            mRefresh.finishLoadmore(100, success);
        }
    }

    /**
     * Called only for a successful response. The load-more switch follows the size reported in the
     * response: below 20 it is turned off, otherwise on.
     */
    private void processResult(boolean isRefresh, DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
        processResult(listDataInfo.success(), isRefresh);
        if (isRefresh) {
            checkDeviceInfos.clear();
            mDeviceInfos.clear();
        }
        if (listDataInfo.data().size < 20) {
            mRefresh.setEnableLoadmore(false);
        } else {
            mRefresh.setEnableLoadmore(true);
        }
    }


}
