/*
 * Fingerprint authentication for API 23–27 through FingerprintManager. The constructor caches the
 * system manager and tries to build a crypto object creator. authenticate stores the caller's
 * callback and cancellation signal, then starts a scan whose events reach the inner callback
 * class, which forwards each one to the stored callback. Because that callback lives in a field,
 * calling authenticate again sends events of any scan still running to the newest caller. The
 * hardware and enrollment checks reuse or refresh the cached manager.
 */
package com.selnolix.safe.kangjia.user.BiometricPrompt;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.selnolix.safe.R;

/**
 * 生物识别-API23适配
 */
public class BiometricPromptApi23 implements IBiometricPromptImpl {

    Activity mActivity;
    FingerprintManager fingerprintManager;
    CryptoObjectCreator mCryptoObjectCreator;
    CancellationSignal mCancellationSignal;
    BiometricPromptManager.OnBiometricIdentifyCallback mCallback;
    /**
     * One instance serves every scan and reads mCallback when an event arrives, not when the scan
     * starts.
     */
    FingerprintManageCallbackImpl fmAuthCallback;

    public BiometricPromptApi23(Activity context) {
        mActivity = context;
        fmAuthCallback = new FingerprintManageCallbackImpl();
        fingerprintManager = context.getSystemService(FingerprintManager.class);
        initCryptoObject();
    }

    /**
     * If creation throws, the field stays null and authenticate's catch block reports the
     * resulting exception through the error callback.
     */
    private void initCryptoObject() {
        try {
            // The listener ignores the prepared object; authenticate instead pulls it from the
            // creator with getCryptoObject.
            mCryptoObjectCreator = new CryptoObjectCreator(new CryptoObjectCreator.ICryptoObjectCreateListener() {
                @Override
                public void onDataPrepared(FingerprintManager.CryptoObject cryptoObject) {
                }
            });
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void authenticate(CancellationSignal cancel,
                             BiometricPromptManager.OnBiometricIdentifyCallback callback) {
        mCancellationSignal = cancel;
        mCallback = callback;
        // A null signal is replaced so FingerprintManager always receives one; the caller has no
        // handle to it, only this field does.
        if (mCancellationSignal == null) {
            mCancellationSignal = new CancellationSignal();
        }
        try {
            FingerprintManager.CryptoObject cryptoObject = mCryptoObjectCreator.getCryptoObject();

            // Flags 0 and a null handler, so FingerprintManager delivers events on its default
            // main looper.
            fingerprintManager.authenticate(cryptoObject, mCancellationSignal,
                    0, fmAuthCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (mCallback != null) {
                // Any exception from building the crypto object or starting the scan is reported
                // with the hardware-unavailable code and one fixed message, so callers cannot tell
                // which step failed.
                mCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, mActivity.getString(R.string.use_biometric_fail));
            }
        }
    }

    /**
     * Re-fetches the manager only if the cached one is null, and keeps the result for later calls.
     */
    public boolean isHardwareDetected() {
        if (fingerprintManager == null) {
            fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        // Always fetches the manager again and replaces the cached one.
        fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Each override calls super, then passes its arguments unchanged to whatever callback
     * mCallback holds at that moment.
     */
    private class FingerprintManageCallbackImpl extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            mCallback.onAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            mCallback.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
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
