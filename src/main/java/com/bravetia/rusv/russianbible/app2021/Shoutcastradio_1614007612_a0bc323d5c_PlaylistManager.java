/*
 * An IntentService that loads, expands and saves a Playlist on its single worker thread and
 * reports each outcome to in-app listeners through LocalBroadcastManager. Every step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so static helpers can
 * read the progress from any ContextWrapper. A successful load or expand stores the result in the
 * static currentPlaylist, notifies AudioService and then broadcasts. An expand depends on that
 * stored playlist, so it needs a prior load or a setCurrentPlaylist call. Cancel intents act in
 * onStartCommand on the main thread, so they reach a loader or builder that the worker thread is
 * still running.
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

public class Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager extends IntentService {
    /**
     * The four action strings and the five broadcast strings all begin with this prefix, and
     * getActionPrefix returns it; the extra keys use a different prefix.
     */
    public static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.";
    public static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.action.SAVE";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Name of the private SharedPreferences file that holds the status under PREFS_STATUS_KEY;
     * persistStatus writes it and the static getStatus reads it.
     */
    private static final String PLAYLIST_MANAGER_STATUS_PREFS = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";
    /**
     * Kept static so the playlist outlives this service instance, which IntentService stops once
     * its queue is empty. A later expand or save intent can therefore use a playlist loaded
     * earlier. Load and expand write it on the worker thread, and setCurrentPlaylist writes it
     * from callers.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread, so
     * volatile makes the change visible to the worker. Only the CANCEL path ever sets it.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the loader or builder that is running now, so that cancel and onDestroy can reach it
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * In-memory copy of the last status, read by broadcastError, the NOT_LOADED broadcast and
     * onDestroy. Other components see only the persisted copy.
     */
    private volatile PlaylistStatus status;

    public Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager() {
        super("Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }


    /**
     * A maxAge of 0 turns expiry off in loadPlaylist, so the file loads whatever its timestamp. An
     * intent without this extra gets the one-day default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    /**
     * Returns null on every failure. It sets STALE, NOT_FOUND or ERROR_LOADING as it goes, and
     * FRESH on success. If the loader ends cancelled or failed without throwing, the status stays
     * at whatever the caller set, which is LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        PlaylistStatus saveStatus = PlaylistStatus.ERROR_LOADING;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load runs, so the time spent loading is not added to
                // the age.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (loader.isCancelled() || loader.isFailed()) {
                    playlist = null;
                } else {
                    // Example: with maxAge 3600000 and a timestamp 7200000 ms before now, age is
                    // 7200000, which exceeds maxAge, so the playlist is STALE.
                    long age = now - loader.timestamp;
                    // A positive maxAge is how long in millisecs the playlist may live
                    // before it is expired; a negative age also counts as expired.
                    // Otherwise there is no expiration.
                    if (maxAge > 0
                            && (age < 0 || age > maxAge)) {
                        // It returns before getPlaylist is called, so a stale file is never turned
                        // into a Playlist and the caller broadcasts NOT_LOADED with status STALE.
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of it. A missing file is reported as NOT_FOUND rather than as a
                // read error.
                saveStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                saveStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Only the two catch blocks reach this line, because both success paths return inside
            // the try.
            setStatus(saveStatus);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it works without a service instance. If the stored string is
     * not a PlaylistStatus name, valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PLAYLIST_MANAGER_STATUS_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
            return PlaylistStatus.valueOf(prefs.getString(
                    PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return PlaylistStatus.UNKNOWN;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * A null playlist or a null or empty file name is reported as ERROR_SAVING, with a broadcast
     * whose file name may be absent. Otherwise it wraps the playlist in a new loader and stores it
     * in the loader field. Because the status is SAVING at that point, onDestroy leaves that
     * loader running.
     */
    private void savePlaylist(Playlist playlist, String saveToFile) {
        if (playlist == null || saveToFile == null || "".equals(saveToFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveToFile, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, saveToFile);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(saveToFile);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(saveToFile, null);
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the preferences always change
     * together.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(PREFS_STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String saveToFile) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, saveToFile);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs =
                getSharedPreferences(PLAYLIST_MANAGER_STATUS_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously on the worker thread, so getStatus called right
                // after this returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Callers set the status first, because this broadcast carries the current status name to tell
     * receivers which failure happened. The file name and playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(String saveToFile, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != saveToFile) {
            intent.putExtra(EXTRA_FILENAME, saveToFile);
        }
        if (null != id) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        localBroadcastManager.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        if (getStatus(context) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * These helpers compare only the persisted status, so each answer is only as current as the
     * last setStatus call.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; IntentService calls onCreate before it hands any
        // intent to onHandleIntent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop a running load unless a save is in progress, and stop a running expansion.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService runs this on one worker thread, one intent at a time in arrival order, so a
     * save queued after a load sees the playlist that load produced.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String loadFromFile = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a load intent expires the playlist after one day (86400000
                // ms). createLoadIntent overrides this with 0.
                final long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (loadFromFile == null || "".equals(loadFromFile)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(loadFromFile, null);
                } else {
                    Playlist playlist = loadPlaylist(loadFromFile, maxAge);
                    // A cancel can arrive while loadPlaylist runs. Any of the three signals turns
                    // the result into CANCELLED_LOADING, even if a playlist was read.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(loadFromFile, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                // currentPlaylist is assigned before sendBroadcast, so a receiver
                                // that calls getCurrentPlaylist gets the new playlist.
                                AudioService.onPlaylistLoaded(playlist);
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, loadFromFile);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            // The status sent here may be STALE, NOT_FOUND or ERROR_LOADING. It is
                            // LOADING when the loader failed without throwing, and FRESH when
                            // getPlaylist returned null.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, loadFromFile);
                            localBroadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                String currentPlaylistId = null;
                boolean shouldSaveWhenExpandingDone;
                // Copies the static field to a local once, so the whole expansion uses one
                // playlist even if the field changes meanwhile.
                Playlist current = currentPlaylist;
                if (null == current) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    currentPlaylistId = current.id;

                    // All four resource ids must be given; the default 0 is not a valid resource
                    // id, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty file name turns saving off here. A null name with
                    // SAVE_AFTER_EXPANDING true still tries to save, and savePlaylist then reports
                    // ERROR_SAVING.
                    shouldSaveWhenExpandingDone =
                            ("".equals(filename) ?
                                    false :
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Here only the flag is checked, before any work starts; a cancel that comes
                    // during the build is caught through expander.isCancelled further down.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, current.id);
                        return;
                    } else {
                        if (current != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The builder is stored in the field so that onStartCommand and
                                // onDestroy can cancel it while addTracks runs. The result keeps
                                // current's id, title, description, author, category and version,
                                // and takes its tracks from the four arrays.
                                expander = new Playlist.PlaylistBuilder(current.id, current.title);
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descr = res.getStringArray(descriptionsResId);
                                    String[] types = res.getStringArray(trackTypesResId);
                                    Playlist.PlaylistBuilder builder = expander;
                                    builder.description = current.description;
                                    builder.author = current.author;
                                    builder.category = current.category;
                                    builder.version = current.version;
                                    expanded =
                                            builder.addTracks(
                                                    files, titles, descr, types)
                                                    .build();
                                }
                            }
                        }
                    }
                    // This check catches a cancel that came while the builder was running, after
                    // the earlier check on the flag.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The EXPANDED broadcast carries only the playlist id, not a file
                            // name.
                            AudioService.onPlaylistExpanded(expanded);
                            if (expanded != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expanded;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                                localBroadcastManager.sendBroadcast(broadcast);
                            }
                            // The save runs after the EXPANDED broadcast, so listeners get
                            // EXPANDED first and then PLAYLIST_SAVED or ERROR.
                            if (shouldSaveWhenExpandingDone) {
                                String saveToFile = intent.getStringExtra(EXTRA_FILENAME);
                                savePlaylist(expanded, saveToFile);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its input is valid. If no playlist has been
                // loaded, it reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }

    /**
     * This runs on the main thread for every start, before the intent joins the queue. That lets a
     * cancel reach work the worker is busy with. super still queues the CANCEL intent, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, so onDestroy also runs its own cancellation
                // of any loader or builder still running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
