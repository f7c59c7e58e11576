/*
 * Wraps the chosen DeviceInfo in an event object; the public field holds the reference passed to
 * the constructor.
 */
package com.selnolix.safe.kangjia.event;

import com.selnolix.safe.kangjia.device.bean.DeviceInfo;

/**
 * 选中的设备item
 */

public class ChoiceDeviceEvent {
    public DeviceInfo mDeviceInfo;

    public ChoiceDeviceEvent(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }
}
