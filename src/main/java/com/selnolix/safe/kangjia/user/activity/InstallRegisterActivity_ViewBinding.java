/*
 * Binds an InstallRegisterActivity to its layout. The constructor looks up four views by id, casts
 * them into the activity's fields, and puts debounced click listeners on three views, all of which
 * forward to the activity's onViewClicked. The one-argument constructor searches from the window's
 * decor view. The clicked views are kept in fields so that unbind can detach their listeners.
 * unbind clears the target first, so a second call throws IllegalStateException.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class InstallRegisterActivity_ViewBinding implements Unbinder {
  private InstallRegisterActivity target;

  private View view2131296434;

  private View view2131296497;

  private View view2131296620;

  /**
   * This searches the whole window, so the activity must already have its content view; a required
   * lookup throws when an id is missing.
   */
  public InstallRegisterActivity_ViewBinding(InstallRegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InstallRegisterActivity_ViewBinding(final InstallRegisterActivity target, View source) {
    this.target = target;

    View view;
    target.mReNull = Utils.findRequiredViewAsType(source, R.id.re_null, "field 'mReNull'", RelativeLayout.class);
    target.mInstallList = Utils.findRequiredViewAsType(source, R.id.install_list, "field 'mInstallList'", ListView.class);
    target.mInstallRefresh = Utils.findRequiredViewAsType(source, R.id.install_refresh, "field 'mInstallRefresh'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.install_to_register, "field 'mInstallToRegister' and method 'onViewClicked'");
    target.mInstallToRegister = Utils.castView(view, R.id.install_to_register, "field 'mInstallToRegister'", Button.class);
    // The view is kept so that unbind can remove its listener; the same view also backs the
    // mInstallToRegister field.
    view2131296497 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back and add views are bound only for clicks and get no activity field.
    view = Utils.findRequiredView(source, R.id.install_back, "method 'onViewClicked'");
    view2131296434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_add, "method 'onViewClicked'");
    view2131296620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InstallRegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReNull = null;
    target.mInstallList = null;
    target.mInstallRefresh = null;
    target.mInstallToRegister = null;

    // Listeners are removed as well as references, because the anonymous listeners capture the
    // activity.
    view2131296497.setOnClickListener(null);
    view2131296497 = null;
    view2131296434.setOnClickListener(null);
    view2131296434 = null;
    view2131296620.setOnClickListener(null);
    view2131296620 = null;
  }
}
