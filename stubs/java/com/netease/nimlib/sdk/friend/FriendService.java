// Stand-in for NetEase NIM (not served in the form used): the account's friends (its doorbells), as the
// cloud last listed them.
package com.netease.nimlib.sdk.friend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FriendService {
    private final Set<String> friends = ConcurrentHashMap.newKeySet();

    public boolean isMyFriend(String account) {
        return account != null && friends.contains(account);
    }

    /** Stand-in: replaces the friends with the cloud's [{account, name, online}]. */
    public void update(JsonArray list) {
        friends.clear();
        for (JsonElement e : list) {
            friends.add(e.getAsJsonObject().get("account").getAsString());
        }
    }
}
