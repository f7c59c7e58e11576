package com.selnolix.safe.kangjia.event;

/**
 * 收到新设备
 */

public class NewDeviceEvent {
}
