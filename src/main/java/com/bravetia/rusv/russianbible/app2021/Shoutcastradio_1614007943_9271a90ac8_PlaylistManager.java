/*
 * Handles playlist intents one at a time on the IntentService worker thread. A load reads a saved
 * playlist and checks its age, an expand builds a full playlist from four string-array resources,
 * and a save writes a playlist to a file. Results go out as local broadcasts. Each step's
 * PlaylistStatus is kept in a field and in private shared preferences, where getStatus and the
 * isBusy helpers read it from any component. The static currentPlaylist is set by the loaded and
 * expanded broadcasts and read by expand and save, while cancel intents are caught in
 * onStartCommand so they can stop work already running.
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

/**
 * Runs on a background thread, loads, saves and resolves Playlists.
 */
public class Shoutcastradio_1614007943_9271a90ac8_PlaylistManager extends IntentService {
    /**
     * Created in onCreate; every broadcast helper sends through it, so results stay inside the app
     * process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * These fields are written on the worker thread and read on the main thread in onStartCommand
     * and onDestroy, hence volatile; each load and each save replaces playlistLoader.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Static, so it is shared by all instances and outlives a destroyed service between intents;
     * expand and save work on whatever it holds when they run.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status; the error and not-loaded broadcasts report its name, so
     * it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never reset, so any later load or expand handled by the same
     * instance reports cancellation.
     */
    private volatile boolean cancelled;

    private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.ERROR";
    /**
     * Private preferences file holding a single key, STATUS, written by putStatus.
     */
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager";
    private static final String STATUS = "STATUS";

    public Shoutcastradio_1614007943_9271a90ac8_PlaylistManager() {
        super("Shoutcastradio_1614007943_9271a90ac8_PlaylistManager");
    }

    /**
     * Returns the common prefix of every ACTION_ and BROADCAST_ string so receivers can match them
     * by prefix; the EXTRA_ keys use a shorter prefix and do not share it.
     */
    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.";
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the freshness test in loadPlaylist, so any readable file is
        // accepted whatever its timestamp; the one-day default applies only when this extra is
        // absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads preferences rather than the field, so callers can query status without a service
     * instance; a missing key gives UNKNOWN, and valueOf throws if the stored text is not an enum
     * name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any intent is handled, since every broadcast helper dereferences it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The field is updated first, then preferences, so in-process readers and getStatus both see
     * the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so isBusyLoading reports true
            // for the whole request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    (1000 * 60 * 60 * 24)); // a day
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // loadPlaylist leaves status as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still
            // LOADING if the loader ended cancelled or failed without throwing.
            Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
            // Cancellation is checked after loading returns, via the service flag or either
            // worker, so a cancelled load is never announced even if a playlist came back.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                    || (playlistBuilder != null && playlistBuilder.isCancelled()) ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                // AudioService is told first; broadcastPlaylistLoaded then makes the playlist
                // current.
                AudioService.onPlaylistLoaded(playlist);
                broadcastPlaylistLoaded(playlist, filename);
            } else {
                // For example, with the one-day default a file two days old leaves status STALE
                // and a null playlist, so this broadcast carries "STALE".
                broadcastPlaylistNotLoaded(status, filename);
            }
            return;
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the static current playlist, which a previous load or
            // setCurrentPlaylist must have set.
            Playlist unexpanded = currentPlaylist;
            String playlistId = null;
            if (unexpanded != null) {
                playlistId = unexpanded.id;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Each of these four extras must name a string-array resource; 0 is not a valid
            // resource id, so getStringArray would throw if one were omitted.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename disables saving, but a null one passes this test and reaches
            // savePlaylist, which then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded = null;
            // Early exit if a cancel arrived before this intent started building.
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, unexpanded.id);
                return;
            } else if (unexpanded != null) {
                Resources res = getResources();
                if (res != null) {
                    // A fresh builder per expand, stored in the field so onStartCommand or
                    // onDestroy can cancel it mid-build; the unexpanded playlist's metadata is
                    // copied onto it below.
                    playlistBuilder = new Playlist.PlaylistBuilder(unexpanded.id, unexpanded.title);
                    if (playlistBuilder != null) {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        playlistBuilder.description = unexpanded.description;
                        playlistBuilder.genre = unexpanded.genre;
                        playlistBuilder.author = unexpanded.author;
                        playlistBuilder.image = unexpanded.image;
                        expanded = playlistBuilder.addTracks(files, titles,
                                descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after build because cancel may be called on the builder from the main thread
            // while addTracks or build runs.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told about the expanded playlist before the broadcast makes it
                // currentPlaylist.
                AudioService.onPlaylistExpanded(expanded);
                broadcastPlaylistExpanded(expanded);
                // Saving comes after the broadcast, so currentPlaylist already refers to the
                // expanded playlist when the file is written.
                if (saveAfterExpanding) {
                    savePlaylist(expanded, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING for a null
            // playlist or filename.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            return;
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so cancellation
        // reaches work already running on the worker; the cancel intent is still passed to super
        // and becomes a no-op in onHandleIntent.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                // The loader is cancelled by setting its state directly, whereas the builder
                // exposes cancel().
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistBuilder != null) {
                playlistBuilder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader in use for a save is left to finish when the service is destroyed; other
        // pending or running loader work is cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    // loads a playlist if it is fresh enough
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Replaces any earlier loader so a cancel targets this load.
        this.playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistLoader != null) {
            try {
                // The time is taken before reading, so age is measured from the start of the
                // request.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // Example: max age 86,400,000 ms and a timestamp 3,600,000 ms before now give
                    // age 3,600,000, so FRESH; a timestamp in the future gives a negative age,
                    // which counts as STALE unless max age is 0 or less.
                    long age = now - playlistLoader.timestamp;
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader wraps the playlist for writing and replaces the field, which is why onDestroy
        // spares a loader while status is SAVING.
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
        return;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist changes only when a broadcast is actually sent, so receivers calling
            // getCurrentPlaylist see the loaded playlist.
            currentPlaylist = playlist;
            i.putExtra(EXTRA_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistNotLoaded(PlaylistStatus status, String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers get the status as its enum name, which PlaylistStatus.valueOf can turn back
        // into a value.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(i);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status at call time, so each caller runs setStatus before broadcastError.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(i);
        }
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as busy for both loading and saving, since an expand builds a playlist and
     * may then save it.
     */
    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor ed = sp.edit();
        if (ed == null) {
            return;
        }
        ed.putString(key, status.name());
        // commit writes synchronously on the calling thread, so the new value is stored before
        // setStatus returns; its boolean result is ignored.
        ed.commit();
    }
}
