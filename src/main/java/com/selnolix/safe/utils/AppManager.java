package com.selnolix.safe.utils;

import android.app.Activity;

import com.selnolix.safe.base.BaseActivity;

/**
 * Closes screens among the live ones that BaseActivity keeps.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void killActivity(Class<?> cls) {
        for (Activity activity : BaseActivity.mActivities) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /** Closes every screen above the first one (the home screen). */
    public void killAllTopActivity() {
        for (int i = 1; i < BaseActivity.mActivities.size(); i++) {
            BaseActivity.mActivities.get(i).finish();
        }
    }
}
