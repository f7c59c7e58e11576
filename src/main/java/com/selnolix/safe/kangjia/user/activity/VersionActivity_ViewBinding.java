/*
 * Binds VersionActivity's annotated views and its back click. The constructor looks up the list
 * and refresh layout by id, assigns them to the activity, and routes clicks on introud_back to
 * onViewClicked. unbind clears those fields and the click listener, and may be called only once.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class VersionActivity_ViewBinding implements Unbinder {
  private VersionActivity target;

  private View introudBackView;

  public VersionActivity_ViewBinding(VersionActivity target) {
    // With only the activity given, views are looked up under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VersionActivity_ViewBinding(final VersionActivity target, View source) {
    this.target = target;

    View view;
    target.mVersionList = Utils.findRequiredViewAsType(source, R.id.version_list, "field 'mVersionList'", ListView.class);
    target.mVersionRefresh = Utils.findRequiredViewAsType(source, R.id.version_refresh, "field 'mVersionRefresh'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.introud_back, "method 'onViewClicked'");
    introudBackView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    VersionActivity target = this.target;
    // target doubles as the bound flag: it is nulled here, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersionList = null;
    target.mVersionRefresh = null;

    introudBackView.setOnClickListener(null);
    introudBackView = null;
  }
}
