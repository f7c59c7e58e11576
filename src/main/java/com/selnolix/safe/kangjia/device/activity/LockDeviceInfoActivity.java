/*
 * Shows one door lock's detail screen: name, type and gateway code, an arm/disarm switch, open and
 * close buttons, a picker between first and second lock, and a paged history list that polls for
 * new entries every 10 seconds. Opening passes through an optional confirmation when the lock is
 * armed, then through fingerprint or password checks chosen from the user's settings, and ends in
 * open(). Open and close both disable the two buttons for a 15-second countdown driven by chained
 * one-second timers. All network calls and timers are added to the base class's subscription set
 * through addSubscrebe, and the history poller's handle is kept separately so refreshes can drop
 * it before starting a new one.
 */
package com.selnolix.safe.kangjia.device.activity;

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
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.BiometricPrompt.BiometricPopupWindows;
import com.selnolix.safe.kangjia.user.BiometricPrompt.BiometricPromptManager;
import com.selnolix.safe.kangjia.user.activity.FlowCardRechargeActivity;
import com.selnolix.safe.kangjia.user.event.SetPwdEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.kangjia.user.widget.SetPwdPopup;
import com.selnolix.safe.utils.DateTimeUtil;
import com.selnolix.safe.utils.RxBus;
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
 * 门锁详情
 */
public class LockDeviceInfoActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_top)
    ImageView ivTop;

    @BindView(R.id.listview)
    ListView listview;

    @BindView(R.id.tv_below_small)
    TextView tvBelowSmall;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;
    @BindView(R.id.ll_below_small)
    LinearLayout llBelowSmall;
    @BindView(R.id.activity_lock_info_switch_fortification)
    Switch switchFortification;


    @BindView(R.id.activity_lock_info_img_open)
    ImageView imgOpen;
    @BindView(R.id.activity_lock_info_tv_open)
    TextView tvOpen;
    @BindView(R.id.activity_lock_info_ll_open)
    LinearLayout llOpen;
    @BindView(R.id.activity_lock_info_img_close)
    ImageView imgClose;
    @BindView(R.id.activity_lock_info_tv_close)
    TextView tvClose;
    @BindView(R.id.activity_lock_info_ll_close)
    LinearLayout llClose;

    @BindView(R.id.activity_lock_info_img_first)
    ImageView imgFirst;
    @BindView(R.id.activity_lock_info_tv_first)
    TextView tvFirst;
    @BindView(R.id.activity_lock_info_ll_first)
    LinearLayout llFirst;
    @BindView(R.id.activity_lock_info_tv_second)
    TextView tvSecond;
    @BindView(R.id.activity_lock_info_ll_first_second)
    LinearLayout llFirstSecond;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    /**
     * Comes from the "device_info" intent extra and is replaced whenever a DeviceInfo is posted on
     * RxBus; its is_alarm flag is kept in step with the fortification switch after each successful
     * config_alarm call.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Backing list for the history adapter; refreshes clear it and load-more appends to it, so
     * rows stay in server order.
     */
    private List<DeviceHistoryInfo> mDeviceHistoryInfos;

    private CommonAdapter<DeviceHistoryInfo> mHistoryInfoCommonAdapter;
    private CommonPopupWindow commonPopupWindow;

    /**
     * Handle of the latest pending 10-second poll timer only; each tick of getTraceListTime
     * overwrites it with the next timer.
     */
    private Subscription getTraceListSubscription;

    private ChooseSettingPopupwindow chooseSettingPopupwindow;
    private com.mcxtzhang.commonadapter.rv.CommonAdapter<DeviceInfoSettingListBean> mSettingCommonAdapter;
    /**
     * Parsed once in init; the remote-control menu entry appears only when it is greater than 1.
     */
    private int gatewayVersion;

    /**
     * Length in seconds of the open and close countdowns; one tick per second gives 15 seconds of
     * disabled buttons.
     */
    private final int CAN_OPEN_TIME = 15, CAN_ClOSE_TIME = 15;
    private TipsPopup tipsPopup, tipsClosePopup;
    private List<DeviceInfoSettingListBean> settingList = new ArrayList<>();

    /**
     * Guard for the switch listener: while false, changes to the switch (including programmatic
     * setChecked calls) send no request. It is false during a pending config_alarm call and before
     * init attaches the listener.
     */
    private boolean isSendFortification = false;
    /**
     * Seconds left on each countdown, reset to the constants at the start of open() and close()
     * and counted down to 0 by the timer chains.
     */
    private int canOpenTime = CAN_OPEN_TIME, canCloseTime = CAN_ClOSE_TIME;
    BiometricPromptManager biometricPromptManager;
    BiometricPopupWindows biometricPopupWindows;
    /**
     * Replaced with a fresh signal before each custom-popup fingerprint attempt; cancelling it
     * runs onCancelListener, which switches to password entry.
     */
    CancellationSignal mCancellationSignal;
    CancellationSignal.OnCancelListener onCancelListener;
    BiometricPromptManager.OnBiometricIdentifyCallback mBiometricCallback;
    SetPwdPopup reviseNeeknamePopup;
    private int mOffset;
    /**
     * Page index for the history list, not an item count: the request asks for 20 * offset items
     * in. The poller only reloads while it is 0.
     */
    private int offset;
    private int chooseOtherClock = 1; //1、第一把锁     2、第二把锁

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_device_info;
    }

    /**
     * Single entry point; the DeviceInfo must be Parcelable and is read back under the same
     * "device_info" key in init.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, LockDeviceInfoActivity.class);
        intent.putExtra("device_info", deviceInfo);
        context.startActivity(intent);
    }


    @Override
    public void init() {
        // The content is drawn under a transparent status bar, so the title bar below is grown to
        // make room for it.
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, false);

        // Adds the status bar height to both the title bar's height and its top padding, so its
        // own content keeps its size and sits just below the status bar.
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        includeTitleFl.setPadding(includeTitleFl.getPaddingLeft(), includeTitleFl.getPaddingTop() + UIUtils.getStatusHeight(), includeTitleFl.getPaddingRight(), includeTitleFl.getPaddingBottom());

        ivRight.setVisibility(View.VISIBLE);
        ivTop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.damen_bg));
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        // The gateway version arrives as a string and must parse as an integer, or Integer.valueOf
        // throws and init stops here.
        gatewayVersion = Integer.valueOf(mDeviceInfo.gateway.version);

        mDeviceHistoryInfos = new ArrayList<>();

        // Only version "2" devices show the first/second lock picker; for other versions
        // chooseOtherClock stays 1 and every open or close targets lock 1.
        if (mDeviceInfo.version.equals("2")) {
            chooseOtherClock = mDeviceInfo.is_select;
            // The picker is visible only when both locks are present (is_first and is_second both
            // 1); the picker starts collapsed and its labels are set from the device's stored
            // selection.
            llFirstSecond.setVisibility(mDeviceInfo.is_first == 1 && mDeviceInfo.is_second == 1 ? View.VISIBLE : View.GONE);
            switchFirstSecondMenu(false);
            chooseClock();
        }

        tvName.setText(mDeviceInfo.device_name);
        tvType.setText(mDeviceInfo.type.name);
        tvGateway.setText(getString(R.string.device_info_gateway_code) + mDeviceInfo.gateway.code);
        // The switch is set before its listener is attached, so this initial state sends no
        // request; only after that is the guard raised.
        switchFortification.setChecked(mDeviceInfo.is_alarm);
        isSendFortification = true;

        initAdapter();
        initBiometric();


        switchFortification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clearing the flag before the request means any further toggles are ignored until
                // config_alarm's callback restores the switch and raises the flag again.
                if (!isSendFortification) {
                    return;
                }
                isSendFortification = false;
                if (b) {
                    config_alarm(1);
                } else {
                    config_alarm(0);
                }
            }
        });


        // Pull-to-refresh and load-more both drop the pending poll timer before fetching, then
        // start a new one, so only one 10-second poll chain stays active.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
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
                if (getTraceListSubscription != null) {
                    mCompositeSubscription.remove(getTraceListSubscription);
                }
                getTraceList(false);
                getTraceListTime();
            }
        });

        // The password popup posts a SetPwdEvent; only DetailCheck events with a non-empty
        // password are checked, and a successful check leads to open().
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

        // Any DeviceInfo posted on RxBus replaces this screen's copy; only the name label is
        // redrawn, while type, gateway and the switch keep their current display.
        addRxBusSubscribe(DeviceInfo.class, new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo deviceInfo) {
                mDeviceInfo = deviceInfo;
                tvName.setText(mDeviceInfo.device_name);
            }
        });


        // First page load plus the start of the 10-second polling chain.
        getTraceList(true);
        getTraceListTime();
    }

    /**
     * Sets up the biometric pieces once: a manager, a cancellation signal whose cancel falls back
     * to password entry, and one callback shared by the system prompt (API 28+) and the custom
     * fingerprint popup (API 23–27).
     */
    private void initBiometric() {

        biometricPromptManager = new BiometricPromptManager(this);
        mCancellationSignal = new CancellationSignal();
        // Runs when the current signal is cancelled, which showFingerPopup's dismiss listener
        // does; it closes the popup if still open and shows the password popup instead.
        onCancelListener = new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.dismiss();
                }
                verifyPwd();
            }
        };
        mCancellationSignal.setOnCancelListener(onCancelListener);

        mBiometricCallback = new BiometricPromptManager.OnBiometricIdentifyCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // With the system prompt only error code 7 is surfaced as a toast. On the
                // custom-popup path every error text is written into the popup (falling back to
                // the generic failure string when empty), and code 7 also closes the popup and
                // toasts the message.
                if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {
                    if (errMsgId == 7) {
                        showToast(errString.toString());
                    }
                } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {
                    if (biometricPopupWindows != null) {
                        if (biometricPopupWindows.isShowing()) {
                            biometricPopupWindows.setTips(TextUtils.isEmpty(errString) ? getString(R.string.use_biometric_fail) : errString.toString());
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

            // Help hints go into the custom popup only; on the system-prompt path the field is
            // null unless the popup was created earlier.
            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(helpString.toString());
                }
            }

            // Result type from FingerprintManager, used by the API 23–27 path; the lock is opened
            // right after the popup is closed.
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_succeed));
                    biometricPopupWindows.dismiss();
                }
                open();
            }

            // Result type from BiometricPrompt, used by the API 28+ path.
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.dismiss();
                }
                open();
            }

            @Override
            public void onAuthenticationFailed() {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_fail));
                }
            }

            // Lets the user leave fingerprint for password entry; the password result arrives
            // later through the SetPwdEvent subscription.
            @Override
            public void usePwdVerify() {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.dismiss();
                }
                verifyPwd();
            }
        };
    }

    /**
     * History rows show "time + shortened content"; a date and weekday header is shown above a row
     * only when its day differs from the row before it.
     */
    private void initAdapter() {
        mHistoryInfoCommonAdapter = new CommonAdapter<DeviceHistoryInfo>(this, mDeviceHistoryInfos, R.layout.item_device_info_history) {
            @Override
            public void convert(ViewHolder viewHolder, DeviceHistoryInfo deviceHistoryInfo, int position) {

                // Both this row's and the previous row's timestamps are turned into the same day
                // label, so the header test compares labels rather than raw times.
                long currentMills = DateTimeUtil.getTimeMills(deviceHistoryInfo.created_at);
                String currentDate = DateTimeUtil.getChatTime(currentMills);

                String statusText = String.format(getString(R.string.device_item_history_content), "" + deviceHistoryInfo.created_at, getListItemContent(deviceHistoryInfo.content));
                viewHolder.setText(R.id.tv_status, statusText);
                boolean isShow = true;
                // The first row always gets a header; every other row gets one only when its day
                // label differs from the previous row's.
                if (position == 0) {
                } else {
                    long lastMills = DateTimeUtil.getTimeMills(mDeviceHistoryInfos.get(position - 1).created_at);
                    String lastDate = DateTimeUtil.getChatTime(lastMills);
                    isShow = !currentDate.equals(lastDate);
                }
                if (isShow) {
                    viewHolder.setText(R.id.tv_date, currentDate);
                    viewHolder.setText(R.id.tv_week, DateTimeUtil.getWeekOfDate(currentMills));
                }

                viewHolder.setVisible(R.id.frame_top, isShow);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        listview.setAdapter(mHistoryInfoCommonAdapter);
    }

    /**
     * Shortens the bracketed name at the start of a history entry. Example:
     * "【FrontDoorLock1】opened" gives name "FrontDoorLock1" (14 chars > 7), kept as first 3 + "..."
     * + last 2, so "【Fro...k1】opened". Text without "】" comes back unchanged, and anything after a
     * second "】" is left out.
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
     * One handler for the title buttons, the open and close buttons, and the lock picker.
     */
    @OnClick({R.id.iv_back, R.id.iv_right, R.id.activity_lock_info_ll_open, R.id.activity_lock_info_ll_close, R.id.activity_lock_info_ll_first, R.id.activity_lock_info_tv_second})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                showPopupwindow();
                break;
            case R.id.activity_lock_info_ll_open:
                // When the lock is armed the user must confirm first; the confirmation popup then
                // runs the same auth steps as below.
                if (mDeviceInfo.is_alarm) {
                    showOpenFortificationPopup();
                } else {
                    // Without the operate-auth setting the lock opens at once; with it,
                    // fingerprint is tried if enabled, and otherwise a password is asked.
                    if (UserBean.getInstance().isIs_operate_device_auth()) {
                        if (UserBean.getInstance().isIs_verify_fingerprint()) {
                            // API 28+ uses the system prompt with the existing signal; API 23–27
                            // gets a fresh signal each time, since the custom popup's dismiss
                            // cancels the one before it.
                            if (biometricPromptManager.isAboveApi28()) {
                                biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                            } else if (biometricPromptManager.isAboveApi23()) {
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
                    } else {
                        open();
                    }
                }
                break;
            case R.id.activity_lock_info_ll_close:
                close();
                break;

            case R.id.activity_lock_info_ll_first:
                // Toggles the dropdown: it opens when the second entry is hidden and closes
                // otherwise.
                switchFirstSecondMenu(tvSecond.getVisibility() == View.GONE);
                break;

            case R.id.activity_lock_info_tv_second://选择第二个锁
                // Picking the other entry swaps between lock 1 and lock 2, collapses the menu and
                // swaps the two labels.
                if (chooseOtherClock == 1) {
                    chooseOtherClock = 2;
                } else {
                    chooseOtherClock = 1;
                }
                switchFirstSecondMenu(false);
                chooseClock();

                break;
        }
    }

    /**
     * Shows or hides the dropdown; the frame background and arrow icon switch together with the
     * second entry's visibility.
     */
    private void switchFirstSecondMenu(boolean isShow) {
        llFirstSecond.setBackgroundResource(isShow ? R.mipmap.bgframe_push : R.mipmap.bgframe_normal);
        imgFirst.setImageResource(isShow ? R.mipmap.trigon_push_up : R.mipmap.trigon_push_down);
        tvSecond.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The top label shows the current lock and the dropdown entry shows the other one, so tapping
     * the entry always swaps them.
     */
    private void chooseClock() {
        tvFirst.setText(chooseOtherClock == 1 ? R.string.device_first_clock : R.string.device_second_clock);
        tvSecond.setText(chooseOtherClock == 2 ? R.string.device_first_clock : R.string.device_second_clock);

    }

    /**
     * Deletes the device on the server; on success other screens are told through a DelDevice
     * event and this screen closes, otherwise the server message is toasted.
     */
    private void delDevice() {
        Subscription subscription = RetrofitHelper.getInstance()
                .delDevice(mDeviceInfo.id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            doSuccess();
                            RxBus.getDefault().post(new DelDevice());
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }

                    }
                });

        addSubscrebe(subscription);
    }

    /**
     * Shows the password popup over a window dimmed to 0.7 alpha, 300 px above center, and
     * restores the window when it closes; the entered password comes back as a SetPwdEvent.
     */
    public void verifyPwd() {
        reviseNeeknamePopup = new SetPwdPopup(mActivity, SetPwdEvent.Type.DetailCheck);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The popup is shown before its dismiss listener is set, and showInput comes last so the
        // keyboard opens for an already visible popup.
        reviseNeeknamePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, -300);
        reviseNeeknamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.f;
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });
        reviseNeeknamePopup.showInput();
    }

    /**
     * Checks the password on the server; the popup stays open with a warning on a wrong password
     * or a network error, so the user can retry.
     */
    private void checkPwd(String pwd) {
        Subscription subscription = RetrofitHelper.getInstance()
                .authCheck(pwd)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (reviseNeeknamePopup != null)
                            reviseNeeknamePopup.showWarm(true);
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // Only a successful check closes the popup and sends the open command.
                        if (dataInfo.success()) {
                            if (reviseNeeknamePopup != null)
                                reviseNeeknamePopup.dismiss();
                            open();
                        } else {
                            if (reviseNeeknamePopup != null)
                                reviseNeeknamePopup.showWarm(true);
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Locks both buttons, starts the 15-second open countdown, then sends the open command for the
     * selected lock (1 or 2 sent as text); the countdown does not wait for the reply.
     */
    public void open() {
        enableToOpen(false, true);
        enableToClose(false, false);
        canOpenTime = CAN_OPEN_TIME;
        tvOpen.setText(String.format(getString(R.string.info_lock_open_timer), canOpenTime));
        // The countdown re-enables both buttons by itself when it reaches 0, whether or not the
        // request succeeds.
        controlOpenTime();
        Subscription subscription = RetrofitHelper.getInstance()
                .deviceOpen(mDeviceInfo.id, "" + chooseOtherClock)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // Code -6 is the only reply handled here, and it opens the gateway
                        // recharge prompt. A failed request is toasted and the countdown runs on
                        // regardless.
                        if (dataInfo.code() == -6) {
                            showFlowCardPopup();
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Mirror of open(): close stays highlighted during its own 15-second countdown, and network
     * errors are ignored, with only a failure reply toasted.
     */
    public void close() {
        enableToClose(false, true);
        enableToOpen(false, false);
        canCloseTime = CAN_ClOSE_TIME;
        tvClose.setText(String.format(getString(R.string.info_lock_close_timer), canCloseTime));
        controlCloseTime();
        Subscription subscription = RetrofitHelper.getInstance()
                .deviceClose(mDeviceInfo.id, "" + chooseOtherClock)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (!dataInfo.success()) {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Sends arm (1) or disarm (0). History polling is paused while the request runs and restarted
     * in every callback.
     */
    private void config_alarm(int isAlarm) {
        mCompositeSubscription.remove(getTraceListSubscription);
        Subscription subscription = RetrofitHelper.getInstance()
                .set_alarm(mDeviceInfo.id, isAlarm)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // On a network error the switch is reset to the last confirmed state;
                        // since the guard flag is still false, this reset sends no new request.
                        showToast((isAlarm != 0 ? getString(R.string.info_lock_fortification) : getString(R.string.info_lock_un_fortification)) + getString(R.string.do_failed));
                        switchFortification.setChecked(mDeviceInfo.is_alarm);
                        isSendFortification = true;
                        getTraceListTime();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // The local is_alarm changes only on success, and the history is reloaded
                        // so the arm or disarm entry appears.
                        if (dataInfo.success()) {
                            getTraceList(true);
                            if (isAlarm == 0) {
                                mDeviceInfo.is_alarm = false;
                            } else {
                                mDeviceInfo.is_alarm = true;
                            }
                        } else {
                            showToast(dataInfo.msg());
                        }
                        // setChecked runs before the flag is raised, so the listener sees the flag
                        // false and does not send a second request.
                        switchFortification.setChecked(mDeviceInfo.is_alarm);
                        isSendFortification = true;
                        getTraceListTime();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Refresh resets to page 0 and load-more moves to the next page. Example: refresh, then two
     * load-mores ask for offsets 0, 20 and 40.
     */
    private void getTraceList(final boolean isRefresh) {
        if (isRefresh) {
            offset = 0;
        } else {
            offset++;
        }
        Subscription subscription = RetrofitHelper.getInstance()
                .getDeviceTraceList(mDeviceInfo.id, 20 * offset)
                .compose(RxUtil.<DataInfo<ListInfo<DeviceHistoryInfo>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceHistoryInfo>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (isRefresh) {
                            mRefreshLayout.finishRefresh(100, false);
                        } else {
                            // A failed load-more goes back to the previous page index, so the next
                            // attempt asks for the same page again.
                            offset--;
                            mRefreshLayout.finishLoadmore(100, false);
                        }
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceHistoryInfo>> dataInfo) {
                        // Ends the refresh or load-more animation first, then fills the list.
                        processResult(isRefresh, dataInfo);
                        if (dataInfo.success()) {
                            if (isRefresh) {
                                mDeviceHistoryInfos.clear();
                            }
                            mDeviceHistoryInfos.addAll(dataInfo.data().list);
                            mHistoryInfoCommonAdapter.notifyDataSetChanged();
                            // A page with fewer than 20 rows is treated as the last one and turns
                            // load-more off; a full page leaves it on.
                            mRefreshLayout.setEnableLoadmore(dataInfo.data().list.size() < 20 ? false : true);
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
     * Asks the server to sync the gateway's service expiry for this device behind a loading
     * dialog, which closes on both success and error.
     */
    private void syncServiceExpire() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .syncServiceExpire(mDeviceInfo.gateway.id, mDeviceInfo.id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismiss();
                        doFailed();
                        showError(throwable.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            showToast(getString(R.string.please_info_lock_setting_sync_device));
                        } else {
                            showToast("服务费同步：" + dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Ends the spinner with a 100 ms delay; a refresh also turns load-more back on, and a later
     * full-page check may turn it off again.
     */
    private void processResult(boolean isRefresh, boolean isSucceed) {
        if (isRefresh) {
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(100, isSucceed);
        } else {
            mRefreshLayout.finishLoadmore(100, isSucceed);
        }
    }

    /**
     * Short form that takes the success flag from the server reply.
     */
    private void processResult(boolean isRefresh, DataInfo<ListInfo<DeviceHistoryInfo>> dataInfo) {
        processResult(isRefresh, dataInfo.success());
    }

    /**
     * The settings popup and its list are built once and reused; each showing dims the window to
     * 0.4 and the dismiss listener restores it.
     */
    private void showPopupwindow() {
        if (chooseSettingPopupwindow == null) {
            chooseSettingPopupwindow = new ChooseSettingPopupwindow(this);
            initSettingAdapter();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        chooseSettingPopupwindow.showAsDropDown(ivRight);

        chooseSettingPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Each menu item carries a fixed action id (0 rename, 1 remote control, 2 sync, 3 delete), so
     * leaving out item 1 for gateway version 1 does not shift what the others do.
     */
    private void initSettingAdapter() {
        settingList.clear();
        settingList.add(new DeviceInfoSettingListBean(0, R.mipmap.rename, getString(R.string.info_edit_name)));
        if (gatewayVersion > 1) {
            settingList.add(new DeviceInfoSettingListBean(1, R.mipmap.list_menu_remote, getString(R.string.info_seting_remote_control)));
        }
        settingList.add(new DeviceInfoSettingListBean(2, R.mipmap.sync, getString(R.string.info_setting_sync_device)));
        settingList.add(new DeviceInfoSettingListBean(3, R.mipmap.list_menu_del, getString(R.string.info_seting_del_device)));

        mSettingCommonAdapter = new com.mcxtzhang.commonadapter.rv.CommonAdapter<DeviceInfoSettingListBean>(this, settingList, R.layout.item_device_info_setting_list) {
            @Override
            public void convert(com.mcxtzhang.commonadapter.rv.ViewHolder viewHolder, DeviceInfoSettingListBean deviceInfoSettingListBean) {
                viewHolder.setText(R.id.text, deviceInfoSettingListBean.getName());
                viewHolder.setImageResource(R.id.img, deviceInfoSettingListBean.getImgResId());

                // The id is read before the listener is made, so each row's click sends its own
                // action id to onClickMenu.
                final int id = deviceInfoSettingListBean.getId();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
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
     * Dispatches on the action id, not on the row position. Remote control opens the multi-remote
     * list when is_more is 1 and the single list otherwise.
     */
    private void onClickMenu(int id) {
        switch (id) {
            case 0:
                EditDeviceNameActivity.toActivity(LockDeviceInfoActivity.this, mDeviceInfo);
                chooseSettingPopupwindow.dismiss();
                break;
            case 1:
                if (mDeviceInfo.is_more == 1) {
                    RemoteControlMoreListActivity.toActivity(LockDeviceInfoActivity.this, mDeviceInfo);
                } else {
                    RemoteControlListActivity.toActivity(LockDeviceInfoActivity.this, mDeviceInfo);
                }
                chooseSettingPopupwindow.dismiss();
                break;
            case 2:
                chooseSettingPopupwindow.dismiss();
                syncServiceExpire();
                break;
            case 3:
                showDelDialog();
                break;
        }
    }

    /**
     * The fingerprint popup is made once; each call clears old tips and shows it if hidden. Its
     * dismiss cancels the current signal, which runs onCancelListener.
     */
    private void showFingerPopup() {
        if (biometricPopupWindows == null) {
            biometricPopupWindows = new BiometricPopupWindows(mActivity);
            biometricPopupWindows.setCancelOnClickListent(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (biometricPopupWindows != null)
                        biometricPopupWindows.dismiss();
                    // The dismiss may have opened it already through onCancelListener.
                    if (reviseNeeknamePopup == null || !reviseNeeknamePopup.isShowing())
                        verifyPwd();
                }
            });
        }

        // showPopup installs its own dismiss listener, so this one must be set afterwards to
        // replace it, and it restores the window alpha itself.
        if (!biometricPopupWindows.isShowing()) {
            biometricPopupWindows.setTips("");
            showPopup(biometricPopupWindows);
            biometricPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Cancelling stops the fingerprint attempt tied to this signal and triggers
                    // the password fallback through onCancelListener.
                    if (mCancellationSignal != null) {
                        mCancellationSignal.cancel();
                    }

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            });
        }
    }

    /**
     * Shown when an open attempt gets reply code -6; its right button opens the recharge screen
     * for this device's gateway.
     */
    private void showFlowCardPopup() {
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.do_failed) + "！")
                .setContent(getString(R.string.please_info_lock_open_tips_gateway_no_money))
                .setRightTextColor("#2E93F8")
                .setRightBtnString(getString(R.string.message_link_gateway_money))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Date currnetTime = new Date();
                        Date expireTime = DateTimeUtil.stringToDate(mDeviceInfo.gateway.expire_at, "yyyy-MM-dd");
                        boolean isExpired = false;
                        // expire_at is parsed as a whole day, so any time after midnight on that
                        // day already counts as expired; an unparseable date gives null and counts
                        // as not expired.
                        if (expireTime != null && currnetTime.getTime() > expireTime.getTime()) {
                            isExpired = true;
                        }
                        FlowCardRechargeActivity.toActivity(mActivity, mDeviceInfo.gateway.code, mDeviceInfo.gateway.code, mDeviceInfo.gateway.expire_at, isExpired);
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * Delete needs confirmation; only the right button calls delDevice.
     */
    private void showDelDialog() {
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.dialog_del_device))
                .setContentTextColor("#FF0000")
                .setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delDevice();
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * One TipsPopup is reused and its text refreshed on each call, so repeated calls only update
     * the remaining seconds instead of stacking popups.
     */
    private void showOpenPopup() {
        if (tipsPopup == null) {
            tipsPopup = new TipsPopup(this);
        }

        tipsPopup.setContent(String.format(getString(R.string.please_info_lock_open), canOpenTime));
        if (!tipsPopup.isShowing()) {
            showPopup(tipsPopup);
        }
    }

    private void showClosePopup() {
        if (tipsClosePopup == null) {
            tipsClosePopup = new TipsPopup(this);
        }

        tipsClosePopup.setContent(String.format(getString(R.string.please_info_lock_close), canCloseTime));
        if (!tipsClosePopup.isShowing()) {
            showPopup(tipsClosePopup);
        }
    }

    /**
     * Confirmation shown before opening an armed lock; its right button runs the same auth steps
     * as a direct open tap, except both biometric branches also require isBiometricPromptEnable.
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
                        // The confirmation closes before any auth popup opens, so the two never
                        // overlap.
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
                        } else {
                            open();
                        }

                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * Dims the window to 0.4 and centers the popup 100 px above the middle of the refresh layout's
     * parent; the dismiss listener brings the window back to full brightness.
     */
    private void showPopup(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation((View) mRefreshLayout.getParent(), Gravity.CENTER, 0, -100);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Counts down one second per tick by rescheduling itself; at 0 both buttons are re-enabled and
     * the label goes back to its idle text. Example: starting at 15, the label shows 14, 13 and so
     * on, and the buttons return after 15 ticks.
     */
    private void controlOpenTime() {
        if (canOpenTime <= 0) {
            enableToOpen(true, false);
            enableToClose(true, false);
            tvOpen.setText(R.string.info_door_open);
            return;
        }
        // Each tick is a fresh one-shot timer on the main thread, so the view updates need no
        // thread switch.
        Subscription subscription = Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Long>() {
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Long o) {
                        canOpenTime--;
                        tvOpen.setText(String.format(getString(R.string.info_lock_open_timer), canOpenTime));
                        controlOpenTime();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Same countdown chain as controlOpenTime, driving the close label and canCloseTime.
     */
    private void controlCloseTime() {
        if (canCloseTime <= 0) {
            enableToClose(true, false);
            enableToOpen(true, false);
            tvClose.setText(R.string.info_door_close);
            return;
        }
        Subscription subscription = Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Long>() {
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Long o) {
                        canCloseTime--;
                        tvClose.setText(String.format(getString(R.string.info_lock_close_timer), canCloseTime));
                        controlCloseTime();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Polls every 10 seconds by starting a new one-shot timer after each tick; the field always
     * holds the newest one so refresh and config_alarm can drop it.
     */
    private void getTraceListTime() {
        getTraceListSubscription = Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Long>() {
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Long o) {
                        // A reload runs only while the list is on its first page, so polling does
                        // not wipe rows the user has paged in.
                        if (offset == 0)
                            getTraceList(true);
                        getTraceListTime();
                    }
                });
        addSubscrebe(getTraceListSubscription);
    }

    /**
     * Calls dismiss() once after the given delay, on the main thread.
     */
    private void dimissTime(long time, TimeUnit timeUnit) {
        Subscription subscription = Observable.timer(time, timeUnit, AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Long>() {
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Long o) {
                        dismiss();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Three looks: enabled (selected, full-opacity icon), busy but highlighted (selected, 0.4
     * opacity), and busy but not highlighted (unselected grey icon). open() highlights open and
     * greys close.
     */
    private void enableToOpen(boolean enable, boolean highLight) {
        enableTo(enable, tvOpen, llOpen);
        // Both enabled and highlighted states use the colored icon; only the opacity tells them
        // apart.
        if (enable || highLight) {
            llOpen.setSelected(true);
            imgOpen.setImageResource(R.mipmap.open_door);
            imgOpen.setAlpha(enable ? 1.f : 0.4f);
        } else {
            llOpen.setSelected(false);
            imgOpen.setAlpha(1.f);
            imgOpen.setImageResource(R.mipmap.kaimen_hui);
        }
    }

    /**
     * Same three looks as enableToOpen for the close button; close() highlights close and greys
     * open.
     */
    private void enableToClose(boolean enable, boolean highLight) {
        enableTo(enable, tvClose, llClose);
        imgClose.setImageResource(enable ? R.mipmap.close_door : R.mipmap.guanmen_hui);
        if (enable || highLight) {
            llClose.setSelected(true);
            imgClose.setImageResource(R.mipmap.close_door);
            imgClose.setAlpha(enable ? 1.f : 0.4f);
        } else {
            llClose.setSelected(false);
            imgClose.setAlpha(1.f);
            imgClose.setImageResource(R.mipmap.guanmen_hui);
        }
    }

    /**
     * Enables or disables the button's container and switches its label between black and gray.
     */
    private void enableTo(boolean enable, TextView textView, LinearLayout linearLayout) {
        linearLayout.setEnabled(enable);
        if (enable) {
            textView.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

}
