/*
 * First screen when adding a camera. It shows the add-device title, and its next button opens
 * CameraSetWifiActivity with the MachineInfo from the launching intent.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;

public class AddCameraActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    private MachineInfo machineInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_camera;
    }

    @Override
    public void init() {
        setTitleText(R.string.device_add_title);
        // The extra key is the simple name of MachineInfo, matching toActivity. If the extra is
        // missing, machineInfo stays null and is passed on as null.
        machineInfo = getIntent().getParcelableExtra(MachineInfo.class.getSimpleName());
    }

    public static void toActivity(Context context,MachineInfo machineInfo) {
        Intent intent = new Intent(context, AddCameraActivity.class);
        intent.putExtra(MachineInfo.class.getSimpleName(),machineInfo);
        context.startActivity(intent);

    }

    @BindView(R.id.activity_add_camera_btn_next)
    Button btnNext;

    @OnClick({R.id.iv_back, R.id.activity_add_camera_btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_add_camera_btn_next:
                // Passes the same MachineInfo on unchanged.
                CameraSetWifiActivity.toActivity(mActivity,machineInfo);
                break;
        }
    }
}
