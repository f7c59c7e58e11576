/*
 * Links an account, identified by an open id and a type from the launching intent, to a phone
 * number and password, then logs in with them. Register taps are validated before bindPhone runs,
 * and a bind reply with code 0 chains into login, which stores the login state, sets RESULT_OK and
 * finishes. The two code buttons request a text code, which starts a sixty-second countdown on the
 * send button, or a voice code, which opens a CallNoticeDialog. onStop cancels the countdown and
 * onDestroy closes the dialog.
 */
package com.selnolix.safe.kangjia.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.LoginBean;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.RegisterBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;

import rx.Subscription;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.send_code_btn)
    TextView sendCodeBtn;
    @BindView(R.id.code_et)
    EditText codeEt;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.show_pwd_iv)
    ImageView showPwdIv;
    private boolean isShowPwd;
    /**
     * countTimer uses this value both as the start of the count and, times 1000, as the duration,
     * so 60 gives 60,000 ms.
     */
    public static final int SMS_CODE_VALID_SECOND = 60;

    /**
     * Latest countdown started by a text-code send, kept so stopTimeCounter can cancel it; it
     * stays null until one succeeds.
     */
    private ValueAnimator valueAnimator;
    private String type;
    private String openId;
    private CallNoticeDialog mCallNoticeDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void init() {
        // Without extras, openId and type stay null and bindPhone still sends them as null.
        if (getIntent().getExtras() != null){
            Bundle bundle= getIntent().getExtras();
            openId=bundle.getString("open_id");
            type=bundle.getString("type");
        }
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.send_code_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.sound_code_btn).setOnClickListener(this);
        findViewById(R.id.show_pwd_ll).setOnClickListener(this);
        refreshPwdEt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.register_btn:
                // The empty check comes before the format check so a blank field gets its own
                // message; the same pair guards all three network actions.
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    showToast(getString(R.string.please_input_phone_txt));
                    return;
                }
                // matches needs the whole text to be eleven digits: 12345678901 passes, while ten
                // digits or a leading plus sign fail.
                if (!phoneEt.getText().toString().matches("\\d{11}")) {
                    showToast(getString(R.string.phone_num_is_wrong_txt));
                    return;
                }
                if (TextUtils.isEmpty(codeEt.getText().toString())) {
                    showToast(getString(R.string.please_input_ver_code_txt));
                    return;
                }
                if (TextUtils.isEmpty(passwordEt.getText().toString())) {
                    showToast(getString(R.string.please_input_password_txt));
                    return;
                }
                bindPhone();
                break;
            case R.id.send_code_btn:
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    showToast(getString(R.string.please_input_phone_txt));
                    return;
                }
                if (!phoneEt.getText().toString().matches("\\d{11}")) {
                    showToast(getString(R.string.phone_num_is_wrong_txt));
                    return;
                }
                // 0 selects a text code, which sendCode answers with the countdown.
                sendCode("0");
                break;
            case R.id.show_pwd_ll:
                isShowPwd = !isShowPwd;
                refreshPwdEt();
                break;
            case R.id.sound_code_btn:
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    showToast(getString(R.string.please_input_phone_txt));
                    return;
                }
                if (!phoneEt.getText().toString().matches("\\d{11}")) {
                    showToast(getString(R.string.phone_num_is_wrong_txt));
                    return;
                }
                // 1 selects a voice code, which sendCode answers with the call notice dialog.
                sendCode("1");
                break;
            default:
                break;
        }
    }

    /**
     * Sends openId, type, phone, password and code in one request. Reply code 0 leads to login
     * with the same phone and password; any other code shows the server's message, and a transport
     * error goes to doFailed.
     */
    private void bindPhone() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().bindPhone(openId, type, phoneEt.getText().toString(), passwordEt.getText().toString(),
                codeEt.getText().toString())
                .compose(RxUtil.<RegisterBean>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<RegisterBean>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {
                        dismiss();
                        if (registerBean.getCode() == 0) {
                            login();
                        }else {
                            showToast(registerBean.getMessage());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * On reply code 0, the shared LoginUserBean is marked logged in, given the access token and
     * saved before RESULT_OK is set. Any other code closes the screen without a result, so the
     * caller sees Android's default RESULT_CANCELED.
     */
    private void login() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().loginWithPassword(phoneEt.getText().toString(), passwordEt.getText().toString())
                .compose(RxUtil.<LoginBean>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<LoginBean>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(LoginBean loginBean) {
                        dismiss();
                        if (loginBean.getCode() == 0) {
                            LoginUserBean.getInstance().setLogin(true);
                            LoginUserBean.getInstance().setAccess_token(loginBean.getData().getAccess_token());
                            LoginUserBean.getInstance().save();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            finish();
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void sendCode(final String isVoice) {
        // The country code is fixed at 86, and isVoice is sent unchanged as the mode flag.
        Subscription subscription = RetrofitHelper.getInstance().sendVerCode(phoneEt.getText().toString(), isVoice,"86")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(Object userDataInfo) {
                        dismiss();
                        showToast(getString(R.string.send_success_txt));
                        // Only exactly 0 takes the countdown path; any other value, including 1,
                        // shows the voice-call notice.
                        if (TextUtils.equals(isVoice,"0")) {
                            // This replaces the stored reference, so if a countdown is already
                            // running, only the newest one can be cancelled from onStop.
                            valueAnimator = countTimer(sendCodeBtn);
                        }else {
                            mCallNoticeDialog = new CallNoticeDialog(BindPhoneActivity.this);
                            mCallNoticeDialog.show();
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Disables the view and animates an integer from 60 down to 0 over 60 seconds, writing the
     * value followed by s on each frame, so after 15 seconds it reads 45s. When the animation
     * ends, including through cancel, the end listener restores the retry text and enables the
     * view again. It is static and returns the animator so callers can keep it for cancelling.
     */
    public static ValueAnimator countTimer(final TextView countTxt) {
        countTxt.setEnabled(false);
        ValueAnimator animator = ValueAnimator.ofInt(SMS_CODE_VALID_SECOND, 0).setDuration(1000 * SMS_CODE_VALID_SECOND);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int residue = (int) animation.getAnimatedValue();
                countTxt.setText(residue + "s");
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countTxt.setText("重新获取");
                countTxt.setEnabled(true);
            }
        });
        // Linear timing makes the count drop evenly, by one per second, instead of following
        // ValueAnimator's default accelerate-decelerate curve.
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        return animator;
    }

    private void stopTimeCounter() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            // This text is set after cancel, whose end callback has already written the retry
            // text, so this label is the one left showing.
            sendCodeBtn.setText("重新获取 停止");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The button is re-enabled unconditionally, so it is usable even if no countdown ever ran.
        sendCodeBtn.setEnabled(true);
        stopTimeCounter();
    }

    /**
     * When isShowPwd is true the password shows as plain text with the opened icon; otherwise it
     * is masked with the closed icon. Then the cursor is moved past the last character if there is
     * any text.
     */
    private void refreshPwdEt() {
        if (isShowPwd) {
            showPwdIv.setBackgroundResource(R.mipmap.login_psw_opened);
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            showPwdIv.setBackgroundResource(R.mipmap.login_psw_closed);
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (!TextUtils.isEmpty(passwordEt.getText().toString())) {
            passwordEt.setSelection(passwordEt.getText().toString().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This dialog exists only after a voice code was sent, and it is dismissed here as the
        // activity is destroyed.
        if (mCallNoticeDialog != null){
            mCallNoticeDialog.dismiss();
        }
    }
}
