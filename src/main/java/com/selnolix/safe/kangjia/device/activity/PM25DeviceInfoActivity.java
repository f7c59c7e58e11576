/*
 * Shows one PM2.5 device's latest readings and offers refresh, history, settings and delete
 * actions. The DeviceInfo passed by toActivity fills the header. Each onResume calls getData,
 * which loads a PMDeviceInfoBean, flattens its record into six PMDeviceStatusBean rows for the
 * RecyclerView and keeps the bean for the settings screen. Refresh asks the gateway to query the
 * device, and mHandler reloads ten seconds later while a spinning icon and tip text show progress.
 * The overflow popup routes menu ids 1 to 3 to parameter settings, gateway info and a confirmed
 * delete, which posts DelDevice on RxBus before finishing.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.view.ChooseSettingPopupwindow;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.DateTimeUtil;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * PM2.5信息的界面
 */
public class PM25DeviceInfoActivity extends BaseActivity {
    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;
    @BindView(R.id.activity_pm25_info_tv_date)
    TextView tvDate;
    @BindView(R.id.activity_pm25_info_tv_time)
    TextView tvTime;
    @BindView(R.id.activity_pm25_info_RecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.activity_pm25_info_tv_tips)
    TextView tvTips;
    @BindView(R.id.activity_pm25_info_img_refresh)
    ImageView imgRefresh;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_pm25_info_tv_history)
    TextView tvHistory;

    /**
     * Last successful detail response. It stays null until getData succeeds, and onClickMenu
     * checks it before opening the settings screen.
     */
    private PMDeviceInfoBean mDeviceInfoBean;
    /**
     * Adapter over pm25InfoList. getData changes that list in place and then notifies this
     * adapter, so the list instance must not be replaced.
     */
    private CommonAdapter<PMDeviceStatusBean> mHistoryInfoCommonAdapter;
    /**
     * Rows shown in the RecyclerView, rebuilt on each successful getData that carries a record.
     */
    private List<PMDeviceStatusBean> pm25InfoList = new ArrayList<>();

    /**
     * Created on the first overflow click and reused afterwards.
     */
    private ChooseSettingPopupwindow chooseSettingPopupwindow;
    private List<DeviceInfoSettingListBean> settingList = new ArrayList<>();
    private CommonAdapter<DeviceInfoSettingListBean> mSettingCommonAdapter;
    @BindView(R.id.line_white)
    View lineWhite;
    /**
     * Device passed in the launch intent; its id keys every request this screen makes.
     */
    private DeviceInfo mDeviceInfo;
    @BindView(R.id.iv_top)
    ImageView ivTop;

    /**
     * Starts this screen with the device as a Parcelable extra under device_info, which init reads
     * back. init uses its name, type and gateway without checks, so those must be set.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, PM25DeviceInfoActivity.class);
        intent.putExtra("device_info", deviceInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pm25_info;
    }

    @Override
    public void init() {
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, false);
        // With the status bar transparent and fitSystemWindow off, the title bar would sit under
        // the status bar. Growing its height and top padding by the status bar height keeps the
        // title content below it.
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        includeTitleFl.setPadding(includeTitleFl.getPaddingLeft(), includeTitleFl.getPaddingTop() + UIUtils.getStatusHeight(),
                includeTitleFl.getPaddingRight(), includeTitleFl.getPaddingBottom());
        ivRight.setVisibility(View.VISIBLE);
        ivTop.setImageResource(R.mipmap.pm_info_bg);
        // A missing extra makes the next lines throw, since the device is used unchecked.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        tvName.setText(mDeviceInfo.device_name);
        tvType.setText(mDeviceInfo.type.name);
        tvGateway.setText(getString(R.string.device_info_gateway_code) + mDeviceInfo.gateway.code);
        // Only the adapter is set up here; loading is left to onResume so it also runs when this
        // screen comes back to the front.
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, including after leaving a screen this
        // activity opened.
        getData();
    }

    @Override
    protected void onDestroy() {
        // Drops pending what=11 and what=22 messages so they cannot call getData or touch views
        // after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initAdapter() {
        // Binds each row's name and value, picks the value color from status, then looks up the
        // unit string.
        mHistoryInfoCommonAdapter = new CommonAdapter<PMDeviceStatusBean>(this, pm25InfoList, R.layout.item_pm25_info_record) {
            @Override
            public void convert(ViewHolder holder, PMDeviceStatusBean pm25InfoBean) {
                holder.setText(R.id.tv_type, pm25InfoBean.name);
                holder.setText(R.id.tv_data, pm25InfoBean.value);
                //0:正常 1:异常
                holder.setTextColorRes(R.id.tv_data, pm25InfoBean.status ? R.color.text_ren : R.color.text_black);
                String unit = "";
                // The unit is picked by exact match against the six names getData uses; any other
                // name leaves the unit empty. PM1.0 maps to info_unit_pm10 and the 乙醇 row to
                // info_unit_aldehyde.
                switch (pm25InfoBean.name) {
                    case "PM2.5":
                        unit = getString(R.string.info_unit_pm25);
                        break;
                    case "PM1.0":
                        unit = getString(R.string.info_unit_pm10);
                        break;
                    case "甲醛":
                        unit = getString(R.string.info_unit_methanal);
                        break;
                    case "乙醇":
                        unit = getString(R.string.info_unit_aldehyde);
                        break;
                    case "二氧化碳":
                        unit = getString(R.string.info_unit_CO2);
                        break;
                    case "有害气体":
                        unit = getString(R.string.info_unit_tvoc);
                        break;
                }
                holder.setText(R.id.tv_data_unit, unit);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mHistoryInfoCommonAdapter);
    }

    private void getData() {
        // Fetches the device detail. Both callbacks re-enable and stop the refresh icon, because
        // this call is also how a refresh started by searchPMDevice ends.
        Subscription subscription = RetrofitHelper.getInstance().PMDeviceDetail(mDeviceInfo.id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<PMDeviceInfoBean>>() {
                    @Override
                    public void onError(Throwable t) {
                        imgRefresh.setEnabled(true);
                        imgRefresh.clearAnimation();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<PMDeviceInfoBean> dataInfo) {
                        imgRefresh.setEnabled(true);
                        imgRefresh.clearAnimation();
                        // On a failed response the previous rows and time stay on screen and only
                        // the message is toasted.
                        if (dataInfo.success()) {
                            mDeviceInfoBean = dataInfo.data();
                            //时间
                            updataTime(mDeviceInfoBean.getTime());
                            // Rows are rebuilt only when a record is present; without one the old
                            // rows stay, though the time above is still updated. The add order
                            // sets display order. A status of 1 becomes true, which the adapter
                            // draws with text_ren instead of text_black. Each value is joined to
                            // an empty string so the row holds it as a String.
                            if (mDeviceInfoBean.getRecord() != null) {
                                // Cleared before adding so repeated loads do not append
                                // duplicates.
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
                            }
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        // Registered through addSubscrebe from BaseActivity.
        addSubscrebe(subscription);
    }

    /**
     * 更新时间
     *
     * @param time
     */
    private void updataTime(String time) {
        // Expects a date and a time separated by a space. The first part is parsed with yyyy-MM-dd
        // and formatted by getChatTime for tvDate; the second is shown as is in tvTime. A null
        // time, or one with no space (str then has one element), throws here.
        String[] str = time.split(" ");
        tvDate.setText(DateTimeUtil.getChatTime(DateTimeUtil.stringToDate(str[0], "yyyy-MM-dd").getTime()));
        tvTime.setText(str[1]);
    }

    @OnClick({R.id.iv_back, R.id.activity_pm25_info_tv_history, R.id.iv_right, R.id.activity_pm25_info_img_refresh})
    public void onViewClicked(View view) {
        // Refresh goes through searchPMDevice rather than getData, so the gateway is asked for new
        // readings first.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_pm25_info_img_refresh:
                searchPMDevice();
                break;
            case R.id.iv_right:
                showPopupwindow();
                break;
            case R.id.activity_pm25_info_tv_history:
                // History needs only the device id; the reading category is chosen on the next
                // screen.
                PMChooseDevicelnfoHistoryActivity.toActivity(this, mDeviceInfo.id);
                break;
            default:
                break;
        }
    }

    private void showPopupwindow() {
        // The popup and its adapter are built once; later clicks reuse them.
        if (chooseSettingPopupwindow == null) {
            chooseSettingPopupwindow = new ChooseSettingPopupwindow(this);
            initSettingAdapter();
        }
        //当弹出Popupwindow时，背景变半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 0.7 alpha while the popup shows; the dismiss listener
        // below restores 1 and clears the dim flag.
        lp.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        chooseSettingPopupwindow.showAsDropDown(ivRight);
        // Set after every show, replacing the previous listener with an identical one.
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
        // Cleared first so the three entries would not be duplicated if this ran again.
        settingList.clear();
        // The first argument is the menu id that onClickMenu switches on: 1 parameters, 2 gateway,
        // 3 delete.
        settingList.add(new DeviceInfoSettingListBean(1, R.mipmap.list_menu_set, getString(R.string.info_seting_device_parameter)));
        settingList.add(new DeviceInfoSettingListBean(2, R.mipmap.list_menu_gateway, getString(R.string.info_seting_device_gateway)));
        settingList.add(new DeviceInfoSettingListBean(3, R.mipmap.list_menu_del, getString(R.string.info_seting_device_del)));

        mSettingCommonAdapter = new CommonAdapter<DeviceInfoSettingListBean>(this, settingList, R.layout.item_device_info_setting_list) {
            @Override
            public void convert(ViewHolder holder, DeviceInfoSettingListBean settingMessageBean) {
                holder.setText(R.id.text, settingMessageBean.getName());
                holder.setImageResource(R.id.img, settingMessageBean.getImgResId());
                // Captured as final for the click listener, so each row sends its own id.
                final int id = settingMessageBean.getId();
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

    private void onClickMenu(int id) {
        switch (id) {
            case 1:
                // Parameters come from the last loaded detail, so before getData succeeds this
                // entry just closes the popup.
                if (mDeviceInfoBean == null) {
                    chooseSettingPopupwindow.dismiss();
                    break;
                }
                // Passes the current parameter for each of the six readings, plus the time value
                // from getParam, to the settings screen.
                PMDeviceSettingActivity.toActivity(this, mDeviceInfo.id, mDeviceInfoBean.getParam().getPM25(), mDeviceInfoBean.getParam().getPM10(),
                        mDeviceInfoBean.getParam().getTVOC(), mDeviceInfoBean.getParam().getCO2(), mDeviceInfoBean.getParam().getJiaquan(),
                        mDeviceInfoBean.getParam().getYichun(), mDeviceInfoBean.getParam().getTime());
                chooseSettingPopupwindow.dismiss();
                break;
            case 2:
                // Unlike entry 1, this entry leaves the popup open.
                DeviceGatewayInfoActivity.toActivity(this, mDeviceInfo.gateway.name, mDeviceInfo.gateway.code, mDeviceInfo.created_at);
                break;
            case 3:
                // Deletion needs confirmation; cancel only closes the dialog, and the popup is not
                // dismissed on either path.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.info_seting_device_del)
                        .setMessage(R.string.dialog_seting_device_del)
                        .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delDevice();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, null)
                        .create().show();
                break;
        }
    }

    /**
     * Spin for the refresh icon, created on the first refresh and reused.
     */
    private RotateAnimation animation;

    /**
     * 向网关发起查询设备状态指令
     */
    private void searchPMDevice() {
        // Disabling the icon blocks a second refresh until getData or a failure path enables it
        // again.
        tvTips.setText(R.string.info_pm25_update_in);
        imgRefresh.setEnabled(false);
        if (animation == null) {
            animation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);            //以自身为中心动画
            animation.setDuration(1000);        //1秒钟转一圈
            animation.setRepeatMode(Animation.RESTART);    //每次重复从头开始
            // With 15 repeats the animation runs 16 one-second turns, about 16 seconds. It is
            // still spinning when the reload scheduled 10 seconds after a successful command runs,
            // and getData then clears it.
            animation.setRepeatCount(15);
        }
        imgRefresh.startAnimation(animation);
        // This request only asks the gateway to query the device; getData reads the new values
        // later.
        Subscription subscription = RetrofitHelper.getInstance().searchPMDevice(mDeviceInfo.id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable t) {
                        doFailed();
                        imgRefresh.setEnabled(true);
                        imgRefresh.clearAnimation();
                        tvTips.setText(R.string.info_pm25_update_fail);
                        // Shows the failure text now and clears it two seconds later through a
                        // what=22 message.
                        setTips("", 2);
                    }

                    @Override
                    public void onNext(DataInfo response) {
                        if (response.success()) {
                            // what=11 makes mHandler call getData and clear the tips text once the
                            // delay passes; onDestroy removes it if the screen closes first.
                            Message m = new Message();
                            m.what = 11;
                            //延迟十秒更新
                            mHandler.sendMessageDelayed(m, 10 * 1000);
                        } else {
                            imgRefresh.setEnabled(true);
                            imgRefresh.clearAnimation();
                            showToast(response.msg());
                            tvTips.setText(R.string.info_pm25_update_fail);
                            setTips("", 2);
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 设置刷新文字
     *
     * @param string
     */
    private void setTips(String string, int second) {
        // Posts what=22 carrying the text, and mHandler shows it after the given seconds. For
        // example, setTips("", 2) clears tvTips 2000 ms later.
        Message m = new Message();
        m.what = 22;
        m.obj = string;
        mHandler.sendMessageDelayed(m, second * 1000);
    }

    /**
     * Bound to the looper of the thread that builds the activity, so its callbacks can update
     * views directly. Message 11 reloads the detail and clears the tips; 22 shows msg.obj, where
     * "" + obj turns a null obj into the text null.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    getData();
                    tvTips.setText("");
                    break;
                case 22:
                    tvTips.setText("" + msg.obj);
                    break;
            }
        }
    };

    private void delDevice() {
        // The loading dialog is closed by dismiss on both the error and the success path.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().delDevice(mDeviceInfo.id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable t) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            doSuccess();
                            // Posts DelDevice on RxBus so subscribers elsewhere can react to the
                            // removal before this screen finishes.
                            RxBus.getDefault().post(new DelDevice());
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }
}
