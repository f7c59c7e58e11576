// Stand-in for NetEase AVChat (not served in the form used): an event of one call (hang-up).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCommonEvent {
    private final long chatId;

    public AVChatCommonEvent(long chatId) {
        this.chatId = chatId;
    }

    public long getChatId() {
        return chatId;
    }
}
