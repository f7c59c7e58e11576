/*
 * A read-only user entry; Gson fills its fields by reflection when HttpAction reads the users
 * answer.
 */
package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * A user bound to a doorbell.
 */
public class BindDoorbellUser implements Serializable {
    private String userId;
    private String nickName;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
