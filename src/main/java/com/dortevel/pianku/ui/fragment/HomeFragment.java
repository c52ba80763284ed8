/*
 * Shows the home screen: a banner header above a three-column grid of section titles and movies,
 * both filled from one home-data request. initData builds the header and the grid layout, initView
 * wires the adapters and click handlers, and initListener runs the fetch, which pull-to-refresh
 * repeats. initView uses the banner that initData finds inside the header, so initData has to run
 * first. A click on a banner slide or a movie cell opens MovieActivity with a Movie in the "movie"
 * extra; for a banner slide that Movie is rebuilt from the slide's name, image and URL.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseFragment;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.BannerItem;
import com.dortevel.pianku.bean.HomeData;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.http.api.HomeApi;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.ui.activity.MovieActivity;
import com.dortevel.pianku.ui.adapter.BannerImageAdapter;
import com.dortevel.pianku.ui.adapter.HomeAdapter;
import com.dortevel.pianku.util.LogUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.rxjava3.annotations.NonNull;

import org.simple.eventbus.EventBus;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Both adapters start with no data, and only initListener's success callback fills them.
     */
    BannerImageAdapter bannerAdapter = new BannerImageAdapter(null);
    HomeAdapter homeAdapter = new HomeAdapter(null);
    Banner banner;
    View headerView;

    /**
     * initListener casts model to HomeApi, so createApi has to keep returning a HomeApi.
     */
    @Override
    protected BaseApi createModel() {
        return createApi();
    }

    @Override
    protected void initData() {
        // The header is inflated with no parent because the adapter hosts it. The adapter gives the
        // header the full row itself, so getSpanSize never sees it.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_banner, null);
        banner = headerView.findViewById(R.id.banner);
        homeAdapter.addHeaderView(headerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // getSpanSize's (manager, viewType, position) parameters match the lookup's signature, so
        // a static method reference fits; it reads only viewType.
        homeAdapter.setGridSpanSizeLookup(HomeFragment::getSpanSize);
        // A pull-down gesture goes through refreshData, which reruns the same fetch as the first
        // load.
        refreshLayout.setOnRefreshListener(this::refreshData);
    }

    private void refreshData() {
        initListener();
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        banner.setAdapter(bannerAdapter)
                .addBannerLifecycleObserver(this)
                .setBannerRound(90.0F)
                .setOnBannerListener(this::onBannerClick)
                .setBannerGalleryEffect(10, 10)
                .setIndicator(new CircleIndicator(getContext()));
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(this::onItemClick);
    }

    private void onBannerClick(Object o, int position) {
        // A null entry at this position makes the click a no-op.
        BannerItem data = bannerAdapter.getData(position);
        if (data == null) return;
        Movie movie = new Movie();
        movie.setName(data.getName());
        movie.setImg(data.getImg());
        movie.setUrl(data.getUrl());
        Intent intent = new Intent(getActivity(), MovieActivity.class);
        intent.putExtra("movie", movie);
        startActivity(intent);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MultiItemEntity item = (MultiItemEntity) adapter.getItem(position);
        if (item == null) return;
        // only movie entries (item type 1) open the detail page
        if (item.getItemType() != 1) return;
        Movie movie = (Movie) item;
        Intent intent = new Intent(getActivity(), MovieActivity.class);
        intent.putExtra("movie", movie);
        startActivity(intent);
    }

    @Override
    public void initListener() {
        // The spinner is switched on here and off again in onFinish, so the first load and every
        // pull-to-refresh both show it while the request runs.
        refreshLayout.setRefreshing(true);
        ((HomeApi) model).fetchHome().subscribe(new BaseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                onHomeLoaded((HomeData) o);
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // BaseObserver's own error handling runs first, and then an event tagged
                // SWITCH_HOST is posted on the default EventBus for any subscriber to that tag.
                super.onError(throwable);
                EventBus.getDefault().post("", "SWITCH_HOST");
            }

            public void onHomeLoaded(@NonNull HomeData homeData) {
                LogUtils.logMessage(homeData.toString());
                // The banner adapter needs an explicit notifyDataSetChanged after setDatas, while
                // setList on the grid adapter replaces the list and refreshes the grid by itself.
                bannerAdapter.setDatas(homeData.getBanners());
                bannerAdapter.notifyDataSetChanged();
                homeAdapter.setList(homeData.getItems());
            }

        });
    }

    protected HomeApi createApi() {
        return new HomeApi();
    }

    // section titles (item type 0) span the whole row
    private static int getSpanSize(GridLayoutManager manager, int viewType, int position) {
        // A section title takes all 3 spans, while every movie (item type 1) takes 1. For example,
        // a title and 7 movies fill a full row, then rows of 3, 3 and 1 movies.
        return viewType == 0 ? 3 : 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
