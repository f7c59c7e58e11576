/*
 * Collects a Wi-Fi network name and password for a camera and passes them to CameraQRCodeActivity,
 * together with the optional MachineInfo received from the caller. When MachineInfo is present, a
 * search button also leads to SearchCameraActivity with the same object. The password checkbox
 * switches the field between plain and masked display.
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
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;

public class CameraSetWifiActivity extends BaseActivity {
    @BindView(R.id.activity_camera_set_wifi_edt_wifi)
    EditText edtWifi;
    @BindView(R.id.activity_camera_set_wifi_edt_pwd)
    EditText edtPwd;
    @BindView(R.id.activity_camera_set_wifi_cb_pwd)
    CheckBox cbPwd;
    @BindView(R.id.activity_camera_set_wifi_btn_next)
    Button btnNext;
    @BindView(R.id.activity_camera_set_wifi_btn_search)
    Button btnSearch;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;

    /**
     * Null when the caller supplied no MachineInfo; it is forwarded unchanged to both following
     * screens.
     */
    private MachineInfo machineInfo;

    /**
     * specific跳转
     *
     * @param context
     */
    public static void toActivity(Context context, MachineInfo machineInfo) {
        Intent intent = new Intent(context, CameraSetWifiActivity.class);
        // The extra key is MachineInfo's simple class name, and init reads it back with the same
        // key.
        intent.putExtra(MachineInfo.class.getSimpleName(), machineInfo);
        context.startActivity(intent);
    }

    /**
     * 布局XML
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_set_wifi;
    }

    /**
     * 初始化设置
     */
    @Override
    public void init() {
        setTitleText(R.string.title_connect_wifi);
        machineInfo = getIntent().getParcelableExtra(MachineInfo.class.getSimpleName());
        // Without MachineInfo the search button is hidden, so SearchCameraActivity is reached from
        // here only with a non-null value.
        if (machineInfo == null) {
            btnSearch.setVisibility(View.GONE);
        }
        cbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display change.
                if (!TextUtils.isEmpty(edtPwd.getText().toString()))
                    edtPwd.setSelection(edtPwd.getText().toString().length());
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_set_wifi_btn_search, R.id.activity_camera_set_wifi_btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_set_wifi_btn_search: //跳转至搜索页面
                SearchCameraActivity.toActivity(mActivity, machineInfo);
                break;
            case R.id.activity_camera_set_wifi_btn_next: //下一步
                String wifi = edtWifi.getText().toString();
                String pwd = edtPwd.getText().toString();
                // An empty SSID is rejected. The password may be empty or at least 8 characters:
                // "" passes, "abc123" (6) is rejected and "abcd1234" (8) passes.
                if (TextUtils.isEmpty(wifi)) {
                    showToast(R.string.please_input_wifi_ssid);
                } else if (pwd.length() < 8 && pwd.length() > 0) {
                    showToast(R.string.please_input_wifi_pwd_more);
                } else {
                    CameraQRCodeActivity.toActivity(mActivity, machineInfo, wifi, pwd);
                }
                break;
        }
    }
}
