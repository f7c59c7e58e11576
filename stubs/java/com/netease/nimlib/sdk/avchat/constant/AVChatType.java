// Stand-in for NetEase AVChat (not served in the form used): audio or video call.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO, VIDEO
}
