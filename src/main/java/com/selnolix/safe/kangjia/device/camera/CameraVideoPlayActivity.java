/*
 * Plays back a recorded camera segment in a GL view and keeps a seek bar in step with the
 * playback. The segment's start and end times arrive as two Bundles in the Intent. init turns them
 * into a CppStruct.SAvEvent and hands it to remoteStartPlay, which attaches the replay and starts
 * a one-second Handler poll (message 2). The poll reads the player's current time and moves the
 * bar. Dragging the bar turns its position back into a time of day for NetDevManager.replaySeek.
 * The glview tag (7 playing, -7 paused) gates pause and rePlay. The CBPlayState callback onError
 * sets videoEndFlag, which the poll uses to detach the player once playback is over.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.ToastUtils;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.utils.FilePathUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import rx.functions.Action1;

public class CameraVideoPlayActivity extends BaseActivity implements NetDevManager.CBPlayState {

    //切换到摄像头录像回放界面
    public static void toActivity(Context context, DeviceInfo deviceInfo, Bundle startBundle, Bundle endBundle,
            String startTime, String endTime) {
        // The bundles must hold "year" as a short and "month", "day", "wday", "hour", "minute" and
        // "second" as bytes, because init reads exactly those keys and types.
        Intent intent = new Intent(context, CameraVideoPlayActivity.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("startBundle", startBundle);
        intent.putExtra("endBundle", endBundle);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        context.startActivity(intent);
    }

    @BindView(R.id.activity_camera_video_play_glview)
    GLView glview;

    @BindView(R.id.activity_camera_video_play_img_voice)
    ImageView imgVoice;

    @BindView(R.id.activity_camera_video_play_img_takePhoto)
    ImageView imgTakePhoto;

    @BindView(R.id.activity_camera_video_play_img_play)
    ImageView imgPlay;

    @BindView(R.id.activity_camera_video_play_seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_camera_video_play_tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.activity_camera_video_play_tv_end_time)
    TextView tvEndTime;

    /**
     * Set while the user holds the seek bar; while it is true the poll neither moves the bar nor
     * reschedules itself.
     */
    private boolean isDragSeekBar;
    private DeviceInfo mDeviceInfo;
    private NetDevManager manager = NetDevManager.getInstance();
    private NetDevManager.DevNode devNode;
    private AVPlayer avPlayer;
    private CppStruct.SAvEvent sAvEvent;//录像段的起止时间
    /**
     * Set only by onError(1) and cleared by the poll once it has detached the finished playback.
     */
    private boolean videoEndFlag;

    /**
     * startTime2 is the segment start in seconds since midnight, sapceTime2 is the segment length
     * in seconds, and secOfDay is getDayTime at midnight of the start date. remoteStartPlay sets
     * all three, and the seek and poll code read them.
     */
    long startTime2, sapceTime2;
    long secOfDay;
    private final int BASE_TIME_ZONE = 28800;//东八区

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_video_play;
    }

    @Override
    public void init() {
        // Both bundles must be present, because their getters are called without a null check.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        String startTime = getIntent().getStringExtra("startTime");
        String endTime = getIntent().getStringExtra("endTime");
        Bundle startBundle = getIntent().getBundleExtra("startBundle");
        Bundle endBundle = getIntent().getBundleExtra("endBundle");
        sAvEvent = new CppStruct.SAvEvent();
        sAvEvent.stBeginTime = new CppStruct.STimeDay();
        // A missing key falls back to year 1, month 1, day 1, or zero for the time fields.
        sAvEvent.stBeginTime.year = startBundle.getShort("year", (short) 1);
        sAvEvent.stBeginTime.month = startBundle.getByte("month", (byte) 1);
        sAvEvent.stBeginTime.day = startBundle.getByte("day", (byte) 1);
        sAvEvent.stBeginTime.wday = startBundle.getByte("wday", (byte) 1);
        sAvEvent.stBeginTime.hour = startBundle.getByte("hour", (byte) 0);
        sAvEvent.stBeginTime.minute = startBundle.getByte("minute", (byte) 0);
        sAvEvent.stBeginTime.second = startBundle.getByte("second", (byte) 0);
        sAvEvent.stEndTime = new CppStruct.STimeDay();
        sAvEvent.stEndTime.year = endBundle.getShort("year", (short) 1);
        sAvEvent.stEndTime.month = endBundle.getByte("month", (byte) 1);
        sAvEvent.stEndTime.day = endBundle.getByte("day", (byte) 1);
        sAvEvent.stEndTime.wday = endBundle.getByte("wday", (byte) 1);
        sAvEvent.stEndTime.hour = endBundle.getByte("hour", (byte) 0);
        sAvEvent.stEndTime.minute = endBundle.getByte("minute", (byte) 0);
        sAvEvent.stEndTime.second = endBundle.getByte("second", (byte) 0);
        // The node found by device_no is what attachReplay later connects to.
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);

        tvTitle.setText(mDeviceInfo.device_name);
        // The two strings are only displayed; playback position is driven entirely by the bundle
        // times.
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
        avPlayer = new AVPlayer(glview, this, 1);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDragSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sAvEvent == null) {
                    return;
                }
                // Progress maps linearly onto the segment. For a segment from 10:00:00 to
                // 10:30:00, startTime2 is 36000 and sapceTime2 is 1800, so progress 50 gives 900 +
                // 36000 = 36900 seconds, which is 10:15:00 on the start date.
                float rate = seekBar.getProgress() / 100f;
                long posTime = (long) (sapceTime2 * rate) +
                        sAvEvent.stBeginTime.hour * 3600 +
                        sAvEvent.stBeginTime.minute * 60 +
                        sAvEvent.stBeginTime.second;

                CppStruct.STimeDay posSTimeDay = new CppStruct.STimeDay();
                posSTimeDay.year = sAvEvent.stBeginTime.year;
                posSTimeDay.month = sAvEvent.stBeginTime.month;
                posSTimeDay.day = sAvEvent.stBeginTime.day;
                posSTimeDay.hour = curMMtoHour(posTime);
                posSTimeDay.minute = curMMtoMinute(posTime);
                posSTimeDay.second = curMMtoSecond(posTime);

                // The seek receives both the split time of day and an absolute value from
                // getDayTime. The local player's buffer is cleared only when the seek call reports
                // success.
                boolean ret = manager.replaySeek(avPlayer.getmPlayHandle(), posSTimeDay,
                        getDayTime(posSTimeDay.year, posSTimeDay.month, posSTimeDay.day, posSTimeDay.hour,
                                posSTimeDay.minute, posSTimeDay.second, BASE_TIME_ZONE));
                if (ret) {
                    AVPlaySDK.getInstance().PlayerClearBuffer(avPlayer.getVideoPort());
                }
                // Polling restarts here because the poll stopped rescheduling while the bar was
                // being dragged.
                isDragSeekBar = false;
                handler.sendEmptyMessageDelayed(2, 1000);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        remoteStartPlay();
        // Selected means sound on and playing, which is the state onViewClicked toggles from.
        imgVoice.setSelected(true);
        imgPlay.setSelected(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        manager.reconnectAll(false);
        glview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glview.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending poll messages are removed before the player is detached, so no queued tick runs
        // against a detached player.
        handler.removeCallbacksAndMessages(null);
        closeVideo();
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_video_play_img_takePhoto, R.id.activity_camera_video_play_img_play,
            R.id.activity_camera_video_play_img_voice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_video_play_img_takePhoto:
                // RxPermissions emits true only when every requested permission is granted, so the
                // snapshot needs both storage permissions.
                new RxPermissions(mActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    takePhoto();
                                }
                            }
                        });
                break;
            case R.id.activity_camera_video_play_img_play:
                // The button's selected state is flipped first; pause and rePlay flip it back if
                // the device call fails.
                if (imgPlay.isSelected()) {
                    imgPlay.setSelected(false);
                    pause();
                } else {
                    imgPlay.setSelected(true);
                    rePlay();
                }
                break;
            case R.id.activity_camera_video_play_img_voice:
                if (imgVoice.isSelected()) {
                    avPlayer.playSound(false);
                    imgVoice.setSelected(false);
                } else {
                    avPlayer.playSound(true);
                    imgVoice.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    public long getDayTime(int year, int month, int day, int hour,
            int min, int sec, int tz) {
        // Builds the time in the device's default time zone and drops the milliseconds by dividing
        // by 1000. It then adds tz seconds, so BASE_TIME_ZONE adds 28800.
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(year, month - 1, day, hour, min, sec);
        long mscTime = gc.getTimeInMillis();
        mscTime = mscTime / 1000 + tz;
        return mscTime;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The poll runs every second while playing and every two seconds while the player
                // reports no time yet.
                case 2:
                    if (avPlayer == null) {
                        return;
                    }

                    // Playback ends only when both the device signalled the end through onError(1)
                    // and the local player reports it is over. In that case the player is
                    // detached, all polling stops and the bar returns to 0.
                    if (videoEndFlag && AVPlaySDK.getInstance()
                            .PlayerIsOver(avPlayer.getVideoPort()) == 1) {
                        if (avPlayer != null) {
                            avPlayer.deattachCamera();
                            handler.removeMessages(1);
                            handler.removeMessages(2);
                            handler.removeMessages(3);
                            if (mSeekBar != null) {
                                mSeekBar.setProgress(0);
                            }
                            videoEndFlag = false;
                        }
                        return;
                    }

                    // Subtracting secOfDay gives an offset on the same scale as startTime2. With
                    // an offset of 36450 and the 10:00 to 10:30 segment, the progress is (36450 −
                    // 36000) / 1800 × 100 = 25.
                    long curSec = AVPlaySDK.getInstance()
                            .PlayerGetCurrentTime(avPlayer.getVideoPort());
                    if (curSec > 0) {
                        curSec -= secOfDay;
                        if (mSeekBar != null && !isDragSeekBar) {
                            float progress =
                                    (float) (curSec - startTime2) / (float) sapceTime2 * 100;
                            mSeekBar.setProgress((int) progress);
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                    } else {
                        // A time of zero or less means nothing has played yet, so the poll retries
                        // later without touching the bar.
                        handler.sendEmptyMessageDelayed(2, 2000);
                    }
                    break;
                // Shows a network-error toast, detaches the player, stops polling and resets the
                // bar without finishing the activity.
                case 4:
                    ToastUtils.showShortToast("remoteStartPlay: 网络错误,请稍后再试!");
                    if (avPlayer != null) {
                        avPlayer.deattachCamera();
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        if (mSeekBar != null) {
                            mSeekBar.setProgress(0);
                        }
                    }
                    break;
            }
        }
    };

    private void closeVideo() {
        avPlayer.deattachCamera();
    }

    /**
     * Returns seconds since midnight and ignores the date; for example 10:30:15 gives 37815, and a
     * null struct gives 0.
     */
    private long STimeDay2M(CppStruct.STimeDay sTimeDay) {
        if (sTimeDay == null) {
            return 0;
        }
        return (long) sTimeDay.hour * 3600 + sTimeDay.minute * 60
                + sTimeDay.second;
    }

    /**
     * The three helpers split seconds since midnight back into hour, minute and second; 36900
     * gives 10, 15 and 0. Each result is cast to a byte to fit STimeDay.
     */
    private byte curMMtoHour(long second) {
        return (byte) (second / 3600);
    }

    private byte curMMtoMinute(long second) {
        return (byte) (second % 3600 / 60);
    }

    private byte curMMtoSecond(long second) {
        return (byte) (second % 60);
    }

    /**
     * 远程录像回放
     */
    private void remoteStartPlay() {

        if (sAvEvent == null) {
            return;
        }

        // These values must be set before the poll starts, because the first tick already divides
        // by sapceTime2 and subtracts secOfDay.
        startTime2 = STimeDay2M(sAvEvent.stBeginTime);
        sapceTime2 = STimeDay2M(sAvEvent.stEndTime) - startTime2;
        secOfDay = getDayTime(sAvEvent.stBeginTime.year, sAvEvent.stBeginTime.month, sAvEvent.stBeginTime.day, 0, 0, 0,
                BASE_TIME_ZONE);

        // Tag 7 and the poll are set only when the attach succeeds, but sound is switched on
        // either way.
        if (avPlayer.attachReplay(devNode, sAvEvent.stBeginTime, this)) {
            Log.e(TAG, "remoteStartPlay: 开始远程回放!");
            glview.setTag(7);
            handler.sendEmptyMessageDelayed(2, 1000);
        }
        avPlayer.playSound(true);
    }

    private void pause() {
        // pause acts only from the playing tag 7 and rePlay only from the paused tag -7. A
        // repeated tap in the same state therefore does nothing.
        if (Integer.valueOf(7).equals(glview.getTag())) {
            // If the device refuses, the button is set back to playing and the local player is
            // left unchanged.
            boolean ret = manager.replayPause(avPlayer.getmPlayHandle(), true);
            if (!ret) {
                imgPlay.setSelected(true);
                return;
            }
            if (AVPlaySDK.getInstance()
                    .PlayerSetPlayState(avPlayer.getVideoPort(), 2) < 0) {
                Log.e(TAG, "PlayerSetPlayState fail !");
            } else {
                glview.setTag(-7);
            }
        }
    }

    private void rePlay() {
        if (Integer.valueOf(-7).equals(glview.getTag())) {
            boolean ret = manager.replayPause(avPlayer.getmPlayHandle(), false);
            if (!ret) {
                imgPlay.setSelected(false);
                return;
            }
            if (AVPlaySDK.getInstance()
                    .PlayerSetPlayState(avPlayer.getVideoPort(), 1) < 0) {
                Log.e(TAG, "PlayerSetPlayState fail !");
            } else {
                glview.setTag(7);
            }
        }
    }

    private void takePhoto() {
        if (avPlayer == null) {
            return;
        }
        Date date = new Date();
        // Snapshots are named by the current second under the record directory, and missing parent
        // folders are created first. The toast appears only when takePicture succeeds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String str_time = sdf.format(date);
        String pathImg = FilePathUtils.getBaseRecordFileSrc() + File.separator + str_time + ".png";
        File file = new File(pathImg);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (avPlayer.takePicture(pathImg)) {
            showToast(R.string.cut_picture_success);
        }
    }

    @Override
    public void onError(int errno) {
        // 1: the camera has sent the whole segment, so the poll ends it once the player is over.
        if (errno == 1) {
            videoEndFlag = true;
        }
        // Every code except -1 shows the error toast, including 1, which also marks the end of the
        // segment.
        if (errno == -1) {
        } else {
            ToastUtils.showShortToastSafe(R.string.request_video_error_info);
        }
    }

}
