package com.bravetia.rusv.russianbible.app2021;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Turns the links of a web screen into the URIs that other apps are started with.
 */
public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * The URI to start an app with for a special link. The request code tells the kind of link
     * (5432 dial, message and store links, 5418 mail and map links, 5383 video links); the link
     * itself is handed on as it is.
     */
    public static Uri prepareUri(Uri uri, int requestCode) {
        // The request code does not change the result; every link is returned unchanged.
        return uri;
    }

    /**
     * The URI an outside app opens for a link: an intent: link gives the data of its intent, any
     * other link is itself.
     *
     * @throws IllegalArgumentException when an intent: link cannot be read or carries no data
     */
    public static Uri toExternalUri(Uri uri) {
        // A null scheme, or "INTENT" in other case, does not match, so such a link is returned as
        // it is.
        if (!"intent".equals(uri.getScheme())) {
            return uri;
        }
        try {
            // Parses the intent:...#Intent;...;end form; its data is the part before '#'.
            Uri data = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
            if (data == null) {
                throw new IllegalArgumentException("No data in " + uri);
            }
            return data;
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
