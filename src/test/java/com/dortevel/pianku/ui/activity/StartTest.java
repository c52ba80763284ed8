/*
 * Covers MainActivity start-up. When the current base URL is unreachable, it falls back to the
 * stored default host. It also covers the bottom tabs, the first-run notice, and storing the guest
 * user and host config. A declined forced update must kill the process. ExitShadow replaces
 * Process.killProcess so the kill is only recorded.
 */
package com.dortevel.pianku.ui.activity;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.util.prefs.ConfigStore;
import com.dortevel.pianku.util.prefs.HostPrefs;
import com.dortevel.pianku.util.prefs.LocalUserStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.ExitShadow.class)
public class StartTest {

    /** Records the app's kill and throws, so the System.exit after it never ends the test JVM. */
    @Implements(Process.class)
    public static class ExitShadow extends ShadowProcess {
        /**
         * Static because shadow implementations are static; it holds the pid of the last kill for
         * the assertion.
         */
        static int killed;

        @Implementation
        protected static void killProcess(int pid) {
            killed = pid;
            throw new IllegalStateException("process killed");
        }
    }

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
    }

    @Test
    public void startShowsTabsNoticeAndStoresUserConfigAndHost() throws IOException {
        String site = AppConstants.baseUrl;
        // Base URL points at a closed address while the stored default is the working site;
        // start-up must switch back, as asserted next.
        AppConstants.baseUrl = TestEnv.closedUrl();
        HostPrefs.setDefaultHost(site);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(site, AppConstants.baseUrl);
        // texts() walks the tab bar depth first, so labels come out in tab order.
        assertEquals(Arrays.asList("首页", "电影", "剧集", "动漫", "我的"), texts(activity.bottomNavigationBar, new ArrayList<>()));
        activity.bottomNavigationBar.selectTab(4);
        TestEnv.waitFor("mine tab", () -> activity.mineFragment.isVisible() && activity.homeFragment.isHidden());

        MaterialDialog notice = activity.noticeDialog;
        assertTrue(notice.isShowing());
        assertEquals("温馨提示", notice.getTitleView().getText().toString());
        // Ticking the notice's checkbox before confirming keeps it from showing again: the second
        // launch below has a null noticeDialog.
        notice.findViewById(com.afollestad.materialdialogs.R.id.md_promptCheckbox).performClick();
        notice.getActionButton(DialogAction.POSITIVE).performClick();

        TestEnv.waitFor("user and config stored", () -> LocalUserStore.load() != null
                && ConfigStore.load().getHosts().contains(site + "@线路一"));
        HostResult user = LocalUserStore.load();
        // The guest name is the fixed prefix followed by the uid.
        assertEquals("游客" + user.getUid(), user.getUsername());
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(controller.get().noticeDialog);
        controller.pause().stop().destroy();
    }

    @Test
    public void forcedUpdateDeclinedExitsTheApp() {
        // The finally block restores the server's update settings, so later tests start without
        // this forced update.
        TestEnv.api.setUpdate(3, "1.2", true);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            TestEnv.waitFor("update dialog", () -> activity.updateDialog != null && activity.updateDialog.isShowing());
            assertEquals("有更新 v1.2", activity.updateDialog.getTitleView().getText().toString());
            assertEquals("退出应用", activity.updateDialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
            // The activity is not finishing before the user declines, so the finish is caused by
            // the negative button.
            assertFalse(activity.isFinishing());
            activity.updateDialog.getActionButton(DialogAction.NEGATIVE).performClick();
            assertEquals(Process.myPid(), ExitShadow.killed);
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
        } finally {
            TestEnv.api.setUpdate(2, "1.1", false);
        }
    }

    /**
     * Adds a TextView's text only if that view itself is VISIBLE. Children are walked regardless
     * of their own visibility, depth first, appending to out and returning it.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
