/*
 * Shows a filterable, paged grid of movies: four rows of tappable labels (category, year, area,
 * language) sit above a three-column list, and each row stores its current choice as a keyed tag
 * on itself. initListener reads those four choices and the page counter and requests one page. The
 * response fills the label rows if they are still empty, then replaces or extends the list and
 * moves the page on. Picking a different label, pulling to refresh and scrolling to the end all go
 * through initListener, so it is the only load path.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.HorizontalScrollView;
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

public class MovieFragment extends BaseFragment<MovieApi> {

  /**
   * Label padding is converted from dp once per instance: 15 dp left and right, 5 dp top and
   * bottom.
   */
  int horizontalPadding = DensityUtils.dp2px(15f), verticalPadding = DensityUtils.dp2px(5f);
  /**
   * Starts empty; items arrive only through setList and addData in the response handler of
   * initListener.
   */
  RecommendAdapter adapter = new RecommendAdapter(null);
  /**
   * Each of these four rows holds one TextView per Category, tagged with that Category, while the
   * row's own keyed tag holds the current choice.
   */
  @BindView(R.id.ll_categry) LinearLayout ll_categry;
  @BindView(R.id.ll_years) LinearLayout ll_years;
  @BindView(R.id.ll_area) LinearLayout ll_area;
  @BindView(R.id.ll_language) LinearLayout ll_language;
  @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
  @BindView(R.id.appBarLayout) AppBarLayout appBarLayout;
  @BindView(R.id.refreshLayout) SwipeRefreshLayout refreshLayout;
  @BindView(R.id.hsv_category) HorizontalScrollView hsv_category;
  /**
   * Next page to request. It is set back to 1 when a filter changes or on refresh, and raised
   * only after a page reports more results, so a failed load asks for the same page again.
   */
  int page = 1;

  @Override protected int getLayoutId() {
    return R.layout.fragment_movie;
  }

  /**
   * The model that initListener queries is built through createApi.
   */
  @Override protected MovieApi createModel() {
    return createApi();
  }

  @Override
  protected void initView(Bundle state) {
    adapter.setOnItemClickListener(this::onItemClick);
    adapter.getLoadMoreModule().setEnableLoadMore(true);
    // Reaching the list end requests the current page, which already points one past the last
    // loaded page, with the same filters.
    adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override public void onLoadMore() {
        initListener();
      }
    });
    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    mRecyclerView.setAdapter(adapter);
    // Resetting page first makes the response replace the list instead of appending to it.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        page = 1;
        initListener();
      }
    });
    appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
  }

  /**
   * Opens the detail screen with the tapped Movie as the "movie" extra; a position with no item
   * does nothing.
   */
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
   * AppBarLayout reports 0 when fully expanded and negative values while it collapses, so
   * swipe-to-refresh is armed only when the bar is fully open; otherwise a downward drag meant to
   * expand the bar would start a reload.
   */
  private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (verticalOffset >= 0) {
      refreshLayout.setEnabled(true);
    } else {
      refreshLayout.setEnabled(false);
    }
  }

  @Override protected void initListener() {
    refreshLayout.setRefreshing(true);
    // Before the first response the rows have no children and no tags, so all four filters are
    // null.
    Category category = (Category) ll_categry.getTag(R.string.app_name);
    Category years = (Category) ll_years.getTag(R.string.app_name);
    Category area = (Category) ll_area.getTag(R.string.app_name);
    Category language = (Category) ll_language.getTag(R.string.app_name);
    // The page is read when the call is made, so the page++ in the handler affects only the next
    // call.
    model.filterMovies(page, category, years, area, language)
        .subscribe(new BaseObserver<CategoryDetail>() {
          @Override public void onNext(@NonNull CategoryDetail categoryDetail) {
            handleDetail(categoryDetail);
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            // loadMoreFail lets the list offer the load again; page was not raised, so the retry
            // asks for the same page.
            adapter.getLoadMoreModule().loadMoreFail();
            ToastUtils.showError("电影分类加载失败！");
          }

          @Override public void onFinish() {
            // Hides the spinner shown at the start of initListener.
            refreshLayout.setRefreshing(false);
          }

          public void handleDetail(@NonNull CategoryDetail categoryDetail) {
            LogUtils.logMessage(categoryDetail.toString());
            // Rows are built only while the category row is empty; populateCategories selects the
            // first entry of each row without a reload, so later requests carry those choices.
            if (ll_categry.getChildCount() <= 0) {
              populateCategories(categoryDetail.getCategories(), ll_categry);
              populateCategories(categoryDetail.getYears(), ll_years);
              populateCategories(categoryDetail.getAreas(), ll_area);
              populateCategories(categoryDetail.getLanguages(), ll_language);
            }
            // Page 1 (first load, refresh or filter change) replaces the list and later pages
            // append. Example: after pages 1 and 2 page is 3; a refresh sets it to 1 and the next
            // results replace every item.
            if (MovieFragment.this.page == 1) {
              adapter.setList(categoryDetail.getItems().getResults());
            } else {
              adapter.addData(categoryDetail.getItems().getResults());
            }
            // page moves on only when more results exist; otherwise loadMoreEnd marks the list as
            // finished.
            if (categoryDetail.getItems().hasMore()) {
              adapter.getLoadMoreModule().loadMoreComplete();
              MovieFragment.this.page++;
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
   * categories must hold at least one entry, because the first one is selected afterwards. Each
   * label's plain tag is its Category, which selectTag finds again through findViewWithTag,
   * matched by equals.
   */
  public void populateCategories(List<Category> categories, LinearLayout parent) {
    parent.removeAllViews();
    for (int i = 0; i < categories.size(); i++) {
      TextView tv = createCategoryView(categories.get(i).getName());
      tv.setTag(categories.get(i));
      tv.setOnClickListener(view -> onTagClick(parent, view));
      parent.addView(tv);
    }
    // On first population the row has no stored choice, so selectTag only highlights this entry.
    selectTag(categories.get(0), parent);
  }

  private void onTagClick(LinearLayout parent, View view) {
    selectTag((Category) view.getTag(), parent);
  }

  // The selected category of a row is kept on the row itself under the R.string.app_name key.
  private void selectTag(Category category, LinearLayout parent) {
    // A category with no matching label in this row is ignored.
    TextView newTv = parent.findViewWithTag(category);
    if (newTv == null) {
      return;
    }
    Category oldCategory = (Category) parent.getTag(R.string.app_name);
    TextView selectTv = parent.findViewWithTag(oldCategory);
    // Tapping the label already chosen does nothing, so it starts no reload.
    if (oldCategory != null && oldCategory.equals(category)) {
      return;
    }
    // An earlier label exists, so this is a user change: make the old label plain, highlight the
    // new one, store the choice and reload from page 1 with the new filters.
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
    // No earlier label, as on first population: highlight and store only, because a reload here
    // would start a second request from inside the response handler.
    newTv.setBackgroundResource(R.drawable.shape_category_select);
    newTv.getPaint().setFakeBoldText(true);
    newTv.setTextColor(ColorUtils.getColor(R.color.text_highlight));
    parent.setTag(R.string.app_name, category);
  }
}
