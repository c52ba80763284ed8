/*
 * Connects the view fields of MovieFragment to an inflated layout: the constructor finds each view
 * by id under the given root and assigns it, and unbind sets the fields back to null. Each lookup
 * is required and typed, so a layout that lacks one of these ids or holds another view type fails
 * at bind time. unbind drops the target reference, which makes a second call throw.
 */
package com.dortevel.pianku.ui.fragment;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.dortevel.pianku.R;

/** * Provides access to the view hierarchy for {@link MovieFragment} implementation. */
public class MovieFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null to detect a repeated call.
   */
  private MovieFragment target;

  public MovieFragment_ViewBinding(MovieFragment target, View source) {
    this.target = target;

    // The quoted field names appear in the error raised when a view cannot be found.
    target.ll_categry = Utils.findRequiredViewAsType(source, R.id.ll_categry, "field 'll_categry'", LinearLayout.class);
    target.ll_years = Utils.findRequiredViewAsType(source, R.id.ll_years, "field 'll_years'", LinearLayout.class);
    target.ll_area = Utils.findRequiredViewAsType(source, R.id.ll_area, "field 'll_area'", LinearLayout.class);
    target.ll_language = Utils.findRequiredViewAsType(source, R.id.ll_language, "field 'll_language'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.hsv_category = Utils.findRequiredViewAsType(source, R.id.hsv_category, "field 'hsv_category'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    MovieFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the fragment from holding views after its layout is torn down.
    target.ll_categry = null;
    target.ll_years = null;
    target.ll_area = null;
    target.ll_language = null;
    target.mRecyclerView = null;
    target.appBarLayout = null;
    target.refreshLayout = null;
    target.hsv_category = null;
  }
}
