package com.selnolix.safe.kangjia.message;

/**
 * A pushed alarm or doorbell message arrived; title is the message's title.
 */
public class ShareMessageEvent {

    private final String title;

    public ShareMessageEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
