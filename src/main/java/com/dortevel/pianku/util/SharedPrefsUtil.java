/*
 * Wraps SharedPreferences files by name and keeps one wrapper per file name in a static map, so
 * repeated lookups reuse it. Blank names map to "spUtils". Every put or remove writes in the
 * background with apply, unless now is true, which uses the blocking commit.
 */
package com.dortevel.pianku.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ApplySharedPref")
public final class SharedPrefsUtil {
    private static final Map<String, SharedPrefsUtil> instanceCache = new HashMap<>();
    private SharedPreferences prefs;

    public static SharedPrefsUtil getDefault() {
        // An empty name counts as blank, so this resolves to the same "spUtils" file as any blank
        // name.
        return getInstance("", Context.MODE_PRIVATE);
    }

    public static SharedPrefsUtil getInstance(String spName) {
        return getInstance(spName, Context.MODE_PRIVATE);
    }

    /**
     * The mode takes effect only on the first call for a name; later calls get the cached wrapper
     * whatever mode they pass. The map is checked again inside the lock before a new wrapper is
     * created.
     */
    public static SharedPrefsUtil getInstance(String spName, int mode) {
        SharedPrefsUtil instance;
        if (isBlank(spName)) spName = "spUtils";
        instance = instanceCache.get(spName);
        if (instance == null) {
            synchronized (SharedPrefsUtil.class) {
                instance = instanceCache.get(spName);
                if (instance == null) {
                    instance = new SharedPrefsUtil(spName, mode);
                    instanceCache.put(spName, instance);
                }
            }
        }
        return instance;
    }

    private SharedPrefsUtil(String spName, int mode) {
        prefs = AppContext.getContext().getSharedPreferences(spName, mode);
    }

    public void putString(String key, String value) {
        putString(key, value, false);
    }

    public void putString(String key, String value, boolean now) {
        if (now) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Falls back to an empty string rather than null when the key is absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean now) {
        if (now) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        remove(key, false);
    }

    public void remove(String key, boolean now) {
        if (now) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * True for null or whitespace-only names, such as " \t", and for the empty string, where the
     * loop runs zero times.
     */
    private static boolean isBlank(String str) {
        if (str == null) return true;
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
