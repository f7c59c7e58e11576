// Stand-in for NetEase AVChat (not served in the form used): one video call at a time with a device
// behind the IM cloud (the server stand-in's nim/avchat: the doorbell answers, keeps the call and
// echoes control bytes). There is no media: the remote picture is a blank surface, a snapshot is a
// small placeholder JPEG and a recording a placeholder file.
package com.netease.nimlib.sdk.avchat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nrtc.video.render.IVideoRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    private final Set<AVChatStateObserverLite> stateObservers = new CopyOnWriteArraySet<>();
    private final Set<Observer<AVChatCommonEvent>> hangUpObservers = new CopyOnWriteArraySet<>();
    private final Set<Observer<AVChatCalleeAckEvent>> ackObservers = new CopyOnWriteArraySet<>();
    private final Set<Observer<AVChatControlEvent>> controlObservers = new CopyOnWriteArraySet<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private final Set<String> remoteMuted = new HashSet<>();
    private final Map<String, IVideoRender> renders = new HashMap<>();
    private boolean rtc, localMuted;
    private long chatId;
    private String peer;
    private String recording;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public boolean enableRtc() {
        rtc = true;
        return true;
    }

    public boolean disableRtc() {
        rtc = false;
        return true;
    }

    // The phone's own camera is not sent to the doorbell: video and preview need no state here.
    public boolean enableVideo() {
        return true;
    }

    public boolean disableVideo() {
        return true;
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
    }

    public void startVideoPreview() {
    }

    public void stopVideoPreview() {
    }

    public <T> void setParameter(AVChatParameters.Key<T> key, T value) {
        AVChatParameters p = new AVChatParameters();
        p.set(key, value);
        setParameters(p);
    }

    /**
     * Parameters are only stored in this stub and change nothing about a call, unlike the SDK,
     * where they configure the session.
     */
    public void setParameters(AVChatParameters params) {
        parameters.putAll(params.values());
    }

    /** Calls account through the cloud; on answer: callback, callee ack, established, user joined. */
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        // The call type is ignored here, so an audio call is placed just like a video call, unlike
        // the SDK.
        start("call", account, option == null ? null : option.extendMessage, callback);
    }

    /** Joins the room the device opened (its name is the device's account). */
    public void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        start("join", roomName, null, callback);
    }

    private void start(String action, String account, String extra, AVChatCallback<AVChatData> callback) {
        if (!rtc) {
            if (callback != null) callback.onFailed(-1);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.addProperty("from", NIMClient.account());
        body.addProperty("to", account);
        body.addProperty("extra", extra);
        NIMClient.call("avchat", body, r -> {
            if (r.has("error")) {
                if (callback != null) callback.onFailed(r.getAsJsonObject("error").get("code").getAsInt());
                return;
            }
            chatId = r.get("chatId").getAsLong();
            peer = account;
            AVChatData data = new AVChatData(chatId, account);
            if (callback != null) callback.onSuccess(data);
            for (Observer<AVChatCalleeAckEvent> o : ackObservers) o.onEvent(new AVChatCalleeAckEvent(chatId, AVChatEventType.CALLEE_ACK_AGREE));
            for (AVChatStateObserverLite o : stateObservers) o.onCallEstablished();
            for (AVChatStateObserverLite o : stateObservers) o.onUserJoined(account);
        });
    }

    public void hangUp2(long id, AVChatCallback<Void> callback) {
        if (id == 0 || id != chatId) {
            if (callback != null) callback.onFailed(-1);
            return;
        }
        if (recording != null) stopAVRecording(recording);
        chatId = 0;
        peer = null;
        renders.clear();
        JsonObject body = new JsonObject();
        body.addProperty("action", "hangup");
        body.addProperty("chatId", id);
        NIMClient.call("avchat", body, r -> {
            if (callback != null) {
                if (r.has("error")) callback.onFailed(r.getAsJsonObject("error").get("code").getAsInt());
                else callback.onSuccess(null);
            }
        });
    }

    /** Sends a control byte to the peer; the device's echo reaches the control observers. */
    public void sendControlCommand(long id, byte command, AVChatCallback<Void> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("action", "control");
        body.addProperty("chatId", id);
        body.addProperty("command", command);
        NIMClient.call("avchat", body, r -> {
            if (r.has("error")) {
                if (callback != null) callback.onFailed(r.getAsJsonObject("error").get("code").getAsInt());
                return;
            }
            if (callback != null) callback.onSuccess(null);
            if (r.has("echo")) {
                for (Observer<AVChatControlEvent> o : controlObservers) o.onEvent(new AVChatControlEvent(id, r.get("echo").getAsByte()));
            }
        });
    }

    public long getCurrentChatId() {
        return chatId;
    }

    /**
     * The render is only stored and no frames are ever drawn to it; mirror and scalingType are
     * ignored, unlike the SDK, which draws the remote video into it.
     */
    public boolean setupRemoteVideoRender(String account, IVideoRender render, boolean mirror, int scalingType) {
        if (account == null || !account.equals(peer)) return false;
        renders.put(account, render);
        return true;
    }

    /** Saves the remote picture (a placeholder) to a file and reports it to the state observers. */
    public boolean takeSnapshot(String account) {
        if (account == null || !account.equals(peer)) return false;
        String path = null;
        try {
            File f = File.createTempFile("snapshot", ".jpg");
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.DKGRAY);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            path = f.getAbsolutePath();
        } catch (IOException ignored) {
        }
        String file = path;
        post(() -> {
            for (AVChatStateObserverLite o : stateObservers) o.onTakeSnapshotResult(account, file != null, file);
        });
        return true;
    }

    public boolean startAVRecording(String account) {
        if (account == null || !account.equals(peer) || recording != null) return false;
        recording = account;
        return true;
    }

    /** Ends the recording, writes it to a file and reports it to the state observers. */
    public boolean stopAVRecording(String account) {
        if (recording == null || !recording.equals(account)) return false;
        recording = null;
        String path = null;
        try {
            File f = File.createTempFile("record", ".mp4");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("recording of " + account).getBytes(StandardCharsets.UTF_8));
            }
            path = f.getAbsolutePath();
        } catch (IOException ignored) {
        }
        String file = path;
        post(() -> {
            for (AVChatStateObserverLite o : stateObservers) o.onAVRecordingCompletion(account, file);
        });
        return true;
    }

    public boolean isRemoteAudioMuted(String account) {
        return remoteMuted.contains(account);
    }

    /**
     * Muting only records the account for isRemoteAudioMuted, because this stub plays no audio to
     * silence.
     */
    public void muteRemoteAudio(String account, boolean mute) {
        if (mute) remoteMuted.add(account);
        else remoteMuted.remove(account);
    }

    public boolean isLocalAudioMuted() {
        return localMuted;
    }

    /**
     * This is only a flag here, because no microphone is captured.
     */
    public void muteLocalAudio(boolean mute) {
        localMuted = mute;
    }

    public void observeAVChatState(AVChatStateObserverLite observer, boolean register) {
        if (register) stateObservers.add(observer);
        else stateObservers.remove(observer);
    }

    /**
     * Observers added here are never notified in this stub, so a peer hanging up is not reported,
     * unlike the SDK.
     */
    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        if (register) hangUpObservers.add(observer);
        else hangUpObservers.remove(observer);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        if (register) ackObservers.add(observer);
        else ackObservers.remove(observer);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        if (register) controlObservers.add(observer);
        else controlObservers.remove(observer);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
