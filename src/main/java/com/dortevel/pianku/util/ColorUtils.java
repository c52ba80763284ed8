/*
 * Resolves a color resource to its ARGB int through the application context.
 */
package com.dortevel.pianku.util;

import androidx.core.content.ContextCompat;

public class ColorUtils {
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppContext.getContext(), colorRes);
    }
}
