/*
 * Builds a full-width share popup that shows the given title, content and optional picture. The
 * share button sends the title as subject and the content plus link as text through the system
 * chooser, then dismisses. Cancel only dismisses.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.squareup.picasso.Picasso;

/**
 * Shares the app: shows the server's share title, text and picture; "share" hands the text and
 * link to another app through the system share sheet.
 */
public class ShareAppPopup extends PopupWindow {

    public ShareAppPopup(final Context context, final String url, final String title, final String content, String pic) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_share_app, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_share_content)).setText(content);
        // An empty or null picture url skips loading, leaving the image view as the layout draws
        // it.
        if (!TextUtils.isEmpty(pic)) {
            Picasso.get().load(pic).into((ImageView) view.findViewById(R.id.img_share_pic));
        }
        view.findViewById(R.id.tv_share).setOnClickListener(v -> {
            // For content Try it and url u, the shared text is Try it u, with one space between
            // them.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, content + " " + url);
            // NEW_TASK lets the chooser start even when context is not an activity.
            context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            dismiss();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
