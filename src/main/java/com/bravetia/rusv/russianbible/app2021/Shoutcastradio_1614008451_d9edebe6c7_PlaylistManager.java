/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus in a volatile
 * field and in SharedPreferences under STATUS_KEY, so other components can poll it through
 * readStatus and the isXxx helpers. The static currentPlaylist is set by a successful load or
 * expand, or by setCurrentPlaylist, and it is the input for later expand and save requests, so a
 * playlist must be in place before either is sent. ACTION_CANCEL is handled on the main thread in
 * onStartCommand: it sets a flag and cancels the active loader or builder, which the worker checks
 * after its step returns.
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
 * A service that handles loading and expanding of playlists in separate thread.
 * List of tasks handled by this service:
 * <p/>
 * Action: .action.LOAD
 * Extra: .extra.FILENAME Value: String of file name
 * <p/>
 * Action: .action.EXPAND
 * Extra: .extra.FILES_RES_ID Value: int of files string-array resource id
 * Extra: .extra.TITLES_RES_ID Value: int of titles string-array resource id
 * Extra: .extra.DESCRIPTIONS_RES_ID Value: int of descriptions string-array resource id
 * Extra: .extra.TRACK_TYPES_RES_ID Value: int of track-types string-array resource id
 * <p/>
 * Action: .action.SAVE
 * Extra: .extra.FILENAME Value: String of file name
 */
public class Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager extends IntentService {
    /**
     * Prefix for action and broadcast names, and also the SharedPreferences file name used by
     * readStatus and putStatus; extras use the separate EXTRA_BASE, so extra keys do not share
     * this prefix.
     */
    public static final String ACTION_BASE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager";

    private static final String EXTRA_BASE = "com.bravetia.rusv.russianbible.app2021.PlaylistManager";

    /** Actions the service can receive **/
    public static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";

    /** Extras the service requires in order to load a playlist file **/
    public static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
    /**
     * Load extra: a value of 0 or less turns off the age check in loadPlaylist; when the extra is
     * absent, onHandleIntent uses 86400000 ms, which is one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";

    /** Id of the playlist reported in broadcasts **/
    public static final String EXTRA_PLLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";

    /** Extras the service requires in order to expand a playlist file **/
    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";

    /** Extras the service offers to indicate error status **/
    public static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";

    /** Identifier of results broadcasted when a playlist is loaded **/
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_LOADED";

    /** Identifier of results broadcasted when a playlist could not be loaded **/
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_NOT_LOADED";

    /** Identifier of results broadcasted when loaded playlist is saved **/
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + ".broadcast.PLAYLIST_SAVED";

    /** Identifier of results broadcasted when loaded playlist is expanded **/
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + ".broadcast.PLAYLIST_EXPANDED";

    /** Identifier of results broadcasted when an error is reported **/
    public static final String BROADCAST_ERROR = ACTION_BASE + ".broadcast.ERROR";

    /** Shared prefs keys **/
    private static final String STATUS_KEY = "STATUS";

    /**
     * Ends with a dot, so every action and broadcast name built from ACTION_BASE starts with this
     * string; the EXTRA_ keys do not.
     */
    public static String getPrefix() {
        return ACTION_BASE + ".";
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while the worker
     * thread replaces it on each load and each save.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    private volatile Playlist.PlaylistBuilder playlistExpander;

    /**
     * In-memory copy of the stored status; the broadcast helpers copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by ACTION_CANCEL in onStartCommand; nothing in this class clears it.
     */
    private volatile boolean cancelled;

    /** GETTERS **/

    private static Playlist currentPlaylist;
    /**
     * Static, so it is shared by every service instance and caller in the process;
     * broadcastLoaded, broadcastExpanded and setCurrentPlaylist assign it.
     */
    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    /**
     * Max age 0 makes loadPlaylist accept the file whatever its stored timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.class);
        loadIntent.putExtra(Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.EXTRA_FILENAME, filename);
        loadIntent.putExtra(Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns UNKNOWN when setStatus has never stored a value; Enum.valueOf throws
     * IllegalArgumentException if the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /** SETTERS **/

    static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}

    public Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager() {
        super("Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left to finish; only a pending or running load is marked
        // CANCELLED, by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so a null or empty name shows
                // LOADING briefly and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // The result is dropped if cancel was requested either through the flag or
                    // directly on the loader or builder.
                    if (!cancelled &&
                            (playlistLoader == null || !playlistLoader.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            // AudioService hears about the playlist before listeners do;
                            // broadcastLoaded is also the step that makes it currentPlaylist.
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastLoaded(playlist, filename);
                        } else {
                            // Status still holds the reason loadPlaylist set, such as STALE or
                            // NOT_FOUND, and broadcastNotLoaded sends it along.
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Local snapshot, so a concurrent setCurrentPlaylist cannot swap the source
                // playlist partway through.
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist != null) {
                    String playlistId = oldPlaylist.id;
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the old id and title, copies time ranges,
                            // images, saves and likes, and then adds tracks from four parallel
                            // string-array resources.
                            playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                // Local reference, so onStartCommand replacing nothing here but
                                // cancelling the field's builder still affects this same object.
                                Playlist.PlaylistBuilder expander = playlistExpander;
                                expander.timeRanges = oldPlaylist.timeRanges;
                                expander.images = oldPlaylist.images;
                                expander.saves = oldPlaylist.saves;
                                expander.likes = oldPlaylist.likes;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation during build is detected only after build returns, through the
                    // builder's own state.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            broadcastExpanded(playlist);
                        }
                        // Saving follows the expanded broadcast, so listeners see EXPANDED before
                        // SAVING and SAVED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist to expand; the error broadcast then carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null currentPlaylist or an empty filename makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The time is taken before load, so the age counts from the start of the request. For example,
     * with a max age of 86400000 and a file stamped 90000000 ms before now, diff exceeds the
     * limit, so the status is STALE and the method returns null. A timestamp in the future, which
     * gives a negative diff, is also STALE. A cancelled or failed loader returns null and leaves
     * the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long diff = now - playlistLoader.timestamp;
                    if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                playlist = null;
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Requires a playlist and a non-empty filename; otherwise ERROR_SAVING is broadcast without
     * touching a loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the playlistLoader field, so cancel can reach this saving loader, while
            // onDestroy skips it while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the preference together; commit writes synchronously, so readStatus
     * sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * currentPlaylist changes only when a non-null playlist is broadcast.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Filename and id are added only when non-null, so receivers must handle either being absent.
     */
    private void broadcastError(String filename, String id) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
