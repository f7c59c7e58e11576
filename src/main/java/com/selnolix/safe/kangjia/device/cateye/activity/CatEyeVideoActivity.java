/*
 * Runs a live audio and video call to the device whose id arrives in the launch intent, using the
 * NetEase AVChat SDK through DoorbellVideoModel. init() reads the extras, registers the SDK
 * observers, starts a loading animation and places the call. When the remote user joins, the
 * animation stops, the remote video is rendered into flSurface, and a one-shot 30-second timer
 * starts that later prompts the user to close. Remote hang-up, busy or reject replies, the user
 * leaving and call timeouts all end the call and finish the activity. If recording is active
 * during a remote hang-up or reject, the recording is stopped first and the finish happens in the
 * recording-completion callback.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.observer.AVChatTimeoutObserver;
import cn.garlefen.nimlib.observer.PhoneCallStateObserver;
import cn.garlefen.nimlib.observer.SimpleAVChatStateObserver;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.cateye.AVChatProfile;
import com.selnolix.safe.kangjia.device.cateye.utils.FileUtil;
import com.selnolix.safe.kangjia.device.model.DoorbellVideoModel;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CatEyeVideoActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rl_top_container)
    RelativeLayout rlTopContainer;
    @BindView(R.id.fl_surface)
    FrameLayout flSurface;
    @BindView(R.id.immersive)
    LinearLayout immersive;
    @BindView(R.id.rl_exit_fullscreen)
    RelativeLayout rlExitFullscreen;
    @BindView(R.id.ibtn_exit_fullscreen2)
    ImageButton ibtnExitFullscreen2;
    @BindView(R.id.ibtn_exit_fullscreen)
    ImageButton ibtnExitFullscreen;
    @BindView(R.id.video_session)
    RelativeLayout videoSession;
    @BindView(R.id.iv_load_bg)
    ImageView ivLoadBg;
    @BindView(R.id.activity_cat_eye_video_btn_close)
    Button btnClose;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.activity_cat_eye_video_img_record)
    ImageView imgRecord;
    @BindView(R.id.activity_cat_eye_video_ll_record)
    LinearLayout llRecord;
    @BindView(R.id.activity_cat_eye_video_img_photograph)
    ImageView imgPhotograph;
    @BindView(R.id.activity_cat_eye_video_ll_photograph)
    LinearLayout llPhotograph;
    @BindView(R.id.activity_cat_eye_video_img_silence)
    ImageView imgSilence;
    @BindView(R.id.activity_cat_eye_video_ll_silence)
    LinearLayout llSilence;
    @BindView(R.id.activity_cat_eye_video_img_talkback)
    ImageView imgTalkback;
    @BindView(R.id.activity_cat_eye_video_ll_talkback)
    LinearLayout llTalkback;
    @BindView(R.id.activity_cat_eye_video_btn_switch_camera)
    Button btnSwitchCamera;

    @BindView(R.id.c_record_time)
    Chronometer cRecordTime;
    @BindView(R.id.rl_full_bottom_container)
    RelativeLayout rlFullBottomContainer;

    /**
     * Only SWITCH_CAMERA is read in the code shown, where it is compared against the command of
     * incoming control notifications.
     */
    private static final  byte IS_DUAL_CAMERA =(byte) 65;
    private static final byte SWITCH_CAMERA = (byte) 66;
    private static final byte UNLOCK = (byte) 67;

    /**
     * Starts this screen with the three string extras that init() reads back. The mode value
     * decides whether the switch-camera button is visible.
     */
    public static void toActivity(Activity context, String device_id, String device_name, String mode) {
        Intent intent = new Intent(context, CatEyeVideoActivity.class);
        intent.putExtra("device_id", device_id);
        intent.putExtra("device_name", device_name);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    /**
     * Set by startLoadAnim() during init(). onViewClicked() and the close timer read it, so it
     * must not be used before init() has run. While it is running, the call is still connecting.
     */
    private AnimationDrawable mAudioAnim;
    DoorbellVideoModel mModel;
    /**
     * 是否开启录制
     */
    private boolean mIsRecording = false;
    /**
     * Set when a hang-up or reject arrives during a recording. onAVRecordingCompletion() then
     * finishes the call after the recording file has been moved.
     */
    private boolean isNeedToFinish = false;
    private String mDeviceID;
    private String mDeviceName;
    private String mode;
    private boolean mIsFullScreen = false;
    /**
     * Makes sure the first global-layout pass sizes the video area only once.
     */
    boolean mIsFirstLoad = true;
    /**
     * Taken from videoSession on the first layout pass and reapplied by adjuestVideoNormalSize()
     * to restore the container's normal size.
     */
    private ViewGroup.LayoutParams mNormalLayoutParams;
    private int mVideoAreaWidth = 0;
    private int mVideoAreaHeight = 0;
    private static final int MSG_HIDE = 1;
    private static final int MSG_CLOSE_LOCK = 2;
    /**
     * Seconds between the remote user joining and the close prompt.
     */
    private final int TIME_MAX = 30;
    /**
     * Set once the close timer has been scheduled, so that a later onUserJoined does not schedule
     * a second timer.
     */
    private boolean isTime = false;

    /**
     * Built in initData() and attached to flSurface in initSurfaceView() once the remote user has
     * joined.
     */
    private AVChatSurfaceViewRenderer mSurfaceViewRenderer;
    private CommonPopupWindow commonPopupWindow;

    private boolean mIsHideTimeUse;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cat_eye_video;
    }

    @Override
    public void init() {
        // All three extras come from toActivity().
        mDeviceID = getIntent().getStringExtra("device_id");
        mDeviceName = getIntent().getStringExtra("device_name");
        mode = getIntent().getStringExtra("mode");
       // The switch-camera button is shown only for mode "KE02" and hidden for any other mode.
       if (mode.equals("KE02")){
           btnSwitchCamera.setVisibility(View.VISIBLE);
       }else {
           btnSwitchCamera.setVisibility(View.GONE);
       }
        tvTitle.setText(mDeviceName);
        mModel = new DoorbellVideoModel();
        // Observers are registered before initData() runs and before any SDK callback can arrive.
        initPresenter();
        initData();
    }

    /**
     * Syncs the talkback and silence icons with the model's mute state. It is called from
     * endLoadAnim(), when the call connects.
     */
    private void initStatus() {
        imgTalkback.setSelected(mModel.isLocalAudioMuted());
        imgSilence.setSelected(mModel.isRemoteAudioMuted(mDeviceID));
    }

    private void initPresenter() {
        // The flag stays set for the life of the screen and is cleared in onDestroy().
        AVChatProfile.getInstance().setAVChatting(true);
        registerObserves(true);
        startLoadAnim();
        // Success needs no action because connection progress arrives through the observers. On
        // failure the call is hung up with code 2 and the screen closes.
        mModel.doCalling(mDeviceID, new DoorbellVideoModel.AVChatControllerCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                mModel.hangUp(2);
                finish();
            }
        });
    }

    private void initData() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        try {
            // Sizing waits for the first layout pass, when videoSession is attached. The listener
            // removes itself on its first call, so it runs only once.
            videoSession.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    videoSession.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mIsFirstLoad) {
                        mIsFirstLoad = false;
                        mVideoAreaWidth = UIUtils.getScreenWidth();
                        // The video area keeps a 4:3 ratio at full screen width. For example, a
                        // 1080-pixel-wide screen gives 1080 * 3 / 4 = 810 pixels of height.
                        mVideoAreaHeight = (int) (UIUtils.getScreenWidth() * 3 / 4f);
                        mNormalLayoutParams = videoSession.getLayoutParams();
                        adjuestVideoNormalSize();
                    }
                }
            });
            // 非竖屏时隐藏计时
            mIsHideTimeUse = getResources().getConfiguration().orientation !=
                    Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSurfaceViewRenderer = new AVChatSurfaceViewRenderer(this);
    }

    /**
     * Passing true subscribes and passing false unsubscribes the same six observer fields. The
     * same instances must be used both times so that the SDK can match them.
     */
    private void registerObserves(boolean register) {
        AVChatManager.getInstance().observeAVChatState(mAVChatStateObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(mCallHangupObserver, register);
        AVChatManager.getInstance().observeCalleeAckNotification(mCallAckObserver, register);
        AVChatManager.getInstance().observeControlNotification(mCallControlObserver, register);
        // The call timeout observer is also switched off early, in onCallEstablished().
        AVChatTimeoutObserver.getInstance().observeTimeoutNotification(mTimeoutObserver, register, true);
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(mAutohangupforlocalphoneobserver, register);
    }

    /**
     * The teardown mirrors initPresenter(): any recording is stopped, the call is hung up, the
     * chatting flag is cleared and the observers are unregistered. The hang-up is wrapped in a
     * try/catch so that an exception there does not skip the last two steps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRecording){
            mModel.stopAVRecording(mDeviceID);
        }
        try {
            mModel.hangUp(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AVChatProfile.getInstance().setAVChatting(false);
        registerObserves(false);
    }

    /**
     * Back and close both only open a confirmation dialog. Record, snapshot, silence and talkback
     * are ignored while the loading animation runs, that is, until onUserJoined. Switch camera is
     * not gated.
     */
    @OnClick({R.id.iv_back, R.id.activity_cat_eye_video_btn_close,R.id.activity_cat_eye_video_ll_record,
            R.id.activity_cat_eye_video_ll_photograph,R.id.activity_cat_eye_video_ll_silence,
            R.id.activity_cat_eye_video_ll_talkback,R.id.activity_cat_eye_video_btn_switch_camera})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showCloseDialog();
                break;
            case R.id.activity_cat_eye_video_btn_close:
                showCloseDialog();
                break;
            case R.id.activity_cat_eye_video_ll_record:
                if (!mAudioAnim.isRunning()){
                    toggleAVRecording();
                }
                break;
            case R.id.activity_cat_eye_video_ll_photograph:
                if (!mAudioAnim.isRunning()){
                    startCutShort();
                }
                break;
            case R.id.activity_cat_eye_video_ll_silence:
                if (!mAudioAnim.isRunning()){
                    toggleRemoteMute();
                }
                break;
            case R.id.activity_cat_eye_video_ll_talkback:
                if (!mAudioAnim.isRunning()){
                    toggleLocalMute();
                }
                break;
            case R.id.activity_cat_eye_video_btn_switch_camera:
                mModel.switchRemoteCamera();
                break;
        }
    }

    /**
     * The loading_anim drawable is set as the background and read back as an AnimationDrawable, so
     * that resource must be an animation-list.
     */
    private void startLoadAnim() {
        ivLoadBg.setVisibility(View.VISIBLE);
        ivLoadBg.setBackgroundResource(R.drawable.loading_anim);
        mAudioAnim = (AnimationDrawable) ivLoadBg.getBackground();
        mAudioAnim.start();
    }

    /**
     * Runs when the remote user joins. It hides the loader and then reads the current mute states
     * into the icons.
     */
    private void endLoadAnim(){
        if (mAudioAnim.isRunning()){
            mAudioAnim.stop();
        }
        ivLoadBg.setVisibility(View.GONE);
        initStatus();
    }

    /**
     * Stops an active recording before hanging up with code 2 and closing the screen.
     */
    private void finishVideo() {
        if (mIsRecording){
            mModel.stopAVRecording(mDeviceID);
        }
        mModel.hangUp(2);
        finish();
    }

    public void finishVideoCall() {
        if (mIsRecording){
            mModel.stopAVRecording(mDeviceID);
        }
        mModel.hangUp(2);
        finishVideo();
    }

    /**
     * Binds the remote stream for mDeviceID to the prepared renderer and then puts the renderer
     * into flSurface.
     */
    public void initSurfaceView() {
        AVChatManager.getInstance().setupRemoteVideoRender(mDeviceID, mSurfaceViewRenderer,
                false, 2);
        addPreviewLayout(mSurfaceViewRenderer);
    }

    /**
     * The view is detached from any previous parent first, because a view can only have one
     * parent. This lets a repeated onUserJoined reuse the same renderer.
     */
    private void addPreviewLayout(SurfaceView surfaceView) {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        flSurface.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(false);
    }

    /**
     * Applies the 4:3 size computed on the first layout pass to flSurface. It then saves
     * videoSession's layout params if none are stored yet, or restores the stored ones otherwise.
     */
    public void adjuestVideoNormalSize() {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) flSurface.getLayoutParams();
        layout.width = mVideoAreaWidth;
        layout.height = mVideoAreaHeight;
        flSurface.setLayoutParams(layout);
        // 重新设置视频父容器的大小
        if (mNormalLayoutParams == null) {
            mNormalLayoutParams = videoSession.getLayoutParams();
        } else {
            videoSession.setLayoutParams(mNormalLayoutParams);
        }
    }

    /**
     * The close prompt shown when the 30-second timer fires. Its confirm button ends the call the
     * same way as the manual close dialog.
     */
    private void showCloseTimeDialog(){
        commonPopupWindow = new CommonPopupWindow
                .Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.cat_eye_video_close_tips_time))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishVideo();
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    /**
     * Opened by the back and close buttons. The call continues unless the right-hand button is
     * pressed, which stops recording, hangs up and finishes.
     */
    private void showCloseDialog(){
        commonPopupWindow = new CommonPopupWindow
                .Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.cat_eye_video_close_tips))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishVideo();
                        commonPopupWindow.dismiss();
                    }
                })
                .create();
        showPopup(commonPopupWindow);
    }

    //此popupwindow有背景。
    private void showPopup(final PopupWindow popupWindow) {
        // Lowers the whole window's alpha to 0.4 and adds a dim flag while the popup is open. The
        // dismiss listener below sets the alpha back to 1 and clears the flag.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation(((View) btnClose.getParent()), Gravity.CENTER, 0, -100);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Marks the photo icon as busy. onTakeSnapshotResult clears it when the SDK reports back,
     * whether or not the snapshot succeeded.
     */
    public void startCutShort() {
        imgPhotograph.setSelected(true);
        mModel.takeSnapshot(mDeviceID);

    }

    /**
     * 通话状态回调（截图、录制、加入/离开等）
     */
    private SimpleAVChatStateObserver mAVChatStateObserver = new SimpleAVChatStateObserver() {

        // Moves the SDK's snapshot file into a per-day folder named yyyy-MM-dd under the record
        // directory for the reporting account, renamed IMG_ plus yyyyMMddHHmmss plus .jpg. The
        // toast appears only when the move succeeds.
        @Override
        public void onTakeSnapshotResult(String account, boolean success, String file) {
            super.onTakeSnapshotResult(account, success, file);
            imgPhotograph.setSelected(false);
            File thisfile = new File(file);
            // If the SDK reported no file on disk, the icon is already reset and nothing is moved.
            if (!thisfile.exists()){
                return;
            }
            SimpleDateFormat sdf;
            Locale locale = getResources().getConfiguration().locale;
            sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
            Date date = new Date(System.currentTimeMillis());
            String month = sdf.format(date);
            // The same Date object is used for both the folder name and the file name, so they
            // always agree on the day.
            sdf.applyPattern("yyyyMMddHHmmss");
            String fileName = "IMG_" + sdf.format(date) + ".jpg";
            File dirFile = new File(FileUtil.getDoorBellRecordFileSrc(account) + File.separator + month);
            boolean mkdirResult = true;
            if (!dirFile.exists()) {
                mkdirResult = dirFile.mkdirs();
            }
            if (mkdirResult) {
                dirFile = new File(dirFile.getAbsoluteFile() + File.separator + fileName);
            }
            boolean rCopyFile = FileUtil.moveFile(thisfile.getAbsolutePath(), dirFile.getAbsolutePath());
            if (rCopyFile){
                showToast(R.string.cut_picture_success);
                // The temporary snapshot is deleted once the move has succeeded.
                thisfile.delete();
            }
        }

        // Files the finished recording as VID_ plus yyyyMMddHHmmss plus .mp4 in a per-day folder
        // under mDeviceID's record directory. The move is skipped when the account or path is
        // empty or the folder cannot be created. If a hang-up arrived while recording, the call is
        // finished here.
        @Override
        public void onAVRecordingCompletion(String account, String file) {
            if (account != null && file != null && file.length() > 0) {
                File fileVid = new File(file);
                SimpleDateFormat sdf;
                Locale locale = getResources().getConfiguration().locale;
                sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
                Date date = new Date(System.currentTimeMillis());
                String month = sdf.format(date);
                sdf.applyPattern("yyyyMMddHHmmss");
                String fileName = "VID_" + sdf.format(date) + ".mp4";

                File fileDir = new File(FileUtil.getDoorBellRecordFileSrc(mDeviceID)+ File.separator + month);
                boolean mkdirResult = true;
                if (!fileDir.exists()) {
                    mkdirResult = fileDir.mkdirs();
                }
                if (mkdirResult) {
                    fileDir = new File(fileDir.getAbsoluteFile() + File.separator + fileName);
                    FileUtil.moveFile(fileVid.getAbsolutePath(), fileDir.getAbsolutePath());
                }
            }
            if (isNeedToFinish) {
                mModel.onHangUp(2);
                finishVideoCall();
            }
        }

        /**
         * 存储空间警告
         *
         * @param storageSpace 存储空间
         */
        @Override
        public void onLowStorageSpaceWarning(long storageSpace) {
        }

        @Override
        public void onJoinedChannel(int code, String audioFile, String videoFile, int i) {
            handleWithConnectServerResult(code);
        }

        // The remote side is now present. The close timer is armed once, the loader is hidden, and
        // the remote video is attached.
        @Override
        public void onUserJoined(String account) {
            if (!isTime){
                closeTime();
            }
            endLoadAnim();
            initSurfaceView();
        }

        // Any remote departure ends the session.
        @Override
        public void onUserLeave(String account, int event) {
            mModel.hangUp(2);
            finishVideo();
        }

        /**
         * 通话成功回调
         */
        @Override
        public void onCallEstablished() {
            //关闭超时监听
            AVChatTimeoutObserver.getInstance().observeTimeoutNotification(mTimeoutObserver, false, true);
        }
    };
    /**
     * Events for other calls are filtered out by comparing chat ids. A matching hang-up during a
     * recording is deferred: toggleAVRecording() stops the recording, and
     * onAVRecordingCompletion() finishes the call because isNeedToFinish is set.
     */
    private Observer<AVChatCommonEvent> mCallHangupObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent avChatHangUpInfo) {
            AVChatData avChatData = mModel.getAvChatData();
            if (avChatData != null && avChatData.getChatId() == avChatHangUpInfo.getChatId()) {
                if (mIsRecording) {
                    isNeedToFinish = true;
                    toggleAVRecording();
                } else {
                    mModel.onHangUp(2);
                    finishVideoCall();
                }
            }
        }
    };
    /**
     * Only acks for the current chat id are handled. Busy and reject end the call, or defer the
     * end while recording as the hang-up observer does. Agree marks the call as established in the
     * model.
     */
    private Observer<AVChatCalleeAckEvent> mCallAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            AVChatData info = mModel.getAvChatData();
            if (info != null && info.getChatId() == ackInfo.getChatId()) {
                if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY || ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                    // Busy maps to hang-up type 6 and reject maps to type 5.
                    int type = ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY ? 6 : 5;
                    if (mIsRecording) {
                        isNeedToFinish = true;
                        toggleAVRecording();
                    } else {
                        mModel.onHangUp(type);
                        finishVideoCall();
                    }
                } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                    mModel.setIsCallEstablish(true);
                }
            }
        }
    };
    private Observer<AVChatControlEvent> mCallControlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(final AVChatControlEvent netCallControlNotification) {
            handleCallControl(netCallControlNotification);
        }
    };
    /**
     * Fires when the call is not answered in time. It hangs up with code 20 and closes the screen.
     * It stops firing once onCallEstablished unregisters it.
     */
    private Observer<Integer> mTimeoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            mModel.hangUp(20);
            finishVideo();
        }
    };
    //自动挂断
    private Observer<Integer> mAutohangupforlocalphoneobserver = new Observer<Integer>() {
        // Registered through PhoneCallStateObserver. It only reports hang-up type 6 to the model
        // and does not finish the screen.
        @Override
        public void onEvent(Integer integer) {
            mModel.onHangUp(6);
        }
    };

    /**
     * Flips recording on the model. mIsRecording changes only when the model reports success, so a
     * failed start or stop leaves the state and UI unchanged. The chronometer is shown and
     * restarted from zero while recording, and hidden otherwise.
     */
    public void toggleAVRecording() {
        if (mIsRecording) {
            boolean result = mModel.stopAVRecording(mDeviceID);
            if (result) {
                mIsRecording = false;
            }
        } else {
            boolean result = mModel.startAVRecording(mDeviceID);
            if (result) {
                mIsRecording = true;
            }
        }
        cRecordTime.setVisibility(mIsRecording ? View.VISIBLE : View.INVISIBLE);
        imgRecord.setSelected(mIsRecording);
        if (mIsRecording) {
            if (cRecordTime != null) {
                cRecordTime.setBase(SystemClock.elapsedRealtime());
            }
            // The base was set to the current time just above, so the difference is about 0 ms.
            // The hour value is 0 and the format becomes "00:%s".
            int hour = (int) ((SystemClock.elapsedRealtime() - cRecordTime.getBase()) / 1000 / 60);
            cRecordTime.setFormat("0" + hour + ":%s");
            cRecordTime.start();
        } else {
            cRecordTime.setBase(SystemClock.elapsedRealtime());
        }
    }

    /**
     * Mutes or unmutes the local microphone by reading the model's current state and inverting it.
     * The talkback icon mirrors the new value.
     */
    public void toggleLocalMute() {
        boolean mute = !mModel.isLocalAudioMuted();
        mModel.muteLocalAudio(mute);
        imgTalkback.setSelected(mute);
    }

    /**
     * 免打扰
     */
    public void toggleRemoteMute() {
        // Inverts the mute state of the remote device's audio. The silence icon shows the new
        // value.
        boolean mute = !mModel.isRemoteAudioMuted(mDeviceID);
        mModel.muteRemoteAudio(mDeviceID, mute);
        imgSilence.setSelected(mute);
    }

    private void handleCallControl(final AVChatControlEvent netCallControlNotification) {
        if (AVChatManager.getInstance().getCurrentChatId() != netCallControlNotification.getChatId()) {
            return; // 过滤非当前界面的回调
        }
        // The only control command handled here is SWITCH_CAMERA, which shows a success toast
        // after switchRemoteCamera() has been acted on.
        if (netCallControlNotification.getControlCommand() == SWITCH_CAMERA) {
            showToast(R.string.change_success);
        }
    }

    private void handleWithConnectServerResult(int code) {
    }

    /**
     * Schedules a single callback on the main thread TIME_MAX seconds later. The subscription is
     * handed to addSubscrebe.
     */
    private void closeTime(){
        isTime = true;
        Subscription subscription = Observable.timer(TIME_MAX, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<Long>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                // When the timer fires and the call is connected, an active recording is stopped
                // before the close prompt appears. The prompt is shown either way.
                if (!mAudioAnim.isRunning()) {
                    if (mIsRecording){
                        toggleAVRecording();
                    }
                }
                showCloseTimeDialog();
            }
        });
        addSubscrebe(subscription);
    }
}
