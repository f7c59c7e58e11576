/*
 * Entry point that picks a biometric backend by OS level and exposes availability checks. The
 * constructor chooses the API 28 prompt or the API 23 fingerprint path and leaves no backend below
 * API 23. authenticate repeats the same version tests and delegates to that backend.
 * isBiometricPromptEnable combines the version, hardware, enrollment and screen-lock checks.
 * Results reach callers through OnBiometricIdentifyCallback, whose two success overloads match the
 * two backends.
 */
package com.selnolix.safe.kangjia.user.BiometricPrompt;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

/**
 * 生物识别管理工具
 * <p>
 * 该类提供了识别的管理和工作流程
 * 可用于生物信息的识别
 */
public class BiometricPromptManager {

    Activity mActivity;
    IBiometricPromptImpl mImpl;

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    public BiometricPromptManager(Activity activity) {
        mActivity = activity;
        // Below API 23 mImpl stays null; every use of it below sits inside the same version
        // branches, so it is never dereferenced there.
        if (isAboveApi28()) {
            // Api >= 28
            mImpl = new BiometricPromptApi28(activity);
        } else if (isAboveApi23()) {
            // Api >= 23
            mImpl = new BiometricPromptApi23(activity);
        }
    }

    public void authenticate(CancellationSignal cancellationSignal, OnBiometricIdentifyCallback callback) {
        // The casts hold because the constructor picked the class with identical version tests;
        // below API 23 this call does nothing and the callback never fires.
        if (isAboveApi28()) {
            // Api >= 28
            ((BiometricPromptApi28) mImpl).authenticate(cancellationSignal, callback);
        } else if (isAboveApi23()) {
            // Api >= 23
            ((BiometricPromptApi23) mImpl).authenticate(cancellationSignal, callback);
        }
    }

    public interface OnBiometricIdentifyCallback {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        /**
         * Called only by the API 23 backend; the API 28 backend uses the overload below, so on a
         * given device only one of the two fires.
         */
        void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);

        void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result);

        void onAuthenticationFailed();

        /**
         * Fired only from the API 28 prompt's negative button.
         */
        void usePwdVerify();
    }

    public boolean isAboveApi28() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public boolean isAboveApi23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isHardwareDetected() {
        if (isAboveApi28()) {
            // Even on API 28+ only fingerprint hardware is queried, so a device whose sole
            // biometric is another kind reports false.
            FingerprintManager manager = mActivity.getSystemService(FingerprintManager.class);
            return manager != null && manager.isHardwareDetected();
        } else if (isAboveApi23()) {
            return ((BiometricPromptApi23) mImpl).isHardwareDetected();
        }
        return false;
    }

    public boolean hasEnrolledFingerprints() {
        if (isAboveApi28()) {
            FingerprintManager manager = mActivity.getSystemService(FingerprintManager.class);
            return manager != null && manager.hasEnrolledFingerprints();
        } else if (isAboveApi23()) {
            return ((BiometricPromptApi23) mImpl).hasEnrolledFingerprints();
        }
        return false;
    }

    public boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a secure lock screen this returns false, which alone makes
        // isBiometricPromptEnable return false.
        if (keyguardManager.isKeyguardSecure()) {
            // 有屏幕锁密码
            return true;
        } else {
            // 没有屏幕锁密码
            return false;
        }
    }

    public boolean isBiometricPromptEnable() {
        // The log line evaluates all four checks, then the return evaluates them again, so each
        // system query can run twice per call.
        Log.e("123123", "===isAboveApi23====" + isAboveApi23() +
                "===isHardwareDetected==" + isHardwareDetected() +
                "==hasEnrolledFingerprints==" + hasEnrolledFingerprints() +
                "==isKeyguardSecure==" + isKeyguardSecure());
        // Short-circuits in order: on API 22 it returns false after the first test and never
        // touches mImpl.
        return isAboveApi23() && isHardwareDetected()
                && hasEnrolledFingerprints() && isKeyguardSecure();
    }
}
