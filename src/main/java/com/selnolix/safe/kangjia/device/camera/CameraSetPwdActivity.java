/*
 * Changes the login password stored on a camera and then saves it to the server. The sure button
 * checks both fields and sends a password-change struct to the device node through NetDevManager.
 * The device's answer arrives later in onCfgMsg, which on success updates the local record,
 * registers the device again with the new password, posts a RestartAddDevEvent and calls the
 * server through setPwd. The screen closes only when the server reports success. The config
 * callback is registered in onResume and removed in onDestroy.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;
import com.vs98.tsclient.dao.DevItem;

import rx.Subscription;

public class CameraSetPwdActivity extends BaseActivity implements NetDevManager.CBOnCfgMsg, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.activity_camera_set_pwd_tv_name)
    TextView tvName;
    @BindView(R.id.activity_camera_set_pwd_edit_pwd)
    EditText editPwd;
    @BindView(R.id.activity_camera_set_pwd_cb_pwd)
    CheckBox cbPwd;
    @BindView(R.id.activity_camera_set_pwd_edit_pwd_sure)
    EditText editPwdSure;
    @BindView(R.id.activity_camera_set_pwd_cb_pwd_sure)
    CheckBox cbPwdSure;
    @BindView(R.id.activity_camera_set_pwd_btn_sure)
    Button btnSure;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    private DeviceInfo mDeviceInfo;
    /**
     * Node the password request is sent to; looked up by device number in init and dropped in
     * onDestroy.
     */
    private NetDevManager.DevNode devNode;

    /**
     * specific跳转
     *
     * @param context
     * @param deviceInfo 设备
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CameraSetPwdActivity.class);
        intent.putExtra("device_info", deviceInfo);
        context.startActivity(intent);
    }

    /**
     * 布局XML
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_set_pwd;
    }

    /**
     * 初始化设置
     */
    @Override
    public void init() {
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);
        tvTitle.setText(R.string.camera_set_pwd);
        tvName.setText(mDeviceInfo.conn_user);
        // Both checkboxes share this activity's onCheckedChanged, which tells them apart by view
        // id.
        cbPwd.setOnCheckedChangeListener(this);
        cbPwdSure.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetDevManager.getInstance().setConfigCB(this);
    }

    @Override
    protected void onDestroy() {
        NetDevManager.getInstance().clearConfigCB(this);
        devNode = null;
        super.onDestroy();
    }

    /**
     * 绑定事件
     *
     * @param view
     */
    @OnClick({R.id.iv_back, R.id.activity_camera_set_pwd_btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_set_pwd_btn_sure: //完成
                //密码
                String pwd = editPwd.getText().toString();
                //密码确认
                String pwd_sure = editPwdSure.getText().toString();

                // Checks run in order and only the first failure is shown: empty password, empty
                // confirmation, fewer than 5 characters, then mismatch; "abcd"/"abcd" fails the
                // length check, while "abcde"/"abcdf" fails only on mismatch.
                if (TextUtils.isEmpty(pwd)) {
                    showToast(R.string.please_input_camera_pwd);
                } else if (TextUtils.isEmpty(pwd_sure)) {
                    showToast(R.string.please_pwd_sure);
                } else if (pwd.length() < 5) {
                    showToast(R.string.please_input_camera_pwd_max);
                } else if (!pwd.equals(pwd_sure)) {
                    showToast(R.string.pwd_no_pwd_sure);
                } else {
                    showLoadingDialog();
                    // Kept in a field because the device reply arrives later in onCfgMsg, where
                    // this value becomes the saved password.
                    pwd_set = pwd;

                    // The request carries the user, the currently stored password as the old one
                    // and the new password, each copied into the struct's byte fields before
                    // toBuffer serialises it.
                    final CppStruct.SMsgAVIoctrlSetPasswdReq setPasswdReq = new CppStruct.SMsgAVIoctrlSetPasswdReq();
                    CppStruct.string2Bytes(setPasswdReq.user, mDeviceInfo.conn_user);
                    CppStruct.string2Bytes(setPasswdReq.oldpasswd, mDeviceInfo.conn_pwd);
                    CppStruct.string2Bytes(setPasswdReq.newpasswd, pwd);
                    NetDevManager.getInstance().setConfig(devNode, 818, CppStruct.toBuffer(setPasswdReq));
                }
                break;
        }
    }

    /**
     * Password waiting for the device's answer; each valid submit overwrites it.
     */
    String pwd_set;
    CppStruct.SMsgAVIoctrlSetPasswdResp setPasswdResp;

    @Override
    public void onCfgMsg(String devID, int cfgID, byte[] data) {
        switch (cfgID) {
            case 819: //设置设备密码应答
                dismiss();
                setPasswdResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlSetPasswdResp.class);
                // A result of 0 counts as success; any other value leaves the stored password
                // unchanged and shows a failure toast.
                if (setPasswdResp.result == 0) {
                    // The in-memory record takes the new password at once, before the server
                    // update in setPwd and whatever its outcome.
                    mDeviceInfo.conn_pwd = pwd_set;
                    setPwd(pwd_set);
                    // Registers a DevItem built from the record's number, name and user, paired
                    // with the new password.
                    DevItem devItem = new DevItem();
                    devItem.setDevID(mDeviceInfo.device_no);
                    devItem.setDevName(mDeviceInfo.device_name);
                    devItem.setUser(mDeviceInfo.conn_user);
                    devItem.setPass(pwd_set);
                    NetDevManager.getInstance().addDev(devItem);

                    RxBus.getDefault().post(new RestartAddDevEvent(mDeviceInfo.conn_user, pwd_set));
                } else {
                    showToast(R.string.pwd_set_fail);
                }
                break;
        }
    }

    private void setPwd(String pwd) {
        // Sends the new password for this device id to the server and hands the subscription to
        // addSubscrebe; the screen finishes only on a successful response, otherwise the server's
        // message is shown.
        Subscription subscription = RetrofitHelper.getInstance().camera_update_password(mDeviceInfo.id, pwd).compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
            @Override
            public void onError(Throwable e) {
                CameraSetPwdActivity.this.dismiss();
                CameraSetPwdActivity.this.doFailed();
            }

            @Override
            public void onNext(DataInfo dataInfo) {
                CameraSetPwdActivity.this.dismiss();
                if (dataInfo.success()) {
                    CameraSetPwdActivity.this.showToast(R.string.pwd_set_success);
                    CameraSetPwdActivity.this.finish();
                } else {
                    CameraSetPwdActivity.this.showToast(dataInfo.msg());
                }
            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.activity_camera_set_pwd_cb_pwd: //密码*
                //是否有选中*
                if (isChecked) {
                    //显示密码
                    editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //验证编辑框是否有内容*
                if (!TextUtils.isEmpty(editPwd.getText().toString())) {
                    //设置密码框光标位置*
                    editPwd.setSelection(editPwd.getText().toString().length());
                }
                break;
            case R.id.activity_camera_set_pwd_cb_pwd_sure: //密码确认*
                if (isChecked) {
                    editPwdSure.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editPwdSure.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after the display change; skipped when
                // the field is empty.
                if (!TextUtils.isEmpty(editPwdSure.getText().toString()))
                    editPwdSure.setSelection(editPwdSure.getText().toString().length());
                break;
        }
    }
}
