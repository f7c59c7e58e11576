/*
 * Public-field record of one flow card payment entry, every value kept as a string.
 */
package com.selnolix.safe.kangjia.bean;

public class FlowCardRecordBean {

    public String expire_at;
    public String created_at;
    public String month;
    public String pay_type;
    public String fee;
    public String status;
    public String id;
    public String card_id;

}
