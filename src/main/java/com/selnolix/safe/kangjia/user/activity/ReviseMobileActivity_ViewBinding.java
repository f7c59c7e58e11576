/*
 * Connects ReviseMobileActivity to its layout. The constructor looks up seven views by id into the
 * activity's fields and attaches a debouncing click listener to five of them, each forwarding to
 * onViewClicked. The five clickable views are kept in fields so unbind can detach their listeners
 * and drop every reference. Construct it once after the content view is set, and call unbind once.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;

public class ReviseMobileActivity_ViewBinding implements Unbinder {
  private ReviseMobileActivity target;

  private View view7f09032a;

  private View view7f090404;

  private View view7f0902c8;

  private View view7f0903bb;

  private View view7f0901e6;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups fail.
   */
  public ReviseMobileActivity_ViewBinding(ReviseMobileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReviseMobileActivity_ViewBinding(final ReviseMobileActivity target, View source) {
    this.target = target;

    // view is reused for each clickable lookup. findRequiredView throws if an id is absent, and
    // castView checks the type before the field is set.
    View view;
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mInputPassword'", EditText.class);
    target.mInputNewMobile = Utils.findRequiredViewAsType(source, R.id.input_new_mobile, "field 'mInputNewMobile'", EditText.class);
    target.mInputCode = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'mInputCode'", EditText.class);
    target.mTvMobile = Utils.findRequiredViewAsType(source, R.id.m_tv_mobile, "field 'mTvMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_get_code, "field 'mGetCode' and method 'onViewClicked'");
    target.mGetCode = Utils.castView(view, R.id.m_get_code, "field 'mGetCode'", TextView.class);
    view7f09032a = view;
    // DebouncingOnClickListener drops taps that arrive before it re-arms, so a fast double tap
    // does not run the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.speak_code, "field 'mSpeakCode' and method 'onViewClicked'");
    target.mSpeakCode = Utils.castView(view, R.id.speak_code, "field 'mSpeakCode'", TextView.class);
    view7f090404 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_show_password, "field 'imgShowPassword' and method 'onViewClicked'");
    target.imgShowPassword = Utils.castView(view, R.id.img_show_password, "field 'imgShowPassword'", ImageView.class);
    view7f0902c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back and confirm views only get listeners; the activity has no fields for them.
    view = Utils.findRequiredView(source, R.id.revise_mobile_back, "method 'onViewClicked'");
    view7f0903bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_revise, "method 'onViewClicked'");
    view7f0901e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReviseMobileActivity target = this.target;
    // A second unbind call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputPassword = null;
    target.mInputNewMobile = null;
    target.mInputCode = null;
    target.mTvMobile = null;
    target.mGetCode = null;
    target.mSpeakCode = null;
    target.imgShowPassword = null;

    // Listeners are removed before the references are cleared, so the views no longer hold
    // callbacks into the activity.
    view7f09032a.setOnClickListener(null);
    view7f09032a = null;
    view7f090404.setOnClickListener(null);
    view7f090404 = null;
    view7f0902c8.setOnClickListener(null);
    view7f0902c8 = null;
    view7f0903bb.setOnClickListener(null);
    view7f0903bb = null;
    view7f0901e6.setOnClickListener(null);
    view7f0901e6 = null;
  }
}
