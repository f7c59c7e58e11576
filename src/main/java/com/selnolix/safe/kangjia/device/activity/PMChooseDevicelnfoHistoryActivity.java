/*
 * Lists reading categories for one PM device and opens PMDeviceInfoHistoryActivity for the tapped
 * one. The device id arrives through the device_id extra set by toActivity and is stored in init.
 * It is then passed on with a category code from "1" to "6".
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;

public class PMChooseDevicelnfoHistoryActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;

    private String device_id;

    /**
     * Stores the id under device_id, the key init reads back.
     */
    public static void toActivity(Context context, String device_id) {
        Intent intent = new Intent(context, PMChooseDevicelnfoHistoryActivity.class);
        intent.putExtra("device_id", device_id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.actvity_pm_choose_history;
    }

    @Override
    public void init() {
        tvTitle.setText(R.string.info_pm25_history_title);
        // A null device_id is passed on unchecked to the history screen.
        device_id = getIntent().getStringExtra("device_id");
    }

    @OnClick({R.id.iv_back, R.id.activity_pm_choose_history_rl_pm25, R.id.activity_pm_choose_history_rl_methanal, R.id.activity_pm_choose_history_rl_aldehyde, R.id.activity_pm_choose_history_rl_co2, R.id.activity_pm_choose_history_rl_tvoc, R.id.activity_pm_choose_history_rl_pm10})
    public void onViewClicked(View view) {
        // The codes follow the row order of the PM2.5 info screen: 1 PM2.5, 2 PM1.0, 3 tvoc, 4
        // co2, 5 methanal, 6 aldehyde. The ids in this switch and in the @OnClick list must match,
        // or a row does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_pm_choose_history_rl_pm25:
                PMDeviceInfoHistoryActivity.toActivity(this, device_id, "1");
                break;
            case R.id.activity_pm_choose_history_rl_pm10:
                PMDeviceInfoHistoryActivity.toActivity(this, device_id, "2");
                break;
            case R.id.activity_pm_choose_history_rl_tvoc:
                PMDeviceInfoHistoryActivity.toActivity(this, device_id, "3");
                break;
            case R.id.activity_pm_choose_history_rl_co2:
                PMDeviceInfoHistoryActivity.toActivity(this, device_id, "4");
                break;
            case R.id.activity_pm_choose_history_rl_methanal:
                PMDeviceInfoHistoryActivity.toActivity(this, device_id, "5");
                break;
            case R.id.activity_pm_choose_history_rl_aldehyde:
                PMDeviceInfoHistoryActivity.toActivity(this, device_id, "6");
                break;
        }
    }
}
