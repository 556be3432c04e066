/*
 * Drives the radio screen's playlist manager directly. Each test calls onHandleIntent with an
 * action and the full set of extras, idles the main looper so local broadcasts are delivered, and
 * reads back the status the manager stored. A receiver registered in @Before records each
 * broadcast as its action suffix followed by any STATUS extra, so tests can assert the exact order
 * of events. The static current playlist is shared across manager instances and is cleared before
 * each test.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The screen's playlist manager: load, stale and expand statuses, and a missing playlist. */
@RunWith(RobolectricTestRunner.class)
public class Shoutcastradio_1614007364_d5c4853c17_PlaylistManagerTest {
    /**
     * Actions and broadcasts both start with this prefix, followed by "action." or "broadcast."
     * and then the name.
     */
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.";
    private static final String EXTRA = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    private static final String FILE = "Shoutcastradio_1614007364_d5c4853c17_playlist.json";
    /**
     * One day in milliseconds, used as the maximum age for LOAD.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    private Shoutcastradio_1614007364_d5c4853c17_PlaylistManager manager;

    @Before
    public void startManager() {
        // The current playlist is static, so a value left by an earlier test would otherwise leak
        // into this one.
        Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.setCurrentPlaylist(null);
        manager = Robolectric.buildService(Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class).create().get();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" }) {
            filter.addAction(PREFIX + "broadcast." + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // Removes the prefix and "broadcast.", so an ERROR broadcast with status
                // ERROR_EXPANDING is recorded as "ERROR ERROR_EXPANDING".
                broadcasts.add(intent.getAction().substring(PREFIX.length() + "broadcast.".length()) + (status != null ? " " + status : ""));
            }
        }, filter);
    }

    /**
     * Runs one action on this thread with the screen's four track resource arrays and
     * SAVE_AFTER_EXPANDING set to true, then returns the status stored for the app.
     */
    private PlaylistStatus run(String action, long maxAge) {
        Intent intent = new Intent(PREFIX + "action." + action).putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        manager.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.getStatus(app);
    }

    private void expandSkeleton() {
        Playlist.PlaylistBuilder skeleton = new Playlist.PlaylistBuilder(app);
        // Only the asset folder and owner are set; EXPAND fills the tracks in from that folder
        // and, with saving on, must end as SAVED.
        skeleton.assetFolder = "Shoutcastradio_1614007364_d5c4853c17/radio_playlist_79";
        skeleton.ownerClassName = Shoutcastradio_1614007364_d5c4853c17.class.getName();
        Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.setCurrentPlaylist(skeleton.build());
        assertEquals(PlaylistStatus.SAVED, run("EXPAND", 0));
    }

    @Test
    public void expandedListIsSavedAndLoadsBackWhileFresh() {
        expandSkeleton();
        // Clearing the in-memory list makes LOAD read the saved file back.
        Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.setCurrentPlaylist(null);

        assertEquals(PlaylistStatus.FRESH, run("LOAD", DAY));

        Playlist loaded = Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, loaded.size());
        assertEquals("Shoutcastradio_1614007364_d5c4853c17/radio_playlist_79", loaded.assetFolder);
        // The loaded playlist's id is the owner class name given to the builder.
        assertEquals(Shoutcastradio_1614007364_d5c4853c17.class.getName(), loaded.id);
        assertEquals(true, loaded.getItem(1).type.isLiveStream());
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED]", broadcasts.toString());
    }

    @Test
    public void missingAndStaleFilesAreNotLoaded() throws Exception {
        assertEquals(PlaylistStatus.NOT_FOUND, run("LOAD", DAY));

        expandSkeleton();
        File file = app.getFileStreamPath(FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Backdating the saved timestamp by two days makes the file older than the one-day maximum
        // age.
        json.put("timestamp", System.currentTimeMillis() - 2 * DAY);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        // Only the broadcasts from the two loads below are compared.
        broadcasts.clear();

        assertEquals(PlaylistStatus.STALE, run("LOAD", DAY));
        // With no maximum age the same file still loads.
        assertEquals(PlaylistStatus.FRESH, run("LOAD", 0));
        assertEquals("[PLAYLIST_NOT_LOADED STALE, PLAYLIST_LOADED]", broadcasts.toString());
    }

    @Test
    public void expandingWithoutAPlaylistIsAnError() {
        assertEquals(PlaylistStatus.ERROR_EXPANDING, run("EXPAND", 0));
        assertEquals("[ERROR ERROR_EXPANDING]", broadcasts.toString());
    }

    @Test
    public void cancelledExpandIsReportedOnceAsCancelled() {
        Playlist.PlaylistBuilder skeleton = new Playlist.PlaylistBuilder(app);
        skeleton.ownerClassName = Shoutcastradio_1614007364_d5c4853c17.class.getName();
        Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.setCurrentPlaylist(skeleton.build());
        // A CANCEL given before EXPAND runs makes that EXPAND end as CANCELLED_EXPANDING, reported
        // by a single ERROR broadcast.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);

        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, run("EXPAND", 0));
        assertEquals("[ERROR CANCELLED_EXPANDING]", broadcasts.toString());
    }

    @Test
    public void cancelledLoadIsNotHandedToTheAudioService() {
        expandSkeleton();
        // The expanded list is handed to AudioService's static hook first, so a play request could
        // find a playlist if the cancelled load passed one on.
        AudioService.onPlaylistExpanded(Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.getCurrentPlaylist());
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);

        assertEquals(PlaylistStatus.CANCELLED_LOADING, run("LOAD", DAY));
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        // A play request for the screen's playlist id; because the load was cancelled, the service
        // must end up holding no playlist.
        audio.onStartCommand(new Intent(audio.getPlayAction()).putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                Shoutcastradio_1614007364_d5c4853c17.class.getName()), 0, 1);
        assertNull(audio.getPlaylist());
    }
}
