/*
 * A popup window that shows a vertical list. The constructor inflates the popup layout, finds its
 * RecyclerView and gives it a linear layout manager. It then makes that layout the popup's
 * content, sized to wrap its contents, focusable, and with a transparent background. Rows arrive
 * later through setAdapter, which attaches the caller's adapter and asks it to redraw.
 */
package com.selnolix.safe.kangjia.device.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnolix.safe.R;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;

public class ChooseSettingPopupwindow extends PopupWindow {
    // 上下文
    private Context mContext;
    // 视图
    private View mView;
    // 弹出列表
    private RecyclerView mListView;

    public ChooseSettingPopupwindow(Context context) {
        super(context);
        init(context);
        setPopupWindow();
        // init and setPopupWindow use the constructor parameter and mView, so it does not matter
        // that mContext is assigned last.
        mContext = context;
    }

    private void init(Context context) {
        mView = View.inflate(context, R.layout.popup_choosesetting, null);
        mListView = (RecyclerView) mView.findViewById(R.id.pop_list);
        mListView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void setPopupWindow() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setAdapter(CommonAdapter mAdapter) {
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
