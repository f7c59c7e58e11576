/*
 * Lets a logged-in user change the bound mobile number. The current number is shown masked, a text
 * or voice verification code is sent to the new number, and the confirm button sends token, new
 * number, password and code to the server. Both code buttons share one countdown helper and the
 * valueAnimator/countingBtn pair, which onStop cancels. On success the new number is written to
 * UserBean, posted on RxBus as an UpdateInfoEvent, and the screen closes.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.login.CallNoticeDialog;
import com.selnolix.safe.kangjia.user.event.UpdateInfoEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;

import rx.Subscription;

/**
 * 修改手机号Activity
 */

public class ReviseMobileActivity extends BaseActivity {

    @BindView(R.id.input_password)
    EditText mInputPassword;
    @BindView(R.id.input_new_mobile)
    EditText mInputNewMobile;
    @BindView(R.id.input_code)
    EditText mInputCode;
    @BindView(R.id.m_tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.m_get_code)
    TextView mGetCode;
    @BindView(R.id.speak_code)
    TextView mSpeakCode;
    @BindView(R.id.img_show_password)
    ImageView imgShowPassword;

    /**
     * These are the type flags sendVerCode receives: is_voice from the speak-code button, is_text
     * from the get-code button.
     */
    private String is_voice = "1";
    private String is_text = "0";
    /**
     * Resend countdown length in seconds. countTimer animates from this value down to 0 over
     * SMS_CODE_VALID_SECOND * 1000 ms, so 60 gives 60000 ms.
     */
    public static final int SMS_CODE_VALID_SECOND = 60;
    /**
     * Together with countingBtn, holds the countdown most recently started by either code button
     * and the button it draws on, so stopTimeCounter can cancel it and relabel that button.
     */
    private ValueAnimator valueAnimator;
    private TextView countingBtn;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, ReviseMobileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_revise_mobile;
    }

    @Override
    public void init() {
        initMobile();
    }

    private void initMobile() {
        // The stored number is masked before display; hidePhoneNumber gives the format.
        mTvMobile.setText(hidePhoneNumber(UserBean.getInstance().getMobile()));
    }


    @OnClick({R.id.confirm_revise, R.id.m_get_code, R.id.speak_code, R.id.img_show_password, R.id.revise_mobile_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm_revise:
                confirmRevise();
                break;
            case R.id.m_get_code:
                getCode();
                break;
            case R.id.revise_mobile_back:
                finish();
                break;
            case R.id.speak_code:
                getSpeakCode();
                break;
            case R.id.img_show_password:
                // Each branch flips isPwdShow and updates the icon, the text transformation and
                // the cursor position together.
                if (!isPwdShow) {
                    isPwdShow = true;
                    imgShowPassword.setImageResource(R.mipmap.login_psw_opened);
                    mInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mInputPassword.setSelection(mInputPassword.getText().toString().length());
                } else {
                    isPwdShow = false;
                    imgShowPassword.setImageResource(R.mipmap.login_psw_closed);
                    mInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mInputPassword.setSelection(mInputPassword.getText().toString().length());
                }
                break;
            default:
                break;
        }
    }

    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }


    /**
     * Checks run in order: number present, exactly 11 digits, code present, password present. The
     * first failure shows a toast and stops. For example "1381234567" has 10 digits and fails the
     * \d{11} match.
     */
    private void confirmRevise() {
        String newPhone = mInputNewMobile.getText().toString();
        String code = mInputCode.getText().toString();
        String pwd = mInputPassword.getText().toString();
        if (TextUtils.isEmpty(newPhone)) {
            showToast(getString(R.string.please_input_phone_txt));
            return;
        }
        if (!newPhone.matches("\\d{11}")) {
            showToast(getString(R.string.phone_num_is_wrong_txt));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.please_input_code));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(getString(R.string.please_input_password));
            return;
        }
        showLoadingDialog();
        // A number that passed \d{11} has no spaces, so newPhone.trim() sends it unchanged; only
        // the code and password can lose surrounding spaces.
        Subscription subscription = RetrofitHelper.getInstance().updateMobile(getToken(), newPhone.trim(), pwd.trim(), code.trim())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // On a transport error the failure handler runs before the dialog is
                        // dismissed, the reverse of the other callbacks here.
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo updateMobileBean) {
                        dismiss();
                        if (updateMobileBean.success()) {
                            // Only a success response changes UserBean. A failure leaves the
                            // stored number untouched and shows the server message.
                            UserBean.getInstance().setMobile(newPhone);
                            updateSuccess();
                        } else {
                            UIUtils.displayToast(updateMobileBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void updateSuccess() {
        UIUtils.displayToast(getString(R.string.revise_success));
        mTvMobile.setText(mInputNewMobile.getText().toString());
        // Posts the new number on RxBus with the value 2 before finishing, so subscribers of
        // UpdateInfoEvent receive it after this screen closes.
        RxBus.getDefault().post(new UpdateInfoEvent(mInputNewMobile.getText().toString(), 2));
        finish();
    }

    /**
     * Runs the same number checks as getCode, then requests a voice code with country code 86. The
     * response is typed Object and not checked, so any emission starts the countdown on the voice
     * button and shows a CallNoticeDialog.
     */
    private void getSpeakCode() {
        if (TextUtils.isEmpty(mInputNewMobile.getText().toString())) {
            showToast(getString(R.string.please_input_phone_txt));
            return;
        }
        if (!mInputNewMobile.getText().toString().matches("\\d{11}")) {
            showToast(getString(R.string.phone_num_is_wrong_txt));
            return;
        }
        Subscription subscription = RetrofitHelper.getInstance().sendVerCode(mInputNewMobile.getText().toString(), is_voice, "86")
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
                        valueAnimator = countTimer(mSpeakCode);
                        countingBtn = mSpeakCode;
                        CallNoticeDialog mCallNoticeDialog = new CallNoticeDialog(ReviseMobileActivity.this);
                        mCallNoticeDialog.show();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Requests a text code for the new number. The countdown starts whenever a response arrives;
     * the body is not checked for success.
     */
    private void getCode() {
        if (TextUtils.isEmpty(mInputNewMobile.getText().toString())) {
            showToast(getString(R.string.please_input_phone_txt));
            return;
        }
        if (!mInputNewMobile.getText().toString().matches("\\d{11}")) {
            showToast(getString(R.string.phone_num_is_wrong_txt));
            return;
        }
        Subscription subscription = RetrofitHelper.getInstance().sendVerCode(mInputNewMobile.getText().toString(), is_text, "86")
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
                        valueAnimator = countTimer(mGetCode);
                        countingBtn = mGetCode;
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Disables the button, then animates an int from 60 down to 0 linearly over 60 s, writing each
     * value with an "s" suffix (45 becomes "45s"). When the animation ends, the button gets a
     * fixed reset label and is enabled again. The animator is returned so the caller can keep it
     * for cancelling.
     */
    public static ValueAnimator countTimer(final TextView sendCodeBtn) {
        sendCodeBtn.setEnabled(false);
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(SMS_CODE_VALID_SECOND, 0).setDuration(SMS_CODE_VALID_SECOND * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sendCodeBtn.setText(animation.getAnimatedValue() + "s");
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                sendCodeBtn.setText("\u91cd\u65b0\u83b7\u53d6");
                sendCodeBtn.setEnabled(true);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * If the timer is still running, ValueAnimator.cancel() also fires onAnimationEnd, which
     * re-enables the button and writes its reset label. The text set here then replaces that
     * label.
     */
    private void stopTimeCounter() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            countingBtn.setText("\u91cd\u65b0\u83b7\u53d6 \u505c\u6b62");
        }
    }

    /**
     * The countdown is cancelled each time the screen stops, and coming back does not restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTimeCounter();
    }

    /**
     * Masks an 11-character number as its first two characters, six asterisks and its last four,
     * so "13812345678" becomes "13******5678". Any other length is returned unchanged, and null or
     * empty gives an empty string.
     */
    private String hidePhoneNumber(String phone) {
        String newPhone = "";
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() == 11) {
                newPhone = phone.substring(0, 2) + "******" + phone.substring(7, 11);
            } else {
                newPhone = phone;
            }
        }
        return newPhone;
    }

    /**
     * True while the password is shown as plain text; flipped by the img_show_password click.
     */
    boolean isPwdShow = false;
}
