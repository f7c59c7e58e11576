/*
 * Connects IntelligentFragment to its layout. The constructor looks up three required views into
 * the fragment's fields and routes clicks on iv_right and btn_add to its onClick. It keeps those
 * two views so that unbind can detach their listeners. unbind nulls every reference and may be
 * called only once.
 */
package com.selnolix.safe.kangjia.intelligent;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class IntelligentFragment_ViewBinding implements Unbinder {
  private IntelligentFragment target;

  private View ivRightView;
  private View btnAddView;

  public IntelligentFragment_ViewBinding(final IntelligentFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // string names the field in that error.
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRelativeLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.rela_empty, "field 'mRelativeLayoutEmpty'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_right, "method 'onClick'");
    ivRightView = view;
    // DebouncingOnClickListener ignores clicks that come too quickly after another, so rapid taps
    // open the add screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onClick'");
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    IntelligentFragment target = this.target;
    // Clearing target first makes a second unbind fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.mRefreshLayout = null;
    target.mRelativeLayoutEmpty = null;

    ivRightView.setOnClickListener(null);
    ivRightView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
