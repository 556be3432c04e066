package com.bravetia.rusv.russianbible.app2021;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Tells the kinds of link a web screen meets apart and gives their readable forms.
 */
public final class UriUtils {
    /** Longest display text a message shows in full. */
    private static final int MAX_DISPLAY_LENGTH = 64;

    private UriUtils() {
    }

    /** True for a link to a screen of the app itself, such as andromo://Htmlarchive_.../page.html. */
    public static boolean isAppLink(Uri uri) {
        // A uri without a scheme gives false. This comparison is case-sensitive, unlike the one in
        // shouldLoadInWebView.
        return "andromo".equals(uri.getScheme());
    }

    /** True for a page the WebView loads itself: a web page or a file, such as an archive page. */
    public static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        // equalsIgnoreCase accepts null, so a uri without a scheme gives false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /** The link as a reader sees it, with its escapes decoded. */
    public static String toDisplayString(Uri uri) {
        // The decoded text is only for showing and may not parse back to the same uri.
        return Uri.decode(uri.toString());
    }

    /** Cuts a display text that is too long for a message, ending it with an ellipsis. */
    public static String shortenForDisplay(String text) {
        if (text == null || text.length() <= MAX_DISPLAY_LENGTH) {
            return text;
        }
        // 63 characters plus the ellipsis keep the result at 64, so a 100-character text becomes
        // 64.
        return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }

    /**
     * A tel: link as the dialer takes it: the number alone, without "//", spaces, dashes or
     * brackets; e.g. tel://+7 (495) 123-45-67 gives tel:+74951234567.
     */
    public static Uri normalizePhoneUri(Uri uri) {
        String number = uri.getSchemeSpecificPart();
        if (number.startsWith("//")) {
            number = number.substring(2);
        }
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(number), null);
    }
}
