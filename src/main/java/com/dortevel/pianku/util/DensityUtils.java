/*
 * Converts dp to pixels by multiplying by the app's display density and rounding, so 10dp at
 * density 1.5 gives 15px.
 */
package com.dortevel.pianku.util;

public final class DensityUtils {

    public static int dp2px(float dp) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
