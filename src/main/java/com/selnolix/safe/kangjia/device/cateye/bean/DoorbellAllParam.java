/*
 * Groups the model settings and the sensor settings in one object; neither field has a setter or
 * constructor, so both getters return null unless the fields are filled directly.
 */
package com.selnolix.safe.kangjia.device.cateye.bean;

import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;

/**
 * All the doorbell's settings, as its doorbell_params_get_response carries them.
 */
public class DoorbellAllParam {
    private DoorbellModelParam doorbellModelParam;
    private DoorbellSensorParam doorbellSensorParam;

    public DoorbellModelParam getDoorbellModelParam() {
        return doorbellModelParam;
    }

    public DoorbellSensorParam getDoorbellSensorParam() {
        return doorbellSensorParam;
    }
}
