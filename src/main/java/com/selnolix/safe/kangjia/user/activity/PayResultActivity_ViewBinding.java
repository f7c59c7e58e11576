/*
 * Wires the recharge_back and btn_back views of PayResultActivity to its onViewClicked, passing
 * the clicked view so the activity can tell the two apart. Both listeners are debounced. unbind
 * detaches both listeners and may run only once.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;

public class PayResultActivity_ViewBinding implements Unbinder {
  private PayResultActivity target;

  private View view7f0903b0;

  private View view7f0901bc;

  public PayResultActivity_ViewBinding(PayResultActivity target) {
    // Uses the window's decor view as the search root for both ids, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PayResultActivity_ViewBinding(final PayResultActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.recharge_back, "method 'onViewClicked'");
    view7f0903b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    view7f0901bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind hits the exception above instead of touching
    // released views.
    target = null;

    view7f0903b0.setOnClickListener(null);
    view7f0903b0 = null;
    view7f0901bc.setOnClickListener(null);
    view7f0901bc = null;
  }
}
