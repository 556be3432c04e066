/*
 * Runs playlist work as an IntentService. Load, expand and save requests are queued and handled
 * one at a time on a worker thread in onHandleIntent. A cancel request acts at once in
 * onStartCommand by flagging the shared volatile fields and the active loader or builder. Each
 * step records a PlaylistStatus both in a field and in private SharedPreferences, so the static
 * helpers can query progress from any ContextWrapper. Results go out as local broadcasts carrying
 * the filename, playlist id and status. The loaded or expanded playlist is kept in a static field,
 * and an expand needs that playlist to have been set first, normally by a prior load.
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

public class Shoutcastradio_1614005928_8284824808_PlaylistManager extends IntentService {
    /**
     * Shared root for the broadcast and action names below, so every name this service sends or
     * accepts starts with it; getNamePrefix exposes it to other code.
     */
    private static final String NAME_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.";
    public static final String BROADCAST_NAME_PREFIX = NAME_PREFIX
            + "broadcast.";
    public static final String ACTION_NAME_PREFIX = NAME_PREFIX + "action.";
    public static final String PLAYLIST_LOADED_BROADCAST = BROADCAST_NAME_PREFIX
            + "PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED_BROADCAST = BROADCAST_NAME_PREFIX
            + "PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED_BROADCAST = BROADCAST_NAME_PREFIX
            + "PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED_BROADCAST = BROADCAST_NAME_PREFIX
            + "PLAYLIST_SAVED";
    public static final String ERROR_BROADCAST = BROADCAST_NAME_PREFIX
            + "ERROR";
    public static final String ACTION_LOAD = ACTION_NAME_PREFIX + "LOAD";
    public static final String ACTION_EXPAND = ACTION_NAME_PREFIX + "EXPAND";
    public static final String ACTION_SAVE = ACTION_NAME_PREFIX + "SAVE";
    public static final String ACTION_CANCEL = ACTION_NAME_PREFIX + "CANCEL";
    /**
     * Extras use their own prefix rather than NAME_PREFIX, so receivers must read them through
     * these constants instead of rebuilding the names.
     */
    public static final String EXTRA_NAME_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    public static final String STATUS_EXTRA = EXTRA_NAME_PREFIX + "STATUS";
    public static final String FILENAME_EXTRA = EXTRA_NAME_PREFIX + "FILENAME";
    public static final String PLAYLIST_ID_EXTRA = EXTRA_NAME_PREFIX
            + "PLAYLIST_ID";
    public static final String FILES_RES_ID_EXTRA = EXTRA_NAME_PREFIX
            + "FILES_RES_ID";
    public static final String TITLES_RES_ID_EXTRA = EXTRA_NAME_PREFIX
            + "TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_NAME_PREFIX
            + "DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_NAME_PREFIX
            + "TRACK_TYPES_RES_ID";
    /**
     * Load requests read this as a long in milliseconds; onHandleIntent supplies a default when it
     * is absent.
     */
    public static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_NAME_PREFIX
            + "MAX_AGE_MILLISECS";
    public static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_NAME_PREFIX
            + "SAVE_AFTER_EXPANDING";
    private static final String PREFERENCES_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager";
    private static final String STATUS_PREFERENCE = "STATUS";
    /**
     * Set in onCreate, so it exists before any intent reaches onStartCommand or onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by the worker thread and read by onDestroy and the broadcasts; volatile makes the
     * latest value visible across threads. setStatus mirrors it into preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request on the main thread and checked by the worker between steps;
     * once true it stays true for this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the current load or save and is replaced on each one, so a cancel
     * reaches whichever is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Static, so the playlist outlives this service instance and is reachable through
     * getCurrentPlaylist and setCurrentPlaylist without a reference to the service.
     */
    private static Playlist sharedPlaylist;

    public static String getNamePrefix() {
        return NAME_PREFIX;
    }

    public Shoutcastradio_1614005928_8284824808_PlaylistManager() {
        super("Shoutcastradio_1614005928_8284824808_PlaylistManager");
    }

    /**
     * Stores the enum constant's name; commit writes synchronously, so a readStatus call made
     * after setStatus returns sees the new value.
     */
    private void putStatus(String name, PlaylistStatus status) {
        SharedPreferences shPref = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if ((shPref != null)) {
            SharedPreferences.Editor ed = shPref.edit();
            if ((ed != null)) {
                ed.putString(name, status.name());
                ed.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise valueOf turns the stored name
     * back into a constant, so the name must be one that putStatus wrote.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences shPref = cw.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if ((shPref != null) && (shPref.contains(STATUS_PREFERENCE))) {
            ret = PlaylistStatus.valueOf(shPref.getString(STATUS_PREFERENCE, PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    /**
     * Like the two helpers below, answers from the persisted status rather than the service
     * instance. It therefore works from any component, even when the service is not running, and
     * in that case reports the last recorded status.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus currentStatus = readStatus(cw);
        return (currentStatus == PlaylistStatus.SAVING)
                || (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus currentStatus = readStatus(cw);
        return (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus currentStatus = readStatus(cw);
        return (currentStatus == PlaylistStatus.LOADING)
                || (currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Keeps the in-memory field and the persisted copy in step; every status change in this class
     * goes through here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(STATUS_PREFERENCE, status);
    }

    private void broadcastPlaylistLoaded(String filename, String playlistId) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(PLAYLIST_LOADED_BROADCAST);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.putExtra(FILENAME_EXTRA, filename);
        sendIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        broadcastManager.sendBroadcast(sendIntent);
    }

    /**
     * Carries the current status so receivers can tell why nothing was loaded, for example STALE
     * or NOT_FOUND from loadPlaylist.
     */
    private void broadcastPlaylistNotLoaded(String filename, String playlistId) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.putExtra(STATUS_EXTRA, status.name());
        if ((filename != null)) {
            sendIntent.putExtra(FILENAME_EXTRA, filename);
        }
        if ((playlistId != null)) {
            sendIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        broadcastManager.sendBroadcast(sendIntent);
    }

    private void broadcastPlaylistExpanded(String filename, String playlistId) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if ((filename != null)) {
            sendIntent.putExtra(FILENAME_EXTRA, filename);
        }
        sendIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        broadcastManager.sendBroadcast(sendIntent);
    }

    private void broadcastSaved(String filename) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(sendIntent);
    }

    /**
     * Used for every failure and cancellation; the status extra distinguishes them, such as
     * ERROR_SAVING versus CANCELLED_LOADING.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(ERROR_BROADCAST);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.putExtra(STATUS_EXTRA, status.name());
        if ((fileName != null)) {
            sendIntent.putExtra(FILENAME_EXTRA, fileName);
        }
        if ((playlistId != null)) {
            sendIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        broadcastManager.sendBroadcast(sendIntent);
    }

    /**
     * Sets the maximum age to 0, so the file is used however old it is, unlike a bare ACTION_LOAD
     * intent, which gets the default age limit.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1614005928_8284824808_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Returns the playlist only when the loader finished without being cancelled or failing and
     * the file's age is within maxAge. Example: startedAt 1,000,000 and loader.timestamp 900,000
     * give an age of 100,000. With maxAge 86,400,000 the status becomes FRESH; with maxAge 50,000
     * it becomes STALE and null is returned. A cancelled or failed load returns null and leaves
     * the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist res = null;
        loader = new Playlist.PlaylistLoader();
        if ((loader != null)) {
            try {
                // Taken before loading, so the time spent reading does not count towards the age.
                long startedAt = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // A non-positive maximum age accepts a saved playlist of any age
                    long age = startedAt - loader.timestamp;
                    // A negative age, meaning a timestamp later than startedAt, falls to the STALE
                    // branch unless maxAge is non-positive.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        res = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return res;
    }

    /**
     * Ends in either SAVED with a saved broadcast or ERROR_SAVING with an error broadcast. A null
     * playlist, a null or empty filename, or an IOException all lead to the error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean isError = true;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Assigned to the shared field so onDestroy can see it; onDestroy skips cancelling it
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                isError = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ((isError)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread when the service stops, for example after stopSelf from a
        // cancel. A loader is left alone while saving; otherwise a pending or running loader or
        // builder is cancelled so the worker's checks see it.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ((intent != null)) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // A bare ACTION_LOAD without this extra uses a limit of 86400000 milliseconds;
                // newLoadIntent passes 0 instead.
                long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000L);
                Playlist playlist = null;
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation from any source wins over a result: the flag, the loader, or a
                    // builder left from an earlier expand. A playlist loaded just before a cancel
                    // is therefore discarded.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        if ((playlist != null)) {
                            // AudioService is notified before sharedPlaylist changes, the same
                            // order as the expand path.
                            AudioService.onPlaylistLoaded(playlist);
                            sharedPlaylist = playlist;
                            broadcastPlaylistLoaded(filename, playlist.id);
                        } else {
                            // Covers a stale file as well as a missing or failed one; the status
                            // extra tells them apart.
                            broadcastPlaylistNotLoaded(filename, null);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Reached when the intent carries no filename or an empty one.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expanding builds on the playlist from a previous load or expand; without one,
                // the request fails with ERROR_EXPANDING and no ids.
                Playlist templatePlaylist = getCurrentPlaylist();
                if ((templatePlaylist != null)) {
                    String currentPlaylistId = templatePlaylist.id;
                    int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    String filename = intent.getStringExtra(FILENAME_EXTRA);
                    // A null filename passes this test, and savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    if ((cancelled)) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templatePlaylist.id);
                        return;
                    } else if ((templatePlaylist != null)) {
                        Resources res = getResources();
                        if ((res != null)) {
                            // The builder keeps the template's id and title and copies its
                            // description, image, author and link. It then takes tracks from four
                            // parallel string-array resources whose ids come from the intent.
                            expander = new Playlist.PlaylistBuilder(templatePlaylist.id, templatePlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = templatePlaylist.description;
                                expander.imageUrl = templatePlaylist.imageUrl;
                                expander.author = templatePlaylist.author;
                                expander.link = templatePlaylist.link;
                                playlist = expander.addTracks(files, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                    // A cancel that reached the builder while it was building takes priority over
                    // the built playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if ((playlist != null)) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist, and this happens before sharedPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(playlist);
                        sharedPlaylist = playlist;
                        broadcastPlaylistExpanded(null, playlist.id);
                        // The save runs after the expanded broadcast, so receivers see EXPANDED
                        // first and then SAVED or an error.
                        if ((saveAfterExpanding)) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself and falls to ERROR_SAVING if no playlist
                // has been loaded or expanded yet.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(FILENAME_EXTRA));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null)) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if ((loader != null)) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if ((expander != null)) {
                    expander.cancel();
                }
                // Requests the stop that leads to onDestroy cancelling any pending loader or
                // builder; the intent is still handed to super below.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
