/*
 * Incoming-call screen for a cat-eye doorbell. init wakes the screen, starts the default ringtone
 * on a background thread, and fills the view from the intent. It shows the image at file_path,
 * looks up the doorbell by from_account, and picks a doorbell or alarm message from the command's
 * notice type. Accept opens CatEyeVideoActivity for that doorbell's account and closes this
 * screen, and reject only closes it. mReleased, guarded by the activity's monitor, stops the
 * ringtone thread and onDestroy from leaving a player alive after the screen is gone.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.MessageBean;
import com.selnolix.safe.kangjia.device.cateye.AVChatProfile;
import com.selnolix.safe.kangjia.device.cateye.manager.DoorbellManager;
import com.selnolix.safe.kangjia.device.cateye.utils.SystemUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.squareup.picasso.Picasso;

public class CatEyeCallActivity extends BaseActivity {
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.tv_call_name)
    TextView tvCallName;
    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.chronometer_time)
    Chronometer chronometer_time;

    DoorbellManager doorbellManager;

    private MediaPlayer mMediaPlayer;

    /**
     * Set under the activity lock in onDestroy. The ringtone thread checks it under the same lock
     * before storing its player.
     */
    private boolean mReleased;

    private MessageBean messageBean;

    private NimUserInfo mDoorbell;

    private AbortableFuture<Void> mDownloadFuture;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cat_eye_call;
    }

    @Override
    public void init() {
        doorbellManager = new DoorbellManager();
        // The PowerManager flags ask for a bright screen that is turned on when the lock is
        // acquired.
        SystemUtil.wakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
        startAlarm();

        // accept() uses this lookup's account, and closes the screen when from_account names no
        // known doorbell.
        mDoorbell = doorbellManager.getDoorbellByDeviceID(getIntent().getStringExtra("from_account"));

        String fromAccount = getIntent().getStringExtra("from_account");
        String filePath = getIntent().getStringExtra("file_path");
        messageBean = getIntent().getParcelableExtra("command");
        // Without a command extra, init stops here. The image stays hidden behind the progress
        // bar, the name, message and timer stay unset, and the call buttons still work.
        if (messageBean == null) return;

        //加载图像
        Picasso.get().load(filePath).into(ivImage);
        ivImage.setVisibility(View.VISIBLE);
        pbProgress.setVisibility(View.GONE);

        NimUserInfo userInfo = doorbellManager.getDoorbellByDeviceID(fromAccount);
        // An unknown sender leaves the image shown, but the name and message stay blank and the
        // chronometer is not started.
        if (userInfo == null) return;
        //显示猫眼名称
        tvCallName.setText(getString(R.string.cat_eye));
        // Notice type "0" shows the doorbell text, and any other value shows the alarm text.
        if(messageBean.getNoticeType().equals("0")){
            tvMsg.setText(R.string.doorbell_push_msg);
        }else{
            tvMsg.setText(R.string.alarm_push_msg);
        }
        //开始计时
        chronometer_time.start();
    }

    @Override
    protected void onDestroy() {
        // This lock pairs with the ringtone thread. If the thread stores its player first, the
        // player is stopped and released here. If this runs first, the thread sees mReleased and
        // releases its own player.
        synchronized (this) {
            mReleased = true;
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            }
        }
        if (mDownloadFuture != null) {
            mDownloadFuture.abort();
            mDownloadFuture = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.ibtn_reject, R.id.ibtn_accept})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_reject:
                finish();
                break;
            case R.id.ibtn_accept:
                accept();
                break;
        }
    }

    private void accept()   {
        // An ongoing audio/video chat takes precedence: the call is not opened, a toast is shown,
        // and the screen closes.
        if (AVChatProfile.getInstance().isAVChatting()) {
            showToast(R.string.videoing_msg);
            finish();
            return;
        }
        if (mDoorbell == null) {
            finish();
            return;
        }
        CatEyeVideoActivity.toActivity(mActivity,mDoorbell.getAccount(),getString(R.string.cat_eye),"");
        finish();
    }

    /**
     * 启动报警铃声
     */
    private void startAlarm() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri alert = RingtoneManager
                        .getActualDefaultRingtoneUri(
                                getApplicationContext(),
                                RingtoneManager.TYPE_RINGTONE);
                // With no default ringtone there is no sound, and mMediaPlayer stays null for
                // onDestroy.
                if (alert == null) {
                    return;
                } else {
                    // The player is created outside the lock, so onDestroy is not blocked while it
                    // prepares.
                    MediaPlayer player = MediaPlayer.create(getApplicationContext(),
                            alert);
                    synchronized (CatEyeCallActivity.this) {
                    // If onDestroy already ran, the new player is released here rather than
                    // stored, because nothing else would release it.
                    if (mReleased) {
                        if (player != null) {
                            player.release();
                        }
                        return;
                    }
                    mMediaPlayer = player;
                    if (mMediaPlayer != null) {
                        try {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = MediaPlayer.create(
                                        getApplicationContext(), alert);
                            }
                            // An IllegalStateException from start is printed and ignored, and the
                            // completion listener is still attached.
                            mMediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mMediaPlayer
                                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(
                                            MediaPlayer mediaPlayer) {
                                        // On the first completion the ring restarts and looping is
                                        // switched on, so it repeats until onDestroy stops it.
                                        mMediaPlayer.start();
                                        mMediaPlayer.setLooping(true);
                                    }
                                });
                    }
                    }
                }
            }
        }).start();
    }
}
