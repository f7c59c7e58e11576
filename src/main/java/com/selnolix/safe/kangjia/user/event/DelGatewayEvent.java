/*
 * Holds no data, so an instance can be told apart only by its type.
 */
package com.selnolix.safe.kangjia.user.event;

public class DelGatewayEvent {

    public DelGatewayEvent() {
    }
}
