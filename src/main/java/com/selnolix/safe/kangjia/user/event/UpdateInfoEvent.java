package com.selnolix.safe.kangjia.user.event;

/**
 * A profile field changed: type 1 nickname, type 2 mobile.
 */
public class UpdateInfoEvent {
    private String info;
    private int type;

    public UpdateInfoEvent(String info, int type) {
        this.info = info;
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }
}
