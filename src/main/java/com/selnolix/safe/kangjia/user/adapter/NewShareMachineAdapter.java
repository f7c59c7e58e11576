/*
 * Lists users returned by a search, showing each one's nickname, mobile number and avatar in the
 * item_send_share row layout. setData replaces the list and refreshes the view. getView binds rows
 * through a holder cached in the row's tag and loads avatars with Picasso.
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
import com.selnolix.safe.kangjia.bean.UserSearchBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewShareMachineAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty until setData is called, then holds the caller's list directly. Unlike the
     * other adapters here, this one has no clear method.
     */
    private List<UserSearchBean> mData = new ArrayList<>();

    public NewShareMachineAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UserSearchBean> mData) {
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
        InstallViewHolder holder;
        // A new row is inflated and its views are found once. Recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            holder = new InstallViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_send_share, parent, false);
            holder.tvNeekname = convertView.findViewById(R.id.send_share_neekname);
            holder.mMobile = convertView.findViewById(R.id.user_number);
            holder.mHeadPic = convertView.findViewById(R.id.send_share_photo);
            convertView.setTag(holder);
        } else {
            holder = (InstallViewHolder) convertView.getTag();
        }
        holder.tvNeekname.setText(mData.get(position).getNickname());
        holder.mMobile.setText(mData.get(position).getMobile());
        // head_pic must be non-null, because isEmpty() is called on it directly. A URL loads
        // through Picasso with no placeholder. An empty value shows splash_logo and cancels any
        // load still pending for this reused ImageView, so that load cannot later replace the
        // logo.
        if (!mData.get(position).getHead_pic().isEmpty()){
            Picasso.get().load(mData.get(position).getHead_pic()).into(holder.mHeadPic);
        }else{holder.mHeadPic.setImageResource(R.mipmap.splash_logo);
            Picasso.get().cancelRequest(holder.mHeadPic);
        }

        return convertView;
    }

    class InstallViewHolder {
        TextView tvNeekname;
        TextView mMobile;
        TextView mTime;
        ImageView mHeadPic;
    }
}
