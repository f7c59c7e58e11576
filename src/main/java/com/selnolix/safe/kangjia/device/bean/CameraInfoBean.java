/*
 * Holds a device name and its list of CameraPresetBean entries through plain getters and setters;
 * the nested ListBean has no members.
 */
package com.selnolix.safe.kangjia.device.bean;

import java.util.List;

public class CameraInfoBean {

    private String device_name;
    private List<CameraPresetBean> list;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public List<CameraPresetBean> getList() {
        return list;
    }

    public void setList(List<CameraPresetBean> list) {
        this.list = list;
    }

    public static class ListBean {
    }
}
