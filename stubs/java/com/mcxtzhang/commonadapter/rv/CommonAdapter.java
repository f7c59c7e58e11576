// Stand-in for mcxtzhang CommonAdapter (rv; not served by the registries): a single-layout
// RecyclerView adapter over a list; subclasses fill each row in convert().
package com.mcxtzhang.commonadapter.rv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private final LayoutInflater mInflater;
    private final int mLayoutId;
    private List<T> mDatas;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T t);

    /** Replaces the list the adapter shows (the caller notifies). */
    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    /** The holder's adapter position, or the position it was last bound at while that is unknown. */
    public int getPosition(ViewHolder holder) {
        int p = holder.getAdapterPosition();
        return p != RecyclerView.NO_POSITION ? p : holder.mBoundPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mBoundPosition = position;
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
