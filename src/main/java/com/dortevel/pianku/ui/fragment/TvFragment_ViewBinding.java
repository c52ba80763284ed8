/*
 * Connects seven view fields of TvFragment to an inflated layout by looking each up by id in the
 * constructor, and nulls them again in unbind. Every lookup is required and typed, so a missing id
 * or a mismatched view type fails at bind time. unbind clears the target first, so a second call
 * throws.
 */
package com.dortevel.pianku.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.dortevel.pianku.R;

/** * Provides access to the view hierarchy for {@link TvFragment} implementation. */
public class TvFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which treats null as already unbound.
   */
  private TvFragment target;

  public TvFragment_ViewBinding(TvFragment target, View source) {
    this.target = target;

    // The field name in each message identifies the missing view in the error.
    target.ll_categry = Utils.findRequiredViewAsType(source, R.id.ll_categry, "field 'll_categry'", LinearLayout.class);
    target.ll_years = Utils.findRequiredViewAsType(source, R.id.ll_years, "field 'll_years'", LinearLayout.class);
    target.ll_area = Utils.findRequiredViewAsType(source, R.id.ll_area, "field 'll_area'", LinearLayout.class);
    target.ll_language = Utils.findRequiredViewAsType(source, R.id.ll_language, "field 'll_language'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    TvFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment no longer references views from the torn-down layout.
    target.ll_categry = null;
    target.ll_years = null;
    target.ll_area = null;
    target.ll_language = null;
    target.mRecyclerView = null;
    target.appBarLayout = null;
    target.refreshLayout = null;
  }
}
