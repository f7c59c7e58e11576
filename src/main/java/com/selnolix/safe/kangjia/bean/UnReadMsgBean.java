/*
 * Mutable holder for a single integer unread flag.
 */
package com.selnolix.safe.kangjia.bean;

public class UnReadMsgBean {

    private int is_unread;

    public int getIs_unread() {
        return is_unread;
    }

    public void setIs_unread(int is_unread) {
        this.is_unread = is_unread;
    }
}
