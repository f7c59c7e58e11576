/*
 * The dialog that both login screens show after a voice code is requested. It inflates a notice
 * layout, closes itself from the confirm view and stretches its root layout to the full screen
 * width.
 */
package com.selnolix.safe.kangjia.login;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolix.safe.R;
import com.selnolix.safe.utils.UIUtils;

public class CallNoticeDialog extends Dialog {
    public CallNoticeDialog(Context context){
        // The layout is inflated with no parent, so its root's own layout attributes are dropped
        // and the params set below decide its size.
        super(context, R.style.MyDialogStyle);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_call_notice,null);
        // Tapping confirm dismisses only this dialog and does nothing else.
        view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // stretch the dialog content to the full screen width
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.root_ll);
        ll.setLayoutParams(params);
        setContentView(view);
    }
}
