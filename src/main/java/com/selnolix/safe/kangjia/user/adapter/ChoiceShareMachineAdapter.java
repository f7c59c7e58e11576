/*
 * Shows the devices given to setData as rows with a name and a check box, and keeps a separate
 * list of the ticked devices. Tapping a row toggles its device in that list and redraws every row
 * so each box matches the list. It then hands the listener a copy of the ticked devices. clear
 * empties both lists and reports the now empty selection.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's devices with a check box each. A tap on a row ticks or unticks it, and the listener
 * gets the devices ticked so far.
 */
public class ChoiceShareMachineAdapter extends BaseAdapter {

    public interface ClickListener {
        void setClick(List<DeviceInfo> list);
    }

    private Context context;
    private List<DeviceInfo> mData = new ArrayList<>();
    /**
     * Ticked devices in the order they were tapped. Membership is decided by List.contains and
     * remove, so by DeviceInfo's equals.
     */
    private List<DeviceInfo> mChecked = new ArrayList<>();
    private ClickListener mListener;

    public ChoiceShareMachineAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the caller's list by reference and refreshes the view at once.
     */
    public void setData(List<DeviceInfo> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list passed to setData itself, since setData keeps that list rather than a
        // copy.
        mData.clear();
        mChecked.clear();
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.setClick(mChecked);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choice_share_machine, parent, false);
        }
        final DeviceInfo device = mData.get(position);
        ((TextView) convertView.findViewById(R.id.item_choice_share_machine_name)).setText(device.device_name);
        ((CheckBox) convertView.findViewById(R.id.item_choice_share_machine_cb)).setChecked(mChecked.contains(device));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the device was not ticked, so this one call both
                // unticks a ticked device and signals when to add it instead.
                if (!mChecked.remove(device)) {
                    mChecked.add(device);
                }
                notifyDataSetChanged();
                if (mListener != null) {
                    // A copy, so later taps don't change the list the listener already holds.
                    mListener.setClick(new ArrayList<>(mChecked));
                }
            }
        });
        return convertView;
    }
}
