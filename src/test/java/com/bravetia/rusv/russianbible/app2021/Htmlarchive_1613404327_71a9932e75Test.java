/*
 * Drives one HTML-archive screen under Robolectric, reached the way a user reaches it: a click on
 * its dashboard tile records an intent, and that intent is used to build and set up the screen.
 * The helpers open, web and started are shared by every test. Tests read the screen's webView
 * field, and through the shadow WebView its WebViewClient, WebChromeClient and DownloadListener;
 * started intents and toasts are read through the application's shadow. Together the tests pin
 * down link routing, the archive-only navigation-page rule, error retry, downloads, geolocation
 * refusal, refresh, and Back handling, including Back after the page renderer is gone.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Htmlarchive_1613404327_71a9932e75Test {
    /**
     * open() looks the tile up by this exact string in R.array.activity_000_classes. If the string
     * is absent, indexOf gives -1, getChildAt returns null and the click throws.
     */
    private static final String NAME = "Htmlarchive_1613404327_71a9932e75";
    /**
     * Pages load from the android_asset file URL, so every expected URL below is this root plus a
     * slash-prefixed path, for example ROOT + "/index.html" for the default page.
     */
    private static final String ROOT = "file:///android_asset/" + NAME;

    /** Opens the screen from its dashboard tile. */
    private static Htmlarchive_1613404327_71a9932e75 open() {
        // setup() takes the dashboard through create, start, resume and visible, so its recycler
        // holds tile views that can be clicked.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tile's index is the position of NAME in the class-name array. This assumes the
        // recycler's children follow the array's order and that the tile is among the laid-out
        // children.
        int tile = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(NAME);
        ((ViewGroup) dashboard.findViewById(R.id.recycler)).getChildAt(tile).performClick();
        // The click only records the intent on the dashboard's shadow; nothing runs until the
        // overload below builds the target activity from it.
        return open(Shadows.shadowOf(dashboard).getNextStartedActivity());
    }

    /**
     * Builds and sets up the screen from any intent, so a test can pass a hand-made
     * NAVIGATION_PAGE extra instead of the dashboard's intent.
     */
    private static Htmlarchive_1613404327_71a9932e75 open(Intent intent) {
        return Robolectric.buildActivity(Htmlarchive_1613404327_71a9932e75.class, intent).setup().get();
    }

    private static ShadowWebView web(Htmlarchive_1613404327_71a9932e75 screen) {
        // Shadows whatever the screen's webView field holds at call time. The shadow records loads
        // and history, and it exposes the clients the screen installed.
        return Shadows.shadowOf(screen.webView);
    }

    /**
     * Pops the next activity intent started through the application context. Each call consumes
     * one intent, so the loop below calls it exactly once per link.
     */
    private static Intent started() {
        return Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dashboard opens the archive's page, whose own links and web links stay in the WebView. */
    @Test
    public void opensItsArchivePageAndFollowsItsLinks() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        assertEquals(ROOT + "/index.html", web(screen).getLastLoadedUrl());
        WebViewClient client = web(screen).getWebViewClient();
        // A result of false means the WebView goes on to load the URL itself. Archive pages and
        // ordinary https links are therefore not handed to another app.
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, ROOT + "/page2.html"));
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, "https://example.org/"));
    }

    /** Each special link starts its kind of app; a missing app gives that link's message. */
    @Test
    public void specialLinksGoToTheirAppsOrShowTheirMessage() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        WebView view = screen.webView;
        WebViewClient client = web(screen).getWebViewClient();
        // Each row holds the link clicked, the action of the intent it must start, and the decoded
        // data. The tel row shows spaces and parentheses removed from the number, and the sms row
        // shows the body query dropped from the data.
        String[][] links = {
                {"tel:+1 (555) 0100", Intent.ACTION_DIAL, "tel:+15550100"},
                {"sms:+15550100?body=Hi%20there", Intent.ACTION_SENDTO, "sms:+15550100"},
                {"mailto:info@example.org", Intent.ACTION_VIEW, "mailto:info@example.org"},
                {"geo:55.75,37.61", Intent.ACTION_VIEW, "geo:55.75,37.61"},
                {"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x"},
        };
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(view, link[0]));
            Intent intent = started();
            assertEquals(link[1], intent.getAction());
            // Uri.decode undoes any percent-encoding in the data string, so the comparison holds
            // whether or not the intent's data is encoded.
            assertEquals(link[2], Uri.decode(intent.getDataString()));
        }
        // An andromo link naming this screen becomes an internal navigation. The path after the
        // screen name travels as the package-prefixed NAVIGATION_PAGE extra of a new activity
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "andromo://" + NAME + "/page2.html"));
        assertEquals("/page2.html", started().getStringExtra(screen.getPackageName() + ".NAVIGATION_PAGE"));
        assertTrue(client.shouldOverrideUrlLoading(view, "andromo://Nothing"));
        assertEquals("Failed to open andromo://Nothing", ShadowToast.getTextOfLatestToast());

        // From here on, startActivity fails for intents that no activity resolves, so the two
        // links below take their no-app paths. The tel link gets its own dialer message, and sms
        // gets the generic one.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(view, "tel:123");
        assertEquals(screen.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(view, "sms:123");
        assertEquals(screen.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    /** A page outside the archive is refused and the default page loads; one inside is shown. */
    @Test
    public void navigationPageMustStayInTheArchive() {
        String extra = "com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Htmlarchive_1613404327_71a9932e75.class);
        // Each path tries to climb out of the archive folder, the third with a backslash. Every
        // one of them must make the screen fall back to index.html.
        for (String page : new String[] {"/../secret.html", "/a/../../b.html", "/..\\secret.html"}) {
            // putExtra replaces the same key each time, so the one intent is reused with a new
            // page on each pass, and each open builds a fresh activity.
            assertEquals(ROOT + "/index.html", web(open(intent.putExtra(extra, page))).getLastLoadedUrl());
        }
        // A page inside the archive is loaded as ROOT plus the extra, unchanged.
        assertEquals(ROOT + "/page2.html", web(open(intent.putExtra(extra, "/page2.html"))).getLastLoadedUrl());
    }

    /** Only a failed load of the page itself blanks it and offers a retry, which loads it again. */
    @Test
    public void failedPageLoadOffersRetry() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        WebViewClient client = web(screen).getWebViewClient();
        String page = ROOT + "/page2.html";
        // Records page2 as the current page; failing URLs are compared against it.
        client.onPageStarted(screen.webView, page, null);
        // The failing URL is a stylesheet, not the started page, so no dialog may appear.
        client.onReceivedError(screen.webView, -2, "offline", ROOT + "/style.css");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client.onReceivedError(screen.webView, -2, "offline", page);
        // The failed page is replaced by about:blank before the dialog shows.
        assertEquals("about:blank", web(screen).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click queued before the last loaded URL is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(page, web(screen).getLastLoadedUrl());
    }

    /** A download is handed to an app that views its type. */
    @Test
    public void downloadGoesToAViewingApp() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        // The arguments are URL, user agent, content disposition, MIME type and length; only the
        // URL and the MIME type show up in the started intent.
        web(screen).getDownloadListener().onDownloadStart("https://example.org/a.pdf", "agent", "", "application/pdf", 10);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/a.pdf"), intent.getData());
        assertEquals("application/pdf", intent.getType());
    }

    /** A download that no app can view, nor open as a link, gives the message instead of a crash. */
    @Test
    public void downloadNoAppCanOpenShowsTheMessage() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        // With activity checking on, no app resolves the typed view intent or a plain link intent,
        // so the screen has to catch the failure and show a toast.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        web(screen).getDownloadListener().onDownloadStart("https://example.org/a.pdf", "agent", "", "application/pdf", 10);
        assertEquals(screen.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    /** With geolocation off in this screen, a page is refused the location even when the app may use it. */
    @Test
    public void geolocationPromptIsRefused() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        // The app holds both location permissions, so the refusal must come from the screen's own
        // setting and not from a missing grant.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // Stays null until the callback runs, so the final assert also fails if invoke is never
        // called.
        final Boolean[] allowed = {null};
        web(screen).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    /** Refresh loads the page last started, even after an error blanked the view. */
    @Test
    public void refreshReloadsTheCurrentPage() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        String page = ROOT + "/page2.html";
        // page2 is marked as started, then a direct load of about:blank replaces it, as an error
        // does. Refresh must return to page2 rather than reload about:blank.
        web(screen).getWebViewClient().onPageStarted(screen.webView, page, null);
        screen.webView.loadUrl("about:blank");
        Shadows.shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(page, web(screen).getLastLoadedUrl());
    }

    /** Back walks the page history before it leaves the screen. */
    @Test
    public void backGoesBackInThePageHistory() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        // Two history entries leave the WebView at page2 with index.html behind it, so exactly one
        // goBack is possible.
        web(screen).pushEntryToHistory(ROOT + "/index.html");
        web(screen).pushEntryToHistory(ROOT + "/page2.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed by going back in the WebView. The second, with nothing left
        // to go back to, must not call goBack again and is left to the activity.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web(screen).getGoBackInvocations());
        assertFalse(screen.webView.canGoBack());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web(screen).getGoBackInvocations());
    }

    /** After the page's renderer is gone, Back is left to the screen instead of crashing it. */
    @Test
    public void backAfterTheRendererIsGoneLeavesItToTheScreen() {
        Htmlarchive_1613404327_71a9932e75 screen = open();
        // Returning true means the screen handled the lost renderer; the null argument is the
        // crash detail. The screen must then drop its webView reference, and the later Back must
        // not touch it.
        assertTrue(web(screen).getWebViewClient().onRenderProcessGone(screen.webView, null));
        assertNull(screen.webView);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
