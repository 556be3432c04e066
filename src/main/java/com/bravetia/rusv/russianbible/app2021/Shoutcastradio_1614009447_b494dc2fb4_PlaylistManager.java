/*
 * An IntentService that loads, expands and saves a Playlist on its single worker thread, and
 * reports each outcome through local broadcasts and a status name saved in private
 * SharedPreferences. Callers send intents whose action picks the work in onHandleIntent. A load
 * reads a file through a PlaylistLoader. An expand rebuilds the current playlist from four
 * string-array resources with a PlaylistBuilder. A save writes the current playlist back to a
 * file. A loaded or expanded playlist is handed to AudioService and kept in a static field that
 * other code reads through getCurrentPlaylist. A cancel is acted on in onStartCommand on the main
 * thread, which marks the running loader or builder so the worker sees it after its blocking call
 * returns.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each short-lived service instance for as long as the process lives;
     * an expand needs a playlist placed here by an earlier load.
     */
    private static Playlist currentPlaylist = null;

    private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVED_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String TAG = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager";
    static final String STATUS = "STATUS";

    /**
     * Volatile because the worker thread creates these while onStartCommand and onDestroy read and
     * cancel them from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    /**
     * Kept in step with the stored preference by setStatus; broadcasts report this field, while
     * the static readers use the stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel action and not cleared in this class, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * The name given to super labels the worker thread that runs onHandleIntent.
     */
    public Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager() {
        super("Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here, before any queued intent is handled, because every broadcast below uses
        // it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }


    /**
     * A max age of 0 turns off the staleness check in loadPlaylistFile, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, a file older than 86400000 ms (24 hours) is treated as
                // stale.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null filename still reaches broadcastError, which then leaves out the filename
                // extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylistFile(filename, maxAgeMillis);
                    // Cancellation is checked first, so a playlist that loaded fully is still
                    // discarded if a cancel arrived meanwhile.
                    if (cancelled
                            || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        android.content.Intent localIntent = new android.content.Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra(EXTRA_STATUS, this.status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        this.localBroadcastManager.sendBroadcast(localIntent);
                    } else if (playlist != null) {
                        // AudioService receives the playlist before it becomes the current one and
                        // before listeners hear of it; the status stays FRESH, as set by
                        // loadPlaylistFile.
                        AudioService.onPlaylistLoaded(playlist);
                        android.content.Intent localIntent = new android.content.Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.localBroadcastManager.sendBroadcast(localIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding only rebuilds a playlist that an earlier load made current; with none
                // there is nothing to copy metadata from.
                Playlist originalPlaylist = getCurrentPlaylist();
                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist playlist = null;
                    String originalPlaylistId = originalPlaylist.id;
                    // Each of the four extras must name a string-array resource, because
                    // getStringArray is called with each value as given.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename does not block reading the flag; savePlaylist then rejects
                    // the null name and reports ERROR_SAVING.
                    if (!"".equals(saveFilename))
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVED_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The rebuilt playlist keeps the original id and title, copies the
                            // descriptive fields, and takes its tracks from the four parallel
                            // arrays.
                            playlistBuilder = new Playlist.PlaylistBuilder(originalPlaylist.id, originalPlaylist.title);
                            if (playlistBuilder != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistBuilder.description = originalPlaylist.description;
                                playlistBuilder.copyright = originalPlaylist.copyright;
                                playlistBuilder.author = originalPlaylist.author;
                                playlistBuilder.image = originalPlaylist.image;
                                playlist = playlistBuilder.addTracks(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Builder cancellation is tested before the null result, so a cancelled build
                    // is reported as CANCELLED_EXPANDING, not as an error.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else {
                        // If a save follows, savePlaylist replaces EXPANDED with SAVING and then
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            android.content.Intent localIntent = new android.content.Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.localBroadcastManager.sendBroadcast(localIntent);
                        }
                        if (saveAfterExpanding) savePlaylist(playlist, saveFilename);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current, so it depends on a successful load or expand
                // having run first.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Reports a missing playlist, a null filename or an empty filename alike as ERROR_SAVING. The
     * loader it creates is stored in the shared field, so a cancel can reach it too.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) return;
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private Playlist loadPlaylistFile(String filename, long maxAgeMillis) {

        // A fresh loader for each load, stored in the field so a cancel on the main thread can
        // mark this exact instance.
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // The time is taken before loading, so age is measured from the start of the
                // request. Example: a file stamped 30 minutes earlier gives 1,800,000 ms, within
                // one day. A stamp later than now gives a negative age and counts as stale.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled or failed load returns null without changing the status, which the
                // caller then tells apart.
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) return null;
                long ageMillis = now - playlistLoader.timestamp;
                if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    Playlist playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    return playlist;
                }
            } catch (java.io.FileNotFoundException fnfex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Stores the status in memory for broadcasts and in preferences for readStatus, which other
     * components can call without a reference to this service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the next step
                // runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. The stored string must be a PlaylistStatus
     * constant name, because valueOf throws IllegalArgumentException for any other value.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(STATUS)) {
                playlistStatus = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    /**
     * Like the other helpers below, this reports the last stored status, not whether the service
     * is running now.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Exposes the prefix shared by all actions and broadcasts, so other code can match these
     * names.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private void broadcastSaved(String filename) {
        android.content.Intent localIntent = new android.content.Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        this.localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Carries the current status so receivers can tell which step failed or was cancelled; the
     * filename and playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        android.content.Intent localIntent = new android.content.Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) localIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        this.localBroadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone, so the save is not marked
        // cancelled. A pending or running builder is still cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) playlistBuilder.cancel();
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService handles intents one at a time, so a cancel queued behind a running
            // load would wait until the load finished. Acting here on the main thread marks the
            // running loader and builder right away, then asks the service to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistBuilder != null) playlistBuilder.cancel();
                stopSelf();
            }
        }

        // The superclass still queues every intent, including a cancel, which then reaches
        // onHandleIntent and does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

}
