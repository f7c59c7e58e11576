/*
 * Carries a control id, its device id and a name as public fields, all set once by the
 * constructor.
 */
package com.selnolix.safe.kangjia.event;

public class UpdataControlListEvent {

    public String control_id;
    public String device_id;
    public String name;

    public UpdataControlListEvent(String control_id, String device_id, String name) {
        this.control_id = control_id;
        this.device_id = device_id;
        this.name = name;
    }
}
