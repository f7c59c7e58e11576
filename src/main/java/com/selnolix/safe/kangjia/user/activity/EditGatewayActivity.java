/*
 * Lets the user rename one gateway. toActivity passes the current name and the gateway id as
 * extras, init fills the text field from them, and the confirm button sends the trimmed name to
 * the server. Only a successful reply broadcasts the new name on the RxBus and closes the screen;
 * a rejected reply shows the server's message and leaves the screen open for another try.
 */
package com.selnolix.safe.kangjia.user.activity;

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
import com.selnolix.safe.kangjia.user.event.EditGatwayEvent;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

/**
 * Renames a gateway; on success posts EditGatwayEvent with the new name.
 */
public class EditGatewayActivity extends BaseActivity {

    @BindView(R.id.edt_name)
    EditText mEdtName;

    /**
     * Read from the "gatewayId" extra in init and sent unchanged with every rename request; it is
     * null if the caller left that extra out.
     */
    private String gatewayId;

    public static void toActivity(Context context, String name, String gatewayId) {
        Intent intent = new Intent(context, EditGatewayActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("gatewayId", gatewayId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_gateway;
    }

    @Override
    public void init() {
        // These extra keys must match the ones written in toActivity, or the field comes up empty
        // and the id is null.
        gatewayId = getIntent().getStringExtra("gatewayId");
        setTitleText(R.string.gateway_edit_title);
        mEdtName.setText(getIntent().getStringExtra("name"));
    }

    @OnClick(R.id.btn_sure)
    public void onViewClicked() {
        // Trimmed, so "  Home " is sent as "Home"; an empty name is not checked here and goes to
        // the server as it is.
        final String name = mEdtName.getText().toString().trim();
        showLoadingDialog();
        addSubscrebe(RetrofitHelper.getInstance().editGateway(gatewayId, name)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed on both the error and the reply path, so it
                        // never stays up after the request ends.
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo info) {
                        dismiss();
                        if (info.success()) {
                            // The name captured at click time is posted before finish, so a later
                            // edit of the field cannot change what listeners receive.
                            RxBus.getDefault().post(new EditGatwayEvent(name));
                            doSuccess();
                            finish();
                        } else {
                            showToast(info.msg());
                        }
                    }
                }));
    }
}
