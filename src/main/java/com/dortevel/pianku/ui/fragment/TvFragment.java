/*
 * Shows a filterable, paged grid of TV titles using the same layout as the movie screen, but
 * queries filterTv. Four rows of labels (category, year, area, language) each keep their chosen
 * Category as a keyed tag on the row, and initListener sends those choices with the page counter.
 * The first response builds the label rows; each response then replaces or extends the list and
 * advances the page when more results exist. Label changes, pull-to-refresh and load-more all call
 * initListener.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.android.material.appbar.AppBarLayout;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseFragment;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.Category;
import com.dortevel.pianku.bean.CategoryDetail;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.http.api.MovieApi;
import com.dortevel.pianku.ui.activity.MovieActivity;
import com.dortevel.pianku.ui.adapter.RecommendAdapter;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.LogUtils;
import com.dortevel.pianku.util.ToastUtils;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

public class TvFragment extends BaseFragment<MovieApi> {

  /**
   * Padding for each label: 15 dp horizontally and 5 dp vertically, converted to pixels once.
   */
  int horizontalPadding = DensityUtils.dp2px(15f), verticalPadding = DensityUtils.dp2px(5f);
  /**
   * Starts empty and is filled only by the response handler.
   */
  RecommendAdapter adapter = new RecommendAdapter(null);
  @BindView(R.id.ll_categry) LinearLayout ll_categry;
  @BindView(R.id.ll_years) LinearLayout ll_years;
  @BindView(R.id.ll_area) LinearLayout ll_area;
  @BindView(R.id.ll_language) LinearLayout ll_language;
  @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
  @BindView(R.id.appBarLayout) AppBarLayout appBarLayout;
  @BindView(R.id.refreshLayout) SwipeRefreshLayout refreshLayout;
  /**
   * Next page to request. It is set back to 1 when a filter changes or on refresh, and raised
   * only after a page reports more results.
   */
  int page = 1;

  @Override protected int getLayoutId() {
    return R.layout.fragment_movie;
  }

  @Override protected MovieApi createModel() {
    return createApi();
  }

  @Override
  protected void initView(Bundle state) {
    adapter.setOnItemClickListener(this::onItemClick);
    adapter.getLoadMoreModule().setEnableLoadMore(true);
    // Load-more reuses initListener with the current page, already one past the last loaded page.
    adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override public void onLoadMore() {
        initListener();
      }
    });
    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    mRecyclerView.setAdapter(adapter);
    // page goes to 1 before the request so the results replace the list.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        page = 1;
        initListener();
      }
    });
    appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
  }

  private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    Movie movie = (Movie) adapter.getItem(position);
    if (movie == null) {
      return;
    }
    Intent intent = new Intent(getActivity(), MovieActivity.class);
    intent.putExtra("movie", movie);
    startActivity(intent);
  }

  /**
   * Pull-to-refresh is allowed only at offset 0, the fully expanded bar; negative offsets mean it
   * is collapsing.
   */
  private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (verticalOffset >= 0) {
      refreshLayout.setEnabled(true);
    } else {
      refreshLayout.setEnabled(false);
    }
  }

  @Override protected void initListener() {
    // All four filters are null until the first response has built the rows.
    Category category = (Category) ll_categry.getTag(R.string.app_name);
    Category years = (Category) ll_years.getTag(R.string.app_name);
    Category area = (Category) ll_area.getTag(R.string.app_name);
    Category language = (Category) ll_language.getTag(R.string.app_name);
    refreshLayout.setRefreshing(true);
    // The request captures page now; the increment in the handler applies to the next call.
    model.filterTv(page, category, years, area, language)
        .subscribe(new BaseObserver<CategoryDetail>() {
          @Override public void onNext(@NonNull CategoryDetail categoryDetail) {
            handleDetail(categoryDetail);
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            // page is untouched on failure, so the load-more retry asks for the same page again.
            adapter.getLoadMoreModule().loadMoreFail();
            ToastUtils.showError("电视分类加载失败！");
          }

          @Override public void onFinish() {
            refreshLayout.setRefreshing(false);
          }

          public void handleDetail(@NonNull CategoryDetail categoryDetail) {
            LogUtils.logMessage(categoryDetail.toString());
            // Only the first response that finds the category row empty builds the label rows and
            // selects their first entries.
            if (ll_categry.getChildCount() <= 0) {
              populateCategories(categoryDetail.getCategories(), ll_categry);
              populateCategories(categoryDetail.getYears(), ll_years);
              populateCategories(categoryDetail.getAreas(), ll_area);
              populateCategories(categoryDetail.getLanguages(), ll_language);
            }
            // Page 1 replaces the list, any other page appends. Example: with page 3, results are
            // appended and page becomes 4 if more remain.
            if (TvFragment.this.page == 1) {
              adapter.setList(categoryDetail.getItems().getResults());
            } else {
              adapter.addData(categoryDetail.getItems().getResults());
            }
            // When no more results remain, loadMoreEnd marks the list as complete and page stays
            // as it is.
            if (categoryDetail.getItems().hasMore()) {
              adapter.getLoadMoreModule().loadMoreComplete();
              TvFragment.this.page++;
            } else {
              adapter.getLoadMoreModule().loadMoreEnd();
            }
          }
        });
  }

  @Override protected void initData() {
  }

  protected MovieApi createApi() {
    return new MovieApi();
  }

  private TextView createCategoryView(String name) {
    TextView tv = new TextView(getActivity());
    tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    tv.setText(name);
    return tv;
  }

  /**
   * categories must not be empty, since its first entry is selected at the end. findViewWithTag
   * compares by equals, so two equal categories resolve to the first label.
   */
  public void populateCategories(List<Category> categories, LinearLayout parent) {
    parent.removeAllViews();
    for (int i = 0; i < categories.size(); i++) {
      TextView tv = createCategoryView(categories.get(i).getName());
      tv.setTag(categories.get(i));
      tv.setOnClickListener(v -> onTagClick(parent, v));
      parent.addView(tv);
    }
    selectTag(categories.get(0), parent);
  }

  private void onTagClick(LinearLayout parent, View view) {
    selectTag((Category) view.getTag(), parent);
  }

  // The selected category of a row is kept on the row itself under the R.string.app_name key.
  private void selectTag(Category category, LinearLayout parent) {
    // Ignore a category that has no label in this row.
    TextView newTv = parent.findViewWithTag(category);
    if (newTv == null) {
      return;
    }
    Category oldCategory = (Category) parent.getTag(R.string.app_name);
    TextView selectTv = parent.findViewWithTag(oldCategory);
    // Choosing the current label again changes nothing and does not reload.
    if (oldCategory != null && oldCategory.equals(category)) {
      return;
    }
    // Only a real change reaches here: restyle both labels, store the choice, reset to page 1 and
    // reload.
    if (selectTv != null) {
      selectTv.setBackground(null);
      TextPaint textPaint = selectTv.getPaint();
      selectTv.setTextColor(ColorUtils.getColor(R.color.text_content));
      textPaint.setFakeBoldText(false);
      newTv.setBackgroundResource(R.drawable.shape_category_select);
      textPaint = newTv.getPaint();
      newTv.setTextColor(ColorUtils.getColor(R.color.text_highlight));
      textPaint.setFakeBoldText(true);
      parent.setTag(R.string.app_name, category);
      this.page = 1;
      initListener();
      return;
    }
    // First selection of a freshly built row: style and store only, since this runs inside the
    // response handler and must not start another load.
    newTv.setBackgroundResource(R.drawable.shape_category_select);
    newTv.getPaint().setFakeBoldText(true);
    newTv.setTextColor(ColorUtils.getColor(R.color.text_highlight));
    parent.setTag(R.string.app_name, category);
  }
}
