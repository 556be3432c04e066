/*
 * Loads, expands and saves a playlist on an IntentService worker thread, and reports each outcome
 * as a local broadcast. Every step also writes a status name into private shared preferences, so
 * other components can query progress through readStatus and the isLoading, isExpanding and
 * isSaving helpers. A loaded or expanded playlist is kept in a static field that EXPAND and SAVE
 * read, so those actions depend on an earlier load or a call to setCurrentPlaylist. A CANCEL
 * intent is handled in onStartCommand on the main thread, where it marks the active loader or
 * builder; the worker thread checks those marks after its work returns.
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
 * Intents handed to onHandleIntent are processed one at a time on the worker thread, while
 * onStartCommand and onDestroy run on the main thread, so fields touched from both sides are
 * volatile.
 */
public class Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.action.CANCEL";
    /**
     * Extras read from incoming intents; the two public ones are also put on outgoing broadcasts
     * for receivers to read.
     */
    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get them; each carries
     * CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Used both as the shared preferences file name and, with a trailing dot, as the prefix
     * returned by getKeyPrefix.
     */
    private static final String KEY_PREFERENCES = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * Static, so it outlives a single service instance; it is replaced whenever a load or expand
     * succeeds and when setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last value written to preferences; broadcasts read it, so setStatus must run
     * before the matching broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, and read from the main thread so that a cancel can mark the
     * loader that is currently running.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by a CANCEL intent and cleared nowhere here, so later LOAD or EXPAND intents
     * handled by the same instance also report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, which runs before any intent is handled.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * A reference to the PlaylistBuilder instance created when a playlist expansion starts.
     */
    private volatile Playlist.PlaylistBuilder builder;

    /**
     * The name given to the superclass names its worker thread.
     */
    public Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager() {
        super("Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager");
    }

    /**
     * Static so any context can check progress without binding to the service; it returns UNKNOWN
     * when no status has been written yet. valueOf throws if the stored text is not a
     * PlaylistStatus name, which writeStatus avoids by always storing status.name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus persistedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String code = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            persistedStatus = PlaylistStatus.valueOf(code);
        }
        return persistedStatus;
    }

    public static String getKeyPrefix() {
        return KEY_PREFERENCES + ".";
    }

    /**
     * Not synchronized; the worker thread and other callers may both write this field.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Creates an intent that makes this service perform action LOAD for the given file.
     */
    static Intent loadIntent(Context context, String filename) {
        // An explicit intent, so only this service class receives it.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Fetch a stored playlist from storage.
     * Needs to be called from service thread.
     *
     * @param filename    The name of the file where the playlist is stored.
     * @param maxAgeMsecs The maximum age in milliseconds that a stored playlist should be
     *                    to be considered valid. Older playlists are marked as stale and
     *                    not returned. Values of 0 or less disable the check.
     * @return A valid Playlist object or null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMsecs) {
        // Returns null for a stale, missing, failed or cancelled load; the status it leaves behind
        // tells these cases apart.
        Playlist playlist = null;
        // Stored in the field before loading starts so that onStartCommand can cancel it midway.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            // The time is taken before loading, so age is measured from the request rather than
            // from when reading finished.
            long mark = System.currentTimeMillis();
            loader.load(this, filename);
            // A load that was cancelled or failed without throwing leaves the status at LOADING
            // and returns null.
            if (!loader.isCancelled() && !loader.isFailed()) {
                // Obtained stored playlist from storage
                long age = mark - loader.timestamp;
                // With maxAgeMsecs 86400000 and a stored timestamp 90000000 ms before mark, age is
                // 90000000, which exceeds the limit, so the result is STALE and null. A timestamp
                // later than mark gives a negative age and is also treated as stale. With a value
                // of 0, any age is accepted.
                if (maxAgeMsecs > 0 && (age < 0 || age > maxAgeMsecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch must stay ahead of the IOException one, because FileNotFoundException is
            // a subclass and would otherwise never be reached here.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
     * the playlist in a loader and writes it, broadcasting either saved or error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // While the status is SAVING, onDestroy leaves this loader running.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both the in-memory field and the persisted copy, so readers of either one see the
     * same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(KEY_STATUS, status);
    }

    /**
     * The status sent is whatever setStatus stored last; the filename and id extras are added only
     * when they are non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit blocks until the value is written, so a readStatus call made right after setStatus
     * already sees the new value.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, status.name());
            editor.commit(); // Commit synchronously
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted value rather than the instance field, so it works from any component.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expansion can end in a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Marks a pending or running loader as cancelled unless a save is in progress, so a write that
     * has started is allowed to finish. A pending or running builder is cancelled as well.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isPending() || loader.isRunning())) {
            // The state field is set directly; the loader has no cancel call in the code shown.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Created a new playlist or modified the existing one based on the action (load, expand,
     * or save) contained in 'intent'.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so a bad request moves from
            // LOADING to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day
            final long maxAgeMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAgeMsecs);
                // Checked after the load returns, because a cancel can arrive on the main thread
                // while loading is under way. A builder left over from an earlier expand that was
                // cancelled also counts here.
                if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result that was not cancelled is reported as not loaded, carrying
                // whichever status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING or LOADING.
                if (playlist != null) {
                    // AudioService is notified first; the broadcast that follows is what stores
                    // the playlist as current.
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist fullPlaylist = null;
            // Copied into a local variable so that a concurrent setCurrentPlaylist cannot swap the
            // playlist partway through expanding it.
            Playlist variablePlaylist = currentPlaylist;
            if (variablePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String id = variablePlaylist.id;
            // Each missing ID becomes 0, which is not a valid resource, and getStringArray throws
            // Resources.NotFoundException for it, so callers must supply all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty-string test, so with the flag set, savePlaylist is
            // still called and reports ERROR_SAVING.
            final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, variablePlaylist.id);
                return;
            } else {
                Resources res = getResources();
                if (res != null) {
                    // Stored in the field so that onStartCommand and onDestroy can cancel it while
                    // tracks are being added.
                    builder = new Playlist.PlaylistBuilder(variablePlaylist.id, variablePlaylist.title);
                    if (builder != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        builder.description = variablePlaylist.description;
                        builder.language = variablePlaylist.language;
                        builder.category = variablePlaylist.category;
                        builder.source = variablePlaylist.source;
                        fullPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after building, since a cancel from the main thread can mark the builder
            // while it runs.
            if ((builder != null) && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
                return;
            }
            // EXPANDED is set and broadcast before any save starts, so receivers get the expanded
            // event before the saved or error event.
            if (fullPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(fullPlaylist);
                broadcastPlaylistExpanded(fullPlaylist);
                if (save) {
                    savePlaylist(fullPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here and again inside savePlaylist. If no current playlist exists, the
            // save ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind the running job. The intent is still passed to the superclass, so
     * it later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // The service is asked to stop as soon as a cancel arrives.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Besides broadcasting, this makes the expanded playlist the current one that later EXPAND and
     * SAVE requests read.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
        if (playlist != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The loaded playlist becomes current here, before the broadcast is sent.
        setCurrentPlaylist(playlist);
        if (playlist != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a stale playlist from a missing file or a read
        // error.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
