/*
 * Carries one url string in a public field, set by the constructor and changeable afterwards.
 */
package com.selnolix.safe.kangjia.user.event;

public class UpdateEvent {
    public String url;

    public UpdateEvent(String url) {
        this.url = url;
    }
}
