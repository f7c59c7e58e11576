/*
 * Inflates the door magnetic alarm info layout through getLayoutId and does no setup in init, so
 * only that layout's own content appears.
 */
package com.selnolix.safe.kangjia.device.activity;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;

/**
 * 设备-门磁-告警信息页
 */
public class DoorMagneticAlarmInfoActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_door_magnetic_alarm_info;
    }

    @Override
    public void init() {

    }
}
