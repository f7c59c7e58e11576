package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * A doorbell of the doorbell cloud: its device id (also its IM account) and name.
 */
public class Doorbell implements Serializable {
    private String deviceId;
    private String deviceName;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
