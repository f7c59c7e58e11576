// Stand-in for NetEase AVChat (not served in the form used): a call that the cloud has set up.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
    private final long chatId;
    private final String account;

    public AVChatData(long chatId, String account) {
        this.chatId = chatId;
        this.account = account;
    }

    public long getChatId() {
        return chatId;
    }

    public String getAccount() {
        return account;
    }
}
