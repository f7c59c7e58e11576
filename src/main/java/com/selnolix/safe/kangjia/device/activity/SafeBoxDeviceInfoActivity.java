/*
 * Shows one safe-box sub-device passed in through the intent: its name, type, gateway code, an
 * alarm switch and a paged history list that refreshes itself every 10 seconds. It also lets the
 * user open or close the lock, choosing lock 1 or 2 on version "2" devices. init binds the views,
 * builds the adapters and biometric callbacks, subscribes to RxBus events, then loads page one and
 * starts the polling loop. An open request can pass through an alarm confirmation, then a
 * biometric or password check, before open() sends it. Both open and close lock both buttons for a
 * 15-second countdown. offset, isSendFortification, chooseOtherClock and the window dim level are
 * shared by many callbacks.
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
import android.widget.RelativeLayout;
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
 * 保险袋的子设备详情界面
 */
public class SafeBoxDeviceInfoActivity extends BaseActivity {

    @BindView(R.id.iv_top)
    ImageView ivTop;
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
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.activity_safebox_info_ll_open)
    LinearLayout llOpen;
    @BindView(R.id.activity_safebox_info_ll_close)
    LinearLayout llClose;
    @BindView(R.id.activity_safebox_info_tv_open)
    TextView tvOpen;
    @BindView(R.id.activity_safebox_info_tv_close)
    TextView tvClose;
    @BindView(R.id.activity_safebox_info_img_open)
    ImageView imgOpen;
    @BindView(R.id.activity_safebox_info_img_close)
    ImageView imgClose;
    @BindView(R.id.activity_lock_safebox_switch_fortification)
    Switch switchFortification;
    @BindView(R.id.view_circle)
    View viewCircle;
    @BindView(R.id.activity_safebox_info_rl_fortification)
    RelativeLayout rlFortification;
    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    @BindView(R.id.tv_below_big)
    TextView tvBelowBig;
    @BindView(R.id.tv_below_small)
    TextView tvBelowSmall;
    @BindView(R.id.ll_below_small)
    LinearLayout llBelowSmall;
    @BindView(R.id.activity_safebox_info_ll_first_second)
    LinearLayout llFirstSecond;
    @BindView(R.id.activity_safebox_info_ll_first)
    LinearLayout llFirst;
    @BindView(R.id.activity_safebox_info_tv_first)
    TextView tvFirst;
    @BindView(R.id.activity_safebox_info_img_first)
    ImageView imgFirst;
    @BindView(R.id.activity_safebox_info_tv_second)
    TextView tvSecond;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.line_white)
    View lineWhite;

    /**
     * The device being shown, read from the intent in init and replaced whole by RxBus DeviceInfo
     * events; its id is sent with every request made here.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * 开门及时显示的popup
     */
    private TipsPopup tipsOpenPopup;

    /**
     * 关门及时显示的popup
     */
    private TipsPopup tipsClosePopup;

    /**
     * 历史操作的adapter
     */
    private CommonAdapter<DeviceHistoryInfo> mHistoryInfoCommonAdapter;

    /**
     * 历史操作list的数据源
     */
    private List<DeviceHistoryInfo> mDeviceHistoryInfos;
    /**
     * Shared by the flow-card, delete and alarm-confirm dialogs; each builder call overwrites it,
     * and each button listener dismisses whatever it holds at click time.
     */
    private CommonPopupWindow commonPopupWindow;

    /**
     * 设置的Popup
     */
    private ChooseSettingPopupwindow chooseSettingPopupwindow;

    /**
     * Recycler adapter for the settings menu, built once by initSettingAdapter the first time
     * showPopupwindow runs.
     */
    private com.mcxtzhang.commonadapter.rv.CommonAdapter<DeviceInfoSettingListBean> mSettingCommonAdapter;

    /**
     * Menu rows whose ids 0 to 3 are matched by the switch in onClickMenu; the id 1 row exists
     * only for gateways above version 1.
     */
    private List<DeviceInfoSettingListBean> settingList = new ArrayList<>();

    /**
     * Holds the newest one-shot timer of the 10-second history poll; refresh, load-more and
     * config_alarm remove it from mCompositeSubscription before the poll is restarted.
     */
    private Subscription getTraceListSubscription;

    /**
     * 分页
     */
    private int offset;

    /**
     * 开门的间隔时间
     */
    private final int CAN_OPEN_TIME = 15;
    /**
     * 关门的倒计时事件
     */
    private final int CAN_ClOSE_TIME = 15;
    /**
     * 开门 计时
     */
    private int canOpenTime = CAN_OPEN_TIME;
    /**
     * 关门计时
     */
    private int canCloseTime = CAN_ClOSE_TIME;


    /**
     * [防盗]开关第一次的值不是当前值,默认的
     * 这个值是第一次默认的,解决问题
     */
    private boolean isSendFortification = false;
    /**
     * 密码校验的popup
     */
    SetPwdPopup reviseNeeknamePopup;


    /**
     * Decides between the API 28 biometric path and the API 23 fingerprint path, and runs
     * authenticate with mCancellationSignal and mBiometricCallback.
     */
    BiometricPromptManager biometricPromptManager;
    BiometricPromptManager.OnBiometricIdentifyCallback mBiometricCallback;
    CancellationSignal.OnCancelListener onCancelListener;
    BiometricPopupWindows biometricPopupWindows;
    /**
     * On the API 23 path this is rebuilt before each attempt. A cancelled CancellationSignal stays
     * cancelled, so it cannot start a new attempt.
     */
    CancellationSignal mCancellationSignal;

    /**
     * 第一次第二次开关.默认是1,第一次是点
     */
    private int chooseOtherClock = 1;

    /**
     * 跳转
     *
     * @param context
     * @param deviceInfo
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        // The DeviceInfo travels as a Parcelable under the key "device_info", which init reads
        // back with getParcelableExtra.
        Intent intent = new Intent(context, SafeBoxDeviceInfoActivity.class);
        intent.putExtra("device_info", deviceInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safebox_info;
    }

    @Override
    public void init() {
        // The status bar is made transparent and drawn over. The title frame therefore grows by
        // the status bar height in both height and top padding, which keeps its content below the
        // bar.
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, false);
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        includeTitleFl.setPadding(includeTitleFl.getPaddingLeft(), includeTitleFl.getPaddingTop() + UIUtils.getStatusHeight(), includeTitleFl.getPaddingRight(), includeTitleFl.getPaddingBottom());
        ivRight.setVisibility(View.VISIBLE);

        ivTop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.safe_bg));

        // Everything after this line reads mDeviceInfo, so the extra must be present. version,
        // type and gateway must not be null either.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");

        mDeviceHistoryInfos = new ArrayList<>();
        //版本2 根据第一/第二号锁显示锁选择
        if(mDeviceInfo.version.equals("2")){
            chooseOtherClock=mDeviceInfo.is_select;
            llFirstSecond.setVisibility(mDeviceInfo.is_first==1&&mDeviceInfo.is_second==1?View.VISIBLE:View.GONE);
            switchFirstSecondMenu(false);
            chooseClock();
        }


        // 数据填充
        tvName.setText(mDeviceInfo.device_name);
        tvType.setText(mDeviceInfo.type.name);
        tvGateway.setText(getString(R.string.device_info_gateway_code) + mDeviceInfo.gateway.code);
        // setChecked runs before the listener is attached, so this initial value sends nothing;
        // the flag is then armed so the next change counts as the user's.
        switchFortification.setChecked(mDeviceInfo.is_alarm);
        isSendFortification = true;

        initAdapter();
        initBiometric();

        switchFortification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is true only while no alarm request is in flight. It is cleared before
                // sending, so the setChecked calls in config_alarm's callbacks pass through here
                // without sending again.
                if (!isSendFortification) {
                    return;
                } else {
                    isSendFortification = false;
                    if (isChecked) {
                        config_alarm(1);
                    } else {
                        config_alarm(0);
                    }
                }

            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The pending poll timer is dropped before page one is reloaded and the poll is
                // restarted, so the old timer does not go on beside the new one.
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
                // Same as refresh, but getTraceList(false) asks for the next page. While offset is
                // above 0 the restarted poll leaves the list alone.
                if (getTraceListSubscription != null) {
                    mCompositeSubscription.remove(getTraceListSubscription);
                }
                getTraceList(false);
                getTraceListTime();
            }
        });

        // 密码输入完成后校验
        addRxBusSubscribe(SetPwdEvent.class, new Action1<SetPwdEvent>() {
            @Override
            public void call(SetPwdEvent setPwdEvent) {
                // Only DetailCheck events are handled, the type verifyPwd creates its popup with.
                // An empty password is ignored and the popup stays as it is.
                if (setPwdEvent.getType() == SetPwdEvent.Type.DetailCheck) {
                    if (!setPwdEvent.isEmpty()) {
                        checkPwd(setPwdEvent.getPwd());
                    }
                }
            }
        });

        // 修改的信息重新绑定
        addRxBusSubscribe(DeviceInfo.class, new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo deviceInfo) {
                // The whole object is replaced, but only the name text is rebound. The other
                // labels keep the values set in init.
                mDeviceInfo = deviceInfo;
                tvName.setText(mDeviceInfo.device_name);
            }
        });

        // First load of page one, then the 10-second poll starts. config_alarm later relies on
        // getTraceListSubscription having been set here.
        getTraceList(true);
        getTraceListTime();
    }


    private void initBiometric() {
        biometricPromptManager = new BiometricPromptManager(this);
        mCancellationSignal = new CancellationSignal();
        // Runs when mCancellationSignal is cancelled, for example from the fingerprint popup's
        // dismiss listener. It closes that popup and falls back to the password check.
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
                // On API 28 and up, only error code 7 produces a toast; other errors change
                // nothing here. Below that, when the fingerprint popup is showing, every error is
                // written into it (a generic failure text if errString is empty), and code 7 also
                // closes it.
                if (biometricPromptManager.isAboveApi28()) {
                    if (errMsgId == 7) {//7代表重试次数用完
                        showToast(errString.toString());
                    }
                } else if (biometricPromptManager.isAboveApi23()) {
                    if (biometricPopupWindows != null) {
                        if (biometricPopupWindows.isShowing()) {
                            biometricPopupWindows.setTips(TextUtils.isEmpty(errString) ? getString(R.string.use_biometric_fail) : errString.toString());
                            if (errMsgId == 7) {//7代表重试次数用完
                                biometricPopupWindows.dismiss();
                                showToast(errString.toString());
                            }
                        } else {
                            if (errMsgId == 7) {//7代表重试次数用完
                                showToast(errString.toString());
                            }
                        }
                    } else {
                        if (errMsgId == 7) {//7代表重试次数用完
                            showToast(errString.toString());
                        }
                    }
                }
            }


            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help text from the sensor is shown only when the fingerprint popup has been
                // created; otherwise it is dropped.
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(helpString.toString());
                }
            }

            // Fingerprint path (API 23 to 27): the success text is set and the popup is dismissed
            // before open() sends the command. Dismissing also runs the popup's dismiss listener,
            // which cancels mCancellationSignal.
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                //验证成功 发送指令
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_succeed));
                    biometricPopupWindows.dismiss();
                }
                open();
            }

            // BiometricPrompt path: the system draws its own dialog, so the custom popup is only
            // dismissed if one exists, then open() sends the command.
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                //验证成功 发送指令
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.dismiss();
                }
                open();
            }

            @Override
            public void onAuthenticationFailed() {//用户识别不通过
                if (biometricPopupWindows != null) {
                    biometricPopupWindows.setTips(getString(R.string.use_biometric_fail));
                }
            }


            // The user chose to use the password instead. The fingerprint popup is closed and the
            // password popup is shown.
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
     * 初始化适配器
     */
    private void initAdapter() {
        mHistoryInfoCommonAdapter = new CommonAdapter<DeviceHistoryInfo>(this, mDeviceHistoryInfos, R.layout.item_device_info_history) {
            @Override
            public void convert(ViewHolder viewHolder, DeviceHistoryInfo deviceHistoryInfo, int i) {
                // Each row's date header is computed from created_at. The header shows on row 0,
                // or when this row's day string differs from the previous row's. For example, two
                // entries on the same day give a header only above the first.
                long currentMills = DateTimeUtil.getTimeMills(deviceHistoryInfo.created_at);
                String currentDate = DateTimeUtil.getChatTime(currentMills);
                DateTimeUtil.getHourAndMin(currentMills);

                // The row text is the raw created_at plus the content, with its bracketed name
                // shortened by getListItemContent.
                String statusText = String.format(getString(R.string.device_item_history_content), deviceHistoryInfo.created_at, getListItemContent(deviceHistoryInfo.content));
                viewHolder.setText(R.id.tv_status, statusText);

                boolean isShow;

                if (i == 0) {
                    isShow = true;
                } else {
                    long lastMills = DateTimeUtil.getTimeMills(mDeviceHistoryInfos.get(i - 1).created_at);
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
     * Splits at "】". When a bracketed name is present and longer than 7 characters, it keeps the
     * first 3 and last 2 around "...". For example, "【ABCDEFGHIJ】opened" gives "【ABC...IJ】opened".
     * Only the text between the first and second "】" is kept after the name. Content without "】"
     * is returned unchanged.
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
        } else {
            return content;
        }
    }

    /**
     * 得到历史记录
     *
     * @param isRefresh
     */
    private void getTraceList(final boolean isRefresh) {
        // Refresh goes back to page 0, and load-more moves forward first. Both the error path and
        // an unsuccessful response step offset back again, so a retry asks for the same page.
        if (isRefresh) {
            offset = 0;
        } else {
            offset++;
        }

        // The page size is fixed at 20. The server receives a record skip count, not a page
        // number.
        Subscription subscription = RetrofitHelper.getInstance().
                getDeviceTraceList(mDeviceInfo.id, offset * 20).
                compose(RxUtil.<DataInfo<ListInfo<DeviceHistoryInfo>>>rxSchedulerHelper()).
                subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceHistoryInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        if (isRefresh) {
                            mRefreshLayout.finishRefresh(100, false);
                        } else {
                            offset--;
                            mRefreshLayout.finishLoadmore(100, false);
                        }
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceHistoryInfo>> dataInfo) {
                        // The refresh or load-more spinner is finished before the list is touched.
                        // Success here means dataInfo.success(), so a failed response also ends
                        // the spinner, marked as failed.
                        processResult(isRefresh, dataInfo);

                        if (dataInfo.success()) {
                            if (isRefresh) {
                                // The old rows are cleared only after a successful refresh, so a
                                // failed refresh leaves the current list on screen.
                                mDeviceHistoryInfos.clear();
                            }
                            mDeviceHistoryInfos.addAll(dataInfo.data().list);
                            mHistoryInfoCommonAdapter.notifyDataSetChanged();

                            // Load-more stays on only after a full page of 20. This must follow
                            // processResult, whose refresh branch turns load-more back on first.
                            // For example, a refresh that returns 12 rows ends with load-more off.
                            mRefreshLayout.setEnableLoadmore(dataInfo.data().list.size() >= 20);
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
     * 结束刷新或加载
     *
     * @param success
     * @param isRefresh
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
     * Convenience overload with the opposite argument order; it passes the response's success flag
     * as the first argument of the two-boolean version.
     */
    private void processResult(boolean isRefresh, DataInfo<ListInfo<DeviceHistoryInfo>> dataInfo) {
        processResult(dataInfo.success(), isRefresh);
    }

    @OnClick({R.id.iv_back, R.id.iv_right, R.id.activity_safebox_info_ll_open, R.id.activity_safebox_info_ll_close, R.id.activity_safebox_info_ll_first, R.id.activity_safebox_info_tv_second})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                showPopupwindow();
                break;
            case R.id.activity_safebox_info_ll_open:
                // With the alarm armed, a confirmation dialog comes first, and its confirm button
                // runs this same check chain.
                if (mDeviceInfo.is_alarm) {
                    showOpenFortificationPopup();
                } else {
                    // The check chain runs in this order. If both device auth and fingerprint are
                    // on, the biometric path is used where available, and the password otherwise.
                    // If only device auth is on, the password is used. With no auth set, the lock
                    // opens at once.
                    if (UserBean.getInstance().isIs_operate_device_auth() && UserBean.getInstance().isIs_verify_fingerprint()) {
                        if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {
                            // The API 28 path reuses the current signal. If that signal was
                            // cancelled earlier, this attempt starts already cancelled.
                            biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                        } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {
                            /**
                             * 如果已经验证过了指纹，会抛出Fingerprint operation cancelled 异常
                             */
                            mCancellationSignal = new CancellationSignal();
                            mCancellationSignal.setOnCancelListener(onCancelListener);
                            // The popup is shown before authenticate starts, so callbacks that
                            // arrive at once find it showing and can write their tips into it.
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
                break;
            case R.id.activity_safebox_info_ll_close:
                close();
                break;
            case R.id.activity_safebox_info_ll_first:
                // Tapping the selected lock toggles the dropdown. It opens when the other option
                // is hidden and closes when it is visible.
                switchFirstSecondMenu(tvSecond.getVisibility() == View.GONE);
                break;
            case R.id.activity_safebox_info_tv_second:
                // Picking the other option swaps 1 and 2, collapses the dropdown and relabels both
                // entries. Later open and close requests use the new value.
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
     * Expanded state uses the pressed frame, an up arrow and a visible second option. Collapsed
     * state uses the normal frame, a down arrow and hides it.
     */
    private void switchFirstSecondMenu(boolean isShow) {
        llFirstSecond.setBackgroundResource(isShow ? R.mipmap.bgframe_push : R.mipmap.bgframe_normal);
        imgFirst.setImageResource(isShow ? R.mipmap.trigon_push_up : R.mipmap.trigon_push_down);
        tvSecond.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 选择第一号or第二号锁
     */
    private void chooseClock() {
        // tvFirst names the selected lock and tvSecond names the other one. With chooseOtherClock
        // at 2, tvFirst shows the second-lock label and tvSecond the first-lock label.
        tvFirst.setText(chooseOtherClock == 1 ? R.string.device_first_clock : R.string.device_second_clock);
        tvSecond.setText(chooseOtherClock == 2 ? R.string.device_first_clock : R.string.device_second_clock);

    }

    /**
     * 点击菜单按钮
     *
     * @param id
     */
    private void onClickMenu(int id) {
        // Ids come from initSettingAdapter's rows. Cases 0 to 2 dismiss the menu. Case 3 leaves it
        // open while the delete confirmation appears over it.
        switch (id) {
            case 0:
                EditDeviceNameActivity.toActivity(this, mDeviceInfo);
                chooseSettingPopupwindow.dismiss();
                break;
            case 1:
                // Devices with is_more set to 1 open the multi-remote list; all others open the
                // single list.
                if(mDeviceInfo.is_more==1){
                    RemoteControlMoreListActivity.toActivity(this, mDeviceInfo);
                }else {
                    RemoteControlListActivity.toActivity(this, mDeviceInfo);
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
     * 删除设备
     */
    private void delDevice() {
        Subscription subscription = RetrofitHelper.getInstance().delDevice(
                mDeviceInfo.id).compose(RxUtil.<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
            @Override
            public void onError(Throwable e) {
                doFailed();
            }

            @Override
            public void onNext(DataInfo dataInfo) {
                // On success the device is deleted on the server, a DelDevice event is posted on
                // RxBus and the screen closes. On failure the server message is shown and the
                // screen stays.
                if (dataInfo.success()) {
                    doSuccess();

                    RxBus.getDefault().post(new DelDevice());

                    SafeBoxDeviceInfoActivity.this.finish();
                } else {
                    showToast(dataInfo.msg());
                }
            }
        });
        addSubscrebe(subscription);
    }

    public void verifyPwd() {

        // A new popup is built on each call with type DetailCheck. The password it returns comes
        // back through the SetPwdEvent subscription in init, which calls checkPwd.
        reviseNeeknamePopup = new SetPwdPopup(mActivity, SetPwdEvent.Type.DetailCheck);

        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // The window is dimmed to 0.7 and shown 300 px above center. The dismiss listener restores
        // full alpha and clears the dim flag.
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        reviseNeeknamePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, -300);
        reviseNeeknamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
     * The server checks the password. Only a successful response dismisses the popup and opens the
     * lock. A network error or a rejected password shows the popup's warning and leaves it open
     * for another try.
     */
    private void checkPwd(String pwd) {
        Subscription subscription = RetrofitHelper.getInstance().authCheck(
                pwd).compose(RxUtil.<DataInfo>rxSchedulerHelper()).
                subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        if (reviseNeeknamePopup != null) reviseNeeknamePopup.showWarm(true);
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {//密码校验成功啦
                            if (reviseNeeknamePopup != null) reviseNeeknamePopup.dismiss();
                            open();
                        } else {
                            if (reviseNeeknamePopup != null) reviseNeeknamePopup.showWarm(true);
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 开门
     * 这个根据返回值  -6 余额不足
     */
    public void open() {
        // Both buttons are locked and the 15-second countdown starts before the request is sent.
        // They are unlocked when the countdown ends, whatever the server answers.
        enableToOpen(false);
        enableToClose(false);

        canOpenTime = CAN_OPEN_TIME;
        tvOpen.setText(String.format(getString(R.string.info_lock_open_timer), canOpenTime));
        controlOpenTime();

        // The lock number goes as a string, "1" or "2". Of all response codes, only -6 is acted
        // on, and it shows the recharge prompt.
        Subscription subscription = RetrofitHelper.getInstance().deviceOpen(
                mDeviceInfo.id, chooseOtherClock + "").compose(RxUtil.<DataInfo>rxSchedulerHelper()).
                subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        showToast(getString(R.string.info_lock_open) + getString(R.string.do_failed));
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.code() == -6) showFlowCardPopup();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 关门
     */
    public void close() {
        // Same lockout as open(), using the close countdown. The close request's result and errors
        // are not shown to the user.
        enableToClose(false);
        enableToOpen(false);

        canCloseTime = CAN_ClOSE_TIME;
        tvClose.setText(String.format(getString(R.string.info_lock_close_timer), canCloseTime));
        controlCloseTime();

        Subscription subscription = RetrofitHelper.getInstance().deviceClose(
                mDeviceInfo.id, chooseOtherClock + "").compose(RxUtil.<DataInfo>rxSchedulerHelper()).
                subscribe(new CommonSubscriber<DataInfo>() {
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
     * 同步服务费到期时间
     */
    private void syncServiceExpire() {
        // A loading dialog covers the call and is dismissed in both callbacks. The request needs
        // both the gateway id and the device id.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().
                syncServiceExpire(mDeviceInfo.gateway.id, mDeviceInfo.id).
                compose(RxUtil.<DataInfo>rxSchedulerHelper()).
                subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            showToast(getString(R.string.please_info_lock_setting_sync_device));

                        } else showToast("服务费同步：" + dataInfo.msg());
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 布防
     *
     * @param alarm
     */
    private void config_alarm(final int alarm) {
        // The pending poll timer is dropped so no history refresh runs while the alarm change is
        // in flight. Both callbacks restart it with getTraceListTime.
        mCompositeSubscription.remove(getTraceListSubscription);

        Subscription subscription = RetrofitHelper.getInstance().
                set_alarm(mDeviceInfo.id, alarm)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper()).
                        subscribe(new CommonSubscriber<DataInfo>() {
                            @Override
                            public void onError(Throwable e) {
                                showToast((alarm != 0 ? getString(R.string.info_lock_fortification) : getString(R.string.info_lock_un_fortification))
                                        + getString(R.string.do_failed));
                                // The switch is reset to the stored state while the flag is still
                                // false, so this setChecked sends nothing. Then the flag is
                                // re-armed for the next user change.
                                switchFortification.setChecked(mDeviceInfo.is_alarm);
                                isSendFortification = true;
                                getTraceListTime();
                            }

                            @Override
                            public void onNext(DataInfo dataInfo) {
                                // On success the history is reloaded and is_alarm is updated. On
                                // failure the server message is shown. In both cases the switch is
                                // then set from is_alarm, so a rejected change snaps back.
                                if (dataInfo.success()) {
                                    getTraceList(true);
                                    if (alarm != 0) {
                                        mDeviceInfo.is_alarm = true;
                                    } else {
                                        mDeviceInfo.is_alarm = false;
                                    }
                                } else {
                                    showToast(dataInfo.msg());
                                }
                                switchFortification.setChecked(mDeviceInfo.is_alarm);
                                isSendFortification = true;
                                getTraceListTime();
                            }
                        });
        addSubscrebe(subscription);
    }

    /**
     * Only the open button's layout, text color and icon change. Locking both buttons takes a call
     * to this and to enableToClose.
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
     * Disabling the layout stops its click handler, and the text turns gray to show it.
     */
    private void enableTo(boolean is, TextView tv, LinearLayout ll) {
        ll.setEnabled(is);
        tv.setTextColor(is ? getResources().getColor(R.color.text_black) :
                getResources().getColor(R.color.text_gray));
    }

    private void showFingerPopup() {
        // The popup and its cancel button are built once. Cancel closes it, then opens the
        // password popup unless one is already showing.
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
        // Each time the popup is shown, the old tips are cleared.
        if (!biometricPopupWindows.isShowing()) {
            biometricPopupWindows.setTips("");
            showPopup(biometricPopupWindows);
            // This replaces the dismiss listener that showPopup just set, so it has to undim the
            // window itself. It also cancels mCancellationSignal, which runs onCancelListener.
            biometricPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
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

    /**
     * The menu is built once and reused. Each showing dims the window to 0.4 and drops below the
     * right title icon, and its dismiss listener undims it.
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
        settingList.add(new DeviceInfoSettingListBean(0, R.mipmap.rename, getString(R.string.info_edit_name)));
        // gateway.version must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. The remote control row is added only when the version is above 1,
        // so the menu has three or four rows.
        if(Integer.valueOf(mDeviceInfo.gateway.version)>1){
            settingList.add(new DeviceInfoSettingListBean(1, R.mipmap.list_menu_remote, getString(R.string.info_seting_remote_control)));
        }


        settingList.add(new DeviceInfoSettingListBean(2, R.mipmap.sync, getString(R.string.info_setting_sync_device)));
        settingList.add(new DeviceInfoSettingListBean(3, R.mipmap.list_menu_del, getString(R.string.info_seting_del_device)));
        mSettingCommonAdapter = new com.mcxtzhang.commonadapter.rv.CommonAdapter<DeviceInfoSettingListBean>
                (this, settingList, R.layout.item_device_info_setting_list) {

            @Override
            public void convert(com.mcxtzhang.commonadapter.rv.ViewHolder viewHolder, DeviceInfoSettingListBean bean) {
                viewHolder.setText(R.id.text, bean.getName());
                viewHolder.setImageResource(R.id.img, bean.getImgResId());
                // The row's id is captured per bound item, so tapping a row sends its own id to
                // onClickMenu and not the position.
                final int id = bean.getId();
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

    private void showFlowCardPopup() {
        commonPopupWindow = new CommonPopupWindow.Builder(this).
                setTitle(getString(R.string.do_failed) + "！").
                setContent(getString(R.string.please_info_lock_open_tips_gateway_no_money)).
                setRightTextColor("#2E93F8").
                setRightBtnString(getString(R.string.message_link_gateway_money)).
                setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The expiry flag is set only if expire_at parses in the "yyyy-MM-dd"
                        // pattern and the current time is past that date. If it cannot be parsed,
                        // the flag stays false.
                        Date currentDate = new Date();
                        Date expireDate = DateTimeUtil.stringToDate(mDeviceInfo.gateway.expire_at, "yyyy-MM-dd");
                        boolean isExpire = false;
                        if (expireDate != null) {
                            isExpire = currentDate.getTime() > expireDate.getTime() ? true : false;
                        }
                        FlowCardRechargeActivity.toActivity(mActivity, mDeviceInfo.gateway.code, mDeviceInfo.gateway.code, mDeviceInfo.gateway.expire_at, isExpire);
                        commonPopupWindow.dismiss();
                    }
                }).
                create();
        showPopup(commonPopupWindow);
    }

    /**
     * 删除警告dialog
     */
    private void showDelDialog() {
        commonPopupWindow = new CommonPopupWindow.Builder(this).
                setTitle(getString(R.string.tips)).
                setContent(getString(R.string.dialog_del_device)).
                setContentTextColor("#FF0000").
                setRightTextColor("#FF0000").
                setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete request starts, and the dialog is dismissed before any
                        // response comes back.
                        delDevice();
                        commonPopupWindow.dismiss();
                    }
                }).
                create();
        showPopup(commonPopupWindow);
    }

    /**
     * 开门提示的Popup
     */
    private void showOpenPopup() {
        if (tipsOpenPopup == null) {
            tipsOpenPopup = new TipsPopup(this);
        }
        tipsOpenPopup.setContent(String.format(getString(R.string.please_info_lock_open), canOpenTime));
        if (!tipsOpenPopup.isShowing()) {
            showPopup(tipsOpenPopup);
        }
    }

    /**
     * 关闭提示的Popup
     */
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
     * 是否立即开门弹窗
     */
    private void showOpenFortificationPopup() {
        commonPopupWindow = new CommonPopupWindow.Builder(this).
                setTitle(getString(R.string.tips)).
                setContent(getString(R.string.please_info_lock_open_tips_un_fortification)).
                setContentTextColor("#FF0000").
                setRightTextColor("#FF0000").
                setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed first, so its undim listener runs before any
                        // fingerprint or password popup dims the window again. Then the same check
                        // chain as a direct open click runs.
                        commonPopupWindow.dismiss();
                        if (UserBean.getInstance().isIs_operate_device_auth() && UserBean.getInstance().isIs_verify_fingerprint()) {
                            if (biometricPromptManager.isAboveApi28() && biometricPromptManager.isBiometricPromptEnable()) {
                                biometricPromptManager.authenticate(mCancellationSignal, mBiometricCallback);
                            } else if (biometricPromptManager.isAboveApi23() && biometricPromptManager.isBiometricPromptEnable()) {
                            /**
                             * 如果已经验证过了指纹，会抛出Fingerprint operation cancelled 异常
                             */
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
                }).
                create();
        showPopup(commonPopupWindow);
    }

    /**
     * 背景变暗后在页面中间显示popup
     *
     * @param popupWindow
     */
    private void showPopup(PopupWindow popupWindow) {
        // Dims the window to 0.4 and centers the popup 100 px up over the refresh layout's parent.
        // The dismiss listener is set after showing, so a caller that sets its own listener
        // afterwards replaces this one.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation((View) mRefreshLayout.getParent(), Gravity.CENTER, 0, -100);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 开门倒计时
     */
    private void controlOpenTime() {
        // Each tick is a one-shot one-second timer that lowers the count, updates the label and
        // calls this method again. Starting at 15, that is 15 ticks, about 15 seconds. At zero
        // both buttons are unlocked and the plain label comes back.
        if (canOpenTime <= 0) {
            enableToOpen(true);
            enableToClose(true);
            tvOpen.setText(R.string.info_lock_open);
        } else {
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
    }

    /**
     * 关门倒计时
     */
    private void controlCloseTime() {
        // Mirrors controlOpenTime for closing. Reaching zero unlocks both buttons and restores the
        // close label.
        if (canCloseTime <= 0) {
            enableToClose(true);
            enableToOpen(true);
            tvClose.setText(R.string.info_lock_close);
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

    /**
     * 每10秒刷新一次历史记录
     */
    private void getTraceListTime() {
        // Single-shot timer that refreshes and then schedules the next one, forming a loop. The
        // field always holds the newest link, so callers must remove it before calling again. A
        // tick refreshes from the first page only while no load-more page is shown.
        getTraceListSubscription = Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<Long>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                // The next timer is scheduled even when this tick skips the reload, so the loop
                // keeps going and refreshes again once offset returns to 0.
                if (offset == 0)
                    getTraceList(true);
                getTraceListTime();
            }
        });
        addSubscrebe(getTraceListSubscription);
    }
}
