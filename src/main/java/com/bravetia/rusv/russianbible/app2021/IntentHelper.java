package com.bravetia.rusv.russianbible.app2021;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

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
        // The chooser lets the user pick the app that shares.
        return Intent.createChooser(intent, activity.getString(R.string.options_menu_share));
    }

    /**
     * Opens the screen an app link names: andromo://&lt;screen class&gt;[/page], where the screen is
     * one of the app's screens (R.array.activity_000_classes) and the page, if any, is shown in
     * that screen's archive.
     *
     * @return false when the link names no screen of the app or the screen cannot be started
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        String screen = uri.getHost();
        // The host must equal one of the listed screen class names, so a link can open only the
        // app's own listed screens.
        if (screen == null || !Arrays.asList(activity.getResources().getStringArray(R.array.activity_000_classes)).contains(screen)) {
            return false;
        }
        Intent intent = new Intent();
        // Screen names are relative to the package, e.g. "X" starts <package>.X.
        intent.setClassName(activity, activity.getPackageName() + "." + screen);
        String page = uri.getPath();
        if (page != null && page.length() > 1) {
            intent.putExtra(activity.getPackageName() + ".NAVIGATION_PAGE", page);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a URL in whichever outside app views it.
     *
     * @throws ActivityNotFoundException when no app can
     */
    public static void openInExternalApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A message to write for an sms: or smsto: link, e.g. sms:+123?body=Hello: the number goes to
     * the messaging app under the link's own scheme and the body, if any, as the text.
     */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        // The encoded form keeps an escaped '?' (%3F) in the number from splitting it. For
        // example, sms:+123?body=Hello gives target "+123" and body "Hello".
        String target = uri.getEncodedSchemeSpecificPart();
        String body = null;
        int query = target.indexOf('?');
        if (query >= 0) {
            // Parses "?body=..." as a relative URI so that getQueryParameter decodes the body.
            body = Uri.parse(target.substring(query)).getQueryParameter("body");
            target = target.substring(0, query);
        }
        // The number is decoded only after splitting; fromParts encodes it again.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, Uri.decode(target), null));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        return intent;
    }
}
