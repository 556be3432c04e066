// Stand-in for the Android support library class android.support.v4.view.MenuItemCompat, handing
// on to the framework MenuItem.
package android.support.v4.view;

import android.view.MenuItem;

public class MenuItemCompat {
    /**
     * A null item gives false here, where the support class would throw.
     */
    public static boolean collapseActionView(MenuItem item) {
        return item != null && item.collapseActionView();
    }

    public static boolean expandActionView(MenuItem item) {
        return item != null && item.expandActionView();
    }
}
