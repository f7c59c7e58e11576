/*
 * Carries one message id with its read flag, so a listener can update that single message; both
 * values are fixed at construction.
 */
package com.selnolix.safe.kangjia.event;

/**
 * 标记为已读
 */

public class ReadMessageEvent {

    String msg_id;
    boolean is_read;

    public ReadMessageEvent(String msg_id, boolean is_read) {
        this.msg_id = msg_id;
        this.is_read = is_read;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public boolean isIs_read() {
        return is_read;
    }
}
