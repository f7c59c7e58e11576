package com.selnolix.safe.kangjia.bean;

/**
 * An item of mobile_data/package_list: a data-plan package, its id, its
 * length (month, in months) and its price (fee, in yuan).
 */
public class MobileDataPackageList {

    private String id;
    private String fee;
    private String month;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getMonth() {
        return month;
    }
}
