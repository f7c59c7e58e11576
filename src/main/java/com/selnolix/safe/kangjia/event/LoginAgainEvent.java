package com.selnolix.safe.kangjia.event;

/**
 * 重新登录成功
 */

public class LoginAgainEvent {
}
