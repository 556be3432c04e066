/*
 * IntentService that loads, expands and saves one shared playlist on its worker thread, one queued
 * intent at a time. onHandleIntent dispatches on the action, calls loadPlaylist or savePlaylist or
 * builds an expanded copy, and records each step with setStatus, which keeps the status both in a
 * field and in private shared preferences. Results go out as local broadcasts that carry only the
 * file name and playlist id, while the object itself is shared through the static currentPlaylist.
 * A cancel request is acted on in onStartCommand on the main thread; it sets flags that the worker
 * thread checks after loading or building.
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

public class Shoutcastradio_1614010008_c4baa039b7_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance and is shared with other components in the
     * process. Set on each successful load or expand; EXPAND and SAVE read it, and fail with
     * ERROR_EXPANDING or ERROR_SAVING while it is null.
     */
    private static Playlist currentPlaylist;
    // Status of the current operation; it is also persisted to shared preferences so that
// other components can read it with the static status methods below.
    private volatile PlaylistStatus status;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Never reset, so once a cancel arrives, every later LOAD or EXPAND this same instance handles
     * ends as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.action.EXPAND";

    /**
     * Handled in onStartCommand before the intent is queued, so it acts while another intent is
     * still running.
     */
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.ERROR";


    /**
     * Key under which the status enum name is stored in the STATUS_PREFS preferences.
     */
    private static final String STATUS = "STATUS";

    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 86400000 ms is 24 hours; used only when a LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Name of the preferences file holding the status; getPrefix appends a dot to it.
     */
    private static final String STATUS_PREFS = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager";

    /**
     * Builds a LOAD intent for the given file; because it stores a max age of 0, loads started
     * this way never end as STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent it = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.class);

        it.putExtra(EXTRA_FILENAME, filename);
        it.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check

        return it;
    }

//////////////////////////////////////////////////////
// status methods

    // persists the status so that it survives between component instances
    private void putStatus(String key, PlaylistStatus value) {
        // Called through setStatus, so it always runs on the worker thread.
        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // Stored as the enum name; readStatus turns it back with valueOf.
                editor.putString(key, value.name());
                // commit writes synchronously, which is acceptable off the main thread.
                editor.commit();
            }
        }
    }

    public static String getPrefix() {
        return STATUS_PREFS + '.';
    }

    // loads the persisted status
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the value any instance last wrote, so the static helpers below work without a
        // running service.
        SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);

        // A missing key gives UNKNOWN; a stored string that is no longer an enum name makes
        // valueOf throw IllegalArgumentException.
        if (prefs != null && prefs.contains(STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return PlaylistStatus.UNKNOWN;
    }

    /**
     * The field is updated first because broadcastError and broadcastPlaylistNotLoaded copy it
     * into EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * True only for LOADING or EXPANDING; SAVING does not count as active.
     */
    static boolean isActive(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Sends the current status field, so callers set the failure status before calling; filename
     * and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent it = new Intent();
        it.setAction(BROADCAST_ERROR);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            it.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            it.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(it);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent it = new Intent();
        it.setAction(BROADCAST_PLAYLIST_LOADED);
        it.addCategory(Intent.CATEGORY_DEFAULT);

        // The static is set before sending, so any receiver that calls getCurrentPlaylist gets
        // this playlist.
        setCurrentPlaylist(playlist);
// only the playlist id goes into the intent; receivers use
// getCurrentPlaylist() to get the object itself
        it.putExtra(EXTRA_FILENAME, filename);
        // Dereferences the playlist, so callers pass only a non-null one.
        it.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(it);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent it = new Intent();
        it.setAction(BROADCAST_PLAYLIST_SAVED);
        it.addCategory(Intent.CATEGORY_DEFAULT);

        it.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(it);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent it = new Intent();
        it.setAction(BROADCAST_PLAYLIST_EXPANDED);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
// only the playlist id goes into the intent; receivers use
// getCurrentPlaylist() to get the object itself
        it.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(it);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent it = new Intent();
        it.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        // After a null load, this is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
        // FRESH when getPlaylist gave null, or still LOADING when the loader failed without
        // throwing.
        it.putExtra(EXTRA_STATUS, status.name());
        it.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(it);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Broadcasts stay inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.this);
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread and may overlap onHandleIntent. A loader is not marked cancelled
        // while a save is in progress; otherwise a pending or running loader is marked CANCELLED
        // by setting its state directly.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        // A pending or running expander is cancelled, and onHandleIntent then reports
        // CANCELLED_EXPANDING.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }

        super.onDestroy();
    }

    public Shoutcastradio_1614010008_c4baa039b7_PlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Shoutcastradio_1614010008_c4baa039b7_PlaylistManager");

        // Only the in-memory status starts as UNKNOWN; the persisted value stays as it was until
        // the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Runs on the main thread for every start request, before the intent joins the worker queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // Ends the service so onDestroy runs, while the worker finds the cancel flags set
                // at its next check.
                stopSelf();
            }
        }

        // Every intent, including CANCEL, is still queued for onHandleIntent, which ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            Playlist loadedPlaylist = null;

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A LOAD intent from createLoadIntent carries 0; a missing extra falls back to 24
                // hours.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty name fails at once with ERROR_LOADING, without creating a
                // loader.
                if (filename != null && !"".equals(filename)) {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // The expander check also sees an expander left cancelled by an earlier EXPAND
                    // in this instance.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Overwrites any status loadPlaylist set, and discards a playlist even if
                        // it loaded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

// the status has already been updated by loadPlaylist() before the result is broadcast
                    if (loadedPlaylist != null) {
                        // AudioService gets the playlist before receivers are told.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                        broadcastPlaylistLoaded(filename, loadedPlaylist);
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // Comes from an earlier load or expand, or from setCurrentPlaylist.
                playlist = getCurrentPlaylist();

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Captured now because the local playlist may be replaced or set to null below,
                // and the error broadcasts still need its id.
                String playlistId = playlist.id;

                // All four ids must be supplied; with the default 0, getStringArray throws
                // Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty name is excluded, so a null filename still sets needToSave, and
                // savePlaylist then reports ERROR_SAVING.
                final boolean needToSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) &&
                        !"".equals(filename);

                // Checked before any resources are read, so a cancel that is already known skips
                // the build.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }

                if (playlist != null) {
                    Resources res = getResources();

                    if (res != null) {
                        // Stored in the field before building so onStartCommand or onDestroy can
                        // cancel it meanwhile.
                        expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                        if (expander != null) {
                            // The four arrays are parallel, so entry i of each describes one
                            // track.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);


                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expander.author = playlist.author;
                            expander.comment = playlist.comment;

                            // The built playlist replaces the local reference; the new object is
                            // what gets broadcast and saved.
                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        } else
                            playlist = null;
                    } else
                        playlist = null;
                }

                // Catches a cancel that arrived while the build ran.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (playlist != null) {
                    // Set before AudioService is told and before the broadcast.
                    setStatus(PlaylistStatus.EXPANDED);

// inform AudioService that the playlist has been expanded
                    AudioService.onPlaylistExpanded(playlist);

// the status is updated before the result is broadcast
                    if (playlist != null) {

                        broadcastPlaylistExpanded(playlist);
                    }

                    // savePlaylist moves the status on from EXPANDED to SAVING and then SAVED or
                    // ERROR_SAVING.
                    if (needToSave)
                        savePlaylist(playlist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                final Playlist playlist = getCurrentPlaylist();

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }


    /**
     * Returns null when loading is cancelled, fails, finds a stale file, hits a missing file or
     * throws an IOException; the status set here tells which case occurred.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Kept in the field so onStartCommand and onDestroy can mark it cancelled during load.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before loading, so the time the load takes is not counted in the age.
                final long now = System.currentTimeMillis();

                loader.load(Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;

                    // Example: with a 24-hour limit (86400000) and a timestamp 25 hours old, the
                    // age is 90000000 and the result is STALE; a timestamp in the future gives a
                    // negative age and is stale too, and a limit of 0 skips the check.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    playlist = loader.getPlaylist(Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.this);

                    setStatus(PlaylistStatus.FRESH); // update the status just before broadcasting
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any other I/O error is logged and reported as ERROR_LOADING.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // Rejects a missing playlist or name before the loader field is touched.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces any load loader in the field, and onDestroy leaves it alone while the status is
        // SAVING.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) return;

        try {
            loader.save(Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            // Returns on success; an IOException falls through to the error report below.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

}
