package com.bravetia.rusv.russianbible.app2021;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds and starts the intents that hand links on to other apps.
 */
public final class IntentHelper {
    private IntentHelper() {
    }

    /** Shares the app: its name and its store page, as plain text. */
    public static Intent createShareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        return Intent.createChooser(intent, activity.getString(R.string.options_menu_share));
    }
}
