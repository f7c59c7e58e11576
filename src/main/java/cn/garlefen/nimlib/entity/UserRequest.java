/*
 * The body of HttpAction.getDoorbells, filled through setters. A field left unset stays null, and
 * Gson by default leaves null fields out of the JSON.
 */
package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * A doorbell-cloud user.
 */
public class UserRequest implements Serializable {
    private String userId;
    private String accessToken;
    private String userName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
