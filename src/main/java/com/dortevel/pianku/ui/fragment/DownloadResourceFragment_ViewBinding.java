/*
 * Assigns DownloadResourceFragment's recycler view from the inflated layout and clears it again in
 * unbind. A second unbind throws because target is cleared on the first.
 */
package com.dortevel.pianku.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortevel.pianku.R;

public class DownloadResourceFragment_ViewBinding implements Unbinder {
  private DownloadResourceFragment target;

  public DownloadResourceFragment_ViewBinding(DownloadResourceFragment target, View source) {
    this.target = target;

    // The lookup throws if recyclerView is missing from source or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DownloadResourceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
