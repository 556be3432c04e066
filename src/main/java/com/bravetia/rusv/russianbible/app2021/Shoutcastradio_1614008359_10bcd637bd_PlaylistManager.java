/*
 * Loads playlist files, rebuilds ("expands") the current playlist from resource string arrays, and
 * saves playlists, reporting each outcome as a local broadcast. Every step records a
 * PlaylistStatus both in the volatile status field and in private shared preferences, so the
 * static helpers such as readStatus and isExpanding can query progress from other components
 * without binding to the service. The loaded or expanded playlist is kept in the static
 * mCurrentPlaylist, which EXPAND and SAVE read, so a successful LOAD or a call to
 * setCurrentPlaylist must come before them. Work intents run one at a time on the worker thread in
 * onHandleIntent, while a cancel intent is acted on at once in onStartCommand by flagging the
 * loader, the expander and the cancelled field.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService for loading/saving playlists.
 * IntentService ensures the tasks will be executed one at a time.
 */
public class Shoutcastradio_1614008359_10bcd637bd_PlaylistManager extends IntentService {

    /** Action for loading playlists (incl. expanding playlist stubs - if needed). */
    private static final String ACTION_LOAD =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.action.LOAD";

    /** Action for expanding compact playlists. */
    private static final String ACTION_EXPAND =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.action.EXPAND";

    /** Action for saving playlists into compact playlist stub files. */
    private static final String ACTION_SAVE =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.action.SAVE";

    /** Action for cancelling the loading or expanding. */
    private static final String ACTION_CANCEL =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.action.CANCEL";

    /** File name extra. */
    protected static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";

    /** Max age of a playlist to consider it as "fresh" (used in stubs). */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** Extra for track list resource id. */
    private static final String EXTRA_FILES_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";

    /** Extra for track titles resource id. */
    private static final String EXTRA_TITLES_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";

    /** Extra for track description resource id. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** Extra for track types resource id. */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Extra indicating whether a playlist needs to be saved after expanding */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Extra for playlist id. */
    protected static final String EXTRA_PLAYLIST_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";

    /** Extra for status. */
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";

    /** Default age of a playlist to consider it as "fresh" (used in playlist stubs). */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

    /**
     * Name of the private preferences file that holds the persisted status; getPrefix also builds
     * on it.
     */
    private static final String PREFS_NAME =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager";
    /**
     * Key under which the status is stored as its enum constant name.
     */
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Broadcast actions sent through LocalBroadcastManager, each with the DEFAULT category; the
     * error and not-loaded broadcasts also carry the status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so it is shared by every instance of the service and survives after the service
     * stops; LOAD and EXPAND replace it only on success.
     */
    private static Playlist mCurrentPlaylist;

    /**
     * Assigned in onCreate; every broadcast helper dereferences it, so broadcasts can only be sent
     * after onCreate has run.
     */
    private android.support.v4.content.LocalBroadcastManager mBroadcastManager;

    /**
     * These fields are written on the worker thread by onHandleIntent and read or changed from
     * onStartCommand and onDestroy on another thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a cancel intent and never reset here, so once true it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1614008359_10bcd637bd_PlaylistManager() {
        // Used to name the worker thread, important only for debugging.
        super("Shoutcastradio_1614008359_10bcd637bd_PlaylistManager");
    }


    /**
     * Keeps the in-memory field and the persisted copy in step, so the static readers and
     * broadcastError see the same value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    /**
     * Creates an intent that, when fired, will call {@link #onHandleIntent}
     * to handle the action ACTION_LOAD.
     *
     * @param context      The application context.
     * @param filename     The file name to load.
     * @return The created intent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Naming this class as the component makes the intent an explicit start of this service
        // with the LOAD action.
        Intent handlerIntent = new Intent(ACTION_LOAD, null, context,
            Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.class);
        handlerIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, which applies it only when
        // maxAgeMillis > 0.
        handlerIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return handlerIntent;
    }

    /**
     * Loads a playlist from file.
     *
     * @param filename      The filename to load the playlist from.
     * @param maxAgeMillis  Max age of the playlist (for stubs).
     * @return  The playlist instance.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in a field rather than a local so onStartCommand and onDestroy can mark it
        // cancelled while load is running.
        loader = new Playlist.PlaylistLoader();

        try {
            if (loader != null) {
                // The time is taken before the load, so the age is measured from when the request
                // started.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load leaves playlist null without changing status, so it
                // stays LOADING as set by onHandleIntent.
                if (!loader.isCancelled() && !(loader.isFailed())) {
                    long age = now - loader.timestamp;
                    // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // now, age exceeds the limit and the file counts as STALE; a negative age,
                    // from a timestamp in the future, is treated as stale too.
                    if (maxAgeMillis > 0 && (age < 0L || age > maxAgeMillis)) {
                        // Playlist file is stale; some files may be missing
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    }
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
        }
        catch (final FileNotFoundException fnfex) {
            // A missing file gives NOT_FOUND; this catch must come before the IOException one
            // because FileNotFoundException is a subclass and would otherwise be swallowed there.
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (final IOException ioex) {
            ioex.printStackTrace();
            playlist = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        // Null tells the caller to look at status for the reason: STALE, NOT_FOUND, ERROR_LOADING,
        // or still LOADING after a cancel or failure.
        return playlist;
    }

    /**
     * Reads the playlist status from the shared preferences.
     *
     * @param context  The application context.
     * @return The status.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // Stays UNKNOWN when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            String statusName = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            // The stored string comes from saveStatus via name(), so valueOf maps it back to the
            // same constant.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Returns the preferences name followed by a dot.
     */
    public static String getPrefix() {
        return PREFS_NAME + '.';
    }

    /**
     * Lets other components choose the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        mCurrentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips saving and falls through to the
     * ERROR_SAVING path.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        boolean isOK = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy, seeing status SAVING, will not cancel this
            // save.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    isOK = true;
                }
                catch (final IOException ioex) {
                    ioex.printStackTrace();
                }
            }
            else {
                return;
            }
        }

        // Reached on an IOException or on invalid arguments; the error broadcast then carries
        // ERROR_SAVING.
        if (!isOK) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * status must be non-null, as its name() is stored.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously, so the new status is readable before any broadcast
                // that follows.
                prefsEditor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, String playlistId) {
        final Intent intent = new Intent();
        // The status is read at send time, so callers set the error status before calling this.
        String errorStatus = status.name();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, errorStatus);

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        mBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }

    /**
     * These static checks read the persisted status, so they work from any component holding a
     * ContextWrapper.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone so an in-progress write is not cut short; loads
        // and expansions still running are cancelled.
        if (status != PlaylistStatus.SAVING &&
            loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Persisting LOADING first makes isLoadingOrExpanding report true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day (24 * 60 * 60 * 1000 = 86,400,000 ms) when the extra is
                // absent; createLoadIntent always passes 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked first, so even a successfully loaded playlist is
                    // dropped once a cancel has been seen.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            // AudioService is told about the playlist before it becomes current
                            // and before listeners get the broadcast.
                            AudioService.onPlaylistLoaded(playlist);
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            mCurrentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // The not-loaded broadcast carries whatever status loadPlaylist left,
                        // which tells listeners why nothing was loaded.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        mBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // A null or empty filename is an immediate loading error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the current playlist, not from anything in the
                // intent.
                Playlist playlist = mCurrentPlaylist;

                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Missing resource-id extras default to 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only when the save flag is set and the filename isn't the
                    // empty string.
                    boolean isSaveNeeded = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before expansion starts returns at once with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the field so a cancel intent or onDestroy can call cancel
                            // on it during addTracks and build.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);

                                // The directories are copied so the expanded playlist uses the
                                // same locations as the one it replaces.
                                expander.baseDir = playlist.baseDir;
                                expander.tempDir = playlist.tempDir;
                                expander.cacheDir = playlist.cacheDir;
                                expander.saveDir = playlist.saveDir;
                                // The four arrays come from the intent's resource ids and are
                                // passed together, so they are expected to line up by index.
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // A cancel during building wins over any result the builder produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before it is published as
                        // current and broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        playlist = expandedPlaylist;

                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            mCurrentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Saving after expansion moves the status on from EXPANDED to SAVING and
                        // then SAVED or ERROR_SAVING.
                        if (isSaveNeeded) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // Without a current playlist there is nothing to expand; the error broadcast
                    // carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; a null current playlist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = mCurrentPlaylist;
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // do nothing... onStartCommand() handles it
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // IntentService calls this before queueing, so a cancel takes effect immediately instead
        // of waiting behind the task already running.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Asks the service to stop; its onDestroy then also cancels any loader or expander
            // still pending or running.
            stopSelf();
        }

        // The cancel intent is still handed to the superclass, so it is queued and later reaches
        // onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
