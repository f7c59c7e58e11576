package com.selnolix.safe.kangjia.event;

/**
 * The door-lock tab armed or disarmed one device; the device list follows it.
 */
public class OpenDevSetAlarmEvent {
    private final String id;
    private final boolean isAlarm;

    public OpenDevSetAlarmEvent(String id, boolean isAlarm) {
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
