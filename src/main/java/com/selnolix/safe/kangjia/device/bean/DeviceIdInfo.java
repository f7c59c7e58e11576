/*
 * Carries a single public device_id string.
 */
package com.selnolix.safe.kangjia.device.bean;

/**
 * 设备id信息
 */
public class DeviceIdInfo {

    public String device_id;

}
