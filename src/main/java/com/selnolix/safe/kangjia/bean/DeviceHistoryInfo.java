/*
 * Public-field record of one device history entry; the nested HistoryInfo has the same fields
 * except type.
 */
package com.selnolix.safe.kangjia.bean;

public class DeviceHistoryInfo {

    public String id;
    public String content;
    public String created_at;
    public String device_id;
    public String type;

    public static class HistoryInfo{
        public String id;
        public String content;
        public String created_at;
        public String device_id;
    }
}
