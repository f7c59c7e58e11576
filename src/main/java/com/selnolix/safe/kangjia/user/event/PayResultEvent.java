/*
 * Wraps an int id, fixed by the constructor and visible only within this package.
 */
package com.selnolix.safe.kangjia.user.event;

public class PayResultEvent {
    int id;

    public PayResultEvent(int id) {
        this.id = id;
    }
}
