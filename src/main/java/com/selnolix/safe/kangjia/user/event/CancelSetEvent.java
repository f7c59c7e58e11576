package com.selnolix.safe.kangjia.user.event;

/**
 * The password entry of the given type was cancelled.
 */
public class CancelSetEvent {
    private final SetPwdEvent.Type type;

    public CancelSetEvent(SetPwdEvent.Type type) {
        this.type = type;
    }

    public SetPwdEvent.Type getType() {
        return type;
    }
}
