/*
 * Mutable holder for an order info string and an out_trade_no string, with plain getters and
 * setters; both start null.
 */
package com.selnolix.safe.alipay;

public class AliPayInfo {
    private String order_info;
    private String out_trade_no;

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
