package com.selnolix.safe.kangjia.bean;

/**
 * data of device_gateway/query_gateway_status: status 1 online / 0 offline, network 1 2G / 2 WiFi /
 * 3 Ethernet, how often and when it was last rebooted, and how many devices are wired to it.
 */
public class CheckGatewayStatusBean {
    public int status;
    public int network;
    public int reboot_count;
    public String rebooted_at;
    public int device_count;
}
