/*
 * Shows a small popup that displays an end time and, when its renew row is tapped, posts an
 * OpenDoorViewPagerEvent with the recharge flag set on the shared RxBus so another screen can
 * react. The constructor inflates the layout before it configures the window, and setTime only
 * fills in the text view.
 */
package com.selnolix.safe.kangjia.doorlock;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.event.OpenDoorViewPagerEvent;
import com.selnolix.safe.utils.RxBus;

public class OpenRenewPopup extends PopupWindow {

    private View mView;

    private TextView tvEndTime;

    private LinearLayout llRenew;

    public OpenRenewPopup(Context context) {
        super(context);
        // init must run before setPopupWindow, because setPopupWindow passes mView to
        // setContentView and mView stays null until the layout is inflated.
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.popup_renew_open, null);
        tvEndTime = mView.findViewById(R.id.pop_tv_end_time);
        llRenew = mView.findViewById(R.id.pop_ll_renew);
        llRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenDoorViewPagerEvent event = new OpenDoorViewPagerEvent();
                // The listener does not dismiss the popup; it only posts a fresh event with the
                // recharge flag set, once per tap.
                event.setRecharge(true);
                RxBus.getDefault().post(event);
            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touch and key input, which outside-touch dismissal also
        // needs.
        this.setFocusable(true);
        this.setOutsideTouchable(true); // 设置点击外部关闭
        this.setBackgroundDrawable(new ColorDrawable(0x0000)); // 使点击外部时有反应
    }

    public void setTime(String time) {
        tvEndTime.setText(time);
    }

}
