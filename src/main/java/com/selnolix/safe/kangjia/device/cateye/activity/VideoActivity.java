/*
 * Plays a video given by a path extra in a VideoView, with a MediaController that stays on screen
 * until the activity is finishing. Playback starts only when the play image is tapped, which then
 * hides that image. Playback is paused in onStop and released in onDestroy, which also clears the
 * view reference.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;

public class VideoActivity extends BaseActivity{

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_cat_eye_video_img_play)
    ImageView imgPlay;
    @BindView(R.id.activity_cat_eye_video)
    VideoView mVideo;

    String path;
    boolean isNet;

    public static void toActivity(Context context, String path, boolean isNet){
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("isNet", isNet);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void init() {
        tvTitle.setText("");
        path = getIntent().getStringExtra("path");
        // If the extra is absent, this defaults to true.
        isNet = getIntent().getBooleanExtra("isNet", true);
        //判断视频路径是否存在
        if (!TextUtils.isEmpty(path)){
            mVideo.setVideoPath(path);
            MediaController mediaController = new MediaController(VideoActivity.this){
                // Keep the controller visible instead of hiding it, unless the screen is finishing
                @Override
                public void hide() {
                    // While finishing, the normal hide runs so the controller can go away with the
                    // window; at any other time, hide is turned into show.
                    if (VideoActivity.this.isFinishing()) {
                        super.hide();
                    } else {
                        super.show();
                    }
                }
            };
            mVideo.setMediaController(mediaController);
            mVideo.requestFocus();
            mediaController.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check matters because onDestroy sets mVideo to null.
        if (mVideo != null)
            mVideo.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping playback and clearing both listeners releases the player before the view
        // reference is dropped.
        mVideo.stopPlayback();
        mVideo.setOnCompletionListener(null);
        mVideo.setOnPreparedListener(null);
        mVideo = null;
    }

    @OnClick({R.id.iv_back, R.id.activity_cat_eye_video_img_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_cat_eye_video_img_play:
                // The play image is hidden once start() is called, and nothing here shows it again
                // when playback ends.
                if (mVideo != null){
                    mVideo.start();
                    imgPlay.setVisibility(View.GONE);
                }
                break;
        }
    }
}
