package com.selnolix.safe.kangjia.device.cateye;

/**
 * Whether a doorbell video call is on now (one at a time in the app).
 */
public class AVChatProfile {
    private static final AVChatProfile INSTANCE = new AVChatProfile();
    private volatile boolean mIsAVChatting;

    public static AVChatProfile getInstance() {
        return INSTANCE;
    }

    public boolean isAVChatting() {
        return mIsAVChatting;
    }

    public void setAVChatting(boolean chatting) {
        mIsAVChatting = chatting;
    }
}
