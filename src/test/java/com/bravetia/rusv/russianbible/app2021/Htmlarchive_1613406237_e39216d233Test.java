/*
 * Opens one HTML-archive screen from a hand-built intent and checks which asset URL it loads for a
 * given NAVIGATION_PAGE extra. loaded() builds and sets up a fresh activity on each call, then
 * returns the last URL its WebView loaded.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class Htmlarchive_1613406237_e39216d233Test {
    private static final String ROOT = "file:///android_asset/Htmlarchive_1613406237_e39216d233";

    private static String loaded(Intent intent) {
        Htmlarchive_1613406237_e39216d233 screen = Robolectric.buildActivity(Htmlarchive_1613406237_e39216d233.class, intent).setup().get();
        return Shadows.shadowOf(screen.webView).getLastLoadedUrl();
    }

    /** A navigation page whose path leaves the archive folder is refused and the default page loads. */
    @Test
    public void navigationPageMustStayInTheArchive() {
        String extra = "com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Htmlarchive_1613406237_e39216d233.class);
        // Both paths reach above the archive folder once their dot segments are resolved, so each
        // must fall back to index.html.
        for (String page : new String[] {"/../secret.html", "/a/../../b.html"}) {
            assertEquals(ROOT + "/index.html", loaded(intent.putExtra(extra, page)));
        }
        // A path that dips into a subfolder and comes back stays inside the archive, so it is
        // accepted, and the URL is loaded with its dot segments as given rather than normalized.
        assertEquals(ROOT + "/a/../page2.html", loaded(intent.putExtra(extra, "/a/../page2.html")));
    }
}
