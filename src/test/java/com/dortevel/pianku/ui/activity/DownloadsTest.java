/*
 * Robolectric test of DownloadResourceActivity. The download groups of a TestEnv title are read
 * directly with MovieApi, passed in the downloadData extra, and checked as one tab per group type
 * with one list per tab. Tapping a row on the second tab must open WebActivity on that resource's
 * page.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.http.api.MovieApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
    }

    @Test
    public void tabPerTypeListPerTabAndTapOpensResourcePage() {
        String url = TestEnv.site.url() + "/mv/1.html";
        MovieApi api = new MovieApi();
        AtomicReference<MovieDetail> detail = new AtomicReference<>();
        // fetchDocument is blocked on for the page HTML, then fetchDetail parses it; its result
        // arrives asynchronously, hence the wait.
        api.fetchDetail(url, api.fetchDocument(url).blockingFirst().html()).subscribe(detail::set);
        TestEnv.waitFor("detail", () -> detail.get() != null);
        ActivityController<DownloadResourceActivity> controller = Robolectric.buildActivity(DownloadResourceActivity.class,
                new Intent().putExtra("downloadData", (Serializable) detail.get().getDownloadResources())).setup();
        DownloadResourceActivity downloads = controller.get();
        // Lets the tabs and the first fragment lay out before they are counted.
        TestEnv.idle(100);
        assertEquals(2, downloads.mTabSegment.getTabCount());
        assertEquals("磁力链接", downloads.mTabSegment.getTab(0).getText().toString());
        assertEquals("BT下载", downloads.mTabSegment.getTab(1).getText().toString());
        assertEquals(Arrays.asList("长夜破晓 1080P", "长夜破晓 720P"), titles(downloads, 0));

        downloads.mTabSegment.selectTab(1);
        // 500 ms lets the pager settle on the second tab and its list lay out.
        TestEnv.idle(500);
        assertEquals(1, downloads.mViewPage.getCurrentItem());
        assertEquals(Arrays.asList("长夜破晓 HD"), titles(downloads, 1));
        ((RecyclerView) downloads.fragments.get(1).getView()).getChildAt(0).performClick();
        Intent web = shadowOf(downloads).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The first row of the second group opens /dl/1-2-1.html.
        assertEquals(TestEnv.site.url() + "/dl/1-2-1.html", web.getStringExtra("url"));
        controller.pause().stop().destroy();
    }

    private static List<String> titles(DownloadResourceActivity downloads, int tab) {
        // The fragment's root view is the list itself; only laid-out children are read, so the
        // titles are those currently on screen.
        RecyclerView list = (RecyclerView) downloads.fragments.get(tab).getView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i)).getText().toString());
        return out;
    }
}
