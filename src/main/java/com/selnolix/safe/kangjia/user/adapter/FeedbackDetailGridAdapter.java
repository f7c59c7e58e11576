/*
 * Shows each picture url given to setData as an image in a grid. Each picture is loaded through
 * Picasso, with a default photo shown until the download finishes.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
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
 * The pictures of one feedback entry, loaded from their urls.
 */
public class FeedbackDetailGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> mData = new ArrayList<>();

    public FeedbackDetailGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> mData) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_image, parent, false);
            // The item layout has a delete button, hidden once when the view is made; recycled
            // views keep it hidden.
            convertView.findViewById(R.id.img_del).setVisibility(View.GONE);
        }
        // Each bind starts a new load into the same ImageView. Picasso drops any earlier load
        // still pending for that view, so a recycled cell shows only its current url.
        Picasso.get().load(mData.get(position)).placeholder(R.mipmap.ic_default_photo)
                .into((ImageView) convertView.findViewById(R.id.img_feedback));
        return convertView;
    }
}
