/*
 * Carries a name in a public, mutable field; the no-argument constructor leaves it null.
 */
package com.selnolix.safe.kangjia.user.event;

public class EditGatwayEvent {

    public String name;

    public EditGatwayEvent() {
    }

    public EditGatwayEvent(String name) {
        this.name = name;
    }
}
