/*
 * Shows a title and content text in a focusable wrap-content popup inflated from popup_tips. It
 * has no buttons, and because it is focusable with a background set, the back key can close it.
 */
package com.selnolix.safe.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;

public class TipsPopup extends PopupWindow{
	private View mView;
	public TextView tvTitle,tvContent;
	public TipsPopup(Context context) {
		super(context);
		init(context);
		
		setPopupWindow();
	}
	
	private void init(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.popup_tips, null);
		
		tvTitle = (TextView) mView.findViewById(R.id.tv_title);
		tvContent = (TextView) mView.findViewById(R.id.tv_content);
	}

	private void setPopupWindow() {
		setContentView(mView);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(00000000));
	}
	
	/**
	 * Only the content has a setter; callers set the title through the public tvTitle field.
	 */
	public void setContent(String content) {
		tvContent.setText(content);
	}
	
}
