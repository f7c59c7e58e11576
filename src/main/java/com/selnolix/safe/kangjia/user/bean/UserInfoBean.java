/*
 * Holds one user's profile as a mutable, serializable value object, with a plain getter and setter
 * for each field and no other logic. Nothing is checked or converted: each setter stores its
 * argument as given, including null, and each getter returns the stored value unchanged.
 */
package com.selnolix.safe.kangjia.user.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable{

    /**
     * The String fields stay null until their setters are called. The counts are strings too, so a
     * caller that needs a number must parse them and handle null or non-numeric text itself.
     */
    private String head_pic;
    private String id;
    private String device_count;
    private String address;
    private String type;
    private String mobile;
    private String gateway_count;
    private String nickname;
    private String share_device_count;
    /**
     * The four flags default to false on a new instance, so an unset flag cannot be told apart
     * from one explicitly set to false.
     */
    private boolean is_operate_device_auth;
    private boolean has_device_auth_password;
    private boolean is_sms_alarm;
    private boolean is_phone_alarm;



    /**
     * The boolean accessors keep the field names' own prefixes, giving isIs_... and isHas_...;
     * under JavaBeans naming these map to properties such as is_operate_device_auth.
     */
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

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getGateway_count() {
        return gateway_count;
    }

    public void setGateway_count(String gateway_count) {
        this.gateway_count = gateway_count;
    }

    public String getDevice_count() {
        return device_count;
    }

    public void setDevice_count(String device_count) {
        this.device_count = device_count;
    }

    public String getShare_device_count() {
        return share_device_count;
    }

    public void setShare_device_count(String share_device_count) {
        this.share_device_count = share_device_count;
    }
}
