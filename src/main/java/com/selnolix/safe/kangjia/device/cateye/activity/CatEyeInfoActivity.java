/*
 * Shows one device's detail screen: name, type, online state, and summaries of its doorbell and
 * monitoring settings. From here the user can start video, open the settings screens, rename the
 * device, read messages or delete it. At startup the activity gets a token, logs in, stores the
 * returned credentials in UserBean, then sends a params command and loads the doorbell list.
 * Params come back asynchronously over RxBus and are cached in doorbellModelParam and
 * doorbellSensorParam. The cached online state and the isDelete flag decide which actions are
 * allowed and how deletion runs.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.command.ndk.CommandControl;
import cn.garlefen.nimlib.entity.CommandJson;
import cn.garlefen.nimlib.entity.Doorbell;
import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;
import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.entity.UserDoorbellRequest;
import cn.garlefen.nimlib.entity.UserRequest;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;
import cn.garlefen.nimlib.observer.event.OnlineStateChangeObserver;
import cn.garlefen.nimlib.observer.event.OnlineStateEventCache;
import cn.garlefen.nimlib.observer.event.OnlineStateEventManager;
import cn.garlefen.nimlib.utils.GsonUtil;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.camera.CameraPresetPopupWindow;
import com.selnolix.safe.kangjia.device.cateye.bean.DoorbellAllParam;
import com.selnolix.safe.kangjia.device.cateye.event.CatEyeUpdataEvent;
import com.selnolix.safe.kangjia.device.cateye.event.NIMMessageTextAction;
import com.selnolix.safe.kangjia.device.cateye.manager.DoorbellManager;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.EncryptUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CommonImgPopupWindow;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Activity started through toActivity with a DeviceInfo parcelable and a share flag; its views are
 * bound by ButterKnife from activity_cat_eye_info, and init runs the setup.
 */
public class CatEyeInfoActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;
    @BindView(R.id.view_circle)
    View viewCircle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.line_white)
    View lineWhite;
    @BindView(R.id.activity_cat_eye_info_tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_below_small)
    TextView tvBelowSmall;
    @BindView(R.id.ll_below_small)
    LinearLayout llBelowSmall;
    @BindView(R.id.tv_below_big)
    TextView tvBelowBig;
    @BindView(R.id.activity_cat_eye_info_tv_monitoring)
    TextView tvMonitoring;
    @BindView(R.id.activity_cat_eye_info_btn_video)
    Button btnVideo;
    @BindView(R.id.activity_cat_eye_info_tv_doorbell)
    TextView tvDoorbell;
    @BindView(R.id.activity_cat_eye_info_ll_edit_name)
    LinearLayout llEditName;
    @BindView(R.id.activity_cat_eye_info_ll_doorbell)
    LinearLayout llDoorbell;
    @BindView(R.id.activity_cat_eye_info_ll_msg)
    LinearLayout llMsg;
    @BindView(R.id.activity_cat_eye_info_ll_monitoring)
    LinearLayout llMonitoring;
    @BindView(R.id.activity_cat_eye_info_ll_delete)
    LinearLayout llDelete;
    @BindView(R.id.activity_cat_eye_info_sl_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_cat_eye_info_tv_monitoring_status)
    TextView tvMonitoringStatus;
    /**
     * Read from the intent in init and dereferenced everywhere after it, including the online
     * observer, so it must be set before any event arrives; device_name is overwritten after a
     * successful rename.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Copy of OnlineStateEventCache taken by the last setCurrentDoorbellState call; it gates
     * video, both settings screens and delete.
     */
    private boolean isOnline = false;
    /**
     * True once the device is known to be absent from the platform's doorbell list, either after a
     * successful unbind or when getDoorbells finds no matching id; the delete dialog then skips
     * the unbind step and only calls delDevice.
     */
    private boolean isDelete = false;
    /**
     * Taken from the intent; when true the rename and delete rows are hidden and unbinding goes
     * through userUnbind instead of adminUnbindDoorbell.
     */
    private boolean isShare = false;
    private DoorbellManager doorbellManager;

    /**
     * Null until the first params response or update event; while null, taps on the doorbell and
     * monitoring rows do nothing.
     */
    private DoorbellModelParam doorbellModelParam;
    private DoorbellSensorParam doorbellSensorParam;
    /**
     * Created lazily on the first rename and reused afterwards; editDeviceName dismisses it after
     * a successful rename.
     */
    CameraPresetPopupWindow cameraPresetPopupWindow;
    /**
     * Rebuilt on every showDelDialog call so its click handler sees the current flags.
     */
    private CommonImgPopupWindow imgPopupWindow;

    /**
     * Registered in init with true and unregistered in onDestroy with false; each call passes the
     * set of accounts whose state changed.
     */
    OnlineStateChangeObserver mOnlineStateChangeObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> accounts) {
            //判断在线状态
            if (accounts == null) {
                // A null set carries no accounts, so the displayed state is left as it is.
                return;
            }

            for (String account : accounts) {
                // Only a change for this device's account redraws the status; the redraw reads the
                // cache, so a duplicate account in the set only repeats the same result.
                if (mDeviceInfo.device_no.equals(account)) {
                    setCurrentDoorbellState();
                }
            }
        }
    };

    /**
     * The extra keys "device_info" and "isShare" must match the keys init reads back.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo, boolean isShare) {
        Intent intent = new Intent(context, CatEyeInfoActivity.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("isShare", isShare);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cat_eye_info;
    }

    @Override
    public void init() {
        // The status bar is made transparent and drawn over, so the title bar below is grown to
        // keep its content clear of it.
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, false);

        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        // Height and top padding both grow by the status height. Example: a 150 px bar with a 60
        // px status bar becomes 210 px with 60 px more top padding, leaving the original 150 px
        // for the title content.
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        includeTitleFl.setPadding(includeTitleFl.getPaddingLeft(), includeTitleFl.getPaddingTop() + UIUtils.getStatusHeight(), includeTitleFl.getPaddingRight(), includeTitleFl.getPaddingBottom());

        // Must run before the name, the type and the observer's handler use mDeviceInfo.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        isShare = getIntent().getBooleanExtra("isShare", false);
        doorbellManager = new DoorbellManager();

        // A shared device cannot be renamed or deleted from this screen, so those rows are
        // removed.
        if (isShare) {
            llEditName.setVisibility(View.GONE);
            llDelete.setVisibility(View.GONE);
        }

        ivTop.setImageResource(R.mipmap.cat_eye_info_bg);
        tvName.setText(mDeviceInfo.device_name);
        tvType.setText(mDeviceInfo.type.name);

        // Pull-to-refresh asks the device to refresh, requests the params again and reloads the
        // list; the spinner is cleared at once because the results arrive later through RxBus and
        // HTTP callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommandControl.sendRefreshDoorbellCommand(mDeviceInfo.device_no);
                getDoorbellParams();
                getDoorbells();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Passing true registers the observer; onDestroy passes false with the same instance to
        // remove it.
        OnlineStateEventManager.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(mOnlineStateChangeObserver, true);

        // Every NIMMessageTextAction closes the loading dialog before the type check, so a reply
        // of any other command type also ends the startup spinner.
        addRxBusSubscribe(NIMMessageTextAction.class, new Action1<NIMMessageTextAction>() {
            @Override
            public void call(NIMMessageTextAction textAction) {
                dismiss();
                CommandJson commandJson = textAction.getParcelableExtra("command");
                // Only a params reply is handled; its flag field carries the JSON of both
                // parameter groups.
                if (!"doorbell_params_get_response".equals(commandJson.getCommandType())) {
                    return;
                }

                // A flag that does not parse gives null and the message is dropped, leaving the
                // cached params unchanged.
                DoorbellAllParam doorbellAllParam = GsonUtil.fromJson(commandJson.getFlag(), DoorbellAllParam.class);
                if (doorbellAllParam == null) {
                    return;
                }

                // Both groups are cached before the summaries are drawn, so the doorbell and
                // monitoring rows can pass them to their settings screens.
                doorbellModelParam = doorbellAllParam.getDoorbellModelParam();
                doorbellSensorParam = doorbellAllParam.getDoorbellSensorParam();

                getModeParamsSuccess(doorbellAllParam.getDoorbellModelParam());
                getSensorParamsSuccess(doorbellAllParam.getDoorbellSensorParam());
            }
        });

        // Either group in the event may be null; only the non-null ones replace the cached copy
        // and redraw their summary, and the other group keeps its current state.
        addRxBusSubscribe(CatEyeUpdataEvent.class, new Action1<CatEyeUpdataEvent>() {
            @Override
            public void call(CatEyeUpdataEvent catEyeUpdataEvent) {
                if (catEyeUpdataEvent.getDoorbellModelParam() != null) {
                    doorbellModelParam = catEyeUpdataEvent.getDoorbellModelParam();
                    getModeParamsSuccess(catEyeUpdataEvent.getDoorbellModelParam());
                }

                if (catEyeUpdataEvent.getDoorbellSensorParam() != null) {
                    doorbellSensorParam = catEyeUpdataEvent.getDoorbellSensorParam();
                    getSensorParamsSuccess(catEyeUpdataEvent.getDoorbellSensorParam());
                }
            }
        });

        // The status is drawn from the cache at once, before any change event arrives.
        setCurrentDoorbellState();
        // On the success path nothing in the login chain closes this dialog; it is closed when an
        // RxBus text action arrives.
        showLoadingDialog();

        // Startup chain: fetch the token, log in, store the credentials in `UserBean`, then
        // request the params and the doorbell list. A failure along this chain closes the loading
        // dialog opened just above.
        getCatEyeToken(EncryptUtils.getCatEyeAccountCode(UserBean.getInstance().getId()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer registered in init so it no longer refreshes this screen after
        // it is gone.
        OnlineStateEventManager.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(mOnlineStateChangeObserver, false);
    }

    @OnClick({R.id.iv_back, R.id.activity_cat_eye_info_btn_video, R.id.activity_cat_eye_info_ll_delete,
            R.id.activity_cat_eye_info_ll_doorbell, R.id.activity_cat_eye_info_ll_edit_name,
            R.id.activity_cat_eye_info_ll_monitoring, R.id.activity_cat_eye_info_ll_msg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_cat_eye_info_btn_video:
                // Video needs the device online and all four permissions; RxPermissions emits a
                // single combined result, so a denial of any permission makes the tap do nothing
                // and shows no message.
                if (isOnline) {
                    RxPermissions rxPermissions = new RxPermissions(mActivity);
                    rxPermissions
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA
                            )
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // The video screen gets the device number, display name
                                        // and model of the device type.
                                        CatEyeVideoActivity.toActivity(mActivity, mDeviceInfo.device_no, mDeviceInfo.device_name, mDeviceInfo.type.model);
                                    }
                                }
                            });

                } else {
                    showToast(R.string.device_cat_eye_device_not_online);
                }
                break;
            case R.id.activity_cat_eye_info_ll_doorbell:
                // Until params have arrived this row ignores taps silently; after that it opens
                // settings with the cached mode params when online, or shows a toast when offline.
                if (doorbellModelParam != null) {
                    if (isOnline) {
                        SetCatEyeDoorbellActivity.toActivity(mActivity, doorbellModelParam, mDeviceInfo.device_no);
                    } else {
                        showToast(R.string.device_cat_eye_device_not_online);
                    }
                }
                break;
            case R.id.activity_cat_eye_info_ll_edit_name:
                showEdtNamePop(mDeviceInfo.device_name);
                break;
            case R.id.activity_cat_eye_info_ll_monitoring:
                // Same rule as the doorbell row, using the cached sensor params.
                if (doorbellSensorParam != null) {
                    if (isOnline) {
                        SetCatEyeSensorActivity.toActivity(mActivity, doorbellSensorParam, mDeviceInfo.device_no);
                    } else {
                        showToast(R.string.device_cat_eye_device_not_online);
                    }
                }
                break;
            case R.id.activity_cat_eye_info_ll_delete:
                // Deleting is refused while the device is offline, whatever the isDelete state.
                if (isOnline) {
                    showDelDialog();
                } else {
                    showToast(R.string.device_cat_eye_device_not_online);
                }
                break;
            case R.id.activity_cat_eye_info_ll_msg:
                // The message list needs neither params nor online state; it gets a Doorbell that
                // carries only the name and the id.
                Doorbell info = new Doorbell();
                info.setDeviceName(mDeviceInfo.device_name);
                info.setDeviceId(mDeviceInfo.device_no);
                CatEyePushMsgActivity.toActivity(mActivity, info);
                break;
            default:
                break;
        }
    }

    // 获取门铃模式成功
    public void getModeParamsSuccess(DoorbellModelParam doorbellModelParam) {
        // Also called from both RxBus handlers in init; it only forwards to the renderer.
        initModeParams(doorbellModelParam);
    }

    /**
     * Builds a summary from the four mode flags: a flag of 1 adds its label and any other value is
     * skipped. Example: netPush 1, videotap 0, leaveMessage 1, videoCall 1 gives the net, message
     * and call labels joined by "、".
     */
    private void initModeParams(DoorbellModelParam doorbellModelParam) {
        String params = "";
        if (doorbellModelParam.getNetPush() == 1) {
            params += getString(R.string.cat_eye_doorbellModelParam_net);
        }
        if (doorbellModelParam.getVideotap() == 1) {
            // The separator goes in only when a label is already present, so the text never starts
            // with "、".
            if (!TextUtils.isEmpty(params)) {
                params += "、";
            }
            params += getString(R.string.cat_eye_doorbellModelParam_video);
        }
        if (doorbellModelParam.getLeaveMessage() == 1) {
            if (!TextUtils.isEmpty(params)) {
                params += "、";
            }
            params += getString(R.string.cat_eye_doorbellModelParam_message);
        }
        if (doorbellModelParam.getVideoCall() == 1) {
            if (!TextUtils.isEmpty(params)) {
                params += "、";
            }
            params += getString(R.string.cat_eye_doorbellModelParam_call);
        }

        // When no flag is 1 the summary row is hidden rather than left empty.
        if (!TextUtils.isEmpty(params)) {
            tvDoorbell.setText(params);
            tvDoorbell.setVisibility(View.VISIBLE);
        } else {
            tvDoorbell.setVisibility(View.GONE);
        }

    }

    // 获取远程监控参数成功
    public void getSensorParamsSuccess(DoorbellSensorParam doorbellSensorParam) {
        initSensorParams(doorbellSensorParam);
    }

    /**
     * The monitor flag sets both the status text and its selected state; the detail list is shown
     * only when the monitor flag is 1.
     */
    private void initSensorParams(DoorbellSensorParam doorbellSensorParam) {

        tvMonitoringStatus.setText(doorbellSensorParam.getMonitor() == 1 ? R.string.device_cat_eye_set_start : R.string.device_cat_eye_set_end);
        tvMonitoringStatus.setSelected(doorbellSensorParam.getMonitor() == 1);

        // With the monitor on but none of the four detail flags equal to 1, params stays empty and
        // the row is hidden, as it is when the monitor is off.
        if (doorbellSensorParam.getMonitor() == 1) { //打开时
            String params = "";
            if (doorbellSensorParam.getNetPush() == 1) {
                params += getString(R.string.cat_eye_sensorParams_net);
            }
            if (doorbellSensorParam.getVideotap() == 1) {
                if (!TextUtils.isEmpty(params)) {
                    params += "、";
                }
                params += getString(R.string.cat_eye_sensorParams_video);
            }

            if (doorbellSensorParam.getVideoCall() == 1) {
                if (!TextUtils.isEmpty(params)) {
                    params += "、";
                }
                params += getString(R.string.cat_eye_sensorParams_call);
            }

            if (doorbellSensorParam.getRingAlarm() == 1) {
                if (!TextUtils.isEmpty(params)) {
                    params += "、";
                }
                params += getString(R.string.cat_eye_sensorParams_bell);
            }

            if (!TextUtils.isEmpty(params)) {
                tvMonitoring.setText(params);
                tvMonitoring.setVisibility(View.VISIBLE);
            } else {
                tvMonitoring.setVisibility(View.GONE);
            }
        } else {
            tvMonitoring.setVisibility(View.GONE);
        }

    }

    private void setCurrentDoorbellState() {
        // Reads the cache rather than the event payload, so repeated calls give the same result
        // until the cache changes.
        isOnline = OnlineStateEventCache.isOnline(mDeviceInfo.device_no);
        if (isOnline) {
            tvStatus.setText(R.string.device_status_online);
        } else {
            tvStatus.setText(R.string.device_status_un_online);
        }

        // The selected state follows isOnline, the same way tvMonitoringStatus follows the monitor
        // flag.
        tvStatus.setSelected(isOnline);
    }

    //解绑用户
    public void userUnbind() {

        // Unbind path for shared devices; on success the dialog stays open through delDevice,
        // whose callbacks close it.
        showLoadingDialog();

        UserDoorbellRequest userRequest = new UserDoorbellRequest(UserBean.getInstance().getCateye_userid(),
                mDeviceInfo.device_no);

        HttpAction.getHttpAction().unbindDoorbell(userRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onFailure(int errorCode, String desc) {
                dismiss();
                Toast.makeText(getBaseContext(), "解绑失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                // isDelete is set before delDevice runs, so if the backend delete fails a retry
                // from the dialog skips the unbind and repeats only delDevice.
                isDelete = true;
                delDevice();
            }
        });
    }

    //解绑管理员
    public void adminUnbindDoorbell() {

        // Unbind path for owned devices; it sends the same request shape as userUnbind to a
        // different endpoint and then continues the same way.
        showLoadingDialog();

        UserDoorbellRequest userRequest = new UserDoorbellRequest(UserBean.getInstance().getCateye_userid(),
                mDeviceInfo.device_no);

        HttpAction.getHttpAction().adminUnbindDoorbell(userRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onFailure(int errorCode, String desc) {
                dismiss();
                Toast.makeText(getBaseContext(), "解绑失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                isDelete = true;
                delDevice();
            }
        });
    }

    //获取所有设备
    public void getDoorbells() {

        // Needs the user id, token and nickname that loginCatEye stored in UserBean; it runs after
        // login and on every pull-to-refresh.
        UserRequest userRequest = new UserRequest();
        userRequest.setUserId(UserBean.getInstance().getCateye_userid());
        userRequest.setAccessToken(UserBean.getInstance().getCateye_token());
        userRequest.setUserName(UserBean.getInstance().getCateye_nickname());

        HttpAction.getHttpAction().getDoorbells(userRequest, new OnHttpRequestListener<List<Doorbell>>() {
            @Override
            public void onFailure(int errorCode, String desc) {

            }

            @Override
            public void onSuccess(List<Doorbell> doorbells) {
                // A null list leaves isDelete unchanged, while an empty list marks the device as
                // absent.
                if (doorbells == null) {
                    return;
                }

                int size = doorbells.size();
                boolean isHave = false;
                for (int i = 0; i < size; i++) {
                    // Matches by device id against device_no, and the first match ends the search.
                    if (doorbells.get(i).getDeviceId().equals(mDeviceInfo.device_no)) {
                        isHave = true;
                        break;
                    }
                }

                // Recomputed on each load, so a device that reappears in the list sets isDelete
                // back to false.
                isDelete = !isHave;
            }
        });

    }

    //获取门铃信息
    public void getDoorbellParams() {
        // Only sends the command; the reply arrives as a NIMMessageTextAction and is handled by
        // the subscriber set up in init.
        CommandControl.getDoorbellParamsCommand(mDeviceInfo.device_no);
    }

    /**
     * Removes the device record from the app backend by mDeviceInfo.id; on success it posts
     * DelDevice on RxBus and closes the screen, and on failure the screen and isDelete stay as
     * they were.
     */
    private void delDevice() {
        Subscription subscription = RetrofitHelper.getInstance().delDevice(mDeviceInfo.id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            doSuccess();
                            // The event is posted before finish, so subscribers learn of the
                            // deletion while this screen is closing.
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
     * Rejects an empty name first, then a name made only of space characters; for example "   "
     * becomes empty once spaces are removed and is refused before any request is sent.
     */
    private void editDeviceName(String name) {
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.please_input_dev_name);
            return;
        }
        if (TextUtils.isEmpty(name.replace(" ", ""))) {
            showToast(R.string.input_no_all_space);
            return;
        }

        // The loading dialog opens only after validation passes, so rejected input never leaves it
        // showing.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().editDeviceName(mDeviceInfo.id, name)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            doSuccess();
                            // Local state changes only after the server confirms: the cached name,
                            // the title, and an RxBus post of the updated DeviceInfo for other
                            // screens.
                            mDeviceInfo.device_name = name;
                            tvName.setText(name);
                            RxBus.getDefault().post(mDeviceInfo);
                            // Not null here, because editDeviceName is reached only through this
                            // popup's right-button callback.
                            cameraPresetPopupWindow.dismiss();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }

    /**
     * Builds the rename popup once; its right button passes the entered text to editDeviceName.
     */
    private void showEdtNamePop(String name) {
        if (cameraPresetPopupWindow == null) {
            cameraPresetPopupWindow = new CameraPresetPopupWindow(this);

            cameraPresetPopupWindow.setTitle(getString(R.string.add_camera_dev_name));
            cameraPresetPopupWindow.setTips(getString(R.string.please_input_dev_name));
            cameraPresetPopupWindow.setCleanVisibility(true);
            cameraPresetPopupWindow.setRightClickCall(new CameraPresetPopupWindow.OnRightClickCall() {
                @Override
                public void onClick(String name, int position) {
                    editDeviceName(name);
                }
            });
        }

        String s;
        // The prefilled text keeps at most seven characters. Example: "FrontDoor1" is shown as
        // "FrontDo".
        if (name.length() > 7) {
            s = name.substring(0, 7);
        } else {
            s = name;
        }

        cameraPresetPopupWindow.setName(s);
        showPopup(cameraPresetPopupWindow);
    }

    //显示删除设备窗口
    private void showDelDialog() {
        // Confirmation popup with red text; its right button starts the unbind or delete flow and
        // closes the popup right away while the requests run.
        imgPopupWindow = new CommonImgPopupWindow.Builder(this)
                .setContent(getString(R.string.device_cat_eye_delete_tips))
                .setContentTextColor("#FF0000")
                .setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Not yet unbound: shared devices use userUnbind and owned ones
                        // adminUnbindDoorbell, and both go on to delDevice on success; already
                        // unbound: only the backend delete is repeated.
                        if (!isDelete) {
                            if (isShare) {
                                userUnbind();
                            } else {
                                adminUnbindDoorbell();
                            }
                        } else {
                            delDevice();
                        }
                        imgPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(imgPopupWindow);
    }

    private void showPopup(final PopupWindow popupWindow) {
        // Dims the activity window to 0.4 alpha with FLAG_DIM_BEHIND while a popup shows; the
        // dismiss listener restores full alpha and clears the flag. Both the rename and delete
        // popups use it.
        final WindowManager.LayoutParams wlAlpha = this.getWindow().getAttributes();
        //指定透明度【0.0f,1.0f】
        wlAlpha.alpha = 0.4f;
        //应用一个透明度
        this.getWindow().setAttributes(wlAlpha);
        //给Window添加一个标记
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //显示叠层
        popupWindow.showAtLocation((View) swipeRefreshLayout.getParent(), Gravity.CENTER, 0, -100);
        //监听popupwindo的消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Alpha is set back to 1.0 and the dim flag is cleared, so the window is undimmed
                // whichever way the popup closes.
                WindowManager.LayoutParams wlAlpha = CatEyeInfoActivity.this.getWindow().getAttributes();
                //指定透明度【0.0f,1.0f】
                wlAlpha.alpha = 1.0f;
                //清除Window的标记
                CatEyeInfoActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                //应用此透明度
                CatEyeInfoActivity.this.getWindow().setAttributes(wlAlpha);
            }
        });
    }

    //登录猫眼平台
    public void loginCatEye(String userId, String token, String nickname) {
        // On success it stores the nickname together with the account and token returned by the
        // login, not the arguments passed in, then requests the params and the doorbell list; on
        // failure it only closes the loading dialog.
        LoginInfo loginInfo = new LoginInfo(userId, token);
        HttpAction.getHttpAction().login(loginInfo, new OnHttpRequestListener<LoginInfo>() {
            @Override
            public void onFailure(int errorCode, String desc) {
                dismiss();
            }

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                UserBean.getInstance().setCateye_nickname(nickname);
                UserBean.getInstance().setCateye_userid(loginInfo.getAccount());
                UserBean.getInstance().setCateye_token(loginInfo.getToken());

                getDoorbellParams();
                getDoorbells();
            }
        });
    }

    //获取猫眼平台登录token
    public void getCatEyeToken(String nickname) {
        // The nickname is the account code that init derives from the user id; on success the
        // returned user id and access token go to loginCatEye together with the same nickname.
        TokenRequest tokenRequest = new TokenRequest(nickname);
        HttpAction.getHttpAction().getToken(tokenRequest, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onFailure(int errorCode, String desc) {
                dismiss();
            }

            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                loginCatEye(tokenResponse.getUserId(), tokenResponse.getAccessToken(), nickname);
            }
        });
    }
}
