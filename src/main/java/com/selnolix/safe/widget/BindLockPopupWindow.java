/*
 * Shows a wrap-content popup inflated from popup_bind_lock, with a title, content text, a bind
 * button and an info link. By default both the button and the link only dismiss the popup. The two
 * listener setters replace those defaults, so a caller's own listener must call dismiss if the
 * popup should close. Because the popup is focusable and outside-touchable with a background set,
 * a tap outside also closes it.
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

public class BindLockPopupWindow extends PopupWindow{
	private View mView;
	public TextView tvTitle,tvContent,tvInfo;
	public TextView btnBind;
	public BindLockPopupWindow(Context context) {
		super(context);
		// init must run before setPopupWindow, because setPopupWindow installs mView as the
		// content view.
		init(context);
		
		setPopupWindow();
	}
	
	private void init(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.popup_bind_lock, null);
		
		tvTitle = (TextView) mView.findViewById(R.id.popup_bind_lock_tv_title);
		tvContent = (TextView) mView.findViewById(R.id.popup_bind_lock_tv_content);
		btnBind = (TextView) mView.findViewById(R.id.popup_bind_lock_btn_bind);
		tvInfo = (TextView) mView.findViewById(R.id.popup_bind_lock_tv_info);
		
		btnBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		tvInfo.setOnClickListener(new View.OnClickListener() {
			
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
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup; the literal
		// 00000000 is octal zero, a fully transparent color.
		setBackgroundDrawable(new ColorDrawable(00000000));
	}
	
	public void setTvInfoText(String string) {
		tvInfo.setText(string);
	}
	
	public void setToBindOnClickListener(View.OnClickListener listener) {
		// Replaces the default dismiss handler instead of adding to it.
		btnBind.setOnClickListener(listener);
	}
	
	public void setToInfoOnClickListener(View.OnClickListener listener) {
		tvInfo.setOnClickListener(listener);
	}
	
}
