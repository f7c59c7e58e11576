package com.selnolix.safe.kangjia.bean;

/**
 * One entry of a detail screen's menu: the id the screen switches on, its icon and its text.
 */
public class DeviceInfoSettingListBean {
    private final int id;
    private final int imgResId;
    private final String name;

    public DeviceInfoSettingListBean(int id, int imgResId, String name) {
        this.id = id;
        this.imgResId = imgResId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getName() {
        return name;
    }
}
