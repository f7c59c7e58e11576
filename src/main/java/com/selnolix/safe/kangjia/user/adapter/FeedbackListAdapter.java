/*
 * Backs a list of feedback entries. setData swaps in a list and refreshes the view, and getView
 * binds each row's time and text through a view holder stored in the row's tag. Tapping either the
 * row's container layout or its text sends that entry's created_at, content and pic values to the
 * OnClickListener set through setListener. Neither click handler checks the listener for null, so
 * setListener must be called before any row can be tapped.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.FeedbackListBean;
import com.selnolix.safe.kangjia.user.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before the first setData call. After setData it holds
     * the caller's own list rather than a copy.
     */
    private List<FeedbackListBean> mData = new ArrayList<>();
    private OnClickListener listener;
    public FeedbackListAdapter(Context context) {
        this.context = context;
    }
    /**
     * Empties whichever list was last passed to setData, so the caller's list is cleared as well,
     * then redraws the rows.
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the reference as given. The list must be non-null, because getCount calls size() on
     * it.
     */
    public void setData(List<FeedbackListBean> mData) {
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
        // The row id is just the position, so an id does not follow an entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its views are looked up once. A recycled row gets the same
        // views back from the holder stored in its tag.
        InstallViewHolder holder;
        if (convertView == null) {
            holder = new InstallViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_list, parent, false);
            holder.mContent = convertView.findViewById(R.id.m_feedback_content);
            holder.mImage = convertView.findViewById(R.id.m_feedback_grid);
            holder.mTime = convertView.findViewById(R.id.m_feedback_time);
            holder.mFeedbackList = convertView.findViewById(R.id.re_feedback_list);
            convertView.setTag(holder);
        } else {
            holder = (InstallViewHolder) convertView.getTag();
        }
        // The handlers are reassigned on every bind. This way a recycled row reports the entry it
        // now shows, not the position it was created for.
        holder.mFeedbackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setClick(mData.get(position).getCreated_at(),mData.get(position).getContent(),mData.get(position).getPic());
            }
        });
        holder.mTime.setText(mData.get(position).getCreated_at());
        holder.mContent.setText(mData.get(position).getContent());
        holder.mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setClick(mData.get(position).getCreated_at(),mData.get(position).getContent(),mData.get(position).getPic());
            }
        });
        return convertView;
    }
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
    class InstallViewHolder {
        TextView mContent;
        HorizontalListView mImage;
        TextView mTime;
        LinearLayout mFeedbackList;
    }
    /**
     * Receives the tapped entry's created_at, content and pic values.
     */
    public interface OnClickListener{
        void setClick(String created_at, String content, List<String> pic);
    }
}
