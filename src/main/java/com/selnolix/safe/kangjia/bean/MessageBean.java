package com.selnolix.safe.kangjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message: an item of index.php/user/message_list, the data of message_detail, and the payload
 * of a push.
 * <ul>
 * <li>type: "1" my notice, "2" warm tip, "3" platform announcement (a push with type 5 or more is
 * ignored);</li>
 * <li>m_type: what happened ("1" device bound, "3" data card activated, "6"/"7" alarm, "9" doorbell,
 * "10"/"11" a humiture reading in value...);</li>
 * <li>is_read: 1 once read;</li>
 * <li>gateway_id: the gateway of an alarm; deviceId, imageUrl, noticeType ("0" doorbell, else
 * alarm) and videoPush: the doorbell push fields.</li>
 * </ul>
 */
public class MessageBean implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String created_at;
    private String type;
    private String m_type;
    private int is_read;
    private String gateway_id;
    private String deviceId;
    private String imageUrl;
    private String value;
    private String noticeType;
    private boolean videoPush;

    public MessageBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getM_type() {
        return m_type;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getGateway_id() {
        return gateway_id;
    }

    public void setGateway_id(String gateway_id) {
        this.gateway_id = gateway_id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public boolean isVideoPush() {
        return videoPush;
    }

    public void setVideoPush(boolean videoPush) {
        this.videoPush = videoPush;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field. The boolean goes out as a
     * byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.created_at);
        dest.writeString(this.type);
        dest.writeString(this.m_type);
        dest.writeInt(this.is_read);
        dest.writeString(this.gateway_id);
        dest.writeString(this.deviceId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.value);
        dest.writeString(this.noticeType);
        dest.writeByte(this.videoPush ? (byte) 1 : (byte) 0);
    }

    protected MessageBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.created_at = in.readString();
        this.type = in.readString();
        this.m_type = in.readString();
        this.is_read = in.readInt();
        this.gateway_id = in.readString();
        this.deviceId = in.readString();
        this.imageUrl = in.readString();
        this.value = in.readString();
        this.noticeType = in.readString();
        this.videoPush = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MessageBean> CREATOR = new Parcelable.Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new MessageBean(source);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
