/*
 * Acts as the settings hub for one camera: it shows the name, recording state and SD card space,
 * opens sub-screens for info, Wi-Fi, password, recording and TF card, and can rename or delete the
 * device. Name and delete changes go to the server through RetrofitHelper, and success is
 * broadcast on RxBus. Device state comes from NetDevManager: onResume sends three config requests,
 * and onCfgMsg fills the views as messages arrive. The recording and TF rows pass the label text
 * currently shown to their sub-screens, so these labels set the next screen's starting state. For
 * a shared device, the delete button is hidden and name taps do nothing.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.AppManager;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;

import rx.Subscription;
import rx.functions.Action1;

public class CameraSetActivity extends BaseActivity implements NetDevManager.CBOnCfgMsg {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_camera_set_ll_name)
    LinearLayout llName;
    @BindView(R.id.activity_camera_set_ll_info)
    LinearLayout llInfo;
    @BindView(R.id.activity_camera_set_ll_wifi)
    LinearLayout llWifi;
    @BindView(R.id.activity_camera_set_ll_pwd)
    LinearLayout llPwd;
    @BindView(R.id.activity_camera_set_ll_video)
    LinearLayout llVideo;
    @BindView(R.id.activity_camera_set_btn_delete)
    Button btnDelete;
    @BindView(R.id.activity_camera_set_ll_tf)
    LinearLayout llTf;
    @BindView(R.id.activity_camera_set_tv_name)
    TextView tvName;
    @BindView(R.id.activity_camera_set_tv_info)
    TextView tvInfo;
    @BindView(R.id.activity_camera_set_tv_wifi)
    TextView tvWifi;
    @BindView(R.id.activity_camera_set_tv_pwd)
    TextView tvPwd;
    @BindView(R.id.activity_camera_set_tv_video)
    TextView tvVideo;
    @BindView(R.id.activity_camera_set_tv_tf)
    TextView tvTf;
    /**
     * Built on the first rename tap and reused after that, so its title, hint and callback are set
     * only once.
     */
    CameraPresetPopupWindow cameraPresetPopupWindow;
    private DeviceInfo mDeviceInfo;
    private CommonPopupWindow commonPopupWindow;
    private NetDevManager.DevNode devNode;
    /**
     * True when the camera came as a share; rename is then ignored and the delete button hidden.
     */
    boolean isShare;
    /**
     * Latest parsed device messages, each replaced when a new message of its kind arrives.
     */
    CppStruct.SMsgAVIoctrlListWifiApResp listWifiApResp;
    CppStruct.SMsgAVIoctrlGetRecordResp getRecordResp;
    CppStruct.SMsgAVIoctrlGetSDCardResp getSDCardResp;

    public static void toActivity(Context context, DeviceInfo deviceInfo,boolean isShare) {
        Intent intent = new Intent(context, CameraSetActivity.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("isShare", isShare);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_set;
    }

    @Override
    public void init() {
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        isShare=getIntent().getBooleanExtra("isShare",false);
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);

        tvTitle.setText(R.string.setting);
        tvName.setText(mDeviceInfo.device_name);

        if(isShare)
            btnDelete.setVisibility(View.GONE);

        // When this event arrives, the new login is copied into mDeviceInfo and the node is
        // fetched again, so later config requests and sub-screens use the updated credentials and
        // node.
        addRxBusSubscribe(RestartAddDevEvent.class, new Action1<RestartAddDevEvent>() {
            @Override
            public void call(RestartAddDevEvent restartAddDevEvent) {
                mDeviceInfo.conn_user=restartAddDevEvent.conn_user;
                mDeviceInfo.conn_pwd=restartAddDevEvent.conn_pwd;
                devNode= NetDevManager.getInstance().getNode(mDeviceInfo.device_no);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a sub-screen, such as after changing the
        // recording schedule, reads the device state again.
        NetDevManager.getInstance().setConfigCB(this);
        // request SD card, record and wifi list information
        NetDevManager.getInstance().setConfig(devNode, 2134, null);
        NetDevManager.getInstance().setConfig(devNode, 786, null);
        NetDevManager.getInstance().setConfig(devNode, 832, null);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so device messages stop reaching this destroyed activity.
        NetDevManager.getInstance().clearConfigCB(this);
        devNode = null;
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_set_ll_name, R.id.activity_camera_set_ll_info, R.id.activity_camera_set_ll_wifi, R.id.activity_camera_set_ll_pwd, R.id.activity_camera_set_ll_video, R.id.activity_camera_set_btn_delete, R.id.activity_camera_set_ll_tf})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_set_ll_name:
                if(!isShare)
                    showEdtNamePop(mDeviceInfo.device_name);
                break;
            case R.id.activity_camera_set_ll_info:
                CameraSetInfoActivity.toActivity(this,mDeviceInfo);
                break;
            case R.id.activity_camera_set_ll_wifi:
                CameraInfoSetWifiActivity.toActivity(this,mDeviceInfo);
                break;
            case R.id.activity_camera_set_ll_pwd:
                CameraSetPwdActivity.toActivity(this,mDeviceInfo);
                break;
            case R.id.activity_camera_set_ll_video:
                // The record screen gets true only when tvVideo shows exactly the R.string.open
                // text; any other label text gives false.
                CameraRecordSetActivity.toActivity(this,mDeviceInfo,tvVideo.getText().toString().equals(getString(R.string.open)));
                break;
            case R.id.activity_camera_set_ll_tf:
                // Passes the free/total text built in onCfgMsg, or whatever the label held if no
                // 2135 message has arrived yet.
                CameraTFSetActivity.toActivity(this,mDeviceInfo,tvTf.getText().toString());
                break;
            case R.id.activity_camera_set_btn_delete:
                showDelDialog();
                break;
        }
    }

    private void showDelDialog() {
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.camera_set_delete_tips))
                .setContentTextColor("#FF0000")
                .setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete request starts before the confirmation popup closes; its
                        // result arrives later in delDevice's subscriber.
                        delDevice();
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    private void showEdtNamePop(String content) {
        if(cameraPresetPopupWindow==null){
            cameraPresetPopupWindow = new CameraPresetPopupWindow(this);
            cameraPresetPopupWindow.setTitle(getString(R.string.add_camera_dev_name));
            cameraPresetPopupWindow.setTips(getString(R.string.please_input_dev_name));
            cameraPresetPopupWindow.setCleanVisibility(true);
            cameraPresetPopupWindow.setRightClickCall(new CameraPresetPopupWindow.OnRightClickCall() {
                @Override
                public void onClick(String name,int position) {
                    editDeviceName(name);
                }
            });
        }
        // Prefills at most 7 characters of the current name, e.g. "Living room cam" becomes
        // "Living "; shorter names are used whole.
        String newStr=content.length()>7?content.substring(0, 7):content;
        cameraPresetPopupWindow.setName(newStr);

        showPopup(cameraPresetPopupWindow);
    }
    private void showPopup(PopupWindow popupWindow){
        //设置透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims this activity's window to 40% opacity while the popup is open; the dismiss listener
        // below restores full opacity and clears the dim flag.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchored on the title's grandparent view, centered, and shifted 100 pixels up.
        popupWindow.showAtLocation((View) tvTitle.getParent().getParent(), Gravity.CENTER, 0, -100);
        //设置pop关闭事件，关闭时透明度置为1不透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void delDevice() {
        Subscription subscription = RetrofitHelper.getInstance().delDevice(mDeviceInfo.id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // On success the device is removed from NetDevManager and all connections
                        // are dropped before DelDevice is posted; AppManager then closes the top
                        // activities so no screen for the deleted camera stays open.
                        if (dataInfo.success()) {
                            NetDevManager.getInstance().delDev(mDeviceInfo.device_no);
                            NetDevManager.getInstance().disconnectAll();
                            doSuccess();
                            RxBus.getDefault().post(new DelDevice());
                            AppManager.getInstance().killAllTopActivity();
                        } else {
                            // On a refusal only the server message is shown, and the device stays
                            // registered locally.
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void editDeviceName(String content) {
        // Only the plain space character is stripped for this check, e.g. "   " becomes "" and is
        // rejected, while "a b" passes and is sent as typed.
        if (TextUtils.isEmpty(content.replace(" ",""))) {
            showToast(R.string.input_no_all_space);
            return;
        }
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().editDeviceName(mDeviceInfo.id, content)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // dismiss() runs on both paths to end the loading dialog shown above; the
                        // rename popup stays open on failure so the user can try again.
                        dismiss();
                        if (dataInfo.success()) {
                            doSuccess();
                            // The local copy, the label and any RxBus subscribers to DeviceInfo
                            // get the new name only after the server reports success.
                            mDeviceInfo.device_name = content;
                            tvName.setText(content);
                            RxBus.getDefault().post(mDeviceInfo);
                            cameraPresetPopupWindow.dismiss();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    @Override
    public void onCfgMsg(String devID, int ioctrl, byte[] data) {
        switch (ioctrl) {
            case 833:
                listWifiApResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlListWifiApResp.class);

                break;
            case 787:
                getRecordResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetRecordResp.class);
                // Any nonzero recordType shows as open, matching how CameraRecordSetActivity reads
                // the same field.
                tvVideo.setText(getRecordResp.recordType == 0 ? R.string.close : R.string.open);
                break;
            case 2135:
                getSDCardResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetSDCardResp.class);
                // Each value is divided by 1024 and rounded to two decimals: multiply by 100, add
                // 0.5, truncate to int, divide by 100; e.g. size 30000 gives 2929.6875 + 0.5,
                // truncated to 2930, shown as "29.3G".
                String sum = (((int) ((getSDCardResp.size * 100 / 1024f) + 0.5f)) / 100f) + "G";
                String num = (((int) ((getSDCardResp.free * 100 / 1024f) + 0.5f)) / 100f) + "G";
                // Shown as free over total, e.g. "12.5G/29.3G", which is the text later passed to
                // CameraTFSetActivity.
                tvTf.setText(num+"/"+sum);
                break;
        }
    }
}
