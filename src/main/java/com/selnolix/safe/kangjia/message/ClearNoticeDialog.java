/*
 * Builds a full-width dialog that asks before clearing notices. Cancel dismisses it. The caller
 * attaches the confirm action with setConfirmClick after constructing it.
 */
package com.selnolix.safe.kangjia.message;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnolix.safe.R;
import com.selnolix.safe.utils.UIUtils;

public class ClearNoticeDialog extends Dialog {
    private View confirm;

    public ClearNoticeDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_clear_notice, null);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm = view.findViewById(R.id.confirm_tv);

        // The root row gets the screen width from UIUtils and wraps its content height, so the
        // dialog spans the screen. These params are applied before setContentView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout root_ll = view.findViewById(R.id.root_ll);
        root_ll.setLayoutParams(params);

        setContentView(view);
    }

    public void setConfirmClick(View.OnClickListener onClickListener) {
        // A null listener is ignored, so an earlier one stays attached. Confirm does nothing until
        // a listener is set, and it does not dismiss the dialog on its own, so the listener must
        // call dismiss itself.
        if (confirm != null && onClickListener != null) {
            confirm.setOnClickListener(onClickListener);
        }
    }
}
