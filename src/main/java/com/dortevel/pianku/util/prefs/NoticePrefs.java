package com.dortevel.pianku.util.prefs;

import com.dortevel.pianku.util.SharedPrefsUtil;

public class NoticePrefs {

    /**
     * True until disableHomeHint runs. Nothing here sets it back.
     */
    public static boolean isHomeHint(){
        SharedPrefsUtil prefsUtil = SharedPrefsUtil.getInstance("SETTING");
        return prefsUtil.getBoolean("HOME_HINT", true);
    }

    public static void disableHomeHint(){
        SharedPrefsUtil prefsUtil = SharedPrefsUtil.getInstance("SETTING");
        prefsUtil.putBoolean("HOME_HINT", false);
    }

}
