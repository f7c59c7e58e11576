/*
 * Presents an app-update prompt filled from a CheckVersionBean: it shows the version number and
 * release notes, an update button and a close icon. The close icon is hidden when the upgrade type
 * is 2. Pressing update posts an UpdateEvent with the bean's URL on the RxBus default bus for its
 * subscribers and then dismisses. Because the popup is neither focusable nor outside-touchable,
 * only those two controls close it.
 */
package com.selnolix.safe.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.CheckVersionBean;
import com.selnolix.safe.kangjia.user.event.UpdateEvent;
import com.selnolix.safe.utils.RxBus;

public class UpdateAppPopupwindow extends PopupWindow {
    private View mView;

    public UpdateAppPopupwindow(Context context, CheckVersionBean mData) {
        super(context);
        init(context, mData);
        setPopupWindow();
    }

    private void init(Context context, CheckVersionBean mData) {
        mView = LayoutInflater.from(context).inflate(R.layout.popup_update_app, null);

        TextView mTvNewVersion = (TextView) mView.findViewById(R.id.tv_version_num);
        TextView tvContent = (TextView) mView.findViewById(R.id.tv_content);

        Button mBtnTry = (Button) mView.findViewById(R.id.btn_try);
        ImageView tvWait = (ImageView) mView.findViewById(R.id.tv_wait);

        // When the upgrade type is 2, the close icon is hidden and the update button is the only
        // way to leave the popup; any other value shows the icon.
        if (mData.getUpgrade_type() == 2) {
            tvWait.setVisibility(View.GONE);
        } else {
            tvWait.setVisibility(View.VISIBLE);
        }
        tvWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        mBtnTry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is read from mData when the button is clicked, and the event is posted
                // before the popup is dismissed.
                RxBus.getDefault().post(new UpdateEvent(mData.getUrl()));
                dismiss();

            }
        });
        tvContent.setText(mData.getContent());
        mTvNewVersion.setText(mData.getVersion_num());
    }

    private void setPopupWindow() {
        setContentView(mView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(00000000));
    }
}
