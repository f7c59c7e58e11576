package com.selnolix.safe.kangjia.user.event;

/**
 * The operation password typed into SetPwdPopup; isEmpty marks an empty entry (pwd then holds the
 * message to show). type tells which screen and step asked for it.
 */
public class SetPwdEvent {
    public enum Type {
        ADD, CLOSE, FINGERPRINT, CHECK, DetailCheck
    }

    private final String pwd;
    private final boolean isEmpty;
    private final Type type;

    public SetPwdEvent(String pwd, boolean isEmpty, Type type) {
        this.pwd = pwd;
        this.isEmpty = isEmpty;
        this.type = type;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public Type getType() {
        return type;
    }
}
