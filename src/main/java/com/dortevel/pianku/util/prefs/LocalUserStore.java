/*
 * Stores a HostResult as JSON under PK_USER in the default preferences, and mirrors the last saved
 * or loaded value in a static field.
 */
package com.dortevel.pianku.util.prefs;

import com.google.gson.Gson;
import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.util.SharedPrefsUtil;
import com.dortevel.pianku.util.StringUtil;

public class LocalUserStore {
    private static HostResult cached = null;
    public static void save(HostResult hostResult) {
        cached = hostResult;
        SharedPrefsUtil.getDefault().putString("PK_USER", new Gson().toJson(hostResult));
    }

    public static HostResult load() {
        // A blank value returns null without clearing cached. Malformed JSON is not caught here,
        // so Gson's exception reaches the caller.
        String jsonString = SharedPrefsUtil.getDefault().getString("PK_USER");
        if (StringUtil.isBlank(jsonString)) {
            return null;
        }
        cached = new Gson().fromJson(jsonString, HostResult.class);
        return cached;
    }
}
