/*
 * Binds a cat-eye doorbell to the cat-eye user id of the current UserBean in three steps. The add
 * button takes the ID typed or scanned into mEdtId, sends a bind command through CommandControl,
 * and waits for the device's bind_doorbell_response, which arrives as an NIMMessageTextAction on
 * RxBus. Flag "1" triggers the bindDoorbell HTTP call. Its success sets isAdd and calls addDevice,
 * which registers the device with the backend through RetrofitHelper. The loading dialog opened by
 * sendBindRequest stays up across these steps and is dismissed by whichever callback ends the
 * attempt.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.command.ndk.CommandControl;
import cn.garlefen.nimlib.entity.CommandJson;
import cn.garlefen.nimlib.entity.UserDoorbellRequest;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.activity.SuccessResultActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceIdInfo;
import com.selnolix.safe.kangjia.device.cateye.event.NIMMessageTextAction;
import com.selnolix.safe.kangjia.event.RefreshDeviceList;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import rx.Subscription;
import rx.functions.Action1;

public class AddCatEyeActivity extends BaseActivity {

    @BindView(R.id.activity_add_cateye_edt_id)
    EditText mEdtId;
    @BindView(R.id.activity_add_cateye_img_scan)
    ImageView mImgScan;
    @BindView(R.id.activity_add_cateye_btn_add)
    Button mBtnAdd;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;

    /**
     * Copied from mEdtId on each add press. It is the filter key for incoming bind responses and
     * the ID passed to both binding calls.
     */
    String deviceId;

    /**
     * Read from the extra that toActivity writes under the MachineInfo simple class name; its name
     * and id are passed to addDevice.
     */
    MachineInfo machineInfo;

    /**
     * 打开二维码界面请求码
     **/
    final int REQUEST_CODE = 12;

    public static void toActivity(Context context, MachineInfo machineInfo) {
        Intent intent = new Intent(context, AddCatEyeActivity.class);
        intent.putExtra(MachineInfo.class.getSimpleName(), machineInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_cateye;
    }

    @Override
    public void init() {
        machineInfo = getIntent().getParcelableExtra(MachineInfo.class.getSimpleName());

        tvTitle.setText(R.string.device_add_title);

        mEdtId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = mEdtId.getText().toString();
                // Empty text disables the add button. sendBindRequest still checks for an empty ID
                // on its own.
                mBtnAdd.setEnabled(!TextUtils.isEmpty(code));
            }
        });

        addRxBusSubscribe(NIMMessageTextAction.class, new Action1<NIMMessageTextAction>() {
            @Override
            public void call(NIMMessageTextAction nimMessageTextAction) {
                CommandJson commandJson = nimMessageTextAction.getParcelableExtra("command");
                String fromAccount = nimMessageTextAction.getStringExtra("from_account");
                // deviceId is null until the add button is pressed, so every message before that
                // is ignored. The sender is compared with deviceId regardless of letter case.
                if (!fromAccount.equalsIgnoreCase(deviceId)) return;
                // Other command types from the device are dropped without touching the loading
                // dialog.
                if (commandJson.getCommandType().equals("bind_doorbell_response")) {
                    switch (commandJson.getFlag()) {
                        case "0":
                            //门铃拒绝绑定
                            dismiss();
                            Toast.makeText(getBaseContext(), "设备拒绝绑定", Toast.LENGTH_SHORT).show();
                            break;
                        case "1":
                            //门铃开始绑定,此时去绑定猫眼账户id
                            bindDoorbell();
                            break;
                        case "2":
                            //门铃已被绑定
                            dismiss();
                            Toast.makeText(getBaseContext(), "设备已被绑定", Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            //猫眼网络存在问题
                            dismiss();
                            Toast.makeText(getBaseContext(), "猫眼网络存在问题", Toast.LENGTH_SHORT).show();
                            break;
                        // An unrecognised flag only closes the dialog and shows the user no
                        // message.
                        default:
                            dismiss();
                            break;
                    }
                }
            }
        });
    }


    @OnClick({R.id.iv_back, R.id.activity_add_cateye_img_scan, R.id.activity_add_cateye_btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_add_cateye_img_scan:
                RxPermissions rxPermissions = new RxPermissions(this);
                // Scanning needs the camera permission. If it is denied, doFailed runs instead of
                // opening CaptureActivity.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent(AddCatEyeActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            doFailed();
                        }
                    }
                });
                break;
            case R.id.activity_add_cateye_btn_add:
                deviceId = mEdtId.getText().toString();
                // Once bindDoorbell has succeeded, isAdd stays true. A retry after a failed
                // addDevice therefore skips the device handshake and goes straight to backend
                // registration.
                if (!isAdd)
                    sendBindRequest();
                else
                    addDevice();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CODE) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type 1 carries the decoded text in result_string, and 2 shows a
                // decode-failure toast. Any other value, or a null intent or bundle, leaves the
                // field unchanged.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    mEdtId.setText(result);
                    // Moves the cursor after the scanned text. Setting the text also runs the
                    // watcher, which enables the add button when the result is non-empty.
                    mEdtId.setSelection(mEdtId.getText().toString().length());
                } else if (bundle.getInt("result_type") == 2) {
                    showToast("解析二维码失败");
                }
            }
        }
    }

    /**
     * 发送ndk绑定请求
     */
    public void sendBindRequest() {
        if (TextUtils.isEmpty(deviceId)) return;
        // Only sends the command. The device's answer comes back asynchronously through the RxBus
        // subscription set up in init.
        CommandControl.sendBindCommand(deviceId, UserBean.getInstance().getCateye_userid());
        showLoadingDialog();
    }

    /**
     * 绑定猫眼
     */
    public void bindDoorbell() {
        final UserDoorbellRequest userDoorbellRequest = new UserDoorbellRequest(UserBean.getInstance().getCateye_userid(), deviceId);
        HttpAction.getHttpAction().bindDoorbell(userDoorbellRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onFailure(int errorCode, String desc) {
                dismiss();
                // Error code 302 gets the same already-bound message as device flag "2"; other
                // failures show the listener's description.
                if (errorCode == 302) {
                    Toast.makeText(getBaseContext(), "设备已被绑定", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), "绑定失败：" + desc, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                // The flag is set before addDevice, so it stays set even if that registration then
                // fails.
                isAdd = true;
                addDevice();
            }
        });
    }

    boolean isAdd = false;

    private void addDevice() {
        Subscription subscription = RetrofitHelper.getInstance().addDevice(
                machineInfo.name, machineInfo.id, "0", deviceId, "")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<DeviceIdInfo>>() {
                    @Override
                    public void onError(Throwable e) {

                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<DeviceIdInfo> dataInfo) {
                        dismiss();
                        // An unsuccessful response keeps the screen open and shows its msg,
                        // whereas onError closes the dialog and calls doFailed.
                        if (dataInfo.success()) {
                            /** 刷新绑定设备列表 */
                            RxBus.getDefault().post(new RefreshDeviceList());
                            SuccessResultActivity.toActivity(AddCatEyeActivity.this);
                            // Finishing after starting the success screen removes this screen from
                            // the back stack.
                            finish();
                        } else
                            showToast(dataInfo.msg());
                    }
                });
        addSubscrebe(subscription);
    }
}
