/*
 * Carries a device's new name string as the only payload of an event.
 */
package com.selnolix.safe.kangjia.event;

/**
 * 修改设备成功
 */

public class EditDeviceNameEvent {
    public String name;

    public EditDeviceNameEvent(String name) {
        this.name = name;
    }
}
