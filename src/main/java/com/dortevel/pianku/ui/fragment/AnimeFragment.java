/*
 * Shows a three-column grid of anime that can be narrowed by four rows of tappable filters:
 * category, year, area and language. It pages through results with pull-to-refresh and load-more.
 * Each row's LinearLayout keeps its selected Category as a tag under the R.string.app_name key.
 * initListener reads those four tags together with page and requests one page from MovieApi. The
 * first response also builds the four rows. Tapping a different entry highlights it, resets page
 * to 1 and requests again.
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

public class AnimeFragment extends BaseFragment<MovieApi> {
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.ll_categry)
    LinearLayout ll_categry;
    @BindView(R.id.ll_years)
    LinearLayout ll_years;
    @BindView(R.id.ll_area)
    LinearLayout ll_area;
    @BindView(R.id.ll_language)
    LinearLayout ll_language;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Paddings for each category TextView, converted from dp to pixels once when the fragment
     * object is created.
     */
    int horizontalPadding = DensityUtils.dp2px(15);
    int verticalPadding = DensityUtils.dp2px(5);
    /**
     * The next page to request. It resets to 1 when a filter changes or on refresh, and goes up
     * only after a page that reports more results.
     */
    int page = 1;
    /**
     * Starts with no data; the first response fills it through setList.
     */
    RecommendAdapter adapter = new RecommendAdapter(null);

    @Override
    protected MovieApi createModel() {
        return newApi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_movie;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        adapter.setOnItemClickListener(this::onItemClick);
        // Load-more sends the request with the current page and filters; pull-to-refresh with page 1.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initListener();
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initListener();
            }
        });
        appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
    }

    /**
     * Opens MovieActivity with the tapped Movie as the "movie" extra; a null item at that position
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
     * AppBarLayout reports 0 when fully expanded and negative values while collapsed, so the
     * pull-to-refresh gesture is available only when the app bar is fully open.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset >= 0)
            refreshLayout.setEnabled(true);
        else
            refreshLayout.setEnabled(false);
    }

    @Override
    protected void initData() {

    }

    /**
     * Despite its name, this sends the filter request, and load-more, pull-to-refresh and category
     * changes all call it. A row's tag stays null until that row has a selection, so the first
     * request goes out with null filters. The spinner is switched on for every request, load-more
     * included, and onFinish switches it off.
     */
    @Override
    protected void initListener() {
        Category category = (Category) ll_categry.getTag(R.string.app_name);
        Category years = (Category) ll_years.getTag(R.string.app_name);
        Category area = (Category) ll_area.getTag(R.string.app_name);
        Category language = (Category) ll_language.getTag(R.string.app_name);
        refreshLayout.setRefreshing(true);
        model.filterAnime(page, category, years, area, language)
                .subscribe(new BaseObserver<CategoryDetail>() {
                    @Override
                    public void onNext(@NonNull CategoryDetail categoryDetail) {
                        onDetailLoaded(categoryDetail);
                    }

                    @Override
                    public void onFinish() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request puts the load-more footer into its failed state and
                        // shows an error toast.
                        adapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.showError("动漫分类加载失败！");
                    }

                    public void onDetailLoaded(@NonNull CategoryDetail categoryDetail) {
                        LogUtils.logMessage(categoryDetail.toString());

                        // The filter rows are built only while the category row is still empty.
                        // Only the first successful response supplies the choices, and later
                        // responses leave the rows as they are.
                        if (ll_categry.getChildCount() <= 0) {
                            addCategoryItems(categoryDetail.getCategories(), ll_categry);
                            addCategoryItems(categoryDetail.getYears(), ll_years);
                            addCategoryItems(categoryDetail.getAreas(), ll_area);
                            addCategoryItems(categoryDetail.getLanguages(), ll_language);
                        }
                        // Page 1 replaces the list, as after a refresh or a filter change, and
                        // later pages are appended. Example: once page 1 has loaded and reported
                        // more results, page is 2, so the next load-more appends page 2's results.
                        if (page == 1)
                            adapter.setList(categoryDetail.getItems().getResults());
                        else
                            adapter.addData(categoryDetail.getItems().getResults());
                        // loadMoreComplete keeps load-more active for the next page; loadMoreEnd
                        // stops it once the response reports no more results.
                        if (categoryDetail.getItems().hasMore()) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                            page++;
                        } else
                            adapter.getLoadMoreModule().loadMoreEnd();

                    }
                });
    }

    /**
     * newApi is protected, so a subclass can override it to give createModel a different MovieApi.
     */
    protected MovieApi newApi() {
        return new MovieApi();
    }

    private TextView createCategoryView(String category) {
        TextView button = new TextView(getActivity());
        button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        button.setText(category);
        return button;
    }

    /**
     * Rebuilds a row with one TextView per Category, each tagged with its Category so that clicks
     * and findViewWithTag can map views back to data, then selects the first entry.
     */
    public void addCategoryItems(List<Category> categories, LinearLayout layout) {
        layout.removeAllViews();
        for (int index = 0; index < categories.size(); index++) {
            TextView textView = createCategoryView(categories.get(index).getName());
            textView.setTag(categories.get(index));
            textView.setOnClickListener(v -> onCategoryClick(layout, v));
            layout.addView(textView);
        }
        selectCategory(categories.get(0), layout);
    }

    private void onCategoryClick(LinearLayout layout, View v) {
        selectCategory((Category) v.getTag(), layout);
    }

    /**
     * findViewWithTag compares tags with equals, so views are matched by Category equality. A
     * Category with no matching view, or the one already selected, changes nothing.
     */
    private void selectCategory(Category category, LinearLayout layout) {
        TextView textView = layout.findViewWithTag(category);
        if (textView == null)
            return;

        Category current = (Category) layout.getTag(R.string.app_name);
        TextView preView = layout.findViewWithTag(current);
        if (current != null && current.equals(category)) {
            return;
        }

        // When a previously highlighted view exists, the old view gets its plain style back and
        // the new view is highlighted. The row tag is then updated, page resets to 1 and a new
        // request goes out with the changed filter. Example: tapping another year refetches page 1
        // for that year.
        if (preView != null) {
            preView.setBackground(null);
            TextPaint preTextPaint = preView.getPaint();
            preView.setTextColor(ColorUtils.getColor(R.color.text_content));
            preTextPaint.setFakeBoldText(false);

            textView.setBackgroundResource(R.drawable.shape_category_select);
            TextPaint textPaint = textView.getPaint();
            textView.setTextColor(ColorUtils.getColor(R.color.text_highlight));
            textPaint.setFakeBoldText(true);

            layout.setTag(R.string.app_name, category);
            page = 1;
            initListener();
            return;
        }

        // With no previously highlighted view, as when a row has just been built, the entry is
        // highlighted and stored but no request is sent, because the response that built the row
        // already filled the list.
        textView.setBackgroundResource(R.drawable.shape_category_select);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(ColorUtils.getColor(R.color.text_highlight));
        layout.setTag(R.string.app_name, category);
    }
}
