/*
 * Shows ShareUserBean entries as rows with nickname, mobile number and avatar, using the same
 * item_send_share layout as the other share lists. setData stores the given list and refreshes,
 * and clear empties it. getView fills a recycled or newly inflated row through a tagged view
 * holder and loads avatars with Picasso.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.ShareUserBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SendShareAdapter extends BaseAdapter {

    private Context context;
    /**
     * Empty at first. After setData it is the caller's list, not a copy.
     */
    private List<ShareUserBean.DataBean.ListBean> mData = new ArrayList<>();

    public SendShareAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ShareUserBean.DataBean.ListBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }
    /**
     * Clears the list last handed to setData, so the caller's list is emptied too.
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
        // The row id equals the position and is not tied to a particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstallViewHolder holder;
        // The layout is inflated and its views are found once per row view. Recycled rows take
        // their holder from the tag instead.
        if (convertView == null) {
            holder = new InstallViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_send_share, parent, false);
            holder.tvNeekname = convertView.findViewById(R.id.send_share_neekname);
            holder.mHeadPic = convertView.findViewById(R.id.send_share_photo);
            holder.mMobile = convertView.findViewById(R.id.user_number);
            convertView.setTag(holder);
        } else {
            holder = (InstallViewHolder) convertView.getTag();
        }
        holder.tvNeekname.setText(mData.get(position).getNickname());
        holder.mMobile.setText(mData.get(position).getMobile());
        // head_pic may be null or empty, and either case shows splash_logo. A URL is loaded by
        // Picasso with ic_default_photo shown meanwhile. Setting an image in both branches, and
        // cancelling any pending load in the first, resets recycled rows.
        if (mData.get(position).getHead_pic()==null||mData.get(position).getHead_pic().isEmpty()){
            Picasso.get().cancelRequest(holder.mHeadPic);
            holder.mHeadPic.setImageResource(R.mipmap.splash_logo);
        }else{
            Picasso.get().load(mData.get(position).getHead_pic()).placeholder(R.mipmap.ic_default_photo).into(holder.mHeadPic);
        }

        return convertView;
    }

    class InstallViewHolder {
        TextView tvNeekname;
        TextView mMobile;
        ImageView mHeadPic;
    }
}
