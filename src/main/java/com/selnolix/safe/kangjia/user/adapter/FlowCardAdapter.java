/*
 * Lists mobile data cards with their expiry date and a renew button, and styles each row by
 * whether the card has expired. setData supplies the orders, and getView binds one row through a
 * view holder kept in the row's tag. A ClickListener set through setClickListener receives the
 * card_id when renew is tapped and the gateway_id when the row itself is tapped, each together
 * with the position. The expired branch calls the listener without a null check, so
 * setClickListener must run before the renew button of an expired card can be tapped.
 */
package com.selnolix.safe.kangjia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.MobileDataOrderListBean;

import java.util.ArrayList;
import java.util.List;

public class FlowCardAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty until setData is called, and after that it is the caller's list itself, not a
     * copy.
     */
    private List<MobileDataOrderListBean> mData = new ArrayList<>();
    private ClickListener listener;

    public FlowCardAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MobileDataOrderListBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }
    /**
     * Clears the list last handed to setData, so the caller sees it emptied too.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Otherwise its holder comes back
        // from the tag, so the lookups below run once per row view.
        InstallViewHolder holder;
        if (convertView == null) {
            holder = new InstallViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flow_card, parent, false);
            holder.tvFlowCard = convertView.findViewById(R.id.tv_flow_card);
            holder.btnRenew = convertView.findViewById(R.id.btn_renew);
            holder.mTvRenew = convertView.findViewById(R.id.tv_renew);
            holder.mTvMatureTime = convertView.findViewById(R.id.tv_mature_time);
            holder.mIconCard = convertView.findViewById(R.id.icon_card);
            holder.mIconCircle = convertView.findViewById(R.id.icon_circle);
            holder.mTvMature = convertView.findViewById(R.id.tv_mature);
            holder.mMature = convertView.findViewById(R.id.mature);
            convertView.setTag(holder);
        } else {
            holder = (InstallViewHolder) convertView.getTag();
        }
        // The title is the mobile_data string with card_id appended directly and no separator. For
        // example, a prefix of "Card " and a card_id of "8801" give "Card 8801".
        holder.tvFlowCard.setText(context.getString(R.string.mobile_data) + mData.get(position).card_id);
        holder.mTvMatureTime.setText(mData.get(position).expire_at);
        // Both branches set the same properties: renew label, clickability, button background and
        // text colour, the three date text colours, both icons and the renew handler. Because of
        // this, a recycled row never keeps the other state's styling.
        if (mData.get(position).is_expire){
            // Expired card: it shows the no_to_renew label, draws the expiry date in color_e50113,
            // and uses the orange card icon with the color_f98die circle.
            holder.mTvRenew.setText(context.getString(R.string.no_to_renew));
            holder.btnRenew.setClickable(true);
            holder.btnRenew.setBackground(context.getDrawable(R.drawable.shape_button_stroke));
            holder.btnRenew.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.mTvMature.setTextColor(context.getResources().getColor(R.color.color_515151));
            holder.mMature.setTextColor(context.getResources().getColor(R.color.color_515151));
            holder.mTvMatureTime.setTextColor(context.getResources().getColor(R.color.color_e50113));
            holder.mIconCard.setImageResource(R.mipmap.user_icon_card_orange);
            holder.mIconCircle.setImageResource(R.color.color_f98die);
            holder.btnRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.renewClickListener(mData.get(position).card_id, position);
                }
            });
        }else {
            // Active card: it shows the to_renew label, draws all three date texts in
            // color_929292, and uses the green card icon with the color_009f78 circle.
            holder.mTvRenew.setText(context.getString(R.string.to_renew));
            holder.btnRenew.setBackground(context.getDrawable(R.drawable.shape_button_stroke));
            holder.btnRenew.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.mTvMature.setTextColor(context.getResources().getColor(R.color.color_929292));
            holder.mMature.setTextColor(context.getResources().getColor(R.color.color_929292));
            holder.mTvMatureTime.setTextColor(context.getResources().getColor(R.color.color_929292));
            holder.btnRenew.setClickable(true);
            holder.mIconCard.setImageResource(R.mipmap.user_icon_card_green);
            holder.mIconCircle.setImageResource(R.color.color_009f78);
            holder.btnRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.renewClickListener(mData.get(position).card_id, position);
                    }
                }
            });
        }
        // A row tap is separate from the renew button and reports gateway_id instead of card_id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemClickListener(mData.get(position).gateway_id, position);
                }
            }
        });
        return convertView;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    class InstallViewHolder {
        TextView tvFlowCard;
        Button btnRenew;
        ImageView mIconCircle;
        ImageView mIconCard;
        TextView mFlowCardTime;
        TextView mTvCurrentTime;
        TextView mTvMatureTime;
        TextView mTvRenew;
        TextView mTvMature;
        TextView mMature;
    }

    /**
     * renewClickListener receives card_id and itemClickListener receives gateway_id, and both also
     * receive the row position.
     */
    public interface ClickListener {
        void renewClickListener(String id, int position);

        void itemClickListener(String id, int position);
    }
}
