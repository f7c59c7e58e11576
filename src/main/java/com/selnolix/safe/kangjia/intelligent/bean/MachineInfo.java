package com.selnolix.safe.kangjia.intelligent.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device type (a product): the type of every DeviceInfo and scene task, and the items of the
 * product lists. model ("K501", "KE01", "K901"...) decides which screens a device gets.
 * pic is shown in the product lists and scenes, device_pic in the device lists and
 * device_share_pic in the share screens. is_record and is_must_call are 0/1 flags that steer how
 * the device can be shared.
 */
public class MachineInfo implements Parcelable {

    public String id;
    public String name;
    public String model;
    public String pic;
    public String device_pic;
    public String device_share_pic;
    public int is_record;
    public int is_must_call;
    private String intro;

    public MachineInfo() {
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.model);
        dest.writeString(this.pic);
        dest.writeString(this.device_pic);
        dest.writeString(this.device_share_pic);
        dest.writeInt(this.is_record);
        dest.writeInt(this.is_must_call);
        dest.writeString(this.intro);
    }

    protected MachineInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.model = in.readString();
        this.pic = in.readString();
        this.device_pic = in.readString();
        this.device_share_pic = in.readString();
        this.is_record = in.readInt();
        this.is_must_call = in.readInt();
        this.intro = in.readString();
    }

    public static final Parcelable.Creator<MachineInfo> CREATOR = new Parcelable.Creator<MachineInfo>() {
        @Override
        public MachineInfo createFromParcel(Parcel source) {
            return new MachineInfo(source);
        }

        @Override
        public MachineInfo[] newArray(int size) {
            return new MachineInfo[size];
        }
    };
}
