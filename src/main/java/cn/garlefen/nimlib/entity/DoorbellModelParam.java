/*
 * Holds four int switches for how a ring is handled and carries them between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order.
 */
package cn.garlefen.nimlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the doorbell reacts to a ring; each switch is 1 (on) or 0.
 */
public class DoorbellModelParam implements Parcelable {
    private int netPush;
    private int videotap;
    private int leaveMessage;
    private int videoCall;

    public DoorbellModelParam() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering one side only would swap values
     * between switches, for example netPush landing in videotap.
     */
    protected DoorbellModelParam(Parcel in) {
        netPush = in.readInt();
        videotap = in.readInt();
        leaveMessage = in.readInt();
        videoCall = in.readInt();
    }

    public int getNetPush() {
        return netPush;
    }

    public void setNetPush(int netPush) {
        this.netPush = netPush;
    }

    public int getVideotap() {
        return videotap;
    }

    public void setVideotap(int videotap) {
        this.videotap = videotap;
    }

    public int getLeaveMessage() {
        return leaveMessage;
    }

    public void setLeaveMessage(int leaveMessage) {
        this.leaveMessage = leaveMessage;
    }

    public int getVideoCall() {
        return videoCall;
    }

    public void setVideoCall(int videoCall) {
        this.videoCall = videoCall;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(netPush);
        dest.writeInt(videotap);
        dest.writeInt(leaveMessage);
        dest.writeInt(videoCall);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and no file descriptors.
        return 0;
    }

    public static final Creator<DoorbellModelParam> CREATOR = new Creator<DoorbellModelParam>() {
        @Override
        public DoorbellModelParam createFromParcel(Parcel in) {
            return new DoorbellModelParam(in);
        }

        @Override
        public DoorbellModelParam[] newArray(int size) {
            return new DoorbellModelParam[size];
        }
    };
}
