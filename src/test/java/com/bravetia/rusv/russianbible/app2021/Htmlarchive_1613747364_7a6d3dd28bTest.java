/*
 * Checks, through shown(), that a fresh screen given a NAVIGATION_PAGE extra loads either that
 * page under the archive root or, when the path escapes the root, the default index.html.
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
public class Htmlarchive_1613747364_7a6d3dd28bTest {
    private static final String ROOT = "file:///android_asset/Htmlarchive_1613747364_7a6d3dd28b";

    private static String shown(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Htmlarchive_1613747364_7a6d3dd28b.class)
                .putExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE", page);
        Htmlarchive_1613747364_7a6d3dd28b screen = Robolectric.buildActivity(Htmlarchive_1613747364_7a6d3dd28b.class, intent).setup().get();
        return Shadows.shadowOf(screen.webView).getLastLoadedUrl();
    }

    /** A navigation page whose path climbs out of the archive, even encoded, gives the default page. */
    @Test
    public void navigationPageMustStayInTheArchive() {
        // Covers percent-escaped forms and a form with spaces around the dots and a backslash.
        // Each one must yield the default page.
        for (String page : new String[] {"/a/%2E%2E/b.html", "/..%2Fsecret.html", "/ .. \\secret.html"}) {
            assertEquals(ROOT + "/index.html", shown(page));
        }
        // Two dots that appear only in the query do not count as climbing out, and the query is
        // kept in the loaded URL.
        assertEquals(ROOT + "/page2.html?x=..", shown("/page2.html?x=.."));
    }
}
