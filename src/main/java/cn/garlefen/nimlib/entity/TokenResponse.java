package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * The doorbell-cloud account's id and access token.
 */
public class TokenResponse implements Serializable {
    private String userId;
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
