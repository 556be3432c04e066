/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread,
 * and reports each outcome through in-app local broadcasts. Each request moves a PlaylistStatus
 * through setStatus, which keeps it in a volatile field and also writes its name to private shared
 * preferences, so the static isLoading, isSaving and isExpanding helpers can read it from other
 * components. A successful load or expand stores its result in the static lastPlaylist, which
 * later save and expand requests work from. Cancel requests are caught in onStartCommand on the
 * main thread, so they can reach the loader or builder in use while the worker is busy.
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

public class Shoutcastradio_1614009305_014bc96318_PlaylistManager extends IntentService {

    /**
     * Set in onCreate, which the service lifecycle runs before any intent is handled; every
     * broadcast in this class goes through it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives a single service instance; it holds the last successfully loaded or
     * expanded playlist and is the only input for save and expand requests.
     */
    private static Playlist lastPlaylist = null;

    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;

    /**
     * All action and broadcast strings share the prefix from getActionPrefix, so receivers must
     * filter on the full prefixed string.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Public extras callers fill in; the remaining extras are only read inside this class.
     */
    public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Private preferences file and key under which setStatus stores the status name for
     * readStatus.
     */
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    public Shoutcastradio_1614009305_014bc96318_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1614009305_014bc96318_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to perform action ACTION_LOAD with the
     * given file name and no maximum age. If the service is already performing a task
     * this action will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD);
        intent.setClass(context, Shoutcastradio_1614009305_014bc96318_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check in loadPlaylist, which only tests age when maxAgeMillis is
        // above zero; without this extra, onHandleIntent would default to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the load succeeds and is fresh; otherwise it returns null and
     * the status says why (STALE, NOT_FOUND, ERROR_LOADING), or the status stays as it was if the
     * loader reports cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Kept in the field so a cancel in onStartCommand or onDestroy can mark this loader
        // cancelled mid-load.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before the load, so time spent reading the file does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Loaded without being cancelled.
                    long age = now - loader.timestamp;

                    // Example: maxAgeMillis 3,600,000 (one hour) and a timestamp two hours old
                    // gives age 7,200,000, which is above the limit, so STALE is set and null is
                    // returned; a negative age, a timestamp after now, is also treated as stale.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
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
     * Writes the playlist to the file and broadcasts PLAYLIST_SAVED; a null playlist, a null or
     * empty filename, or an IOException all end in ERROR_SAVING plus an error broadcast carrying
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean noErrors = true;

        if (playlist == null || filename == null || "".equals(filename)) {
            noErrors = false;
        } else {
            // SAVING is set before the loader is replaced, so onDestroy sees it and leaves this
            // save's loader uncancelled.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            } else {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    noErrors = false;
                }
            }
        }

        if (!noErrors) {
            // Status is set before broadcastError because that method copies the current status
            // into the broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both the in-memory status, read by broadcasts, and the persisted copy, read by the
     * static helpers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void putStatus(String key, PlaylistStatus savingStatus) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, savingStatus.name());
                // commit writes synchronously on the worker thread, so once setStatus returns,
                // readStatus in another component sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name; the filename and playlist id extras are
     * added only when non-null, so receivers must handle their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns UNKNOWN when nothing was stored yet; valueOf would throw for a name outside
     * PlaylistStatus, but putStatus only ever stores enum names.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus readIt = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(KEY_STATUS)) {
            readIt = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return readIt;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand can end with a
     * save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // LocalBroadcastManager delivers only to receivers registered in this app's own process.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A loader in a save is left alone while status is SAVING, so destroying the service does
        // not mark a running save as cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.";
    }

    /**
     * @param intent the Intent supplied to {@link Context#startService}, as given.  This
     *               may be null if the service is being restarted after its process has gone away, and it had previously returned anything
     *               except {@link Service#START_STICKY_COMPATIBILITY}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null on restart, as the javadoc notes; then nothing is done.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day: 1000 × 60 × 60 × 24 = 86,400,000 ms.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        1000L * 60L * 60L * 24L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading because a cancel can arrive on the main thread while
                    // loadPlaylist runs; any of the three flags counts.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander!=null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // Sent when loading finished without a playlist, with the status extra
                        // telling receivers whether it was stale, missing or failed to read.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        // Only reached for a fresh playlist. Stale, cancelled or failed loads
                        // notify no one here.
                        AudioService.onPlaylistLoaded(playlist);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before broadcasting so a receiver calling getLastPlaylist gets
                        // this playlist.
                        lastPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever lastPlaylist holds; if no load or expand has stored one,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(lastPlaylist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = lastPlaylist;
                String playlistId;
                Playlist expanded = null;
                final String[] files;
                final String[] titles;
                final String[] descriptions;
                final String[] trackTypes;
                Resources resources;
                String filename;
                boolean saveAfter = false;

                if (playlist != null) {
                    // Resource ids default to 0 when the caller leaves them out; they are looked
                    // up as string arrays further down.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    playlistId = playlist.id;
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename also reads the flag, since only the empty string is skipped;
                    // savePlaylist later rejects a null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel received before the build starts ends the request here without
                    // touching resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null && (resources = getResources()) != null) {
                        String name = playlist.title;
                        // Kept in the field so onStartCommand or onDestroy can cancel it while
                        // tracks are being added.
                        expander = new Playlist.PlaylistBuilder(playlist.id, name);
                        if (expander != null) {
                            files = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(descriptionsResId);
                            trackTypes = resources.getStringArray(trackTypesResId);
                            // Metadata is copied from the source playlist so the expanded one
                            // keeps its description, image, author and creation time.
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.author = playlist.author;
                            expander.created = playlist.created;
                            // The four arrays are passed as parallel lists, one entry per track,
                            // to addTracks.
                            expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                } else {
                    // Expanding needs a previous playlist; without one, the error broadcast
                    // carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // A cancel that arrives while building leaves the expander cancelled, which decides
                // the outcome here.
                if (expander != null && expander.isCancelled()) {
                    // if cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces lastPlaylist before the broadcast, so
                        // later saves and expands use it.
                        lastPlaylist = expanded;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }

                    // Saving runs after the expanded broadcast on the same worker thread, so
                    // status moves on to SAVED or ERROR_SAVING.
                    if (saveAfter) {
                        savePlaylist(expanded, filename);
                    }
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while an
        // earlier request is still running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set this flag to prevent further processing of queued work.
                cancelled = true;

                // Marks the current loader and builder cancelled so the running task's checks in
                // onHandleIntent report CANCELLED_LOADING or CANCELLED_EXPANDING.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued; onHandleIntent does nothing for that
        // action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static accessors let other components read or replace the playlist that save and expand
     * requests work from.
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

}
