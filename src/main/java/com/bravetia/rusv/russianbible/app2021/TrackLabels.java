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

    /** Handles the shared menu items; Home goes back. False for any other item. */
    public static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
        // Home is the action bar's up button, and it is handled as back.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    /** The index of the given screen in the dashboard's list, -1 when it is not listed. */
    public static int getDefaultIndex(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        String name = context.getClass().getName();
        for (int i = 0; i < classes.length; i++) {
            // getPackageName() is the application id, so a match needs the screen class to sit in
            // a Java package of that same name.
            if (name.equals(context.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The title of the dashboard's screen at index, or the app's name for an index out of range. */
    public static String getLabel(Context context, int index) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        if (index >= 0 && index < classes.length) {
            // The title string is looked up by the name <entry>_activity_title. getIdentifier
            // gives 0 when no such string exists, and then the app name is used.
            int title = context.getResources().getIdentifier(classes[index] + "_activity_title", "string",
                    context.getPackageName());
            if (title != 0) {
                return context.getString(title);
            }
        }
        return context.getString(R.string.app_name);
    }
}
