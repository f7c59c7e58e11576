/*
 * Connects SendShareFragment's annotated view fields and its click handler to the inflated layout,
 * and disconnects them again. The constructor finds each required view by id and throws, naming
 * the field, if a view is missing or has the wrong type. It wires btn_to_add_share to
 * onViewClicked through ButterKnife's debouncing listener, which drops rapid repeat clicks. unbind
 * nulls the fields and the listener, and a second call throws because target is already null.
 */
package com.selnolix.safe.kangjia.user.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SendShareFragment_ViewBinding implements Unbinder {
  private SendShareFragment target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View btnToAddShareView;

  public SendShareFragment_ViewBinding(final SendShareFragment target, View source) {
    this.target = target;

    target.mRvSendShare = Utils.findRequiredViewAsType(source, R.id.rv_send_share, "field 'mRvSendShare'", RecyclerView.class);
    target.mReNull = Utils.findRequiredViewAsType(source, R.id.re_null, "field 'mReNull'", LinearLayout.class);
    target.mSendShareRefresh = Utils.findRequiredViewAsType(source, R.id.send_share_refresh, "field 'mSendShareRefresh'", SmartRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_to_add_share, "method 'onViewClicked'");
    btnToAddShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SendShareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvSendShare = null;
    target.mReNull = null;
    target.mSendShareRefresh = null;

    btnToAddShareView.setOnClickListener(null);
    btnToAddShareView = null;
  }
}
