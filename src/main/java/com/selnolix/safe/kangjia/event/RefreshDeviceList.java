package com.selnolix.safe.kangjia.event;

/**
 * 刷新设备列表
 */

public class RefreshDeviceList {
}
