/*
 * Drives one decoding player port for either a live camera channel or a playback session, and also
 * handles two-way talk with the device. NetDevManager delivers audio and video frames to this
 * object through its CBOnAVData methods. attachCamera and attachReplay first tear down any earlier
 * session with deattachCamera, then create a port and open the stream, and mark the player
 * prepared only after that succeeds. onHeadFrame sets up the decoders on the port and onFrameData
 * pushes frames into it. Snapshot, recording and volume calls all act on that same port, which
 * deattachCamera destroys after stopping any recording.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;
import com.vs98.tsclient.dao.DevItem;

/**
 * 音视频的数据流从摄像头播放类
 */

public final class AVPlayer implements NetDevManager.CBOnAVData, NetDevManager.CBOnTalk {
    /**
     * Port value meaning no player exists; isValidPort compares against it and deattachCamera
     * resets mVideoPort to it.
     */
    public static final long INVALID_PORT = 0;
    private static final String TAG = "AVPlayer";
    /** 当前对应的设备 */
    public NetDevManager.DevNode devNode;
    /** 当前画面对应的通道号 */
    public int channelNo;
    /** 音视频的解码和显示 */
    public GLView glView;
    String videoPath;
    private Context context;
    /**
     * Handle returned by PlayerCreate; while attached it is also copied into
     * glView.renderer.avHandle.
     */
    private long mVideoPort = INVALID_PORT;
    /**
     * Stream type passed to openAVStream for live viewing; defaults to 1 unless the three-argument
     * constructor or setStreamType changes it, and attachReplay does not use it.
     */
    private int streamType = 1;
    /** 正在开启的回放句柄 */
    private Object mPlayHandle;
    private NetDevManager mDevMgr;
    private AVPlaySDK mIPlaySDK;
    /**
     * Becomes true only after a stream or replay has started; together with a valid port it gates
     * onFrameData, snapshots and recording.
     */
    private boolean mPrepareOK;
    /**
     * While true, onFrameData drops video frames until the next frame whose frametype is 1; it is
     * set after a failed input.
     */
    private boolean mJumpFrame;
    private boolean isReplay; //是否是回放
    /**
     * Zero means no recording is running; videoRecord stores the wall-clock start in milliseconds.
     */
    long mStartRecTime = 0;//开始录像的时间


    public long getmVideoPort() {
        return mVideoPort;
    }

    public NetDevManager.DevNode getDevNode() {
        return devNode;
    }

    public boolean ismJumpFrame() {
        return mJumpFrame;
    }

    public boolean ismPrepareOK() {
        return mPrepareOK;
    }

    public int getStreamType() {
        return streamType;
    }

    public GLView getGlView() {
        return glView;
    }

    public boolean isReplay() {
        return isReplay;
    }

    public Context getContext() {
        return context;
    }

    public void setmVideoPort(long mVideoPort) {
        this.mVideoPort = mVideoPort;
    }

    public void setDevNode(NetDevManager.DevNode devNode) {
        this.devNode = devNode;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public void setmJumpFrame(boolean mJumpFrame) {
        this.mJumpFrame = mJumpFrame;
    }

    public void setmPrepareOK(boolean mPrepareOK) {
        this.mPrepareOK = mPrepareOK;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setGlView(GLView glView) {
        this.glView = glView;
    }

    public void setmPlayHandle(Object mPlayHandle) {
        this.mPlayHandle = mPlayHandle;
    }

    public void setReplay(boolean replay) {
        isReplay = replay;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AVPlayer(GLView glView, Context context) {
        this.glView = glView;
        this.context = context;
        this.mDevMgr = NetDevManager.getInstance();
        this.mIPlaySDK = AVPlaySDK.getInstance();
    }

    public AVPlayer(GLView glView, Context context, int streamType) {
        this.glView = glView;
        this.context = context;
        this.streamType = streamType;
        this.mDevMgr = NetDevManager.getInstance();
        this.mIPlaySDK = AVPlaySDK.getInstance();
    }

    public int getChannelNo() {
        return channelNo;
    }

    /** 播放器对象
     * @return 播放器端口
     */
    public long getVideoPort() {
        return mVideoPort;
    }

    public String getDevID() {
        // The empty string stands for no device; isOk and the talk data sender both use this
        // result.
        if (devNode == null || devNode.getDevID().isEmpty()) {
            Log.e(TAG, "getDevID: devNode 为空对象或者设备ID为空字符串");
            return "";
        }
        return devNode.getDevID();
    }

    public Object getmPlayHandle() {
        return mPlayHandle;
    }

    /** 是否有有效的播放器对象
     * @return 端口是否有效
     */
    public boolean isValidPort() {
        return mVideoPort != INVALID_PORT;
    }

    /** 是否准备好了，可以进行播放了
     * @return 是否可以解码
     */
    public boolean canDecode() {
        return isValidPort() && mPrepareOK;
    }

    /**
     * Sets the audio route for talk: communication mode with speakerphone while capturing, and
     * normal mode with speakerphone off afterwards. Each setting is changed only when the current
     * state differs.
     */
    public static void audioAEC(Context context, boolean startCapture) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (startCapture) {
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        } else {
            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    /** 绑定设备
     * @param devNode
     * @param chNo 通道号
     * @param cbPS
     * @return 是否绑定成功
     */
    public boolean attachCamera(NetDevManager.DevNode devNode, int chNo, NetDevManager.CBPlayState cbPS) {
        // Releases the previous session first, so one AVPlayer holds at most one stream and one
        // port.
        deattachCamera();
        // Set before the checks, so even a failed attach leaves this player in live mode for the
        // next deattachCamera.
        isReplay = false;
        if (devNode == null) {
            Log.e(TAG, "attachCamera: devNode 为空对象");
            return false;
        }
        if (!devNode.isReady()) {
            Log.e(TAG, "attachCamera: 设备不在线，或者不是有效的设备！");
            return false;
        }
        mVideoPort = mIPlaySDK.PlayerCreate();
        // Play mode 0 is used for live viewing; attachReplay uses 1.
        mIPlaySDK.PlayerSetPlayMode(getVideoPort(), 0);
        mIPlaySDK.PlayerPlayJ(getVideoPort(), new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int w, int h) {
                // The buffer argument is null, so only the decoded width and height reach the
                // renderer from here.
                glView.renderer.setRGBBuff(null, w, h);
            }
        });
        Log.i(TAG, "attachCamera: 码流类型： " + streamType);
        // openAVStream registers this object as the frame callback. On failure the port created
        // above stays allocated until the next deattachCamera.
        if (!mDevMgr.openAVStream(devNode, chNo, streamType, this, cbPS)) {
            return false;
        }
        // Node and channel are stored only after success, so deattachCamera closes a live stream
        // only when one was opened.
        this.devNode = devNode;
        channelNo = chNo;
        mJumpFrame = false;
        setPrepareOK(true);
        // Points the renderer at this player's port; deattachCamera sets it back to 0.
        glView.renderer.avHandle = mVideoPort;
        return true;
    }

    /**
     * 绑定回放
     * @param devItem
     * @param timeDay
     * @param cbPS
     * @return 是否绑定成功
     */
    public boolean attachReplay(DevItem devItem, CppStruct.STimeDay timeDay, NetDevManager.CBPlayState cbPS) {
        deattachCamera();
        isReplay = true;
        NetDevManager.DevNode devNode = mDevMgr.getNode(devItem);
        // A failed login only shows a toast; the replay start is still attempted.
        if (devNode.isLoginFail()) {
            ToastUtils.showShortToast(devNode.getDevID()+"登录失败！");
        }
        mVideoPort = mIPlaySDK.PlayerCreate();
        mIPlaySDK.PlayerSetPlayMode(getVideoPort(), 1);
        mIPlaySDK.PlayerPlayJ(getVideoPort(), new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int w, int h) {
                glView.renderer.setRGBBuff(null, w, h);
            }
        });
        // Requests channel 0. A null handle means the replay did not start; a non-null one is
        // later passed to replayStop.
        mPlayHandle = mDevMgr.replayStart(devNode, 0, timeDay, this, cbPS);
        if (mPlayHandle == null) {
            return false;
        }
        this.devNode = devNode;
        mJumpFrame = false;
        setPrepareOK(true);
        glView.renderer.avHandle = mVideoPort;
        return true;
    }

    public void deattachCamera() {
        // The renderer's handle is cleared before the port below is destroyed.
        glView.renderer.avHandle =  0; // 将与之对应的播放器对象置为0；
        // The branch follows the mode of the previous session: a replay is stopped by its handle,
        // a live stream by its node and channel.
        if (isReplay) {
            devNode = null;
            if (mPlayHandle != null) {
                mDevMgr.replayStop(mPlayHandle);
                mPlayHandle = null;
            }
        } else {
            if (devNode != null) {
                mDevMgr.closeAVStream(devNode, channelNo);
                devNode = null;
            }
        }
        mPrepareOK = false;
        mJumpFrame = false;
        // Recording is stopped while the port still exists, because stopRecord works through this
        // port.
        if (mVideoPort != 0) {
            if (mStartRecTime > 0) {
                stopRecord();
            }
            mIPlaySDK.PlayerStopJ(mVideoPort);
            mIPlaySDK.PlayerDestroyJ(mVideoPort);
            mVideoPort = INVALID_PORT;
        }
        // Reset even if stopRecord failed, so the next session starts out not recording.
        mStartRecTime = 0;
        glView.renderer.clear();
    }

    public boolean isJumpFrame() {
        return mJumpFrame;
    }

    public void setJumpFrame(boolean val) {
        mJumpFrame = val;
    }

    public void setPrepareOK(boolean val) {
        mPrepareOK = val;
    }

    @Override
    public void onHeadFrame(int encodeV, int encodeA, int a_samplerate, int a_channel, int a_databits) {
        // Header frames are accepted before mPrepareOK is set, so only the port is checked here. A
        // codec value of 0 skips that decoder's setup.
        if (!isValidPort()) {
            return;
        }
        if (encodeV != 0) {
            mIPlaySDK.PlayerVideoInit(getVideoPort(), encodeV, 0);
        }
        if (encodeA != 0) {
            mIPlaySDK.PlayerAudioInit(getVideoPort(), encodeA, a_samplerate, a_databits, a_channel);
        }
    }

    @Override
    public void onFrameData(byte[] buf, int frameLen1, int mediatype, int frametype, long ts) {
        if (!canDecode()) {
            return;
        }
        // Media type 0 is video and 1 is audio; any other type is ignored.
        if (mediatype == 0) {
            //视频帧
            if (isJumpFrame() && frametype != 1) {
                //如果当前是跳帧状态，并且不是关键帧，就跳过这一帧
                return;
            }
            // In replay, a result of -1 makes the thread sleep 500 ms and retry the same frame for
            // as long as -1 comes back, which blocks the thread delivering frames. For live video,
            // any nonzero result drops the frame and sets jump-frame. For example, after a failed
            // input, frames of type 3 are skipped until a type 1 frame is accepted, and that
            // clears the flag.
            while (true) {
                int ret = mIPlaySDK.PlayerInputData(getVideoPort(), buf, frameLen1, ts,
                        (frametype == 1 ? 2 : 3));//把视频数据传给播放器，关键帧为2，普通帧为3
                if (ret == 0) {
                    //成功输入到播放器，退出while循环
                    setJumpFrame(false);
                    return;
                } else if (isReplay && ret == -1) {
                    //回放时等待后重试
                    NetDevManager.msSleep(500);
                    continue;
                } else {
                    //输入失败，丢弃当前帧，下一个关键帧到来之前的数据也都需要丢弃
                    setJumpFrame(true);
                    return;
                }
            }
        } else if (mediatype == 1) {
            //音频帧
            mIPlaySDK.PlayerInputData(getVideoPort(), buf, frameLen1, ts, 1);
        }
    }

    /** 拍照
     * @param picPath
     * @return 是否截图成功
     */
    public boolean takePicture(String picPath) {
        if (!isOk(picPath)) {
            return false;
        }
        // Any nonzero result from the capture call counts as failure.
        if (mIPlaySDK.PlayerCaptureIamge(getVideoPort(), picPath) != 0) {
            Log.e(TAG, "截图失败!");
            return false;
        }
        Log.i(TAG, "takePicture: 截图成功");
        return true;
    }

    /**
     * Shared checks for snapshot and recording: a non-empty path, a device ID, and a prepared,
     * valid port. Only the first failing check is logged.
     */
    private boolean isOk(String pathName) {
        if (pathName == null || pathName.isEmpty()) {
            Log.e(TAG, "存储路径为空！");
            return false;
        }
        if (getDevID().equals("")) {
            Log.e(TAG, "getDevID: devNode 为空对象或者设备ID为空字符串");
            return  false;
        }
        if (!canDecode()) {
            Log.e(TAG, "未能解码");
            return  false;
        }
        return  true;
    }

    /** 录像
     * @param pathName
     * @return 是否开始录像
     */
    public boolean videoRecord(String pathName) {
        if (!isOk(pathName)) {
            return false;
        }
        // Acts as a toggle. The first call starts recording and returns true; a call while
        // recording stops it and returns false, so false does not always mean an error.
        if (mStartRecTime == 0) {
            if (mIPlaySDK.PlayerStartRecord(getVideoPort(), pathName) < 0) {
                Log.e(TAG, "录像失败错误");
                return false;
            }
            Log.i(TAG, "videoRecord: 开始录像");
            mStartRecTime = System.currentTimeMillis();// 记录开始录像的时间
            return true;
        } else if(mStartRecTime > 0) {
           stopRecord();
        }
        return false;
    }

    /**
     * 停止录像
     */
    public void stopRecord() {
        // mStartRecTime is cleared only when the stop succeeds, so after a failed stop the next
        // videoRecord call tries to stop again.
        if (mIPlaySDK.PlayerStopRecord(getVideoPort()) == 0) {
            Log.i(TAG, "stopRecord: 停止录像");
            mStartRecTime = 0;
        } else {
            Log.e(TAG, "stopRecord: 停止录像失败");
        }
    }

    /** 设备是否支持语音，即是否支持静音，闭音
     * @param enableSound
     * @return 是否设置成功
     */
    public boolean playSound(boolean enableSound) {
        if (devNode == null) {
            return false;
        }
        // When the channel has no audio, a mute request reports success and an unmute request
        // reports failure; otherwise the volume is set to 100 or 0.
        if (!devNode.isSuppAudio(channelNo)) {
            return !enableSound;
        }
        return (mIPlaySDK.PlayerSetVolume(getVideoPort(), enableSound ? 100 : 0) == 0);
    }

    /** 对讲
     * @param docapture
     * @return 是否操作成功
     */
    public boolean toTalk(boolean docapture) {
        if (devNode == null) {
            return false;
        }
        // Starting talk requires chat support on the channel. Stopping always returns true.
        if (docapture) {
            if (!devNode.isSuppChat(channelNo)) {
                Log.e(TAG, "toTalk:  不支持对讲");
                return false;
            }
            Log.i(TAG, "toTalk: 开始对讲");
            // This object is passed as the talk callback; audio capture starts in onTalkStart, not
            // here.
            return mDevMgr.startTalk(devNode, channelNo, this);
        } else {
            Log.i(TAG, "toTalk：停止对讲");
            mDevMgr.stopTalk(devNode, channelNo);
            return true;
        }
    }

    /** 回调，语音开启后的返回结果
     * @param success
     */
    @Override
    public void onTalkStart(boolean success) {//开始音频采集，并把采集到的数据发送给设备
        if (!success) {
            Log.e(TAG, "onTalkStart: 对讲开启失败");
            return;
        }
        // Each captured buffer is sent to the device on this player's channel. The first argument
        // is a fixed capture setting passed as is. The audio route is switched after capture
        // starts, and the result is only logged.
        int result = mIPlaySDK.AudioCaptureStartJ(983042, new AVPlaySDK.CBOnAudioCapture() {
            @Override
            public void onData(byte[] buff, int buffSize) {
                mDevMgr.sendTalkData(getDevID(), channelNo, buff);
            }
        });
        audioAEC(context, true);
        Log.i(TAG, "onTalkStart: " + result);
    }

    /** 回调，语音关闭后返回结果
     */
    @Override
    public void onTalkStop() {
        // The audio route is restored before capture is stopped.
        audioAEC(context, false);
        mIPlaySDK.AudioCaptureStopJ();
    }

}
