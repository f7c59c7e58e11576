package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * The doorbell's admin (userId) lets the account named nickName use it too.
 */
public class AddBindUserRequest implements Serializable {
    private String userId;
    private String deviceId;
    private String nickName;

    public AddBindUserRequest(String userId, String deviceId, String nickName) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.nickName = nickName;
    }
}
