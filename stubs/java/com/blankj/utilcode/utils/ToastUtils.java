// Stand-in for blankj AndroidUtilCode 1.x (com.blankj.utilcode.utils; not served by the registries):
// short android.widget.Toast messages through the context kept by Utils.init().
package com.blankj.utilcode.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Toast sToast;

    private ToastUtils() {
    }

    /** Shows the text now when on the main thread, else from the main thread. */
    public static void showShortToast(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) show(text); else showShortToastSafe(text);
    }

    /** Shows the text from the main thread, whatever thread calls. */
    public static void showShortToastSafe(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(text);
            }
        });
    }

    /** Shows the string resource from the main thread, whatever thread calls. */
    public static void showShortToastSafe(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(Utils.getContext().getText(resId));
            }
        });
    }

    private static void show(CharSequence text) {
        if (sToast != null) sToast.cancel();
        sToast = Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
