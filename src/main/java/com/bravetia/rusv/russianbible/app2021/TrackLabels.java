package com.bravetia.rusv.russianbible.app2021;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

/**
 * The app's labels and the menu items that every screen shares.
 */
public final class TrackLabels {
    private TrackLabels() {
    }

    /** Index of the label a screen uses when it has none of its own. */
    public static int getDefaultIndex(Context context) {
        return 0;
    }

    /** Handles the shared menu items; Home goes back. False for any other item. */
    public static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
