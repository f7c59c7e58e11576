package com.selnolix.safe;

import com.selnolix.safe.base.BaseApplication;

/**
 * The app: the manifest's application.
 */
public class KangJiaApplication extends BaseApplication {
    private static KangJiaApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static KangJiaApplication getInstance() {
        return sInstance;
    }
}
