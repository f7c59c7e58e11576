/*
 * Implements each AVChatStateObserverLite callback with an empty body, so a screen can subclass it
 * and override only the call events it handles. Events not overridden are received and ignored.
 */
package cn.garlefen.nimlib.observer;

import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;

/**
 * A call-state observer that does nothing; screens override what they need.
 */
public class SimpleAVChatStateObserver implements AVChatStateObserverLite {
    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {
    }

    @Override
    public void onAVRecordingCompletion(String account, String filePath) {
    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
    }

    @Override
    public void onUserJoined(String account) {
    }

    @Override
    public void onUserLeave(String account, int event) {
    }

    /**
     * Empty like the rest; a screen that must react once the call is connected overrides this
     * method.
     */
    @Override
    public void onCallEstablished() {
    }
}
