// Stand-in for NetEase NIM (not served in the form used): a published event (here online state:
// value 1 online, 2 offline).
package com.netease.nimlib.sdk.event.model;

public class Event {
    private final String publisherAccount;
    private final int eventValue;

    public Event(String publisherAccount, int eventValue) {
        this.publisherAccount = publisherAccount;
        this.eventValue = eventValue;
    }

    public String getPublisherAccount() {
        return publisherAccount;
    }

    public int getEventValue() {
        return eventValue;
    }
}
