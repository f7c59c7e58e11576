// Stand-in for NetEase AVChat (not served in the form used): the phone camera as a video source.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {
}
