/*
 * An empty marker event: its type alone is the signal, with no payload.
 */
package com.selnolix.safe.kangjia.event;

public class ReplaceGatewayEvent {
}
