/*
 * Decides whether a form's text fields are all filled: addAllEditText gives each field one shared
 * watcher, and after any edit the watcher checks that every field holds non-blank text. The result
 * goes to the class-wide static listener, so all watched forms report to whichever listener was
 * set last.
 */
package com.selnolix.safe.kangjia.user.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.selnolix.safe.kangjia.user.EditTextChangeListener;

/**
 * Watches input fields and tells the listener whether all of them hold text. The button starts
 * unclickable until the listener decides otherwise.
 */
public class EditCheckUtil {
    private static EditTextChangeListener mListener;

    public static void setChangeListener(EditTextChangeListener listener) {
        mListener = listener;
    }

    public static class textChangeListener {
        private final Button mButton;
        /**
         * Empty until addAllEditText runs, so allHaveText returns true before any fields are
         * added.
         */
        private EditText[] mEditTexts = new EditText[0];

        public textChangeListener(Button button) {
            mButton = button;
        }

        public void addAllEditText(EditText... editTexts) {
            mEditTexts = editTexts;
            mButton.setClickable(false);
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With no listener the edit is ignored; nothing is reported until the first
                    // edit after one is set.
                    if (mListener != null) {
                        mListener.textChange(allHaveText());
                    }
                }
            };
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(watcher);
            }
        }

        private boolean allHaveText() {
            for (EditText editText : mEditTexts) {
                // Trimmed first, so a field of only spaces counts as empty.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    return false;
                }
            }
            return true;
        }
    }
}
