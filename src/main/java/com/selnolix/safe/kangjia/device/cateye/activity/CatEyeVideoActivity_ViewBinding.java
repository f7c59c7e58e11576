/*
 * Binds the views of the cat-eye video screen into the activity's fields and sends clicks on seven
 * of them to the activity's single onViewClicked method. The constructor looks up each id under a
 * root view, casts it to the field's widget type, and for clickable views also keeps the untyped
 * view in one of this class's own fields. unbind reverses both steps: it nulls every activity
 * field, then detaches and drops the seven listeners. The binding is meant to be used once: after
 * unbind, a second call throws.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;

public class CatEyeVideoActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private CatEyeVideoActivity target;

  /**
   * Each of these seven fields holds one view that got a click listener, so unbind can remove that
   * listener later.
   */
  private View view7f0902ee;

  private View view7f0900ed;

  private View view7f0900ef;

  private View view7f0900ee;

  private View view7f0900ec;

  private View view7f0900e5;

  private View view7f0900e6;

  public CatEyeVideoActivity_ViewBinding(CatEyeVideoActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public CatEyeVideoActivity_ViewBinding(final CatEyeVideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the view by id and casts it; if the id is absent or the type
    // does not match, ButterKnife throws, using the quoted field name in the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Clickable views are found untyped first, because the same View is needed both for the typed
    // field and for setOnClickListener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view7f0902ee = view;
    // The anonymous listener captures target, which is why unbind must detach it.
    // DebouncingOnClickListener drops repeat clicks that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same activity method with itself, so the activity must
        // tell them apart by the view's id.
        target.onViewClicked(p0);
      }
    });
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.flSurface = Utils.findRequiredViewAsType(source, R.id.fl_surface, "field 'flSurface'", FrameLayout.class);
    target.ivLoadBg = Utils.findRequiredViewAsType(source, R.id.iv_load_bg, "field 'ivLoadBg'", ImageView.class);
    target.ibtnExitFullscreen2 = Utils.findRequiredViewAsType(source, R.id.ibtn_exit_fullscreen2, "field 'ibtnExitFullscreen2'", ImageButton.class);
    target.rlExitFullscreen = Utils.findRequiredViewAsType(source, R.id.rl_exit_fullscreen, "field 'rlExitFullscreen'", RelativeLayout.class);
    target.rlTopContainer = Utils.findRequiredViewAsType(source, R.id.rl_top_container, "field 'rlTopContainer'", RelativeLayout.class);
    target.ibtnExitFullscreen = Utils.findRequiredViewAsType(source, R.id.ibtn_exit_fullscreen, "field 'ibtnExitFullscreen'", ImageButton.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.rlFullBottomContainer = Utils.findRequiredViewAsType(source, R.id.rl_full_bottom_container, "field 'rlFullBottomContainer'", RelativeLayout.class);
    target.cRecordTime = Utils.findRequiredViewAsType(source, R.id.c_record_time, "field 'cRecordTime'", Chronometer.class);
    target.videoSession = Utils.findRequiredViewAsType(source, R.id.video_session, "field 'videoSession'", RelativeLayout.class);
    target.imgRecord = Utils.findRequiredViewAsType(source, R.id.activity_cat_eye_video_img_record, "field 'imgRecord'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activity_cat_eye_video_ll_record, "field 'llRecord' and method 'onViewClicked'");
    target.llRecord = Utils.castView(view, R.id.activity_cat_eye_video_ll_record, "field 'llRecord'", LinearLayout.class);
    view7f0900ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgTalkback = Utils.findRequiredViewAsType(source, R.id.activity_cat_eye_video_img_talkback, "field 'imgTalkback'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activity_cat_eye_video_ll_talkback, "field 'llTalkback' and method 'onViewClicked'");
    target.llTalkback = Utils.castView(view, R.id.activity_cat_eye_video_ll_talkback, "field 'llTalkback'", LinearLayout.class);
    view7f0900ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgSilence = Utils.findRequiredViewAsType(source, R.id.activity_cat_eye_video_img_silence, "field 'imgSilence'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activity_cat_eye_video_ll_silence, "field 'llSilence' and method 'onViewClicked'");
    target.llSilence = Utils.castView(view, R.id.activity_cat_eye_video_ll_silence, "field 'llSilence'", LinearLayout.class);
    view7f0900ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgPhotograph = Utils.findRequiredViewAsType(source, R.id.activity_cat_eye_video_img_photograph, "field 'imgPhotograph'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activity_cat_eye_video_ll_photograph, "field 'llPhotograph' and method 'onViewClicked'");
    target.llPhotograph = Utils.castView(view, R.id.activity_cat_eye_video_ll_photograph, "field 'llPhotograph'", LinearLayout.class);
    view7f0900ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // btnClose and btnSwitchCamera have no separate image field; the button itself is both the
    // field and the click source.
    view = Utils.findRequiredView(source, R.id.activity_cat_eye_video_btn_close, "field 'btnClose' and method 'onViewClicked'");
    target.btnClose = Utils.castView(view, R.id.activity_cat_eye_video_btn_close, "field 'btnClose'", Button.class);
    view7f0900e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_cat_eye_video_btn_switch_camera, "field 'btnSwitchCamera' and method 'onViewClicked'");
    target.btnSwitchCamera = Utils.castView(view, R.id.activity_cat_eye_video_btn_switch_camera, "field 'btnSwitchCamera'", Button.class);
    view7f0900e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.immersive = Utils.findRequiredViewAsType(source, R.id.immersive, "field 'immersive'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CatEyeVideoActivity target = this.target;
    // A second unbind finds target already null and fails here instead of touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that the null check above marks the binding as spent even if a later step
    // throws.
    this.target = null;

    // Nulling the fields keeps the activity from holding on to views from a layout that is no
    // longer used.
    target.tvTitle = null;
    target.ivBack = null;
    target.tvRight = null;
    target.ivRight = null;
    target.flSurface = null;
    target.ivLoadBg = null;
    target.ibtnExitFullscreen2 = null;
    target.rlExitFullscreen = null;
    target.rlTopContainer = null;
    target.ibtnExitFullscreen = null;
    target.tvTime = null;
    target.rlFullBottomContainer = null;
    target.cRecordTime = null;
    target.videoSession = null;
    target.imgRecord = null;
    target.llRecord = null;
    target.imgTalkback = null;
    target.llTalkback = null;
    target.imgSilence = null;
    target.llSilence = null;
    target.imgPhotograph = null;
    target.llPhotograph = null;
    target.btnClose = null;
    target.btnSwitchCamera = null;
    target.immersive = null;

    // Removing each listener breaks the reference from the view to the activity that the anonymous
    // listener holds; the field is then nulled as well.
    view7f0902ee.setOnClickListener(null);
    view7f0902ee = null;
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
    view7f0900ef.setOnClickListener(null);
    view7f0900ef = null;
    view7f0900ee.setOnClickListener(null);
    view7f0900ee = null;
    view7f0900ec.setOnClickListener(null);
    view7f0900ec = null;
    view7f0900e5.setOnClickListener(null);
    view7f0900e5 = null;
    view7f0900e6.setOnClickListener(null);
    view7f0900e6 = null;
  }
}
