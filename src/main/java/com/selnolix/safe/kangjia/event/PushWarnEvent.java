/*
 * Wraps a received alarm MessageBean as an event payload; the bean is set only in the constructor
 * and read through the getter.
 */
package com.selnolix.safe.kangjia.event;

import com.selnolix.safe.kangjia.bean.MessageBean;

/**
 * 收到报警信息event
 */

public class PushWarnEvent {

    MessageBean messageBean;

    public PushWarnEvent(MessageBean messageBean) {
        this.messageBean = messageBean;
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }
}
