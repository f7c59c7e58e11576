// Stand-in for NetEase AVChat (not served in the form used): a surface that shows a remote stream.
package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.view.SurfaceView;

import com.netease.nrtc.video.render.IVideoRender;

public class AVChatSurfaceViewRenderer extends SurfaceView implements IVideoRender {
    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
    }
}
