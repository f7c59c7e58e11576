package com.selnolix.safe.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.selnolix.safe.alipay.AliPayInfo;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.WxPayInfo;
import com.selnolix.safe.kangjia.user.activity.PayResultActivity;
import com.selnolix.safe.standin.Billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a data-card order to the wallet of its channel and brings the answer back: Alipay's as a
 * Message for the caller's Handler whose obj maps "resultStatus" ("9000" paid, "6001" cancelled),
 * WeChat Pay's as PayResultActivity, the screen the wallet returns to.
 */
public class PayUtil {

    public static void aliPay(final Activity activity, DataInfo<AliPayInfo> info, final Handler handler) {
        final String outTradeNo = info.data().getOut_trade_no();
        // The wallet is waited for off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Billing.Result result = Billing.pay(PayType.ALIPAY.name(), outTradeNo);
                Map<String, String> map = new HashMap<>();
                map.put("resultStatus", result == Billing.Result.PAID ? "9000" : "6001");
                Message msg = handler.obtainMessage();
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public static void wechatPay(final Activity activity, DataInfo<WxPayInfo> info) {
        final String outTradeNo = info.data().getOut_trade_no();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean paid = Billing.pay(PayType.WECHAT.name(), outTradeNo) == Billing.Result.PAID;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayResultActivity.toActivity(activity, paid);
                    }
                });
            }
        }).start();
    }
}
