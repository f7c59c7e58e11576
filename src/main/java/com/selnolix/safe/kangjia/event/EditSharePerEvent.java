/*
 * Holds one DeviceShareUserBean as the payload of a share-permission event; unlike most events
 * here, the bean can be replaced later through its setter.
 */
package com.selnolix.safe.kangjia.event;

import com.selnolix.safe.kangjia.bean.DeviceShareUserBean;

/**
 * 设备分享权限
 */

public class EditSharePerEvent {

    /**
     * Package-private, so classes in this package can read it without the getter.
     */
    DeviceShareUserBean bean;

    public EditSharePerEvent(DeviceShareUserBean bean) {
        this.bean = bean;
    }

    public DeviceShareUserBean getBean() {
        return bean;
    }

    public void setBean(DeviceShareUserBean bean) {
        this.bean = bean;
    }
}
