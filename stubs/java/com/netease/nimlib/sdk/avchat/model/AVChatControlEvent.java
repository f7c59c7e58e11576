// Stand-in for NetEase AVChat (not served in the form used): a control byte the peer sent in a call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatControlEvent extends AVChatCommonEvent {
    private final byte controlCommand;

    public AVChatControlEvent(long chatId, byte controlCommand) {
        super(chatId);
        this.controlCommand = controlCommand;
    }

    public byte getControlCommand() {
        return controlCommand;
    }
}
