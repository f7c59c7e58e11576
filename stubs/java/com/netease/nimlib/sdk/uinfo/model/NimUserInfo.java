// Stand-in for NetEase NIM (not served in the form used): a user's (here a doorbell's) profile.
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public class NimUserInfo implements Serializable {
    private final String account;
    private final String name;

    public NimUserInfo(String account, String name) {
        this.account = account;
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }
}
