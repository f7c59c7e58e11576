/*
 * Paged device picker that loads the user's devices from the server 20 at a time and returns the
 * picked one through RxBus. The caller passes the devices it already holds; isSelected rejects
 * these by id, and any other pick posts a ChoiceDeviceEvent and closes the screen. Pull-to-refresh
 * resets mOffset and replaces the list, while load-more keeps the offset and appends. After each
 * response, processResult stops the spinner, clears the list on refresh and advances the offset,
 * and processRefreshStatus then sets load-more again from the number of items returned.
 */
package com.selnolix.safe.kangjia.intelligent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.ChoiceDeviceEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ChoiceDevicesActivity extends BaseActivity {

    private CommonAdapter<DeviceInfo> mDeviceInfoCommonAdapter;
    /**
     * Rows loaded so far, in server order; the adapter reads this same list.
     */
    private List<DeviceInfo> mDeviceInfos;
    /**
     * Devices already in the scene, read from the intent; null when the extra is missing.
     */
    private List<DeviceInfo> mDeviceInfosSelected;
    /**
     * Item offset for the next page request; reset to 0 by a refresh and raised by processResult
     * after each full page.
     */
    private int mOffset;

    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;

    /**
     * The list goes in as a parcelable extra under "device_infos", the same key init reads back.
     */
    public static void toActivity(Activity activity, ArrayList<DeviceInfo> deviceInfoList) {
        Intent intent = new Intent(activity, ChoiceDevicesActivity.class);
        intent.putParcelableArrayListExtra("device_infos", deviceInfoList);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_devices;
    }

    @Override
    public void init() {
        setTitleText(R.string.choice_device_title);

        mDeviceInfos = new ArrayList<>();
        mDeviceInfosSelected = getIntent().getParcelableArrayListExtra("device_infos");
        mDeviceInfoCommonAdapter = new CommonAdapter<DeviceInfo>(this, mDeviceInfos, R.layout.item_choice_device) {
            @Override
            public void convert(ViewHolder viewHolder, DeviceInfo deviceInfo, int i) {
                String pic = deviceInfo.type.pic;
                String name = deviceInfo.device_name;
                viewHolder.setText(R.id.tv_des, name);
                ImageView imageView = viewHolder.getView(R.id.iv_icon);
                Picasso.get().load(pic).transform(new CircleTransform()).into(imageView);
            }
        };

        mListview.setAdapter(mDeviceInfoCommonAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo deviceInfo = mDeviceInfos.get(position);
                // A device already in the scene is rejected with a hint, and the screen stays
                // open.
                if(isSelected(deviceInfo)){
                    showToast(R.string.intelligent_tips_task);
                }else{
                    // AddIntelligentActivity's RxBus subscription appends this device to its list;
                    // finishing returns there.
                    RxBus.getDefault().post(new ChoiceDeviceEvent(deviceInfo));
                    finish();
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh(true);
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refresh(false);
            }
        });

        // Triggers the refresh listener, so the first page loads through the same path as a
        // pull-to-refresh.
        mRefreshLayout.autoRefresh();
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    /**
     * Matches by id rather than by object, because the selected list and the loaded list are
     * separate objects. The scan is linear, and a null selected list matches nothing.
     */
    private boolean isSelected(DeviceInfo deviceInfo) {
        if(mDeviceInfosSelected == null){
            return false;
        }
        for(DeviceInfo info : mDeviceInfosSelected){
            if(info.id.equals(deviceInfo.id)){
                return true;
            }
        }
        return false;
    }

    private void refresh(final boolean isRefresh) {
        if (isRefresh) {
            // A refresh always starts again from the first page; load-more uses the offset left by
            // the last full page.
            mOffset = 0;
        }
        Subscription subscription = RetrofitHelper.getInstance()
                .getDeviceList(mOffset)
                .compose(RxUtil.<DataInfo<ListInfo<DeviceInfo>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A network error only stops the spinner as failed; the list and offset
                        // stay as they were, so the same page can be requested again.
                        processResult(false, isRefresh);
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
                        //处理刷新状态
                        processResult(isRefresh, listDataInfo);

                        if (listDataInfo.success()) {
                            // The list is cleared for a refresh in the line above before this
                            // append, so a refresh replaces rows while load-more adds to them.
                            mDeviceInfos.addAll(listDataInfo.data().list);
                            mDeviceInfoCommonAdapter.notifyDataSetChanged();

                            //处理是否还有更多
                            processRefreshStatus(listDataInfo.data());
                        } else {
                            showToast(listDataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }

    /**
     * A refresh turns load-more back on, because an earlier short page may have turned it off.
     * Both spinners close after a 1000 ms delay with the given success flag.
     */
    private void processResult(boolean success, boolean isRefres) {
        if (isRefres) {
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(1000, success);
        } else {
            mRefreshLayout.finishLoadmore(1000, success);
        }
    }

    private void processResult(boolean isRefres, DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
        processResult(listDataInfo.success(), isRefres);
        if (isRefres) {
            mDeviceInfos.clear();
            mDeviceInfoCommonAdapter.notifyDataSetChanged();
        }
        // With no data the spinner is still stopped and, on refresh, the list still cleared, but
        // the offset does not move.
        if (listDataInfo.data() == null) {
            return;
        }
        // The page size is 20. A shorter page is the last one, so load-more is turned off. A full
        // page advances the item offset by 20; for example, after two full pages mOffset is 40.
        if (listDataInfo.data().size < 20) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mOffset += 20;
        }
    }

    /**
     * Runs after processResult and overrides its load-more choice: a missing page or list turns it
     * off, and otherwise it stays on only when exactly 20 items came back, so 20 keeps it on and
     * 13 turns it off.
     */
    private void processRefreshStatus(ListInfo<DeviceInfo> deviceInfoListInfo) {
        if (deviceInfoListInfo == null || deviceInfoListInfo.list == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            boolean enableLoadMore = deviceInfoListInfo.list.size() == 20;
            mRefreshLayout.setEnableLoadmore(enableLoadMore);
        }
    }
}
