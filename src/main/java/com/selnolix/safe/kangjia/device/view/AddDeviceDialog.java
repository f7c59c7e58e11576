/*
 * A dialog whose constructor runs init, which has an empty body, so the dialog shows the
 * platform's default content.
 */
package com.selnolix.safe.kangjia.device.view;

import android.app.Dialog;
import android.content.Context;

public class AddDeviceDialog extends Dialog {

    public AddDeviceDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
    }
}
