/*
 * Checks PlayerActivity's rules one at a time against an activity opened on a site play page with
 * a MovieDetail that carries only a name. Media reaches the player the way the page would report
 * it: through the WebView client's onLoadResource. Readiness is polled through the player's
 * getPrepared. A shadow accelerometer is added before the activity is set up, and tilt() drives it
 * with gravity readings. Each test uses the controller built in setUp, and tearDown destroys it so
 * the player and its popups are released between tests.
 */
package com.dortevel.pianku.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.db.PlayHistoryDao;
import com.dortevel.pianku.launcher.SiteWebView;
import com.dortevel.pianku.ui.view.DiVideoPlayer;
import com.dortevel.pianku.util.AppContext;
import com.dortevel.pianku.util.prefs.PrefUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import tv.danmaku.ijk.media.exo2.ExoSourceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's rules, on a page with no media of its own and the mobile warning off; media "loads" through the page's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteWebView.class)
public class PlayerRulesTest {
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;
    private DiVideoPlayer player;
    /**
     * Kept so tilt() sends events through the same SensorManager the activity gets from the
     * application.
     */
    private SensorManager sensors;

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
        // With the mobile-network warning off, no dialog stands between a loaded resource and
        // playback.
        PrefUtil.setWifiWarn(false);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so the accelerometer already exists when the
        // activity starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MovieDetail detail = new MovieDetail();
        detail.setName("长安夜雨");
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", TestEnv.site.url() + "/play/0-0-0.html").putExtra("detail", detail)).setup();
        activity = controller.get();
        player = activity.videoPlayer;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** A certificate error cancels the page's load. */
    @Test
    public void certificateErrorCancelsTheLoad() {
        // One-element arrays let the anonymous handler record its calls, since captured locals
        // must be effectively final.
        boolean[] proceeded = {false}, cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // The SslError argument is null, so this checks only the handler decision, not any error
        // details.
        shadowOf(activity.webView).getWebViewClient().onReceivedSslError(activity.webView, handler, null);
        assertTrue(cancelled[0]);
        assertFalse(proceeded[0]);
    }

    /** Opened with no detail, the player takes its episodes and lines from a page that has no recommendations. */
    @Test
    public void pageWithoutDetailOrRecommendationsShowsEpisodes() {
        // A second activity without the "detail" extra, separate from the one in setUp, so it is
        // destroyed here.
        ActivityController<PlayerActivity> bare = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", TestEnv.site.url() + "/play/0-0-0.html")).setup();
        PlayerActivity page = bare.get();
        // The HTML has an h2 for the line name and a ul.player holding one link, which is one
        // episode, and no recommendation block.
        page.onHtmlReceived("<main><h2>线路一</h2><ul class=\"player\"><li><a href=\"/play/0-0-0.html\">正片</a></li></ul></main>");
        TestEnv.waitFor("episodes", () -> page.episodeLayout.getChildCount() == 1);
        assertEquals("线路一", ((TextView) page.lineLayout.getChildAt(0)).getText().toString());
        bare.pause().stop().destroy();
    }

    /** Only .m3u8/.mp4/.ts resources (a query allowed) are played. */
    @Test
    public void mediaUrlFilter() {
        String site = TestEnv.site.url();
        // The first URL has a query string and still plays; only this first load waits for
        // preparation.
        load(site + "/media/13-1-1.m3u8?sign=1");
        TestEnv.waitFor("playback", player::getPrepared);
        assertEquals(site + "/media/13-1-1.m3u8?sign=1", playing());
        load(site + "/media/13-2-1.ts");
        assertEquals(site + "/media/13-2-1.ts", playing());
        // This URL ends in .jpg after ".mp4", so it is ignored and the copied URL stays the .ts
        // one.
        load(site + "/media/13-2-1.mp4.jpg");
        assertEquals(site + "/media/13-2-1.ts", playing());
    }

    /** Nothing is saved at position 0; a mid-video position is saved; within ten seconds of the end the entry is deleted. */
    @Test
    public void historyRules() {
        String page = TestEnv.site.url() + "/play/13-1-1.html";
        PlayHistoryDao dao = AppContext.getInstance().getHistoryDao();
        // At position 0 of 100000 nothing is stored. At 50000 the row stores 50000 in its duration
        // field. At 90000, within 10000 ms of the end, the row is removed. detachAll clears the
        // DAO's cached entities so load reads the database.
        activity.savePlayHistory(page, 0, 100000);
        assertNull(dao.load(page));
        activity.savePlayHistory(page, 50000, 100000);
        dao.detachAll();
        assertEquals(50000, dao.load(page).getDuration());
        activity.savePlayHistory(page, 90000, 100000);
        dao.detachAll();
        assertNull(dao.load(page));
    }

    /** A failed play is tried once more, then the user is told to switch. */
    @Test
    public void failedPlayIsRetriedOnce() {
        // Clearing the Exo media-source intercept listener is what this test relies on to make
        // both play attempts fail.
        ExoSourceManager.setExoMediaSourceInterceptListener(null);
        load(TestEnv.site.url() + "/media/13-1-1.m3u8");
        TestEnv.waitFor("the second failure", () -> ShadowToast.showedToast("播放失败，请尝试选集换源~"));
        assertTrue(ShadowToast.showedToast("播放失败，正在尝试第二次播放~"));
    }

    /** -15 s / +15 s stay within 0 and the duration. */
    @Test
    public void skipClamping() {
        play();
        GSYVideoPlayer current = player.getCurrentPlayer();
        // Each case is {start, button, expected}. 40000 − 15000 = 25000. 10000 − 15000 is clamped
        // to 0. 40000 + 15000 = 55000. (duration − 5000) + 15000 is clamped to the duration.
        int[][] cases = {{40000, R.id.sub15, 25000}, {10000, R.id.sub15, 0}, {40000, R.id.add15, 55000},
                {current.getDuration() - 5000, R.id.add15, current.getDuration()}};
        for (int[] c : cases) {
            current.seekTo(c[0]);
            player.findViewById(c[1]).performClick();
            assertEquals(c[2], current.getCurrentPositionWhenPlaying());
        }
    }

    /** In fullscreen the speed popup marks and applies the pick and closes; the aspect popup marks its pick and stays. */
    @Test
    public void speedAndAspectPopups() {
        play();
        // The speed and aspect controls are checked on the fullscreen player copy returned by
        // getFullWindowPlayer, not on the embedded player.
        player.getFullscreenButton().performClick();
        DiVideoPlayer full = (DiVideoPlayer) player.getFullWindowPlayer();
        full.findViewById(R.id.tv_speed).performClick();
        PopupWindow speed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(Color.GREEN, option(speed, "1.0x").getCurrentTextColor());
        option(speed, "1.5x").performClick();
        assertEquals(1.5f, full.getSpeed(), 0);
        assertEquals("1.5x", ((TextView) full.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals(Color.WHITE, option(speed, "1.0x").getCurrentTextColor());
        assertEquals(Color.GREEN, option(speed, "1.5x").getCurrentTextColor());
        // Lets the main looper run for 500 ms so the speed popup's delayed dismissal has happened.
        TestEnv.idle(500);
        assertFalse(speed.isShowing());

        full.findViewById(R.id.tv_picture).performClick();
        PopupWindow aspect = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(Color.GREEN, option(aspect, "自适应").getCurrentTextColor());
        option(aspect, "4 : 3").performClick();
        // The aspect pick is applied through GSYVideoType's global show type rather than on the
        // player instance.
        assertEquals(2, GSYVideoType.getShowType());
        assertEquals(Color.WHITE, option(aspect, "自适应").getCurrentTextColor());
        assertEquals(Color.GREEN, option(aspect, "4 : 3").getCurrentTextColor());
        TestEnv.idle(500);
        assertTrue(aspect.isShowing());
    }

    /** Rotation bands request orientations (between them nothing), a manual fullscreen holds against an upright device, back leaves it; a landscape configuration enters fullscreen. */
    @Test
    public void fullscreenAndRotation() {
        // Auto-rotate is turned on in system settings.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        play();
        int land = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reverse = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Cases run in order and each result depends on the previous one. Angles outside every
        // band keep the last request: 31 and 339 after 230 stay landscape. Angles inside a band
        // change it: 94 gives reverse landscape, 340 gives portrait.
        int[][] cases = {{230, land}, {31, land}, {339, land}, {70, land}, {95, land}, {94, reverse}, {229, reverse}, {301, reverse},
                {300, land}, {340, portrait}, {71, reverse}, {30, portrait}};
        for (int[] c : cases) {
            tilt(c[0]);
            assertEquals("at " + c[0], c[1], activity.getRequestedOrientation());
        }
        player.getFullscreenButton().performClick();
        assertNotNull(player.getFullWindowPlayer());
        // After a manual fullscreen, a near-upright tilt of 10 degrees does not bring back
        // portrait.
        tilt(10);
        assertEquals(land, activity.getRequestedOrientation());
        // Back only leaves fullscreen and restores portrait; the activity does not finish.
        activity.onBackPressed();
        assertEquals(portrait, activity.getRequestedOrientation());
        assertNull(player.getFullWindowPlayer());
        assertFalse(activity.isFinishing());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration change alone, with no sensor event, opens the fullscreen
        // player.
        controller.configurationChange(landscape);
        assertNotNull(player.getFullWindowPlayer());
    }

    private void load(String url) {
        shadowOf(activity.webView).getWebViewClient().onLoadResource(activity.webView, url);
    }

    private void play() {
        load(TestEnv.site.url() + "/media/13-1-1.m3u8");
        TestEnv.waitFor("playback", player::getPrepared);
    }

    /** The URL "复制视频地址" copies. */
    private String playing() {
        // The copied text is read back from the clipboard's first item.
        activity.operated(1);
        return ((ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** An accelerometer reading of the device turned this many degrees clockwise from upright. */
    private void tilt(int degrees) {
        // The gravity vector is rotated by the angle: at 0° a = 90° gives x = 0, y = 9.8
        // (upright); at 90° a = 0° gives x = −9.8, y = 0.
        double a = Math.toRadians(90 - degrees);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{(float) -Math.cos(a) * 9.8f, (float) Math.sin(a) * 9.8f, 0}).build());
    }

    /**
     * Matches an option by its exact text inside ll_parent; a missing option fails with its name
     * in the message.
     */
    private static TextView option(PopupWindow popup, String text) {
        ViewGroup items = popup.getContentView().findViewById(R.id.ll_parent);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(text)) return (TextView) items.getChildAt(i);
        }
        throw new AssertionError("no option " + text);
    }
}
