/*
 * Sends error messages to Android's error log under the caller's tag.
 */
package com.dortevel.pianku.util;

import android.util.Log;

public class LogUtils {
    public static void logError(String tag, String s) {
        Log.e(tag, s);
    }

    public static void logMessage(String s) {
    }
}
