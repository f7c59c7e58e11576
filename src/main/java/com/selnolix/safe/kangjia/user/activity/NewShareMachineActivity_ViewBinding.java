/*
 * Connects NewShareMachineActivity to its layout. The search view and list are looked up by id and
 * cast into the activity's fields, and the cancel view gets a debounced listener that calls
 * onViewClicked. unbind reverses this once, clearing the fields and the listener; a second call
 * throws IllegalStateException.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;

public class NewShareMachineActivity_ViewBinding implements Unbinder {
  private NewShareMachineActivity target;

  private View view7f09032f;

  public NewShareMachineActivity_ViewBinding(NewShareMachineActivity target) {
    // With no root given, the window's decor view is searched, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public NewShareMachineActivity_ViewBinding(final NewShareMachineActivity target, View source) {
    this.target = target;

    View view;
    target.mNewShareSearch = Utils.findRequiredViewAsType(source, R.id.new_share_search, "field 'mNewShareSearch'", SearchView.class);
    target.mListAddShare = Utils.findRequiredViewAsType(source, R.id.list_add_share, "field 'mListAddShare'", ListView.class);
    view = Utils.findRequiredView(source, R.id.m_tv_cancel, "method 'onViewClicked'");
    view7f09032f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NewShareMachineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewShareSearch = null;
    target.mListAddShare = null;

    view7f09032f.setOnClickListener(null);
    view7f09032f = null;
  }
}
