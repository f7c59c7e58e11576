/*
 * Holds the data for a feedback submission: the text content and a list of integers for the
 * attached images.
 */
package com.selnolix.safe.kangjia.user.info;

import java.util.List;

/**
 * 意见反馈添加
 */
public class FeedbackInfo {
    String mContent;
    List<Integer> mImage;

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public List<Integer> getmImage() {
        return mImage;
    }

    public void setmImage(List<Integer> mImage) {
        this.mImage = mImage;
    }
}
