/*
 * Accepts up to six digits in a masked number field and reports each change to one listener. After
 * every edit the watcher sends the whole current text, and when the text reaches six characters it
 * also reports the entry as finished. showInput focuses the field and asks the keyboard to open.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of the 6-digit operation password, shown masked. Every change is reported, and a full
 * entry is reported as finished.
 */
public class GirdPasswordView extends AppCompatEditText {
    public static final int PASSWORD_LENGTH = 6;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private OnPasswordChangedListener mListener;

    public GirdPasswordView(Context context) {
        this(context, null);
    }

    public GirdPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops input at six characters, so reaching exactly six is the only
        // finishing case.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) {
                    return;
                }
                // Typing the sixth digit of 123456 sends onTextChanged with 123456 and then
                // onInputFinish with it. Deleting a digit afterwards sends onTextChanged with
                // 12345 only.
                String psw = s.toString();
                mListener.onTextChanged(psw);
                if (psw.length() == PASSWORD_LENGTH) {
                    mListener.onInputFinish(psw);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public String getPassWord() {
        return getText() == null ? "" : getText().toString();
    }

    /** Focuses the entry and opens the keyboard. */
    public void showInput() {
        // Focus comes first because the input method opens only for a focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }
}
