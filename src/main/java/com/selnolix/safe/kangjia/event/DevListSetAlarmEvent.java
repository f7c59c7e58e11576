package com.selnolix.safe.kangjia.event;

/**
 * The device list armed or disarmed a device; id "0" stands for all devices.
 */
public class DevListSetAlarmEvent {
    private final String id;
    private final boolean isAlarm;

    public DevListSetAlarmEvent(String id, boolean isAlarm) {
        this.id = id;
        this.isAlarm = isAlarm;
    }

    public String getId() {
        return id;
    }

    public boolean isAlarm() {
        return isAlarm;
    }
}
