/*
 * Pairs the second lock of an existing device in two steps. The start button asks the gateway from
 * the intent to enter pairing mode for deviceId, and on success waitForLock polls the gateway's
 * status once a second. The loading dialog stays open from the tap until the poll ends. A
 * successful reply with data posts RefreshDeviceList, opens the success screen and closes this
 * one.
 */
package com.selnolix.safe.kangjia.device.gateway;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ServerDeviceInfo;
import com.selnolix.safe.kangjia.device.activity.SuccessResultActivity;
import com.selnolix.safe.kangjia.event.RefreshDeviceList;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Binds the other lock of a dual-lock device: the device's gateway goes into pairing mode for that
 * device and is asked every second, for a minute, until it reports the lock.
 */
public class SecondClockGatewayConnActivity extends BaseActivity {

    @BindView(R.id.tv_tips)
    TextView mTvTips;

    /**
     * Both ids are read from the intent in init. Both go into the pairing request, and gatewayId
     * alone goes into each status check.
     */
    private String gatewayId;
    private String deviceId;

    public static void toActivity(Context context, String gatewayId, String gatewayVersion, String deviceId, MachineInfo type) {
        Intent intent = new Intent(context, SecondClockGatewayConnActivity.class);
        intent.putExtra("gatewayId", gatewayId);
        intent.putExtra("gatewayVersion", gatewayVersion);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_second_clock_conn;
    }

    @Override
    public void init() {
        gatewayId = getIntent().getStringExtra("gatewayId");
        deviceId = getIntent().getStringExtra("deviceId");
        // type may be absent; the tips are then formatted with an empty name.
        MachineInfo type = getIntent().getParcelableExtra("type");
        setTitleText(R.string.second_clock_title);
        mTvTips.setText(getString(R.string.second_clock_tips, type == null ? "" : type.name));
    }

    /**
     * The dialog opened here is dismissed on a failed start, on an error, or when the poll ends.
     */
    @OnClick(R.id.btn_start)
    public void onViewClicked() {
        showLoadingDialog();
        addSubscrebe(RetrofitHelper.getInstance().goBandingMode(gatewayId, deviceId)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo info) {
                        // On success the dialog is not dismissed here; waitForLock dismisses it
                        // when polling ends.
                        if (info.success()) {
                            waitForLock();
                        } else {
                            dismiss();
                            showToast(info.msg());
                        }
                    }
                }));
    }

    private void waitForLock() {
        // Up to 60 status checks one second apart, each run after the previous one finishes.
        // takeUntil stops at the first failed reply or one with data, and last passes only that
        // final reply on, so the dialog is dismissed once. If all 60 replies succeed empty, the
        // 60th reply's message is shown.
        addSubscrebe(Observable.interval(1, TimeUnit.SECONDS).take(60)
                .concatMap(t -> RetrofitHelper.getInstance().checkBandingStatus(gatewayId))
                .takeUntil(info -> !info.success() || info.data() != null)
                .last()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ServerDeviceInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<ServerDeviceInfo> info) {
                        dismiss();
                        // A successful reply without data only happens when the 60 checks run out,
                        // and it falls through to the message.
                        if (info.success() && info.data() != null) {
                            RxBus.getDefault().post(new RefreshDeviceList());
                            SuccessResultActivity.toActivity(mActivity);
                            finish();
                        } else {
                            showToast(info.msg());
                        }
                    }
                }));
    }
}
