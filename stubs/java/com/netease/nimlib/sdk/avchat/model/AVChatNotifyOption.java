// Stand-in for NetEase AVChat (not served in the form used): how the callee is told of a call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    public String extendMessage;
    public boolean forceKeepCalling = true;
}
