/*
 * Binds FlowCardRecordActivity's list and refresh layout to its fields and routes clicks on the
 * back view to the activity's no-argument onViewClicked. unbind clears the fields and the
 * listener, and may be called only once.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FlowCardRecordActivity_ViewBinding implements Unbinder {
  private FlowCardRecordActivity target;

  private View ivBackView;

  public FlowCardRecordActivity_ViewBinding(FlowCardRecordActivity target) {
    // Searches from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public FlowCardRecordActivity_ViewBinding(final FlowCardRecordActivity target, View source) {
    this.target = target;

    View view;
    target.mListRecord = Utils.findRequiredViewAsType(source, R.id.list_record, "field 'mListRecord'", ListView.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SmartRefreshLayout.class);
    // The back view is a click target only, kept here so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FlowCardRecordActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListRecord = null;
    target.mRefresh = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
