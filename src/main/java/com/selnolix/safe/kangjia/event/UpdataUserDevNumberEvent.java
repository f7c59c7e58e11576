package com.selnolix.safe.kangjia.event;

/**
 * 更新用户设备数量
 */

public class UpdataUserDevNumberEvent {
}
