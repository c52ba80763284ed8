/*
 * Stores the selected line's display name and URL in the "host" preferences.
 */
package com.dortevel.pianku.util.prefs;

import com.dortevel.pianku.util.SharedPrefsUtil;

public class HostPrefs {
    public static String getDefaultHostName() {
        // The fallback name matches the first label in the ConfigStore default hosts.
        return SharedPrefsUtil.getInstance("host").getString("DEFAULT_HOST_NAME", "线路一");
    }

    /**
     * The name and URL are written by separate calls, so keeping them paired is up to the caller.
     */
    public static void setDefaultHostName(String hostName) {
        SharedPrefsUtil.getInstance("host").putString("DEFAULT_HOST_NAME", hostName);
    }

    public static String getDefaultHost() {
        return SharedPrefsUtil.getInstance("host").getString("DEFAULT_HOST");
    }

    public static void setDefaultHost(String host) {
        SharedPrefsUtil.getInstance("host").putString("DEFAULT_HOST", host);
    }
}
