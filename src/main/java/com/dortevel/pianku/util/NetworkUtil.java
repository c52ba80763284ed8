/*
 * Two checks read by the code that hosts the hidden WebView. The first is a constant false. The
 * second depends only on the running API level.
 */
package com.dortevel.pianku.util;

import android.os.Build;

/**
 * Where the hidden WebView that loads a play page must live.
 */
public class NetworkUtil {
    /**
     * No version needs it on screen: a 1x1 view in the layout is enough.
     */
    public static boolean requiresVisibleWebView() {
        return false;
    }

    /**
     * From Android 10 (API 29) a page keeps loading only in a WebView attached to the layout.
     */
    public static boolean requiresAttachedWebView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
