/*
 * The body of HttpAction's bind, unbind and admin_unbind posts: one user id and one device id,
 * serialized by Gson.
 */
package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * A doorbell-cloud user and one doorbell.
 */
public class UserDoorbellRequest implements Serializable {
    private String userId;
    private String deviceId;

    public UserDoorbellRequest(String userId, String deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }
}
