/*
 * Lets the user choose SMS and phone alarm notifications and save them to the server. init wires
 * two switch listeners that keep at least one switch on, then loads the current flags from the
 * UserBean singleton. The save button sends both flags as 1 or 0 through
 * RetrofitHelper.updateAlarm. Only when the response reports success are the flags written back
 * into UserBean, saved, and the screen closed. A rejected response leaves the stored flags as they
 * were and shows the server message.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.RxUtil;

import rx.Subscription;

/**
 * 设备设置
 */
public class DeviceSettingActivity extends BaseActivity {
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.switch_message)
    Switch mSwitchMessage;
    @BindView(R.id.switch_phone)
    Switch mSwitchPhone;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    public void init() {
        setTitleText(R.string.device_setting_title);

        mTvRight.setText(R.string.common_save);
        // Turning SMS off while phone is already off forces phone back on, and the phone listener
        // mirrors this. Example: with SMS on and phone off, unchecking SMS gives isChecked false
        // and phone unchecked, so phone is checked.
        mSwitchMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mSwitchPhone.isChecked() && !isChecked) {
                    mSwitchPhone.setChecked(true);
                }
            }
        });
        mSwitchPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mSwitchMessage.isChecked() && !isChecked) {
                    mSwitchMessage.setChecked(true);
                }
            }
        });

        // 初始化数据
        mSwitchMessage.setChecked(UserBean.getInstance().isIs_sms_alarm());
        // The listeners are already attached, so these setChecked calls go through the same
        // at-least-one-on rule whenever they change a switch's state.
        mSwitchPhone.setChecked(UserBean.getInstance().isIs_phone_alarm());
    }

    /**
     * tv_right, relabelled as save in init, runs save. The back icon closes without sending
     * anything.
     */
    @OnClick( {R.id.tv_right, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                save();
                break;
        }
    }

    /**
     * The switch states are captured into finals before the request, so the callback stores
     * exactly what was sent even if the switches change while it is pending.
     */
    private void save() {
        final boolean isSmsAlarm = mSwitchMessage.isChecked();
        final boolean isPhoneAlarm = mSwitchPhone.isChecked();

        showLoadingDialog();
        // The booleans are mapped to 1 or 0 for the API. For example, SMS on and phone off sends
        // (1, 0).
        Subscription subscription = RetrofitHelper.getInstance().updateAlarm(isSmsAlarm ? 1 : 0, isPhoneAlarm ? 1 : 0)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // On an error the loading dialog is closed and the failure reported, and
                        // UserBean is left unchanged.
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        // UserBean is updated and saved only after the server accepts, which keeps
                        // the local flags in step with what the server holds.
                        if (dataInfo.success()) {
                            UserBean.getInstance().setIs_sms_alarm(isSmsAlarm);
                            UserBean.getInstance().setIs_phone_alarm(isPhoneAlarm);
                            UserBean.getInstance().save();

                            doSuccess();
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }
}
