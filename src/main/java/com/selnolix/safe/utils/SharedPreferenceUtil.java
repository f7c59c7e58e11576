/*
 * String settings in one private preferences file; a key never set reads as an empty string, and
 * setString's apply() makes a value readable at once.
 */
package com.selnolix.safe.utils;

import android.content.Context;

public class SharedPreferenceUtil {
    private static final String NAME = "selnolix";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
