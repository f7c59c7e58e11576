/*
 * Shows one shared lock: its name and type, the gateway code, a paged access history, and buttons
 * to open or close the lock. init reads the launch extras, wires the switch, refresh and event
 * listeners, then loads history page 0, starts a 10-second poll, and fetches the lock detail that
 * decides whether a first/second lock selector appears. Open requests pass through a fortification
 * warning, then biometric, fingerprint-popup or password checks chosen by UserBean flags and API
 * level, and all of them end in open(). Open and close lock both buttons for a 15-second
 * countdown. Every popup dims the window and restores it on dismiss.
 */
package com.selnolix.safe.kangjia.sharedev;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DeviceHistoryInfo;
import com.selnolix.safe.kangjia.bean.DeviceInfoSettingListBean;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.view.ChooseSettingPopupwindow;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.BiometricPrompt.BiometricPopupWindows;
import com.selnolix.safe.kangjia.user.BiometricPrompt.BiometricPromptManager;
import com.selnolix.safe.kangjia.user.activity.FlowCardRechargeActivity;
import com.selnolix.safe.kangjia.user.event.RebootEvent;
import com.selnolix.safe.kangjia.user.event.SetPwdEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.kangjia.user.widget.RebootPopup;
import com.selnolix.safe.kangjia.user.widget.SetPwdPopup;
import com.selnolix.safe.utils.DateTimeUtil;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.selnolix.safe.widget.TipsPopup;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShareLockDeviceInfoActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.activity_lock_info_switch_fortification)
    Switch switchFortification;
    @BindView(R.id.view_circle)
    View viewCircle;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;
    @BindView(R.id.tv_below_small)
    TextView tvBelowSmall;
    @BindView(R.id.ll_below_small)
    LinearLayout llBelowSmall;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.activity_lock_info_ll_open)
    LinearLayout llOpen;
    @BindView(R.id.activity_lock_info_img_open)
    ImageView imgOpen;
    @BindView(R.id.activity_lock_info_tv_open)
    TextView tvOpen;
    @BindView(R.id.activity_lock_info_ll_close)
    LinearLayout llClose;
    @BindView(R.id.activity_lock_info_img_close)
    ImageView imgClose;
    @BindView(R.id.activity_lock_info_tv_close)
    TextView tvClose;
    @BindView(R.id.activity_lock_info_img_first)
    ImageView imgFirst;
    @BindView(R.id.activity_lock_info_tv_first)
    TextView tvFirst;
    @BindView(R.id.activity_lock_info_tv_second)
    TextView tvSecond;
    @BindView(R.id.activity_lock_info_ll_first_second)
    LinearLayout llFirstSecond;
    @BindView(R.id.activity_lock_info_ll_first)
    LinearLayout llFirst;

    /**
     * Lock data passed in by toActivity; only the flow card recharge button reads it, for the
     * gateway code and expiry. It is separate from deviceInfo, which getData fills from the
     * server.
     */
    private DeviceInfo mDeviceInfo;
    private String deviceId;
    private String deviceName;
    private String deviceTypeName;
    private String gatewayName;
    /**
     * Last fortification state the server confirmed, seeded from the launch extra and changed only
     * by a successful config_alarm; while true, tapping open shows the warning popup first.
     */
    private boolean is_alarm;
    /**
     * Zero-based history page index; getTraceList sends offset * 20 as the row offset, so offset 2
     * requests rows starting at 40, and the poll timer only refreshes while it is 0.
     */
    private int offset;
    private List<DeviceHistoryInfo> mDeviceHistoryInfos;
    private CommonAdapter<DeviceHistoryInfo> mHistoryInfoCommonAdapter;
    /**
     * Start values, in seconds, of the open and close countdowns; each run of controlOpenTime or
     * controlCloseTime counts down from these to zero one second at a time.
     */
    private final int CAN_OPEN_TIME = 15;
    private final int CAN_ClOSE_TIME = 15;
    private ChooseSettingPopupwindow chooseSettingPopupwindow;
    private com.mcxtzhang.commonadapter.rv.CommonAdapter<DeviceInfoSettingListBean> mSettingCommonAdapter;
    BiometricPromptManager biometricPromptManager;
    BiometricPromptManager.OnBiometricIdentifyCallback mBiometricCallback;
    CancellationSignal mCancellationSignal;
    CancellationSignal.OnCancelListener onCancelListener;
    private CommonPopupWindow commonPopupWindow;
    BiometricPopupWindows biometricPopupWindows;
    SetPwdPopup reviseNeeknamePopup;
    //1第一道，2第二道
    private int chooseOtherClock = 1;
    private List<DeviceInfoSettingListBean> settingList = new ArrayList<>();
    private boolean canOpen = true;
    /**
     * Gate for the fortification switch listener: only while true does a check change send a
     * request. It is false while a request is in flight, so the code's own setChecked calls that
     * put the switch back are not sent again.
     */
    private boolean isSendFortification = false;
    private TipsPopup tipsPopup;
    private int canOpenTime = CAN_OPEN_TIME;
    private int canCloseTime = CAN_ClOSE_TIME;
    /**
     * Lock detail from clockDetail; null until getData succeeds, so syncServiceExpire does nothing
     * before then.
     */
    private DeviceInfo deviceInfo;
    /**
     * Holds the newest poll timer; the refresh, load-more and fortification paths remove it before
     * their own request, so the 10-second wait starts again afterwards.
     */
    private Subscription getTraceListSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_device_info;
    }

    /**
     * Puts the arguments into extras under the keys init reads back; deviceInfo must be Parcelable
     * because init reads it with getParcelableExtra.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo, String deviceId, String deviceName, String deviceTypeName, String gatewayName, boolean is_alarm) {
        Intent intent = new Intent(context, ShareLockDeviceInfoActivity.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceTypeName", deviceTypeName);
        intent.putExtra("gatewayName", gatewayName);
        intent.putExtra("is_alarm", is_alarm);
        context.startActivity(intent);
    }

    @Override
    public void init() {
        UIUtils.setStatusBarFullTransparent(this);//沉浸状态栏
        UIUtils.setFitSystemWindow(false, this);//false不预留空间，需要全屏时候设置
        UIUtils.setDarkStatusIcon(this, false);//状态栏字体设置为灰色

        //为toolbar增加上状态栏的高度
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        // The status bar is made transparent and the window does not fit system windows, so the
        // title bar grows by the status bar height and its top padding moves the content below it.
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        //重新设置toolbar内的内容填充
        includeTitleFl.setPadding(includeTitleFl.getPaddingLeft(), includeTitleFl.getPaddingTop() + UIUtils.getStatusHeight(), includeTitleFl.getPaddingRight(), includeTitleFl.getPaddingBottom());
        ivRight.setVisibility(View.GONE);
        ivTop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.damen_bg));
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        gatewayName = getIntent().getStringExtra("gatewayName");
        is_alarm = getIntent().getBooleanExtra("is_alarm", false);
        mDeviceHistoryInfos = new ArrayList<>();
        tvName.setText(deviceName);
        tvType.setText(deviceTypeName);
        tvGateway.setText(getString(R.string.device_info_gateway_code));
        tvRight.setText(R.string.sync);
        // The check is set before the listener is attached at the next block, so it sends no
        // request; the flag is then raised so later user toggles do.
        switchFortification.setChecked(is_alarm);
        isSendFortification = true;
        initAdapter();
        initBiometric();
        switchFortification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: the user turns the switch on, the flag drops and config_alarm(1) runs;
                // if it fails, setChecked(is_alarm) turns it off again while the flag is still
                // false, so that revert returns here and is ignored.
                if (!isSendFortification) return;
                isSendFortification = false;
                if (isChecked) {
                    config_alarm(1);
                } else {
                    config_alarm(0);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Removes the pending poll timer before the manual reload, and getTraceListTime
                // then starts a fresh 10-second wait, so the poll does not fire right after a
                // manual refresh.
                if (getTraceListSubscription != null) {
                    mCompositeSubscription.remove(getTraceListSubscription);
                }
                getTraceList(true);
                getTraceListTime();

            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Same as refresh, but getTraceList(false) moves offset forward first, and from
                // then on the poll skips reloading page 0.
                if (getTraceListSubscription != null) {
                    mCompositeSubscription.remove(getTraceListSubscription);
                }
                getTraceList(false);
                getTraceListTime();
            }
        });
        // The password popup opened by verifyPwd posts this event. Only the DetailCheck type with
        // a non-empty password goes to the server check, so events of other types or empty input
        // are ignored.
        addRxBusSubscribe(SetPwdEvent.class, new Action1<SetPwdEvent>() {
            @Override
            public void call(SetPwdEvent setPwdEvent) {
                if (setPwdEvent.getType() == SetPwdEvent.Type.DetailCheck) {
                    if (!setPwdEvent.isEmpty()) {
                        checkPwd(setPwdEvent.getPwd());
                    }
                }
            }
        });
        // Turns a RebootEvent carrying a gateway id into a reboot request.
        addRxBusSubscribe(RebootEvent.class, new Action1<RebootEvent>() {
            @Override
            public void call(RebootEvent rebootEvent) {
                reboot(rebootEvent.getId());
            }
        });
        // First load: history page 0, then the poll chain, then the lock detail that sets the lock
        // selector and the gateway code.
        getTraceList(true);

        getTraceListTime();

        getData();

    }

    private void initBiometric() {
        // One manager, signal and callback are built once and shared by both open paths, the
        // direct tap and the fortification warning popup.
        biometricPromptManager = new BiometricPromptManager(this);
        mCancellationSignal = new CancellationSignal();
        onCancelListener = new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.dismiss();
                }
                // Runs when the signal is cancelled. The fingerprint popup's dismiss listener
                // cancels it, so closing that popup falls back to password entry.
                verifyPwd();
            }
        };
        mCancellationSignal.setOnCancelListener(onCancelListener);
        mBiometricCallback = new BiometricPromptManager.OnBiometricIdentifyCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // On the API 28+ path only error code 7 is surfaced, as a toast, and other errors
                // produce nothing here.
                if (biometricPromptManager.isAboveApi28()) {//指纹识别9.0
                    if (errMsgId == 7) {
                        showToast(errString.toString());
                    }
                } else if (biometricPromptManager.isAboveApi23()) {
                    if (biometricPopupWindows != null) {
                        if (biometricPopupWindows.isShowing()) {
                            biometricPopupWindows.setTips(TextUtils.isEmpty(errString) ? getString(R.string.use_biometric_fail) : errString.toString());
                            //进入了错误次数过多的状态，但是pin仍未被验证
                            //指纹错误次数过多，在设备被锁定时返回此错误代码。在设备被锁定前，请尝试其他方法。
                            if (errMsgId == 7) {
                                biometricPopupWindows.dismiss();
                                showToast(errString.toString());
                            }
                        } else {
                            if (errMsgId == 7) {
                                showToast(errString.toString());
                            }
                        }

                    } else {
                        if (errMsgId == 7) {
                            showToast(errString.toString());
                        }
                    }
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(helpString.toString());
                }

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_succeed));
                    biometricPopupWindows.dismiss();
                }
                open();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                if (biometricPopupWindows != null)
                    biometricPopupWindows.dismiss();
                open();
            }

            @Override
            public void onAuthenticationFailed() {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_fail));//错误了，识别失败
                }


            }

            @Override
            public void usePwdVerify() {
                if (biometricPopupWindows != null)
                    biometricPopupWindows.dismiss();
                verifyPwd();
            }
        };

    }

    private void initAdapter() {
        // Binds the same mDeviceHistoryInfos instance that getTraceList clears and refills in
        // place, so the adapter sees changes after notifyDataSetChanged.
        mHistoryInfoCommonAdapter = new CommonAdapter<DeviceHistoryInfo>(this, mDeviceHistoryInfos, R.layout.item_device_info_history) {
            @Override
            public void convert(ViewHolder viewHolder, DeviceHistoryInfo item, int position) {
                String date = item.created_at;
                long currentMills = DateTimeUtil.getTimeMills(date);
                //今天
                String currentDate = DateTimeUtil.getChatTime(currentMills);
                //时分
                DateTimeUtil.getHourAndMin(currentMills);
                // The row text is the raw created_at string plus the content with any long
                // bracketed name shortened by getListItemContent.
                String content = String.format(getString(R.string.device_item_history_content), item.created_at, getListItemContent(item.content));
                viewHolder.setText(R.id.tv_status, content);

                boolean isVisible;
                // A date header shows on the first row and wherever the day label differs from the
                // row above. Example: three rows, two from one day and one from the next, get
                // headers on rows 0 and 2.
                if (position == 0) {//第一个显示
                    isVisible = true;
                } else {//根据上一条记录的日期来判断
                    String beforeDate = mDeviceHistoryInfos.get(position - 1).created_at;
                    long beforeMills = DateTimeUtil.getTimeMills(beforeDate);
                    String beforeDateString = DateTimeUtil.getChatTime(beforeMills);
                    //如果两个日期不同，则显示
                    isVisible = !currentDate.equals(beforeDateString);
                }
                if (isVisible) {
                    viewHolder.setText(R.id.tv_date, currentDate);
                    viewHolder.setText(R.id.tv_week, DateTimeUtil.getWeekOfDate(currentMills));
                }
                // Visibility is set on every bind because rows are reused, so a header shown for
                // one row must be hidden again for the next.
                viewHolder.setVisible(R.id.frame_top, isVisible);

            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        listview.setAdapter(mHistoryInfoCommonAdapter);
    }

    /**
     * 历史记录分割：名字超过7个字时保留前3个和后2个字，中间用...代替
     */
    private String getListItemContent(String str) {
        // Only the text before the first closing bracket is treated as the name and only the piece
        // after it is kept. Example: "【ABCDEFGHIJ】opened" has length 10 > 7 and becomes
        // "【ABC...IJ】opened". A name of exactly 7 stays whole. Input with no closing bracket, or
        // one only at the end (trailing empties are dropped), is returned as is.
        String[] reSplit = str.split("】");
        if (reSplit.length > 1) {
            String namePart = reSplit[0].replace("【", "");
            //总长度
            int length = namePart.length();
            //当名字长度大于7的时候截取
            if (length > 7) {
                namePart = namePart.substring(0, 3)
                        + "..."
                        + namePart.substring(length - 2, length);
            }
            return "【" + namePart + "】" + reSplit[1];

        } else {
            return str;
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.activity_lock_info_ll_first, R.id.activity_lock_info_ll_open, R.id.activity_lock_info_ll_close, R.id.activity_lock_info_tv_second, R.id.iv_right})
    public void onViewClicked(View view) {
        // One handler for all bound views; each case returns to the UI at once and any server call
        // finishes in a callback.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_lock_info_ll_first://显示二道
                // The visibility of tv_second is the menu's open/closed state, so this tap toggles
                // it.
                switchFirstSecondMenu(tvSecond.getVisibility() == View.GONE);
                break;
            case R.id.activity_lock_info_ll_open:
                //是否开锁
                if (is_alarm) {
                    showOpenFortificationPopup();
                    return;
                }
                // Both flags set means biometric verification (API 28 prompt, else the API 23
                // fingerprint popup, else password); only the operate flag means password; neither
                // opens at once. showOpenFortificationPopup repeats this order, so keep the two in
                // step.
                if (UserBean.getInstance().isIs_operate_device_auth() && UserBean.getInstance().isIs_verify_fingerprint()) {//判断是否有权限身份认证
                    if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {
                        biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                    } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {
                        // A CancellationSignal stays cancelled once cancelled, and closing the
                        // last fingerprint popup cancelled the old one, so each popup attempt gets
                        // a new signal with the fallback listener attached.
                        mCancellationSignal = new CancellationSignal();
                        mCancellationSignal.setOnCancelListener(onCancelListener);
                        showFingerPopup();
                        biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                    } else {
                        verifyPwd();
                    }
                } else if (UserBean.getInstance().isIs_operate_device_auth()) {
                    verifyPwd();
                } else {
                    open();
                }

                break;
            case R.id.activity_lock_info_ll_close:
                close();
                break;
            case R.id.activity_lock_info_tv_second:
                // Swaps between lock 1 and lock 2, closes the menu and relabels both texts so
                // tvFirst names the lock now selected.
                if (chooseOtherClock == 1) {
                    chooseOtherClock = 2;
                } else {
                    chooseOtherClock = 1;
                }
                switchFirstSecondMenu(false);
                chooseClock();
                break;
            case R.id.tv_right:
                syncServiceExpire();
                break;
            case R.id.iv_right:
                showPopupwindow();
                break;
        }
    }

    private void getData() {
        // Loads the lock detail behind a loading dialog; both callbacks close it.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().clockDetail(deviceId)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<DeviceInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo<DeviceInfo> dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            deviceInfo = dataInfo.data();
                            // Only version "2" devices use the lock selector. is_select sets the
                            // current lock, and the menu shows only when is_first and is_second
                            // are both 1. Other devices hide the menu and show the sync text.
                            if (deviceInfo != null && deviceInfo.version.equals("2")) {
                                chooseOtherClock = deviceInfo.is_select;
                                llFirstSecond.setVisibility((deviceInfo.is_first == 1 && deviceInfo.is_second == 1) ? View.VISIBLE : View.GONE);
                                switchFirstSecondMenu(false);
                                chooseClock();
                            } else {
                                llFirstSecond.setVisibility(View.GONE);
                                tvRight.setVisibility(View.VISIBLE);
                            }
                            if (deviceInfo != null) {
                                // Appends the gateway code to the label text init already set.
                                tvGateway.setText(getString(R.string.device_info_gateway_code) + deviceInfo.gateway.code);
                            }
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 切换开关门下的布放和撤防二级菜单
     *
     * @param isShow
     */
    private void switchFirstSecondMenu(boolean isShow) {
        // The background, arrow and tvSecond visibility all follow isShow.
        llFirstSecond.setBackgroundResource(isShow ? R.mipmap.bgframe_push : R.mipmap.bgframe_normal);
        imgFirst.setImageResource(isShow ? R.mipmap.trigon_push_up : R.mipmap.trigon_push_down);
        tvSecond.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 选择第一道和第二道
     */
    private void chooseClock() {
        // tvFirst always names the selected lock and tvSecond the other. Example: chooseOtherClock
        // 2 gives tvFirst the second-lock text and tvSecond the first-lock text.
        tvFirst.setText(chooseOtherClock == 1 ? R.string.device_first_clock : R.string.device_second_clock);
        tvSecond.setText(chooseOtherClock == 2 ? R.string.device_first_clock : R.string.device_second_clock);
    }

    /**
     * 验证密码
     */
    public void verifyPwd() {
        // A new popup is built on each call with type DetailCheck, so its SetPwdEvent reaches this
        // screen's subscriber and then checkPwd. The window dims to 0.7 and the dismiss listener
        // restores it; the -300 y offset places it above centre.
        reviseNeeknamePopup = new SetPwdPopup(mActivity, SetPwdEvent.Type.DetailCheck);
        WindowManager.LayoutParams lp = mActivity.getWindow()
                .getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        reviseNeeknamePopup.showAtLocation(
                mActivity.getWindow().getDecorView(), Gravity.CENTER, 0,
                -300);
        reviseNeeknamePopup
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = mActivity.getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        mActivity.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mActivity.getWindow().setAttributes(lp);
                    }
                });
        reviseNeeknamePopup.showInput();
    }

    private void checkPwd(String pwd) {
        // The server checks the password. Success closes the popup and opens the lock; a failed
        // response or an error shows the warning and leaves the popup open for another try.
        Subscription subscription = RetrofitHelper.getInstance().authCheck(pwd).compose(RxUtil.rxSchedulerHelper()).
                subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        if (reviseNeeknamePopup != null) {
                            reviseNeeknamePopup.showWarm(true);
                        }
                    }

                    @Override
                    public void onNext(DataInfo response) {
                        if (response.success()) {
                            if (reviseNeeknamePopup != null) {
                                reviseNeeknamePopup.dismiss();
                            }
                            open();
                        } else if (reviseNeeknamePopup != null) {
                            reviseNeeknamePopup.showWarm(true);
                        }

                    }
                });
        addSubscrebe(subscription);
    }

    public void open() {
        // Both buttons lock and the countdown starts before the request is sent, and only the
        // countdown's end unlocks them, whatever the server replies.
        enableToOpen(false);
        enableToClose(false);
        canOpenTime = CAN_OPEN_TIME;
        tvOpen.setText(String.format(getString(R.string.info_lock_open_timer), canOpenTime));
        controlOpenTime();
        // The selected lock goes along as its number in text, "1" or "2".
        Subscription subscription = RetrofitHelper.getInstance().deviceOpen(deviceId, chooseOtherClock + "")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo response) {
                        // Code -6 brings up the flow card popup; other replies show nothing here.
                        if (response.code() == -6) {
                            showFlowCardPopup();
                        }

                    }
                });
        addSubscrebe(subscription);
    }


    public void close() {
        // Mirrors open(): both buttons lock for the 15-second countdown on the close label. Unlike
        // open, a failed response shows the server message.
        enableToClose(false);
        enableToOpen(false);
        canCloseTime = CAN_ClOSE_TIME;
        tvClose.setText(String.format(getString(R.string.info_lock_close_timer), canCloseTime));
        controlCloseTime();
        Subscription subscription = RetrofitHelper.getInstance().deviceClose(deviceId, chooseOtherClock + "")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo response) {
                        dismiss();
                        if (!response.success()) {
                            showToast(response.msg());
                        }

                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 设置布防状态
     *
     * @param alarm
     */
    private void config_alarm(final int alarm) {
        // The poll timer is removed so no history reload starts during the request; both callbacks
        // start it again through getTraceListTime.
        mCompositeSubscription.remove(getTraceListSubscription);

        Subscription subscription = RetrofitHelper.getInstance().set_alarm(deviceId, alarm).compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // The toast joins the arm or disarm label with the generic failure text.
                        showToast((alarm != 0 ? getString(R.string.info_lock_fortification) : getString(R.string.info_lock_un_fortification)) + getString(R.string.do_failed));
                        switchFortification.setChecked(is_alarm);
                        isSendFortification = true;
                        getTraceListTime();
                    }

                    @Override
                    public void onNext(DataInfo response) {
                        dismiss();
                        if (response.success()) {
                            //刷新出入记录
                            getTraceList(true);
                            if (alarm == 0) {
                                is_alarm = false;
                            } else {
                                is_alarm = true;
                            }
                        } else {
                            showToast(response.msg());
                        }
                        // On both success and failure the switch is set to the confirmed state
                        // while the gate is still false, then the gate is raised again.
                        switchFortification.setChecked(is_alarm);
                        isSendFortification = true;
                        getTraceListTime();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 同步服务到期时间
     */
    private void syncServiceExpire() {
        // Needs the gateway id from the lock detail, so it does nothing until getData has
        // succeeded.
        if (deviceInfo == null) {
            return;
        }
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().syncServiceExpire(deviceInfo.gateway.id, deviceId)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo response) {
                        dismiss();
                        if (response.success()) {
                            showToast(getString(R.string.please_info_lock_setting_sync_device));
                        } else {
                            showToast("服务费同步：" + response.msg());
                        }

                    }
                });
        addSubscrebe(subscription);
    }

    private void getTraceList(final boolean isRefresh) {
        // Refresh resets to page 0. Load-more moves forward before the request and steps back on
        // error or a failed reply, so a failed page can be tried again. Example: offset 1, load
        // more makes it 2 and requests row 40; a failure puts it back to 1.
        if (isRefresh) {
            offset = 0;
        } else {
            offset++;
        }
        Subscription subscription = RetrofitHelper.getInstance().getDeviceTraceList(deviceId, offset * 20)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceHistoryInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        if (isRefresh) {//刷新
                            mRefreshLayout.finishRefresh(100, false);
                        } else {
                            offset--;
                            mRefreshLayout.finishLoadmore(100, false);
                        }
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceHistoryInfo>> response) {

                        // The refresh or load animation is finished, as success or failure, before
                        // the list changes; for a refresh this also turns load-more back on.
                        processResult(isRefresh, response);
                        if (response.success()) {
                            if (isRefresh) {
                                mDeviceHistoryInfos.clear();
                            }
                            mDeviceHistoryInfos.addAll(response.data().list);
                            mHistoryInfoCommonAdapter.notifyDataSetChanged();
                            // A page under 20 rows is taken as the last one, so load-more is
                            // turned off. Example: 13 rows turn it off and a full 20 keep it on.
                            if (response.data().list.size() < 20) {//不能上拉加载
                                mRefreshLayout.setEnableLoadmore(false);
                            } else {
                                mRefreshLayout.setEnableLoadmore(true);
                            }
                        } else {
                            if (!isRefresh) {
                                offset--;
                            }
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 处理刷新/加载结果
     *
     * @param dateObserver
     */
    private void processResult(boolean success, boolean dateObserver) {
        if (dateObserver) {//刷新
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(100, success);
        } else {//加载
            mRefreshLayout.finishLoadmore(100, success);
        }
    }

    private void processResult(boolean dateObserver, DataInfo<ListInfo<DeviceHistoryInfo>> response) {
        processResult(response.success(), dateObserver);
    }

    private void showPopupwindow() {
        // The menu popup and its adapter are built once and reused on later taps.
        if (chooseSettingPopupwindow == null) {
            chooseSettingPopupwindow = new ChooseSettingPopupwindow(this);
            initSettingAdapter();
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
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
        settingList.clear();
        // The menu holds a single entry, with id 0, for restarting the gateway.
        settingList.add(new DeviceInfoSettingListBean(0, R.mipmap.list_menu_gateway, getString(R.string.restart_gateway)));
        mSettingCommonAdapter = new com.mcxtzhang.commonadapter.rv.CommonAdapter<DeviceInfoSettingListBean>(this, settingList, R.layout.item_device_info_setting_list) {
            @Override
            public void convert(com.mcxtzhang.commonadapter.rv.ViewHolder holder, DeviceInfoSettingListBean deviceInfoSettingListBean) {
                holder.setText(R.id.text, deviceInfoSettingListBean.getName());
                holder.setImageResource(R.id.img, R.mipmap.delete);
                int id = deviceInfoSettingListBean.getId();
                // The id is captured per bound row and passed to onClickMenu.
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
    }

    private void showReboot(String id) {
        // The popup carries the gateway id and is centred on the user_gateway view looked up in
        // this layout, with the window dimmed until it closes.
        final RebootPopup servicePopup = new RebootPopup(this);
        servicePopup.setId(id);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        servicePopup.showAtLocation((View) findViewById(R.id.user_gateway), Gravity.CENTER, 0, 0);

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
     * 指纹弹框
     */
    private void showFingerPopup() {

        // Built once. Its cancel button closes it and opens the password popup only if the dismiss
        // has not already done so.
        if (biometricPopupWindows == null) {
            biometricPopupWindows = new BiometricPopupWindows(mActivity);
            biometricPopupWindows.setCancelOnClickListent(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (biometricPopupWindows != null)
                        biometricPopupWindows.dismiss();
                    // The dismiss may have opened it already through onCancelListener.
                    if (reviseNeeknamePopup == null || !reviseNeeknamePopup.isShowing())
                        verifyPwd();
                }
            });

        }
        // Shown only when not already showing, with the old text cleared, so a second tap does not
        // stack popups.
        if (!biometricPopupWindows.isShowing()) {
            biometricPopupWindows.setTips("");
            showPopup(biometricPopupWindows);
            // Set after showPopup, so it replaces that method's dismiss listener and restores the
            // window itself. Cancelling the signal here stops the fingerprint scan and leads to
            // password entry through onCancelListener.
            biometricPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mCancellationSignal != null) {
                        mCancellationSignal.cancel();
                    }
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            });
        }
    }


    private void showFlowCardPopup() {
        // Built again on each call. The recharge button treats the gateway as expired only when
        // expire_at parses as yyyy-MM-dd and the current time is past it; an unparsed date counts
        // as not expired. The gateway code is passed as both the first and second argument.
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.do_failed)+"！")
                .setContent(getString(R.string.please_info_lock_open_tips_gateway_no_money))
                .setRightTextColor("#2E93F8")
                .setRightBtnString(getString(R.string.message_link_gateway_money))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date currentTime = new Date();
                        //判断网关是否过期
                        Date expireDate = DateTimeUtil.stringToDate(mDeviceInfo.gateway.expire_at, "yyyy-MM-dd");
                        boolean isExpire = false;
                        if (expireDate == null) {
                            isExpire = false;
                        } else {
                            if (currentTime.getTime() > expireDate.getTime()) {
                                isExpire = true;
                            }
                        }
                        FlowCardRechargeActivity.toActivity(mActivity, mDeviceInfo.gateway.code, mDeviceInfo.gateway.code, mDeviceInfo.gateway.expire_at, isExpire);
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    private void showOpenPopup() {
        // Reuses one TipsPopup, updates its text with the current open countdown, and shows it
        // only if it is not already showing.
        if (tipsPopup == null) {
            tipsPopup = new TipsPopup(this);
        }
        tipsPopup.setContent(String.format(getString(R.string.please_info_lock_open), canOpenTime));
        if (!tipsPopup.isShowing()) {
            showPopup(tipsPopup);
        }
    }

    private void showOpenFortificationPopup() {
        // Confirming closes the warning and runs the same verification chain as the open tap in
        // onViewClicked.
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.please_info_lock_open_tips_un_fortification))
                .setContentTextColor(("#FF0000"))
                .setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonPopupWindow.dismiss();
                        if (UserBean.getInstance().isIs_operate_device_auth() && UserBean.getInstance().isIs_verify_fingerprint()) {//判断是否有权限身份认证
                            if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {
                                biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                            } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {
                                mCancellationSignal = new CancellationSignal();
                                mCancellationSignal.setOnCancelListener(onCancelListener);
                                showFingerPopup();
                                biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                            } else {
                                verifyPwd();
                            }
                        } else if (UserBean.getInstance().isIs_operate_device_auth()) {
                            verifyPwd();
                        } else {
                            open();
                        }
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * 设置透明，显示弹框
     *
     * @param window
     */
    private void showPopup(PopupWindow window) {
        // Dims the window to 0.8 and centres the popup 200 px above the middle of the refresh
        // layout's parent. The dismiss listener restores full brightness, and a caller that sets
        // its own listener afterwards replaces this one.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.showAtLocation((View) mRefreshLayout.getParent(), Gravity.CENTER, 0, -200);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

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
     * 获取门锁的出入记录
     */
    private void getTraceListTime() {
        // One-shot 10-second timer that refreshes page 0, unless a load-more page is shown, and
        // schedules the next one. The chain runs until its subscription is removed from
        // mCompositeSubscription.
        getTraceListSubscription = Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Long>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // While later pages are loaded the tick skips the reload but still
                        // schedules the next one.
                        if (offset == 0)
                            getTraceList(true);
                        // Each new timer overwrites getTraceListSubscription, so the field always
                        // holds the pending one that the manual paths remove.
                        getTraceListTime();
                    }
                });

        addSubscrebe(getTraceListSubscription);
    }

    /**
     * 设置开门和开门后的时间
     */
    private void controlOpenTime() {
        // Runs once now and again after each one-second tick. Example: from 15 the label reads 14,
        // 13 and so on, and when it reaches 0 both buttons unlock and the label returns to its
        // normal text.
        if (canOpenTime <= 0) {
            enableToOpen(true);
            enableToClose(true);
            tvOpen.setText(R.string.info_door_open);
            return;
        } else {
            Subscription subscription = Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new CommonSubscriber<Long>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            canOpenTime--;
                            // Each tick adds a new one-shot timer subscription instead of one
                            // repeating timer.
                            tvOpen.setText(String.format(getString(R.string.info_lock_open_timer), canOpenTime));
                            controlOpenTime();
                        }
                    });
            addSubscrebe(subscription);
        }
    }


    private void controlCloseTime() {
        // Same countdown as controlOpenTime, but for the close label; its end unlocks both
        // buttons.
        if (canCloseTime <= 0) {
            enableToClose(true);
            enableToOpen(true);
            tvClose.setText(R.string.info_door_close);
            return;
        } else {
            Subscription subscription = Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new CommonSubscriber<Long>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            canCloseTime--;
                            tvClose.setText(String.format(getString(R.string.info_lock_close_timer), canCloseTime));
                            controlCloseTime();
                        }
                    });
            addSubscrebe(subscription);
        }
    }

    private void reboot(String gateway_id) {
        showLoadingDialog();
        // The server message is shown whether or not the reboot succeeded.
        Subscription subscription = RetrofitHelper.getInstance().reboot(gateway_id).compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo response) {
                        dismiss();
                        showToast(response.msg());
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 开门按钮
     */
    private void enableToOpen(boolean isCanOpen) {
        // Sets the enabled state and text colour, then swaps in the grey icon when locked.
        enableTo(isCanOpen, tvOpen, llOpen);
        imgOpen.setImageResource(isCanOpen ? R.mipmap.open_door : R.mipmap.kaimen_hui);
    }

    /**
     * 关门按钮
     */
    private void enableToClose(boolean isCanClose) {
        // Same as enableToOpen, but for the close button and its icons.
        enableTo(isCanClose, tvClose, llClose);
        imgClose.setImageResource(isCanClose ? R.mipmap.close_door : R.mipmap.guanmen_hui);
    }

    private void enableTo(boolean isCanTo, TextView tvTo, LinearLayout llTo) {
        // A disabled layout takes no taps, so onViewClicked does not get open or close clicks
        // during a countdown; the grey text only shows that state.
        llTo.setEnabled(isCanTo);
        if (isCanTo) {
            tvTo.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            tvTo.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }
}
