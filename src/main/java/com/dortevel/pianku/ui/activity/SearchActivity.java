/*
 * Search screen that shows exactly one of three views at a time: the saved-history chips, the
 * suggestion list, or the paged result list. Typing calls onQueryChanged, which shows suggestions
 * for non-blank text and the history for blank text. A tap on a suggestion, a history chip or the
 * search button, and the keyboard's search action, all go through search. search stores the
 * keyword, resets page to 1 and calls loadPage. The load-more module calls loadPage again for
 * later pages, reusing the shared keyword and page fields, so a search must have run before any
 * loadPage.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseActivity;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.DataEntry;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.PageResult;
import com.dortevel.pianku.http.api.SearchService;
import com.dortevel.pianku.ui.adapter.SearchAdapter;
import com.dortevel.pianku.ui.adapter.SearchSimilarAdapter;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.ToastUtils;
import com.dortevel.pianku.util.prefs.SearchPrefs;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box with suggestions while typing, the saved history while it is empty, and paged results.
 */
public class SearchActivity extends BaseActivity<SearchService> {

    @BindView(R.id.tv_back) TextView tv_back;
    @BindView(R.id.et_search) EditText et_search;
    @BindView(R.id.tv_search) TextView tv_search;
    @BindView(R.id.ll_history) LinearLayout ll_history;
    @BindView(R.id.tv_clear) TextView tv_clear;
    @BindView(R.id.fl_history) QMUIFloatLayout fl_history;
    @BindView(R.id.rv_similar) RecyclerView rv_similar;
    @BindView(R.id.rv_result) RecyclerView rv_result;

    /**
     * Both adapters start empty. similarAdapter is filled by suggestion replies and adapter by
     * result pages.
     */
    SearchSimilarAdapter similarAdapter = new SearchSimilarAdapter(null);
    SearchAdapter adapter = new SearchAdapter(null);
    /**
     * The trimmed keyword of the last search; loadPage reads it for every page, load-more requests
     * included.
     */
    String keyword;
    /**
     * Next page to request; raised only after a page reports more results.
     */
    int page = 1;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_search;
    }

    @Override
    protected SearchService createModel() {
        return new SearchService();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rv_similar.setLayoutManager(new LinearLayoutManager(this));
        rv_similar.setAdapter(similarAdapter);
        rv_result.setLayoutManager(new LinearLayoutManager(this));
        rv_result.setAdapter(adapter);
        // Reaching the end of the list calls loadPage with the current page. That value is right
        // only because a successful reply that reported more results has already incremented it.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadPage);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // No keyword exists yet, so the screen opens on the history, or on no view at all if the
        // history is empty.
        showHistory();
    }

    @Override
    protected void initListener() {
        tv_back.setOnClickListener(v -> finish());
        tv_search.setOnClickListener(v -> search(et_search.getText().toString()));
        tv_clear.setOnClickListener(this::onClearClick);
        et_search.setOnEditorActionListener(this::onEditorAction);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming here makes whitespace-only text count as empty, so it brings back the
                // history instead of requesting suggestions.
                onQueryChanged(s.toString().trim());
            }
        });
        similarAdapter.setOnItemClickListener(this::onSimilarClick);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action returns false and is left to the EditText's own handling;
        // returning true below consumes the search action.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        search(v.getText().toString());
        return true;
    }

    private void onClearClick(View v) {
        // Re-reading the history right after clearing lets showHistory rebuild the chips and hide
        // the panel when no entries are left.
        SearchPrefs.clearHistory();
        showHistory();
    }

    private void onSimilarClick(BaseQuickAdapter adapter, View view, int position) {
        // The cast holds because similarAdapter is only ever filled with DataEntry lists.
        search(((DataEntry) adapter.getItem(position)).getTitle());
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Movie movie = (Movie) adapter.getItem(position);
        // If no movie is found at the tapped position, nothing opens.
        if (movie == null) {
            return;
        }
        Intent intent = new Intent(this, MovieActivity.class);
        // Movie is Serializable, so it travels whole in the "movie" extra.
        intent.putExtra("movie", movie);
        startActivity(intent);
    }

    // Suggestions only fill their list; which list shows is decided here and in search.
    private void onQueryChanged(String query) {
        if (query.isEmpty()) {
            showHistory();
            return;
        }
        showOnly(rv_similar);
        // Each text change starts its own request, and each reply replaces the whole suggestion
        // list without changing which view is shown. bindToLifecycle disposes pending requests
        // when the screen's lifecycle ends.
        model.suggest(query).compose(lifecycleProvider.bindToLifecycle())
                .subscribe(new BaseObserver<List<DataEntry>>() {
                    @Override
                    public void onNext(@NonNull List<DataEntry> entries) {
                        similarAdapter.setList(entries);
                    }

                    @Override
                    public void onFinish() {}
                });
    }

    /**
     * Passing null, or any view other than these three, hides all of them; showHistory relies on
     * this when the history is empty.
     */
    private void showOnly(View view) {
        ll_history.setVisibility(view == ll_history ? View.VISIBLE : View.GONE);
        rv_similar.setVisibility(view == rv_similar ? View.VISIBLE : View.GONE);
        rv_result.setVisibility(view == rv_result ? View.VISIBLE : View.GONE);
    }

    private void showHistory() {
        List<String> history = SearchPrefs.getHistory();
        fl_history.removeAllViews();
        // Each chip gets 5dp of padding at the top and bottom and 10dp at the sides.
        int padding = DensityUtils.dp2px(5);
        for (String item : history) {
            TextView tv = new TextView(this);
            tv.setPadding(padding * 2, padding, padding * 2, padding);
            tv.setText(item);
            tv.setTextColor(ColorUtils.getColor(R.color.text_content));
            // item is a fresh variable on each pass of the loop, so each chip searches for its own
            // text.
            tv.setOnClickListener(v -> search(item));
            fl_history.addView(tv);
        }
        showOnly(history.isEmpty() ? null : ll_history);
    }

    /**
     * Saves the keyword first in the history (newest first, no duplicate, ten at most), logs it and
     * shows page 1 of its results.
     */
    private void search(String text) {
        // Null, empty or whitespace-only text only shows a warning; keyword, history and results
        // stay as they were.
        if (text == null || text.trim().isEmpty()) {
            ToastUtils.showWarning("请输入搜索关键字");
            return;
        }
        keyword = text.trim();
        // Builds the new history with the keyword first, followed by the old entries minus any
        // exact match. For example, [b, a, c] plus a search for "a" gives [a, b, c]. With ten
        // stored entries and a new keyword, the keyword and the first nine old entries are kept.
        // Matching is case-sensitive.
        List<String> history = new ArrayList<>();
        history.add(keyword);
        for (String item : SearchPrefs.getHistory()) {
            if (!item.equals(keyword) && history.size() < 10) {
                history.add(item);
            }
        }
        SearchPrefs.saveHistory(TextUtils.join("@#@", history));
        // This request is not bound to the lifecycle, so closing the screen does not dispose it;
        // its reply is ignored.
        model.logSearch(keyword).subscribe(new BaseObserver<ActionResult>() {
            @Override
            public void onNext(@NonNull ActionResult result) {}

            @Override
            public void onFinish() {}
        });
        // setText fires the TextWatcher, which shows the suggestion list and requests suggestions
        // for the keyword. showOnly(rv_result) below must come after this call, or the suggestion
        // list would be left visible.
        et_search.setText(keyword);
        // Puts the cursor after the keyword instead of at the start.
        et_search.setSelection(keyword.length());
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        showOnly(rv_result);
        // Resetting to 1 makes the first reply replace the old results instead of being appended
        // to them.
        page = 1;
        loadPage();
    }

    private void loadPage() {
        model.searchMovies(keyword, page).compose(lifecycleProvider.bindToLifecycle())
                .subscribe(new BaseObserver<PageResult<Movie>>() {
                    @Override
                    public void onNext(@NonNull PageResult<Movie> result) {
                        // Page 1 replaces the list, later pages are appended.
                        if (page == 1) {
                            adapter.setList(result.getResults());
                        } else {
                            adapter.addData(result.getResults());
                        }
                        // A page with more results completes the load and moves page on; for
                        // example, after page 1 the next load-more requests page 2. The last page
                        // calls loadMoreEnd and leaves page unchanged.
                        if (result.hasMore()) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                            page++;
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // page is not advanced on error, so a retry from the load-more footer
                        // requests the same page again.
                        super.onError(e);
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    @Override
                    public void onFinish() {}
                });
    }
}
