package com.selnolix.safe.kangjia.bean;

/**
 * One row of the air monitor's readings: its name, value and whether it is abnormal.
 */
public class PMDeviceStatusBean {
    public String name;
    public String value;
    public boolean status;

    public PMDeviceStatusBean(String name, String value, boolean status) {
        this.name = name;
        this.value = value;
        this.status = status;
    }
}
