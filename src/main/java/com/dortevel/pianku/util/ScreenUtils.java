/*
 * Reports the full display size in pixels and the current orientation, using the application
 * context throughout. Width and height use the same lookup: the real display size on API 17 and
 * newer, the older getSize below that, and the resource DisplayMetrics when no WindowManager is
 * available.
 */
package com.dortevel.pianku.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public final class ScreenUtils {
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        // getRealSize includes system decoration areas such as the navigation bar. getSize
        // excludes them, so values on older APIs can be smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    /**
     * Reads the orientation from the resource configuration, so a square or undefined orientation
     * counts as not portrait.
     */
    public static boolean isPortrait() {
        return AppContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
