package com.selnolix.safe.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog in the subclass's style whose content view the subclass builds; the view is built here,
 * in the constructor, so the subclass's setters work right after new.
 */
public abstract class BaseDialog {
    protected Context context;
    private final Dialog mDialog;

    public BaseDialog(Context context) {
        this.context = context;
        mDialog = new Dialog(context, getDialogStyleId());
        mDialog.setContentView(getView());
    }

    protected abstract int getDialogStyleId();

    protected abstract View getView();

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }
}
