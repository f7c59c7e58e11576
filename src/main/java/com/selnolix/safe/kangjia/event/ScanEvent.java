/*
 * Carries the code string from a successful scan in a public field.
 */
package com.selnolix.safe.kangjia.event;

/**
 * 扫描二维码成功
 */

public class ScanEvent {
    public String code;

    public ScanEvent(String code) {
        this.code = code;
    }
}
