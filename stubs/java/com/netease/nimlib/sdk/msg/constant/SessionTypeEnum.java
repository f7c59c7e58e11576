// Stand-in for NetEase NIM (not served in the form used): the kind of conversation.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
