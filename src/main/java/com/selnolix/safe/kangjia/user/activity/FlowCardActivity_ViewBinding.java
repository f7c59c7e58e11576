/*
 * Connects FlowCardActivity to its layout. The constructor looks up the list and refresh views by
 * id and stores them in the activity's fields, and it sends taps on the back and right-title views
 * to onViewClicked through DebouncingOnClickListener; unbind undoes all of this.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FlowCardActivity_ViewBinding implements Unbinder {
    private FlowCardActivity target;

    private View view2131297006;
    private View view2131297425;

    /**
     * Binds against the window's decor view, so the activity's content view must already be set.
     */
    public FlowCardActivity_ViewBinding(FlowCardActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FlowCardActivity_ViewBinding(final FlowCardActivity target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if a view is missing or of the wrong type, and the quoted
        // text names the field or method in that error.
        target.mFlowCardList = Utils.findRequiredViewAsType(source, R.id.flow_card_list, "field 'mFlowCardList'", ListView.class);
        target.mFlowCardRefresh = Utils.findRequiredViewAsType(source, R.id.flow_card_refresh, "field 'mFlowCardRefresh'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        view2131297006 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_right, "method 'onViewClicked'");
        view2131297425 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FlowCardActivity target = this.target;
        // A second unbind fails here instead of silently clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFlowCardList = null;
        target.mFlowCardRefresh = null;

        // The click listeners are removed so these views no longer reach the activity through the
        // handlers.
        view2131297006.setOnClickListener(null);
        view2131297006 = null;
        view2131297425.setOnClickListener(null);
        view2131297425 = null;
    }
}
