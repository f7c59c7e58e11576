/*
 * Inflates the same layout as SafeDevInfoActivity, but its own init adds no setup at all.
 */
package com.selnolix.safe.kangjia.device.activity;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;

public class SmokeDetectorDeviceInfoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_safe_info;
    }

    @Override
    public void init() {

    }
}
