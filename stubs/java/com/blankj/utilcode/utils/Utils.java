// Stand-in for blankj AndroidUtilCode 1.x (com.blankj.utilcode.utils; not served by the registries):
// keeps the application context that the other utilities (ToastUtils) use.
package com.blankj.utilcode.utils;

import android.content.Context;

public final class Utils {
    private static Context sContext;

    private Utils() {
    }

    /** Keeps the application context of {@code context}. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /** The context given to init(); throws if init() has not been called. */
    public static Context getContext() {
        if (sContext == null) throw new IllegalStateException("Utils.init(Context) has not been called");
        return sContext;
    }
}
