/*
 * Shows each FAQ entry given to setmData as a row with its title text and its content text. clear
 * empties the list and redraws, leaving no rows.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.ProblemListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the FAQ: each question with its answer.
 */
public class ProblemListAdapter extends BaseAdapter {
    private Context context;
    private List<ProblemListBean> mData = new ArrayList<>();

    public ProblemListAdapter(Context context) {
        this.context = context;
    }

    public void setmData(List<ProblemListBean> mData) {
        // Holds the caller's list itself, so a later clear empties that same list.
        this.mData = mData;
        notifyDataSetChanged();
    }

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
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; recycled rows just get
            // their two texts replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_problem, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_problem_title)).setText(mData.get(position).getTitle());
        ((TextView) convertView.findViewById(R.id.tv_problem_content)).setText(mData.get(position).getContent());
        return convertView;
    }
}
