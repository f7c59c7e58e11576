package com.selnolix.safe.kangjia.event;

/**
 * 添加智能门锁成功
 */

public class AddIntelligentEvent {
}
