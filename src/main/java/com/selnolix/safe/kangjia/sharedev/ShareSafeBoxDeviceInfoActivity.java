/*
 * Shows one lock's detail screen. It takes the device fields passed to toActivity, loads the
 * device detail and a paged history log from the server, and lets the user open or close the lock,
 * arm or disarm fortification, choose the first or second lock, and sync the service fee. Opening
 * runs a fixed chain: an armed lock first gets a warning dialog; then, if the user's account
 * requires operation authorization, either a fingerprint check or a password popup runs, and it
 * ends in open(). After open or close, both buttons stay disabled for a 15-second countdown. A
 * self-renewing 10-second timer reloads the first history page while the user has not paged
 * further. State shared across callbacks is offset, chooseOtherClock, is_alarm,
 * isSendFortification and the two countdown counters.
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
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DeviceHistoryInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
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

/**
 * 安全箱，终极锁信息界面
 **/
public class ShareSafeBoxDeviceInfoActivity extends BaseActivity {

    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;
    /**
     * Mirrors is_alarm. User toggles send a set_alarm request, and the response resets the switch
     * to the confirmed state.
     */
    @BindView(R.id.activity_lock_safebox_switch_fortification)
    Switch switchFortification;
    @BindView(R.id.activity_safebox_info_rl_fortification)
    RelativeLayout rlFortification;
    @BindView(R.id.line_white)
    View lineWhite;
    @BindView(R.id.activity_safebox_info_img_open)
    ImageView imgOpen;
    @BindView(R.id.activity_safebox_info_tv_open)
    TextView tvOpen;
    @BindView(R.id.activity_safebox_info_ll_open)
    LinearLayout llOpen;
    @BindView(R.id.activity_safebox_info_img_close)
    ImageView imgClose;
    @BindView(R.id.activity_safebox_info_tv_close)
    TextView tvClose;
    @BindView(R.id.activity_safebox_info_ll_close)
    LinearLayout llClose;
    @BindView(R.id.activity_safebox_info_img_first)
    ImageView imgFirst;
    @BindView(R.id.activity_safebox_info_tv_first)
    TextView tvFirst;
    @BindView(R.id.activity_safebox_info_ll_first)
    LinearLayout llFirst;
    @BindView(R.id.activity_safebox_info_tv_second)
    TextView tvSecond;
    /**
     * Dropdown for choosing the first or second lock. getData shows it only for version "2"
     * devices that report both locks.
     */
    @BindView(R.id.activity_safebox_info_ll_first_second)
    LinearLayout llFirstSecond;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.tv_below_big)
    TextView tvBelowBig;
    @BindView(R.id.view_circle)
    View viewCircle;
    @BindView(R.id.tv_below_small)
    TextView tvBelowSmall;
    @BindView(R.id.ll_below_small)
    LinearLayout llBelowSmall;
    /**
     * Hosts pull-to-refresh, which reloads page 0, and load-more, which fetches the next page of
     * 20 history rows.
     */
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.activity_safebox_info_ll_open_close)
    LinearLayout activitySafeboxInfoLlOpenClose;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    /**
     * Backing list of the history adapter. A refresh clears it before adding rows, and load-more
     * appends. The adapter also reads the previous entry to decide whether a row gets a date
     * header.
     */
    private List<DeviceHistoryInfo> mDeviceHistoryInfos;
    private CommonAdapter<DeviceHistoryInfo> mHistoryInfoCommonAdapter;

    /**
     * Zero-based page index of the history list. The request sends offset * 20 as the start row.
     * It is reset to 0 on refresh, incremented on load-more and decremented back when a load-more
     * fails. The 10-second poll only reloads while it is 0.
     */
    private int offset;
    /**
     * Device passed in the intent. In the shown code it is read only by the flow-card recharge
     * dialog, for the gateway code and expiry. The server-loaded detail lives in deviceInfo
     * instead.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * Current fortification state. It starts from the intent extra and changes only after a
     * successful set_alarm reply. When true, tapping open shows a warning dialog before any
     * authorization.
     */
    private boolean is_alarm;
    private String deviceId;
    private String deviceName;
    private String gatewayName;
    private String deviceTypeName;


    /**
     * Created lazily and reused, so repeated calls only update the countdown text.
     */
    private TipsPopup tipsOpenPopup, tipsClosePopup;

    /**
     * Holds the most recently built dialog. The right-button listeners dismiss through this field,
     * so it must point at the dialog currently shown.
     */
    private CommonPopupWindow commonPopupWindow;

    /**
     * Seconds that both door buttons stay disabled after an open or close command is sent.
     */
    private final int CAN_OPEN_TIME = 15;
    private final int CAN_ClOSE_TIME = 15;

    /**
     * Remaining seconds of each countdown. controlOpenTime and controlCloseTime decrement them
     * once per second.
     */
    private int canOpenTime = CAN_OPEN_TIME;
    private int canCloseTime = CAN_ClOSE_TIME;
    /**
     * Handle of the latest 10-second poll timer. Refresh, load-more and config_alarm remove it
     * from mCompositeSubscription before reloading. getTraceListTime overwrites it with each new
     * timer.
     */
    private Subscription getTraceListSubscription;
    private DeviceInfo deviceInfo;

    /**
     * Guard for the switch listener, which ignores changes while this is false. It goes false when
     * a request is sent. The reply then calls setChecked(is_alarm) while it is still false, so
     * resetting the switch sends no second request. Only after that is it set back to true.
     */
    private boolean isSendFortification = false;
    /**
     * Lock number sent as a string to deviceOpen and deviceClose. For version "2" devices getData
     * takes it from the server's is_select, and tapping the second menu item flips it between 1
     * and 2.
     */
    private int chooseOtherClock = 1;//1-第一终极锁 2-另一条终极锁

    @Override
    public int getLayoutId() {
        return R.layout.activity_safebox_info;
    }

    /**
     * Packs the extras under the exact keys that init reads back. Renaming a key on either side
     * silently yields null or false.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo, String deviceId, String deviceName,
                                  String deviceTypeName, String gatewayName, boolean is_alarm) {
        Intent intent = new Intent(context, ShareSafeBoxDeviceInfoActivity.class);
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
        UIUtils.setStatusBarFullTransparent(this);//设置状态栏透明
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, false);
        // The title bar is drawn under the transparent status bar. Its height and top padding both
        // grow by the status bar height, so the background extends up while the content stays
        // below the bar.
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        includeTitleFl.setPadding(
                includeTitleFl.getPaddingLeft(),
                includeTitleFl.getPaddingTop() + UIUtils.getStatusHeight(),
                includeTitleFl.getPaddingRight(),
                includeTitleFl.getPaddingBottom()
        );

        tvRight.setText(R.string.restart_gateway);
        // Hidden until getData finds a device that is not version "2". The text it finally shows
        // is the sync label set further down.
        tvRight.setVisibility(View.GONE);

        ivTop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.safe_bg));//大图
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        gatewayName = getIntent().getStringExtra("gatewayName");
        // Defaults to not armed when the caller omits the extra.
        is_alarm = getIntent().getBooleanExtra("is_alarm", false);

        mDeviceHistoryInfos = new ArrayList<>();

        tvName.setText(deviceName);//终极锁名称
        tvType.setText(deviceTypeName);
        tvGateway.setText(getString(R.string.device_info_gateway_code));
        tvRight.setText(R.string.sync);

        // Runs before the listener is attached, so showing the initial state sends no set_alarm
        // request.
        switchFortification.setChecked(is_alarm);
        isSendFortification = true;

        // The adapter must exist before getTraceList, whose reply calls notifyDataSetChanged.
        // initBiometric must run before any open tap, which uses biometricPromptManager.
        initAdapter();
        initBiometric();//指纹

        switchFortification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Drops changes made while a set_alarm request is in flight, including the switch
                // being reset by the reply.
                if (!isSendFortification) return;
                isSendFortification = false;
                // 1 arms the lock as an anti-theft alarm, 0 disarms it.
                if (isChecked)//设置为防盗器
                    config_alarm(1);
                else
                    config_alarm(0);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Drops the pending poll timer before reloading. getTraceListTime then starts a
                // new one and stores it in getTraceListSubscription.
                if (getTraceListSubscription != null)
                    mCompositeSubscription.remove(getTraceListSubscription);
                getTraceList(true);
                getTraceListTime();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (getTraceListSubscription != null)
                    mCompositeSubscription.remove(getTraceListSubscription);
                getTraceList(false);
                getTraceListTime();
            }
        });
        //设备详情验证
        addRxBusSubscribe(SetPwdEvent.class, new Action1<SetPwdEvent>() {
            @Override
            public void call(SetPwdEvent setPwdEvent) {
                // Only DetailCheck events carrying a non-empty password are checked, and other
                // event types are ignored. This is how the password entered in verifyPwd's popup
                // reaches checkPwd.
                if (setPwdEvent.getType() == SetPwdEvent.Type.DetailCheck && !setPwdEvent.isEmpty()) {
                    checkPwd(setPwdEvent.getPwd());
                }
            }
        });
        //重启
        addRxBusSubscribe(RebootEvent.class, new Action1<RebootEvent>() {
            @Override
            public void call(RebootEvent rebootEvent) {
                // Reboots the gateway whose id the event carries.
                reboot(rebootEvent.getId());
            }
        });

        // Initial load: first history page, the 10-second poll, then the device detail that
        // decides the lock menu and the sync button.
        getTraceList(true);
        getTraceListTime();
        getData();
    }

    //生物指纹
    BiometricPromptManager biometricPromptManager;
    /**
     * Used by both fingerprint paths. The API 23–27 path replaces it before each attempt. Once
     * cancelled, a signal stays cancelled, and its listener is re-attached each time.
     */
    CancellationSignal mCancellationSignal;
    BiometricPromptManager.OnBiometricIdentifyCallback mBiometricCallback;
    /**
     * Runs when the signal is cancelled, which the fingerprint popup's dismiss listener does. It
     * closes the popup and falls back to the password popup.
     */
    CancellationSignal.OnCancelListener onCancelListener;

    /**
     * 初始化生物指纹
     */
    private void initBiometric() {
        // Builds the manager, a first cancellation signal and the callbacks. Both fingerprint
        // paths in onViewClicked and showOpenFortificationPopup rely on these fields.
        biometricPromptManager = new BiometricPromptManager(this);
        mCancellationSignal = new CancellationSignal();
        onCancelListener = new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (biometricPopupWindows != null)
                    biometricPopupWindows.dismiss();
                verifyPwd();
            }
        };
        mCancellationSignal.setOnCancelListener(onCancelListener);
        mBiometricCallback = new BiometricPromptManager.OnBiometricIdentifyCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // On API 28+ the system prompt shows its own errors, so only lockout gets an extra
                // toast.
                if (biometricPromptManager.isAboveApi28()) {
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT) {
                        showToast(errString.toString());
                    }
                } else if (biometricPromptManager.isAboveApi23()) {
                    if (biometricPopupWindows != null) {
                        if (biometricPopupWindows.isShowing()) {
                            biometricPopupWindows.setTips(TextUtils.isEmpty(errString) ? getString(R.string.use_biometric_fail) : errString.toString());
                            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT) {
                                biometricPopupWindows.dismiss();
                                showToast(errString.toString());
                            }
                        } else {
                            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT) {
                                showToast(errString.toString());
                            }
                        }
                    } else {
                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT) {
                            showToast(errString.toString());
                        }
                    }

                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Shows the sensor's hint, for example to move the finger, in the custom popup.
                if (biometricPopupWindows != null)
                    biometricPopupWindows.setTips(helpString.toString());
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
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult
                                                          result) {
                //成功
                if (biometricPopupWindows != null)
                    biometricPopupWindows.dismiss();
                open();
            }

            @Override
            public void onAuthenticationFailed() {
                //指纹识别失败
                if (biometricPopupWindows != null)
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_fail));
            }

            @Override
            public void usePwdVerify() {
                if (biometricPopupWindows != null)
                    biometricPopupWindows.dismiss();
                verifyPwd();
            }
        };
    }

    /**
     * Binds history rows. Each row shows its timestamp and shortened content. The date and weekday
     * header is shown only on the first row, or when the row's chat date differs from the previous
     * row's. Example: two entries on the same day give a header on the first only, and the next
     * day's entry gets a new header. This assumes rows arrive ordered so that same-day entries are
     * adjacent.
     */
    private void initAdapter() {
        mHistoryInfoCommonAdapter = new CommonAdapter<DeviceHistoryInfo>(
                this, mDeviceHistoryInfos, R.layout.item_device_info_history) {
            @Override
            public void convert(ViewHolder helper, DeviceHistoryInfo item, int position) {
                long currentMills = DateTimeUtil.getTimeMills(item.created_at);
                String currentDate = DateTimeUtil.getChatTime(currentMills);
                DateTimeUtil.getHourAndMin(currentMills);
                // The row text combines created_at with the content after getListItemContent
                // shortens the bracketed name.
                String content = String.format(getString(R.string.device_item_history_content),
                        item.created_at, getListItemContent(item.content));
                helper.setText(R.id.tv_status, content);
                boolean isShow;
                if (position == 0)
                    isShow = true;
                else {
                    // Compares with the preceding row's date string to decide whether this row
                    // starts a new day.
                    long lastMills = DateTimeUtil.getTimeMills(mDeviceHistoryInfos.get(position - 1).created_at);
                    String lastDate = DateTimeUtil.getChatTime(lastMills);
                    isShow = !currentDate.equals(lastDate);
                }
                if (isShow) {
                    helper.setText(R.id.tv_date, currentDate);
                    helper.setText(R.id.tv_week, DateTimeUtil.getWeekOfDate(currentMills));
                }
                // The header frame is hidden on rows that continue the same day. The adapter
                // reuses row views, so the frame's visibility is set on every row.
                helper.setVisible(R.id.frame_top, isShow);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        listview.setAdapter(mHistoryInfoCommonAdapter);
    }

    /**
     * 获取列表content，过长的名称中间省略
     */
    private String getListItemContent(String content) {
        String[] cont = content.split("】");
        if (cont.length > 1) {
            String name = cont[0].replace("【", "");
            int len = name.length();
            if (len > 7) {
                name = name.substring(0, 3) + "..." + name.substring(len - 2, len);
            }
            return "【" + name + "】" + cont[1];
        }
        return content;
    }

    /**
     * Fetches one page of 20 history rows. Refresh resets offset to 0; load-more advances it.
     * Example: at offset 1, load-more sets it to 2 and requests from row 40.
     */
    private void getTraceList(final boolean isRefresh) {
        if (isRefresh)
            offset = 0;
        else offset++;

        Subscription subscription = RetrofitHelper.getInstance()
                .getDeviceTraceList(deviceId, offset * 20)
                .compose(RxUtil.<DataInfo<ListInfo<DeviceHistoryInfo>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceHistoryInfo>>>() {

                    @Override
                    public void onError(Throwable e) {
                        // A failed load-more undoes the increment, so the next attempt asks for
                        // the same page.
                        if (isRefresh) {
                            mRefreshLayout.finishRefresh(100, false);
                        } else {
                            offset--;
                            mRefreshLayout.finishLoadmore(100, false);
                        }
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceHistoryInfo>> dataInfo) {
                        // Ends the refresh or load-more animation first, which on refresh also
                        // re-enables load-more. The size check below then decides whether more
                        // pages exist.
                        processResult(isRefresh, dataInfo);
                        if (dataInfo.success()) {
                            if (isRefresh)
                                mDeviceHistoryInfos.clear();
                            mDeviceHistoryInfos.addAll(dataInfo.data().list);
                            mHistoryInfoCommonAdapter.notifyDataSetChanged();
                            // A page shorter than 20 rows is taken as the last one. Example: 12
                            // rows disable load-more; 20 keep it enabled.
                            mRefreshLayout.setEnableLoadmore(dataInfo.data().list.size() >= 20);
                        } else if (!isRefresh)
                            offset--;
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Finishes the refresh or load-more indicator after a 1000 ms delay, marking it succeeded or
     * failed. A refresh re-enables load-more because an earlier short page may have turned it off.
     */
    private void processResult(boolean success, boolean isRefresh) {
        if (isRefresh) {
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(1000, success);
        } else {
            mRefreshLayout.finishLoadmore(1000, success);
        }
    }

    /**
     * Adapter overload whose argument order is the reverse of the method it calls. It takes
     * success from the reply.
     */
    private void processResult(boolean isRefresh, DataInfo<ListInfo<DeviceHistoryInfo>> dataInfo) {
        processResult(dataInfo.success(), isRefresh);
    }

    @OnClick({R.id.activity_safebox_info_ll_open, R.id.activity_safebox_info_ll_close, R.id.activity_safebox_info_ll_first,
            R.id.activity_safebox_info_tv_second, R.id.tv_right, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_safebox_info_ll_open:
                // An armed lock first shows a warning dialog. Its confirm button runs the same
                // authorization chain as the branch below.
                if (is_alarm) {
                    showOpenFortificationPopup();
                } else if (UserBean.getInstance().isIs_operate_device_auth()) {
                    if (UserBean.getInstance().isIs_verify_fingerprint()) {
                        if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {
                            biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                        } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {
                            // A fresh signal is needed because dismissing the previous popup
                            // cancelled the old one. The listener is re-attached so a later cancel
                            // still falls back to the password.
                            mCancellationSignal = new CancellationSignal();
                            mCancellationSignal.setOnCancelListener(onCancelListener);
                            showFingerPopup();
                            biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                        } else {
                            verifyPwd();
                        }
                    } else {
                        verifyPwd();
                    }
                } else
                    open();
                break;
            case R.id.activity_safebox_info_ll_close:
                close();
                break;
            case R.id.activity_safebox_info_ll_first:
                // Toggles the dropdown: the second item is hidden, so the menu opens, or it is
                // visible, so the menu closes.
                switchFirstSecondMenu(tvSecond.getVisibility() == View.GONE);
                break;
            case R.id.activity_safebox_info_tv_second:
                // Picking the other item swaps the selection between 1 and 2, collapses the menu
                // and relabels both items.
                chooseOtherClock = chooseOtherClock == 1 ? 2 : 1;
                switchFirstSecondMenu(false);
                chooseClock();
                break;
            case R.id.tv_right:
                syncServiceExpire();
                break;
        }
    }

    /**
     * 获取详细信息
     */
    private void getData() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().clockDetail(deviceId)
                .compose(RxUtil.<DataInfo<DeviceInfo>>rxSchedulerHelper())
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
                            if (deviceInfo != null && deviceInfo.version.equals("2")) {
                                chooseOtherClock = deviceInfo.is_select;
                                llFirstSecond.setVisibility(deviceInfo.is_first == 1 && deviceInfo.is_second == 1 ?
                                        View.VISIBLE : View.GONE);
                                switchFirstSecondMenu(false);
                                chooseClock();
                            } else {
                                llFirstSecond.setVisibility(View.GONE);
                                tvRight.setVisibility(View.VISIBLE);
                            }
                            // Sets deviceInfo, which syncServiceExpire requires; before this reply
                            // arrives, the sync tap does nothing.
                            if (deviceInfo != null)
                                tvGateway.setText(getString(R.string.device_info_gateway_code) + deviceInfo.gateway.code);
                        } else
                            showToast(dataInfo.msg());
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * true shows the expanded state: pushed background, upward arrow and the second item visible.
     * false restores the collapsed look.
     */
    private void switchFirstSecondMenu(boolean isShow) {
        llFirstSecond.setBackgroundResource(isShow ? R.mipmap.bgframe_push : R.mipmap.bgframe_normal);
        imgFirst.setImageResource(isShow ? R.mipmap.trigon_push_up : R.mipmap.trigon_push_down);
        tvSecond.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 切换第一、第二条锁
     */
    private void chooseClock() {
        // The top item names the selected lock and the second item names the other one. Example:
        // with chooseOtherClock 2 the top reads the second-lock label and the second item the
        // first-lock label.
        tvFirst.setText(chooseOtherClock == 1 ? R.string.device_first_clock : R.string.device_second_clock);
        tvSecond.setText(chooseOtherClock == 2 ? R.string.device_first_clock : R.string.device_second_clock);
    }

    /**
     * The current password popup. checkPwd dismisses it or shows its warning, and the fingerprint
     * cancel button checks whether it is already showing.
     */
    SetPwdPopup reviseNeeknamePopup;

    /**
     * 验证密码
     */
    public void verifyPwd() {
        // Builds a new popup on each call. Its DetailCheck type matches the filter of init's
        // SetPwdEvent subscriber, which passes the password to checkPwd. The window is dimmed to
        // 0.7 while it shows, and its dismiss listener restores full opacity.
        reviseNeeknamePopup = new SetPwdPopup(mActivity, SetPwdEvent.Type.DetailCheck);

        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        reviseNeeknamePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        reviseNeeknamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });
        reviseNeeknamePopup.showInput();
    }


    /**
     * Verifies the password with the server. On success the popup closes and the lock opens. A
     * rejection or request error keeps the popup open with its warning, so the user can retry.
     */
    private void checkPwd(String pwd) {
        Subscription subscription = RetrofitHelper.getInstance().authCheck(pwd)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {

                    @Override
                    public void onError(Throwable e) {
                        if (reviseNeeknamePopup != null)
                            reviseNeeknamePopup.showWarm(true);
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            if (reviseNeeknamePopup != null)
                                reviseNeeknamePopup.dismiss();
                            open();
                        } else if (reviseNeeknamePopup != null)
                            reviseNeeknamePopup.showWarm(true);
                    }
                });
        addSubscrebe(subscription);
    }


    /**
     * 开门
     */
    public void open() {
        enableToOpen(false);
        enableToClose(false);
        canOpenTime = CAN_OPEN_TIME;
        tvOpen.setText(String.format(getString(R.string.info_lock_open_timer), canOpenTime));
        controlOpenTime();
        Subscription subscription = RetrofitHelper.getInstance().deviceOpen(deviceId, "" + chooseOtherClock)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        //提示无流量卡
                        if (dataInfo.code() == -6)
                            showFlowCardPopup();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 关门
     */
    public void close() {
        enableToClose(false);
        enableToOpen(false);
        canCloseTime = CAN_ClOSE_TIME;
        tvClose.setText(String.format(getString(R.string.info_lock_close_timer), canCloseTime));
        controlCloseTime();

        Subscription subscription = RetrofitHelper.getInstance().deviceClose(deviceId, "" + chooseOtherClock)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 设置为防盗器
     */
    private void config_alarm(final int alarm) {
        // Stops the poll during the change. Both callbacks restart it with getTraceListTime.
        mCompositeSubscription.remove(getTraceListSubscription);
        Subscription subscription = RetrofitHelper.getInstance()
                .set_alarm(deviceId, alarm)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        showToast((alarm != 0 ? getString(R.string.info_lock_fortification) :
                                getString(R.string.info_lock_un_fortification))
                                + getString(R.string.do_failed));
                        switchFortification.setChecked(is_alarm);
                        isSendFortification = true;
                        getTraceListTime();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            getTraceList(true);
                            if (alarm == 0)
                                is_alarm = false;
                            else is_alarm = true;
                        } else
                            showToast(dataInfo.msg());
                        switchFortification.setChecked(is_alarm);
                        isSendFortification = true;
                        getTraceListTime();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 服务费同步
     */
    private void syncServiceExpire() {
        if (deviceInfo == null) return;
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .syncServiceExpire(deviceInfo.gateway.id, deviceId)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success())
                            showToast(getString(R.string.please_info_lock_setting_sync_device));
                        else showToast("服务费同步：" + dataInfo.msg());
                    }

                });
        addSubscrebe(subscription);
    }

    /**
     * 重启
     */
    private void reboot(String gateway_id) {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .reboot(gateway_id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        showToast(dataInfo.msg());
                    }

                });
        addSubscrebe(subscription);
    }


    /**
     * The custom fingerprint popup for API 23–27. It is created once and reused.
     */
    BiometricPopupWindows biometricPopupWindows;

    /**
     * 显示指纹验证对话框
     */
    private void showFingerPopup() {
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
        if (!biometricPopupWindows.isShowing()) {
            biometricPopupWindows.setTips("");
            showPopup(biometricPopupWindows);
            // Set after showPopup, so it replaces the listener that showPopup installs. It
            // restores the dim like that listener does and also cancels the signal, which ends
            // listening and triggers onCancelListener.
            biometricPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mCancellationSignal != null)
                        mCancellationSignal.cancel();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            });
        }
    }


    /**
     * Dims the window to 0.7 and shows a reboot popup for the given gateway id, centered on the
     * user_gateway view. Dismissing it restores full opacity.
     */
    private void showReboot(String id) {
        RebootPopup servicePopup = new RebootPopup(this);
        servicePopup.setId(id);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        servicePopup.showAtLocation(
                (View) findViewById(R.id.user_gateway), Gravity.CENTER, 0, 0
        );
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
     * Each call refreshes the text with the remaining seconds. The popup is shown only if not
     * already visible, so repeated calls just update it.
     */
    private void showOpenPopup() {
        if (tipsOpenPopup == null)
            tipsOpenPopup = new TipsPopup(this);
        tipsOpenPopup.setContent(String.format(getString(R.string.please_info_lock_open), canOpenTime));
        if (!tipsOpenPopup.isShowing())
            showPopup(tipsOpenPopup);
    }

    private void showClosePopup() {
        if (tipsClosePopup == null)
            tipsClosePopup = new TipsPopup(this);
        tipsClosePopup.setContent(String.format(getString(R.string.please_info_lock_close), canCloseTime));
        if (!tipsClosePopup.isShowing())
            showPopup(tipsClosePopup);
    }

    /**
     * 布防状态下开门前的提示
     */
    private void showOpenFortificationPopup() {
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.please_info_lock_open_tips_un_fortification))
                .setContentTextColor("#FF0000")
                .setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonPopupWindow.dismiss();
                        if (UserBean.getInstance().isIs_operate_device_auth()) {
                            if (UserBean.getInstance().isIs_verify_fingerprint()) {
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
                            } else {
                                verifyPwd();
                            }
                        } else
                            open();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * 网关没有流量卡或者账户次数
     */
    private void showFlowCardPopup() {
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.do_failed) + "！")
                .setContent(
                        getString(R.string.please_info_lock_open_tips_gateway_no_money)
                )
                .setRightTextColor("#2E93F8")
                .setRightBtnString(getString(R.string.message_link_gateway_money))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转充值
                        Date currentTime = new Date();
                        Date expireTime = DateTimeUtil.stringToDate(mDeviceInfo.gateway.expire_at, "yyyy-MM-dd");
                        boolean isExpire = false;
                        if (expireTime != null && currentTime.getTime() > expireTime.getTime())
                            isExpire = true;
                        FlowCardRechargeActivity.toActivity(mActivity,
                                mDeviceInfo.gateway.code,
                                mDeviceInfo.gateway.code,
                                mDeviceInfo.gateway.expire_at, isExpire);
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * Dims the window to 0.4 and centers the popup on the refresh layout's parent, 100 px above
     * center. The dismiss listener set here restores opacity. Callers needing extra dismiss work
     * must set their own listener afterwards, which replaces this one.
     */
    private void showPopup(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation(
                (View) mRefreshLayout.getParent(), Gravity.CENTER, 0, -100
        );
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
     * Sets the enabled state and text color, and swaps between the active and grey icon.
     */
    private void enableToOpen(boolean is) {
        enableTo(is, tvOpen, llOpen);
        imgOpen.setImageResource(is ? R.mipmap.open_door : R.mipmap.kaimen_hui);
    }

    private void enableToClose(boolean is) {
        enableTo(is, tvClose, llClose);
        imgClose.setImageResource(is ? R.mipmap.close_door : R.mipmap.guanmen_hui);
    }

    /**
     * Enabling also switches the label to black text, and disabling switches it to gray.
     */
    private void enableTo(boolean is, TextView tv, LinearLayout ll) {
        ll.setEnabled(is);
        if (is) tv.setTextColor(getResources().getColor(R.color.text_black));
        else tv.setTextColor(getResources().getColor(R.color.text_gray));
    }


    /**
     * One step of the open countdown. Each 1-second timer decrements the counter, shows it and
     * calls this method again. At 0 both buttons are re-enabled and the plain label returns.
     * Example: starting at 15, after 15 ticks the counter reaches 0 and the "0" text is replaced
     * at once by the label.
     */
    private void controlOpenTime() {
        if (canOpenTime <= 0) {
            enableToOpen(true);
            enableToClose(true);
            tvOpen.setText(R.string.info_lock_open);
            return;
        }
        Subscription subscription = Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Long>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        canOpenTime--;
                        tvOpen.setText(String.format(getString(R.string.info_lock_open_timer), canOpenTime));
                        controlOpenTime();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * The close countdown, with the same chain of 1-second timers as controlOpenTime. At 0 it
     * re-enables both buttons and restores the close label.
     */
    private void controlCloseTime() {
        if (canCloseTime <= 0) {
            enableToClose(true);
            enableToOpen(true);
            tvClose.setText(R.string.info_lock_close);
            return;
        }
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

    /**
     * 十秒重新刷新列表状态
     */
    private void getTraceListTime() {
        getTraceListSubscription = Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Long>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (offset == 0)
                            getTraceList(true);
                        getTraceListTime();
                    }
                });
        addSubscrebe(getTraceListSubscription);
    }
}
