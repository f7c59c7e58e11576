/*
 * Shows the user's door locks as pages of a ViewPager and handles arming and remote opening of the
 * selected lock. refresh() loads the list from the server into mDeviceInfos, the list handed to
 * DoorLockPagerAdapter. showStatue() then picks the page whose id matches the saved "device_id"
 * preference, and bindTopView() sets the arrows and the one-key arm button. An open request
 * arrives from the pager through RxBus and goes through clickOpen(), which may first show an
 * armed-lock warning, a biometric check or a password check (checkPwd()) before calling open().
 * open() starts a 15-second countdown on the pager and polls check_status() until the server
 * reports the lock open or 15 seconds pass.
 */
package com.selnolix.safe.kangjia.doorlock;

import android.app.Dialog;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.gateway.SecondClockGatewayConnActivity;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.event.DevListSetAlarmEvent;
import com.selnolix.safe.kangjia.event.NewDeviceEvent;
import com.selnolix.safe.kangjia.event.OpenDevSetAlarmEvent;
import com.selnolix.safe.kangjia.event.OpenDoorViewPagerEvent;
import com.selnolix.safe.kangjia.event.RefreshDeviceList;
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
import com.selnolix.safe.utils.SharedPreferenceUtil;
import com.selnolix.safe.widget.BindLockPopupWindow;
import com.selnolix.safe.widget.CommonPopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class DoorLockFragment extends BaseFragment {
    Unbinder unbinder;

    @BindView(R.id.door_open_viewpager)
    ViewPager mViewpager;
    @BindView(R.id.door_open_img_last)
    ImageView imgLast;
    @BindView(R.id.door_open_img_next)
    ImageView imgNext;

    @BindView(R.id.linear_list_layout)
    LinearLayout mLinearListLayout;
    @BindView(R.id.btn_onekey)
    TextView mBtnOnekey;

    /**
     * Passed to getDeviceMenSuoList() by refresh(); nothing in this class changes it from 1.
     */
    private int has_share = 1;

    /**
     * Password popup, built anew by each verifyPwd() call; checkPwd() and the fingerprint cancel
     * button read it to close it or warn on it.
     */
    SetPwdPopup                              reviseNeeknamePopup;
    CancellationSignal.OnCancelListener      onCancelListener;//指纹识别监听
    BiometricPromptManager.OnBiometricIdentifyCallback mBiometricCallback;
    /**
     * The API 23–27 path replaces this with a fresh signal before each authenticate(), because a
     * CancellationSignal stays cancelled once cancel() has run. The API 28+ path reuses whatever
     * signal is stored here.
     */
    CancellationSignal                                 mCancellationSignal;
    BiometricPromptManager                             biometricPromptManager;
    BiometricPopupWindows                              biometricPopupWindows;
    BindLockPopupWindow                                bindLockPopupWindow;
    private CommonPopupWindow                          commonPopupWindow;

    /**
     * Id of the selected lock, persisted under the "device_id" preference so the same page is
     * chosen again after a reload; "" until a lock is chosen.
     */
    private String mSelId                     = "";
    private int    chooseOtherClock           = 1;
    /**
     * Seconds left in the open countdown, counted down from MAX to 0 by mHanlder.
     */
    private int    mValue                     = MAX;
    private Dialog bindDialog;
    /**
     * Length of the open countdown in seconds; check_status() applies its own separate 15 * 1000
     * ms limit.
     */
    public static final int    MAX             = 15;
    /**
     * The list given to DoorLockPagerAdapter; refresh() clears and refills this same object and
     * then notifies the adapter, so the field is never reassigned.
     */
    private             List<DeviceInfo> mDeviceInfos    = new ArrayList<>();
    /**
     * Entry of mDeviceInfos for the page on screen; null until showStatue() or onPageSelected()
     * runs on a non-empty list.
     */
    private DeviceInfo mSelDeviceInfo = null;
    private DoorLockPagerAdapter pagerAdapter;
    /**
     * Drives the countdown, one message per second. Each message first pushes mValue to the
     * adapter. At 0 it calls reset(); otherwise it queues the next message and then decrements.
     * Starting from 15, the adapter sees 15, 14, …, 0, which is 16 updates over about 15 s. The
     * handler is created with the field, so it runs on the thread that builds the fragment.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pagerAdapter.setEnableOpenTime(mValue);
            if (mValue == 0) {
                reset();
            } else {
                // The message is queued before the decrement, so the next tick shows the lowered
                // value.
                mHanlder.sendMessageDelayed(obtainMessage(0), 1 * 1000);
                mValue--;
            }
        }
    };

    public static DoorLockFragment newInstance() {
        return new DoorLockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_doorlock, container, false);
        unbinder = ButterKnife.bind(this, mRootView);
        // init() runs after ButterKnife.bind because it uses the bound views.
        init();
        return mRootView;
    }

    /**
     * Enables opening again with a full count and drops any queued tick, which stops the
     * countdown.
     */
    private void reset() {
        pagerAdapter.setEnableOpen(true, MAX);
        mHanlder.removeMessages(0);
    }

    /**
     * mValue is set back to MAX so a second open restarts the count. The first tick is sent at
     * once with no delay.
     */
    private void startAnim() {
        mValue = MAX;
        pagerAdapter.setEnableOpen(false, mValue);
        mHanlder.sendEmptyMessage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume so that changes made on other screens show here.
        refresh();
    }

    @Override
    public void init() {
        super.init();
        // Restores the saved selection. showStatue() only acts when the list already holds
        // entries, for example when the view is recreated; on a first start the list is still
        // empty.
        mSelId = SharedPreferenceUtil.getString(getActivity(), "device_id");
        showStatue();

        // Both arrows stay disabled until bindTopView() sees a real device.
        imgLast.setEnabled(false);
        imgNext.setEnabled(false);

        pagerAdapter = new DoorLockPagerAdapter(mDeviceInfos, getActivity());
        mViewpager.setAdapter(pagerAdapter);

        // Must run before any open path, because clickOpen() uses biometricPromptManager and
        // mBiometricCallback.
        initBiometric();

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The new page becomes the selection and is saved at once, so it also survives a
                // later refresh().
                mSelDeviceInfo = mDeviceInfos.get(position);
                mSelId = mSelDeviceInfo.id;
                SharedPreferenceUtil.setString(getActivity(), "device_id", mSelDeviceInfo.id);
                bindTopView(mSelDeviceInfo);
                //设置布防
                if (pagerAdapter.getCurrent() < mDeviceInfos.size()) {
                    if (mDeviceInfos.get(pagerAdapter.getCurrent()).is_alarm == true) {//前面是布防
                        pagerAdapter.setArm(mDeviceInfos.get(pagerAdapter.getCurrent()).id, false);//解防之前的布防
                    }
                }
                pagerAdapter.setArm(mDeviceInfos.get(position).id, mSelDeviceInfo.is_alarm);//当前是否布防
                pagerAdapter.setCurrent(position);//设置当前的按钮是否布防
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The three events below only reload the lock list from the server.
        addRxBusSubscribe(RefreshDeviceList.class, new Action1<RefreshDeviceList>() {
            @Override
            public void call(RefreshDeviceList refreshDeviceList) {
                refresh();
            }
        });
        addRxBusSubscribe(DelDevice.class, new Action1<DelDevice>() {
            @Override
            public void call(DelDevice delDevice) {
                refresh();
            }
        });
        addRxBusSubscribe(NewDeviceEvent.class, new Action1<NewDeviceEvent>() {
            @Override
            public void call(NewDeviceEvent addIntelligentEvent) {
                refresh();
            }
        });
        // An id of "0" applies the alarm state to every lock; any other id updates only the lock
        // with that id. For example, ("0", true) arms every entry.
        addRxBusSubscribe(DevListSetAlarmEvent.class, new Action1<DevListSetAlarmEvent>() {
            @Override
            public void call(DevListSetAlarmEvent devListSetAlarmEvent) {
                int size = mDeviceInfos.size();
                if (!devListSetAlarmEvent.getId().equals("0")) {
                    for (int i = 0; i < size; i++) {
                        if (mDeviceInfos.get(i).id.equals(devListSetAlarmEvent.getId())) {
                            mDeviceInfos.get(i).is_alarm = devListSetAlarmEvent.isAlarm();
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        mDeviceInfos.get(i).is_alarm = devListSetAlarmEvent.isAlarm();
                    }
                }
                // If the event touched the selected lock, the button text and the pager's arm
                // display for the current page are refreshed as well.
                if (mSelDeviceInfo != null && (mSelDeviceInfo.id.equals(devListSetAlarmEvent.getId()) || devListSetAlarmEvent.getId().equals("0"))) {
                    mSelDeviceInfo.is_alarm = devListSetAlarmEvent.isAlarm();
                    bindTopView(mSelDeviceInfo);
                    pagerAdapter.setArm(mDeviceInfos.get(mViewpager.getCurrentItem()).id, mSelDeviceInfo.is_alarm);
                }
            }
        });
        addRxBusSubscribe(SetPwdEvent.class, new Action1<SetPwdEvent>() {
            @Override
            public void call(SetPwdEvent setPwdEvent) {
                // This is how the password typed into the SetPwdPopup from verifyPwd() comes back:
                // only CHECK events with a non-empty password are sent to the server.
                if (setPwdEvent.getType() == SetPwdEvent.Type.CHECK && !setPwdEvent.isEmpty()) {
                    checkPwd(setPwdEvent.getPwd());
                }
            }
        });
        addRxBusSubscribe(OpenDoorViewPagerEvent.class, new Action1<OpenDoorViewPagerEvent>() {
            @Override
            public void call(OpenDoorViewPagerEvent openDoorViewPagerEvent) {
                //开锁与网关充值处理逻辑
                if (openDoorViewPagerEvent.isOpen()) {
                    // Locks with is_more == 1 that are not shared open only when both is_first and
                    // is_second are nonzero; otherwise the bind popup is shown. Shared locks, and
                    // locks with any other is_more value, go straight to clickOpen().
                    if (mSelDeviceInfo.is_more == 1) {//未绑定的非分享门锁跳转到绑定界面，反之调用开锁接口
                        if (mSelDeviceInfo.is_share) {
                            clickOpen();
                        } else {
                            if (mSelDeviceInfo.is_first == 0 || mSelDeviceInfo.is_second == 0) {
                                showBindLockPopup(mSelDeviceInfo);
                            } else {
                                clickOpen();
                            }
                        }
                    } else {
                        clickOpen();
                    }
                }
                // expire_at is parsed as "yyyy-MM-dd". If parsing returns null, isExpire stays
                // false. The gateway code is passed twice to the recharge screen.
                if (openDoorViewPagerEvent.isRecharge()) {
                    Date currentTime = new Date();
                    Date expireTime = DateTimeUtil.stringToDate(mSelDeviceInfo.gateway.expire_at, "yyyy-MM-dd");
                    boolean isExpire = false;
                    if (expireTime != null && currentTime.getTime() > expireTime.getTime()) {//过期
                        isExpire = true;
                    }
                    FlowCardRechargeActivity.toActivity(getActivity(), mSelDeviceInfo.gateway.code, mSelDeviceInfo.gateway.code, mSelDeviceInfo.gateway.expire_at, isExpire);
                }
            }
        });
    }

    /**
     * Prepares the biometric manager and one callback shared by both fingerprint flows. Cancelling
     * a signal closes the fingerprint popup and falls back to the password popup.
     */
    private void initBiometric() {
        biometricPromptManager = new BiometricPromptManager(getActivity());
        mCancellationSignal = new CancellationSignal();
        onCancelListener = new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.dismiss();
                }
                verifyPwd();
            }
        };
        // Only this first signal is given the listener here; clickOpen() and
        // showOpenFortificationPopup() attach the same listener to each new signal they create.
        mCancellationSignal.setOnCancelListener(onCancelListener);

        mBiometricCallback = new BiometricPromptManager.OnBiometricIdentifyCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, final CharSequence errString) {
                // On API 28+ the system prompt shows its own errors, so only a lockout is
                // reported, as a toast. On API 23–27 the error text goes into the custom popup's
                // tips, with a default string when it is empty, and a lockout also closes the
                // popup and shows a toast.
                if (biometricPromptManager.isAboveApi28()) {
                    if (BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT == errMsgId) {
                        showToast(errString.toString());
                    }
                } else if (biometricPromptManager.isAboveApi23()) {
                    if (biometricPopupWindows != null) {
                        if (biometricPopupWindows.isShowing()) {
                            biometricPopupWindows.setTips(TextUtils.isEmpty(errString) ? getString(R.string.use_biometric_fail) : errString.toString());
                            if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errMsgId) {
                                biometricPopupWindows.dismiss();
                                showToast(errString.toString());
                            }
                        } else {
                            if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errMsgId) {
                                showToast(errString.toString());
                            }
                        }
                    } else {
                        if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errMsgId) {
                            showToast(errString.toString());
                        }
                    }
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
                // Help text, such as a hint to move the finger, goes into the popup's tips while
                // it is shown.
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(helpString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {//android 6.0-9.0
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_succeed));
                    biometricPopupWindows.dismiss();
                }
                open(mSelDeviceInfo);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {//android 9.0+
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.dismiss();
                }
                open(mSelDeviceInfo);
            }

            @Override
            public void onAuthenticationFailed() {//android 6.0-9.0
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_fail));
                }
            }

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
     * A null device or an empty id is the placeholder that refresh() adds for an empty list, so
     * the button is hidden and both arrows are disabled. For a real lock the button reflects
     * is_alarm, and the arrows are enabled except at the ends. With 3 locks on page 0, "last" is
     * off and "next" is on; on page 2 it is the other way round; with 1 lock both are off.
     */
    private void bindTopView(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.id)) {
            mBtnOnekey.setText(R.string.doorlock_start_onekey);
            mBtnOnekey.setSelected(false);
            mBtnOnekey.setVisibility(View.GONE);
            //处理门锁（设备）不存在的情况
            imgLast.setEnabled(false);
            imgNext.setEnabled(false);
        } else {
            mBtnOnekey.setVisibility(View.VISIBLE);

            // For version "2" locks, is_select is stored in chooseOtherClock, which open() sends
            // for locks of other versions.
            if (deviceInfo.version.equals("2")) {
                chooseOtherClock = deviceInfo.is_select;
            }

            mBtnOnekey.setText(deviceInfo.is_alarm ? R.string.doorlock_un_onekey : R.string.doorlock_start_onekey);
            mBtnOnekey.setSelected(deviceInfo.is_alarm);
            imgLast.setEnabled(mViewpager.getCurrentItem() != 0);
            imgNext.setEnabled(mViewpager.getCurrentItem() != mDeviceInfos.size() - 1);
        }
    }

    /**
     * 可选 - 输入密码验证身份
     */
    private void verifyPwd() {
        // The window is dimmed to 0.7 while the popup is open, and its dismiss listener restores
        // full alpha. The typed password returns as a SetPwdEvent handled in init().
        reviseNeeknamePopup = new SetPwdPopup(mActivity, SetPwdEvent.Type.CHECK);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Shown centred, with a y offset of -300 from the centre.
        reviseNeeknamePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, -300);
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
     * An armed lock first gets a warning popup, whose confirm button runs the same checks as
     * below. When both the operate-auth and fingerprint flags are set, the biometric path is
     * chosen by API level and falls back to the password if biometrics are unavailable. With only
     * operate-auth set, the password is asked; with neither flag set, the lock opens at once.
     */
    private void clickOpen() {
        if (mSelDeviceInfo.is_alarm) {
            showOpenFortificationPopup();
        } else {
            if (UserBean.getInstance().isIs_operate_device_auth() && UserBean.getInstance().isIs_verify_fingerprint()) {//是否需要二次验证
                if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {//指纹可用
                    biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {//指纹可用
                    // A new signal is needed because dismissing the previous fingerprint popup
                    // cancelled the old one, and a cancelled signal cannot be reused.
                    mCancellationSignal = new CancellationSignal();
                    mCancellationSignal.setOnCancelListener(onCancelListener);
                    showFingerPopup();
                    biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                } else {//指纹不可用
                    verifyPwd();
                }

            } else {
                if (UserBean.getInstance().isIs_operate_device_auth()) {
                    verifyPwd();
                } else {
                    open(mSelDeviceInfo);
                }
            }
        }

    }

    /**
     * The server checks the password. A network error or an unsuccessful response leaves the popup
     * open with its warning shown, so the user can retry; success closes it and opens the lock.
     */
    private void checkPwd(String pwd) {
        Subscription subscription = RetrofitHelper.getInstance().authCheck(pwd)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        if (reviseNeeknamePopup != null) {
                            reviseNeeknamePopup.showWarm(true);
                        }
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            if (reviseNeeknamePopup != null) {
                                reviseNeeknamePopup.dismiss();
                            }
                            open(mSelDeviceInfo);
                        } else {
                            if (reviseNeeknamePopup != null) {
                                reviseNeeknamePopup.showWarm(true);
                            }
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    //开门
    private long mStartTimemillseconds = 0;
    private String mOpenDeviceId = "";

    /**
     * Order matters: the countdown starts first, the bind dialog is checked next, and then the
     * start time and device id are recorded for check_status() to use.
     */
    public void open(final DeviceInfo deviceInfo) {
        startAnim();

        isNeedToBind();

        mStartTimemillseconds = System.currentTimeMillis();
        mOpenDeviceId = deviceInfo.id;

        // A version "2" lock sends the body chosen on its page (is_select). Any other lock sends
        // chooseOtherClock: it starts at 1 and changes only when bindTopView() binds a version "2"
        // lock.
        Subscription subscription = RetrofitHelper.getInstance().deviceOpen(deviceInfo.id, (deviceInfo.version.equals("2") ? deviceInfo.is_select : chooseOtherClock) + "")
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            check_status();
                            // Once the request is accepted, the local state is flipped and polling
                            // for the real state begins.
                            deviceInfo.state = !deviceInfo.state;
                        } else {
                            // A response with code -6 shows the flow-card recharge popup; other
                            // failed responses show nothing here.
                            if (dataInfo.code() == -6) {
                                showFlowCardPopup();
                            }
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Polls the lock state with no delay between requests. Each new request starts from the
     * previous response or error, so only one is in flight at a time. Polling stops on a success
     * that reports state true, or once more than 15 s have passed since open(). If each request
     * takes about 500 ms, that is roughly 30 polls.
     */
    private void check_status() {
        if (System.currentTimeMillis() - mStartTimemillseconds > 15 * 1000) {
            // On timeout the dialog is closed and the countdown is stopped, so the user can open
            // again.
            dismiss();
            reset();
            return;
        }
        Subscription subscription = RetrofitHelper.getInstance().check_status(mOpenDeviceId)
                .compose(RxUtil.<DataInfo<DeviceInfo>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<DeviceInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        check_status();
                    }

                    @Override
                    public void onNext(DataInfo<DeviceInfo> deviceInfoDataInfo) {
                        // Any response that does not report the lock open polls again.
                        if (deviceInfoDataInfo.success() && deviceInfoDataInfo.data().state) {//开锁成功
                            doSuccess();
                        } else {
                            check_status();
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView().
        unbinder.unbind();
    }

    /**
     * On success the adapter is notified once with the list empty and again after the list is
     * refilled. An empty server result gets a placeholder entry with id "", so the pager still has
     * one page and bindTopView() hides the controls. On a failed response its message is shown as
     * a toast. showStatue() runs after errors too, choosing from whatever the list then holds.
     */
    private void refresh() {
        Subscription subscription = RetrofitHelper.getInstance().getDeviceMenSuoList(has_share)
                .compose(RxUtil.<DataInfo<ListInfo<DeviceInfo>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        showStatue();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
                        if (listDataInfo.success()) {
                            mDeviceInfos.clear();
                            pagerAdapter.notifyDataSetChanged();
                            mDeviceInfos.addAll(listDataInfo.data().list);
                            if (mDeviceInfos.size() <= 0) {
                                DeviceInfo info = new DeviceInfo();
                                info.id = "";
                                mDeviceInfos.add(info);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            showToast(listDataInfo.msg());
                        }
                        showStatue();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Selects the entry whose id equals mSelId; if none matches, the first entry is used and
     * mSelId is updated but not saved. For example, with ids [a, b, c] and a saved id of b, choose
     * becomes 1; with a saved id of d, choose stays 0.
     */
    private void showStatue() {
        boolean isEmpty = mDeviceInfos.isEmpty();
        if (!isEmpty) {
            boolean is = false;
            int choose = 0;
            for (int i = 0, size = mDeviceInfos.size(); i < size; i++) {
                if (mDeviceInfos.get(i).id.equals(mSelId)) {
                    mSelDeviceInfo = mDeviceInfos.get(i);
                    is = true;
                    choose = i;
                    break;
                }
            }
            if (!is) {
                mSelDeviceInfo = mDeviceInfos.get(0);
                mSelId = mSelDeviceInfo.id;
            }

            bindTopView(mSelDeviceInfo);
            // If this changes the page, onPageSelected() also runs and saves the selection.
            mViewpager.setCurrentItem(choose);
            pagerAdapter.setArm(mSelDeviceInfo.id, mSelDeviceInfo.is_alarm);
            pagerAdapter.setCurrent(choose);
        }

    }

    @OnClick({R.id.door_open_img_last, R.id.door_open_img_next, R.id.btn_onekey})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.door_open_img_last:
                if (mViewpager.getCurrentItem() >= 1) {
                    mViewpager.setCurrentItem(mViewpager.getCurrentItem() - 1);
                }
                break;
            case R.id.door_open_img_next:
                // Moving forward is allowed only before the last page: with 3 locks, only from
                // index 0 or 1.
                if (mViewpager.getCurrentItem() <= mDeviceInfos.size() - 2) {
                    mViewpager.setCurrentItem(mViewpager.getCurrentItem() + 1);
                }
                break;
            case R.id.btn_onekey:
                // Arming is refused for the placeholder entry or when nothing is selected.
                if (mSelDeviceInfo == null || TextUtils.isEmpty(mSelDeviceInfo.id)) {
                    showToast(getString(R.string.doorlock_empty));
                } else {
                    config_alarm();
                }
                break;
        }
    }

    /**
     * Toggles arming: an armed lock sends 0 and a disarmed one sends 1. The local state changes
     * only after a successful response, which is then posted as OpenDevSetAlarmEvent for other
     * screens. On an error or a failed response, the view is rebound from the unchanged state, so
     * the button shows the old state again.
     */
    private void config_alarm() {
        if (mSelDeviceInfo == null) {
            return;
        }
        showLoadingDialog();
        // The loading dialog cannot be closed by tapping outside it while the request runs.
        mProgressDialog.setCanceledOnTouchOutside(false);

        final int alarm = mSelDeviceInfo.is_alarm ? 0 : 1;
        Subscription subscription = RetrofitHelper.getInstance().set_alarm(mSelDeviceInfo.id, alarm)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        bindTopView(mSelDeviceInfo);
                        pagerAdapter.setArm(mDeviceInfos.get(mViewpager.getCurrentItem()).id, mSelDeviceInfo.is_alarm);
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            mSelDeviceInfo.is_alarm = (alarm == 1) ? true : false;
                            bindTopView(mSelDeviceInfo);
                            pagerAdapter.setArm(mDeviceInfos.get(mViewpager.getCurrentItem()).id, mSelDeviceInfo.is_alarm);
                            RxBus.getDefault().post(new OpenDevSetAlarmEvent(mSelDeviceInfo.id, mSelDeviceInfo.is_alarm));
                        } else {
                            showToast(dataInfo.msg());
                            bindTopView(mSelDeviceInfo);
                            pagerAdapter.setArm(mDeviceInfos.get(mViewpager.getCurrentItem()).id, mSelDeviceInfo.is_alarm);
                        }
                    }
                });
        addSubscrebe(subscription);
    }


    /**
     * The popup and its cancel button listener are created once. Each time it is shown, the tips
     * are cleared and the dismiss listener set by showPopup() is replaced. The replacement also
     * cancels the current signal, which ends the fingerprint session and runs onCancelListener,
     * and that listener opens the password popup.
     */
    private void showFingerPopup() {
        if (biometricPopupWindows == null) {
            biometricPopupWindows = new BiometricPopupWindows(mActivity);
            biometricPopupWindows.setCancelOnClickListent(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (biometricPopupWindows != null) {
                        biometricPopupWindows.dismiss();
                    }
                    // The dismiss may have opened it already through onCancelListener.
                    if (reviseNeeknamePopup == null || !reviseNeeknamePopup.isShowing()) {
                        verifyPwd();
                    }
                }
            });
        }
        if (!biometricPopupWindows.isShowing()) {
            biometricPopupWindows.setTips("");
            showPopup(biometricPopupWindows);
            biometricPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mCancellationSignal != null) {
                        mCancellationSignal.cancel();
                    }
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mActivity.getWindow().setAttributes(lp);
                }
            });
        }
    }

    /**
     * The popup is built once, but both click listeners are set again on every call so they
     * capture the deviceInfo passed in. "To bind" opens the gateway connection screen for this
     * lock; the other button goes on to clickOpen() anyway.
     */
    private void showBindLockPopup(final DeviceInfo deviceInfo) {
        if (bindLockPopupWindow == null) {
            bindLockPopupWindow = new BindLockPopupWindow(getContext());
            bindLockPopupWindow.setTvInfoText(getString(R.string.no_bind_to_open));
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
                clickOpen();
            }
        });
        if (!bindLockPopupWindow.isShowing()) {
            showPopup(bindLockPopupWindow);
        }
    }


    /**
     * Warns that the lock is armed. Its confirm button runs the same verification branch as
     * clickOpen() for a disarmed lock, without checking the alarm again. A new popup is built on
     * every call, and it shares the commonPopupWindow field with showFlowCardPopup().
     */
    private void showOpenFortificationPopup() {
        commonPopupWindow = new CommonPopupWindow.Builder(getActivity())
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.please_info_lock_open_tips_un_fortification))
                .setContentTextColor("#FF0000")
                .setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonPopupWindow.dismiss();
                        if (UserBean.getInstance().isIs_operate_device_auth() && UserBean.getInstance().isIs_verify_fingerprint()) {//是否需要二次验证
                            if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {//指纹可用
                                biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                            } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {//指纹可用
                                mCancellationSignal = new CancellationSignal();
                                mCancellationSignal.setOnCancelListener(onCancelListener);
                                showFingerPopup();
                                biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                            } else {//指纹不可用
                                verifyPwd();
                            }

                        } else {
                            if (UserBean.getInstance().isIs_operate_device_auth()) {
                                verifyPwd();
                            } else {
                                open(mSelDeviceInfo);
                            }
                        }
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * Shown when open() gets code -6. Its button computes the expiry flag the same way as the
     * recharge event in init(), then opens the recharge screen.
     */
    private void showFlowCardPopup() {
        commonPopupWindow = new CommonPopupWindow.Builder(getActivity())
                .setTitle(getString(R.string.do_failed) + "！")
                .setContent(getString(R.string.please_info_lock_open_tips_gateway_no_money))
                .setRightTextColor("#2E93F8")
                .setRightBtnString(getString(R.string.message_link_gateway_money))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date currentTime = new Date();
                        Date expireTime = DateTimeUtil.stringToDate(mSelDeviceInfo.gateway.expire_at, "yyyy-MM-dd");
                        boolean isExpire = false;
                        if (expireTime != null && currentTime.getTime() > expireTime.getTime()) {//过期
                            isExpire = true;
                        }
                        FlowCardRechargeActivity.toActivity(getActivity(), mSelDeviceInfo.gateway.code, mSelDeviceInfo.gateway.code, mSelDeviceInfo.gateway.expire_at, isExpire);
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * Dims the window to 0.4 and shows the popup centred on the ViewPager's grandparent view, 100
     * above the centre. The dismiss listener set here restores the window, but a caller can
     * replace it afterwards, as showFingerPopup() does.
     */
    private void showPopup(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        popupWindow.showAtLocation((View) mViewpager.getParent().getParent(), Gravity.CENTER, 0, -100);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Uses the same need-to-bind test as the open event in init(): is_more == 1 with is_first or
     * is_second equal to 0. The dialog is built once, shown when binding is needed, and closed if
     * it is showing and binding is not needed. open() calls this on every open.
     */
    private void isNeedToBind() {
        if (mSelDeviceInfo == null) {
            return;
        }
        boolean isNeedBind = false;
        if (mSelDeviceInfo.is_more == 1) {
            if (mSelDeviceInfo.is_first == 0 || mSelDeviceInfo.is_second == 0) {
                isNeedBind = true;
            }
        }

        if (bindDialog == null) {
            bindDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.title_device_no_bind_another_device)
                    .setMessage(R.string.device_no_bind_another_device)
                    .create();
        }

        if (isNeedBind && !bindDialog.isShowing()) {
            bindDialog.show();
        } else if (bindDialog.isShowing() && !isNeedBind) {
            bindDialog.dismiss();
        }
    }
}
