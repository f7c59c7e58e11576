// Stand-in for NetEase NIM (not served in the form used): logs the account into the IM cloud (the
// server stand-in's nim/login), which answers with the account's friends (its doorbells) and whether
// they are online.
package com.netease.nimlib.sdk.auth;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    public void login(LoginInfo info) {
        JsonObject body = new JsonObject();
        body.addProperty("account", info.getAccount());
        body.addProperty("token", info.getToken());
        // Messages sent before the answer queue behind the login, as in the real client.
        NIMClient.setAccount(info.getAccount());
        NIMClient.call("login", body, r -> {
            boolean ok = !r.has("error");
            if (!ok) NIMClient.setAccount(null);
            NIMClient.getService(AuthServiceObserver.class).publish(ok ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
        });
    }
}
