/*
 * Exercises the radio screen end to end. Each test starts from the dashboard tile click made in
 * openFromDashboard, with a real AudioService bound and a fixed media duration for every
 * MediaPlayer source. Robolectric does not run started services, so runStartedServices feeds their
 * intents to the shared audioService or to a new playlist manager after each action. Track-info
 * tests pick a context-menu item and poll showingTrackInfo while the lookup completes. Two tests
 * start a local ShoutcastServer on its default port serving src/main/assets, and stopServer shuts
 * it down along with the MediaPlayer static state.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shoutcast.ShoutcastServer;

/** Shoutcastradio_1614007364_d5c4853c17 opened from the dashboard, with its track info lookups. */
@RunWith(RobolectricTestRunner.class)
public class Shoutcastradio_1614007364_d5c4853c17Test {
    private static final String SCREEN = "Shoutcastradio_1614007364_d5c4853c17";
    /**
     * One instance per test. It is the screen's bind target and receives every AudioService start
     * intent, so the asserts read its state.
     */
    private AudioService audioService;
    /**
     * Kept so a test can recreate the same activity; screen must then be read from it again.
     */
    private ActivityController<Shoutcastradio_1614007364_d5c4853c17> controller;
    private Shoutcastradio_1614007364_d5c4853c17 screen;
    /**
     * Set only by tests that start a server; it stays null otherwise, which stopServer checks.
     */
    private ShoutcastServer server;

    @Before
    public void openFromDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
        // Every data source reports a 1000 ms duration and no preparation delay, so playback can
        // be prepared without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = main.findViewById(R.id.recycler);
        int tile = Arrays.asList(main.getResources().getStringArray(R.array.activity_000_classes)).indexOf(SCREEN);
        grid.getChildAt(tile).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(Shoutcastradio_1614007364_d5c4853c17.class, next).setup();
        screen = controller.get();
        // Runs the playlist and audio work the screen asked for on create, so the track list
        // exists before any test body runs.
        runStartedServices();
    }

    @After
    public void stopServer() {
        // The media info provider set in @Before is static, so it would otherwise carry into later
        // tests.
        ShadowMediaPlayer.resetStaticState();
        if (server != null) {
            server.stop();
        }
    }

    /** Hands the intents the app started to the services, as Android would, until none is left. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                // Called directly on this thread with flags 0 and startId 1, so the command is
                // handled before the looper is idled.
                audioService.onStartCommand(intent, 0, 1);
            } else if (intent.getComponent().getClassName().endsWith(SCREEN + "_PlaylistManager")) {
                Robolectric.buildService(Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class, intent)
                        .create().get().onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitForDialog() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time so
        // the lookup's result can reach the screen.
        for (int i = 0; i < 100 && !screen.showingTrackInfo; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.showingTrackInfo);
    }

    private void showTrackInfo(int position) throws InterruptedException {
        RoboMenuItem info = new RoboMenuItem(position);
        // Group 6 is the group the screen's context handler treats as track info, and the item id
        // is the track position.
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        shadowOf(Looper.getMainLooper()).idle();
        waitForDialog();
    }

    @Test
    public void listsItsTracksAndPlaysTheChosenOne() {
        ViewGroup list = screen.findViewById(R.id.recycler);
        // Three rows, used throughout as position 0 the bundled clip, 1 the live stream and 2 the
        // remote clip.
        assertEquals(3, list.getChildCount());
        assertEquals("Placeholder stream", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());

        list.getChildAt(0).performClick();
        runStartedServices();

        assertEquals("Placeholder clip", audioService.getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, audioService.getPlaybackState());
        assertEquals("Placeholder clip", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void controlsPauseStepAndStopAndShareTheRemoteTracksAddress() {
        ViewGroup list = screen.findViewById(R.id.recycler);
        // Position 2 is the remote clip, so the share text below carries its http address on the
        // local server port.
        list.getChildAt(2).performClick();
        runStartedServices();
        screen.findViewById(R.id.pause).performClick();
        runStartedServices();
        assertEquals(AudioService.PlaybackState.Paused, audioService.getPlaybackState());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals("Listening to Placeholder remote clip "
                + "http://localhost:8000/Shoutcastradio_1614007364_d5c4853c17/radio_playlist_79/placeholder_clip.mp3",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // From track 2, prev steps to track 1, the stream.
        screen.findViewById(R.id.prev).performClick();
        runStartedServices();
        assertEquals("Placeholder stream", audioService.getCurrentItem().title);
        screen.findViewById(R.id.stop).performClick();
        runStartedServices();
        assertEquals(AudioService.PlaybackState.Stopped, audioService.getPlaybackState());
    }

    @Test
    public void streamInfoComesFromItsShoutcastServer() throws Exception {
        server = ShoutcastServer.start(ShoutcastServer.DEFAULT_PORT, new File("src/main/assets"));
        try (Socket one = listen(); Socket two = listen()) {
            showTrackInfo(1);
        }
        // Only the end of the title is checked, so any text before the track name is allowed.
        assertTrue(screen.trackInfoTitle.endsWith("Placeholder stream"));
        assertTrue(screen.trackInfoShoutcast, screen.trackInfoShoutcast.contains("Listeners: 2 (1 unique)"));
        assertTrue(screen.trackInfoShoutcast.contains("Peak listeners: 2"));
        assertTrue(screen.trackInfoShoutcast.contains("Bitrate: 128 kbit/s"));
    }

    /** Connects a stream client to the stand-in and waits until it is served. */
    private static Socket listen() throws IOException {
        // Reading one byte blocks until the server starts answering, so the listener is counted
        // before the lookup runs.
        Socket client = new Socket("127.0.0.1", ShoutcastServer.DEFAULT_PORT);
        client.getOutputStream().write("GET /; HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        client.getInputStream().read();
        return client;
    }

    @Test
    public void streamWithoutServerStillShowsItsTitleAndIsAskedAgainLater() throws Exception {
        // No server is started here, so the stream's info lookup fails on the network.
        showTrackInfo(1);
        assertEquals("Placeholder stream", screen.trackInfoTitle);
        assertEquals("", screen.trackInfoShoutcast);
        // A network failure is not remembered as a bad page, so the next request tries again.
        assertEquals(null, screen.lastBadHtml);
    }

    @Test
    public void assetInfoComesFromTheBundledClipsTags() throws Exception {
        showTrackInfo(0);
        assertEquals("Placeholder artist", screen.trackInfoArtist);
        assertEquals("Placeholder album", screen.trackInfoAlbum);
        assertEquals("2021", screen.trackInfoYear);
        assertEquals("A short clip bundled with the app", screen.trackInfoDescription);
    }

    @Test
    public void shuffleTogglesAndRepeatCyclesWithTheService() {
        // Each click flips shuffle, off to on and then back to off, with a matching toast each
        // time.
        Playlist.ShuffleMode[] shuffles = {Playlist.ShuffleMode.SHUFFLE, Playlist.ShuffleMode.SEQUENTIAL};
        int[] shuffleTexts = {R.string.audio_shuffle_is_on, R.string.audio_shuffle_is_off};
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.indicator_shuffle).performClick();
            assertEquals(shuffles[i], audioService.getShuffleMode());
            assertEquals(screen.getString(shuffleTexts[i]), ShadowToast.getTextOfLatestToast());
        }
        // Repeat cycles through three modes and ends at off; the mode is read from the service's
        // private field.
        Playlist.RepeatMode[] repeats = {Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF};
        int[] repeatTexts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.indicator_repeat).performClick();
            assertEquals(repeats[i], ReflectionHelpers.getField(audioService, "repeatMode"));
            assertEquals(screen.getString(repeatTexts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void remoteInfoComesFromTheServedClipsTags() throws Exception {
        // Track 2's tags are read from the clip that the local server serves over HTTP.
        server = ShoutcastServer.start(ShoutcastServer.DEFAULT_PORT, new File("src/main/assets"));
        showTrackInfo(2);
        assertEquals("Placeholder artist", screen.trackInfoArtist);
        assertEquals("Placeholder album", screen.trackInfoAlbum);
        assertEquals("2021", screen.trackInfoYear);
    }

    @Test
    public void recreatingTheScreenDoesNotStartItsAutoPlayTrackAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // AutoPlayTrack 2 makes the screen start the remote clip on launch.
        Intent launch = new Intent(app, Shoutcastradio_1614007364_d5c4853c17.class).putExtra("AutoPlayTrack", 2);
        ActivityController<Shoutcastradio_1614007364_d5c4853c17> launched =
                Robolectric.buildActivity(Shoutcastradio_1614007364_d5c4853c17.class, launch).setup();
        runStartedServices();
        assertEquals("Placeholder remote clip", audioService.getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, audioService.getPlaybackState());
        launched.get().findViewById(R.id.stop).performClick();
        runStartedServices();

        // Recreating restores saved state. If the auto-play extra started playback again, the
        // state would no longer be Stopped.
        launched.recreate();
        runStartedServices();
        assertEquals(AudioService.PlaybackState.Stopped, audioService.getPlaybackState());
    }

    @Test
    public void aBundledTracksInfoLookupRestoredBeforeItsPlaylistStillShowsItsTags() throws Exception {
        List<Runnable> lookups = new ArrayList<>();
        // AsyncTask work is queued in lookups instead of run, so the lookup started before
        // recreate runs only once the new screen exists.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        // The progress dialog of a lookup of track 0, shown as a device shows it, so that it is
        // saved with the screen (Robolectric's showDialog keeps its dialogs out of the saved state).
        screen.pendingTrackItem = audioService.getPlaylist().getItem(0);
        // Calls Activity's own showDialog with id 3 and a null bundle, bypassing the shadow.
        Shadow.directlyOn(screen, Activity.class, "showDialog", ClassParameter.from(int.class, 3),
                ClassParameter.from(Bundle.class, null));
        controller.recreate();
        screen = controller.get();
        // The queued lookups run against the recreated screen before runStartedServices
        // re-delivers its playlist.
        lookups.forEach(Runnable::run);
        runStartedServices();
        waitForDialog();
        assertEquals("Placeholder artist", screen.trackInfoArtist);
        assertEquals("2021", screen.trackInfoYear);
    }
}
