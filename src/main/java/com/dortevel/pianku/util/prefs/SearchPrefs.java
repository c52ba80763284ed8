/*
 * Keeps search history as one string with "@#@" between entries. Callers do the joining before
 * saveHistory.
 */
package com.dortevel.pianku.util.prefs;

import com.dortevel.pianku.util.SharedPrefsUtil;
import com.dortevel.pianku.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchPrefs {

    public static void saveHistory(String value) {
        SharedPrefsUtil.getInstance("search").putString("HISTORY_NEW", value);
    }

    public static List<String> getHistory() {
        String value = SharedPrefsUtil.getInstance("search").getString("HISTORY_NEW");
        if (StringUtil.isBlank(value)) {
            return Collections.emptyList();
        } else {
            // The limit of 10 caps the list at ten items, and the last item keeps any remainder
            // unsplit. For example, 12 stored entries give 10 items, and the tenth still contains
            // three entries with their separators. The list is fixed-size, and the empty list is
            // immutable.
            return Arrays.asList(value.split("@#@", 10));
        }
    }
    public static void clearHistory() {
        SharedPrefsUtil.getInstance("search").remove("HISTORY_NEW");
    }
}
