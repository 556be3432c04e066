package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;

/**
 * Theme values: the dashboard grid's settings.
 */
public final class ThemeUtils {
    /** Preferred width of the whole grid, in dp, shared out between the base columns. */
    private static final int GRID_WIDTH_DP = 360;

    private ThemeUtils() {
    }

    /** Whether the grid widens its column count to fit the screen. */
    public static boolean isAdaptiveGrid(Context context) {
        return true;
    }

    /** Preferred total grid width in pixels. */
    public static int getGridWidth(Context context) {
        return Math.round(GRID_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }
}
