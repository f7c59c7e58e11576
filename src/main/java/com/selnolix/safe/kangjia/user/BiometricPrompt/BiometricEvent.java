/*
 * Plain data holder pairing a UI event type with a recognition result type and its text; the
 * static ints supply the values for both kinds.
 */
package com.selnolix.safe.kangjia.user.BiometricPrompt;

public class BiometricEvent {
    /* 事件类型*/
    public static int TYPE_OPEN_DEVICE = 0x457;
    public static int TYPE_INFO = 0x8ae;

    /* 识别结果 */
    public static int TYPE_FINGERPRINT_SUCCEED = 1;
    public static int TYPE_FINGERPRINT_FAIL = 2;
    public static int TYPE_FINGERPRINT_HELP = 3;
    public static int TYPE_FINGERPRINT_ERROR = 4;

    /**
     * ui_typr is meant to take one of the two event-type constants and result_typr one of the four
     * result constants.
     */
    public int ui_typr;
    public int result_typr;
    public String result;

    public BiometricEvent(int ui_typr, int result_typr, String result) {
        this.ui_typr = ui_typr;
        this.result_typr = result_typr;
        this.result = result;
    }
}
