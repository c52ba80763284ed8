// Stand-in for GSYVideoPlayer's Debuger: writes the player's log lines to logcat.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/**
 * Logs every line, while the library's Debuger stays silent until Debuger.enable() is called.
 */
public class Debuger {

    public static void printfLog(String log) {
        Log.d("GSYVideoPlayer", log);
    }
}
