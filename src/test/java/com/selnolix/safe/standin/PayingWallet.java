package com.selnolix.safe.standin;

import com.google.gson.JsonObject;

/**
 * Test-only wallet for the billing stand-in: its user pays every order. Like the payment provider,
 * it tells the server stand-in that the order is paid.
 */
public class PayingWallet extends Billing {

    public static void install() {
        wallet = new PayingWallet();
    }

    public static void uninstall() {
        wallet = new Billing();
    }

    @Override
    protected Result answer(String channel, String outTradeNo) {
        synchronized (StandInServer.class) {
            JsonObject order = StandInServer.state().findBy("pay_orders", "out_trade_no", outTradeNo);
            order.addProperty("status", "1");
        }
        return Result.PAID;
    }
}
