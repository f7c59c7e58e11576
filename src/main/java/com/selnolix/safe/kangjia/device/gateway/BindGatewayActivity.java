/*
 * Chains two requests from one button press: searchGateway turns the typed code into the gateway
 * number the server knows, and only when that succeeds does bind send that number with the typed
 * password. One loading dialog spans both calls, and each way a call can end dismisses it. A
 * successful bind posts RefreshGatewayDataEvent on RxBus for listeners to refresh, shows a toast
 * and closes the screen. Both subscriptions are registered through addSubscrebe.
 */
package com.selnolix.safe.kangjia.device.gateway;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.BindGatewaySearchBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.event.RefreshGatewayDataEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

/**
 * Binds a new gateway to the account by its serial number and password: the serial is looked up
 * first, then bound.
 */
public class BindGatewayActivity extends BaseActivity {

    @BindView(R.id.edt_code)
    EditText mEdtCode;
    @BindView(R.id.edt_password)
    EditText mEdtPassword;

    public static void toActivity(Context context) {
        context.startActivity(new Intent(context, BindGatewayActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_gateway;
    }

    @Override
    public void init() {
        setTitleText(R.string.gateway_bind_title);
    }

    @OnClick(R.id.btn_bind)
    public void onViewClicked() {
        // The trimmed code is sent as is, even when empty; the server's reply decides the outcome.
        final String code = mEdtCode.getText().toString().trim();
        // On a successful search the dialog stays up; bind dismisses it when the second call ends.
        showLoadingDialog();
        addSubscrebe(RetrofitHelper.getInstance().searchGateway(code)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<BindGatewaySearchBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        // A network or parsing failure ends the flow here; bind is never reached.
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<BindGatewaySearchBean> info) {
                        if (info.success()) {
                            // The number from the search reply, not the typed text, is what gets
                            // bound.
                            bind(info.data().getGateway_no());
                        } else {
                            dismiss();
                            showToast(info.msg());
                        }
                    }
                }));
    }

    private void bind(String code) {
        // The password is read only after the search succeeds, so an edit made while the search
        // runs is the one sent.
        addSubscrebe(RetrofitHelper.getInstance().bindGateway(code, mEdtPassword.getText().toString().trim())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo info) {
                        dismiss();
                        if (info.success()) {
                            // The event is posted only on success, so a failed bind leaves other
                            // screens unchanged.
                            RxBus.getDefault().post(new RefreshGatewayDataEvent());
                            showToast(R.string.gateway_bind_success);
                            finish();
                        } else {
                            showToast(info.msg());
                        }
                    }
                }));
    }
}
