/*
 * Backs a grid of pictures picked for feedback with the Uri list passed to setData, loading each
 * picture with Picasso into a recycled cell. Deleting is left to the owner: a tap on a cell's
 * delete mark only reports its position through DelListener, and the owner must change the list
 * and call setData again.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnolix.safe.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a new feedback entry; each one's delete mark reports its position.
 */
public class AddFeedbackGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData; setData stores the caller's list as
     * given, not a copy, and a null list would make getCount throw.
     */
    private List<Uri> mData = new ArrayList<>();
    private DelListener delListener;

    public interface DelListener {
        void setDelImage(int position);
    }

    public AddFeedbackGridAdapter(Context context) {
        this.context = context;
    }

    public void setDelListener(DelListener delListener) {
        this.delListener = delListener;
    }

    public void setData(List<Uri> mData) {
        this.mData = mData;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_image, parent, false);
        }
        Picasso.get().load(mData.get(position)).placeholder(R.mipmap.ic_default_photo)
                .into((ImageView) convertView.findViewById(R.id.img_feedback));
        // The listener is set again on every getView, so a recycled cell reports its current
        // position rather than the one it was inflated for; taps are ignored while no listener is
        // set.
        convertView.findViewById(R.id.img_del).setOnClickListener(v -> {
            if (delListener != null) {
                delListener.setDelImage(position);
            }
        });
        return convertView;
    }
}
