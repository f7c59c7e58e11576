/*
 * Provides a two-button popup inflated from popup_common_img, with a title text, a title image,
 * content text, and left and right buttons. Builder collects optional texts, colors and click
 * listeners, and create applies only the ones that were set, so the layout defaults stay for the
 * rest. The left button dismisses by default, while the right button has no handler unless the
 * builder supplies one. The popup is neither focusable nor outside-touchable, so a button handler
 * has to close it.
 */
package com.selnolix.safe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;

public class CommonImgPopupWindow extends PopupWindow {
    private View mView;
    public TextView btnRight, btnLeft, tvContent, tvTitle;
    /**
     * imgTitle is public so callers can set it; the builder never touches it.
     */
    public ImageView imgTitle;

    public CommonImgPopupWindow(Context context) {
        super(context);
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.popup_common_img, null);
        tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        imgTitle = (ImageView) mView.findViewById(R.id.img_title_img);
        tvContent = (TextView) mView.findViewById(R.id.tv_content);
        btnLeft = (TextView) mView.findViewById(R.id.tv_left);
        btnRight = (TextView)mView.findViewById(R.id.tv_right);
        // A left listener passed to the builder replaces this default dismiss.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setPopupWindow() {
        setContentView(mView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Because it is not focusable and not outside-touchable, neither the back key nor a tap
        // outside closes the popup.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(00000000));
    }

    /**
     * Holds settings until create is called; each setter returns this for chaining, and if a
     * setter is called again, the last value wins.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String colorCotent;
        /**
         * Colors are kept as strings and parsed with Color.parseColor, for example "#FF0000" or
         * "red".
         */
        private String colorLeft;
        private String colorRight;
        private String content;
        private String leftBtnString;
        private String rightBtnString;
        private View.OnClickListener leftBtnClickListener;
        private View.OnClickListener rightBtnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public Builder setContent(String content) {
            this.content = content;
            return this;
        }
        public Builder setContentTextColor(String color) {
            this.colorCotent = color;
            return this;
        }
        public Builder setLeftTextColor(String color) {
            this.colorLeft = color;
            return this;
        }
        public Builder setRightTextColor(String color) {
            this.colorRight= color;
            return this;
        }

        public Builder setLeftBtnString(String str) {
            this.leftBtnString = str;
            return this;
        }
        public Builder setRightBtnString(String str) {
            this.rightBtnString = str;
            return this;
        }

        public Builder setLeftBtnClickListener(View.OnClickListener listener) {
            this.leftBtnClickListener = listener;
            return this;

        }
        public Builder setRightBtnClickListener(View.OnClickListener listener) {
            this.rightBtnClickListener = listener;
            return this;
        }

        public CommonImgPopupWindow create() {
            // Every call builds a new popup, so one builder can produce several independent
            // popups.
            CommonImgPopupWindow dialog = new CommonImgPopupWindow(context);
            if (title != null)
                dialog.tvTitle.setText(title);

            if (content != null)
                dialog.tvContent.setText(content);

            // Color.parseColor throws IllegalArgumentException for an unrecognized string, so a
            // bad color fails here, inside create.
            if (colorCotent != null)
                dialog.tvContent.setTextColor(Color.parseColor(colorCotent));

            if (colorLeft != null)
                dialog.btnLeft.setTextColor(Color.parseColor(colorLeft));

            if (colorRight != null)
                dialog.btnRight.setTextColor(Color.parseColor(colorRight));

            if (leftBtnString != null)
                dialog.btnLeft.setText(leftBtnString);

            if (rightBtnString != null)
                dialog.btnRight.setText(rightBtnString);

            // Setting a left listener removes the default dismiss, so that listener must call
            // dismiss itself to close the popup.
            if (leftBtnClickListener != null)
                dialog.btnLeft.setOnClickListener(leftBtnClickListener);

            if (rightBtnClickListener != null)
                dialog.btnRight.setOnClickListener(rightBtnClickListener);

            return dialog;
        }
    }

}
