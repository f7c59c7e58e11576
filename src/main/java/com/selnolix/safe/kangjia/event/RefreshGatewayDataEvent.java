package com.selnolix.safe.kangjia.event;

/**
 * 刷新网关详情
 */
public class RefreshGatewayDataEvent {
}
