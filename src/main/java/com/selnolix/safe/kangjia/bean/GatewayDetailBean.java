package com.selnolix.safe.kangjia.bean;

/**
 * data of index.php/device_gateway/detail. Nothing in the app reads it yet, so it has no fields;
 * add them (named as the JSON keys) when a caller needs them.
 */
public class GatewayDetailBean {
}
