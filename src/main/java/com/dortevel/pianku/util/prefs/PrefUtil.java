/*
 * Player settings in the "player" preferences: the bottom progress bar and the Wi-Fi warning both
 * default to true. Only the warning has a setter here.
 */
package com.dortevel.pianku.util.prefs;

import com.dortevel.pianku.util.SharedPrefsUtil;

public class PrefUtil {
    private static SharedPrefsUtil getPrefs() {
        return SharedPrefsUtil.getInstance("player");
    }

    public static boolean isBottomProgress() {
        return getPrefs().getBoolean("BOTTOM_PROGRESS", true);
    }

    public static boolean isWifiWarn() {
        return getPrefs().getBoolean("WIFI_WARN", true);
    }
    public static void setWifiWarn(boolean wifiWarn) {
        getPrefs().putBoolean("WIFI_WARN", wifiWarn);
    }
}
