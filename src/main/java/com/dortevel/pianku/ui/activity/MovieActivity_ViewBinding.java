/*
 * Connects MovieActivity's eight annotated view fields to the views with matching ids under the
 * given source view, and sets them back to null on unbind. Each lookup uses ButterKnife's
 * required-view helper, which fails when the id is missing or the view has a different type; the
 * field name string is used in that error message. unbind works only once: it clears target first,
 * so a second call throws. The header views are looked up by the activity itself and are not
 * covered here.
 */
package com.dortevel.pianku.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.dortevel.pianku.R;

public class MovieActivity_ViewBinding implements Unbinder {
  private MovieActivity target;

  public MovieActivity_ViewBinding(MovieActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.iv_cover_bg = Utils.findRequiredViewAsType(source, R.id.iv_cover_bg, "field 'iv_cover_bg'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    MovieActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mToolBar = null;
    target.iv_cover_bg = null;
    target.tv_title = null;
    target.cardview = null;
    target.iv_cover = null;
    target.tv_info = null;
    target.parent = null;
  }
}
