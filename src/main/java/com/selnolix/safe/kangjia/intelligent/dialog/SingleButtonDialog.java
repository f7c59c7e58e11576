/*
 * Builds its view lazily: the first getView inflates dialog_single and finds the button, and later
 * calls return the same view.
 */
package com.selnolix.safe.kangjia.intelligent.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseDialog;

/**
 * One-button notice: the scene has no devices yet; the button goes on to add some.
 */
public class SingleButtonDialog extends BaseDialog {

    private View mRootView;
    private Button mButton;

    public SingleButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected int getDialogStyleId() {
        return R.style.common_dialog_style;
    }

    @Override
    protected View getView() {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_single, null);
            mButton = mRootView.findViewById(R.id.btn_single);
        }
        return mRootView;
    }

    /**
     * mButton is null until getView has run, so the listener can only be set after the view is
     * built.
     */
    public void setButtonClickListener(View.OnClickListener l) {
        mButton.setOnClickListener(l);
    }
}
