/*
 * Shows the infrared detector info layout; init is empty, so no views are filled and no data is
 * loaded.
 */
package com.selnolix.safe.kangjia.device.activity;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;

public class InfraredDetectorDeviceInfoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_infrared_detector_info;
    }

    @Override
    public void init() {

    }
}
