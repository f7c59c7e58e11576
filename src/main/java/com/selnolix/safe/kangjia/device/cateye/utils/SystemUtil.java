package com.selnolix.safe.kangjia.device.cateye.utils;

import android.content.Context;
import android.os.PowerManager;

import com.selnolix.safe.utils.UIUtils;

/**
 * Phone-wide helpers of the doorbell screens.
 */
public class SystemUtil {
    private static final long WAKE_MILLIS = 10 * 1000;

    /** Holds a wake lock of those flags for a few seconds (lights the screen for an incoming call). */
    public static void wakeLock(int flags) {
        PowerManager pm = (PowerManager) UIUtils.getContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(flags, "safe:cateye_call");
        lock.acquire(WAKE_MILLIS);
    }
}
