/*
 * Carries one share member between screens as a Parcelable. writeToParcel flattens the seven
 * fields in declaration order. CREATOR rebuilds the bean through the protected Parcel constructor,
 * which reads them back in that same order. The plain constructor and setters serve other code
 * that builds the bean.
 */
package com.selnolix.safe.kangjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a device share, an item of index.php/device/get_device_share_users. share_id names
 * the share for device/unshare. The flags are 0/1: is_push, the recipient gets this device's
 * pushes; is_record, this member's records are visible to the recipient; is_hold, the member
 * owns the device.
 */
public class DeviceShareUserBean implements Parcelable {

    private int user_id;
    private int share_id;
    private String nickname;
    private String head_pic;
    /**
     * The three flags stay ints, so callers compare them with 1 rather than reading a boolean.
     */
    private int is_push;
    private int is_record;
    private int is_hold;

    /**
     * Public no-argument constructor; every field starts at 0 or null until it is set.
     */
    public DeviceShareUserBean() {
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getShare_id() {
        return share_id;
    }

    public void setShare_id(int share_id) {
        this.share_id = share_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public int getIs_push() {
        return is_push;
    }

    public void setIs_push(int is_push) {
        this.is_push = is_push;
    }

    public int getIs_record() {
        return is_record;
    }

    public void setIs_record(int is_record) {
        this.is_record = is_record;
    }

    public int getIs_hold() {
        return is_hold;
    }

    public void setIs_hold(int is_hold) {
        this.is_hold = is_hold;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeInt(this.share_id);
        // writeString accepts null, so a missing nickname or head_pic comes back as null rather
        // than failing.
        dest.writeString(this.nickname);
        dest.writeString(this.head_pic);
        dest.writeInt(this.is_push);
        dest.writeInt(this.is_record);
        dest.writeInt(this.is_hold);
    }

    protected DeviceShareUserBean(Parcel in) {
        this.user_id = in.readInt();
        this.share_id = in.readInt();
        this.nickname = in.readString();
        this.head_pic = in.readString();
        this.is_push = in.readInt();
        this.is_record = in.readInt();
        this.is_hold = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must stay public static
     * final.
     */
    public static final Parcelable.Creator<DeviceShareUserBean> CREATOR = new Parcelable.Creator<DeviceShareUserBean>() {
        @Override
        public DeviceShareUserBean createFromParcel(Parcel source) {
            return new DeviceShareUserBean(source);
        }

        @Override
        public DeviceShareUserBean[] newArray(int size) {
            // Returns an array of nulls of the given size for the platform to fill.
            return new DeviceShareUserBean[size];
        }
    };
}
