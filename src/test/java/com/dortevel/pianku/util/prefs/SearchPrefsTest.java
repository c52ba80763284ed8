/*
 * Checks SearchPrefs history: it starts empty, is saved as one string joined by @#@ and is read
 * back as a list.
 */
package com.dortevel.pianku.util.prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchPrefsTest {

    @Test
    public void historySplitsIntoTenAtMostAndClears() {
        assertTrue(SearchPrefs.getHistory().isEmpty());
        SearchPrefs.saveHistory("a@#@b@#@c@#@d@#@e@#@f@#@g@#@h@#@i@#@j@#@k");
        // Eleven parts give ten: the tenth keeps the rest unsplit, as a split with limit 10 would.
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j@#@k"), SearchPrefs.getHistory());
        SearchPrefs.saveHistory(" ");
        // A whitespace-only save reads back as an empty list.
        assertTrue(SearchPrefs.getHistory().isEmpty());
        SearchPrefs.saveHistory("a");
        SearchPrefs.clearHistory();
        assertTrue(SearchPrefs.getHistory().isEmpty());
    }
}
