package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * Asks the doorbell cloud for the token of the account named nickname (created on first use).
 */
public class TokenRequest implements Serializable {
    private String nickname;

    public TokenRequest(String nickname) {
        this.nickname = nickname;
    }
}
