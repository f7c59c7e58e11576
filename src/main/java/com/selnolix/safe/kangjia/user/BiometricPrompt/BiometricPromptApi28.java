/*
 * System biometric dialog for API 28 and later. The constructor builds one BiometricPrompt with a
 * title, a description and a negative button that routes to password verification. authenticate
 * records the caller's callback and signal and shows that same prompt. A fresh inner callback per
 * call forwards each result to the callback held in mCallback when the event arrives.
 */
package com.selnolix.safe.kangjia.user.BiometricPrompt;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.selnolix.safe.R;

/**
 * 生物识别-API28适配
 */
public class BiometricPromptApi28 implements IBiometricPromptImpl {

    Activity mActivity;
    android.hardware.biometrics.BiometricPrompt mBiometricPrompt;
    CancellationSignal cancellationSignal;
    BiometricPromptManager.OnBiometricIdentifyCallback mCallback;

    public BiometricPromptApi28(Activity activity) {
        mActivity = activity;
        mBiometricPrompt = new BiometricPrompt.Builder(mActivity)
                .setTitle(activity.getString(R.string.biometric_title_pop))
                .setDescription(activity.getString(R.string.biometric_subhead_pop))
                .setSubtitle("")
                .setNegativeButton(activity.getString(R.string.use_pwd_pop), activity.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mCallback is null until authenticate is first called, so this
                                // guards a click before any callback is stored.
                                if (mCallback != null)
                                    mCallback.usePwdVerify();
                            }
                        })
                .build();
    }

    @Override
    public void authenticate(CancellationSignal cancel,
                             BiometricPromptManager.OnBiometricIdentifyCallback callback) {
        cancellationSignal = cancel;
        mCallback = callback;
        // BiometricPrompt rejects a null signal, so one is created when the caller passes none.
        if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }
        // The prompt built in the constructor is reused for every call; results are delivered on
        // the activity's main thread.
        mBiometricPrompt.authenticate(cancellationSignal, mActivity.getMainExecutor(),
                new BiometricPromptCallbackImpl());
    }

    /**
     * Each override calls super and hands its arguments unchanged to the matching callback method,
     * using the BiometricPrompt overload of onAuthenticationSucceeded.
     */
    private class BiometricPromptCallbackImpl extends BiometricPrompt.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            mCallback.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            mCallback.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            mCallback.onAuthenticationSucceeded(result);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            mCallback.onAuthenticationFailed();
        }
    }
}
