/*
 * Shows the user's devices as a two-column grid loaded page by page from the server, with an alarm
 * switch on each card and one top switch that covers every device. Each refresh rebuilds the list
 * and then reads the overall alarm state with get_alarm. A switch change goes to set_alarm, which
 * sends it and puts the switches back if the request fails. The shared flag isEnableToSetAlarm is
 * closed around every setChecked made in code, so only user taps reach the server. RxBus events
 * from other screens reload the list, replace one device or sync one alarm state, and gateways are
 * read from a local table before the server copy replaces them.
 */
package com.selnolix.safe.kangjia.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.j256.ormlite.dao.Dao;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.GatewayInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.SetAlarmStatusBean;
import com.selnolix.safe.kangjia.device.activity.DeviceSettingActivity;
import com.selnolix.safe.kangjia.device.activity.HumitureDevInfoActivity;
import com.selnolix.safe.kangjia.device.activity.LockDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.PM25DeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.SafeBoxDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.SafeDevInfoActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.camera.CameraInfoActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyeInfoActivity;
import com.selnolix.safe.kangjia.device.gateway.SecondClockGatewayConnActivity;
import com.selnolix.safe.kangjia.device.machine.ChoiceMachineActivity;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.event.DevListSetAlarmEvent;
import com.selnolix.safe.kangjia.event.OpenDevSetAlarmEvent;
import com.selnolix.safe.kangjia.event.RefreshDeviceList;
import com.selnolix.safe.kangjia.event.RefreshGatewayDataEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.sharedev.ShareLockDeviceInfoActivity;
import com.selnolix.safe.kangjia.sharedev.SharePM25DeviceInfoActivity;
import com.selnolix.safe.kangjia.sharedev.ShareSafeBoxDeviceInfoActivity;
import com.selnolix.safe.kangjia.sql.SelnolixSqlHelper;
import com.selnolix.safe.kangjia.user.bean.UserInfoBean;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.CacheUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.BindLockPopupWindow;
import com.selnolix.safe.widget.TipsPopup;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 设备列表页面
 */
public class DeviceFragment extends BaseFragment {

    /**
     * Backing list of the adapter; the same instance is passed to mDeviceInfoCommonAdapter, so it
     * is cleared and refilled in place and never reassigned after init.
     */
    private List<DeviceInfo> mDeviceInfos;
    private CommonAdapter<DeviceInfo> mDeviceInfoCommonAdapter;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.listview)
    RecyclerView mListview;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.btn_add)
    Button mBtnAdd;
    @BindView(R.id.frame_empty)
    FrameLayout mFrameEmpty;
    /**
     * Zero-based page index; the request offset is mOffset * 20, so page 2 asks from item 40. A
     * failed, refused or empty load-more steps it back so the next load-more asks for the same
     * page again.
     */
    private int mOffset;
    @BindView(R.id.fragment_device_switch_all)
    Switch mSwitchAll;
    @BindView(R.id.fragment_device_rl_switch_all)
    RelativeLayout mRlSwitchAll;
    Unbinder unbinder;
    /**
     * Gate read by every alarm switch listener: false makes a setChecked call change only the
     * screen, true lets a change be sent through set_alarm. It is closed and reopened around each
     * programmatic setChecked.
     */
    boolean isEnableToSetAlarm = false;

    public static DeviceFragment newInstance() {
        DeviceFragment fragment = new DeviceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        // Must run before init(), which reads mListview, mSwitchAll, mRefreshLayout and the other
        // bound views.
        unbinder = ButterKnife.bind(this, view);
        // extend the title bar below the status bar
        ViewGroup viewGroup = (ViewGroup) tvTitle.getParent();
        ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
        // The status bar height goes into both the height and the top padding, so the title
        // content keeps its own height and sits below the status bar.
        lp.height += UIUtils.getStatusHeight();
        viewGroup.setLayoutParams(lp);
        viewGroup.setPadding(viewGroup.getPaddingLeft(), viewGroup.getPaddingTop() + UIUtils.getStatusHeight(), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
        init();
        // Another screen posts an edited DeviceInfo; the entry with the same id is replaced at the
        // same index so the card keeps its grid position. An id not in the list changes nothing.
        addRxBusSubscribe(DeviceInfo.class, new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo deviceInfo) {
                for (int i = 0; i < mDeviceInfos.size(); i++) {
                    DeviceInfo info = mDeviceInfos.get(i);
                    if (info.id.equals(deviceInfo.id)) {
                        mDeviceInfos.set(i, deviceInfo);
                        mDeviceInfoCommonAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<Long>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
            }
        });
        return view;
    }

    /**
     * Sets up the adapter, the switch and refresh listeners and the event subscriptions, then
     * starts the first loads: device list, user profile and gateways.
     */
    @Override
    public void init() {
        super.init();
        Picasso.get().setLoggingEnabled(true);
        mDeviceInfos = new ArrayList<>();
        mDeviceInfoCommonAdapter = new CommonAdapter<DeviceInfo>(getActivity(), mDeviceInfos, R.layout.item_device) {
            @Override
            public void convert(com.mcxtzhang.commonadapter.rv.ViewHolder holder, final DeviceInfo deviceInfo) {
                // Each card's switch, icon and bind mark are rebound here every time RecyclerView
                // reuses the view for another item.
                holder.setText(R.id.tv_name, deviceInfo.device_name);
                ImageView imageView = holder.getView(R.id.iv_icon);
                // A device without a type gets only its name, share mark and bind icon; no picture
                // or switch state is applied.
                if (null != deviceInfo.type) {
                    // A locally cached copy of the picture is used first; otherwise it is loaded
                    // from the URL and CacheUtils is asked to store it for later bindings.
                    if (CacheUtils.checkFileExist(deviceInfo.type.device_pic)) {
                        Picasso.get().load(CacheUtils.getFile(deviceInfo.type.device_pic)).into(imageView);
                    } else if (!TextUtils.isEmpty(deviceInfo.type.device_pic)) {
                        Picasso.get().load(deviceInfo.type.device_pic).into(imageView);
                        CacheUtils.saveFile(deviceInfo.type.device_pic, DeviceFragment.this.getContext());
                    }
                    final Switch mSwitchArm = holder.getView(R.id.switch_arm);
                    // Records this recycled Switch under the item's index so set_alarm and the
                    // event handlers can update it later without rebinding the card.
                    putSwitchView(mDeviceInfos.indexOf(deviceInfo), mSwitchArm);
                    if (deviceInfo.type.is_must_call == 1) {
                        mSwitchArm.setVisibility(View.GONE);
                    } else {
                        mSwitchArm.setVisibility(View.VISIBLE);
                        // The listener from the previous binding of this recycled view is still
                        // attached, so setChecked would fire it; the closed gate keeps that call
                        // from sending a request.
                        isEnableToSetAlarm = false;
                        mSwitchArm.setChecked(deviceInfo.is_alarm);
                        isEnableToSetAlarm = true;
                        // Set after the checked state so it only sees later changes; it captures
                        // this deviceInfo, so a tap sends this card's id.
                        mSwitchArm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isEnableToSetAlarm) {
                                    set_alarm(isChecked, deviceInfo.id);
                                }
                            }
                        });
                    }
                }
                holder.setVisible(R.id.img_share, deviceInfo.is_share);
                // The extra icon shows only for a device that is not shared, has is_more 1, and
                // has is_first or is_second still 0. Both branches open the same gateway
                // connection screen. Example: is_more 1, is_first 1, is_second 0 shows it.
                if (deviceInfo.is_more == 1 && !deviceInfo.is_share) {
                    if (deviceInfo.is_first == 0) {
                        holder.setVisible(R.id.img_second_clock, true);
                        holder.setOnClickListener(R.id.img_second_clock, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SecondClockGatewayConnActivity.toActivity(DeviceFragment.this.getContext(), deviceInfo.gateway.id, deviceInfo.gateway.version, deviceInfo.id, deviceInfo.type);
                            }
                        });
                    } else if (deviceInfo.is_second == 0) {
                        holder.setVisible(R.id.img_second_clock, true);
                        holder.setOnClickListener(R.id.img_second_clock, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SecondClockGatewayConnActivity.toActivity(DeviceFragment.this.getContext(), deviceInfo.gateway.id, deviceInfo.gateway.version, deviceInfo.id, deviceInfo.type);
                            }
                        });
                    } else {
                        // Hidden explicitly, because a reused holder may still show the icon from
                        // the item it displayed before.
                        holder.setVisible(R.id.img_second_clock, false);
                    }
                } else {
                    holder.setVisible(R.id.img_second_clock, false);
                }
                holder.setOnClickListener(R.id.rl_device_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same condition as the icon: such a device gets the choice popup instead
                        // of opening its detail screen directly.
                        if (deviceInfo.is_more == 1 && !deviceInfo.is_share && (deviceInfo.is_first == 0 || deviceInfo.is_second == 0)) {
                            showBindLockPopup(deviceInfo);
                        } else {
                            startItemInfoActivity(deviceInfo);
                        }
                    }
                });
            }
        };
        mListview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mListview.setAdapter(mDeviceInfoCommonAdapter);

        // A tap on the top switch goes out with device id "0"; the gate drops changes made in code
        // by get_alarm, set_alarm and the event handlers.
        mSwitchAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isEnableToSetAlarm) {
                    set_alarm(isChecked, "0");
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads from page 0 and replaces the whole list.
                refresh(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load more appends the next page of 20 devices.
                refresh(false);
            }
        });
        // Load more stays off until the first refresh ends; processResult turns it on then and off
        // again whenever a page comes back short.
        mRefreshLayout.setEnableLoadmore(false);
        // Deleting a device elsewhere reloads the list from page 0 so the removed card disappears.
        addRxBusSubscribe(DelDevice.class, new Action1<DelDevice>() {
            @Override
            public void call(DelDevice delDevice) {
                refresh(true);
            }
        });
        addRxBusSubscribe(RefreshDeviceList.class, new Action1<RefreshDeviceList>() {
            @Override
            public void call(RefreshDeviceList refreshDeviceList) {
                refresh(true);
            }
        });
        // Hidden until the first response shows whether the list is empty.
        mFrameEmpty.setVisibility(View.GONE);

        refresh(true);

        initCacheData();

        getUserInfo();

        initGatewayCache();
        // Another screen signals changed gateways; the local table is read again and the server
        // list requested again.
        addRxBusSubscribe(RefreshGatewayDataEvent.class, new Action1<RefreshGatewayDataEvent>() {
            @Override
            public void call(RefreshGatewayDataEvent refreshGatewayDataEvent) {
                initGatewayCache();
            }
        });
        // A device screen changed one device's alarm; the matching card's state and switch are
        // updated with the gate closed so nothing is sent back. An id not in the list only affects
        // the top switch.
        addRxBusSubscribe(OpenDevSetAlarmEvent.class, new Action1<OpenDevSetAlarmEvent>() {
            @Override
            public void call(OpenDevSetAlarmEvent openDevSetAlarmEvent) {
                for (int i = 0, size = mDeviceInfos.size(); i < size; i++) {
                    if (mDeviceInfos.get(i).id.equals(openDevSetAlarmEvent.getId())) {
                        isEnableToSetAlarm = false;
                        mDeviceInfos.get(i).is_alarm = openDevSetAlarmEvent.isAlarm();
                        // mSwitchViews can be shorter than the list when later cards have not been
                        // bound yet.
                        if (i < mSwitchViews.size()) {
                            mSwitchViews.get(i).setChecked(openDevSetAlarmEvent.isAlarm());
                        }
                        isEnableToSetAlarm = true;
                        break;
                    }
                }
                // One device turned off means not all are on, so the top switch is cleared
                // locally; turning one on re-reads the overall state from the server instead.
                if (!openDevSetAlarmEvent.isAlarm()) {
                    isEnableToSetAlarm = false;
                    mSwitchAll.setChecked(false);
                    isEnableToSetAlarm = true;
                } else {
                    get_alarm();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs each time this screen returns, so changes made in detail screens show: the bind tip
        // is checked against the current list now and again after the reload finishes.
        super.onResume();
        isNeedToBind();
        refresh(true);
    }

    private void initCacheData() {
    }

    private void saveCache(List<DeviceInfo> list, boolean isRefresh) {
    }

    private void refreshEmptyButtonText() {
        mBtnAdd.setText(R.string.device_add_title);
    }

    /**
     * Shows the gateways stored in the local table first, then asks the server for the current
     * list, which saveGatewayCache writes back.
     */
    private void initGatewayCache() {
        try {
            Dao<GatewayInfo, String> dao = SelnolixSqlHelper.getHelper(getActivity()).getDao(GatewayInfo.class);
            List<GatewayInfo> list = dao.queryForAll();
            mGatewayInfos.addAll(list);
            refreshEmptyButtonText();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        getGatewayList();
    }

    /**
     * A null or empty server list leaves both the table and mGatewayInfos as they were; otherwise
     * the table is emptied and refilled and the in-memory list replaced.
     */
    private void saveGatewayCache(List<GatewayInfo> list) {
        if (null != list && !list.isEmpty()) {
            try {
                Dao<GatewayInfo, String> dao = SelnolixSqlHelper.getHelper(getActivity()).getDao(GatewayInfo.class);
                // The table is emptied before the insert so gateways no longer on the server do
                // not stay in it.
                SelnolixSqlHelper.getHelper(getActivity()).deleteTable(GatewayInfo.class);
                dao.create(list);
                mGatewayInfos.clear();
                mGatewayInfos.addAll(list);
                refreshEmptyButtonText();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both popups are closed before the views go away; their dismiss listener also restores
        // the window dim set by showPopup.
        if (null != tipsPopup && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
        if (null != bindLockPopupWindow && bindLockPopupWindow.isShowing()) {
            bindLockPopupWindow.dismiss();
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Loads one page of devices: page 0 for a refresh, which replaces the list, or the next page
     * for load more, which appends to it.
     */
    private void refresh(final boolean isRefresh) {
        // Closed while the list rebuilds; it opens again when a card is bound or when get_alarm or
        // set_alarm finishes.
        isEnableToSetAlarm = false;
        if (isRefresh) {
            mOffset = 0;
        } else {
            mOffset++;
        }
        Subscription subscription = RetrofitHelper.getInstance().getDeviceList(mOffset * 20, 1).compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceInfo>>>() {
            @Override
            public void onError(Throwable e) {
                // The page step is undone so the next load-more asks for the same page again.
                if (!isRefresh) {
                    mOffset--;
                }
                processResult(false, isRefresh);
            }

            @Override
            public void onNext(DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
                if (listDataInfo.success()) {
                    // An empty extra page means the end was reached; stepping back keeps mOffset
                    // on the last page that had items.
                    if (listDataInfo.data().list.size() <= 0 && !isRefresh) {
                        mOffset--;
                    }
                    // For a refresh, processResult clears the list before the new items are
                    // appended below.
                    processResult(isRefresh, listDataInfo);
                    mDeviceInfos.addAll(listDataInfo.data().list);
                    // With no devices the top switch row is hidden here; with devices its
                    // visibility is left to get_alarm.
                    if (mDeviceInfos.size() <= 0) {
                        mFrameEmpty.setVisibility(View.VISIBLE);
                        mRlSwitchAll.setVisibility(View.GONE);
                    } else {
                        mFrameEmpty.setVisibility(View.GONE);
                        get_alarm();
                    }
                    mDeviceInfoCommonAdapter.notifyDataSetChanged();
                    // Re-checked after every load, so the tip closes once the last device with a
                    // pending bind has been bound.
                    isNeedToBind();
                    if (null != checkConnSubscription) {
                        mCompositeSubscription.remove(checkConnSubscription);
                    }
                } else {
                    // The server refused the request: the page step is undone and its message
                    // shown, and the current list stays.
                    if (!isRefresh) {
                        mOffset--;
                    }
                    showToast(listDataInfo.msg());
                }
            }
        });
        addSubscrebe(subscription);
    }

    /**
     * Ends the refresh or load-more animation after 100 ms with the given result. Any finished
     * refresh, failed or not, turns load more on again.
     */
    private void processResult(boolean success, boolean isRefresh) {
        if (isRefresh) {
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(100, success);
        } else {
            mRefreshLayout.finishLoadmore(100, success);
        }
    }

    /**
     * Clearing mSwitchViews together with mDeviceInfos keeps switch indexes aligned with the new
     * items. A page whose data().size is under 20 turns load more off.
     */
    private void processResult(boolean isRefresh, DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
        processResult(listDataInfo.success(), isRefresh);
        if (isRefresh) {
            mSwitchViews.clear();
            mDeviceInfos.clear();
            gateStates.clear();
        }
        if (listDataInfo.data().size < 20) {
            mRefreshLayout.setEnableLoadmore(false);
        }
        // Collects the gateway id of every device on this page; the set holds each id once, even
        // when several devices share a gateway.
        for (int i = 0, size = listDataInfo.data().list.size(); i < size; i++) {
            gateStates.add(listDataInfo.data().list.get(i).gateway.id);
        }
    }

    /**
     * Reads the overall alarm state: 2 checks the top switch, any other value leaves it unchecked.
     * -1, like an empty device list, hides the switch row.
     */
    private void get_alarm() {
        Subscription subscription = RetrofitHelper.getInstance().get_alarm().compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo<SetAlarmStatusBean>>() {
            @Override
            public void onError(Throwable e) {
                // A failed request only reports the failure; the top switch and the gate keep
                // their current state.
                doFailed();
            }

            @Override
            public void onNext(DataInfo<SetAlarmStatusBean> setAlarmStatusBeanDataInfo) {
                if (setAlarmStatusBeanDataInfo.code() == 0) {
                    isEnableToSetAlarm = false;
                    mSwitchAll.setChecked(setAlarmStatusBeanDataInfo.data().getAlarm() == 2);
                    mRlSwitchAll.setVisibility(setAlarmStatusBeanDataInfo.data().getAlarm() == -1 || mDeviceInfos.size() <= 0 ? View.GONE : View.VISIBLE);
                    isEnableToSetAlarm = true;
                } else {
                    showToast(setAlarmStatusBeanDataInfo.msg());
                }
            }
        });
        addSubscrebe(subscription);
    }

    /**
     * Sends the new alarm state for one device, or for all devices when device_id is "0", behind a
     * loading dialog that a touch outside cannot close. On success the local list and recorded
     * switches follow the request; on failure the switches go back to their earlier state.
     */
    private void set_alarm(final boolean isAlarm, final String device_id) {
        // Closed for the whole request so switch changes made in code while it runs send nothing;
        // it reopens when the request ends.
        isEnableToSetAlarm = false;
        showLoadingDialog();
        mProgressDialog.setCanceledOnTouchOutside(false);
        Subscription subscription = RetrofitHelper.getInstance().set_alarm(device_id, isAlarm ? 1 : 0).compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
            @Override
            public void onError(Throwable e) {
                dismiss();
                doFailed();
                // The user's tap already flipped the top switch, so !isAlarm is its earlier state.
                if (device_id.equals("0")) {
                    isEnableToSetAlarm = false;
                    mSwitchAll.setChecked(!isAlarm);
                }
                // is_alarm has not been changed yet on failure, so it still holds the state to
                // return this card's switch to.
                for (int i = 0, size = mDeviceInfos.size(); i < size; i++) {
                    if (mDeviceInfos.get(i).id.equals(device_id)) {
                        if (i < mSwitchViews.size()) {
                            mSwitchViews.get(i).setChecked(mDeviceInfos.get(i).is_alarm);
                        }
                        break;
                    }
                }
                isEnableToSetAlarm = true;
            }

            @Override
            public void onNext(DataInfo dataInfo) {
                isEnableToSetAlarm = false;
                if (dataInfo.code() == 0) {
                    int size = mDeviceInfos.size();
                    // "0" means the switch for all devices
                    if (device_id.equals("0")) {
                        for (int i = 0; i < size; i++) {
                            mDeviceInfos.get(i).is_alarm = isAlarm;
                            if (i < mSwitchViews.size()) {
                                mSwitchViews.get(i).setChecked(isAlarm);
                            }
                        }
                    } else {
                        // True only if every device that has a switch is on. Example: three
                        // devices with switches, the changed one turned on and the other two on,
                        // gives true; one of them off gives false.
                        boolean mIsAllAlarm = true;
                        for (int i = 0; i < size; i++) {
                            if (mDeviceInfos.get(i).id.equals(device_id)) {
                                mDeviceInfos.get(i).is_alarm = isAlarm;
                                if (i < mSwitchViews.size()) {
                                    mSwitchViews.get(i).setChecked(isAlarm);
                                }
                            }
                            // Devices without a switch (is_must_call 1) are left out of the count.
                            if (!mDeviceInfos.get(i).is_alarm && (mDeviceInfos.get(i).type == null || mDeviceInfos.get(i).type.is_must_call != 1)) {
                                mIsAllAlarm = false;
                            }
                        }
                        // Turning a device off cannot leave all on, so the top switch is cleared
                        // without using the count.
                        if (!isAlarm) {
                            mSwitchAll.setChecked(false);
                        } else {
                            mSwitchAll.setChecked(mIsAllAlarm);
                        }
                    }
                    // Posted only on success, so other screens mirror only changes the server
                    // accepted.
                    RxBus.getDefault().post(new DevListSetAlarmEvent(device_id, isAlarm));
                } else {
                    // The server refused: the card's switch goes back to its stored state and, for
                    // "0", the top switch back to its state before the tap.
                    for (int i = 0, size = mDeviceInfos.size(); i < size; i++) {
                        if (mDeviceInfos.get(i).id.equals(device_id)) {
                            if (i < mSwitchViews.size()) {
                                mSwitchViews.get(i).setChecked(mDeviceInfos.get(i).is_alarm);
                            }
                            break;
                        }
                    }
                    if (device_id.equals("0")) {
                        mSwitchAll.setChecked(!isAlarm);
                    }
                    showToast(dataInfo.msg());
                }
                // Reopened after every setChecked above and before the dialog closes.
                isEnableToSetAlarm = true;
                dismiss();
            }
        });
        addSubscrebe(subscription);
    }

    Subscription checkConnSubscription;
    /**
     * Gateways shown from the local table and then from the server; filled by initGatewayCache and
     * replaced by saveGatewayCache.
     */
    private List<GatewayInfo> mGatewayInfos = new ArrayList<>();
    /**
     * Index i holds the Switch last bound for mDeviceInfos entry i, or a detached placeholder
     * Switch when none is bound there; changing a placeholder changes nothing on screen.
     */
    private List<Switch> mSwitchViews = new ArrayList<>();
    private Set<String> gateStates = new HashSet<>();

    /**
     * Keeps each real Switch at one index only. Example: size 2, Switch A at index 0 is rebound to
     * position 4: index 0 gets a new placeholder, placeholders fill indexes 2 to 4, then A is set
     * at 4.
     */
    private void putSwitchView(int position, Switch switchView) {
        // indexOf returns -1 for an item not in mDeviceInfos, and then nothing is recorded.
        if (position < 0) {
            return;
        }
        for (int i = 0; i < mSwitchViews.size(); i++) {
            // Compared by identity, since RecyclerView hands the same Switch object to a new
            // position when it reuses a view.
            if (mSwitchViews.get(i) == switchView) {
                mSwitchViews.set(i, new Switch(getContext()));
            }
        }
        while (mSwitchViews.size() <= position) {
            mSwitchViews.add(new Switch(getContext()));
        }
        mSwitchViews.set(position, switchView);
    }

    /**
     * Copies the profile fields into the UserBean singleton and stores it with save(); a failed
     * request or a non-zero code leaves the stored profile as it was.
     */
    private void getUserInfo() {
        String token = LoginUserBean.getInstance().getAccess_token();
        Subscription subscription = RetrofitHelper.getInstance().getUserInfo(token).compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo<UserInfoBean>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DataInfo<UserInfoBean> userInfoBeanDataInfo) {
                if (userInfoBeanDataInfo.code() == 0) {
                    UserBean.getInstance().setNickname(userInfoBeanDataInfo.data().getNickname());
                    UserBean.getInstance().setHead_pic(userInfoBeanDataInfo.data().getHead_pic());
                    UserBean.getInstance().setId(userInfoBeanDataInfo.data().getId());
                    UserBean.getInstance().setType(userInfoBeanDataInfo.data().getType());
                    UserBean.getInstance().setAddress(userInfoBeanDataInfo.data().getAddress());
                    UserBean.getInstance().setMobile(userInfoBeanDataInfo.data().getMobile());
                    UserBean.getInstance().setIs_phone_alarm(userInfoBeanDataInfo.data().isIs_phone_alarm());
                    UserBean.getInstance().setIs_sms_alarm(userInfoBeanDataInfo.data().isIs_sms_alarm());
                    UserBean.getInstance().save();
                }
            }
        });
        addSubscrebe(subscription);
    }

    @OnClick({R.id.iv_left, R.id.iv_right, R.id.btn_add})
    public void onViewClicked(View view) {
        // The right title icon and the add button under an empty list both open the device type
        // chooser; the left icon opens the settings screen.
        switch (view.getId()) {
            case R.id.iv_left:
                DeviceSettingActivity.toActivity(getActivity());
                break;
            case R.id.iv_right:
                ChoiceMachineActivity.toActivity(getActivity());
                break;
            case R.id.btn_add:
                ChoiceMachineActivity.toActivity(getActivity());
                break;
        }
    }

    /**
     * Requests the gateway list and hands a successful list to saveGatewayCache; on a failure the
     * gateways already shown stay.
     */
    private void getGatewayList() {
        Subscription subscription = RetrofitHelper.getInstance().getGatewayList(0).compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo<ListInfo<GatewayInfo>>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DataInfo<ListInfo<GatewayInfo>> listInfoDataInfo) {
                if (listInfoDataInfo.success()) {
                    saveGatewayCache(listInfoDataInfo.data().list);
                }
            }
        });
        addSubscrebe(subscription);
    }

    /**
     * Picks the detail screen from the device's model string; a device without a type opens
     * nothing. Shared devices get the Share screen where one exists, other screens get is_share as
     * an argument, and an unlisted model uses the LockDeviceInfoActivity pair.
     */
    private void startItemInfoActivity(DeviceInfo deviceInfo) {
        if (null == deviceInfo.type) {
            return;
        }
        switch (deviceInfo.type.model) {
            case "K501":
            case "K502":
            case "K503":
            case "K504":
            case "K507":
            case "K508":
            case "K509":
            case "K510":
            case "K511":
            case "K556":
            case "K557":
            case "K558":
                if (!deviceInfo.is_share) {
                    LockDeviceInfoActivity.toActivity(getActivity(), deviceInfo);
                } else {
                    ShareLockDeviceInfoActivity.toActivity(getActivity(), deviceInfo, deviceInfo.id, deviceInfo.device_name, deviceInfo.type.name, deviceInfo.gateway.name, deviceInfo.is_alarm);
                }
                break;
            case "K602":
            case "K603":
            case "K604":
            case "K605":
            case "K606":
            case "K607":
                SafeDevInfoActivity.toActivity(getActivity(), deviceInfo, deviceInfo.is_share);
                break;
            case "K608":
                HumitureDevInfoActivity.toActivity(getActivity(), deviceInfo, deviceInfo.is_share);
                break;
            case "K701":
                if (!deviceInfo.is_share) {
                    PM25DeviceInfoActivity.toActivity(getActivity(), deviceInfo);
                } else {
                    SharePM25DeviceInfoActivity.toActivity(getActivity(), deviceInfo.id, deviceInfo.device_name, deviceInfo.type.name, deviceInfo.gateway.name);
                }
                break;
            case "K901":
                CameraInfoActivity.toActivity(getActivity(), deviceInfo, deviceInfo.is_share);
                break;
            case "KE01":
            case "KE02":
                CatEyeInfoActivity.toActivity(getActivity(), deviceInfo, deviceInfo.is_share);
                break;
            case "K101":
            case "K102":
            case "K103":
            case "K104":
            case "K105":
            case "K106":
                if (!deviceInfo.is_share) {
                    SafeBoxDeviceInfoActivity.toActivity(getActivity(), deviceInfo);
                } else {
                    ShareSafeBoxDeviceInfoActivity.toActivity(getActivity(), deviceInfo, deviceInfo.id, deviceInfo.device_name, deviceInfo.type.name, deviceInfo.gateway.name, deviceInfo.is_alarm);
                }
                break;
            default:
                if (!deviceInfo.is_share) {
                    LockDeviceInfoActivity.toActivity(getActivity(), deviceInfo);
                } else {
                    ShareLockDeviceInfoActivity.toActivity(getActivity(), deviceInfo, deviceInfo.id, deviceInfo.device_name, deviceInfo.type.name, deviceInfo.gateway.name, deviceInfo.is_alarm);
                }
        }
    }

    /**
     * Shows the tip popup while at least one device that is not shared, has is_more 1, and has
     * is_first or is_second at 0 is in the list, the same condition as the card icon; otherwise
     * closes it.
     */
    private void isNeedToBind() {
        if (null == mDeviceInfos) {
            return;
        }
        boolean isNeedBind = false;
        for (int i = 0, SIZE = mDeviceInfos.size(); i < SIZE; i++) {
            if (mDeviceInfos.get(i).is_more == 1
                    && !mDeviceInfos.get(i).is_share
                    && (mDeviceInfos.get(i).is_first == 0 || mDeviceInfos.get(i).is_second == 0)) {
                isNeedBind = true;
                break;
            }
        }
        if (isNeedBind) {
            showTipsPopup(getString(R.string.title_device_no_bind_another_device) + "\n" + getString(R.string.device_no_bind_another_device));
        } else {
            if (null != tipsPopup && tipsPopup.isShowing()) {
                tipsPopup.dismiss();
            }
        }
    }

    /**
     * Created once and reused; its click listeners are replaced before each show so they act on
     * the device that was tapped.
     */
    BindLockPopupWindow bindLockPopupWindow;

    /**
     * Offers a device that still needs binding two routes: the gateway connection screen or the
     * normal detail screen. The popup closes before either screen starts.
     */
    private void showBindLockPopup(final DeviceInfo deviceInfo) {
        if (null == bindLockPopupWindow) {
            bindLockPopupWindow = new BindLockPopupWindow(getContext());
        }
        bindLockPopupWindow.setToBindOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindLockPopupWindow.dismiss();
                SecondClockGatewayConnActivity.toActivity(getContext(), deviceInfo.gateway.id, deviceInfo.gateway.version, deviceInfo.id, deviceInfo.type);
            }
        });
        bindLockPopupWindow.setToInfoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindLockPopupWindow.dismiss();
                startItemInfoActivity(deviceInfo);
            }
        });
        // Skipped while already showing, so a second tap only swaps the listeners to the new
        // device.
        if (!bindLockPopupWindow.isShowing()) {
            showPopup(bindLockPopupWindow);
        }
    }

    private TipsPopup tipsPopup;

    /**
     * The text is set even while the popup is showing, so a repeat call updates it without opening
     * it twice.
     */
    private void showTipsPopup(String tips) {
        if (null == tipsPopup) {
            tipsPopup = new TipsPopup(getContext());
        }
        tipsPopup.setContent(tips);
        tipsPopup.tvContent.setTextColor(getResources().getColor(R.color.text_ren));
        if (!tipsPopup.isShowing()) {
            showPopup(tipsPopup);
        }
    }

    /**
     * Sets the activity window's alpha to 0.8 with dimming while a popup shows and puts it back to
     * 1 on dismiss. The popup is centered on the parent of mFrameEmpty, moved by -200 px
     * vertically.
     */
    private void showPopup(PopupWindow popupWindow) {
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.8f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation((View) mFrameEmpty.getParent(), Gravity.CENTER, 0, -200);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A popup can be dismissed after the fragment has left its activity; getActivity()
                // is null then and the window is not touched.
                if (null == getActivity()) {
                    return;
                }
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

}
