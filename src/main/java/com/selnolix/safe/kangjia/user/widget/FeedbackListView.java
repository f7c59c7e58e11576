/*
 * A plain ListView subclass with the two standard constructors, so it can be declared in layouts
 * for the feedback list.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The feedback list.
 */
public class FeedbackListView extends ListView {

    public FeedbackListView(Context context) {
        super(context);
    }

    public FeedbackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
