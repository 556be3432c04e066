/*
 * Loads, expands and saves playlists on the IntentService worker thread. Each stage is recorded as
 * a PlaylistStatus, both in a field and in private shared preferences, so other components can
 * poll it through the static helpers without reaching a service instance. A load reads a file
 * through a PlaylistLoader, checks its age, then passes the result to AudioService and a local
 * broadcast. An expand builds a full playlist from the static current playlist plus four
 * string-array resources, and may then save it. The static currentPlaylist is shared state: it is
 * set when a load or expand succeeds and is read by the expand and save actions, so those actions
 * need an earlier load or a setCurrentPlaylist call.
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
 * An IntentService to manage the loading and saving of Playlists.
 */
public class Shoutcastradio_1614005850_e32eabd5da_PlaylistManager extends IntentService {

    /**
     * The trailing dot lets the action and broadcast names below be appended directly.
     */
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021." +
            "Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.";

    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";

    public static String getPrefix() {
        return PREFIX;
    }
    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Dropping the final dot of PREFIX gives the preferences file name, so "…PlaylistManager."
     * becomes "…PlaylistManager".
     */
    public static final String PLAYLISTMANAGER_PREFERENCES = PREFIX.substring(0, PREFIX.length() - 1);
    public static final String PREF_STATUS = "STATUS";

    /**
     * Static so it outlives a single service instance; an IntentService stops once its queue is
     * empty, and instance fields go with it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read or change these fields on the main thread
     * while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expand can end in a
     * save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Get the status directly from the shared preferences without instantiating
     * the service. Returns UNKNOWN if the status could not be determined.
     *
     * @param context the Context.
     * @return the PlaylistStatus, or UNKNOWN if the PlaylistStatus cannot be determined.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing has been stored yet, for example before any intent has
        // been handled.
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context
                .getSharedPreferences(Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.PLAYLISTMANAGER_PREFERENCES,
                        Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(PREF_STATUS)) {
            // The stored string is always an enum name written by saveStatus, so valueOf maps it
            // back; the default is never used because contains was checked first.
            retval = PlaylistStatus.valueOf(sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return retval;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    public Shoutcastradio_1614005850_e32eabd5da_PlaylistManager() {
        super("Shoutcastradio_1614005850_e32eabd5da_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader created for a save is left alone so an in-progress save is not cut short; only
        // a pending or running load is marked cancelled, by setting its state directly.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, // Action
                                   null,        // URI
                                   context,     // Context
                    Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.class); // Component of the called service
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, whereas an intent without
        // this extra falls back to one day (86400000 ms) in onHandleIntent.
        long maxAge = 0L;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // After LOADING, loadPlaylist moves the status to FRESH, STALE, NOT_FOUND or
                // ERROR_LOADING; a cancelled or failed loader without an exception leaves it at
                // LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !filename.equals("")) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation from any of three sources is checked only after the load
                    // returns, so a cancel during loading discards the result here rather than
                    // stopping loadPlaylist.
                    if (!cancelled &&
                            (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        // A null playlist covers stale, missing and failed loads; the NOT_LOADED
                        // broadcast carries the status set by loadPlaylist so receivers can tell
                        // them apart.
                        if (playlist != null) {
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastLoaded(playlist, filename);
                        } else {
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                if (ACTION_EXPAND.equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    // The template supplies the id, title, dates, filename and hash; the tracks
                    // come entirely from the resource arrays.
                    Playlist template = getCurrentPlaylist();
                    if (template != null) {
                        String playlistId = template.id;
                        // Callers must supply all four array resource IDs; each array is passed to
                        // addTracks in the same order.
                        int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // An empty filename turns saving off; a null filename with the flag set
                        // still reaches savePlaylist, which rejects it and reports ERROR_SAVING.
                        boolean saveAfterExpanding = !"".equals(filename) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        Playlist playlist;
                        // A cancel that arrived before this intent was handled skips the resource
                        // reads and the build entirely.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, template.id);
                            return;
                        } else {
                            Resources res = getResources(); // This can be null
                            if (res != null) {
                                expander = new Playlist.PlaylistBuilder(template.id, template.title);
                                if (expander != null) {
                                    String[] files = res.getStringArray(resIdFiles);
                                    String[] titles = res.getStringArray(resIdTitles);
                                    String[] descriptions = res.getStringArray(resIdDescriptions);
                                    String[] trackType = res.getStringArray(resIdTrackTypes);
                                    expander.date = template.date;
                                    expander.expirationDate = template.expirationDate;
                                    expander.filename = template.filename;
                                    expander.hash = template.hash;
                                    playlist = expander
                                            .addTracks(files, titles, descriptions, trackType)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                        // A cancel detected during addTracks or build takes priority over a
                        // playlist that was built anyway.
                        if (expander != null && expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        } else if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told about the expanded playlist, which only becomes
                            // current in broadcastExpanded.
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastExpanded(playlist);
                            // The save runs after the EXPANDED broadcast, so the status then moves
                            // on to SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                } else {
                    if (ACTION_SAVE.equals(action)) {
                        setStatus(PlaylistStatus.SAVING);
                        // Saves whatever getCurrentPlaylist holds; with nothing loaded or expanded
                        // yet, savePlaylist reports ERROR_SAVING.
                        savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
                    } else {
                        if (ACTION_CANCEL.equals(action)) {
                            // Cancellation is handled in onStartCommand.
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a worker that is
     * busy with an earlier intent; the cancel intent is still queued afterwards and does nothing
     * in onHandleIntent.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // This flag is checked by the load and expand paths of the worker; a pending loader is
            // marked and the expander cancelled directly.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * The current status name tells receivers which stage failed; the filename and playlist id are
     * added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The field serves onDestroy and the broadcasts, while the preference serves the static
     * getters.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before sending, so a receiver that calls
            // getCurrentPlaylist sees the new one.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with a load, the expanded playlist replaces the current one before the broadcast
            // goes out.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Returns the loaded playlist only when it is fresh; every other outcome returns null and
     * leaves its reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load so time spent reading the file does not count towards the age.
                long now = System.currentTimeMillis();
                loader.load(this,filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age
                    // 90000000 exceeds maxAge, so the result is STALE and null; a timestamp in the
                    // future gives a negative age and is also STALE.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass, and
                // it gets its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !filename.equals("")) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field means onDestroy sees this save loader, and it skips
            // cancelling it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    // SAVED is set before the broadcast so receivers that query getStatus see the
                    // final state.
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each failure path (null playlist, null or empty filename, IOException) ends here with
        // ERROR_SAVING and an error broadcast naming the filename.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences sharedPref =
                getSharedPreferences(PLAYLISTMANAGER_PREFERENCES, android.content.Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so the status is stored before the next step and
                // any broadcast; blocking is acceptable on the worker thread.
                editor.commit();
            }
        }
    }
}
