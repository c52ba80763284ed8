/*
 * Connects AnimeFragment's view fields to the inflated layout. The constructor looks up each id in
 * the source view and assigns it to the fragment, and unbind later sets every one of those fields
 * back to null. The binding holds its fragment only until unbind, which can run only once.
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

public class AnimeFragment_ViewBinding implements Unbinder {
  private AnimeFragment target;

  public AnimeFragment_ViewBinding(AnimeFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source or the
    // view has a different type, so a layout without any one of these views cannot be bound.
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
    AnimeFragment target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of silently repeating,
    // and the nulled fields stop the fragment holding views after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_categry = null;
    target.ll_years = null;
    target.ll_area = null;
    target.ll_language = null;
    target.mRecyclerView = null;
    target.appBarLayout = null;
    target.refreshLayout = null;
  }
}
