/*
 * A confirmation popup whose Builder edits the single window made in its constructor; create
 * returns that same window, so calls made after create still change it. The left button always
 * dismisses; the right button runs whatever listener was last set and closes nothing by itself.
 */
package com.selnolix.safe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;

/**
 * A confirmation popup: title, content, a left button that dismisses and a right button that runs
 * the caller's action.
 */
public class CommonPopupWindow extends PopupWindow {
    private final TextView tvTitle, tvContent, btnRight;

    private CommonPopupWindow(Context context) {
        super(context);
        // Inflated without a parent, so the layout root's own layout params are dropped; the
        // window wraps its content instead.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_common, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        btnRight = view.findViewById(R.id.tv_right);
        view.findViewById(R.id.tv_left).setOnClickListener(v -> dismiss());
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private final CommonPopupWindow window;

        public Builder(Context context) {
            window = new CommonPopupWindow(context);
        }

        public Builder setTitle(String title) {
            window.tvTitle.setText(title);
            return this;
        }

        public Builder setContent(String content) {
            window.tvContent.setText(content);
            return this;
        }

        /** A colour as Color.parseColor reads it, e.g. "#FF0000". */
        public Builder setContentTextColor(String color) {
            // Color.parseColor throws IllegalArgumentException on text it cannot read, so a bad
            // string fails at this call.
            window.tvContent.setTextColor(Color.parseColor(color));
            return this;
        }

        public Builder setRightTextColor(String color) {
            window.btnRight.setTextColor(Color.parseColor(color));
            return this;
        }

        public Builder setRightBtnString(String text) {
            window.btnRight.setText(text);
            return this;
        }

        public Builder setRightBtnClickListener(View.OnClickListener listener) {
            // Replaces any earlier listener; to close the popup it must call dismiss itself.
            window.btnRight.setOnClickListener(listener);
            return this;
        }

        public CommonPopupWindow create() {
            // Not shown yet: the caller shows the returned window.
            return window;
        }
    }
}
