/*
 * Tests SearchActivity, first opened from the main screen's search icon. It covers suggestions
 * while typing, a submitted search that loads a second page on scroll, the server search log, and
 * opening a result's detail. The second test seeds ten history entries and checks blank input,
 * searching from history and from the keyboard, history reordering and clearing. Lists are read
 * through texts(), which accepts either TextView children or rows with a tv_name.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.http.api.UserService;
import com.dortevel.pianku.util.prefs.LocalUserStore;
import com.dortevel.pianku.util.prefs.SearchPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
    }

    @Test
    public void searchIconOpensSearchWithSuggestionsPagedResultsAndDetail() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.right_image).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = controller.get();

        // Typing without submitting is enough to fill rv_similar.
        search.et_search.setText("星");
        TestEnv.waitFor("suggestions", () -> texts(search.rv_similar).size() == 2);
        assertEquals(Arrays.asList("星海迷航", "星之守护者"), texts(search.rv_similar));

        search.et_search.setText("日本");
        // Submitting swaps the suggestion list for the result list.
        search.tv_search.performClick();
        TestEnv.waitFor("results", () -> !texts(search.rv_result).isEmpty());
        assertTrue(search.rv_result.isShown() && !search.rv_similar.isShown());
        assertEquals("第七频率", texts(search.rv_result).get(0));
        TestEnv.waitFor("search logged", () -> TestEnv.api.searchLog().contains("日本"));
        // Scrolling to the last row loads the next page; both pages together hold 7 movies.
        search.rv_result.scrollToPosition(search.adapter.getItemCount() - 1);
        TestEnv.waitFor("second page", () -> search.adapter.getData().size() == 7);
        assertEquals("机甲纪元", search.adapter.getData().get(6).getName());

        search.rv_result.scrollToPosition(0);
        // Idling after scrolling back lays out child 0 as the first result before it is clicked.
        TestEnv.idle(100);
        search.rv_result.getChildAt(0).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("第七频率", ((Movie) detail.getSerializableExtra("movie")).getName());
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void historyKeepsTenNewestOnceAndBlankKeywordSearchesNothing() {
        // A stored local user is awaited before the history test starts.
        new UserService().fetchLocalUser().subscribe();
        TestEnv.waitFor("local user", () -> LocalUserStore.load() != null);
        // Ten entries joined with "@#@", shown in the same order.
        SearchPrefs.saveHistory("a@#@b@#@c@#@d@#@e@#@f@#@g@#@h@#@i@#@j");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        assertTrue(search.ll_history.isShown());
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j"), texts(search.fl_history));

        int logged = TestEnv.api.searchLog().size();
        // A blank keyword shows a toast and adds nothing to the server log.
        search.et_search.setText("  ");
        search.tv_search.performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        search.fl_history.getChildAt(2).performClick();
        TestEnv.waitFor("history search logged", () -> TestEnv.api.searchLog().size() > logged);
        // The surrounding spaces are trimmed, so "新" is what gets logged.
        search.et_search.setText(" 新 ");
        search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.waitFor("typed search logged", () -> TestEnv.api.searchLog().size() > logged + 1);
        assertEquals(Arrays.asList("c", "新"), TestEnv.api.searchLog().subList(logged, TestEnv.api.searchLog().size()));
        search.et_search.setText("");
        // Searching c moves it to the front (c, a, b, d…j). Searching 新 is added in front and the
        // oldest entry, j, drops out, so ten remain. Clearing the text brings the history view
        // back.
        assertEquals(Arrays.asList("新", "c", "a", "b", "d", "e", "f", "g", "h", "i"), texts(search.fl_history));

        search.tv_clear.performClick();
        assertEquals(0, search.fl_history.getChildCount());
        assertTrue(!search.ll_history.isShown() && SearchPrefs.getHistory().isEmpty());
        controller.pause().stop().destroy();
    }

    /** The texts of a list's rows (their tv_name) or of a layout's TextViews. */
    private static List<String> texts(ViewGroup list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children that are neither TextViews nor hold a tv_name are skipped.
            TextView name = row instanceof TextView ? (TextView) row : row.findViewById(R.id.tv_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }
}
