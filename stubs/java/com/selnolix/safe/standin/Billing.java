// Stand-in for the Alipay and WeChat Pay SDKs (billing services; neither is in the tree): takes the
// order the server made and answers as the wallet does when nothing is paid: cancelled. There is
// no wallet here, so nothing is ever paid; only a test can put in a wallet that pays.
package com.selnolix.safe.standin;

public class Billing {
    /** The wallet's answer to an order. */
    public enum Result {
        PAID, CANCELLED
    }

    /** The wallet the orders go to; package-private, so the app cannot replace it. */
    static Billing wallet = new Billing();

    protected Billing() {
    }

    /** Hands the order (channel "ALIPAY" or "WECHAT", the server's out_trade_no) to the wallet and waits for its answer. */
    public static Result pay(String channel, String outTradeNo) {
        return wallet.answer(channel, outTradeNo);
    }

    /** The user backs out of the wallet: nothing is paid. */
    protected Result answer(String channel, String outTradeNo) {
        return Result.CANCELLED;
    }
}
