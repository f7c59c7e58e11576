/*
 * Mutable holder for a gateway number and a gateway version string, exposed through plain getters
 * and setters; both fields start null until set.
 */
package com.selnolix.safe.kangjia.bean;

public class BindGatewaySearchBean {

    private String gateway_no;
    private String gateway_version;

    public String getGateway_no() {
        return gateway_no;
    }

    public void setGateway_no(String gateway_no) {
        this.gateway_no = gateway_no;
    }

    public String getGateway_version() {
        return gateway_version;
    }

    public void setGateway_version(String gateway_version) {
        this.gateway_version = gateway_version;
    }
}
