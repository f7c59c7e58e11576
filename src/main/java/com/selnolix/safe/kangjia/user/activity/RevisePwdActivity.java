/*
 * Changes the account's operation password in two steps. getCode asks the server to text a
 * verification code to the mobile stored in UserBean, and confirmRevise sends that code with the
 * new password. The password must be exactly six digits and the code non-empty before any request
 * goes out. On success UserBean records that a device password now exists and is saved, so later
 * screens see it; on a rejection the server's message is shown.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
 * 修改操作密码：短信验证码发到当前账号的手机，验证后设置新的6位数字密码
 */
public class RevisePwdActivity extends BaseActivity {

    @BindView(R.id.input_code)
    EditText mInputCode;
    @BindView(R.id.input_password)
    EditText mInputPassword;
    @BindView(R.id.m_get_code)
    TextView mGetCode;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, RevisePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_revise_pwd;
    }

    @Override
    public void init() {
        setTitleText(R.string.lock_pwd_revise);
    }

    @OnClick({R.id.m_get_code, R.id.confirm_revise})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_get_code:
                getCode();
                break;
            case R.id.confirm_revise:
                confirmRevise();
                break;
        }
    }

    private void getCode() {
        // The code goes to the mobile held in UserBean, not to a number typed on this screen; no
        // loading dialog is shown for this request.
        Subscription subscription = RetrofitHelper.getInstance().sendVerCode(UserBean.getInstance().getMobile(), "0", "86")
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            // The resend countdown starts only after the server accepts the send,
                            // so a rejected send leaves the button usable at once.
                            RevisePasswordActivity.countTimer(mGetCode);
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void confirmRevise() {
        String code = mInputCode.getText().toString();
        String pwd = mInputPassword.getText().toString();
        // matches needs the whole string to fit: "123456" passes, while "12345" or "12a456" fail.
        // The password is checked before the code, so a bad password is reported first.
        if (!pwd.matches("\\d{6}")) {
            showToast(R.string.revise_pwd_invalid);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.revise_pwd_no_code);
            return;
        }
        // The dialog is shown only after both checks pass, so an invalid input never leaves it on
        // screen.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().updatePwd(code, pwd)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            // The flag is set locally and then persisted with save; skipping save
                            // would lose it when the cached user is reloaded.
                            UserBean.getInstance().setHas_device_auth_password(true);
                            UserBean.getInstance().save();
                            showToast(R.string.revise_pwd_success);
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }
}
