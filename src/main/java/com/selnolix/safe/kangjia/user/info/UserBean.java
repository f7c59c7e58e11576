/*
 * Keeps one process-wide user profile that is read from and written to a file in the app's private
 * data directory through Java serialization. getInstance loads the stored copy lazily on first use
 * and creates and stores an empty profile when none exists. Callers then change fields through the
 * setters, which only alter memory, and must call save to make this object the singleton and write
 * it back to the file. reset and reset_cateye clear groups of fields the same way, without writing
 * to the file themselves.
 */
package com.selnolix.safe.kangjia.user.info;

import com.selnolix.safe.KangJiaApplication;
import com.selnolix.safe.utils.SDCardUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class UserBean implements Serializable, Cloneable {
    public static final String TAG = "UserBean";

    /**
     * Evaluated when the class loads: the parent of the app's files directory plus a slash, so the
     * application instance must already exist before UserBean is first touched.
     */
    public static final String BASE_CACHE_PATH = KangJiaApplication.getInstance().getFilesDir().getParent() + "/";
    private static UserBean instance;
    /**
     * Saved files are matched against this value on restore, so changing it makes existing cached
     * profiles fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String nickname;

    private String id;

    private String type;

    private String head_pic;

    private String cateye_nickname;

    private String cateye_userid;

    private String cateye_token;

    private String mobile;

    private String address;

    private boolean is_phone_alarm;

    private boolean is_sms_alarm;

    private boolean is_verify_fingerprint;

    private boolean has_device_auth_password;
    private boolean is_operate_device_auth;

    private UserBean() {

    }

    /**
     * A single static field caches the instance, so the file is read at most once until save or
     * deserialization replaces it; the restored object is cast straight to UserBean.
     */
    public static UserBean getInstance() {
        if (instance == null) {
            Object o = SDCardUtils.restoreObject(BASE_CACHE_PATH + TAG);

            // With no readable cache, a fresh profile with null strings and false flags is written
            // out at once, so later calls find a file.
            if (o == null) {
                o = new UserBean();
                SDCardUtils.saveObject(BASE_CACHE_PATH + TAG, o);
            }
            instance = (UserBean) o;
        }

        return instance;
    }

    public boolean isIs_operate_device_auth() {
        return is_operate_device_auth;
    }

    public void setIs_operate_device_auth(boolean is_operate_device_auth) {
        this.is_operate_device_auth = is_operate_device_auth;
    }

    public boolean isHas_device_auth_password() {
        return has_device_auth_password;
    }

    public void setHas_device_auth_password(boolean has_device_auth_password) {
        this.has_device_auth_password = has_device_auth_password;
    }

    public boolean isIs_verify_fingerprint() {
        return is_verify_fingerprint;
    }

    public void setIs_verify_fingerprint(boolean is_verify_fingerprint) {
        this.is_verify_fingerprint = is_verify_fingerprint;
    }

    public boolean isIs_sms_alarm() {
        return is_sms_alarm;
    }

    public void setIs_sms_alarm(boolean is_sms_alarm) {
        this.is_sms_alarm = is_sms_alarm;
    }

    public boolean isIs_phone_alarm() {
        return is_phone_alarm;
    }

    public void setIs_phone_alarm(boolean is_phone_alarm) {
        this.is_phone_alarm = is_phone_alarm;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getCateye_nickname() {
        return cateye_nickname;
    }

    public void setCateye_nickname(String cateye_nickname) {
        this.cateye_nickname = cateye_nickname;
    }

    public String getCateye_userid() {
        return cateye_userid;
    }

    public void setCateye_userid(String cateye_userid) {
        this.cateye_userid = cateye_userid;
    }

    public String getCateye_token() {
        return cateye_token;
    }

    public void setCateye_token(String cateye_token) {
        this.cateye_token = cateye_token;
    }

    /**
     * Clears only the basic profile and the fingerprint flag; the alarm flags, device-auth flags
     * and cateye fields keep their values, and nothing is written until save is called.
     */
    public void reset() {
        nickname = "";
        id = "";
        type = "";
        head_pic = "";
        mobile = "";
        address = "";
        is_verify_fingerprint = false;
    }

    /**
     * Clears the three cateye values to empty strings; like reset, it changes memory only.
     */
    public void reset_cateye() {
        cateye_nickname = "";
        cateye_userid = "";
        cateye_token = "";
    }

    /**
     * Makes the object the shared instance even when it came from elsewhere, then overwrites the
     * cache file with it.
     */
    public void save() {
        instance = this;
        SDCardUtils.saveObject(BASE_CACHE_PATH + TAG, this);
    }

    /**
     * Java serialization calls this after reading an object, so each restore replaces the shared
     * instance with a shallow copy of the object that was read.
     */
    public UserBean readResolve() throws ObjectStreamException, CloneNotSupportedException {
        instance = (UserBean) this.clone();

        return instance;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * A separate public method with a capital C, not an override of clone; it returns a shallow
     * copy of the fields.
     */
    public Object Clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
