/*
 * Shows install records in a list, one row per InstallRecordBean, with name, address, creation
 * time, mobile number and a remark. setData and clear replace or empty the backing list and notify
 * the view. getView inflates a row once, caches its five text views in a holder stored in the
 * row's tag, and rebinds them from the record at that position on every call.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.InstallRecordBean;

import java.util.ArrayList;
import java.util.List;

public class InstallListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty. After setData it holds the caller's list itself, so later changes to that list
     * show up here.
     */
    private List<InstallRecordBean> mData = new ArrayList<>();

    public InstallListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<InstallRecordBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }
    /**
     * Empties the list last passed to setData, which is the caller's own list, and redraws.
     */
    public void clear() {
        mData.clear();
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
        // A recycled row skips inflation and the lookups and reuses the holder from its tag.
        if (convertView == null) {
            holder = new InstallViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_install_list, parent, false);
            holder.mNickname = convertView.findViewById(R.id.install_item_neekname);
            holder.mAddress = convertView.findViewById(R.id.tv_location);
            holder.mMobile = convertView.findViewById(R.id.install_item_number);
            holder.mCreatedTime = convertView.findViewById(R.id.install_item_time);
            holder.mRemark = convertView.findViewById(R.id.tv_remark);
            convertView.setTag(holder);
        } else {
            holder = (InstallViewHolder) convertView.getTag();
        }
        holder.mNickname.setText(mData.get(position).getName());
        holder.mAddress.setText(mData.get(position).getAddress());
        holder.mCreatedTime.setText(mData.get(position).getCreated_at());
        holder.mMobile.setText(mData.get(position).getMobile());
        // A null description falls back to the install_remark string. The remark is set on both
        // paths, so a recycled row never shows the previous record's text. An empty description is
        // not null, so it shows as blank.
        if (mData.get(position).getDescription()!=null){
            holder.mRemark.setText(mData.get(position).getDescription());
        }else {
            holder.mRemark.setText(context.getString(R.string.install_remark));
        }
        return convertView;
    }

    class InstallViewHolder {
        TextView mNickname;
        TextView mAddress;
        TextView mMobile;
        TextView mCreatedTime;
        TextView mRemark;
    }
}
