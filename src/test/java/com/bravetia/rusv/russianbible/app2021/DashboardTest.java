/*
 * Opens MainActivity and walks its tile grid, whose order follows the activity_000_classes array.
 * Every tile must show its screen's title and start that screen, each web screen must load its
 * archive's index page, and each audio screen must list tracks and play the first one tapped.
 * Robolectric does not run started services by itself, so runStartedServices hands their intents
 * on by hand.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /** The launcher lists every joined screen by its title, and a tile opens its screen. */
    @Test
    public void listsTheScreensAndOpensEach() {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        ViewGroup grid = dashboard.findViewById(R.id.recycler);
        // There is one tile per listed class, in the array's order, so tile i belongs to names[i].
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            // A missing <name>_activity_title string gives id 0, and getString then throws, which
            // fails the test.
            int titleId = dashboard.getResources().getIdentifier(names[i] + "_activity_title", "string", dashboard.getPackageName());
            assertEquals(dashboard.getString(titleId), ((TextView) grid.getChildAt(i)).getText().toString());
            grid.getChildAt(i).performClick();
            Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
            assertEquals(dashboard.getPackageName() + "." + names[i], started.getComponent().getClassName());
        }
    }

    /** Each web screen, opened from the dashboard, loads its archive's page. */
    @Test
    public void webScreensLoadTheirArchivePages() throws Exception {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        ViewGroup grid = dashboard.findViewById(R.id.recycler);
        for (int i = 0; i < names.length; i++) {
            // Only Htmlarchive_ screens have a WebView to check; other tiles are skipped but keep
            // their index in the grid.
            if (!names[i].startsWith("Htmlarchive_")) {
                continue;
            }
            grid.getChildAt(i).performClick();
            Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
            // The screen is built with the very intent the tile started, so any extras it carries
            // reach the activity.
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            WebView web = screen.findViewById(R.id.webView1);
            assertEquals("file:///android_asset/" + names[i] + "/index.html", Shadows.shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Each audio screen, opened from the dashboard, lists its tracks and plays the one tapped. */
    @Test
    public void audioScreensListTheirTracksAndPlayTheOneTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every data source reports a 1000 ms duration with no preparation delay, so the shadow
        // player can prepare and start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        ViewGroup grid = dashboard.findViewById(R.id.recycler);
        for (int i = 0; i < names.length; i++) {
            if (!names[i].startsWith("Shoutcastradio_")) {
                continue;
            }
            // Each screen gets a fresh AudioService whose binder is the one bindService returns,
            // so the screen talks to this instance.
            AudioService service = Robolectric.buildService(AudioService.class).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                    service.onBind(new Intent(app, AudioService.class)));
            grid.getChildAt(i).performClick();
            Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            // Runs the playlist load the screen started, so that its list has rows to tap.
            runStartedServices(service);
            ViewGroup list = screen.findViewById(R.id.recycler);
            assertTrue(names[i], list.getChildCount() > 0);
            list.getChildAt(0).performClick();
            // The tap's play intent reaches the service only here.
            runStartedServices(service);
            assertEquals(names[i], AudioService.PlaybackState.Playing, service.getPlaybackState());
            service.onDestroy();
        }
    }

    /** Hands the intents the app started to the audio service and the playlist managers, as Android would. */
    private static void runStartedServices(AudioService service) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first lets work the screen posted to the main thread start its services before
        // the queue is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Drains every started intent; intents for neither the audio service nor a playlist
        // manager are dropped.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Audio intents go to the caller's instance rather than a new one, so the state
                // they build up stays visible to the caller.
                service.onStartCommand(intent, 0, 1);
            } else if (name.endsWith("_PlaylistManager")) {
                IntentService manager = Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), intent).create().get();
                // onHandleIntent is protected in IntentService, so it is found there by reflection
                // and made accessible; invoke still runs the manager's own override.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, intent);
            }
            // Idling after each intent delivers what that intent posted, which may start further
            // services for the loop to pick up.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
