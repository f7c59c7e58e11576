/*
 * Binds the four view fields of a ProductFragment and clears them again: the constructor looks up
 * each id in the inflated view and casts it to its field's type, and unbind sets every field back
 * to null.
 */
package com.selnolix.safe.kangjia.product;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnolix.safe.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ProductFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null marks the bindings as already cleared.
   */
  private ProductFragment target;

  public ProductFragment_ViewBinding(ProductFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when a required id is missing or has the
    // wrong type.
    target.mRVTab = Utils.findRequiredViewAsType(source, R.id.fragment_product_recyclerView_tab, "field 'mRVTab'", RecyclerView.class);
    target.mRVProduct = Utils.findRequiredViewAsType(source, R.id.fragment_product_recyclerView_product, "field 'mRVProduct'", RecyclerView.class);
    target.mRVPLandscape = Utils.findRequiredViewAsType(source, R.id.fragment_product_recyclerView_product_landscape, "field 'mRVPLandscape'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_product_smartRefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ProductFragment target = this.target;
    // A second unbind throws instead of clearing the same fragment twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRVTab = null;
    target.mRVProduct = null;
    target.mRVPLandscape = null;
    target.mRefreshLayout = null;
  }
}
