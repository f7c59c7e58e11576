package com.selnolix.safe.kangjia.event;

/**
 * 消息tab红点: show is true while there are unread messages.
 */
public class ShowDotEvent {

    private final boolean show;

    public ShowDotEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
