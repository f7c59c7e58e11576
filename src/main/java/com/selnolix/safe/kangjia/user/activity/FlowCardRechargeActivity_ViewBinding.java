/*
 * Wires the recharge screen's layout into FlowCardRechargeActivity. The constructor looks up each
 * required view by id, stores it in the activity's fields, and attaches click listeners to four
 * views that all forward the tapped view to the activity's onViewClicked(View). unbind reverses
 * this. The binding keeps its own references to the clicked views so it can detach their listeners
 * later, and unbind may run only once, after which the activity's bound fields are null.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.widget.NoScrollGridView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FlowCardRechargeActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the binding as already cleared.
   */
  private FlowCardRechargeActivity target;

  /**
   * Kept only so unbind can remove the click listener attached to each of these views.
   */
  private View confirmPayView;
  private View rechargeBackView;
  private View reAlipayView;
  private View reWxpayView;

  public FlowCardRechargeActivity_ViewBinding(FlowCardRechargeActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public FlowCardRechargeActivity_ViewBinding(final FlowCardRechargeActivity target, View source) {
    this.target = target;

    View view;
    target.mFlowCardPackage = Utils.findRequiredViewAsType(source, R.id.m_flow_card_package, "field 'mFlowCardPackage'", NoScrollGridView.class);
    // The confirm button is both a bound field and a click source, so it is found once as a plain
    // View and then cast; a missing id or a wrong type throws, using the quoted description in the
    // message.
    view = Utils.findRequiredView(source, R.id.confirm_pay, "field 'mConfirmPay' and method 'onViewClicked'");
    target.mConfirmPay = Utils.castView(view, R.id.confirm_pay, "field 'mConfirmPay'", Button.class);
    confirmPayView = view;
    // A debounced listener drops repeat taps that arrive before the first is handled, then passes
    // the tapped view on so the activity can tell which control fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIconConfirmAlipay = Utils.findRequiredViewAsType(source, R.id.icon_confirm_alipay, "field 'mIconConfirmAlipay'", ImageView.class);
    target.mIconConfirmWxpay = Utils.findRequiredViewAsType(source, R.id.icon_confirm_wxpay, "field 'mIconConfirmWxpay'", ImageView.class);
    target.mTvFlowCard = Utils.findRequiredViewAsType(source, R.id.tv_flow_card, "field 'mTvFlowCard'", TextView.class);
    target.mTvFlowCardTime = Utils.findRequiredViewAsType(source, R.id.tv_flow_card_time, "field 'mTvFlowCardTime'", TextView.class);
    target.iconCard = Utils.findRequiredViewAsType(source, R.id.icon_card, "field 'iconCard'", ImageView.class);
    target.tvRenew = Utils.findRequiredViewAsType(source, R.id.tv_renew, "field 'tvRenew'", TextView.class);
    target.iconCircle = Utils.findRequiredViewAsType(source, R.id.icon_circle, "field 'iconCircle'", CircleImageView.class);
    // The back, Alipay and WeChat Pay rows are click targets only, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.recharge_back, "method 'onViewClicked'");
    rechargeBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re_alipay, "method 'onViewClicked'");
    reAlipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re_wxpay, "method 'onViewClicked'");
    reWxpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FlowCardRechargeActivity target = this.target;
    // A second unbind call fails here instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlowCardPackage = null;
    target.mConfirmPay = null;
    target.mIconConfirmAlipay = null;
    target.mIconConfirmWxpay = null;
    target.mTvFlowCard = null;
    target.mTvFlowCardTime = null;
    target.iconCard = null;
    target.tvRenew = null;
    target.iconCircle = null;

    // Detaching the listeners drops the anonymous classes' references to the activity.
    confirmPayView.setOnClickListener(null);
    confirmPayView = null;
    rechargeBackView.setOnClickListener(null);
    rechargeBackView = null;
    reAlipayView.setOnClickListener(null);
    reAlipayView = null;
    reWxpayView.setOnClickListener(null);
    reWxpayView = null;
  }
}
