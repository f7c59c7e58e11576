/*
 * Lists version entries, one row per VersionListBean, with creation time, version number and
 * content text. setData and clear replace or empty the backing list and notify the view. getView
 * inflates item_activity_version only for new rows and rebinds all three texts from a holder kept
 * in the row's tag.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.VersionListBean;

import java.util.ArrayList;
import java.util.List;

public class VersionListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty. setData replaces it with the caller's list by reference.
     */
    private List<VersionListBean> mData = new ArrayList<>();

    public VersionListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VersionListBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    /**
     * Empties the list last passed to setData, which is the caller's own list, then redraws.
     */
    public void clear(){
        this.mData.clear();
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
        InstallViewHolder holder;
        // Inflation and view lookups happen only when there is no recycled row to reuse.
        if (convertView == null) {
            holder = new InstallViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_version, parent, false);
            holder.mVersionContent = convertView.findViewById(R.id.item_update_content);
            holder.mVersionNum = convertView.findViewById(R.id.item_version_num);
            holder.mVersionTime = convertView.findViewById(R.id.item_version_time);
            convertView.setTag(holder);
        } else {
            holder = (InstallViewHolder) convertView.getTag();
        }
        // All three fields are set on every bind, so a recycled row shows none of the previous
        // entry's text.
        holder.mVersionTime.setText(mData.get(position).getCreated_at());
        holder.mVersionNum.setText(mData.get(position).getNumber());
        holder.mVersionContent.setText(mData.get(position).getContent());
        return convertView;
    }

    class InstallViewHolder {
        TextView mVersionTime;
        TextView mVersionNum;
        TextView mVersionContent;
    }
}
