// Stand-in for NetEase NIM (not served in the form used): the client's login status.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, CONNECTING, LOGINING, SYNCING, LOGINED, PWD_ERROR
}
