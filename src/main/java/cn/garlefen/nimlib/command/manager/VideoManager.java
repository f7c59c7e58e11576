/*
 * Runs a video call on top of the SDK's AVChatManager.getInstance() as the one VideoManagerLite
 * instance handed out by getVideoManager. initVideo enables RTC and video, hands over a camera
 * capturer and starts preview. That should happen before call, joinRoom or hangUp set up or end a
 * session. Control commands, mute, recording, snapshot and render calls act on the SDK's current
 * chat or a named account. endVideo undoes initVideo. The observe methods add or remove listeners
 * on the same manager, depending on isRegist.
 */
package cn.garlefen.nimlib.command.manager;

import cn.garlefen.nimlib.command.lite.VideoManagerLite;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nrtc.video.render.IVideoRender;

public class VideoManager extends VideoManagerLite {
    /**
     * Created on first use by getVideoManager and kept for the life of the process.
     */
    private static VideoManager sVideoManager;
    /**
     * SWITCH_CAMERA and UNLOCK are sent as control-command bytes, and the far side must use the
     * same values to tell them apart.
     */
    private static final byte SWITCH_CAMERA = 66; // 切换摄像头指令标识
    private static final byte UNLOCK = 67; // 开锁指令标识

    /**
     * The outer null check skips locking once the instance exists. The inner check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static VideoManager getVideoManager() {
        if (sVideoManager == null) {
            synchronized (VideoManager.class) {
                if (sVideoManager == null) {
                    sVideoManager = new VideoManager();
                }
            }
        }
        return sVideoManager;
    }

    /**
     * Order matters: RTC is enabled before video, and a new camera capturer is handed to the SDK
     * before preview starts. Each call creates a fresh capturer.
     */
    @Override
    public void initVideo() {
        // 启用网络电话服务。
        AVChatManager.getInstance().enableRtc();
        // 启用视频模块。
        AVChatManager.getInstance().enableVideo();
        // 构造摄像头采集数据参数
        AVChatCameraCapturer mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        // 将摄像头采集器传递给SDK。
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        // 开启视频预览
        AVChatManager.getInstance().startVideoPreview();

    }

    @Override
    public <T> void setParameter(AVChatParameters.Key<T> key, T value) throws IllegalArgumentException {
        AVChatManager.getInstance().setParameter(key, value);
    }

    @Override
    public void setParameters(AVChatParameters avChatParameters) throws IllegalArgumentException {
        AVChatManager.getInstance().setParameters(avChatParameters);
    }

    @Override
    public void call(String account, AVChatCallback<AVChatData> callback) {
        // A new option object is built per call, so the settings below apply only to this call.
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        // 指定扩展消息
        notifyOption.extendMessage = "extra_data";
        // 不强制保持呼叫
        notifyOption.forceKeepCalling = false;
        // Places a video-type call to the given account. The callback receives the AVChatData for
        // the session.
        AVChatManager.getInstance().call2(account, AVChatType.VIDEO, notifyOption, callback);
    }

    @Override
    public void joinRoom(String account, AVChatCallback<AVChatData> callback) {
        // The account argument is passed where the SDK takes the room to join, always as a video
        // session.
        AVChatManager.getInstance().joinRoom2(account, AVChatType.VIDEO, callback);
    }

    @Override
    public void hangUp(long chatId, AVChatCallback<Void> callback) {
        // chatId should be the id of the session being ended, for example the value from
        // getCurrentChatId.
        AVChatManager.getInstance().hangUp2(chatId, callback);
    }

    /***
     *切换远端摄像头
     */
    @Override
    public void switchRemoteCamera() {
        // Targets whatever chat is current when this runs. The null last argument means no result
        // callback is attached.
        AVChatManager.getInstance().sendControlCommand(AVChatManager.getInstance().getCurrentChatId(), SWITCH_CAMERA, null);
    }

    @Override
    public void unlock() {
        // Same path as switchRemoteCamera, but sends the UNLOCK byte.
        AVChatManager.getInstance().sendControlCommand(AVChatManager.getInstance().getCurrentChatId(), UNLOCK, null);
    }

    /**
     * 结束视频：停止预览并关闭视频与网络电话服务
     */

    @Override
    public void endVideo() {
        // Tears down in the reverse order of initVideo: preview stops first, then video, then RTC.
        AVChatManager.getInstance().stopVideoPreview();
        AVChatManager.getInstance().disableVideo();
        AVChatManager.getInstance().disableRtc();
    }

    @Override
    public long getCurrentChatId() {
        return AVChatManager.getInstance().getCurrentChatId();
    }

    @Override
    public void setupRemoteVideoRender(String account, IVideoRender videoRender, int type) {
        // Passes false for the SDK's boolean argument and forwards type unchanged.
        AVChatManager.getInstance().setupRemoteVideoRender(account, videoRender, false, type);
    }

    @Override
    public void takeSnapshot(String account) {
        AVChatManager.getInstance().takeSnapshot(account);
    }

    @Override
    public boolean startAVRecording(String account) {
        // Returns the SDK's boolean result, which the caller checks to see whether recording
        // began.
        return AVChatManager.getInstance().startAVRecording(account);
    }

    @Override
    public boolean stopAVRecording(String account) {
        return AVChatManager.getInstance().stopAVRecording(account);
    }

    @Override
    public boolean isRemoteAudioMuted(String account) {
        return AVChatManager.getInstance().isRemoteAudioMuted(account);
    }

    @Override
    public void muteRemoteAudio(String account, boolean mute) {
        AVChatManager.getInstance().muteRemoteAudio(account, mute);
    }

    @Override
    public boolean isLocalAudioMuted() {
        return AVChatManager.getInstance().isLocalAudioMuted();
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        AVChatManager.getInstance().muteLocalAudio(mute);
    }

    @Override
    public void observeAVChatState(AVChatStateObserverLite avChatStateObserverLite, boolean isRegist) {
        // True registers the state observer and false removes it. The same convention holds for
        // the three observe methods below.
        AVChatManager.getInstance().observeAVChatState(avChatStateObserverLite, isRegist);
    }

    @Override
    public void observeHangUpNotification(Observer<AVChatCommonEvent> avChatCommonEvent, boolean isRegist) {
        AVChatManager.getInstance().observeHangUpNotification(avChatCommonEvent, isRegist);
    }

    @Override
    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> avChatCalleeAckEvent, boolean isRegist) {
        AVChatManager.getInstance().observeCalleeAckNotification(avChatCalleeAckEvent, isRegist);
    }

    @Override
    public void observeControlNotification(Observer<AVChatControlEvent> avChatControlEvent, boolean isRegist) {
        AVChatManager.getInstance().observeControlNotification(avChatControlEvent, isRegist);
    }
}
