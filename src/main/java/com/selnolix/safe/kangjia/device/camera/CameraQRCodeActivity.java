/*
 * Shows a QR code that encodes the Wi-Fi name and password given to toActivity, and lets the user
 * go on to SearchCameraActivity with the same MachineInfo. toActivity writes three extras and init
 * reads them back under the same keys, so those keys must stay in step. When no MachineInfo
 * arrives, the Next button is hidden and only the code is shown.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class CameraQRCodeActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_camera_qr_code_img_code)
    ImageView imgCode;
    @BindView(R.id.activity_camera_qr_code_btn_next)
    Button btnNext;

    private String wifiName;
    private String wifiPwd;
    private MachineInfo machineInfo;


    public static  void toActivity(Context context,MachineInfo machineInfo,String wifiName,String wifiPwd){
        Intent intent=new Intent(context,CameraQRCodeActivity.class);
        // The key is the class's simple name, and init uses the same expression to read it back.
        intent.putExtra(MachineInfo.class.getSimpleName(),machineInfo);
        intent.putExtra("wifiName",wifiName);
        intent.putExtra("wifiPwd",wifiPwd);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_qr_code;
    }

    @Override
    public void init() {
        setTitleText(R.string.egg_qr_code_set);
        machineInfo=getIntent().getParcelableExtra(MachineInfo.class.getSimpleName());
        wifiName=getIntent().getStringExtra("wifiName");
        wifiPwd=getIntent().getStringExtra("wifiPwd");
        // Hiding the button means the Next case below can only run with a non-null machineInfo.
        if(machineInfo==null)
            btnNext.setVisibility(View.GONE);
        // The payload joins name, password and a fixed tail with colons, drawn as a 400 by 400
        // bitmap; e.g. name "Home" and password "abc123" give "Home:abc123:7:". A missing extra is
        // concatenated as the text "null".
        Bitmap mBitmap = CodeUtils.createImage(wifiName+":"+wifiPwd+":7:", 400, 400, null);
        imgCode.setImageBitmap(mBitmap);
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_qr_code_btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_qr_code_btn_next:
                SearchCameraActivity.toActivity(mActivity,machineInfo);
                break;
        }
    }
}
