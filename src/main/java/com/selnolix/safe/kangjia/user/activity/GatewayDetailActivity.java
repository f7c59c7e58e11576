/*
 * Shows one gateway's name, address and serial, passed in as Bundle extras, and offers edit,
 * status check and delete. Editing opens EditGatewayActivity; when an EditGatwayEvent later
 * arrives on the RxBus, this screen posts DelGatewayEvent and closes. Deleting calls the server
 * and, on success, removes the matching GatewayInfo row from the local ORMLite database, posts
 * DelGatewayEvent and finishes.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.j256.ormlite.dao.Dao;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.GatewayInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.sql.SelnolixSqlHelper;
import com.selnolix.safe.kangjia.user.event.DelGatewayEvent;
import com.selnolix.safe.kangjia.user.event.EditGatwayEvent;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

import java.sql.SQLException;

import rx.Subscription;
import rx.functions.Action1;

public class GatewayDetailActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.tv_searil)
    TextView mTvSearil;
    @BindView(R.id.btn_check)
    Button mBtnCheck;
    @BindView(R.id.btn_sure)
    Button mBtnSure;

    private String gatewayName;
    private String address;
    private String gatewaySearil;
    private String gatewayId;

    /**
     * The Bundle keys here must match those read in init; "serail" is spelled the same way in both
     * places.
     */
    public static void toActivity(Context mContext, String name, String serail, String address, String id) {
        Intent intent = new Intent(mContext, GatewayDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("serail", serail);
        bundle.putString("address", address);
        bundle.putString("id", id);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override

    public int getLayoutId() {
        return R.layout.activity_gateway_detail;
    }

    @Override
    public void init() {
        setTitleText(R.string.gateway_detail);

        setRightText(R.string.common_edit);

        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        // getExtras is used without a null check, so this screen must be started with the extras
        // that toActivity puts in.
        gatewayName = bundle.getString("name");
        gatewaySearil = bundle.getString("serail");
        address = bundle.getString("address");
        gatewayId = bundle.getString("id");

        mTvAddress.setText(address);
        mTvName.setText(gatewayName);
        mTvSearil.setText(gatewaySearil);

        // Rather than updating its labels after an edit, the screen posts DelGatewayEvent, the
        // same event a delete sends, and closes.
        addRxBusSubscribe(EditGatwayEvent.class, new Action1<EditGatwayEvent>() {

            @Override
            public void call(EditGatwayEvent editGatwayEvent) {
                RxBus.getDefault().post(new DelGatewayEvent());
                finish();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.btn_sure,
            R.id.btn_check})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_right:
                EditGatewayActivity.toActivity(this, gatewayName, gatewayId);
                break;

            // btn_sure sends the delete request at once, with no confirmation step.
            case R.id.btn_sure:
                delGatway();
                break;
            case R.id.btn_check:
                CheckGatewayStatusActivity.toActivity(this, gatewayId, gatewayName);
                break;
        }
    }

    private void delGatway() {
        showLoadingDialog();

        Subscription subscribe = RetrofitHelper.getInstance().delGateway(gatewayId)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // Both outcomes dismiss the loading dialog shown at the start of
                        // delGatway.
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo infoDataInfo) {
                        dismiss();
                        if (infoDataInfo.success()) {

                            try {
                                // Local cleanup uses gatewayId as the primary key; a database
                                // error is only printed, and the event and finish below still run.
                                Dao<GatewayInfo, String> mDao = SelnolixSqlHelper.getHelper(GatewayDetailActivity.this).getDao(GatewayInfo.class);
                                mDao.deleteById(gatewayId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            RxBus.getDefault().post(new DelGatewayEvent());
                            finish();

                        } else {
                            // On a server-side failure the screen stays open and shows the
                            // server's message.
                            showToast(infoDataInfo.msg());
                        }
                    }
                });
        // The subscription is handed to the base class, as the other requests in these screens
        // are.
        addSubscrebe(subscribe);
    }
}
