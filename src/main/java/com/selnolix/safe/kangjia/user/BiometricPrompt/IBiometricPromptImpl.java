/*
 * Common contract for the version-specific backends: start authentication with an optional
 * cancellation signal and a callback that receives the results.
 */
package com.selnolix.safe.kangjia.user.BiometricPrompt;

import android.os.CancellationSignal;

/**
 * 生物识别 适配接口
 * 1.所有兼容处理实现此接口，实现判断识别类进行接口分离
 */
public interface IBiometricPromptImpl {
    public void authenticate(final CancellationSignal cancel,
                             final BiometricPromptManager.OnBiometricIdentifyCallback callback);
}
