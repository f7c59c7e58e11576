/*
 * Screen helpers: toasts, an empty-field check, screen sizes and status-bar styling; those without
 * an activity argument work through the application instance from BaseApplication.
 */
package com.selnolix.safe.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseApplication;

public class UIUtils {

    public static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static void displayToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess() {
        displayToast(getContext().getString(R.string.operate_success));
    }

    public static void showFailed() {
        displayToast(getContext().getString(R.string.network_error));
    }

    /** Returns true and shows the field's hint as a toast when the field is empty. */
    public static boolean showHint(EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            CharSequence hint = editText.getHint();
            // A field without a hint still counts as empty; the toast then shows no text.
            displayToast(hint == null ? "" : hint.toString());
            return true;
        }
        return false;
    }

    public static int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusHeight() {
        // The height is the framework's status_bar_height dimen found by name; when no id is found
        // (0) the result is 0.
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5, not
        // 4.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setStatusBarFullTransparent(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The window must draw the bar background for the transparent status bar colour below to
        // take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setFitSystemWindow(boolean fit, Activity activity) {
        // The content frame's first child is the activity's own layout root; with fit true it is
        // padded clear of the system bars.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) {
            content.setFitsSystemWindows(fit);
        }
    }

    /** Dark status bar icons on a light title, or light ones. */
    public static void setDarkStatusIcon(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; other visibility flags already set are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
