/*
 * Wraps the shared VideoManager for one doorbell call and keeps its state. doCalling opens local
 * video and places the call, storing the returned AVChatData. hangUp ends that chat by its id and
 * then runs onHangUp, which clears the call data and closes local video; the mVideoOn flag makes
 * that happen at most once per doCalling. The remaining methods pass straight through to
 * VideoManager.
 */
package com.selnolix.safe.kangjia.device.model;

import cn.garlefen.nimlib.command.manager.VideoManager;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * The video call with one doorbell, over VideoManager: placing it, hanging it up once, and the
 * in-call controls (snapshot, recording, sound, remote camera).
 */
public class DoorbellVideoModel {
    private final VideoManager mVideoManager = VideoManager.getVideoManager();
    /**
     * Set only when the call is placed successfully, and null before that, after a failure and
     * after a hang-up. hangUp therefore sends a hang-up request only for a placed call.
     */
    private AVChatData mAvChatData;
    /**
     * Cleared by onHangUp; callers set it through setIsCallEstablish.
     */
    private boolean mIsCallEstablish;
    /**
     * True from doCalling until onHangUp. It guards endVideo so repeated hang-ups close the video
     * only once.
     */
    private boolean mVideoOn;

    /**
     * Result callback for doCalling. onFailed receives the SDK code, or -1 with the exception
     * text.
     */
    public interface AVChatControllerCallback<T> {
        void onSuccess(T t);

        void onFailed(int code, String errorMsg);
    }

    public void doCalling(String account, AVChatControllerCallback<AVChatData> callback) {
        // Video is opened and mVideoOn is set before the call is placed, so after a failed call
        // the video stays open until onHangUp runs.
        mVideoManager.initVideo();
        mVideoOn = true;
        mVideoManager.call(account, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                mAvChatData = avChatData;
                callback.onSuccess(avChatData);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code, "call failed: " + code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onFailed(-1, String.valueOf(exception));
            }
        });
    }

    /** Hangs up our side (type: the reason, 2 normal, 5 reject, 6 busy, 20 timeout); later calls do nothing. */
    public void hangUp(int type) {
        if (mAvChatData != null) {
            // The null callback means the result of the hang-up request is not observed.
            mVideoManager.hangUp(mAvChatData.getChatId(), null);
        }
        // Runs even when no call was stored, so local video is also closed after a failed or still
        // pending call.
        onHangUp(type);
    }

    /** The call has ended (by either side): the local video is closed. */
    public void onHangUp(int type) {
        mAvChatData = null;
        mIsCallEstablish = false;
        if (mVideoOn) {
            mVideoOn = false;
            mVideoManager.endVideo();
        }
    }

    public AVChatData getAvChatData() {
        return mAvChatData;
    }

    public void setIsCallEstablish(boolean isCallEstablish) {
        mIsCallEstablish = isCallEstablish;
    }

    public boolean isLocalAudioMuted() {
        return mVideoManager.isLocalAudioMuted();
    }

    public void muteLocalAudio(boolean mute) {
        mVideoManager.muteLocalAudio(mute);
    }

    public boolean isRemoteAudioMuted(String account) {
        return mVideoManager.isRemoteAudioMuted(account);
    }

    public void muteRemoteAudio(String account, boolean mute) {
        mVideoManager.muteRemoteAudio(account, mute);
    }

    public boolean startAVRecording(String account) {
        return mVideoManager.startAVRecording(account);
    }

    public boolean stopAVRecording(String account) {
        return mVideoManager.stopAVRecording(account);
    }

    public void takeSnapshot(String account) {
        mVideoManager.takeSnapshot(account);
    }

    public void switchRemoteCamera() {
        mVideoManager.switchRemoteCamera();
    }
}
