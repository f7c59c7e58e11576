// Stand-in for MobTech MobSDK's PaySDKWrapper (com.mob.wrappers; not served by the registries): a
// billing stand-in. The app only fills a PayOrder; the order keeps the values and nothing is paid.
package com.mob.wrappers;

public class PaySDKWrapper {
    public static class PayOrder {
        private String orderNo, subject, body;

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
