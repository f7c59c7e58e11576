/*
 * Wraps an int id, fixed by the constructor and kept private to this class.
 */
package com.selnolix.safe.kangjia.user.event;

public class ServiceEvent {
    private int id;

    public ServiceEvent(int id) {
        this.id = id;
    }
}
