/*
 * Binds a DoorLockFragment's views and clicks. The constructor looks up each required view by id
 * in the source view, casts it into the target's field, and gives the one-key button and the
 * previous and next arrows a debouncing listener that forwards to target.onViewClicked. Those
 * three clickable views are also kept here so that unbind can detach their listeners. unbind
 * clears the fragment's view fields and the listeners, and it may run only once per binding.
 */
package com.selnolix.safe.kangjia.doorlock;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnolix.safe.R;

public class DoorLockFragment_ViewBinding implements Unbinder {
  /**
   * This field doubles as the bound flag: unbind nulls it and treats an already null value as a
   * repeated call.
   */
  private DoorLockFragment target;

  private View btnOnekeyView;
  private View doorOpenImgLastView;
  private View doorOpenImgNextView;

  public DoorLockFragment_ViewBinding(final DoorLockFragment target, View source) {
    this.target = target;

    target.mLinearListLayout = Utils.findRequiredViewAsType(source, R.id.linear_list_layout, "field 'mLinearListLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_onekey, "field 'mBtnOnekey' and method 'onViewClicked'");
    target.mBtnOnekey = Utils.castView(view, R.id.btn_onekey, "field 'mBtnOnekey'", TextView.class);
    btnOnekeyView = view;
    // Butterknife's DebouncingOnClickListener drops clicks that follow one another too quickly, so
    // a double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The pager is bound without a listener because only its field is needed.
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.door_open_viewpager, "field 'mViewpager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.door_open_img_last, "field 'imgLast' and method 'onViewClicked'");
    target.imgLast = Utils.castView(view, R.id.door_open_img_last, "field 'imgLast'", ImageView.class);
    doorOpenImgLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.door_open_img_next, "field 'imgNext' and method 'onViewClicked'");
    target.imgNext = Utils.castView(view, R.id.door_open_img_next, "field 'imgNext'", ImageView.class);
    doorOpenImgNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DoorLockFragment target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearListLayout = null;
    target.mBtnOnekey = null;
    target.mViewpager = null;
    target.imgLast = null;
    target.imgNext = null;

    // Detaching the listeners drops the references that the views hold to the fragment through
    // their anonymous listeners.
    btnOnekeyView.setOnClickListener(null);
    btnOnekeyView = null;
    doorOpenImgLastView.setOnClickListener(null);
    doorOpenImgLastView = null;
    doorOpenImgNextView.setOnClickListener(null);
    doorOpenImgNextView = null;
  }
}
