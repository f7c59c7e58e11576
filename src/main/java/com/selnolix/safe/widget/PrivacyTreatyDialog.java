/*
 * Shows a privacy agreement in a Dialog: a WebView shows the page passed to setUrl, and the agree
 * button, decline button and back key are forwarded to an optional EventCallBack. Every
 * constructor calls initView, so the views exist before setUrl or show is called. Neither button
 * closes the dialog, so the callback decides what happens, and taps outside are ignored.
 */
package com.selnolix.safe.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.selnolix.safe.R;

/**
 * 隐私协议
 */

public class PrivacyTreatyDialog extends Dialog implements View.OnClickListener {
    public static final String KEY_PRIVACY = "privacy_treaty";
    WebView protrocol_web;
    Button dialogBtnNoAgree;
    Button dialogBtnAgree;
    EventCallBack mEventCallBack;
    Context mContext;

    public PrivacyTreatyDialog(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PrivacyTreatyDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected PrivacyTreatyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();

    }

    /**
     * Null is allowed here, because every forward checks for null first.
     */
    public void setmEventCallBack(EventCallBack mEventCallBack) {
        this.mEventCallBack = mEventCallBack;
    }

    public interface EventCallBack {
        void onClickNOArgreeListener();

        void onClickArgreeListener();

        void onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first and cancels the dialog when it is cancelable; only
        // after that is the callback told.
        super.onBackPressed();
        if (mEventCallBack != null) {
            mEventCallBack.onBackPressed();
        }
    }

    private void initView() {
        setContentView(R.layout.dialog_privacytreaty);
        protrocol_web = (WebView) findViewById(R.id.protrocol_web);
        dialogBtnNoAgree = (Button) findViewById(R.id.dialog_btn_no_agree);
        dialogBtnAgree = (Button) findViewById(R.id.dialog_btn_agree);
        dialogBtnAgree.setOnClickListener(this);
        dialogBtnNoAgree.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    /**
     * protrocol_web is null only when the layout lacks that id, in which case the call does
     * nothing and no page loads.
     */
    public void setUrl(String mUrl) {
        if (null != protrocol_web) {
            // 以下代码可放大整个网页倍数

            WebSettings webSettings = protrocol_web.getSettings();

            // A wide viewport together with overview mode lays the page out at its own viewport
            // width and then zooms out to fit the dialog; zoom stays enabled for the user.
            webSettings.setUseWideViewPort(true);

            webSettings.setSupportZoom(true);

            webSettings.setLoadWithOverviewMode(true);

            protrocol_web.loadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View view) {

        // Both buttons arrive here because initView registered this dialog as their listener; the
        // dialog stays open unless the callback dismisses it.
        switch (view.getId()) {
            case R.id.dialog_btn_agree:
                if (null != mEventCallBack) {
                    mEventCallBack.onClickArgreeListener();
                }
                break;
            case R.id.dialog_btn_no_agree:
                if (null != mEventCallBack) {
                    mEventCallBack.onClickNOArgreeListener();
                }
                break;

        }
    }
}
