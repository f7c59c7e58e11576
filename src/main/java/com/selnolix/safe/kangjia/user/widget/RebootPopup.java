/*
 * Shows a cancel-or-confirm popup sized to its content. Confirm posts a RebootEvent on the RxBus
 * with the id given to setId and then dismisses; cancel only dismisses.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.event.RebootEvent;
import com.selnolix.safe.utils.RxBus;

/**
 * Asks whether to reboot the gateway; confirming posts RebootEvent with the gateway id.
 */
public class RebootPopup extends PopupWindow {

    /**
     * Read when confirm is tapped, not when the popup is built, so setId must come before that
     * tap; without it the event carries null.
     */
    private String id;

    public RebootPopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_reboot, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getDefault().post(new RebootEvent(id));
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes touches and the back key while it is shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setId(String id) {
        this.id = id;
    }
}
