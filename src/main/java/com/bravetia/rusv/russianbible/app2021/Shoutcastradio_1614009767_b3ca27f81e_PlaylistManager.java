/*
 * An IntentService that loads, expands and saves playlists on its single worker thread and reports
 * each outcome through local broadcasts. onHandleIntent picks the work by intent action. Load goes
 * through loadPlaylist. Expand builds a new playlist from string-array resources named in the
 * intent extras. Save writes the shared current playlist to a file. Every status change passes
 * through setStatus, which keeps the status in a volatile field and also persists it to private
 * SharedPreferences, so the static query helpers can read it without a service instance. Cancel
 * requests are seen in onStartCommand on the main thread, so they can flag work the worker thread
 * is already doing.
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

public class Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager extends IntentService {

    public Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager() {
        super("Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager");
    }

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class resets it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * sendError and sendPlaylistNotLoaded copy this value's name into their broadcasts, so
     * setStatus must run before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A max age of 0 switches off the staleness check in loadPlaylist; a load intent without this
     * extra is instead given one day (86400000 ms) by onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFile);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the loader reports cancelled or failed, when the saved copy is too old, or
     * when loading throws; FRESH is set only on success, and the cancelled or failed path sets no
     * status, so LOADING remains.
     */
    private Playlist loadPlaylist(String uri, long maxAgeMillis) {
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader == null)
            return null;

        Playlist playlist = null;
        try {
            // The time is taken before load runs, so age is measured from when this load started.
            // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age
            // exceeds the limit and the result is STALE. A negative age, from a timestamp later
            // than now, also counts as stale.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, uri);

            if (playlistLoader.isCancelled()
                  || playlistLoader.isFailed())
                return null;

            long age = now - playlistLoader.timestamp;

            if (maxAgeMillis > 0L &&
                (age < 0L || age > maxAgeMillis)) {

                setStatus(PlaylistStatus.STALE);
                return null;
            }

            playlist = playlistLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

        } catch (FileNotFoundException ex1) {
            // This catch must stay ahead of the IOException one, because FileNotFoundException is
            // a subclass of IOException.
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch (IOException ex2) {
            ex2.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the persisted status rather than an instance field, so any component holding a context
     * can query it; gives UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs
              = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                  prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, is reported as ERROR_SAVING with the file
     * name in the error broadcast; on success SAVED is set and the saved broadcast follows.
     */
    private void savePlaylist(Playlist playlist, String playlistFile) {
        if (playlist == null || playlistFile == null || "".equals(playlistFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(playlistFile, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistLoader(playlist);

        if (playlistLoader == null)
            return;

        try {
            playlistLoader.save(this, playlistFile);

            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSaved(playlistFile);

        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(playlistFile, null);
        }
    }

    /**
     * putStatus commits synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    /**
     * Static, so it outlives any one service instance; it is set whenever a loaded or expanded
     * broadcast is sent, and read by the expand and save actions.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy reach these on the main thread while the
     * worker thread replaces them.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private LocalBroadcastManager localBroadcastManager;

    private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.";
    private static final String PKG_PREFIX = "com.bravetia.rusv.russianbible.app2021.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Extras use the package prefix while actions and broadcasts use ACTION_PREFIX; senders and
     * receivers must use these exact constants for keys to match.
     */
    private static final String EXTRA_PREFIX = PKG_PREFIX + "PlaylistManager.";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled, and a pending or running expansion is cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
            && (playlistLoader.isPending() || playlistLoader.isRunning())) {

            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String uri = intent.getStringExtra(EXTRA_FILENAME);
            // Without this extra, a cached playlist older than one day is rejected as stale.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if (uri == null || "".equals(uri)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(uri, null);
                return;
            }

            Playlist playlist = loadPlaylist(uri, maxAgeMillis);

            // Checked after loading, so a cancel that arrives mid-load is reported as
            // CANCELLED_LOADING in an error broadcast instead of a loaded or not-loaded one.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendError(uri, null);
                return;
            }

            if (playlist != null) {
                // AudioService is told first; sendPlaylistLoaded then makes this playlist the
                // current one before broadcasting.
                AudioService.onPlaylistLoaded(playlist);
                sendPlaylistLoaded(uri, playlist);
            } else {
                sendPlaylistNotLoaded(uri);
            }
            return;
        }

        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist existingPlaylist = getCurrentPlaylist();
            if (existingPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            }

            String existingPlaylistId = existingPlaylist.id;
            Playlist playlist = expand(existingPlaylist, intent);
            // expand has already sent the error broadcast for this case, so returning here avoids
            // sending a second one.
            if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                return;
            }
            // Needs both the flag and a file name other than the empty string. A missing name is
            // null, which passes this test, and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                                            && !"".equals(intent.getStringExtra(EXTRA_FILENAME));

            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, existingPlaylistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                sendPlaylistExpanded(playlist);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, existingPlaylistId);
                return;
            }

            // Saving comes only after the expanded broadcast, so listeners see EXPANDED before the
            // save statuses.
            if (saveAfterExpanding) {
                savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            }
            return;
        }

        if (ACTION_SAVE.equals(action)) {
            // When no playlist has been loaded or expanded yet, getCurrentPlaylist gives null and
            // savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            return;
        }

        // The cancel work happens in onStartCommand; by the time this queued copy reaches the
        // worker it needs no action.
        if (ACTION_CANCEL.equals(action)) {
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Asks the service to stop; the intent is still handed to super below and queued
                // like any other.
                stopSelf();
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * currentPlaylist is set before the broadcast, so a receiver that calls getCurrentPlaylist
     * gets this playlist.
     */
    private void sendPlaylistLoaded(String uri, Playlist playlist) {
        if (playlist == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, uri);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistSaved(String uri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Each resource id defaults to 0 when its extra is missing; getStringArray cannot resolve 0
     * and throws Resources.NotFoundException, which this method does not catch.
     */
    private Playlist expand(Playlist existingPlaylist, Intent intent) {
        Playlist playlist = null;

        // A cancel reported here ends the caller's work
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, existingPlaylist.id);
            return null;
        }

        if (existingPlaylist != null) {
            Resources res = getResources();
            if (res != null) {
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Stored in the field, not a local, so onStartCommand and onDestroy can cancel it
                // while tracks are being added.
                playlistExpander = new Playlist.PlaylistBuilder(existingPlaylist.id,
                      existingPlaylist.assetFolder);

                if (playlistExpander != null) {
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);

                    // The url, language, asset folder and version come from the existing playlist,
                    // so the expanded one keeps that data and only its tracks are built from the
                    // resources.
                    Playlist.PlaylistBuilder builder = playlistExpander;
                    builder.url = existingPlaylist.url;
                    builder.language = existingPlaylist.language;
                    builder.assetFolder = existingPlaylist.assetFolder;
                    builder.version = existingPlaylist.version;
                    playlist = builder.addTracks(files, titles, descriptions, trackTypes)
                                      .build();
                }
            }
        }

        return playlist;
    }

    private void sendPlaylistExpanded(Playlist playlist) {
        if (playlist == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name lets receivers tell the cause apart, for example CANCELLED_LOADING from
     * ERROR_SAVING; the file name and playlist id are added only when given.
     */
    private void sendError(String uri, String existingPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (uri != null) {
            intent.putExtra(EXTRA_FILENAME, uri);
        }

        if (existingPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, existingPlaylistId);
        }

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status tells why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
     * the loader failed or was cancelled without throwing.
     */
    private void sendPlaylistNotLoaded(String uri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, which is acceptable because setStatus runs here on the worker
     * thread.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs
              = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, so they reflect the last value any instance wrote,
     * not whether a service is running now.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

}
