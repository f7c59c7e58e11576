/*
 * Decides between the main screen and sign-in, and runs both ways of signing in through one flow.
 * init goes straight to MainActivity when a token is stored; otherwise it wires the buttons and
 * shows the privacy agreement until it has been accepted. Password and third-party sign-in both go
 * through signIn, which stores the token and calls onSignedIn. Screens started for a result
 * (forgotten password, binding a mobile) reach onSignedIn on RESULT_OK. onSignedIn loads the
 * profile and starts push before MainActivity opens.
 */
package com.selnolix.safe.kangjia.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.AboutUrlBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.LoginBean;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.service.GeTuiPushService;
import com.selnolix.safe.kangjia.user.bean.UserInfoBean;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.ThirdPartySignIn;
import com.selnolix.safe.utils.EncryptUtils;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.SharedPreferenceUtil;
import com.selnolix.safe.widget.PrivacyTreatyDialog;

import butterknife.BindView;

/**
 * The sign-in screen and the app's start: with a stored token it goes straight on to MainActivity.
 * Sign-in by mobile and password, or through a third-party account, whose openid without an account
 * goes to BindPhoneActivity; forgotten passwords go to ForgetPwdActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /** The server's code for a third-party account that has no mobile bound yet. */
    public static final int CODE_NOT_BOUND = -3;
    /**
     * Type codes for the two third-party icons, handed to ThirdPartySignIn.authorize.
     */
    public static final String TYPE_WECHAT = "1";
    public static final String TYPE_QQ = "2";
    /**
     * One request code is shared by the forgot-password and bind-phone screens; either one
     * returning RESULT_OK counts as signed in.
     */
    private static final int REQUEST_SIGN_IN = 1;

    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.password_et)
    EditText passwordEt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void init() {
        // A stored token skips sign-in. The return stops the listeners and the privacy dialog from
        // being set up on a screen that is closing.
        if (!TextUtils.isEmpty(LoginUserBean.getInstance().getAccess_token())) {
            toMain();
            return;
        }
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forget_pwd_tv).setOnClickListener(this);
        findViewById(R.id.wechat_login_iv).setOnClickListener(this);
        findViewById(R.id.qq_login_iv).setOnClickListener(this);
        // No value stored under KEY_PRIVACY means the agreement has not been accepted yet.
        if (TextUtils.isEmpty(SharedPreferenceUtil.getString(this, PrivacyTreatyDialog.KEY_PRIVACY))) {
            showPrivacyTreaty();
        }
    }

    /** The privacy agreement on first start: agreeing is kept and continues; disagreeing leaves. */
    private void showPrivacyTreaty() {
        final PrivacyTreatyDialog dialog = new PrivacyTreatyDialog(this, R.style.MyDialogStyle);
        // The dialog cannot be cancelled, so it closes only through its buttons or back, and back
        // counts as disagreeing.
        dialog.setCancelable(false);
        dialog.setmEventCallBack(new PrivacyTreatyDialog.EventCallBack() {
            @Override
            public void onClickNOArgreeListener() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onClickArgreeListener() {
                SharedPreferenceUtil.setString(mActivity, PrivacyTreatyDialog.KEY_PRIVACY, "1");
                dialog.dismiss();
            }

            @Override
            public void onBackPressed() {
                onClickNOArgreeListener();
            }
        });
        dialog.show();
        // The agreement URL is fetched after the dialog is shown and set when it arrives. Errors
        // are ignored, which leaves the dialog without a URL.
        addSubscrebe(RetrofitHelper.getInstance().privacy_treaty()
                .compose(RxUtil.<DataInfo<AboutUrlBean>>rxSchedulerHelper())
                .subscribe(info -> {
                    if (info.success() && info.data().getApp_privacy() != null) {
                        dialog.setUrl(info.data().getApp_privacy().getUrl());
                    }
                }, e -> { }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Only emptiness is checked; the mobile and password are sent as typed, without
                // trimming.
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    showToast(getString(R.string.please_input_phone_txt));
                } else if (TextUtils.isEmpty(passwordEt.getText().toString())) {
                    showToast(getString(R.string.please_input_password_txt));
                } else {
                    signIn(RetrofitHelper.getInstance().loginWithPassword(phoneEt.getText().toString(), passwordEt.getText().toString()), null, null);
                }
                break;
            case R.id.forget_pwd_tv:
                // Started for a result so that a sign-in completed there comes back through
                // onActivityResult.
                startActivityForResult(new Intent(this, ForgetPwdActivity.class), REQUEST_SIGN_IN);
                break;
            case R.id.wechat_login_iv:
            case R.id.qq_login_iv:
                // Both icons share this path. The callback signs in with the returned platform and
                // openId and passes them on for a possible binding step.
                String type = v.getId() == R.id.wechat_login_iv ? TYPE_WECHAT : TYPE_QQ;
                ThirdPartySignIn.authorize(this, type, (platform, openId) ->
                        signIn(RetrofitHelper.getInstance().loginWithThird(platform, openId), platform, openId));
                break;
            default:
                break;
        }
    }

    /**
     * type and openId are null for password sign-in. They are only used to open BindPhoneActivity
     * when the server answers CODE_NOT_BOUND for a third-party account.
     */
    private void signIn(rx.Observable<LoginBean> request, final String type, final String openId) {
        showLoadingDialog();
        addSubscrebe(request.compose(RxUtil.<LoginBean>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<LoginBean>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(LoginBean loginBean) {
                        dismiss();
                        // Code 0 is success. The token is stored and saved before onSignedIn reads
                        // it back.
                        if (loginBean.getCode() == 0) {
                            LoginUserBean.getInstance().setLogin(true);
                            LoginUserBean.getInstance().setAccess_token(loginBean.getData().getAccess_token());
                            LoginUserBean.getInstance().save();
                            onSignedIn();
                        } else if (loginBean.getCode() == CODE_NOT_BOUND && openId != null) {
                            Intent intent = new Intent(mActivity, BindPhoneActivity.class);
                            intent.putExtra("open_id", openId);
                            intent.putExtra("type", type);
                            startActivityForResult(intent, REQUEST_SIGN_IN);
                        } else {
                            showToast(loginBean.getMessage());
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled screen, leaves the user on this screen.
        if (requestCode == REQUEST_SIGN_IN && resultCode == Activity.RESULT_OK) {
            onSignedIn();
        }
    }

    /** Keeps the account's profile, starts push and binds its alias to the mobile, then opens the app. */
    private void onSignedIn() {
        showLoadingDialog();
        // Reads the token that signIn stored, or the one stored by the screen that returned
        // RESULT_OK.
        String token = LoginUserBean.getInstance().getAccess_token();
        addSubscrebe(RetrofitHelper.getInstance().getUserInfo(token)
                .compose(RxUtil.<DataInfo<UserInfoBean>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<UserInfoBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<UserInfoBean> info) {
                        dismiss();
                        // A failed profile reply stops here, so the user stays on this screen even
                        // though the token is already saved.
                        if (!info.success()) {
                            showToast(info.msg());
                            return;
                        }
                        UserBean.getInstance().setId(info.data().getId());
                        UserBean.getInstance().setMobile(info.data().getMobile());
                        UserBean.getInstance().setNickname(info.data().getNickname());
                        UserBean.getInstance().setIs_operate_device_auth(info.data().isIs_operate_device_auth());
                        UserBean.getInstance().setHas_device_auth_password(info.data().isHas_device_auth_password());
                        UserBean.getInstance().save();
                        // push may have been stopped by a forced sign-out
                        PushManager.getInstance().initialize(mActivity, GeTuiPushService.class);
                        // The alias is the lower-case MD5 hex of the mobile, not the raw number.
                        PushManager.getInstance().bindAlias(mActivity, EncryptUtils.encryptMD5ToString(info.data().getMobile()).toLowerCase());
                        toMain();
                    }
                }));
    }

    private void toMain() {
        // This screen finishes after starting MainActivity, so back from there does not return to
        // sign-in.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
