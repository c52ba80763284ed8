/*
 * Exercises the home tab of MainActivity against TestEnv's site: setUp builds the activity and
 * waits until HomeFragment has data and the stored config lists the site as 线路一, and tearDown
 * destroys it. One test checks the banner, section headers, item count, a refresh and opening a
 * movie; the other points AppConstants.baseUrl at a closed address and expects the host-switch
 * dialog. Both refreshes go through pullToRefresh, which fires the layout's listener directly.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.HomeSection;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.ui.activity.MainActivity;
import com.dortevel.pianku.ui.activity.MovieActivity;
import com.dortevel.pianku.util.prefs.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<MainActivity> controller;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment at index 0 is cast to HomeFragment; hosts are stored as URL@name, so the
        // check looks for the site's URL joined to its line name.
        TestEnv.waitFor("home and config loaded", () -> (home = (HomeFragment) controller.get().getSupportFragmentManager().getFragments().get(0)) != null
                && !home.homeAdapter.getData().isEmpty() && ConfigStore.load().getHosts().contains(TestEnv.site.url() + "@线路一"));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void homeShowsBannerAndSectionsRefreshesAndOpensDetail() throws Exception {
        assertEquals(5, home.bannerAdapter.getRealCount());
        List<String> sections = new ArrayList<>();
        home.homeAdapter.getData().forEach(item -> { if (item instanceof HomeSection) sections.add(((HomeSection) item).getName()); });
        assertEquals(Arrays.asList("热门电影", "热播剧集", "人气动漫"), sections);
        // The 21 counts every adapter entry, the section headers included, not only movies.
        assertEquals(21, home.homeAdapter.getData().size());

        // Emptying the list first means the wait below can only pass once the refresh has filled
        // it again.
        home.homeAdapter.setList(new ArrayList<>());
        pullToRefresh();
        // Calling the listener directly leaves the layout's own flag alone, so this shows the
        // fragment's handler turns the spinner on.
        assertTrue(home.refreshLayout.isRefreshing());
        TestEnv.waitFor("refreshed", () -> home.homeAdapter.getData().size() == 21 && !home.refreshLayout.isRefreshing());

        TestEnv.waitFor("grid laid out", () -> home.recyclerView.findViewHolderForAdapterPosition(2) != null);
        // Position 1 is the first section header and 2 the first movie under it, whose name must
        // reach MovieActivity in the intent.
        assertEquals("热门电影", ((TextView) home.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString());
        View row = home.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        row.performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        Movie movie = (Movie) started.getSerializableExtra("movie");
        assertEquals(name, movie.getName());
        assertTrue(movie.getUrl(), movie.getUrl().matches(TestEnv.site.url() + "/mv/\\d+\\.html"));
    }

    @Test
    public void failedLoadOpensHostSwitchDialog() throws Exception {
        AppConstants.baseUrl = TestEnv.closedUrl();
        pullToRefresh();
        TestEnv.waitFor("host switch dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && "选择线路".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // A failed load must also stop the spinner rather than leave it running behind the dialog.
        assertFalse(home.refreshLayout.isRefreshing());
    }

    private void pullToRefresh() throws Exception {
        // mListener is private and setRefreshing(true) does not call it, so reflection is the way
        // to start a refresh as a user pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.refreshLayout)).onRefresh();
    }
}
