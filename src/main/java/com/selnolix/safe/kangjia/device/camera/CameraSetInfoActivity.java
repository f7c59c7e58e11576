/*
 * Shows read-only details for one camera. The device record passed in through toActivity supplies
 * the name and number. The live node looked up from NetDevManager by that number supplies the
 * model, firmware version and online state. All fields are filled once in init, so nothing on
 * screen changes while it stays open.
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
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.vs98.manager.NetDevManager;

public class CameraSetInfoActivity extends BaseActivity {
    @BindView(R.id.activity_camera_info_set_btn_updata)
    Button btnUpdata;
    @BindView(R.id.activity_camera_info_set_tv_dev_name)
    TextView tvDevName;
    @BindView(R.id.activity_camera_info_set_tv_dev_no)
    TextView tvDevNo;
    @BindView(R.id.activity_camera_info_set_tv_dev_type)
    TextView tvDevType;
    @BindView(R.id.activity_camera_info_set_tv_version)
    TextView tvVersion;
    @BindView(R.id.activity_camera_info_set_tv_status)
    TextView tvStatus;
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
     * Live connection node for the device, resolved in init and released in onDestroy.
     */
    private NetDevManager.DevNode devNode;

    /**
     * specific跳转
     *
     * @param context
     * @param deviceInfo
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CameraSetInfoActivity.class);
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
        return R.layout.activity_camera_set_info;
    }

    /**
     * 初始化设置
     */
    @Override
    public void init() {
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        // The node is found by device_no, so the record must carry the number the manager
        // registered it under; the model, version and status lines below all read from this node.
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);
        tvTitle.setText(R.string.camera_info_title);
        tvDevName.setText(mDeviceInfo.type.name);
        tvDevNo.setText(mDeviceInfo.device_no);
        // Model and version are byte arrays decoded with the platform default charset. Only the
        // bytes before the first zero byte are converted.
        tvDevType.setText(bytesToString(devNode.getmCapacityResp().model));
        tvVersion.setText(bytesToString(devNode.getmCapacityResp().version));
        tvStatus.setText(devNode.isOnline() ? R.string.online : R.string.no_online);
    }

    /**
     * Example: bytes {'V','2','.','1',0,0,0} stop at index 4 and give "V2.1"; an array with no
     * zero byte is converted whole, and an empty array gives "".
     */
    private static String bytesToString(byte[] data) {
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len);
    }

    @Override
    protected void onDestroy() {
        devNode = null;
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_info_set_btn_updata})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.activity_camera_info_set_btn_updata: //升级
                break;
        }
    }
}
