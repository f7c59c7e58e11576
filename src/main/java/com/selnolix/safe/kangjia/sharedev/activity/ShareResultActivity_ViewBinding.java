/*
 * Connects ShareResultActivity's view fields to the views in its layout and sends clicks on the
 * back row and the confirm button to onViewClicked. The constructor finds each view by id under a
 * root view, casts it to the field's type and stores it on the target. It also keeps the two
 * clickable views so unbind can detach their listeners. unbind clears every field and listener and
 * may run only once.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;

public class ShareResultActivity_ViewBinding implements Unbinder {
  private ShareResultActivity target;

  private View llBackView;

  private View btnSureView;

  public ShareResultActivity_ViewBinding(ShareResultActivity target) {
    // Without an explicit root, the lookup searches the window's decor view, so it must run after
    // the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public ShareResultActivity_ViewBinding(final ShareResultActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error raised when a required view is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.activity_share_result_ll_back, "field 'mLlBack' and method 'onViewClicked'");
    target.mLlBack = Utils.castView(view, R.id.activity_share_result_ll_back, "field 'mLlBack'", LinearLayout.class);
    llBackView = view;
    // The debouncing listener drops repeat clicks that arrive before the first one has been
    // handled, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mImgResult = Utils.findRequiredViewAsType(source, R.id.activity_share_result_img_result, "field 'mImgResult'", ImageView.class);
    target.mTvResult = Utils.findRequiredViewAsType(source, R.id.activity_share_result_tv_result, "field 'mTvResult'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_share_result_btn_sure, "field 'mBtnSure' and method 'onViewClicked'");
    target.mBtnSure = Utils.castView(view, R.id.activity_share_result_btn_sure, "field 'mBtnSure'", Button.class);
    btnSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShareResultActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlBack = null;
    target.mImgResult = null;
    target.mTvResult = null;
    target.mBtnSure = null;

    // Removing the listeners stops the views from holding references to this binding and, through
    // it, to the activity.
    llBackView.setOnClickListener(null);
    llBackView = null;
    btnSureView.setOnClickListener(null);
    btnSureView = null;
  }
}
