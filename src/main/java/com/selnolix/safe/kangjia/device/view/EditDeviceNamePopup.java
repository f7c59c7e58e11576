/*
 * A popup with a name field and a confirm button. The button starts disabled, and a text watcher
 * turns it on whenever the field holds at least one character. Tapping it posts an
 * EditDeviceNameEvent with the typed text on the default RxBus, and whichever subscriber receives
 * that event applies the rename.
 */
package com.selnolix.safe.kangjia.device.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.event.EditDeviceNameEvent;
import com.selnolix.safe.utils.RxBus;

public class EditDeviceNamePopup extends PopupWindow {
    // 上下文
    private Context mContext;
    // 视图
    private View mView;
    // 输入框
    private EditText editName;
    // 确定按钮
    private Button btnSure;

    public EditDeviceNamePopup(Context context) {
        super(context);
        init(context);
        setPopupWindow();
        mContext = context;
    }

    private void init(Context context) {
        mView = View.inflate(context, R.layout.popup_edit_device_name, null);
        editName = (EditText) mView.findViewById(R.id.pop_edit_name);
        btnSure = (Button) mView.findViewById(R.id.pop_btn_sure);
        // The watcher runs only after an edit, so without this an untouched empty field could be
        // confirmed.
        btnSure.setEnabled(false);
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The watcher measures the whole field rather than the count argument. Deleting
                // the last character therefore leaves a length of 0 and disables the button again.
                int num = editName.getText().toString().length();
                btnSure.setEnabled(num > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.getDefault().post(new EditDeviceNameEvent(editName.getText().toString()));
            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        // Touches outside the popup do not dismiss it, so the user has to confirm or leave some
        // other way.
        this.setOutsideTouchable(false);
        // A PopupWindow must be focusable for its EditText to take keyboard input.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
    }
}
