package com.selnolix.safe.kangjia.user.event;

/**
 * Posted when the user confirms a gateway reboot; carries the gateway id.
 */
public class RebootEvent {

    private String id;

    public RebootEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
