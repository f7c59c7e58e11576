/*
 * Shows one image on its own screen, given a path and a flag saying whether the path is a network
 * URL or a local file. init reads both from the launching intent. A path ending in .mp4 or .MP4 is
 * shown as a single frame extracted on a worker thread. Any other path is loaded by Picasso,
 * either as a URL or as a File.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_pic_img_pic)
    ImageView imgPic;

    /**
     * Image or video location read from the intent in init.
     */
    String path;
    boolean isNet;

    public static void toActivity(Context context, String path, boolean isNet) {
        Intent intent = new Intent(context, PicActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("isNet", isNet);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pic;
    }

    @Override
    public void init() {
        tvTitle.setText("");
        path = getIntent().getStringExtra("path");
        // Defaults to true when the extra is missing, so the path is then treated as a URL.
        isNet = getIntent().getBooleanExtra("isNet", true);
        // A null or empty path leaves the image view blank.
        if (!TextUtils.isEmpty(path))
            if (path.endsWith(".MP4") || path.endsWith(".mp4")) {
                // Frame extraction can be slow, so it runs on a new thread. The bitmap is handed
                // back through runOnUiThread because views may only be changed on the main thread.
                // A null result simply clears the image.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = getNetVideoBitmap(path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgPic.setImageBitmap(bitmap);
                            }
                        });
                    }
                }).start();
            } else {
                // Picasso loads a String as a URI and a File from disk, so the flag picks the
                // right source.
                if (isNet)
                    Picasso.get().load(path).into(imgPic);
                else
                    Picasso.get().load(new File(path)).into(imgPic);
            }
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        finish();
    }

    /**
     * 获取视频的一帧图片
     *
     * @param url   视频地址
     * @return 一帧位图，失败时为 null
     */

    public Bitmap getNetVideoBitmap(String url) {
        // Stays null if the source cannot be opened or no frame is found.
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Called on a worker thread, so a network read for a URL source doesn't block the screen.
            retriever.setDataSource(url);
            b = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // setDataSource and getFrameAtTime report bad input as runtime exceptions; catching
            // them makes the method return null instead of crashing the worker thread.
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally so the retriever is released on both success and failure.
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
        return b;
    }
}
