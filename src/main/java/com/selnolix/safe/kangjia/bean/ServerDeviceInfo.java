/*
 * Public-field record pairing a server device id with a device id.
 */
package com.selnolix.safe.kangjia.bean;

public class ServerDeviceInfo {

    public String server_device_id;
    public String device_id;
    public int is_more;
}
