// Stand-in for NetEase NIM (not served in the form used): how the cloud keeps a message.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableRoaming = true;
    public boolean enableUnreadCount = true;
    public boolean enablePersist = true;
    public boolean enableHistory = true;
    public boolean enableSelfSync = true;
}
