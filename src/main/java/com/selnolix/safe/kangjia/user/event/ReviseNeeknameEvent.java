package com.selnolix.safe.kangjia.user.event;

/**
 * From ReviseNeeknamePopup: the new nickname, or (isError) the message to show.
 */
public class ReviseNeeknameEvent {
    private String text;
    private boolean isError;

    public ReviseNeeknameEvent(String text, boolean isError) {
        this.text = text;
        this.isError = isError;
    }

    public String getText() {
        return text;
    }

    public boolean isError() {
        return isError;
    }
}
