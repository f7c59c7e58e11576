package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.CheckGatewayStatusBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.event.RebootEvent;
import com.selnolix.safe.kangjia.user.widget.RebootPopup;
import com.selnolix.safe.utils.RxUtil;

/**
 * Shows a gateway's state as the gateway reports it (online, network, devices, last reboot), checks
 * again on demand, and reboots it after a confirmation.
 */
public class CheckGatewayStatusActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_status)
    TextView mTvStatus;

    private String gatewayId;

    public static void toActivity(Context context, String gatewayId, String name) {
        Intent intent = new Intent(context, CheckGatewayStatusActivity.class);
        intent.putExtra("gatewayId", gatewayId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_gateway_status;
    }

    @Override
    public void init() {
        gatewayId = getIntent().getStringExtra("gatewayId");
        setTitleText(R.string.gateway_status_title);
        mTvName.setText(getIntent().getStringExtra("name"));
        addRxBusSubscribe(RebootEvent.class, rebootEvent -> reboot(rebootEvent.getId()));
        queryStatus();
    }

    private void queryStatus() {
        showLoadingDialog();
        addSubscrebe(RetrofitHelper.getInstance().queryGatewayStatus(gatewayId)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<CheckGatewayStatusBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<CheckGatewayStatusBean> info) {
                        dismiss();
                        if (!info.success()) {
                            showToast(info.msg());
                            return;
                        }
                        CheckGatewayStatusBean bean = info.data();
                        int network = bean.network == 1 ? R.string.gateway_conn_2G
                                : bean.network == 3 ? R.string.gateway_conn_Ethernet : R.string.gateway_conn_WiFi;
                        mTvStatus.setText(getString(R.string.gateway_status_text,
                                getString(bean.status == 1 ? R.string.gateway_online : R.string.gateway_offline),
                                getString(network), bean.device_count, bean.reboot_count,
                                bean.rebooted_at == null ? "-" : bean.rebooted_at));
                    }
                }));
    }

    private void reboot(String id) {
        showLoadingDialog();
        addSubscrebe(RetrofitHelper.getInstance().reboot(id)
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
                        showToast(info.msg());
                        queryStatus();
                    }
                }));
    }

    @OnClick({R.id.btn_check, R.id.btn_reboot})
    public void onViewClicked(android.view.View view) {
        if (view.getId() == R.id.btn_check) {
            queryStatus();
        } else {
            RebootPopup popup = new RebootPopup(this);
            popup.setId(gatewayId);
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }
}
