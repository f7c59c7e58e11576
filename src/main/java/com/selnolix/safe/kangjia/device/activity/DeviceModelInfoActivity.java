/*
 * Displays a device's model, version, bind date and last connection time. toActivity stores the
 * DeviceInfo as a parcelable extra keyed by its class simple name. init reads it back by that same
 * key and fills four text views. The back icon finishes the activity.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;

/**
 * 设备型号信息页
 */
public class DeviceModelInfoActivity extends BaseActivity {
    @BindView(R.id.tv_model)
    TextView mTvModel;
    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.tv_connect_time)
    TextView mTvConnectTime;

    private DeviceInfo mDeviceInfo;

    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, DeviceModelInfoActivity.class);
        // The class simple name is the extra key, and the getParcelableExtra call in init uses the
        // same key.
        intent.putExtra(DeviceInfo.class.getSimpleName(), deviceInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_model_info;
    }

    @Override
    public void init() {
        setTitleText(R.string.device_edit_info);

        // Requires the extra written by toActivity, because the fields below are read without a
        // null check.
        mDeviceInfo = getIntent().getParcelableExtra(DeviceInfo.class.getSimpleName());

        mTvModel.setText(mDeviceInfo.model);
        mTvVersion.setText(mDeviceInfo.version);
        mTvDate.setText(mDeviceInfo.band_at);
        mTvConnectTime.setText(mDeviceInfo.last_conn_time);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
