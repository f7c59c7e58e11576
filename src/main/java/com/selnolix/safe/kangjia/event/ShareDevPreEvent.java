/*
 * Bundles a device id, a user id, an integer push setting and a list of share users into one
 * Parcelable object that can be passed between Android components. CREATOR rebuilds instances
 * through the protected Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them. Every field can be changed through its setter.
 */
package com.selnolix.safe.kangjia.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnolix.safe.kangjia.bean.DeviceShareUserBean;

import java.util.List;

public class ShareDevPreEvent implements Parcelable {

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<ShareDevPreEvent> CREATOR = new Creator<ShareDevPreEvent>() {
        @Override
        public ShareDevPreEvent createFromParcel(Parcel in) {
            return new ShareDevPreEvent(in);
        }

        @Override
        public ShareDevPreEvent[] newArray(int size) {
            return new ShareDevPreEvent[size];
        }
    };
    private String device_id;
    private String user_id;
    private int is_push;
    private List<DeviceShareUserBean> shareUserBeanList;

    public ShareDevPreEvent(String device_id, String user_id, int is_push, List<DeviceShareUserBean> shareUserBeanList) {
        this.device_id = device_id;
        this.user_id = user_id;
        this.is_push = is_push;
        this.shareUserBeanList = shareUserBeanList;
    }

    /**
     * Reads string, string, int, then typed list, the same order writeToParcel uses; reordering
     * either side would shift values into the wrong fields.
     */
    protected ShareDevPreEvent(Parcel in) {
        device_id = in.readString();
        user_id = in.readString();
        is_push = in.readInt();
        // Needs DeviceShareUserBean to supply its own CREATOR; a null list written by
        // writeTypedList comes back as null here.
        shareUserBeanList = in.createTypedArrayList(DeviceShareUserBean.CREATOR);
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getIs_push() {
        return is_push;
    }

    public void setIs_push(int is_push) {
        this.is_push = is_push;
    }

    public List<DeviceShareUserBean> getShareUserBeanList() {
        return shareUserBeanList;
    }

    public void setShareUserBeanList(List<DeviceShareUserBean> shareUserBeanList) {
        this.shareUserBeanList = shareUserBeanList;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_id);
        dest.writeString(user_id);
        dest.writeInt(is_push);
        dest.writeTypedList(shareUserBeanList);
    }
}
