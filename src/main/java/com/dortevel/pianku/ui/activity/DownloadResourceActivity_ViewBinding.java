/*
 * Finds the four views that DownloadResourceActivity marks with @BindView in the source view and
 * assigns them to its fields. unbind clears them again. Three are looked up with a type check.
 * view_space is a plain View, so findRequiredView is used with no cast. A missing id raises an
 * error whose text names the field.
 */
package com.dortevel.pianku.ui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortevel.pianku.R;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class DownloadResourceActivity_ViewBinding implements Unbinder {
  private DownloadResourceActivity target;

  public DownloadResourceActivity_ViewBinding(DownloadResourceActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.mViewPage = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPage'", ViewPager.class);
    target.view_space = Utils.findRequiredView(source, R.id.view_space, "field 'view_space'");
  }

  @Override
  public void unbind() {
    DownloadResourceActivity target = this.target;
    // unbind works only once. target is cleared first, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mTabSegment = null;
    target.mViewPage = null;
    target.view_space = null;
  }
}
