/*
 * Public-field record linking a gateway and card to an expiry flag and time.
 */
package com.selnolix.safe.kangjia.bean;

public class MobileDataOrderListBean {
    public String gateway_id;
    public String card_id;
    public boolean is_expire;
    public String expire_at;
}
