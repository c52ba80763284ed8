/*
 * Shows either the account's collected titles or its watch history in a three-column grid, chosen
 * by the "type" argument that newInstance stores. "HISTORY" selects history, and any other value
 * selects collections. initListener fetches one batch from AccountListApi at the current offset,
 * which pull-to-refresh resets to 0 and each full batch of 20 advances. Tapping an item opens it,
 * and a long press deletes it on the server and then from the list.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseLazyFragment;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.CollectionItem;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.http.api.AccountListApi;
import com.dortevel.pianku.ui.activity.MovieActivity;
import com.dortevel.pianku.ui.activity.PlayerActivity;
import com.dortevel.pianku.ui.adapter.MyCollAdapter;
import com.dortevel.pianku.ui.view.LoadingDialog;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.DensityUtils;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class CollFragment extends BaseLazyFragment<AccountListApi> {
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Starts empty; the first batch replaces its data through setList.
     */
    MyCollAdapter adapter = new MyCollAdapter(null);
    /**
     * Index of the first item of the next batch to request; 0 means the next response replaces the
     * list instead of extending it.
     */
    int offset = 0;
    TextView headerView;
    LoadingDialog loadingDialog;

    @Override
    protected AccountListApi createModel() {
        return newApi();
    }

    public CollFragment() {}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coll;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        // The null check keeps repeated initData calls from adding a second header. The header is
        // a hint about deleting items with a long press.
        if (headerView == null) {
            headerView = new TextView(getContext());
            headerView.setGravity(Gravity.CENTER);
            headerView.setText("提示：长按即可快速删除");
            headerView.setPadding(0, DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8));
            headerView.setTextColor(ColorUtils.getColor(R.color.text_hint));
            adapter.addHeaderView(headerView);
        }
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                deleteItem(position);
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });
        // Load-more calls initListener with the offset left by the last full batch.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initListener();
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * For collections, a Movie is built from the item's URL, cover and title and opened in
     * MovieActivity. For history, a MovieDetail built from the same fields goes to PlayerActivity
     * together with the latest play URL, so the player opens on that URL.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CollectionItem item = (CollectionItem) adapter.getItem(position);
        if (item == null)
            return;
        if (isCollection()) {
            Movie movie = new Movie();
            movie.setUrl(item.getUrl());
            movie.setImg(item.getCover());
            movie.setName(item.getTitle());

            Intent intent = new Intent(getActivity(), MovieActivity.class);
            intent.putExtra("movie", movie);
            startActivity(intent);
        } else {
            MovieDetail detail = new MovieDetail();
            detail.setMovieUrl(item.getUrl());
            detail.setName(item.getTitle());
            detail.setImg(item.getCover());

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("url", item.getLatestPlayUrl());
            intent.putExtra("detail", detail);
            startActivity(intent);
        }
    }

    /**
     * Resetting offset first makes the next response replace the list instead of appending to it.
     */
    private void onRefresh() {
        offset = 0;
        initListener();
    }

    @Override
    protected void initListener() {
        // The refresh spinner is shown only for the first batch; later batches are requested
        // through load-more.
        if (offset == 0)
            refreshLayout.setRefreshing(true);
        Observable<List<CollectionItem>> observable;
        if (isCollection()) {
            observable = model.fetchCollects(offset);
        } else {
            observable = model.fetchHistory(offset);
        }
        observable
                .compose(rxHelper.applySchedulers())
                .subscribe(new BaseObserver<List<CollectionItem>>() {
                    @Override
                    public void onNext(@NonNull List<CollectionItem> items) {
                        onListLoaded(items);
                    }

                    @Override
                    public void onFinish() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void onListLoaded(@NonNull List<CollectionItem> items) {
                        if (offset == 0) {
                            adapter.setList(items);
                        } else
                            adapter.addData(items);
                        // A batch of 20 or more counts as a full page, so another may follow.
                        // Example: 20 items at offset 0 move offset to 20, and the next load-more
                        // requests from 20. A following batch of 7 is appended and ends load-more.
                        if (items.size() >= 20) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                            offset += 20;
                        } else
                            adapter.getLoadMoreModule().loadMoreEnd();
                    }
                });
    }

    protected AccountListApi newApi() {
        return new AccountListApi();
    }

    /**
     * The type travels in the arguments rather than as a constructor parameter, because the
     * fragment is recreated through its public no-argument constructor and the arguments are kept
     * across that recreation.
     */
    public static CollFragment newInstance(String type) {
        CollFragment fragment = new CollFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The dialog is created once and reused, and it is shown only if not already showing. The item
     * is captured before the request, so the entry removed later is the one that was long-pressed
     * even if positions shift in the meantime.
     */
    private void deleteItem(int position) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        CollectionItem item = adapter.getItem(position);
        Observable<ActionResult> observable;
        // Collections are deleted by their URL, and history entries by their latest play URL.
        if (isCollection()) {
            observable = model.removeCollect(item.getUrl());
        } else {
            observable = model.removeHistory(item.getLatestPlayUrl());
        }
        observable.subscribe(new BaseObserver<ActionResult>() {
            @Override
            public void onNext(@NonNull ActionResult actionResult) {
                onActionResult(actionResult);
            }

            @Override
            public void onFinish() {
                loadingDialog.hide();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            // Any ActionResult that arrives removes the captured item from the list; onError
            // leaves it in place.
            public void onActionResult(@NonNull ActionResult actionResult) {
                adapter.remove(item);
            }
        });
    }

    /**
     * A missing "type" value also counts as a collection, since "HISTORY".equals(null) is false.
     */
    private boolean isCollection() {
        return !"HISTORY".equals(getArguments().getString("type"));
    }

    @Override
    public void loadData() {

    }
}
