// Stand-in for NetEase AVChat (not served in the form used): what happens in the current call.
package com.netease.nimlib.sdk.avchat;

public interface AVChatStateObserverLite {
    void onTakeSnapshotResult(String account, boolean success, String file);

    void onAVRecordingCompletion(String account, String filePath);

    void onLowStorageSpaceWarning(long availableSize);

    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onCallEstablished();
}
