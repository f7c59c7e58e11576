package com.selnolix.safe.kangjia.bean;

/**
 * data of mobile_data/pay with pay_type 1 (WeChat). out_trade_no is the order number that
 * mobile_data/pay_check is asked about afterwards.
 */
public class WxPayInfo {

    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
