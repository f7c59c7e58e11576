/*
 * A two-button dialog with an icon, a title and a content text, built on BaseDialog with the
 * common dialog style. getView inflates the layout once and caches the root and its child views.
 * The setters use those cached views, so getView must have run first or they throw
 * NullPointerException.
 */
package com.selnolix.safe.kangjia.intelligent.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseDialog;

public class DoubleButtonDialog extends BaseDialog {

    private View mRootView;
    private Button mBtnLeft;
    private Button mBtnRight;
    private ImageView mIcon;
    private TextView mTvTitle;
    private TextView mTvContent;

    public DoubleButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected int getDialogStyleId() {
        return R.style.common_dialog_style;
    }

    @Override
    protected View getView() {
        // Because inflation happens only on the first call, later calls return the same view tree
        // and keep the listeners and texts already set.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_double, null);
            mBtnLeft = (Button) mRootView.findViewById(R.id.btn_left);
            mBtnRight = (Button) mRootView.findViewById(R.id.btn_right);
            mIcon = (ImageView) mRootView.findViewById(R.id.iv_icon);
            mTvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
            mTvContent = (TextView) mRootView.findViewById(R.id.tv_content);
        }
        return mRootView;
    }

    public void setLeftClickedListener(View.OnClickListener l) {
        mBtnLeft.setOnClickListener(l);
    }

    public void setRightClickedListener(View.OnClickListener l) {
        mBtnRight.setOnClickListener(l);
    }

    /**
     * The icon, title and content setters take resource ids, not strings or drawables.
     */
    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    public void setContent(int resId) {
        mTvContent.setText(resId);
    }
}
