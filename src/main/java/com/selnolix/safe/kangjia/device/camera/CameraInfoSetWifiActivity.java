/*
 * Sends a new Wi-Fi SSID and password to the camera named in the DeviceInfo extra. The screen
 * registers itself as the NetDevManager config callback in onResume and removes itself in
 * onDestroy. The request goes out through setConfig with type 0x0342 once the input is valid and
 * the device is online. A config message of type 0x0343 arriving at onCfgMsg is decoded, and its
 * result code decides between a success toast with finish and a failure toast.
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
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;

public class CameraInfoSetWifiActivity extends BaseActivity implements
        NetDevManager.CBOnCfgMsg {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_wifi)
    TextView tvWifi;
    @BindView(R.id.activity_camera_set_wifi_edt_wifi)
    EditText edtWifi;
    @BindView(R.id.tv_pwd)
    TextView tvPwd;
    @BindView(R.id.activity_camera_set_wifi_edt_pwd)
    EditText edtPwd;
    @BindView(R.id.activity_camera_set_wifi_cb_pwd)
    CheckBox cbPwd;
    @BindView(R.id.activity_camera_set_wifi_btn_next)
    Button btnNext;

    private DeviceInfo mDeviceInfo;

    private NetDevManager.DevNode devNode;

    /**
     * Holds the most recently decoded Wi-Fi reply from onCfgMsg.
     */
    CppStruct.SMsgAVIoctrlSetWifiResp sMsgAVIoctrlSetWifiResp;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_info_set_wifi;
    }

    @Override
    public void init() {
        setTitleText(R.string.title_set_wifi);
        // The key "deviceInfo" must match the one used in toActivity.
        mDeviceInfo = getIntent().getParcelableExtra("deviceInfo");
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);
        cbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    edtPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                if (!TextUtils.isEmpty(edtPwd.getText().toString()))
                    edtPwd.setSelection(edtPwd.getText().toString().length());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume but cleared only in onDestroy.
        NetDevManager.getInstance().setConfigCB(this);
    }

    @Override
    protected void onDestroy() {
        NetDevManager.getInstance().clearConfigCB(this);
        devNode = null;
        super.onDestroy();
    }

    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CameraInfoSetWifiActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        context.startActivity(intent);
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_set_wifi_btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_set_wifi_btn_next:
                String ssid = edtWifi.getText().toString();
                String pwd = edtPwd.getText().toString();

                // An empty SSID is rejected. The password must be empty or at least 8 characters:
                // "abc" (3) shows the length toast, while "" and "12345678" pass.
                if (TextUtils.isEmpty(ssid))
                    showToast(R.string.please_input_wifi_ssid);
                else if (pwd.length() < 8 && pwd.length() > 0)
                    showToast(R.string.please_input_wifi_pwd_more);
                else {
                    // The node is fetched again so the online check uses its current state.
                    devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);
                    if (devNode.isOnline()) {
                        CppStruct.SMsgAVIoctrlSetWifiReq req = new CppStruct.SMsgAVIoctrlSetWifiReq();
                        req.setSsid(ssid);
                        req.setPassword(pwd);
                        // The request struct is serialized with CppStruct.toBuffer. The success
                        // toast and finish follow right after sending, without waiting for a
                        // reply.
                        NetDevManager.getInstance().setConfig(devNode, 0x0342, CppStruct.toBuffer(req));
                        showToast(R.string.record_set_success);
                        finish();
                    } else
                        showToast(R.string.record_set_fail_no_online);
                }
                break;

        }
    }

    @Override
    public void onCfgMsg(String devID, int type, byte[] value) {

        // Other message types are ignored. A result of 0 counts as success and any other value as
        // failure.
        if (type == 0x0343) {
            sMsgAVIoctrlSetWifiResp = CppStruct.fromBuffer(value, CppStruct.SMsgAVIoctrlSetWifiResp.class);
            if (sMsgAVIoctrlSetWifiResp.result == 0){
                showToast(R.string.record_set_success);
                finish();
            }else
                showToast(R.string.record_set_fail);
        }
    }
}
