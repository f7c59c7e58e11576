/*
 * Binds Problemctivity's list and SmartRefreshLayout fields by id and gives the back view a
 * debounced click that calls onViewClicked. unbind nulls those fields and detaches the listener.
 * It throws IllegalStateException if the bindings were already cleared.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class Problemctivity_ViewBinding implements Unbinder {
  private Problemctivity target;

  private View view7f090385;

  public Problemctivity_ViewBinding(Problemctivity target) {
    // With no root given, the window's decor view is searched, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public Problemctivity_ViewBinding(final Problemctivity target, View source) {
    this.target = target;

    View view;
    target.mListProblem = Utils.findRequiredViewAsType(source, R.id.list_problem, "field 'mListProblem'", ListView.class);
    target.mProblemRefresh = Utils.findRequiredViewAsType(source, R.id.problem_refresh, "field 'mProblemRefresh'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.problem_back, "method 'onViewClicked'");
    view7f090385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    Problemctivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so a second unbind fails at the check above instead of
    // touching released views.
    this.target = null;

    target.mListProblem = null;
    target.mProblemRefresh = null;

    view7f090385.setOnClickListener(null);
    view7f090385 = null;
  }
}
