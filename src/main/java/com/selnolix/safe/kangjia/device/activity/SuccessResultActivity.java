/*
 * Fills the BindResultActivity result screen with a result title, a success icon and the
 * device-bind-success text, and can be started with no extras. When it is destroyed, it calls
 * AppManager's killAllTopActivity after the base cleanup has run.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.gateway.BindResultActivity;
import com.selnolix.safe.utils.AppManager;

public class SuccessResultActivity extends BindResultActivity {

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, SuccessResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getTitleTextId() {
        return R.string.title_result;
    }

    @Override
    public int getIconId() {
        return R.mipmap.icon_success;
    }

    @Override
    public int getContentTextId() {
        return R.string.device_bind_success;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().killAllTopActivity();
    }
}
