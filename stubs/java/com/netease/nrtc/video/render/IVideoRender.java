// Stand-in for NetEase NRTC (not served in the form used): something that shows a video stream.
package com.netease.nrtc.video.render;

public interface IVideoRender {
}
