/*
 * Holds one install_record/list item as five string fields with plain getters and setters; none is
 * checked or converted, so created_at stays text as given.
 */
package com.selnolix.safe.kangjia.bean;

/**
 * An item of install_record/list: one installation request. description may be null.
 */
public class InstallRecordBean {

    /**
     * Each field starts null and stays null until its setter runs.
     */
    private String name;
    private String mobile;
    private String address;
    private String description;
    private String created_at;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returned as received; any date parsing is left to the caller.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
