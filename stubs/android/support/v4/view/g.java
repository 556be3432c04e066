// Stand-in for the Android support library class android.support.v4.view.g (the obfuscated
// MenuItemCompat), handing on to the framework MenuItem.
package android.support.v4.view;

import android.view.MenuItem;

public class g {
    /** Obfuscated collapseActionView. */
    public static boolean a(MenuItem item) {
        return item != null && item.collapseActionView();
    }

    /** Obfuscated expandActionView. */
    public static boolean b(MenuItem item) {
        return item != null && item.expandActionView();
    }
}
