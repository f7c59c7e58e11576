/*
 * Lets the logged-in user set a new password, confirmed by a verification code sent to the number
 * stored in UserBean. init reads that number into mCurrentUser, which both code requests and the
 * update request use, and shows it masked. The text and voice code buttons run a shared countdown
 * held in valueAnimator/countingBtn, which onStop cancels. The confirm button checks the inputs,
 * sends number, password and code, and closes the screen on a success response.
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
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.login.CallNoticeDialog;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.RxUtil;

import rx.Subscription;

/**
 * 修改密码Activity
 */

public class RevisePasswordActivity extends BaseActivity {

    @BindView(R.id.input_password)
    EditText mInputPassword;
    @BindView(R.id.input_code)
    EditText mInputCode;
    @BindView(R.id.tv_current_user)
    TextView mTvCurrentUser;
    @BindView(R.id.m_get_code)
    TextView mGetCode;
    @BindView(R.id.speak_code)
    TextView mSpeakCode;
    @BindView(R.id.img_show_password)
    ImageView imgShowPassword;

    private String mCurrentUser;
    /**
     * These are the type flags for sendVerCode: is_voice from the voice-code button, is_text from
     * the text-code button.
     */
    private String is_voice = "1";
    private String is_text = "0";
    /**
     * Countdown length in seconds, used for both the start value and the 60000 ms duration.
     */
    public static final int SMS_CODE_VALID_SECOND = 60;
    private ValueAnimator valueAnimator;
    private TextView countingBtn;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, RevisePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_revise_password;
    }

    @Override
    public void init() {
        initCurrentUser();
    }

    private void initCurrentUser() {
        // mCurrentUser is read once here, and the code and update requests all send this value
        // rather than the masked text.
        mCurrentUser = UserBean.getInstance().getMobile();
        mTvCurrentUser.setText(hidePhoneNumber(mCurrentUser));
    }

    @OnClick({R.id.confirm_revise, R.id.m_get_code, R.id.speak_code, R.id.img_show_password,R.id.revise_password_back})

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm_revise:
                confirmRevise();
                break;
            case R.id.m_get_code:
                getCode();//获取验证码
                break;
            case R.id.speak_code:
                getSpeakCode();//获取语音验证码
                break;
            case R.id.revise_password_back:
                finish();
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


    /**
     * Checks run in order: password present, code present, password at least 4 characters. The
     * first failure stops with a toast. A 3-character password such as "abc" passes the empty
     * check but fails the length check, and shows the same prompt as an empty one. Nothing is
     * trimmed here.
     */
    private void confirmRevise() {
        String code = mInputCode.getText().toString();
        String psw = mInputPassword.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            showToast(getString(R.string.please_input_password));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.please_input_code));
            return;
        }
        if (psw.length() < 4){
            showToast(getString(R.string.please_input_password));
            return;
        }
        showLoadingDialog();
        // The account is identified by mCurrentUser, the same number the codes were sent to.
        Subscription subscription = RetrofitHelper.getInstance().updatePassword(mCurrentUser, psw, code)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo updatePasswordBean) {
                        dismiss();
                        // Only a success response leads to updateSuccess, which shows a toast and
                        // finishes. A failure keeps the screen open and shows the server message.
                        if (updatePasswordBean.success()) {
                            updateSuccess();
                        } else {
                            showToast(updatePasswordBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void updateSuccess() {
        showToast(getString(R.string.revise_success));
        finish();
    }

    /**
     * No input checks run, since the number comes from UserBean. The response is typed Object and
     * not checked, so any emission starts the voice countdown and shows CallNoticeDialog.
     */
    private void getSpeakCode() {
        Subscription subscription = RetrofitHelper.getInstance().sendVerCode(mCurrentUser.toString(), is_voice, "86")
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


                        CallNoticeDialog mCallNoticeDialog = new CallNoticeDialog(RevisePasswordActivity.this);
                                        mCallNoticeDialog.show();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * This reads the response as DataInfo and starts the countdown only when success() is true.
     * Otherwise the server message is shown and the button stays enabled.
     */
    private void getCode() {
        Subscription subscription = RetrofitHelper.getInstance().sendVerCode(mCurrentUser, is_text, "86")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo userDataInfo) {
                        dismiss();
                        if (userDataInfo.success()) {
                            valueAnimator = countTimer(mGetCode);
                            countingBtn = mGetCode;
                        } else {
                            showToast(userDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }


    /**
     * Disables the button and counts from 60 to 0 linearly over 60 s, labelling it with the
     * current value plus "s" (30 s in, it shows "30s"). When the count ends it restores a fixed
     * label and re-enables the button. The animator is returned so the caller can cancel it later.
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
     * If the timer is still running, cancel() fires onAnimationEnd, which re-enables the button.
     * The label set here then replaces the one that listener wrote. If no timer was started, this
     * does nothing.
     */
    private void stopTimeCounter() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            countingBtn.setText("\u91cd\u65b0\u83b7\u53d6 \u505c\u6b62");
        }
    }

    /**
     * The countdown is cancelled on every onStop, so a code button left mid-count is enabled again
     * on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTimeCounter();
    }

    /**
     * Shows the first two and last four characters of an 11-character number around six asterisks,
     * so "13812345678" becomes "13******5678". Other lengths pass through, and null or empty
     * yields an empty string.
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
     * Tracks whether the password is currently shown as plain text.
     */
    boolean isPwdShow = false;
}
