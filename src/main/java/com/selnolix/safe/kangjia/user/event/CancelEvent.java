/*
 * Wraps an int id, set once in the constructor and readable only within this package.
 */
package com.selnolix.safe.kangjia.user.event;

public class CancelEvent {
    int id;

    public CancelEvent(int id) {
        this.id = id;
    }
}
