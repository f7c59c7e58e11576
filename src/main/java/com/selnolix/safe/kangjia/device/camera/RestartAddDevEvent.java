/*
 * Holds a connection user name and password as public fields.
 */
package com.selnolix.safe.kangjia.device.camera;

public class RestartAddDevEvent {
    public String conn_user;
    public String conn_pwd;

    public RestartAddDevEvent(String user, String pwd) {
        this.conn_user = user;
        this.conn_pwd = pwd;
    }
}
