/*
 * Shows a gateway's name, number and bind time as read-only text. toActivity packs the three
 * strings into Intent extras under fixed keys, and init reads them back by the same keys and
 * copies them into the bound text views. init uses the layout returned by getLayoutId. The back
 * icon closes the screen.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;

/**
 * 设备-网关属性
 */
public class DeviceGatewayInfoActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activityt_device_gateway_info_tv_name)
    TextView tvName;
    @BindView(R.id.activityt_device_gateway_info_tv_number)
    TextView tvNumber;
    @BindView(R.id.activityt_device_gateway_info_tv_bindtime)
    TextView tvBindtime;
    private String gatewayName;
    private String gatewayNumber;
    private String gatewayBindTime;

    /**
     * Starts the screen from any Context. The extra keys written here must match the ones read in
     * init, or the views stay blank.
     */
    public static void toActivity(Context context, String gatewayName, String gatewayNumber, String gatewayBindTime) {
        Intent intent = new Intent(context, DeviceGatewayInfoActivity.class);
        intent.putExtra("gatewayName", gatewayName);
        intent.putExtra("gatewayNumber", gatewayNumber);
        intent.putExtra("gatewayBindTime", gatewayBindTime);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_device_gateway_info;
    }

    @Override
    public void init() {
        tvTitle.setText(R.string.gateway_info);
        // A missing extra comes back as null, and setText shows null as empty text.
        gatewayName = getIntent().getStringExtra("gatewayName");
        gatewayNumber = getIntent().getStringExtra("gatewayNumber");
        gatewayBindTime = getIntent().getStringExtra("gatewayBindTime");
        tvName.setText(gatewayName);
        tvNumber.setText(gatewayNumber);
        tvBindtime.setText(gatewayBindTime);
    }

    /**
     * ButterKnife binds this handler to the back icon only, so no view id check is needed.
     */
    @OnClick(R.id.iv_back)

    public void onViewClicked() {
        finish();
    }
}
