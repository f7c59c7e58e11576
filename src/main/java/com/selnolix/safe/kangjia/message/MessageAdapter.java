/*
 * Binds each MessageBean to a list row: title, time and content as text, a type badge picked from
 * the type code, and colours that grey out read messages. BaseQuickAdapter calls convert for each
 * row it binds. The stored Context is used only to resolve colour resources.
 */
package com.selnolix.safe.kangjia.message;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder>{


    Context mContext;
    public MessageAdapter( int layoutResId, List<MessageBean> data, Context context) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean item) {
        // Concatenating with "" turns any value into a String, so a null field is shown as the
        // text "null" rather than passed on as null.
        helper.setText(R.id.title_tv, item.getTitle()+"");
        helper.setText(R.id.time_tv,  item.getCreated_at()+"");
        helper.setText(R.id.content_tv, item.getContent()+"");

        /**
         * 我的通知 notice：1
         * 安心保温馨提示 warm：2
         * 系统平台公告 announcement：3
         */
        switch (item.getType()) {
            // Type codes are compared as strings. Any other code sets neither background nor text,
            // so the badge keeps what the layout or a reused row already has.
            case "1":
                helper.setBackgroundRes(R.id.type_tv, R.drawable.shape_msg_notice);
                helper.setText(R.id.type_tv, R.string.message_notice);
                break;
            case "2":
                helper.setBackgroundRes(R.id.type_tv, R.drawable.shape_msg_warm);
                helper.setText(R.id.type_tv, R.string.message_warm);
                break;
            case "3":
                helper.setBackgroundRes(R.id.type_tv, R.drawable.shape_msg_announcement);
                helper.setText(R.id.type_tv, R.string.message_announcement);
                break;
        }

        // This check runs after the type switch, so the grey read background replaces the type
        // colour. Both branches set all three text colours because rows are reused. For example, a
        // row bound first as read and then as unread returns to white and black text.
        if (item.getIs_read() == 1) {
            helper.setBackgroundRes(R.id.type_tv, R.drawable.shape_msg_read);
            helper.setTextColor(R.id.type_tv, mContext.getResources().getColor(R.color.text_gray));
            helper.setTextColor(R.id.title_tv, mContext.getResources().getColor(R.color.text_gray));
            helper.setTextColor(R.id.content_tv, mContext.getResources().getColor(R.color.text_gray));
        }else {
            helper.setTextColor(R.id.type_tv, mContext.getResources().getColor(R.color.color_ffffff));
            helper.setTextColor(R.id.title_tv, mContext.getResources().getColor(R.color.text_black));
            helper.setTextColor(R.id.content_tv, mContext.getResources().getColor(R.color.text_black));
        }
    }
}
