/*
 * Holds a doorbell model parameter object and a doorbell sensor parameter object together as one
 * event payload. The constructor sets both, and each can be read or replaced through its own
 * getter and setter.
 */
package com.selnolix.safe.kangjia.device.cateye.event;

import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;

public class CatEyeUpdataEvent {
    private DoorbellModelParam doorbellModelParam;
    private DoorbellSensorParam doorbellSensorParam;

    /**
     * Either argument is stored as given, so receivers see whatever was set last.
     */
    public CatEyeUpdataEvent(DoorbellModelParam doorbellModelParam, DoorbellSensorParam doorbellSensorParam) {
        this.doorbellModelParam = doorbellModelParam;
        this.doorbellSensorParam = doorbellSensorParam;
    }

    public DoorbellModelParam getDoorbellModelParam() {
        return doorbellModelParam;
    }

    public void setDoorbellModelParam(DoorbellModelParam doorbellModelParam) {
        this.doorbellModelParam = doorbellModelParam;
    }

    public DoorbellSensorParam getDoorbellSensorParam() {
        return doorbellSensorParam;
    }

    public void setDoorbellSensorParam(DoorbellSensorParam doorbellSensorParam) {
        this.doorbellSensorParam = doorbellSensorParam;
    }
}
