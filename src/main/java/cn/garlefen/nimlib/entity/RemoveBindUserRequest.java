package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * The doorbell's admin takes it away from another user.
 */
public class RemoveBindUserRequest implements Serializable {
    private String adminUserId;
    private String userId;
    private String deviceId;

    public RemoveBindUserRequest(String adminUserId, String userId, String deviceId) {
        this.adminUserId = adminUserId;
        this.userId = userId;
        this.deviceId = deviceId;
    }
}
