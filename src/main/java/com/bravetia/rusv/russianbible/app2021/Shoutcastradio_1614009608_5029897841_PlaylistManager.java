/*
 * Runs playlist load, expand and save requests as a background IntentService, driven by action
 * intents and reported through local broadcasts. Each request is handled in turn on the worker
 * thread in onHandleIntent. Progress goes into a PlaylistStatus that is kept in a field and also
 * written to SharedPreferences, so the static query methods can read it without a service
 * instance. The loaded or expanded playlist is kept in a static field shared with the rest of the
 * process, and AudioService is told about it before listeners get the broadcast. A CANCEL intent
 * is acted on in onStartCommand, so it takes effect even while another request is still running.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614009608_5029897841_PlaylistManager extends IntentService {
    private static final String LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.action.LOAD";
    private static final String SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.action.SAVE";
    private static final String EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.action.EXPAND";
    private static final String CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.action.CANCEL";
    private static final String PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.ERROR";
    /**
     * The public extra keys use a shorter prefix than the private action and broadcast names, so
     * senders and receivers must use these constants rather than build the strings themselves.
     */
    public static final String FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    public static final String FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    public static final String TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    public static final String STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    public static final String MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * A static field, so it outlives any one service instance and is what EXPAND and SAVE work on;
     * it holds whatever the last successful load or expand produced.
     */
    private static Playlist currentPlaylist = null;
    /**
     * These fields are volatile because the worker thread writes them in onHandleIntent while
     * onStartCommand and onDestroy read them on the main thread to cancel work in progress.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Once a CANCEL sets this, the shown code never clears it, so every later LOAD or EXPAND
     * handled by the same instance reports a cancellation.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    public Shoutcastradio_1614009608_5029897841_PlaylistManager() {
        super("Shoutcastradio_1614009608_5029897841_PlaylistManager");
    }
    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a saved playlist of any age is
     * accepted; a LOAD intent without this extra uses one day instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(LOAD, null, context, Shoutcastradio_1614009608_5029897841_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    /**
     * Returns null on every failure, and sets a status only for stale, missing or unreadable
     * files. If the loader reports cancelled or failed, no status is set here, so the status stays
     * as the caller left it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            // This local variable hides the status field, so the catch blocks below only take
            // effect through the setStatus call after them.
            PlaylistStatus status;
            try {
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // Example: now 10,000, timestamp 4,000 and maxAgeMillis 5,000 give an age of
                    // 6,000, which is over the limit, so the file is marked STALE. A negative age,
                    // meaning a timestamp in the future, is treated as stale too.
                    long oldAge = now - playlistLoader.timestamp;
                    // A saved playlist older than maxAgeMillis is not used
                    if (maxAgeMillis > 0 && (oldAge < 0 || oldAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                    result = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                return result;
            }
            catch (FileNotFoundException ex) {
                status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return result;
    }
    /**
     * Reads the status that setStatus committed. valueOf throws if the stored text is not a
     * PlaylistStatus name, but setStatus only ever writes name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    /**
     * Same text as PREFS_NAME plus a trailing dot.
     */
    public static String getKeyPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.";
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * A null playlist or a null or empty filename is reported as ERROR_SAVING with an error
     * broadcast, and nothing is written.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // Broadcast an error
                    broadcastError(filename, null);
                }
            }
        }
    }
    /**
     * Every status change goes through here so the field and the stored copy stay in step; static
     * callers only ever see the stored copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously, so by the time a broadcast follows, other
                // components calling getStatus already see the new value.
                ed.commit();
            }
        }
    }
    /**
     * The STATUS extra is read from the field, so callers must call setStatus before this for the
     * broadcast to carry the right status.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * These checks read the stored status, so they reflect the last value written, even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * The broadcast manager must exist before any broadcast method runs; onCreate runs before any
     * intent is handled.
     */
    @Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override public void onDestroy() {
        // While a save is running the loader is left alone, so only a pending or running load gets
        // marked cancelled. The expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    /**
     * Runs on the IntentService worker thread, one intent at a time, in the order the intents
     * arrived.
     */
    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME);
                // The default of one day applies only when the extra is missing; createLoadIntent
                // always sets 0, which turns the age limit off.
                final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Broadcast some kind of error here
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancelled while loading
                    if (cancelled || ((playlistLoader != null && playlistLoader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        // The STATUS extra tells listeners why nothing was loaded, for example
                        // STALE, NOT_FOUND or ERROR_LOADING, or whatever status was left if the
                        // loader failed without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(STATUS, status.name());
                        broadcastIntent.putExtra(FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else {
                        if (playlist != null) {
                            AudioService.onPlaylistLoaded(playlist);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static current playlist is replaced before the broadcast is
                            // sent, so a receiver that calls getCurrentPlaylist sees the new one.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(FILENAME, filename);
                            broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if (EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Broadcast error
                    broadcastError(null, null);
                }
                else {
                    final String currentPlaylistId = currentPlaylist.id;
                    // A missing resource id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for it, so the sender must supply all four array
                    // ids.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(FILENAME);
                    // Only an empty filename turns saving off. With a null filename and the flag
                    // set, save is true, and savePlaylist then reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    Playlist result = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The builder takes the id and title from the current playlist, and
                            // the lines below copy its other metadata, so only the track list
                            // comes from the resource arrays.
                            expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] types = resources.getStringArray(typesResId);
                                expander.author = currentPlaylist.author;
                                expander.artwork = currentPlaylist.artwork;
                                expander.description = currentPlaylist.description;
                                expander.category = currentPlaylist.category;
                                result = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // A cancel from onStartCommand during build reaches the expander, and a
                    // cancellation counts before a null or built result.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (result == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Broadcast error

                        broadcastError(null, currentPlaylistId);
                    }
                    else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first, then the playlist is stored and listeners
                        // are told. The save comes last, so a failed save does not undo the
                        // expansion but only changes the status to ERROR_SAVING.
                        AudioService.onPlaylistExpanded(result);
                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(result);
                            broadcastIntent.putExtra(PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (save) {
                            savePlaylist(result, filename);
                        }
                    }
                }
            } else if (SAVE.equals(action)) {
                // savePlaylist sets SAVING again or ERROR_SAVING; setting it here first makes
                // isSavingOrExpanding true even before the checks in savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(FILENAME));
            } else if (CANCEL.equals(action)) {
                // Unnecessary, is called inside onStartCommand
            }
        }
    }
    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL stop work that the
     * worker thread is doing now. The super call still queues the CANCEL intent, and
     * onHandleIntent then ignores it.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service even with other intents queued,
                // and onDestroy then cancels any loader or expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
