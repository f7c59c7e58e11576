/*
 * Wraps an int id, set by the constructor; the field is package-private with no getter.
 */
package com.selnolix.safe.kangjia.user.event;

public class CheckResultEvent {
    int id;

    public CheckResultEvent(int id) {
        this.id = id;
    }
}
