package com.dortevel.pianku.util.prefs;

import com.dortevel.pianku.util.SharedPrefsUtil;
import com.dortevel.pianku.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchPrefs {

    public static void saveHistory(String value) {
        SharedPrefsUtil prefsUtil = SharedPrefsUtil.getInstance("search");
        prefsUtil.putString("HISTORY_NEW", value);
    }

    public static List<String> getHistory() {
        SharedPrefsUtil prefsUtil = SharedPrefsUtil.getInstance("search");
        String value = prefsUtil.getString("HISTORY_NEW");
        if (StringUtil.isBlank(value)) {
            return Collections.emptyList();
        } else {
            // History is one string joined by "@#@". The limit 10 caps the list at ten items, with
            // the remainder left in the last one. The returned list is fixed-size.
            String[] split = value.split("@#@", 10);
            return Arrays.asList(split);
        }
    }
    public static void clearHistory() {
        SharedPrefsUtil prefsUtil = SharedPrefsUtil.getInstance("search");
        prefsUtil.remove("HISTORY_NEW");
    }
}
