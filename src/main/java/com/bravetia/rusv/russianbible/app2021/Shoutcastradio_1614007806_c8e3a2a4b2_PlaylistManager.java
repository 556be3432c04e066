/*
 * Runs playlist work on a background worker thread: it loads a playlist from a file, expands it
 * with track data from string-array resources, and saves it back to a file. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so other components can
 * query progress through readStatus and the is… helpers. Each step also reports its outcome as a
 * local broadcast. The loaded playlist lives in a static field shared by the LOAD, EXPAND and SAVE
 * actions, so EXPAND and SAVE fail with an error status unless a playlist was loaded or set first.
 * Cancel requests arrive in onStartCommand on the main thread and flag the loader and builder that
 * the worker thread is using.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager extends IntentService {

    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL request in onStartCommand; the LOAD and EXPAND branches read it to stop
     * or to report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * The in-memory copy of the persisted status; error and not-loaded broadcasts send its name as
     * EXTRA_STATUS, so it must be set before those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so it outlives a single service instance; LOAD and EXPAND write it, SAVE reads it,
     * and setLoadedPlaylist/getLoadedPlaylist expose it.
     */
    private static Playlist loadedPlaylist;


    private static final String IBASE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2";
    private static final String ACTION_PLAYLIST_LOAD = IBASE + ".PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND = IBASE + ".PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE = IBASE + ".PlaylistManager.action.SAVE";
    private static final String ACTION_PLAYLIST_CANCEL = IBASE + ".PlaylistManager.action.CANCEL";
    /**
     * Shared by all broadcast actions; getActionPrefix hands it out so receivers can match every
     * broadcast from here.
     */
    private static final String BROADCAST_PREFIX = IBASE + ".PlaylistManager.";

    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";
    private static final String STATUS = "STATUS";

    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    public Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager() {
        super("Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
     * onHandleIntent would fall back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, context, Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when loading succeeded and the file is fresh enough; every other
     * case returns null with a status describing why. If the loader reports cancelled or failed
     * without throwing, no status is set here, so it stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long loadingStartTime = System.currentTimeMillis();
                loader.load(this, filename);
                // This local shadows the cancelled field and covers only the loader's own state.
                boolean cancelled = loader.isCancelled() || loader.isFailed();
                if (!cancelled) {
                    // Example: loading starts at 10,000 and the file timestamp is 4,000, so the
                    // age is 6,000; with a max age of 5,000 the result is STALE. A negative age,
                    // meaning a timestamp in the future, also counts as stale. A max age of 0 or
                    // less accepts any age.
                    long fileAgeInMilliseconds = loadingStartTime - loader.timestamp;
                    if (maxAgeInMilliseconds > 0 && (fileAgeInMilliseconds < 0 || fileAgeInMilliseconds > maxAgeInMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so any component can see the service's state; it returns UNKNOWN
     * when nothing was stored yet. Enum valueOf throws IllegalArgumentException if the stored
     * string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(IBASE + ".PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(STATUS))
                status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return BROADCAST_PREFIX;
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE request works on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. The saved flag sends every other path,
     * bad arguments or an IOException, to ERROR_SAVING plus an error broadcast.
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
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the stored copy together, so readStatus in other components agrees
     * with what this service broadcasts.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }


    /**
     * commit writes synchronously, which is acceptable on the worker thread and means the value is
     * stored before the next step runs.
     */
    private void persistStatus(String name, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPrefs = getSharedPreferences(IBASE + ".PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(name, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Receivers learn the kind of failure only from the current status, so callers set it just
     * before this call. The filename and id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Like the helpers below, this checks the persisted status, which lasts across service
     * instances and so may still hold the value from an earlier run.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }



    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts go through this manager, so it must exist before onHandleIntent runs;
        // onCreate runs first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left running while SAVING so that a save is not cut short; a pending or
        // running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86,400,000 ms, one day, when the intent carries no max-age extra.
                final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 60*60*24*1000);

                if (!(filename == null || "".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
                    // Cancellation may come from the CANCEL flag, from the loader state set in
                    // onStartCommand, or from a builder left over from an earlier expand.
                    boolean cancelled = this.cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled();
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                AudioService.onPlaylistLoaded(playlist);
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast goes out, so receivers calling
                                // getLoadedPlaylist find this playlist.
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The status extra tells receivers why nothing loaded, for example
                            // STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader stopped
                            // without throwing.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty filename is reported as a loading error without touching the
                    // loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local copy of the static field for this request; a LOAD running later cannot
                // change it mid-expand because intents run one at a time.
                Playlist loadedPlaylist = Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.loadedPlaylist;
                if (loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.id;
                    // A missing resource extra yields 0, and Resources.getStringArray throws
                    // NotFoundException for that id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename is ruled out here; a null filename passes, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    if (!cancelled) {
                        if (loadedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The builder keeps the loaded playlist's id, title and metadata
                                // and takes its tracks from the four resource arrays.
                                expander = new Playlist.PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.description = loadedPlaylist.description;
                                    expander.genre = loadedPlaylist.genre;
                                    expander.author = loadedPlaylist.author;
                                    expander.artworkUrl = loadedPlaylist.artworkUrl;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        // A cancel that arrived before expansion began ends the request here, so
                        // nothing is built or saved.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.id);
                        return;
                    }

                    // Covers a cancel that arrived while the builder was running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the shared playlist with the expanded one, so a later
                                // SAVE writes the expanded version.
                                this.loadedPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // The save runs only after the EXPANDED broadcast, so receivers hear
                            // about the expansion first and a save failure is reported separately.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_PLAYLIST_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on valid input; setting it here also covers the
                // null-playlist case until ERROR_SAVING replaces it.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_PLAYLIST_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_CANCEL.equals(action)) {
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
}
