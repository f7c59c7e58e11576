/*
 * Self-drawn fingerprint dialog for API 23–27, built as a PopupWindow around an inflated layout.
 * The constructor first inflates the layout and caches its title, tips, cancel and image views,
 * then configures the window from that view. Callers can then change the tips text and attach the
 * cancel action.
 */
package com.selnolix.safe.kangjia.user.BiometricPrompt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;

/**
 * 生物识别弹窗.
 * API28开始 生物识别调用系统提供的弹窗UI
 * API23-API27 需要我们自己布局相关UI，这里提供指纹弹窗图片
 */
public class BiometricPopupWindows extends PopupWindow {

    private View mView;
    private TextView tvTitle, tvTips, tvCancel;
    private ImageView imgFingerprint;

    public BiometricPopupWindows(Context context) {
        super(context);
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        // Inflated with a null parent, so the root's own layout params are dropped; the window
        // size comes from the WRAP_CONTENT values set in setPopupWindow.
        mView = LayoutInflater.from(context).inflate(R.layout.popup_biometric, null);
        tvTitle = mView.findViewById(R.id.pop_biometric_tv_title);
        tvTips = mView.findViewById(R.id.pop_biometric_tv_tips);
        tvCancel = mView.findViewById(R.id.pop_biometric_tv_cancel);
        imgFingerprint = mView.findViewById(R.id.img_fingerprint);
    }

    /**
     * Must run after init, because setContentView uses the view that init inflated.
     */
    private void setPopupWindow() {
        // 设置PopupWindow的View
        this.setContentView(mView);
        // 设置PopupWindow弹窗宽度
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹窗高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹窗可获得焦点
        this.setFocusable(true);
        // 设置PopupWindow弹窗以外可触摸
        this.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The null check covers a layout lacking this id, where findViewById returns null.
     */
    public void setTips(String tips) {
        if (tvTips != null) {
            this.tvTips.setText(tips);
        }
    }

    /**
     * Replaces any earlier listener on the cancel text; nothing here dismisses the popup, so the
     * listener has to do that itself.
     */
    public void setCancelOnClickListent(View.OnClickListener onClickListent) {
        if (tvCancel != null) {
            this.tvCancel.setOnClickListener(onClickListent);
        }
    }
}
