/*
 * The body of HttpAction.getDoorbellMsgRecords, set once in the constructor and turned into JSON
 * by Gson: the user, the doorbell, and which page of what size.
 */
package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * One page of a doorbell's cloud messages.
 */
public class DoorbellRecordRequest implements Serializable {
    private String userId;
    private String deviceId;
    private int page;
    private int pageSize;

    public DoorbellRecordRequest(String userId, String deviceId, int page, int pageSize) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.page = page;
        this.pageSize = pageSize;
    }
}
