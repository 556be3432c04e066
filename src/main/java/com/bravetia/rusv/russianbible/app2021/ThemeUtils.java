package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme values: the dashboard grid's settings and the colours of the audio controls.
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
        // For example, density 2.0 gives 720 px and 1.5 gives 540 px.
        return Math.round(GRID_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    /** The style resource a theme attribute points to, or 0 when the theme does not set it. */
    public static int getAttributeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With true, references are followed, so resourceId is the final resource.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context with the given style laid over its theme. */
    public static Context createThemedContext(Context context, int styleRes) {
        return new ContextThemeWrapper(context, styleRes);
    }

    /** The theme's primary text colour: the colour of icons and text on the controls. */
    public static int getForegroundColor(Context context) {
        // 0xFF000000 is opaque black, used when the theme has no textColorPrimary.
        return resolveColor(context, android.R.attr.textColorPrimary, 0xFF000000);
    }

    /** The theme's accent colour, or fallbackColor when the theme does not set one. */
    public static int getSecondaryColor(Context context, int fallbackColor) {
        return resolveColor(context, android.R.attr.colorAccent, fallbackColor);
    }

    private static int resolveColor(Context context, int attr, int fallbackColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallbackColor;
        }
        // A direct colour value in any of the ARGB/RGB forms is used as it is.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // Otherwise the attribute points to a colour resource, and the default colour of its state
        // list is used. This overload of getColorStateList needs API 23.
        return value.resourceId != 0 ? context.getResources().getColorStateList(value.resourceId, context.getTheme()).getDefaultColor()
                : fallbackColor;
    }
}
