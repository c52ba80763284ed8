/*
 * Binds MineFragment's eight view fields, routes clicks on six rows to its onClick, and undoes
 * both in unbind. Each lookup fails when the layout lacks the id, and the typed lookups also check
 * the view's class. Every click goes through a DebouncingOnClickListener, so a tap that arrives
 * right after another is ignored. The six clickable views are kept in fields only so that unbind
 * can remove their listeners.
 */
package com.dortevel.pianku.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortevel.pianku.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  private View viewWifiWarn;

  private View viewFeedback;

  private View viewClear;

  private View viewAll;

  private View viewCheckUpdate;

  private View viewQq;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // Reused for each of the six click targets in turn.
    View view;
    target.rv_item = Utils.findRequiredViewAsType(source, R.id.rv_item, "field 'rv_item'", RecyclerView.class);
    target.tv_his = Utils.findRequiredViewAsType(source, R.id.tv_his, "field 'tv_his'", TextView.class);
    target.tv_collect = Utils.findRequiredViewAsType(source, R.id.tv_collect, "field 'tv_collect'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_cache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tv_cache'", TextView.class);
    target.cb_wifi_warn = Utils.findRequiredViewAsType(source, R.id.cb_wifi_warn, "field 'cb_wifi_warn'", CheckBox.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // tv_all goes through the same onClick as the other rows, and MineFragment tells them apart by
    // view id.
    view = Utils.findRequiredView(source, R.id.tv_all, "method 'onClick'");
    viewAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_clear, "method 'onClick'");
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wifi_warn, "method 'onClick'");
    viewWifiWarn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_check_update, "method 'onClick'");
    viewCheckUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_feedback, "method 'onClick'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_qq, "method 'onClick'");
    viewQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind throw instead of clearing twice.
    this.target = null;

    // The fields are nulled so MineFragment's later callbacks see null views; its tv_cache and
    // progressBar checks depend on this.
    target.rv_item = null;
    target.tv_his = null;
    target.tv_collect = null;
    target.tv_name = null;
    target.tv_cache = null;
    target.cb_wifi_warn = null;
    target.tv_version = null;
    target.progressBar = null;

    // Removing each listener drops the view's reference to the fragment, which the anonymous
    // listener captured as target.
    viewAll.setOnClickListener(null);
    viewAll = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewWifiWarn.setOnClickListener(null);
    viewWifiWarn = null;
    viewCheckUpdate.setOnClickListener(null);
    viewCheckUpdate = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewQq.setOnClickListener(null);
    viewQq = null;
  }
}
