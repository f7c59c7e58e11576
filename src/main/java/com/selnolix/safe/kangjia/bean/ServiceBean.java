package com.selnolix.safe.kangjia.bean;

/**
 * An item of customer_service/list: the service phone number.
 */
public class ServiceBean {

    private String tel;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
