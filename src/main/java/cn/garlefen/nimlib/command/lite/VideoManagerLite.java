/*
 * Declares, as abstract methods, the operations of a video call with a doorbell, for a concrete
 * subclass to implement. They cover setting up video and its parameters, placing or joining a
 * call, in-call controls such as switching the remote camera, unlock, snapshot, recording and
 * audio muting, and hanging up and ending video. They also register or unregister the SDK
 * observers for call state, hang-up, callee acknowledgement and control events. Both parameter
 * setters declare IllegalArgumentException, and calls return their results through AVChatCallback.
 */
package cn.garlefen.nimlib.command.lite;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nrtc.video.render.IVideoRender;

/**
 * The video-call operations with a doorbell.
 */
public abstract class VideoManagerLite {
    public abstract void initVideo();

    public abstract <T> void setParameter(AVChatParameters.Key<T> key, T value) throws IllegalArgumentException;

    public abstract void setParameters(AVChatParameters avChatParameters) throws IllegalArgumentException;

    public abstract void call(String account, AVChatCallback<AVChatData> callback);

    public abstract void joinRoom(String account, AVChatCallback<AVChatData> callback);

    public abstract void hangUp(long chatId, AVChatCallback<Void> callback);

    public abstract void switchRemoteCamera();

    public abstract void unlock();

    public abstract void endVideo();

    public abstract long getCurrentChatId();

    public abstract void setupRemoteVideoRender(String account, IVideoRender videoRender, int type);

    public abstract void takeSnapshot(String account);

    public abstract boolean startAVRecording(String account);

    public abstract boolean stopAVRecording(String account);

    public abstract boolean isRemoteAudioMuted(String account);

    public abstract void muteRemoteAudio(String account, boolean mute);

    public abstract boolean isLocalAudioMuted();

    public abstract void muteLocalAudio(boolean mute);

    public abstract void observeAVChatState(AVChatStateObserverLite avChatStateObserverLite, boolean isRegist);

    public abstract void observeHangUpNotification(Observer<AVChatCommonEvent> avChatCommonEvent, boolean isRegist);

    public abstract void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> avChatCalleeAckEvent, boolean isRegist);

    public abstract void observeControlNotification(Observer<AVChatControlEvent> avChatControlEvent, boolean isRegist);
}
