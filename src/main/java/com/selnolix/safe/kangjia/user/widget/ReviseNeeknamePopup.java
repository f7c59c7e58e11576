/*
 * Shows a popup for editing the nickname, with cancel and confirm buttons over a text field.
 * setName fills the field beforehand. On confirm the entered text is checked and sent out as a
 * ReviseNeeknameEvent on RxBus rather than returned to the caller, so whatever subscribes decides
 * how to use the new name or the error message.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.event.ReviseNeeknameEvent;
import com.selnolix.safe.utils.RxBus;

/**
 * Description: 修改昵称
 */
public class ReviseNeeknamePopup extends PopupWindow implements View.OnClickListener {

    private View mView;
    private TextView mTvCancel, mTvConfirm;
    private EditText mEtNeekname;
    /**
     * Error text sent when the name fails validation, read once from resources in init.
     */
    private String noEmpty;


    /**
     * init must run before setPopupWindow, because the content view it sets is the one init
     * inflates.
     */
    public ReviseNeeknamePopup(Context context) {
        super(context);
        init(context);
        setPopupWindow();
    }

    /**
     * The confirm button is looked up by R.id.confirem, and onClick switches on that same id.
     */
    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.layout_revise_neekname, null);
        mTvCancel = mView.findViewById(R.id.tv_cancel);
        mTvConfirm = mView.findViewById(R.id.confirem);
        mEtNeekname = mView.findViewById(R.id.m_et_neekname);
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        noEmpty = context.getString(R.string.neekname_noempty);
    }

    /**
     * 设置popupWindow
     */
    private void setPopupWindow() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Keeps only the last 12 characters: a 15-character name loses its first 3, keeping indexes 3
     * to 14; the cursor is then put after the last character.
     */
    public void setName(String name) {
        if (name == null) return;
        String n = name;
        if (name.length() > 12) {
            n = name.substring(name.length() - 12, name.length());
        }
        mEtNeekname.setText(n);
        mEtNeekname.setSelection(n.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.confirem:
                //输入的昵称要进行非空，非全空格验证
                if (!TextUtils.isEmpty(mEtNeekname.getText().toString()) && !TextUtils.isEmpty(mEtNeekname.getText().toString().replace(" ", ""))) {
                    RxBus.getDefault().post(new ReviseNeeknameEvent(mEtNeekname.getText().toString(), false));
                    dismiss();
                } else {
                    // On failure the error message travels as the event text with the flag set to
                    // true, and the popup stays open so the user can correct it.
                    RxBus.getDefault().post(new ReviseNeeknameEvent(noEmpty, true));
                }
                break;
        }
    }
}
