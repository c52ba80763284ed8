/*
 * Walks the mine tab of MainActivity end to end: after the app has made a local user, the test
 * seeds one collection and one history entry through HistoryApi and a 3 MiB file in the image
 * cache, then opens tab 4. It checks the user name, the collection and history strip and where
 * each item leads, clearing the cache, the Wi-Fi warning switch, the update check with and without
 * a newer version, feedback and the see-all link. Clicks go through click, which idles after each
 * so debounced listeners finish before the next check.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.bumptech.glide.Glide;
import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.http.api.HistoryApi;
import com.dortevel.pianku.ui.activity.CollectionActivity;
import com.dortevel.pianku.ui.activity.MainActivity;
import com.dortevel.pianku.ui.activity.MovieActivity;
import com.dortevel.pianku.ui.activity.PlayerActivity;
import com.dortevel.pianku.ui.adapter.MineItemAdapter;
import com.dortevel.pianku.util.prefs.LocalUserStore;
import com.dortevel.pianku.util.prefs.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
    }

    @Test
    public void mineTabShowsUserLibraryAndSettings() throws Exception {
        TestEnv.newDevice();
        // Glide.tearDown drops Glide's singleton, so it is set up again when the activity first
        // uses it.
        Glide.tearDown();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        try {
            // The app creates the local user in the background, so the test waits until
            // LocalUserStore has one.
            TestEnv.waitFor("local user", () -> LocalUserStore.load() != null);
            HostResult user = LocalUserStore.load();
            String site = TestEnv.site.url();
            HistoryApi api = new HistoryApi();
            AtomicInteger seeded = new AtomicInteger();
            // concat runs the collect call and then the history call, and seeded counts one result
            // from each, so the wait below needs both done.
            Observable.concat(api.addCollect("收藏片", site + "/c.jpg", site + "/movie/c.html"),
                    api.addHistory("看过片", site + "/h.jpg", site + "/tv/h.html", "第2集", site + "/play/h-1-2.html"))
                    .subscribe(r -> seeded.incrementAndGet());
            TestEnv.waitFor("seeded", () -> seeded.get() == 2);
            File cached = new File(main.getCacheDir(), "image_manager_disk_cache/a.0");
            cached.getParentFile().mkdirs();
            // 3 << 20 is 3,145,728 bytes, exactly 3 MiB, in Glide's default disk-cache folder,
            // which the tab shows as 3MB.
            Files.write(cached.toPath(), new byte[3 << 20]);

            ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
            // Tab 4 is the mine tab; idling lets its fragment attach before it is looked up.
            TestEnv.idle(50);
            View root = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof MineFragment).findFirst().get().getView();
            TextView cache = root.findViewById(R.id.tv_cache);
            RecyclerView items = root.findViewById(R.id.rv_item);
            MineItemAdapter adapter = (MineItemAdapter) items.getAdapter();
            assertEquals(user.getUsername(), ((TextView) root.findViewById(R.id.tv_name)).getText().toString());
            // The strip starts on collections, so one seeded collection gives one item; the cache
            // text is filled asynchronously.
            TestEnv.waitFor("strip and cache", () -> adapter.getData().size() == 1 && cache.getText().length() > 0);
            assertEquals("3MB", cache.getText().toString());
            assertEquals("收藏片", adapter.getData().get(0).getTitle());
            click(items.findViewHolderForAdapterPosition(0).itemView);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(site + "/movie/c.html", ((Movie) intent.getSerializableExtra("movie")).getUrl());

            // tv_his switches the same adapter to history, whose item opens PlayerActivity at the
            // saved episode URL instead of a detail page.
            click(root.findViewById(R.id.tv_his));
            assertEquals("看过片", adapter.getData().get(0).getTitle());
            click(items.findViewHolderForAdapterPosition(0).itemView);
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(site + "/play/h-1-2.html", intent.getStringExtra("url"));

            click(root.findViewById(R.id.fl_clear));
            TestEnv.waitFor("cache cleared", () -> "清理成功!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(cached.exists());
            // Clearing leaves a size in B or KB that the regex accepts, such as 0B or 12.5KB.
            assertTrue(cache.getText().toString(), cache.getText().toString().matches("[\\d.]+K?B"));

            CheckBox wifi = root.findViewById(R.id.cb_wifi_warn);
            assertTrue(wifi.isChecked());
            // Tapping the row, not the box itself, flips both the box and the stored preference.
            click(root.findViewById(R.id.rl_wifi_warn));
            assertFalse(wifi.isChecked());
            assertFalse(PrefUtil.isWifiWarn());

            click(root.findViewById(R.id.fl_check_update));
            TestEnv.waitFor("no update toast", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            // Raising the fake API's version to 3, named 1.2, makes the next check show the update
            // dialog.
            TestEnv.api.setUpdate(3, "1.2", false);
            click(root.findViewById(R.id.fl_check_update));
            TestEnv.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && "有更新 v1.2".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));

            click(root.findViewById(R.id.fl_feedback));
            assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr"));
            click(root.findViewById(R.id.tv_all));
            assertEquals(CollectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // In finally so later tests see no update again, even when an assertion above fails.
            TestEnv.api.setUpdate(2, "1.1", false);
            controller.pause().stop().destroy();
        }
    }

    /** Clicks, then lets the debounced click listeners settle. */
    private static void click(View view) {
        view.performClick();
        TestEnv.idle(30);
    }
}
