/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * as a local broadcast. LOAD reads a file through Playlist.PlaylistLoader, checks its age, and
 * puts the result in the static loadedPlaylist. EXPAND rebuilds loadedPlaylist with tracks from
 * four string-array resources through Playlist.PlaylistBuilder and can then save it; SAVE writes
 * loadedPlaylist to a file. Every step records a PlaylistStatus both in a field and in
 * SharedPreferences, so the static query helpers can read it without the service instance. CANCEL
 * is handled in onStartCommand on the main thread, which stops the loader or expander while an
 * earlier intent is still running.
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

public class Shoutcastradio_1614008106_059d3aeea0_PlaylistManager extends IntentService {
    /**
     * Joined with LOAD, EXPAND, SAVE or CANCEL, this forms the actions that onHandleIntent and
     * onStartCommand compare against.
     */
    static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.action.";
    /**
     * Joined with PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or
     * ERROR, this names every local broadcast the service sends.
     */
    static final String BROADCAST_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.";
    /**
     * This stem differs from the action and broadcast prefixes above, so extra keys cannot be
     * built from either of them.
     */
    public static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    public static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String INTENT_EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String INTENT_EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    /**
     * Read as a long. createLoadIntent sets it to 0, which turns the age check off. An intent
     * without this extra gets 86400000, which is one day.
     */
    public static final String INTENT_EXTRA_MAX_AGE_MILLIS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String INTENT_EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * The save runs only when this is true and the filename extra is not the empty string. A
     * missing filename still passes that test and then ends in ERROR_SAVING.
     */
    public static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String INTENT_EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String INTENT_EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String INTENT_EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Shared preferences file that keeps the last status under PREF_STATUS, so it outlives this
     * service instance.
     */
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * The current builder and loader are replaced on each operation, and they are kept so
     * onStartCommand and onDestroy can cancel whichever one is active.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static so the playlist outlives each short-lived service instance; EXPAND and SAVE both
     * start from it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Mirrors the persisted status; broadcastError and the not-loaded broadcast copy its name into
     * their extras.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1614008106_059d3aeea0_PlaylistManager() {
        super("Shoutcastradio_1614008106_059d3aeea0_PlaylistManager");
    }

    /**
     * Passing 0 for max age means the file is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_PREFIX + "LOAD", null, context,
                Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.class);
        intent.putExtra(INTENT_EXTRA_FILENAME, fileName);
        intent.putExtra(INTENT_EXTRA_MAX_AGE_MILLIS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the file passes
     * the age check. Otherwise it returns null, and status says why, except for a failed or
     * cancelled load, which leaves status as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the load
                // began.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!(loader.isCancelled() || loader.isFailed())) {
                    // With maxAge 86400000 and a file stamped 2 hours earlier, age is 7200000 and
                    // the file is FRESH; at 25 hours, age is 90000000 and the file is STALE.
                    long age = currentTimeMillis - loader.timestamp;
                    // A positive max age rejects files older than it or dated in the future
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so any component can ask without binding to the service. A
     * missing key gives UNKNOWN, and valueOf throws IllegalArgumentException if the stored text is
     * not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains(PREF_STATUS)) ? playlistStatus :
                PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Lets other code swap in the playlist that later EXPAND and SAVE intents operate on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING. A successful
     * save returns early, so the error broadcast below runs only on bad input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here, so the field and the preference never drift apart.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus(PREF_STATUS, playlistStatus);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(INTENT_EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is taken from the field, so callers must call setStatus with the failure
     * status before calling this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(INTENT_EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(INTENT_EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before the next
     * step or broadcast runs.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * These three helpers read the persisted status rather than the field, so they answer from any
     * ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; onCreate runs before the first onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone during SAVING, so an in-progress save is not abandoned when the
        // service is destroyed; a pending or running load is marked cancelled.
        if (!(status == PlaylistStatus.SAVING || loader == null)) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (!(expander == null)) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Resources resources;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        Intent broadcast;
        // Used as a flag: 1 means save after expanding.
        int saveAfterExpanding = 0;
        if (intent != null) {
            String action = intent.getAction();
            if ((ACTION_PREFIX + "LOAD").equals(action)) {
                // LOADING is set before the filename is checked, so a missing or empty name moves
                // from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLIS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist loadPlaylist = loadPlaylist(fileName, maxAge);
                // Cancellation takes precedence, so a playlist that finished loading is dropped
                // once any cancel flag is set.
                if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null &&
                        expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (loadPlaylist != null) {
                    if (loadPlaylist != null) {
                        // AudioService receives the playlist before loadedPlaylist is replaced and
                        // before listeners hear PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(loadPlaylist);
                        broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        loadedPlaylist = loadPlaylist;
                        broadcast.putExtra(INTENT_EXTRA_FILENAME, fileName);
                        broadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, loadPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // The status extra tells why the load failed: NOT_FOUND, STALE or
                    // ERROR_LOADING, or still LOADING when the loader failed or was cancelled
                    // without an exception.
                    broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra(INTENT_EXTRA_STATUS, status.name());
                    broadcast.putExtra(INTENT_EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if ((ACTION_PREFIX + "EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // All four IDs must be given. 0 is not a valid resource ID, and getStringArray
                    // throws Resources.NotFoundException for it.
                    filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFileName = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                    if (!"".equals(saveFileName) &&
                            intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING,
                                    false)) {
                        saveAfterExpanding = 1;
                    }
                    Playlist expanded = null;
                    // Checked before building so a cancel that arrived earlier skips the work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (!(playlist == null || (resources = getResources()) == null)) {
                        // The new builder takes the id, title and metadata of the loaded playlist,
                        // then adds the four parallel arrays as tracks.
                        expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.creator = playlist.creator;
                            expander.annotation = playlist.annotation;
                            expander.info = playlist.info;
                            expander.image = playlist.image;
                            expanded =
                                    expander.addTracks(files, titles, descriptions,
                                            trackTypes).build();
                        }
                    }
                    // Checked again after build, because onStartCommand can cancel the expander
                    // while it runs.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The listener gets the expanded playlist, which replaces loadedPlaylist
                        // below.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            loadedPlaylist = expanded;
                            broadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Saving happens after the expanded broadcast, and savePlaylist sends its
                        // own saved or error broadcast.
                        if (saveAfterExpanding != 0) {
                            savePlaylist(expanded, saveFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no loaded playlist there is no id to report, so the error broadcast
                    // carries neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((ACTION_PREFIX + "SAVE").equals(action)) {
                // savePlaylist sets SAVING again, then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(INTENT_EXTRA_FILENAME));
            } else if ((ACTION_PREFIX + "CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as the intent arrives, so CANCEL takes
        // effect while an earlier intent is still being handled. stopSelf leads to onDestroy.
        if (intent != null && (ACTION_PREFIX + "CANCEL").equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued here, and its branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the stem shared by the action, broadcast and preference names above, without their
     * trailing segment.
     */
    public static String getPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.";

    }
}
