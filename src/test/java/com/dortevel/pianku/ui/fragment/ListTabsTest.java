/*
 * Exercises the movie and the other list tabs of MainActivity against TestEnv's site. One test
 * reads the movie tab's filter rows and first page, pages once by scrolling to the end, filters by
 * a category and opens a movie; the other walks tabs 1 to 3, paging, refreshing, then cutting the
 * connection to see a load-more fail. The helpers texts and names read what is laid out on screen,
 * so each check waits for layout first.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.ui.activity.MainActivity;
import com.dortevel.pianku.ui.activity.MovieActivity;
import com.dortevel.pianku.ui.adapter.RecommendAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
    }

    @Test
    public void movieTabFiltersPagesAndOpensDetail() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        // Lets the tab switch's fragment transaction run before the fragment is looked up.
        TestEnv.idle(100);
        MovieFragment movies = (MovieFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        TestEnv.waitFor("first page", () -> names(movies.mRecyclerView).size() > 0);
        assertEquals(Arrays.asList("全部", "动作", "剧情", "喜剧", "科幻", "悬疑", "爱情"), texts(movies.ll_categry));
        // Only the first three entries are checked for years, areas and languages, so longer lists
        // still pass.
        assertEquals(Arrays.asList("全部", "2023", "2022"), texts(movies.ll_years).subList(0, 3));
        assertEquals(Arrays.asList("全部", "大陆", "香港"), texts(movies.ll_area).subList(0, 3));
        assertEquals(Arrays.asList("全部", "国语", "粤语"), texts(movies.ll_language).subList(0, 3));
        assertEquals(Arrays.asList("笑傲人间", "双面证人", "长夜破晓", "第七频率", "风起南洋", "春日来信"), names(movies.mRecyclerView));

        // Scrolling to the last item makes the adapter load more, appending page 2: 6 plus 6 gives
        // 12.
        movies.mRecyclerView.scrollToPosition(movies.adapter.getItemCount() - 1);
        TestEnv.waitFor("second page", () -> movies.adapter.getData().size() == 12);
        assertEquals("归途如虹", movies.adapter.getData().get(11).getName());
        assertTrue(names(movies.mRecyclerView).contains("星海迷航"));

        // Child 4 of the category row is 科幻 (全部 0, 动作 1, 剧情 2, 喜剧 3), and filtering by it replaces
        // the list with two movies.
        movies.ll_categry.getChildAt(4).performClick();
        TestEnv.waitFor("filtered page", () -> movies.adapter.getData().size() == 2);
        assertEquals(Arrays.asList("第七频率", "星海迷航"), names(movies.mRecyclerView));

        // Child 0 is the first laid-out row, 第七频率, whose URL is built on the current baseUrl.
        movies.mRecyclerView.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        Movie movie = (Movie) started.getSerializableExtra("movie");
        assertEquals("第七频率", movie.getName());
        assertEquals(AppConstants.baseUrl + "/mv/8.html", movie.getUrl());
        controller.pause().stop().destroy();
    }

    /** On each list tab a pull to refresh after paging reloads page 1, and a failed load-more is marked failed, so it can be tried again. */
    @Test
    public void refreshReloadsFirstPageAndFailedLoadMoreCanRetry() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The working base URL is kept so it can be put back after each tab's failure step.
        String site = AppConstants.baseUrl;
        // Tabs 1 to 3 all keep their state in fields named adapter, mRecyclerView and
        // refreshLayout, read by reflection so one loop serves every tab.
        for (int tab = 1; tab <= 3; tab++) {
            ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).selectTab(tab);
            TestEnv.idle(100);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
            RecommendAdapter adapter = ReflectionHelpers.getField(page, "adapter");
            RecyclerView grid = ReflectionHelpers.getField(page, "mRecyclerView");
            TestEnv.waitFor("first page", () -> adapter.getData().size() == 6);
            grid.scrollToPosition(adapter.getItemCount() - 1);
            TestEnv.waitFor("second page", () -> adapter.getData().size() > 6);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(ReflectionHelpers.getField(page, "refreshLayout"), "mListener").onRefresh();
            // Switched only after onRefresh, so the page-1 reload already under way is expected to
            // succeed while the next load-more hits the closed address.
            AppConstants.baseUrl = TestEnv.closedUrl();
            TestEnv.waitFor("page 1 again", () -> adapter.getData().size() == 6);
            grid.scrollToPosition(adapter.getItemCount() - 1);
            // Fail status is what lets the load-more module offer a retry instead of ending the
            // list.
            TestEnv.waitFor("the failed load-more", () -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail);
            // Restored before the next tab so its first page can load.
            AppConstants.baseUrl = site;
        }
        controller.pause().stop().destroy();
    }

    private static List<String> texts(LinearLayout row) {
        List<String> out = new ArrayList<>();
        // Every child of a filter row must be a TextView, or this cast throws ClassCastException.
        for (int i = 0; i < row.getChildCount(); i++) out.add(((TextView) row.getChildAt(i)).getText().toString());
        return out;
    }

    private static List<String> names(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_name);
            // Rows without tv_name are skipped, and only laid-out rows are seen, never the whole
            // adapter.
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }
}
