/*
 * Shows a popup with a title, one text field, a clear icon and two buttons, for entering or
 * editing a short text value. The owner fills in the title, hint and text through the setters and
 * registers an OnRightClickCall before showing it. The left button closes the popup. The right
 * button passes the field's current text and the stored position to the callback and leaves the
 * popup open, so the callback decides when to dismiss it. The clear icon only empties the field.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;

public class CameraPresetPopupWindow extends PopupWindow {

    private View mView;
    private EditText edtContent;
    private ImageView imgClean;
    public TextView btnLeft;
    public TextView btnRight;
    public TextView tvTitle;

    private OnRightClickCall rightClickCall;
    /**
     * Passed as the second argument of each right-button callback; it stays 1 unless setPosition
     * is called before the click.
     */
    private int position=1;

    public CameraPresetPopupWindow(Context context) {
        super(context);
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        // Inflated with a null parent, so the root's layout params are ignored; the window size
        // comes from the WRAP_CONTENT values set in setPopupWindow.
        mView = LayoutInflater.from(context).inflate(R.layout.popup_camera_preset, null);
        tvTitle = mView.findViewById(R.id.tv_title);
        edtContent = mView.findViewById(R.id.edt_content);
        imgClean = mView.findViewById(R.id.img_clean);
        btnLeft = mView.findViewById(R.id.tv_left);
        btnRight= mView.findViewById(R.id.tv_right);

        imgClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtContent.setText("");
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is not dismissed here, so it stays open until the listener closes it;
                // with no listener set, the click does nothing.
                if(rightClickCall!=null){
                    rightClickCall.onClick(edtContent.getText().toString(),position);
                }
            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText can take keyboard input, and outside-touchable so a tap
        // outside the window can close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A fully transparent background, so only the inflated layout is visible around its edges.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    public  void setTitle(String title){
        tvTitle.setText(title);
    }
    public void setTips(String tips){
        edtContent.setHint(tips);
    }
    public void setName(String name){
        edtContent.setText(name);
        // Puts the cursor after the new text, e.g. "Door" leaves it at index 4; name must not be
        // null because its length is read.
        edtContent.setSelection(name.length());
    }
    public void setPosition(int position){
        this.position=position;
    }
    public void setCleanVisibility(boolean isVisibility){
        imgClean.setVisibility(isVisibility?View.VISIBLE:View.GONE);
    }
    public void setRightClickCall(OnRightClickCall rightClickCall){
        this.rightClickCall=rightClickCall;
    }
    public interface OnRightClickCall{
        void onClick(String content,int position);
    }
}
