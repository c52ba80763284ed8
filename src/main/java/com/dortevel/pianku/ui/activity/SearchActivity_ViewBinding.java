/*
 * Looks up each bound id in source and assigns it to the matching field of target; unbind later
 * clears those fields. Direct assignment works because SearchActivity's bound fields are
 * package-private and this class shares their package.
 */
package com.dortevel.pianku.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortevel.pianku.R;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name goes into that error text.
    target.tv_back = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tv_back'", TextView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.ll_history = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'll_history'", LinearLayout.class);
    target.tv_clear = Utils.findRequiredViewAsType(source, R.id.tv_clear, "field 'tv_clear'", TextView.class);
    target.fl_history = Utils.findRequiredViewAsType(source, R.id.fl_history, "field 'fl_history'", QMUIFloatLayout.class);
    target.rv_similar = Utils.findRequiredViewAsType(source, R.id.rv_similar, "field 'rv_similar'", RecyclerView.class);
    target.rv_result = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'rv_result'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so every later unbind call fails at the check above
    // even if this one does not finish.
    this.target = null;

    target.tv_back = null;
    target.et_search = null;
    target.tv_search = null;
    target.ll_history = null;
    target.tv_clear = null;
    target.fl_history = null;
    target.rv_similar = null;
    target.rv_result = null;
  }
}
