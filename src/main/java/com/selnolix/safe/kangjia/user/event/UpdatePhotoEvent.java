package com.selnolix.safe.kangjia.user.event;

/**
 * The profile photo changed to head_pic.
 */
public class UpdatePhotoEvent {
    private String head_pic;

    public UpdatePhotoEvent(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getHead_pic() {
        return head_pic;
    }
}
