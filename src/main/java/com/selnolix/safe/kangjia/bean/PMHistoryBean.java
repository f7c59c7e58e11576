package com.selnolix.safe.kangjia.bean;

/**
 * One reading of device/history: when it was taken, its value (kept as text, the server may send a
 * number) and its status, 0 being normal.
 */
public class PMHistoryBean {

    private String time;
    private String value;
    private int status;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
