package com.selnolix.safe.base;

import android.app.Application;

/**
 * Keeps the application instance for code that has no Context of its own.
 */
public class BaseApplication extends Application {
    private static BaseApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }
}
