/*
 * Mutable holder for a single integer alarm value.
 */
package com.selnolix.safe.kangjia.bean;

public class SetAlarmStatusBean {

    private int alarm;

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }
}
