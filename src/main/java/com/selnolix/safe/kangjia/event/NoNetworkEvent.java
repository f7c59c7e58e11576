package com.selnolix.safe.kangjia.event;

/**
 * 当前无网络
 */

public class NoNetworkEvent {
}
