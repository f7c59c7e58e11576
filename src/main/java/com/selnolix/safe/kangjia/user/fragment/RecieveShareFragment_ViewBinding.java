/*
 * Fills RecieveShareFragment's three view fields from the inflated layout by id and sets them to
 * null again on unbind. The constructor fails when an id is missing or has another type. unbind
 * may run once; after that target is null.
 */
package com.selnolix.safe.kangjia.user.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RecieveShareFragment_ViewBinding implements Unbinder {
  private RecieveShareFragment target;

  public RecieveShareFragment_ViewBinding(RecieveShareFragment target, View source) {
    this.target = target;

    // The description string names the field in the error raised when its view is absent or of the
    // wrong class.
    target.mReNull = Utils.findRequiredViewAsType(source, R.id.re_null, "field 'mReNull'", LinearLayout.class);
    target.mRvRecieveShare = Utils.findRequiredViewAsType(source, R.id.rv_recieve_share, "field 'mRvRecieveShare'", RecyclerView.class);
    target.mRecieveShareRefresh = Utils.findRequiredViewAsType(source, R.id.recieve_share_refresh, "field 'mRecieveShareRefresh'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RecieveShareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as released, so a second unbind reaches the
    // exception above.
    this.target = null;

    target.mReNull = null;
    target.mRvRecieveShare = null;
    target.mRecieveShareRefresh = null;
  }
}
