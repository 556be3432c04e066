/*
 * Runs playlist work as a queued background service: intents that load a playlist file, expand the
 * last playlist with tracks from string-array resources, or save it are handled one at a time on a
 * worker thread, while a cancel intent is caught earlier on the main thread. Each step records its
 * progress in a volatile field and in a private preferences file, so the static helpers can report
 * the state without a service instance. The last loaded or expanded playlist is kept in a static
 * field that later expand and save requests read. Each outcome goes out as an in-app local
 * broadcast carrying the filename, the playlist id or the status.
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

public class Shoutcastradio_1614008274_def86f3db6_PlaylistManager extends IntentService {
    private static final String ISERVICE_NAME = "Shoutcastradio_1614008274_def86f3db6_PlaylistManager";

    /**
     * Written on the worker thread and read by onDestroy and the broadcast helpers; volatile so
     * the main thread sees the latest value.
     */
    private volatile PlaylistStatus status;
    /**
     * Set by a cancel intent on the main thread and checked by onHandleIntent after loading or
     * expanding; nothing resets it, so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Replaced on each load and each save, so a cancel or onDestroy acts on whichever of these ran
     * last.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Holds the builder of the latest expansion so that a cancel can stop it mid-build; it is not
     * cleared afterwards.
     */
    private volatile Playlist.PlaylistBuilder expander;

    private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008274_def86f3db6.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /*package*/ static final String EXTRA_PLAYLIST_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    /*package*/ static final String EXTRA_PLAYLIST_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /*package*/ static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /*package*/ static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    /*package*/ static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    /*package*/ static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /*package*/ static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

    private static final String ACTION_BROADCAST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
    /*package*/ static final String EXTRA_PLAYLIST_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    /*package*/ static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";

    private static final String PLAYLIST_MANAGER_PREF_FILE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008274_def86f3db6.PlaylistManager";
    private static final String PLAYLIST_STATUS_PREF = "STATUS";
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before any intent reaches onHandleIntent, and every
        // broadcast helper below depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is caught here on the main thread because onHandleIntent takes intents one at a
        // time and would see it only after the current job ended; the intent is still passed to
        // super, where onHandleIntent does nothing with it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if (expander != null)
                expander.cancel();

            // Stopping the service leads to onDestroy, which cancels any loader or expander still
            // running or pending.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                // Without the extra, a playlist older than one day counts as stale;
                // createLoadIntent passes 0, which turns the age check off.
                final long maxPlaylistAge = intent.getLongExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxPlaylistAge);

                // A cancel can arrive while loadPlaylist runs, so this is checked before the
                // result is used; a cancelled load reports CANCELLED_LOADING even when a playlist
                // came back.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    // The audio service is told first; broadcastPlaylistLoaded then also stores
                    // the playlist as the last one for later expand and save requests.
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    // The broadcast carries whatever status loadPlaylist left, such as STALE or
                    // NOT_FOUND.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist last stored by a load, an expansion or
                // setLastPlaylist, not on one named in the intent.
                final Playlist originalPlaylist = getLastPlaylist();

                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }

                final String playlistId = originalPlaylist.id;

                // The four ids name parallel string arrays; a missing extra gives 0.
                final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                // Saving needs both the flag and a filename that is not empty; savePlaylist checks
                // again and rejects a null or empty name.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                final Playlist expandedPlaylist = expandPlaylist(originalPlaylist, filesResourceId, titlesResourceId, descriptionsResourceId, trackTypesResourceId);

                if (cancelled || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastExpanded(expandedPlaylist);

                    // The save runs after the broadcast, so listeners hear of the expanded
                    // playlist before SAVING and SAVED are written.
                    if (save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whichever playlist is current at this moment; if there is none,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(getLastPlaylist(), intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Service cancellation request is received.
            }
        }
    }

    /**
     * Returns the playlist only if the file loaded, the loader ended neither cancelled nor failed,
     * and the playlist is fresh enough; a cancelled or failed loader gives null and leaves the
     * status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the request
                // began.
                final long currentTime = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long playlistAge = (currentTime - loader.timestamp);

                    // Example: with the one-day default of 86,400,000 ms and a timestamp
                    // 90,000,000 ms before currentTime, the age exceeds the limit and the result
                    // is STALE. A timestamp after currentTime gives a negative age, which is also
                    // STALE. A maxPlaylistAge of 0 or less skips the test.
                    if ((maxPlaylistAge > 0) && ((playlistAge < 0) || (playlistAge > maxPlaylistAge))) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }

                    final Playlist p = loader.getPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);

                    return p;
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // for a missing file to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * Builds a new playlist with the original's id and metadata plus tracks from four parallel
     * string arrays; returns null if the service was cancelled beforehand or there is no original
     * playlist.
     */
    private Playlist expandPlaylist(Playlist originalPlaylist, int filesResourceId, int titlesResourceId, int descriptionsResourceId, int trackTypesResourceId) {
        Playlist expandedPlaylist = null;

        // This check sees only the service-level flag; the caller reports the cancel, as it does
        // for an expander cancelled later while building.
        if (cancelled) {
            return null;
        }

        if (originalPlaylist != null) {
            final Resources resources = getResources();

            if (resources != null) {
                // Stored in the field before building so that a cancel arriving during addTracks
                // or build can reach it.
                expander = new Playlist.PlaylistBuilder(originalPlaylist.id, originalPlaylist.title);

                if (expander != null) {
                    final String[] files = resources.getStringArray(filesResourceId);
                    final String[] titles = resources.getStringArray(titlesResourceId);
                    final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                    final String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                    // The title goes to the constructor and is set again here; author, description
                    // and version are copied only here.
                    expander.title = originalPlaylist.title;
                    expander.author = originalPlaylist.author;
                    expander.description = originalPlaylist.description;
                    expander.version = originalPlaylist.version;

                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }

        return expandedPlaylist;
    }

    /**
     * Any failure, including a null playlist or filename, ends in ERROR_SAVING and an error
     * broadcast; only a completed save returns early with SAVED.
     */
    private void savePlaylist(Playlist p, String filename) {
        if ((p != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // The save goes through a new loader that wraps the playlist and replaces the field,
            // so a later cancel or onDestroy sees this save.
            loader = new Playlist.PlaylistLoader(p);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Reads the status that putStatus persisted, so code outside the service can check progress;
     * if the key is absent the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE, Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(PLAYLIST_STATUS_PREF)) {
            result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    public static String getPackagePrefix() {
        // All action and broadcast names in this class start with this prefix.
        return ACTION_PREFIX;
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent loadIntent = new Intent(ACTION_LOAD,
                null, context, Shoutcastradio_1614008274_def86f3db6_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist, so any file that loads
        // is accepted regardless of its timestamp.
        loadIntent.putExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

    /**
     * Lets other code set the playlist that later expand and save intents act on; it shares the
     * static field with the broadcast helpers.
     */
    static void setLastPlaylist(Playlist playlist) {
        Shoutcastradio_1614008274_def86f3db6_PlaylistManager.lastPlaylist = playlist;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // These checks read the persisted status, so they show the last step written even after
        // the service has stopped.
        final PlaylistStatus status = Shoutcastradio_1614008274_def86f3db6_PlaylistManager.readStatus(context);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = Shoutcastradio_1614008274_def86f3db6_PlaylistManager.readStatus(context);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = Shoutcastradio_1614008274_def86f3db6_PlaylistManager.readStatus(context);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Static, so it outlives each service instance and is shared across the process.
     */
    private static Playlist lastPlaylist;

    public Shoutcastradio_1614008274_def86f3db6_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(ISERVICE_NAME);

        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while saving so that stopping the service does not cut a save
        // short; otherwise a running or pending load is marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null)) {
            if (loader.isRunning() || loader.isPending()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Each change is also written to preferences with commit, which blocks until the write is
        // done, so readStatus in another component sees it straight away.
        putStatus(PLAYLIST_STATUS_PREF, status);
    }

    private void putStatus(String prefName, PlaylistStatus value) {
        final SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE, Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            final SharedPreferences.Editor prefEditor = sharedPrefs.edit();

            if (prefEditor != null) {
                prefEditor.putString(prefName, value.name());

                prefEditor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent i = new Intent();
            i.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            // Storing the playlist here is what makes it available to later expand and save
            // intents.
            lastPlaylist = playlist;

            i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent i = new Intent();
        i.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);

        broadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent i = new Intent();
        i.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);

        broadcastManager.sendBroadcast(i);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent i = new Intent();
            i.setAction(ACTION_BROADCAST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            // Replaces the last playlist with the expanded one, so a following expand or save
            // starts from it.
            lastPlaylist = playlist;

            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastError(String filename, String originalPlaylistId) {
        final Intent i = new Intent();
        i.setAction(ACTION_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        // The status tells receivers what failed; the filename and playlist id are added only when
        // known, so receivers must cope with either being absent.
        i.putExtra(EXTRA_PLAYLIST_STATUS, status.name());

        if (filename != null) {
            i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        }

        if (originalPlaylistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, originalPlaylistId);
        }

        broadcastManager.sendBroadcast(i);
    }
}
