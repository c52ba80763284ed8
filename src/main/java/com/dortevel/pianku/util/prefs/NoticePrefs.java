/*
 * One-way home hint switch that is true until disableHomeHint is called. Nothing here turns it
 * back on.
 */
package com.dortevel.pianku.util.prefs;

import com.dortevel.pianku.util.SharedPrefsUtil;

public class NoticePrefs {

    public static boolean isHomeHint(){
        return SharedPrefsUtil.getInstance("SETTING").getBoolean("HOME_HINT", true);
    }

    public static void disableHomeHint(){
        SharedPrefsUtil.getInstance("SETTING").putBoolean("HOME_HINT", false);
    }

}
