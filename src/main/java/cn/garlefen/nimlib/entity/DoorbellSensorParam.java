/*
 * Holds five int switches for the motion-sensor monitoring and carries them between Android
 * components as a Parcelable. The monitor switch is the master switch, and the other four say what
 * monitoring does. The Parcel constructor and writeToParcel must read and write the same five
 * fields in the same order.
 */
package cn.garlefen.nimlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The doorbell's remote monitoring (motion sensor): monitor is the master switch, the rest what it does; 1 on, 0 off.
 */
public class DoorbellSensorParam implements Parcelable {
    private int monitor;
    private int netPush;
    private int videotap;
    private int ringAlarm;
    private int videoCall;

    public DoorbellSensorParam() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, monitor first. Inserting a field on one
     * side only would shift every later value into the wrong switch.
     */
    protected DoorbellSensorParam(Parcel in) {
        monitor = in.readInt();
        netPush = in.readInt();
        videotap = in.readInt();
        ringAlarm = in.readInt();
        videoCall = in.readInt();
    }

    public int getMonitor() {
        return monitor;
    }

    public void setMonitor(int monitor) {
        this.monitor = monitor;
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

    public int getRingAlarm() {
        return ringAlarm;
    }

    public void setRingAlarm(int ringAlarm) {
        this.ringAlarm = ringAlarm;
    }

    public int getVideoCall() {
        return videoCall;
    }

    public void setVideoCall(int videoCall) {
        this.videoCall = videoCall;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(monitor);
        dest.writeInt(netPush);
        dest.writeInt(videotap);
        dest.writeInt(ringAlarm);
        dest.writeInt(videoCall);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints are written and no file descriptors.
        return 0;
    }

    public static final Creator<DoorbellSensorParam> CREATOR = new Creator<DoorbellSensorParam>() {
        @Override
        public DoorbellSensorParam createFromParcel(Parcel in) {
            return new DoorbellSensorParam(in);
        }

        @Override
        public DoorbellSensorParam[] newArray(int size) {
            return new DoorbellSensorParam[size];
        }
    };
}
