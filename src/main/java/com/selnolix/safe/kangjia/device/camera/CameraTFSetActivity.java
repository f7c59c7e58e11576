/*
 * Shows a camera's storage card usage and lets the user format it. The caller passes a
 * "free/total" string that fills the two labels at once. Each onResume registers the activity as
 * NetDevManager's config callback and asks for fresh card details, and the reply in onCfgMsg
 * overwrites the labels. The format button opens a confirmation popup, and only its right button
 * sends the format request; that outcome also comes back through onCfgMsg.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;

public class CameraTFSetActivity extends BaseActivity implements NetDevManager.CBOnCfgMsg {
    @BindView(R.id.activity_camera_set_tf_tv_num)
    TextView tvNum;
    @BindView(R.id.activity_camera_set_tf_tv_sum)
    TextView tvSum;
    @BindView(R.id.activity_camera_set_tf_btn_format)
    Button btnFormat;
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
     * Node every request on this screen goes to; resolved in init and cleared in onDestroy.
     */
    private NetDevManager.DevNode devNode;

    /**
     * specific跳转
     *
     * @param context
     * @param deviceInfo 设备
     * @param sum        存储空间
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo, String sum) {
        Intent intent = new Intent(context, CameraTFSetActivity.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("sum", sum);
        context.startActivity(intent);
    }

    /**
     * 布局XML
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_tf;
    }

    /**
     * 初始化设置
     */
    @Override
    public void init() {
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        String sum = getIntent().getStringExtra("sum");
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);
        tvTitle.setText(R.string.tf_title);
        // The extra is split on "/", with the first part going to the free label and the second to
        // the total label: "3.2G/29.3G" shows "3.2G" and "29.3G"; a missing or empty extra leaves
        // both labels as laid out.
        if (!TextUtils.isEmpty(sum)) {
            String[] s = sum.split("/");
            tvNum.setText(s[0]);
            tvSum.setText(s[1]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetDevManager.getInstance().setConfigCB(this);
        // Sent with no payload on every resume, so returning to this screen asks the device for
        // the figures again.
        NetDevManager.getInstance().setConfig(devNode, 2134, null);
    }

    @Override
    protected void onDestroy() {
        NetDevManager.getInstance().clearConfigCB(this);
        devNode = null;
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_set_tf_btn_format})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_set_tf_btn_format: //立即格式化
                showDialog();
                break;
        }
    }

    CppStruct.SMsgAVIoctrlGetSDCardResp getSDCardResp;
    CppStruct.SMsgAVIoctrlFormatExtStorageResp formatExtStorageResp;

    @Override
    public void onCfgMsg(String devID, int cfgID, byte[] data) {
        switch (cfgID) {
            case 2135: //设备存储空间应答
                getSDCardResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetSDCardResp.class);
                // Rounds to two decimals by scaling: a size of 30000 gives 30000*100/1024 =
                // 2929.69, adding 0.5 and truncating gives 2930, and 2930/100 gives "29.3G"; free
                // is converted the same way.
                String sum = (int) (getSDCardResp.size * 100 / 1024F + 0.5F) / 100F + "G";
                String num = (int) (getSDCardResp.free * 100 / 1024F + 0.5F) / 100F + "G";
                // num comes from free, so tvNum holds free space and tvSum the total.
                tvNum.setText(num);
                tvSum.setText(sum);
                break;
            case 897: //格式化设备存储空间应答
                dismiss();
                formatExtStorageResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlFormatExtStorageResp.class);
                // 0 means success, -1 is shown as unsupported, and any other value as failure.
                if (formatExtStorageResp.result == 0) {
                    showToast(R.string.camera_set_tf_format_success);
                    // After a successful format, the free figure is set to the total without
                    // asking the device again.
                    tvNum.setText(tvSum.getText().toString());
                } else if (formatExtStorageResp.result == -1) {
                    showToast(R.string.camera_set_tf_format_no_sup);
                } else {
                    showToast(R.string.camera_set_tf_format_fail);
                }
                break;
        }
    }

    private CommonPopupWindow commonPopupWindow;

    private void showDialog() {
        commonPopupWindow = new CommonPopupWindow.Builder(this).setTitle(getString(R.string.tips)).setContent(getString(R.string.camera_set_tf_format_tips))
                .setContentTextColor("#FF0000").setRightTextColor("#FF0000").setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the loading dialog appears and the request
                        // (config 896, no payload) is sent.
                        commonPopupWindow.dismiss();
                        //格式化设备存储空间
                        showLoadingDialog();
                        NetDevManager.getInstance().setConfig(devNode, 896, null);
                    }
                }).create();
        showPopup(commonPopupWindow);
    }

    /**
     * 显示弹窗
     *
     * @param popupWindow
     */
    private void showPopup(PopupWindow popupWindow) {
        // Dims the whole activity window to 40% opacity while the popup is open; the dismiss
        // listener restores full opacity and clears the dim flag.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchored to the grandparent of the title view, centred and shifted 100 pixels upward.
        popupWindow.showAtLocation((View) tvTitle.getParent().getParent(), Gravity.CENTER, 0, -100);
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
}
