/*
 * Drives AudioService directly through onStartCommand with play and pause intents, and advances
 * Robolectric's main-looper clock so the shadow media player's position and completion move
 * forward. Each test gets a fresh service and a playlist built from the same resource arrays.
 * Before expecting playback, a test either sets that playlist on the service or hands it over
 * through onPlaylistLoaded.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** AudioService's own playback rules, on the placeholder tracks (1 s each) of Shoutcastradio_1614007364_d5c4853c17. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration with no preparation delay, so idling for
        // 1000 ms plays a track to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app).loadFromResources(app,
                R.array.Shoutcastradio_1614007364_d5c4853c17_track_files, R.array.Shoutcastradio_1614007364_d5c4853c17_track_titles,
                R.array.Shoutcastradio_1614007364_d5c4853c17_track_descriptions, R.array.Shoutcastradio_1614007364_d5c4853c17_track_types);
        builder.assetFolder = "Shoutcastradio_1614007364_d5c4853c17/radio_playlist_79";
        builder.ownerClassName = "test.Screen" + System.nanoTime();
        playlist = builder.build();
    }

    /**
     * Delivers the intent with start id 1, then advances the main looper by millis so that timed
     * playback work runs, such as a track's completion after 1000 ms.
     */
    private void send(Intent intent, long millis) {
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent play(int index) {
        return new Intent(service.getPlayAction()).putExtra(PREFIX + "extra.TRACK_INDEX", index);
    }

    @Test
    public void finishedTrackFollowsTheRepeatMode() {
        service.setPlaylist(playlist);
        // Track 2 runs for its full second, and under the default repeat mode the service ends
        // stopped.
        send(play(2), 1000);
        assertTrue(service.isStopped());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // Under ALL_TRACKS the end of track 2 wraps round to track 0, which keeps playing.
        send(play(2), 1000);
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // Another 1000 ms ends track 0, and ONE_TRACK restarts that track instead of moving on to
        // track 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void pausedTrackResumesWhereItWas() {
        service.setPlaylist(playlist);
        send(play(0), 400);
        // 2000 ms is longer than the whole track, so the service still being paused afterwards
        // shows that the paused player did not run on to its end.
        send(new Intent(service.getPauseAction()), 2000);
        assertTrue(service.isPaused());

        // A play of the same index resumes from the 400 ms reached before the pause rather than
        // from zero.
        send(play(0), 0);
        assertTrue(service.isPlaying());
        assertEquals(400, service.getCurrentPosition());
    }

    @Test
    public void playOfAListTheServiceLacksWaitsForItsLoad() {
        Intent load = new Intent(app, Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class);
        // No playlist is set, so the service fires the PendingIntent, which starts the playlist
        // manager, and stays stopped while it waits.
        send(play(1).putExtra(PREFIX + "extra.PLAYLIST_ID", playlist.id)
                .putExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 0, load, PendingIntent.FLAG_IMMUTABLE)), 0);
        assertEquals(load.getComponent(), shadowOf(app).getNextStartedService().getComponent());
        assertTrue(service.isStopped());

        // Handing over the loaded playlist lets the waiting play of index 1 go ahead.
        AudioService.onPlaylistLoaded(playlist);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playlist, service.getPlaylist());
        assertEquals("Placeholder stream", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void unplayableTrackReportsAnErrorAndStops() {
        // The shadow player throws an IOException when it is given item 2's address, so preparing
        // that track fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getItem(2).uri), new IOException("unreachable"));
        // A one-element array lets the anonymous receiver store the message for the assertion
        // below.
        final String[] message = new String[1];
        IntentFilter filter = new IntentFilter(PREFIX + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                message[0] = intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE");
            }
        }, filter);
        service.setPlaylist(playlist);
        send(play(2), 0);
        assertEquals("Could not play Placeholder remote clip", message[0]);
        assertTrue(service.isStopped());
    }
}
