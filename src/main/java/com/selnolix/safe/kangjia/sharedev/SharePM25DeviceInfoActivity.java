/*
 * Shows one sensor device's latest air readings, six measurements with the time they were
 * recorded, which are fetched from the server by the device id passed in the starting Intent. init
 * reads the Intent extras, fills the title bar, subscribes to reboot events and builds the
 * readings list adapter, and each onResume then calls getData, which refills pm25InfoList and
 * redraws the list. Tapping the refresh icon calls searchPMDevice, which starts a spinner and,
 * once the server accepts, posts a delayed message whose handler calls getData again. The settings
 * popup opens a parameter screen filled from the last fetched mDeviceInfoBean, and a RebootEvent
 * received over RxBus sends a reboot request.
 */
package com.selnolix.safe.kangjia.sharedev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DeviceInfoSettingListBean;
import com.selnolix.safe.kangjia.bean.PMDeviceInfoBean;
import com.selnolix.safe.kangjia.bean.PMDeviceStatusBean;
import com.selnolix.safe.kangjia.device.activity.PMChooseDevicelnfoHistoryActivity;
import com.selnolix.safe.kangjia.device.activity.PMDeviceSettingActivity;
import com.selnolix.safe.kangjia.device.view.ChooseSettingPopupwindow;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.event.RebootEvent;
import com.selnolix.safe.kangjia.user.widget.RebootPopup;
import com.selnolix.safe.utils.DateTimeUtil;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SharePM25DeviceInfoActivity extends BaseActivity {
    @BindView(R.id.iv_top)
    ImageView ivTop;

    @BindView(R.id.activity_pm25_info_img_refresh)
    ImageView imgRefresh;

    @BindView(R.id.activity_pm25_info_tv_date)
    TextView tvDate;
    @BindView(R.id.activity_pm25_info_tv_time)
    TextView tvTime;

    @BindView(R.id.activity_pm25_info_tv_history)
    TextView tvHistory;

    @BindView(R.id.activity_pm25_info_RecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.line_white)
    View lineWhite;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;

    /**
     * Renders pm25InfoList; getData refills that same list in place and then notifies this
     * adapter, so the list object must not be replaced.
     */
    private CommonAdapter<PMDeviceStatusBean> mHistoryInfoCommonAdapter;
    private List<PMDeviceStatusBean> pm25InfoList = new ArrayList<>();

    private List<DeviceInfoSettingListBean> settingList = new ArrayList<>();
    private CommonAdapter<DeviceInfoSettingListBean> mSettingCommonAdapter;
    /**
     * Created lazily on the first showPopupwindow call and reused afterwards, so its adapter is
     * set up only once.
     */
    private ChooseSettingPopupwindow chooseSettingPopupwindow;
    private String deviceId;
    private String deviceName;
    private String deviceTypeName;
    private String gatewayName;
    /**
     * Holds the last successful detail response; it stays null until getData succeeds, and
     * onClickMenu reads its parameters.
     */
    private PMDeviceInfoBean mDeviceInfoBean;
    /**
     * Built on the first refresh tap and reused; it is cleared from imgRefresh whenever a request
     * ends.
     */
    private RotateAnimation animation;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getData();
        }
    };
    private int mOffset;
    /**
     * The four extra keys written here must match the keys init reads back with getStringExtra.
     */
    public static void toActivity(Context context, String deviceId, String deviceName, String deviceTypeName, String gatewayName) {
        Intent i = new Intent(context, SharePM25DeviceInfoActivity.class);
        i.putExtra("deviceId", deviceId);
        i.putExtra("deviceName", deviceName);
        i.putExtra("deviceTypeName", deviceTypeName);
        i.putExtra("gatewayName", gatewayName);
        context.startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pm25_info;
    }

    @Override
    public void init() {
        //系统栏更改为透明
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this,false);
        //修改标题栏的高度和padding
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();

        // The status bar is made transparent and the window does not fit system windows, so the
        // title bar's height and top padding both grow by the status bar height to keep its
        // content below the status icons.
        lp.height+=UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        includeTitleFl.setPadding(includeTitleFl.getPaddingLeft(), includeTitleFl.getPaddingTop()+UIUtils.getStatusHeight(), includeTitleFl.getPaddingRight(), includeTitleFl.getPaddingBottom());
        ivRight.setVisibility(View.GONE);
        ivTop.setImageResource(R.mipmap.pm_info_bg);


        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        gatewayName = getIntent().getStringExtra("gatewayName");

        tvName.setText(deviceName);
        tvType.setText(deviceTypeName);
        tvGateway.setText(getString(R.string.device_info_gateway_name) + gatewayName);

        // A RebootEvent posted anywhere on RxBus makes this screen send a reboot request for the
        // id carried in the event.
        addRxBusSubscribe(RebootEvent.class, new Action1<RebootEvent>() {
            @Override
            public void call(RebootEvent rebootEvent) {
                reboot(rebootEvent.getId());
            }
        });
        initAdapter();

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than init refreshes the readings whenever the user returns,
        // for example from the history or settings screens.
        getData();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed refresh so getData is not called after the Activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initAdapter() {
        mHistoryInfoCommonAdapter = new CommonAdapter<PMDeviceStatusBean>(this, pm25InfoList, R.layout.item_pm25_info_record) {
            @Override
            public void convert(ViewHolder holder, PMDeviceStatusBean pmDeviceStatusBean) {
                holder.setText(R.id.tv_type, pmDeviceStatusBean.name);
                holder.setText(R.id.tv_data, pmDeviceStatusBean.value);
                // A status of 1 in the response becomes true here and draws the value in the
                // text_ren color; every other status uses text_black.
                holder.setTextColorRes(R.id.tv_data, pmDeviceStatusBean.status ? R.color.text_ren : R.color.text_black);
                String unit = "";
                // The case labels must match the six names getData puts into the list; a name that
                // matches none leaves the unit as an empty string.
                switch (pmDeviceStatusBean.name) {
                    case "PM2.5":
                        unit = getString(R.string.info_unit_pm25);
                        break;
                    case "PM1.0":
                        unit = getString(R.string.info_unit_pm10);
                        break;
                    case "有害气体":
                        unit = getString(R.string.info_unit_tvoc);
                        break;
                    case "二氧化碳":
                        unit = getString(R.string.info_unit_CO2);
                        break;
                    case "甲醛":
                        unit = getString(R.string.info_unit_methanal);
                        break;
                    case "乙醇":
                        unit = getString(R.string.info_unit_aldehyde);
                        break;
                }
                holder.setText(R.id.tv_data_unit, unit);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mHistoryInfoCommonAdapter);
    }

    /**
     * Loads the device detail and rebuilds the six-row reading list from its record section in a
     * fixed order: PM2.5, PM1.0, harmful gas, carbon dioxide, formaldehyde, ethanol.
     */
    private void getData() {
        Subscription subscription = RetrofitHelper.getInstance()
                .PMDeviceDetail(deviceId)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<PMDeviceInfoBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Both callbacks first re-enable the refresh icon and stop its spinner, so
                        // a refresh started by searchPMDevice ends whether this fetch succeeds or
                        // fails.
                        imgRefresh.setEnabled(true);
                        imgRefresh.clearAnimation();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<PMDeviceInfoBean> deviceInfoBeanDataInfo) {
                        imgRefresh.setEnabled(true);
                        imgRefresh.clearAnimation();
                        if (deviceInfoBeanDataInfo.success()) {
                            mDeviceInfoBean = deviceInfoBeanDataInfo.data();
                            updataTime(mDeviceInfoBean.getTime());
                            // Clearing before adding keeps the list at exactly six rows when
                            // getData runs again after onResume or a delayed refresh.
                            pm25InfoList.clear();
                            pm25InfoList.add(new PMDeviceStatusBean("PM2.5", "" + mDeviceInfoBean.getRecord().getPM25().getValue(),
                                    mDeviceInfoBean.getRecord().getPM25().getStatus() == 1));
                            pm25InfoList.add(new PMDeviceStatusBean("PM1.0", "" + mDeviceInfoBean.getRecord().getPM10().getValue(),
                                    mDeviceInfoBean.getRecord().getPM10().getStatus() == 1));
                            pm25InfoList.add(new PMDeviceStatusBean("有害气体", "" + mDeviceInfoBean.getRecord().getTVOC().getValue(),
                                    mDeviceInfoBean.getRecord().getTVOC().getStatus() == 1));
                            pm25InfoList.add(new PMDeviceStatusBean("二氧化碳", "" + mDeviceInfoBean.getRecord().getCO2().getValue(),
                                    mDeviceInfoBean.getRecord().getCO2().getStatus() == 1));
                            pm25InfoList.add(new PMDeviceStatusBean("甲醛", "" + mDeviceInfoBean.getRecord().getJiaquan().getValue(),
                                    mDeviceInfoBean.getRecord().getJiaquan().getStatus() == 1));
                            pm25InfoList.add(new PMDeviceStatusBean("乙醇", "" + mDeviceInfoBean.getRecord().getYichun().getValue(),
                                    mDeviceInfoBean.getRecord().getYichun().getStatus() == 1));

                            mHistoryInfoCommonAdapter.notifyDataSetChanged();
                        } else {
                            // When the server reports failure, the existing rows and
                            // mDeviceInfoBean are left unchanged and only the server's message is
                            // shown.
                            showToast(deviceInfoBeanDataInfo.msg());
                        }
                    }

                });
        addSubscrebe(subscription);
    }

    /**
     * Expects a date and a time separated by a space, with the date in yyyy-MM-dd; a value with no
     * space has no index 1 and cannot be split into the two labels.
     */
    private void updataTime(String time) {
        String[] time1 = time.split(" ");
        String date = time1[0];
        String time2 = time1[1];
        // The date part is parsed to milliseconds and shown as DateTimeUtil's chat-style date,
        // while the time part is shown as it arrives.
        tvDate.setText(DateTimeUtil.getChatTime(DateTimeUtil.stringToDate(date, "yyyy-MM-dd").getTime()));
        tvTime.setText(time2);
    }

    @OnClick({R.id.activity_pm25_info_img_refresh, R.id.activity_pm25_info_tv_history,R.id.iv_back, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_pm25_info_img_refresh:
                searchPMDevice();
                break;
            case R.id.activity_pm25_info_tv_history:
                PMChooseDevicelnfoHistoryActivity.toActivity(this, deviceId);
                break;
            case R.id.iv_right:
                showPopupwindow();
                break;
        }
    }

    /**
     * Dims the Activity window to alpha 0.7 while the settings popup is open; the dismiss listener
     * restores alpha 1 and clears the dim flag.
     */
    private void showPopupwindow() {
        if (chooseSettingPopupwindow == null) {
            chooseSettingPopupwindow = new ChooseSettingPopupwindow(this);
            // The adapter is attached only when the popup is first created, because
            // initSettingAdapter passes it to chooseSettingPopupwindow and so needs that popup to
            // exist.
            initSettingAdapter();
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        //设置窗口的显示位置
        chooseSettingPopupwindow.showAsDropDown(ivRight);
        chooseSettingPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void initSettingAdapter() {
        // Builds two menu entries with ids 1 (device parameters) and 2 (restart gateway); each
        // row's click passes its id to onClickMenu.
        settingList.clear();
        settingList.add(new DeviceInfoSettingListBean(1, R.mipmap.list_menu_set, getString(R.string.info_seting_device_parameter)));
        settingList.add(new DeviceInfoSettingListBean(2, R.mipmap.list_menu_gateway, getString(R.string.restart_gateway)));
        mSettingCommonAdapter = new CommonAdapter<DeviceInfoSettingListBean>(this, settingList, R.layout.item_device_info_setting_list) {

            @Override
            public void convert(ViewHolder holder, DeviceInfoSettingListBean deviceInfoSettingListBean) {
                holder.setText(R.id.text, deviceInfoSettingListBean.getName());
                holder.setImageResource(R.id.img, deviceInfoSettingListBean.getImgResId());
                // Copied into a local so the click listener created below can capture the id of
                // this particular row.
                int id = deviceInfoSettingListBean.getId();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickMenu(id);
                    }
                });

            }
        };

        chooseSettingPopupwindow.setAdapter(mSettingCommonAdapter);
    }

    /**
     * Id 1 opens the parameter settings screen with the seven thresholds and time from
     * mDeviceInfoBean, which must already hold a successful getData result, and then closes the
     * popup.
     */
    private void onClickMenu(int id) {
        if (id == 1) {
            PMDeviceSettingActivity.toActivity(this, deviceId,
                    mDeviceInfoBean.getParam().getPM25(),
                    mDeviceInfoBean.getParam().getPM10(),
                    mDeviceInfoBean.getParam().getTVOC(),
                    mDeviceInfoBean.getParam().getCO2(),
                    mDeviceInfoBean.getParam().getJiaquan(),
                    mDeviceInfoBean.getParam().getYichun(),
                    mDeviceInfoBean.getParam().getTime());
            chooseSettingPopupwindow.dismiss();
        }
    }

    /**
     * Asks the server to query the device for new readings and shows a spinner until the readings
     * are fetched again or a request fails.
     */
    private void searchPMDevice() {
        // Disabling the icon keeps repeated taps from starting more search requests while one is
        // running.
        imgRefresh.setEnabled(false);
        if (animation == null) {
            animation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.RESTART);
            // A repeat count of 15 plays the one-second turn 16 times, so the spinner runs for up
            // to 16 seconds, longer than the 10-second wait before getData clears it.
            animation.setRepeatCount(15);

        }
        imgRefresh.startAnimation(animation);
        Subscription subscription = RetrofitHelper.getInstance()
                .searchPMDevice(deviceId)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        imgRefresh.setEnabled(true);
                        imgRefresh.clearAnimation();
                    }

                    @Override
                    public void onNext(DataInfo pmDataInfo) {
                        if (pmDataInfo.success()) {
                            // On success the spinner keeps running; the readings are fetched 10
                            // seconds later through mHandler, and that getData call stops the
                            // spinner.
                            mHandler.sendMessageDelayed(new Message(), 10 * 1000);
                        } else {
                            imgRefresh.setEnabled(true);
                            imgRefresh.clearAnimation();
                            showToast(pmDataInfo.msg());
                        }
                    }

                });
        addSubscrebe(subscription);
    }

    /**
     * Deletes the device on the server; on success it posts a DelDevice event on RxBus, which
     * other subscribers can react to, and then closes this screen.
     */
    private void delDevice() {
        // The loading dialog is closed in both callbacks before any message is shown.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .delDevice(deviceId)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo deviceDataInfo) {
                        dismiss();
                        if (deviceDataInfo.success()) {
                            doSuccess();
                            RxBus.getDefault().post(new DelDevice());
                            finish();
                        } else {
                            showToast(deviceDataInfo.msg());
                        }
                    }

                });
        addSubscrebe(subscription);
    }

    /**
     * Shows a RebootPopup for the given gateway id centered over the window that holds the
     * user_gateway view, with the same 0.7 dimming that is undone when the popup is dismissed.
     */
    private void showReboot(String id) {
        RebootPopup servicePopup = new RebootPopup(this);
        servicePopup.setId(id);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        servicePopup.showAtLocation((View) findViewById(R.id.user_gateway),
                Gravity.CENTER, 0, 0);
        servicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Sends a reboot request for the gateway id and shows the server's message whatever its
     * success flag, while a failed request shows the error message as well.
     */
    private void reboot(String gateway_id) {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .reboot(gateway_id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo devicelistDataDataInfo) {
                        dismiss();
                        showToast(devicelistDataDataInfo.msg());
                    }

                });
        addSubscrebe(subscription);
    }
}
