/*
 * The body of HttpAction.getBindDoorbellUsers, naming one doorbell by its device id.
 */
package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * One doorbell.
 */
public class DoorbellRequest implements Serializable {
    private String deviceId;

    public DoorbellRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
