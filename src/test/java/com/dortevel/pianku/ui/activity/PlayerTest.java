/*
 * Plays one full session and one lifecycle edge case of PlayerActivity against the TestEnv site
 * and API server. The first test seeds a local history row and accepts the mobile-network warning.
 * It then checks the resume position, the reported history and collection, and the three "more"
 * menu actions. It also checks the position saved on pause and the reports sent after switching
 * episode and line. The second test leaves the activity right after pressing collect, to check
 * that the answer is still shown.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.bean.PlayHistory;
import com.dortevel.pianku.db.PlayHistoryDao;
import com.dortevel.pianku.launcher.SiteWebView;
import com.dortevel.pianku.ui.view.DiVideoPlayer;
import com.dortevel.pianku.util.AppContext;
import com.dortevel.pianku.util.prefs.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteWebView.class)
public class PlayerTest {
    @Before
    public void setUp() throws IOException {
        TestEnv.start();
    }

    /** An episode page's media plays from the stored position after the mobile warning, with its episodes, lines and recommendations; history, collect, the "more" menu, pause and switching. */
    @Test
    public void episodePlaysResumesReportsAndSwitches() {
        PrefUtil.setWifiWarn(true);
        // A fresh user, so histories(uid) and collections(uid) hold only what this test sends.
        long uid = TestEnv.newUser();
        String site = TestEnv.site.url(), page = site + "/play/13-1-1.html", media = site + "/media/13-1-1.m3u8";
        PlayHistoryDao dao = AppContext.getInstance().getHistoryDao();
        // Stored position 600000 ms of 2700000 ms; playback is expected to resume there.
        dao.insert(new PlayHistory(page, 600000, 2700000));
        MovieDetail detail = new MovieDetail();
        detail.setName("长安夜雨");
        detail.setImg(site + "/img/13.png");
        detail.setMovieUrl(site + "/tv/13.html");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", page).putExtra("detail", detail)).setup();
        PlayerActivity activity = controller.get();
        DiVideoPlayer player = activity.videoPlayer;

        TestEnv.waitFor("episodes", () -> activity.episodeLayout.getChildCount() == 24);
        assertEquals("第01集", ((TextView) activity.episodeLayout.getChildAt(0)).getText().toString());
        // Child 1 of lineLayout is the page's second line; child 0 is the first.
        assertEquals("无尽资源", ((TextView) activity.lineLayout.getChildAt(1)).getText().toString());
        assertEquals(6, activity.recommendAdapter.getData().size());
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您正在使用移动网络, 是否继续播放?", warning.getContentView().getText().toString());
        // Ticking the prompt checkbox before accepting turns the warning setting off, checked
        // below.
        warning.setPromptCheckBoxChecked(true);
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        TestEnv.waitFor("playback", player::getPrepared);
        assertFalse(PrefUtil.isWifiWarn());
        int position = player.getCurrentPlayer().getCurrentPositionWhenPlaying();
        // Accepts a position from 600000 up to, but not including, 610000: within ten seconds
        // after the stored position.
        assertTrue(position + "", position >= 600000 && position < 610000);
        TestEnv.waitFor("the history report", () -> !TestEnv.api.histories(uid).isEmpty());
        ApiServer.Item played = TestEnv.api.histories(uid).get(0);
        assertEquals("长安夜雨 第01集 " + page, played.title + " " + played.latestPlayTitle + " " + played.latestPlayUrl);

        player.findViewById(R.id.iv_collect).performClick();
        TestEnv.waitFor("the collect", () -> ShadowToast.showedToast("已收藏"));
        assertEquals("长安夜雨", TestEnv.api.collections(uid).get(0).title);

        // Menu rows 0, 1 and 2 are clicked in turn. Each click opens a new dialog, so the looper
        // is idled before getLatestDialog. Row 0 starts the share chooser, row 1 copies with a
        // toast and row 2 starts the video view intent.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.iv_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        Intent share = shadowOf(activity).getNextStartedActivity(), other = shadowOf(activity).getNextStartedActivity();
        assertEquals(media + " video/*", other.getDataString() + " " + other.getType());
        assertTrue(ShadowToast.showedToast("已复制：" + media));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + media, send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

        // One second of playback, then pause must store a later position than the resume point.
        TestEnv.idle(1000);
        controller.pause();
        dao.detachAll();
        assertTrue(dao.load(page).getDuration() > position);
        controller.resume();

        activity.episodeLayout.getChildAt(1).performClick();
        TestEnv.waitFor("the second episode", () -> TestEnv.api.histories(uid).get(0).latestPlayTitle.equals("第02集"));
        assertEquals(site + "/play/13-1-2.html", TestEnv.api.histories(uid).get(0).latestPlayUrl);

        activity.lineLayout.getChildAt(1).performClick();
        activity.episodeLayout.getChildAt(0).performClick();
        TestEnv.waitFor("the second line", () -> TestEnv.api.histories(uid).get(0).latestPlayUrl.endsWith("/play/13-2-1.html"));
        TestEnv.waitFor("its lines", () -> activity.lineLayout.getVisibility() == View.VISIBLE);
        // The current line and episode carry no click listener, which marks them as current.
        assertFalse("the played line is current", activity.lineLayout.getChildAt(1).hasOnClickListeners());
        assertFalse("its episode is marked", activity.episodeLayout.getChildAt(0).hasOnClickListeners());
        controller.pause().stop().destroy();
    }

    /** A collect or uncollect answered after the player was left is still confirmed, and the closed player is left alone. */
    @Test
    public void collectAnsweredAfterLeaving() {
        PrefUtil.setWifiWarn(false);
        long uid = TestEnv.newUser();
        MovieDetail detail = new MovieDetail();
        detail.setName("长安夜雨");
        detail.setImg(TestEnv.site.url() + "/img/13.png");
        detail.setMovieUrl(TestEnv.site.url() + "/tv/13.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", TestEnv.site.url() + "/play/13-1-1.html").putExtra("detail", detail);
        // The first pass starts uncollected, so the click collects; the second starts collected,
        // so the click uncollects, leaving the server list empty.
        for (String answer : new String[]{"已收藏", "已取消收藏"}) {
            ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
            PlayerActivity activity = controller.get();
            // Waits until the activity's collected flag matches the server: false on the first
            // pass, true on the second.
            TestEnv.waitFor("collect state", () -> activity.collected == answer.equals("已取消收藏"));
            activity.videoPlayer.findViewById(R.id.iv_collect).performClick();
            // The activity is destroyed before the server answers; the toast is still expected.
            controller.pause().stop().destroy();
            TestEnv.waitFor(answer, () -> ShadowToast.showedToast(answer));
        }
        assertTrue(TestEnv.api.collections(uid).isEmpty());
    }
}
