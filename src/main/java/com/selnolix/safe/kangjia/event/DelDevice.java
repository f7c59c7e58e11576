package com.selnolix.safe.kangjia.event;

/**
 * 删除设备成功
 */

public class DelDevice {
}
