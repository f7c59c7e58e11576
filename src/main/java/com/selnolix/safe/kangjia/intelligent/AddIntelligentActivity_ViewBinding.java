/*
 * Connects AddIntelligentActivity to its layout: it looks up each annotated view by id, stores it
 * in the matching field, and attaches click listeners that all forward to the activity's onClick.
 * Two views, the back icon and the right-hand text, get only a listener, with no field. Four views
 * are kept here so unbind can later detach their listeners. Unbind reverses both steps and may run
 * once; a second call throws.
 */
package com.selnolix.safe.kangjia.intelligent;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;

public class AddIntelligentActivity_ViewBinding implements Unbinder {
  private AddIntelligentActivity target;

  private View tvAddTaskView;
  private View frameContainerView;
  private View ivBackView;
  private View tvRightView;

  /**
   * Uses the window's decor view as the root for the id lookups, so it only works after the
   * content view is set.
   */
  public AddIntelligentActivity_ViewBinding(AddIntelligentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup fails with the given description if the id is missing from the layout or
   * the view has the wrong type.
   */
  public AddIntelligentActivity_ViewBinding(final AddIntelligentActivity target, View source) {
    this.target = target;

    target.mEditTitle = Utils.findRequiredViewAsType(source, R.id.edit_title, "field 'mEditTitle'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_add_task, "field 'mTvAddTask' and method 'onClick'");
    target.mTvAddTask = Utils.castView(view, R.id.tv_add_task, "field 'mTvAddTask'", TextView.class);
    tvAddTaskView = view;
    // The debouncing listener filters rapid repeat taps, so a double tap on add-task opens the
    // chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
    target.mViewLine = Utils.findRequiredView(source, R.id.view_line, "field 'mViewLine'");
    view = Utils.findRequiredView(source, R.id.frame_container, "field 'mFrameContainer' and method 'onClick'");
    target.mFrameContainer = Utils.castView(view, R.id.frame_container, "field 'mFrameContainer'", FrameLayout.class);
    frameContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mActivityAddIntelligent = Utils.findRequiredViewAsType(source, R.id.activity_add_intelligent, "field 'mActivityAddIntelligent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'onClick'");
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddIntelligentActivity target = this.target;
    // The target is cleared first, so a repeated call reaches this check and throws instead of
    // running the listener removal on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTitle = null;
    target.mTvAddTask = null;
    target.mListview = null;
    target.mViewLine = null;
    target.mFrameContainer = null;
    target.mActivityAddIntelligent = null;

    tvAddTaskView.setOnClickListener(null);
    tvAddTaskView = null;
    frameContainerView.setOnClickListener(null);
    frameContainerView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
