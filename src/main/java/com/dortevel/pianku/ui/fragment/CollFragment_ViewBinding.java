/*
 * Assigns CollFragment's refresh layout and recycler view from the inflated layout in the
 * constructor and sets both fields back to null in unbind. unbind throws if it is called a second
 * time, because target is cleared on the first call.
 */
package com.dortevel.pianku.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortevel.pianku.R;

public class CollFragment_ViewBinding implements Unbinder {
  private CollFragment target;

  public CollFragment_ViewBinding(CollFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view found there is of another
    // type.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CollFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
