/*
 * Holds one int, isRefresh, given at construction and open to reading or replacement through its
 * getter and setter.
 */
package com.selnolix.safe.kangjia.user.event;

public class ShareEvent {
    private int isRefresh;

    public ShareEvent(int isRefresh) {
        this.isRefresh = isRefresh;
    }

    public int getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(int isRefresh) {
        this.isRefresh = isRefresh;
    }
}
