/*
 * Runs playlist load, expand and save jobs as an IntentService, handling queued intents one at a
 * time on its worker thread and reporting each outcome through local broadcasts. A load reads a
 * cached playlist file and accepts it only within a maximum age. An expand rebuilds the current
 * playlist with tracks from string-array resources and can then save it, and a save writes the
 * current playlist to a file. Results go into a static field shared across the package, and
 * AudioService is handed them before the broadcast. Status is mirrored into private shared
 * preferences for the static queries, and cancel is handled in onStartCommand so it reaches a
 * running job.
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
 * IntentService calls onHandleIntent on one background thread, one intent after another, while
 * onStartCommand and the lifecycle callbacks run on the main thread; the volatile fields below are
 * how the two threads see each other's changes.
 */
public class Shoutcastradio_1614009865_f459b1388b_PlaylistManager extends IntentService {

    /**
     * Set in onCreate and used by every broadcast in this class, so it must exist before any
     * intent is handled; these broadcasts stay inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    // intent actions
    public static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.action.LOAD";    // load a playlist from disk
    public static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.action.EXPAND"; // expand a playlist
    public static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.action.SAVE";       // save a playlist to disk
    public static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.action.CANCEL";   // cancel playlist loading or expansion
    // intent extras
    public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";            // filename of playlist to load or save
    /**
     * A value of zero or less accepts a cache of any age; when the extra is absent the load action
     * uses 24 hours.
     */
    public static final String EXTRA_MAX_AGE = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";  // maximum age of a usable cache (milliseconds)
    /**
     * The four arrays are passed together to the builder as parallel track data; an absent extra
     * reads as resource ID 0.
     */
    public static final String EXTRA_FILES_RESOURCE_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";            // resource ID of string array containing filenames
    public static final String EXTRA_TITLES_RESOURCE_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";           // resource ID of string array containing titles
    public static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";  // resource ID of string array containing descriptions
    public static final String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";    // resource ID of string array containing track type descriptions
    /**
     * Read only by the expand action, and ignored when the filename extra is the empty string.
     */
    public static final String EXTRA_SAVE = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; // flag to signal that the expanded playlist should be saved to disk
    // broadcast actions and extras
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";  // playlist succesfuly expanded; only the playlist ID is provided with this broadcast
    public static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_SAVED";        // playlist succesfully saved; only the filename is provided with this broadcast
    public static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.ERROR";                      // unspecified error; minimal: only the status code is provided with this broadcast; maximal: status code, filename and/or failed playlist ID
    public static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_LOADED";    // playlist succesfuly loaded; filename and playlist ID are provided with this broadcast
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";  // playlist couldn't be loaded (doesn't exist or cache expired); STATUS and the filename are provided with this broadcast
    /**
     * Carries PlaylistStatus.name(), so a receiver can map it back with PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";                     // status of playlist manager, representing state, eg. error; see PlaylistStatus Enum for possible values
    public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";            // Playlist ID

    /**
     * Static, so it outlives each service instance and is shared with package code through
     * getCurrentPlaylist and setCurrentPlaylist; the worker thread replaces it after a successful
     * load or expand, and the save action reads it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; savePlaylist also reuses this field for the loader that writes the file.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistBuilder builder = null;
    /**
     * In-memory copy of the latest status, read by onDestroy and by the status extras of
     * broadcasts; other components read the shared-preference copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and not cleared anywhere in this class, so once set, every later load
     * or expand handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * The string names the worker thread that IntentService creates.
     */
    public Shoutcastradio_1614009865_f459b1388b_PlaylistManager() {
        super("Shoutcastradio_1614009865_f459b1388b_PlaylistManager");
    }

    /**
     * Builds an explicit intent for this service; the max age of 0 makes loadPlaylist accept the
     * cached file however old it is, in place of the 24-hour default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent returnIntent = new Intent(Shoutcastradio_1614009865_f459b1388b_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1614009865_f459b1388b_PlaylistManager.class);
        returnIntent.putExtra(EXTRA_FILENAME, filename);
        returnIntent.putExtra(EXTRA_MAX_AGE, 0L);
        return returnIntent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist that a later save or expand will use as its input.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1614009865_f459b1388b_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Reads the same preferences file that putStatusPref writes, returning UNKNOWN when no status
     * is stored yet; putStatusPref stores enum names, which valueOf maps back to constants.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        if (Shoutcastradio_1614009865_f459b1388b_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * True while a load or expand has set its working status and has not yet replaced it with a
     * result status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus currentStatus = Shoutcastradio_1614009865_f459b1388b_PlaylistManager.getStatus(context);
        if (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus currentStatus = Shoutcastradio_1614009865_f459b1388b_PlaylistManager.getStatus(context);
        if (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Updates both copies of the status; callers set it before broadcasting so that
     * broadcastError's status extra describes the failure.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref("STATUS", status);
    }

    private void putStatusPref(String key, PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the worker
                // thread moves on to the next step.
                editor.commit();
            }
        }
    }

    /**
     * Returns the prefix shared by the action and broadcast names and by the preferences file
     * name, with a trailing dot.
     */
    public static String getPrefix()  {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is left alone so a write in progress can finish; otherwise a
        // pending or running loader is cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING && this.loader != null) {
            if (this.loader.isPending() || this.loader.isRunning()) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (this.builder != null) {
            if (this.builder.isPending() || this.builder.isRunning()) {
                this.builder.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns the playlist only when the file loads without failure or cancel and its age fits
     * maxAge; otherwise it returns null. A missing, unreadable or stale file records its reason in
     * the status for the not-loaded broadcast, while a failed or cancelled load sets no status
     * here.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load so that time spent reading the file does not count toward
                // the cache age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: maxAge 86,400,000 and a file stamped 3,600,000 ms before now gives
                    // age 3,600,000, so FRESH; a timestamp later than now gives a negative age and
                    // STALE.
                    long age = (now - loader.timestamp);
                    // a non-positive maximum age accepts a cache of any age
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Rejects a null list or a null or empty filename with ERROR_SAVING; otherwise it wraps the
     * playlist in a new loader and writes it, and either path ends with one broadcast.
     */
    private void savePlaylist(Playlist list, String filename) {
        if (list == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING keeps onDestroy from cancelling this loader while the file is written.
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(list);
        if (this.loader != null) {
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Carries whatever status is current, so setStatus must be called first; the filename and
     * playlist ID extras are added only when non-null.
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
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Each branch sets a working status first and ends by setting a result status and sending a
     * broadcast, except that a failed or cancelled load can leave the status at LOADING.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int and is widened to long.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);   // default: 24 hours

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after the load returns because a cancel can arrive on the main thread
                // meanwhile; any cancel flag wins over a loaded playlist, which is then dropped.
                // The builder here can only be one left from an earlier expand in this instance.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.builder != null && this.builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        // AudioService receives the playlist before the broadcast is sent, and
                        // currentPlaylist is set before sending so a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        AudioService.onPlaylistLoaded(playlist);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Shoutcastradio_1614009865_f459b1388b_PlaylistManager.currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Covers a stale, missing or unreadable file; the status extra tells the
                    // receiver which.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // the playlist could not be loaded; the status indicates the problem; send status and filename
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local snapshot, so a setCurrentPlaylist call during the build cannot change
                // the input midway.
                Playlist playlistArg = currentPlaylist;
                if (playlistArg == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept so that the cancel and error broadcasts can still name the input playlist.
                String inputPlaylistId = playlistArg.id;

                int filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean save = false;
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE, false)) {
                    save = true;
                }

                Playlist expandedPlaylist = null;
                // A cancel that arrived before building skips the resource reads entirely.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistArg.id);
                    return;
                } else {
                    Resources res = this.getResources();
                    if (res != null) {
                        // The new playlist keeps the input's ID and title and copies its category,
                        // sort settings and extras, while its tracks come only from the four
                        // arrays.
                        this.builder = new Playlist.PlaylistBuilder(playlistArg.id, playlistArg.title);
                        if (this.builder != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypeDescriptions = res.getStringArray(trackTypesResId);
                            Playlist.PlaylistBuilder currentBuilder = this.builder;
                            currentBuilder.category = playlistArg.category;
                            currentBuilder.sortField = playlistArg.sortField;
                            currentBuilder.sortOrder = playlistArg.sortOrder;
                            currentBuilder.extras = playlistArg.extras;
                            expandedPlaylist = currentBuilder.addTracks(files, titles, descriptions, trackTypeDescriptions).build();
                        }
                    }
                }
                // A cancel that lands during addTracks or build discards any result that was
                // built.
                if (this.builder != null && this.builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inputPlaylistId);
                    return;
                }
                // EXPAND
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Shoutcastradio_1614009865_f459b1388b_PlaylistManager.currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving runs after the expanded broadcast, so listeners get PLAYLIST_EXPANDED
                    // first and then a separate PLAYLIST_SAVED or ERROR.
                    if (save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, inputPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whichever playlist is current, loaded or expanded; with none set,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect even while onHandleIntent is busy with an earlier job.
     */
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
                // stopSelf leads to onDestroy, which again cancels any loader or builder still
                // pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, where onHandleIntent takes no action on
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
