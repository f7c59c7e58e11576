package com.selnolix.safe.kangjia.event;

/**
 * 通知刷新消息页面
 */

public class NewMessageEvent {
}
