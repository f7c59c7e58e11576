/*
 * Parcelable holder for a shared device's id, names, picture, category, model, two int flags and
 * its list of user entries. Both it and the nested UsersBean read and write their fields in a
 * fixed order through Parcel, so a device and its users can be passed between Android components.
 * The users list is written as typed parcelables and rebuilt with UsersBean's CREATOR. Each
 * class's only constructor takes a Parcel; the setters change an existing instance.
 */
package com.selnolix.safe.kangjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShareDevListBean implements Parcelable {

    private int device_id;
    private String device_name;
    private String device_no;
    private String device_share_pic;
    private String device_category_name;
    private String model;
    private int is_record;
    private int is_must_call;
    private List<UsersBean> users;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getDevice_share_pic() {
        return device_share_pic;
    }

    public void setDevice_share_pic(String device_share_pic) {
        this.device_share_pic = device_share_pic;
    }

    public String getDevice_category_name() {
        return device_category_name;
    }

    public void setDevice_category_name(String device_category_name) {
        this.device_category_name = device_category_name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getIs_record() {
        return is_record;
    }

    public void setIs_record(int is_record) {
        this.is_record = is_record;
    }

    public int getIs_must_call() {
        return is_must_call;
    }

    public void setIs_must_call(int is_must_call) {
        this.is_must_call = is_must_call;
    }

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }



    /**
     * Reads in exactly the order writeToParcel writes: an int, five strings, two ints, then the
     * typed list. Changing either side alone would misalign every later field.
     */
    protected ShareDevListBean(Parcel in) {
        device_id = in.readInt();
        device_name = in.readString();
        device_no = in.readString();
        device_share_pic = in.readString();
        device_category_name = in.readString();
        model = in.readString();
        is_record = in.readInt();
        is_must_call = in.readInt();
        // A null users list comes back as null, and an empty list comes back empty.
        users = in.createTypedArrayList(UsersBean.CREATOR);
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild instances and
     * arrays of this type from a Parcel.
     */
    public static final Creator<ShareDevListBean> CREATOR = new Creator<ShareDevListBean>() {
        @Override
        public ShareDevListBean createFromParcel(Parcel in) {
            return new ShareDevListBean(in);
        }

        @Override
        public ShareDevListBean[] newArray(int size) {
            return new ShareDevListBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the format read back by the Parcel constructor.
        dest.writeInt(device_id);
        dest.writeString(device_name);
        dest.writeString(device_no);
        dest.writeString(device_share_pic);
        dest.writeString(device_category_name);
        dest.writeString(model);
        dest.writeInt(is_record);
        dest.writeInt(is_must_call);
        // Writes the list size, then each user through its own writeToParcel.
        dest.writeTypedList(users);
    }

    /**
     * Nested user entry with picture, nickname and numeric id; its Parcel constructor reads
     * head_pic, nickname and id in the order writeToParcel writes them.
     */
    public static class UsersBean implements Parcelable {

        private String head_pic;
        private String nickname;
        private int id;

        protected UsersBean(Parcel in) {
            head_pic = in.readString();
            nickname = in.readString();
            id = in.readInt();
        }

        /**
         * Used by createTypedArrayList in the outer class to rebuild each list element.
         */
        public static final Creator<UsersBean> CREATOR = new Creator<UsersBean>() {
            @Override
            public UsersBean createFromParcel(Parcel in) {
                return new UsersBean(in);
            }

            @Override
            public UsersBean[] newArray(int size) {
                return new UsersBean[size];
            }
        };

        public String getHead_pic() {
            return head_pic;
        }

        public void setHead_pic(String head_pic) {
            this.head_pic = head_pic;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(head_pic);
            dest.writeString(nickname);
            dest.writeInt(id);
        }


    }
}
