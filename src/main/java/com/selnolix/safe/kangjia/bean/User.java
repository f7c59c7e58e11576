/*
 * Account record whose toString serializes the public fields to JSON with a new Gson each call; by
 * default Gson omits null fields.
 */
package com.selnolix.safe.kangjia.bean;

import com.google.gson.Gson;

public class User {
    public String name;
    public String tel;
    public String password;
    public int status;
    public long created_at;
    public String access_token;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
