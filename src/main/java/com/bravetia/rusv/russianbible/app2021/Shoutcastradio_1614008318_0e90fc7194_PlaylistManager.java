/*
 * Runs playlist work on an IntentService worker queue: LOAD reads a saved playlist file and
 * rejects it when it is older than a maximum age, EXPAND rebuilds the loaded playlist with tracks
 * from four parallel string-array resources, and SAVE writes the loaded playlist to a file.
 * Results are kept in a static loaded-playlist slot that later EXPAND and SAVE requests act on,
 * and load and expand results also go to AudioService and out as local broadcasts. Each status
 * change is persisted in private shared preferences, so other components can query progress
 * through the static helpers. A CANCEL request is acted on at once in onStartCommand instead of in
 * the queue.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1614008318_0e90fc7194_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX =
        "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.";
    private static final String EXTRA_PREFIX =
        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms, small enough for int arithmetic before
     * widening to long; it applies only when a LOAD intent lacks the max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILES_RES_ID =
        EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PREFIX =
        "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager." + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
        BROADCAST_PREFIX + "ERROR";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String EXTRA_STATUS =
        EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID =
        EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Preference file that holds the persisted status under PREFS_STATUS; readStatus and
     * saveStatus both use it, so the value outlives this service instance.
     */
    private static final String SHARED_PREFS_NAME =
        "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    /**
     * Volatile because the worker thread writes status, loader and expander while onStartCommand
     * and onDestroy read them on the main thread; cancelled goes the other way, set on the main
     * thread and polled by the worker, and once set it stays set for this instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;
    /**
     * Static so it outlives the service: EXPAND and SAVE act on whatever LOAD, EXPAND or
     * setLoadedPlaylist last stored here.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager localBroadcastManager;

    public Shoutcastradio_1614008318_0e90fc7194_PlaylistManager() {
        super("Shoutcastradio_1614008318_0e90fc7194_PlaylistManager");
    }

    /**
     * Creates an intent that loads the given playlist file regardless of its age.
     */
    static Intent createLoadIntent(Context context,
                                                      String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so an activity can
     * call them whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing is stored yet; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
            context.getSharedPreferences(SHARED_PREFS_NAME,
                MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(PREFS_STATUS)) {
                String statusValue =
                    sharedPrefs.getString(PREFS_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusValue);
            }
        }
        return result;
    }

    /**
     * commit() writes synchronously, so the status is stored before the worker moves to its next
     * step and readStatus elsewhere sees it.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs =
            getSharedPreferences(SHARED_PREFS_NAME,
                MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Marks a pending or running loader cancelled, except while status is SAVING, when the loader
     * is left alone; a pending or running builder is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * @param intent the value may be {@code null}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order; a null
        // intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first; loadPlaylist may overwrite it with FRESH, STALE,
                // NOT_FOUND or ERROR_LOADING, and leaves it at LOADING if the loader ends
                // cancelled or failed without an exception.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over any result: the service-wide flag, the loader's
                    // state, or a builder left from an earlier EXPAND in this instance each turn
                    // the outcome into CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // The playlist is handed to AudioService and stored in loadedPlaylist
                        // before the broadcast is sent, so receivers that call getLoadedPlaylist
                        // see the new one.
                        if (playlist != null) {
                            if (playlist != null) {
                                AudioService.onPlaylistLoaded(playlist);
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = playlist;
                                localIntent.putExtra(EXTRA_FILENAME, filename);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(localIntent);
                            }
                        }
                        else {
                            // A null playlist reports the status loadPlaylist left; for example, a
                            // file written 48 hours ago under the default limit gives 172,800,000
                            // > 86,400,000 and the status STALE.
                            Intent localBroadcast = new Intent();
                            localBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            localBroadcast.putExtra(EXTRA_STATUS, status.name());
                            localBroadcast.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(localBroadcast);
                        }
                    }
                }
                else {
                    // A null or empty filename is rejected before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                // EXPAND needs a playlist already loaded; with none it ends in ERROR_EXPANDING and
                // a broadcast carrying neither filename nor id.
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // A missing resource extra defaults to 0; the ids must name existing
                    // string-array resources, because getStringArray throws
                    // Resources.NotFoundException for an unknown id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test; savePlaylist then rejects it and the final
                    // status becomes ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    }
                    Playlist expanded = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The new builder keeps the old playlist's id and title and copies
                                // its creator, info, annotation and image; its tracks come from
                                // the four arrays passed to addTracks.
                                expander = new Playlist.PlaylistBuilder(playlist.id,
                                    playlist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.creator = playlist.creator;
                                    expander.info = playlist.info;
                                    expander.annotation = playlist.annotation;
                                    expander.image = playlist.image;
                                    expanded = expander.addTracks(files, titles,
                                        descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // The builder may have been cancelled from the main thread while addTracks or
                    // build ran; that takes precedence over a built result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        // When saveAfterExpanding is set, savePlaylist then moves the persisted
                        // status on to SAVING and then SAVED or ERROR_SAVING, so EXPANDED is not
                        // the final status.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = expanded;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            localBroadcastManager.sendBroadcast(localIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds now; a null playlist or a null or empty
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = loadedPlaylist;
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Not handled here, see onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The playlist is wrapped in a fresh PlaylistLoader kept in the loader field; an IOException
     * is printed and reported as ERROR_SAVING, and success sends BROADCAST_PLAYLIST_SAVED with the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory field, used in broadcasts, and the persisted copy, used by readStatus,
     * in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    /**
     * Returns the playlist only when the file loads, is neither cancelled nor failed, and is
     * within maxAgeMillis; every other path returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long fileAgeMillis = now - loader.timestamp;
                    // A maxAgeMillis of 0 or less skips the test; a negative age, meaning a
                    // timestamp later than now, counts as stale just like an age over the limit.
                    if (maxAgeMillis > 0 && 
                        (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) { 
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfex) {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // yield NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Always carries the current status name; load and save errors add the filename, expand errors
     * the playlist id when one was loaded.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(localIntent);
    }
}
