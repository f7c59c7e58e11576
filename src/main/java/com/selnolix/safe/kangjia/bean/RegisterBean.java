package com.selnolix.safe.kangjia.bean;

/**
 * Whole reply of user/register, user/retake_password and user/bind_mobile (not wrapped in
 * DataInfo). code 0 is success; otherwise message says why.
 */
public class RegisterBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
