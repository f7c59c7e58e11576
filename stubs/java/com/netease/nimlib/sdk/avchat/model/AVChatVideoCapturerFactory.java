// Stand-in for NetEase AVChat (not served in the form used): makes video sources.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoCapturerFactory {
    public static AVChatCameraCapturer createCameraCapturer() {
        return new AVChatCameraCapturer();
    }
}
