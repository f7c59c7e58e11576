/*
 * Shows the data-card packages as text cells labelled with their getMonth and getFee values, and
 * tracks one chosen index. changeState sets the index, redraws the grid so only that cell is
 * activated, and passes the index to the listener. getView reads the index to set each cell's
 * activated state.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.MobileDataPackageList;

import java.util.ArrayList;
import java.util.List;

/**
 * The data-card packages of the recharge screen. One package is chosen at a time (none until the
 * user taps one); each choice is reported to the Listener.
 */
public class FlowcardGridAdapter extends BaseAdapter {
    private Context context;
    private List<MobileDataPackageList> mData = new ArrayList<>();
    private Listener listener;
    /**
     * Index of the chosen package, -1 for none. setData does not reset it, so it stays a position
     * in whatever list is current.
     */
    private int selected = -1;

    public FlowcardGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MobileDataPackageList> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Marks the package at pos as chosen. */
    public void changeState(int pos) {
        // Out-of-range positions such as -1 or size are ignored, without touching the choice or
        // calling the listener.
        if (pos < 0 || pos >= mData.size()) {
            return;
        }
        selected = pos;
        notifyDataSetChanged();
        if (listener != null) {
            listener.setConfirmText(pos);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flowcard_package, parent, false);
        }
        // The item layout's root view must itself be the TextView, or this cast fails.
        TextView tv = (TextView) convertView;
        MobileDataPackageList item = mData.get(position);
        tv.setText(context.getString(R.string.flow_card_package_item, item.getMonth(), item.getFee()));
        tv.setActivated(position == selected);
        return convertView;
    }

    public interface Listener {
        void setConfirmText(int pos);
    }
}
