/*
 * Robolectric test of MovieActivity on a TestEnv title page loaded through SiteWebView. It checks
 * the parsed info, intro, recommendations, line name and episode grid, then switches lines in the
 * line dialog, taps an episode into PlayerActivity, toggles collecting with the toolbar menu while
 * checking the server, and opens the download list. A final newIntent with another title checks
 * that the same activity reloads its episodes and lines. Each step waits or idles for the
 * asynchronous page work before asserting.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.DownloadResource;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.launcher.SiteWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteWebView.class)
public class DetailTest {

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
    }

    @Test
    public void detailShowsPageSwitchesLinesPlaysCollectsAndDownloads() {
        long uid = TestEnv.newUser();
        Movie movie = new Movie();
        movie.setName("长安夜雨");
        movie.setUrl(TestEnv.site.url() + "/tv/13.html");
        movie.setImg(TestEnv.site.url() + "/img/13.png");
        ActivityController<MovieActivity> controller = Robolectric.buildActivity(MovieActivity.class,
                new Intent().putExtra("movie", movie)).setup();
        MovieActivity detail = controller.get();
        // Episodes appear only after the page is fetched and parsed, so every check below waits
        // for the first one.
        TestEnv.waitFor("episodes", () -> detail.episodeLayout.getChildCount() > 0);
        assertEquals("状态：全24集\n类型：古装 / 悬疑\n地区：大陆 / 国语\n年份：2022\n评分：8.3", detail.tv_info.getText().toString());
        assertEquals("长安城中连环奇案，不良帅与女仵作联手追查幕后真凶。", detail.introText.getText().toString());
        assertEquals(6, detail.recommendAdapter.getData().size());
        assertEquals("量子资源", detail.linesText.getText().toString());
        assertEquals(24, detail.episodeLayout.getChildCount());
        assertEquals("第01集", ((TextView) detail.episodeLayout.getChildAt(0)).getText().toString());

        detail.linesText.performClick();
        // Gives the dialog 100 ms to show before lineDialog is read.
        TestEnv.idle(100);
        MaterialDialog dialog = detail.lineDialog;
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("量子资源", "无尽资源"), dialog.getItems());
        // Choosing the second line swaps the grid to that line's 22 episodes and names the line in
        // a toast.
        dialog.getRecyclerView().getChildAt(1).performClick();
        TestEnv.idle(100);
        assertTrue(ShadowToast.showedToast("已切换: 无尽资源"));
        assertEquals("无尽资源", detail.linesText.getText().toString());
        assertEquals(22, detail.episodeLayout.getChildCount());

        // With the second line chosen, the second episode (child 1) opens /play/13-2-2.html, and
        // the title travels in the detail extra.
        detail.episodeLayout.getChildAt(1).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(TestEnv.site.url() + "/play/13-2-2.html", play.getStringExtra("url"));
        assertEquals("长安夜雨", ((MovieDetail) play.getSerializableExtra("detail")).getName());

        Menu menu = detail.mToolBar.getMenu();
        // The collect item shows only once the collected state is known, so the menu is used only
        // after that.
        TestEnv.waitFor("collect state", () -> menu.findItem(R.id.action_collect).isVisible());
        menu.performIdentifierAction(R.id.action_collect, 0);
        // Each toggle waits for the opposite item to show, then checks the user's collections on
        // the server.
        TestEnv.waitFor("collected", () -> menu.findItem(R.id.action_un_collect).isVisible());
        assertEquals(movie.getUrl(), TestEnv.api.collections(uid).get(0).url);
        assertEquals("长安夜雨", TestEnv.api.collections(uid).get(0).title);
        menu.performIdentifierAction(R.id.action_un_collect, 0);
        TestEnv.waitFor("uncollected", () -> menu.findItem(R.id.action_collect).isVisible());
        assertTrue(TestEnv.api.collections(uid).isEmpty());

        menu.performIdentifierAction(R.id.action_download, 0);
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals(DownloadResourceActivity.class.getName(), download.getComponent().getClassName());
        // The unchecked cast is to the list of DownloadResource groups the activity was given.
        List<DownloadResource> groups = (List<DownloadResource>) download.getSerializableExtra("downloadData");
        assertEquals("磁力链接", groups.get(0).getType());
        assertEquals(2, groups.get(0).getItems().size());

        Movie other = new Movie();
        other.setName("长夜破晓");
        other.setUrl(TestEnv.site.url() + "/mv/1.html");
        // Sends a new movie to the running activity; the first episode's tag becoming
        // /play/1-1-1.html shows the new title has loaded and not the old one.
        controller.newIntent(new Intent().putExtra("movie", other));
        TestEnv.waitFor("the new title's episodes", () -> (TestEnv.site.url() + "/play/1-1-1.html").equals(detail.episodeLayout.getChildAt(0).getTag()));
        detail.linesText.performClick();
        TestEnv.idle(100);
        assertEquals(Arrays.asList("高清线路", "极速线路"), detail.lineDialog.getItems());
        controller.pause().stop().destroy();
    }
}
