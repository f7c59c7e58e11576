// Stand-in for NetEase NIM (not served in the form used): the local cache of the friends' profiles,
// filled from the cloud's answers.
package com.netease.nimlib.sdk.uinfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserService {
    private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();

    /** The cached profile of account, or null. */
    public NimUserInfo getUserInfo(String account) {
        return account == null ? null : users.get(account);
    }

    /** Stand-in: replaces the cache with the cloud's friends [{account, name, online}]. */
    public void update(JsonArray friends) {
        users.clear();
        for (JsonElement e : friends) {
            JsonObject f = e.getAsJsonObject();
            String account = f.get("account").getAsString();
            users.put(account, new NimUserInfo(account, f.get("name").getAsString()));
        }
    }
}
