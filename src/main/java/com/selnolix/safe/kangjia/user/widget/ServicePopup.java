/*
 * Shows a contact popup with a dial button and a cancel button. Dial does not dial anything
 * itself: it posts a ServiceEvent with the value 1 on RxBus and closes, so a subscriber elsewhere
 * carries out the action. Cancel only closes the popup.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.event.ServiceEvent;
import com.selnolix.safe.utils.RxBus;

/**
 * description:联系我们dialog
 */
public class ServicePopup extends PopupWindow {

    private View mView;

    /**
     * init runs first so that setPopupWindow has the inflated view to install as content.
     */
    public ServicePopup(Context context) {
        super(context);
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.layout_service, null);
        TextView tvCancel = mView.findViewById(R.id.tv_no_connect);
        TextView tvDial = mView.findViewById(R.id.dial);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is posted before dismiss, so subscribers receive it even though the
                // popup then closes.
                RxBus.getDefault().post(new ServiceEvent(1));
                dismiss();
            }
        });
    }

    /**
     * 设置popupWindow
     */
    private void setPopupWindow() {
        // A zero-valued ColorDrawable is fully transparent, so only the inflated layout's own
        // background shows; together with setFocusable the popup takes keyboard and key input.
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
    }
}
