/*
 * Collects a Wi-Fi name and password and sends them to the gateway whose id came in the intent.
 * The server message is always shown, and the screen closes only on a successful reply.
 */
package com.selnolix.safe.kangjia.device.wifi;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;

/**
 * Sends a Wi-Fi name and password to a gateway.
 */
public class SettingGatewayWiFiActivity extends BaseActivity {

    @BindView(R.id.edt_wifi_name)
    EditText mEdtWifiName;
    @BindView(R.id.edt_wifi_password)
    EditText mEdtWifiPassword;

    private String gatewayId;

    public static void toActivity(Context context, String id, String version) {
        Intent intent = new Intent(context, SettingGatewayWiFiActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("version", version);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_gateway_wifi;
    }

    @Override
    public void init() {
        // Only id is read back; it must match the key toActivity writes.
        gatewayId = getIntent().getStringExtra("id");
        setTitleText(R.string.gateway_wifi_title);
    }

    @OnClick(R.id.btn_sure)
    public void onViewClicked() {
        showLoadingDialog();
        // The name is trimmed, but the password is sent exactly as typed, so leading and trailing
        // spaces are kept. Empty fields are not checked here and are sent as empty strings.
        addSubscrebe(RetrofitHelper.getInstance().set_wifi(gatewayId, mEdtWifiName.getText().toString().trim(),
                mEdtWifiPassword.getText().toString())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        // The error path closes the loading dialog before the shared failure
                        // handler runs.
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo info) {
                        dismiss();
                        showToast(info.msg());
                        if (info.success()) {
                            finish();
                        }
                    }
                }));
    }
}
