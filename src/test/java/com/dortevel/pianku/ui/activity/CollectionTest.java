/*
 * Robolectric test of CollectionActivity against the TestEnv server. It seeds collections and
 * histories for a new user through HistoryApi, then drives the collections page through paging,
 * pull-to-refresh, tapping and long-press deletion, and the history page through tapping and
 * long-click deletion. Each UI result is checked against both the adapter data and the server's
 * record via TestEnv.api. seed waits for every seeding call to answer before the activity is
 * built, and longPress holds TestEnv.api's monitor while it presses.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.http.api.HistoryApi;
import com.dortevel.pianku.ui.adapter.MyCollAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.rxjava3.core.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private final HistoryApi api = new HistoryApi();

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
    }

    @Test
    public void collectionsAndHistoryPageRefreshDeleteAndOpen() {
        long uid = TestEnv.newUser();
        String site = TestEnv.site.url();
        // concatMap runs the 25 adds one after another, so 片1 is stored first and 片25 last.
        seed(Observable.range(1, 25).concatMap(i -> api.addCollect("片" + i, site + "/c.jpg", site + "/movie/" + i + ".html")), 25);
        seed(Observable.range(1, 2).concatMap(i -> api.addHistory("剧" + i, site + "/h.jpg", site + "/tv/" + i + ".html", "第1集", site + "/play/" + i + "-1-1.html")), 2);

        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        CollectionActivity activity = controller.get();
        try {
            View page = activity.fragments.get(0).getView();
            RecyclerView list = page.findViewById(R.id.recyclerView);
            MyCollAdapter adapter = (MyCollAdapter) list.getAdapter();
            // The first page holds 20 items, newest first, so 片25 leads.
            TestEnv.waitFor("first page", () -> adapter.getData().size() == 20);
            assertEquals("片25", adapter.getData().get(0).getTitle());
            // Scrolling to the last row asks for the next page; 25 items means the remaining 5
            // arrived, with 片1, the oldest, last.
            list.scrollToPosition(adapter.getItemCount() - 1);
            TestEnv.waitFor("second page", () -> adapter.getData().size() == 25);
            assertEquals("片1", adapter.getData().get(24).getTitle());

            seed(api.addCollect("片26", site + "/c.jpg", site + "/movie/26.html"), 1);
            list.scrollToPosition(0);
            TestEnv.idle(50);
            // The refresh listener is read from SwipeRefreshLayout's mListener field by reflection
            // and called directly, since no swipe gesture is simulated.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page.findViewById(R.id.refreshLayout), "mListener").onRefresh();
            TestEnv.waitFor("refreshed", () -> "片26".equals(adapter.getData().get(0).getTitle()));
            // A refresh reloads only the first page: 20 items again, now led by 片26, rather than
            // all 26.
            assertEquals(20, adapter.getData().size());

            TestEnv.idle(50);
            // Adapter position 1 opens data item 0 (片26), as the asserted URL shows, so row
            // positions run one ahead of data indexes.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(site + "/movie/26.html", ((Movie) intent.getSerializableExtra("movie")).getUrl());
            // The same row is long-pressed: 片26 must leave both the list and the server, leaving
            // 25, and the press must not also count as a tap.
            longPress(list.findViewHolderForAdapterPosition(1).itemView);
            TestEnv.waitFor("collect deleted", () -> !"片26".equals(adapter.getData().get(0).getTitle()));
            assertNull("the long press opened nothing", shadowOf(activity).getNextStartedActivity());
            assertEquals(25, TestEnv.api.collections(uid).size());
            assertFalse(TestEnv.api.collections(uid).stream().anyMatch(c -> c.title.equals("片26")));

            // Switches to the history tab without animation; its fragment view may be created
            // later, hence the wait.
            activity.viewPager.setCurrentItem(1, false);
            TestEnv.waitFor("history page", () -> activity.fragments.get(1).getView() != null);
            RecyclerView his = activity.fragments.get(1).getView().findViewById(R.id.recyclerView);
            MyCollAdapter hisAdapter = (MyCollAdapter) his.getAdapter();
            TestEnv.waitFor("history", () -> hisAdapter.getData().size() == 2);
            TestEnv.idle(50);
            // Position 1 is the newest history, 剧2, so the play URL is /play/2-1-1.html.
            his.findViewHolderForAdapterPosition(1).itemView.performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(site + "/play/2-1-1.html", intent.getStringExtra("url"));
            // Here a plain performLongClick is used; afterwards the server keeps only 剧1.
            his.findViewHolderForAdapterPosition(1).itemView.performLongClick();
            TestEnv.waitFor("history deleted", () -> hisAdapter.getData().size() == 1);
            assertEquals("剧1", TestEnv.api.histories(uid).get(0).title);
            assertEquals(1, TestEnv.api.histories(uid).size());
        } finally {
            // Teardown sits in finally so a failed assertion does not leave the activity running.
            controller.pause().stop().destroy();
        }
    }

    /** A finger held on the view past the long-press time, then lifted; the API answers only after that. */
    private static void longPress(View view) {
        // Down and up share one downTime so they form a single gesture, and the 100 ms margin
        // carries the hold past the long-press timeout.
        synchronized (TestEnv.api) {
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
            TestEnv.idle(ViewConfiguration.getLongPressTimeout() + 100);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            TestEnv.idle(50);
        }
    }

    /**
     * Counts every result the calls emit and waits until count is reached, so each call must emit
     * exactly once.
     */
    private static void seed(Observable<?> calls, int count) {
        AtomicLong done = new AtomicLong();
        calls.subscribe(r -> done.incrementAndGet());
        TestEnv.waitFor("seeded", () -> done.get() == count);
    }
}
