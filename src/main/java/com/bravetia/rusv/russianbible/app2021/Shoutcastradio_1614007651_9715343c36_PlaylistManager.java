/*
 * Runs playlist work on the IntentService worker thread: loading a stored playlist under an
 * optional age limit, expanding the currently loaded playlist with tracks taken from string-array
 * resources, and saving it under a file name. Results leave through in-process local broadcasts
 * and through the static loadedPlaylist, which load and expand replace and which save reads. Each
 * step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so the
 * static query helpers can report progress from any context. A cancel intent is caught in
 * onStartCommand on the calling thread, so it can flag the loader or builder while the worker
 * thread is still busy with them.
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

public class Shoutcastradio_1614007651_9715343c36_PlaylistManager extends IntentService {
    /**
     * Ends with a dot so action and broadcast names can be appended directly; PREFS_NAME is the
     * same string without that dot.
     */
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021"
            + ".Shoutcastradio_1614007651_9715343c36.PlaylistManager.";
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021"
            + ".Shoutcastradio_1614007651_9715343c36.PlaylistManager";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /**
     * Extra keys use their own namespace, not PREFIX, so senders and receivers must use these
     * exact strings.
     */
    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    /**
     * Preference key read by getStatus; setStatus writes under the literal "STATUS", which is the
     * same string.
     */
    private static final String KEY_STATUS = "STATUS";
    /**
     * Static, so the playlist outlives this service instance and is shared with callers through
     * getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set by a cancel intent; checked after a load finishes and before an expansion starts
     * building.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1614007651_9715343c36_PlaylistManager() {
        super("Shoutcastradio_1614007651_9715343c36_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, unlike an intent without this extra,
     * which onHandleIntent gives 86400000.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614007651_9715343c36_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns null on every failure path, and the caller tells the cases apart by the status set
     * here; the secs argument is compared directly against a difference of currentTimeMillis
     * values.
     */
    private Playlist loadPlaylist(String id, long secs) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        try {
            long wait = System.currentTimeMillis();
            this.loader.load(this, id);
            // Returns without touching the status, so onHandleIntent's cancel check or its
            // not-loaded broadcast decides what is reported.
            if (this.loader.isCancelled() || this.loader.isFailed()) {
                return null;
            }
            // Age of the stored playlist; a positive limit rejects old or future-dated files.
            wait -= this.loader.timestamp;
            // Example: now 10000, timestamp 4000 gives an age of 6000; with secs 5000 the result
            // is STALE, with secs 0 the check is skipped and the playlist is returned as FRESH.
            if (secs > 0L && (wait < 0 || wait > secs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist result = this.loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return result;
        } catch (FileNotFoundException e2) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        } catch (IOException e3) {
            e3.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
    }

    /**
     * Null or empty input reports ERROR_SAVING through broadcastError without creating a loader.
     */
    private void savePlaylist(Playlist p, String id) {
        if (p == null || id == null || "".equals(id)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(id, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader is stored in the shared field so onDestroy can see it, and onDestroy checks
        // for SAVING before marking that loader cancelled.
        this.loader = new Playlist.PlaylistLoader(p);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, id);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(id);
        } catch (IOException e2) {
            e2.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(id, null);
        }
    }

    /**
     * Updates the field that broadcasts read and also persists the value for the static getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String id) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, id);
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * commit writes synchronously, so another component calling getStatus sees the new value once
     * this returns.
     */
    private void saveStatus(String id, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor ed = sp.edit();
        if (ed == null) {
            return;
        }
        ed.putString(id, status.name());
        ed.commit();
    }

    /**
     * Carries the current status name, so receivers learn which step failed; filename and
     * playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Reads the persisted value rather than a live instance, so it works when no service is
     * running and returns UNKNOWN if nothing was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(KEY_STATUS)) {
            // valueOf throws on a name that is not a constant; every write in this class stores
            // status.name().
            status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = getStatus(context);
        return state == PlaylistStatus.LOADING
                || state == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = getStatus(context);
        return state == PlaylistStatus.SAVING
                || state == PlaylistStatus.EXPANDING;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.builder != null) {
                    this.builder.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent has no branch for it and
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING
                && this.loader != null
                && (this.loader.isPending() || this.loader.isRunning())) {

            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.builder != null
                && (this.builder.isPending() || this.builder.isRunning())) {
            this.builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An intent without the extra falls back to 86400000 as the limit;
                // createLoadIntent always sends 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist p = loadPlaylist(filename, maxAge);
                // A cancel wins over any result, so a playlist that finished loading after a
                // cancel is dropped and reported as CANCELLED_LOADING.
                if (this.cancelled
                        || (this.loader != null && this.loader.isCancelled())
                        || (this.builder != null && this.builder.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (p != null) {
                    if (p != null) {
                        // AudioService is told first, then loadedPlaylist is replaced, so
                        // receivers of the broadcast can read the new playlist through
                        // getLoadedPlaylist.
                        AudioService.onPlaylistLoaded(p);
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = p;
                        i.putExtra(EXTRA_FILENAME, filename);
                        i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        this.broadcastManager.sendBroadcast(i);
                    }
                } else {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status explains the failure: NOT_FOUND, STALE or ERROR_LOADING, or
                    // LOADING still in place when the loader failed without throwing.
                    i.putExtra(EXTRA_STATUS, this.status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(i);
                }
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                String filename;
                boolean saveAfterExpanding;
                Playlist result = null;

                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works only from the static playlist set by an earlier load or by
                // setLoadedPlaylist.
                Playlist p = loadedPlaylist;
                if (p != null) {
                    String id = p.id;
                    // Callers must supply all four array resource IDs; a missing extra gives 0,
                    // which getStringArray rejects with Resources.NotFoundException.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: an empty filename disables saving; a null filename passes this
                    // test, so the flag alone decides, and savePlaylist then reports ERROR_SAVING
                    // for the null name.
                    saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;

                    } else if (p != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // The builder starts a new playlist with the same id and title, then
                            // copies creator, info, annotation and image before adding tracks.
                            this.builder = new Playlist.PlaylistBuilder(p.id, p.title);
                            if (this.builder != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                this.builder.creator = p.creator;
                                this.builder.info = p.info;
                                this.builder.annotation = p.annotation;
                                this.builder.image = p.image;
                                result =
                                        this.builder
                                        . addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after building, so a cancel that arrives during addTracks or build
                    // is reported even though build may have returned a result.
                    if (this.builder != null
                            && this.builder.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);

                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(result);
                        if (result != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = result;
                            i.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            this.broadcastManager.sendBroadcast(i);
                        }
                        // Runs after the expanded broadcast, so the status moves from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                    return;
                }
                // Reached only when no playlist was loaded, so the error carries neither a
                // filename nor a playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no loaded playlist, savePlaylist reports ERROR_SAVING and still broadcasts
                // the requested filename.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            }
            // ACTION_CANCEL is handled in onStartCommand.
        }
    }
}
