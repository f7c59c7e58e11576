/*
 * Enumerates two payment channels, WeChat and Alipay.
 */
package com.selnolix.safe.utils;

public enum PayType {
    WECHAT,
    ALIPAY
}
