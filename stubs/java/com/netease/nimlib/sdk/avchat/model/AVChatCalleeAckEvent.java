// Stand-in for NetEase AVChat (not served in the form used): the callee's answer.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatCalleeAckEvent extends AVChatCommonEvent {
    private final AVChatEventType event;

    public AVChatCalleeAckEvent(long chatId, AVChatEventType event) {
        super(chatId);
        this.event = event;
    }

    public AVChatEventType getEvent() {
        return event;
    }
}
