package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.user.event.PayResultEvent;
import com.selnolix.safe.utils.RxBus;

/**
 * The screen WeChat Pay returns to: shows whether the order was paid. A paid order is announced
 * with PayResultEvent, so the recharge screen has the server check it.
 */
public class PayResultActivity extends BaseActivity {

    public static void toActivity(Context context, boolean paid) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("paid", paid);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }

    @Override
    public void init() {
        boolean paid = getIntent().getBooleanExtra("paid", false);
        ((TextView) findViewById(R.id.tv_pay_result)).setText(paid ? R.string.pay_result_success : R.string.pay_result_fail);
        if (paid) {
            RxBus.getDefault().post(new PayResultEvent(0));
        }
    }

    @OnClick({R.id.recharge_back, R.id.btn_back})
    public void onViewClicked(View view) {
        finish();
    }
}
