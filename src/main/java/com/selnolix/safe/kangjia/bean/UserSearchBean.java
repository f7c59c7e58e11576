package com.selnolix.safe.kangjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user found by user/search (or kept in the local search history): the person to share devices
 * with.
 */
public class UserSearchBean implements Parcelable {

    private String id;
    private String nickname;
    private String head_pic;
    private String mobile;

    public UserSearchBean() {
    }

    /**
     * Builds an entry of the local search history. Note the order: the picture url comes before the
     * nickname.
     */
    public UserSearchBean(String id, String head_pic, String nickname, String mobile) {
        this.id = id;
        this.head_pic = head_pic;
        this.nickname = nickname;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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
        dest.writeString(this.nickname);
        dest.writeString(this.head_pic);
        dest.writeString(this.mobile);
    }

    protected UserSearchBean(Parcel in) {
        this.id = in.readString();
        this.nickname = in.readString();
        this.head_pic = in.readString();
        this.mobile = in.readString();
    }

    public static final Parcelable.Creator<UserSearchBean> CREATOR = new Parcelable.Creator<UserSearchBean>() {
        @Override
        public UserSearchBean createFromParcel(Parcel source) {
            return new UserSearchBean(source);
        }

        @Override
        public UserSearchBean[] newArray(int size) {
            return new UserSearchBean[size];
        }
    };
}
