/*
 * Runs as an IntentService that loads a playlist from a file, adds tracks to the in-memory
 * playlist from string-array resources, and saves a playlist back to a file, one queued intent at
 * a time on a worker thread. Each step records a PlaylistStatus both in a volatile field and in
 * private SharedPreferences, so the static helpers can report progress from any context without a
 * service instance. Results go out as local broadcasts carrying the status name, filename or
 * playlist id. The loaded or expanded playlist is kept in a static field that the expand and save
 * actions read, so a load or setCurrentPlaylist must come first. A cancel intent is acted on in
 * onStartCommand, which flags the running loader and builder before the worker thread reaches that
 * intent in the queue.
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

public class Shoutcastradio_1614008516_d6d39afb11_PlaylistManager extends IntentService
{
    /**
     * Reads the persisted status, not the field, so it answers even when no service instance
     * exists and reflects the last status any instance wrote.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when no status has been written; otherwise the stored string is the
     * enum name that storeStatus wrote.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREFERENCE_NAME_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREFERENCE_NAME_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The action and broadcast names below begin with this prefix, but the extra keys use a
     * shorter prefix and do not.
     */
    public static String getPreferenceNamePrefix()
    {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.";
    }

    private static final String PREFERENCES_NAME =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager";
    private static final String PREFERENCE_NAME_STATUS = "STATUS";
    private static final String ACTION_LOAD =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLIS =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_STATUS =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Mirrors the last setStatus call and supplies EXTRA_STATUS for broadcasts; volatile because
     * onStartCommand and onDestroy read it on the main thread while onHandleIntent writes it on
     * the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never reset in this class, so later LOAD and EXPAND intents
     * on the same instance also end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save so that cancel and onDestroy can reach it while
     * the worker is busy with it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistBuilder expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a service instance; it is shared with getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1614008516_d6d39afb11_PlaylistManager() {
        super("Shoutcastradio_1614008516_d6d39afb11_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, whereas an intent without this extra
     * gets the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
        return loadIntent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress its loader is left alone, so destroying the service does not
        // cancel the save.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null &&
                    (playlistFile.isPending() || playlistFile.isRunning()))
            {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null &&
                (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            String action = intent.getAction();

            // Handled here because onHandleIntent runs intents one by one, and a cancel queued
            // behind a long load would arrive only after that load ends; super still queues this
            // intent, and onHandleIntent ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);

                // A null or empty filename ends with ERROR_LOADING before any loader is created; a
                // null filename leaves the error broadcast without a filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // A cancelled builder left over from an earlier expand on this instance also makes
                // the load count as cancelled.
                if (cancelled ||
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The status sent is whatever loadPlaylist left, for example STALE when the file
                // is older than the max age, NOT_FOUND, or ERROR_LOADING, and still LOADING when
                // the loader failed without throwing.
                if (playlist == null)
                {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }

                // AudioService hears of the playlist before the broadcast, and currentPlaylist is
                // set before sending, so receivers that call getCurrentPlaylist see the new
                // playlist.
                AudioService.onPlaylistLoaded(playlist);
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = playlist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(loadedIntent);
                return;
            }

            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;

                // Expanding needs a playlist from an earlier load or from setCurrentPlaylist;
                // without one it ends with ERROR_EXPANDING and no ids in the broadcast.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist expandedPlaylist = null;
                String playlistId = playlist.id;

                // Each of the four resource ids defaults to 0 when missing; all four are passed to
                // getStringArray, so callers must supply valid array ids.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, but savePlaylist then rejects it and reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Resources resources;

                // The do/while(false) is a block that break can leave; breaking on null resources
                // leaves expandedPlaylist null, which leads to ERROR_EXPANDING below.
                do {
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if ((resources = getResources()) == null) {
                        break;
                    }

                    expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] description = resources.getStringArray(descrsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // The builder is seeded with the current playlist's four arrays before
                        // addTracks receives the arrays read from resources.
                        expander.titles = playlist.titles;
                        expander.descriptions = playlist.descriptions;
                        expander.files = playlist.files;
                        expander.trackTypes = playlist.trackTypes;
                        expandedPlaylist = expander.addTracks(files, titles, description, trackTypes).build();
                    }
                }
                while (false);

                // The builder is cancelled when onStartCommand or onDestroy cancels it during the
                // build.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // When a save follows, the status moves on to SAVING and then to SAVED or
                // ERROR_SAVING, so EXPANDED may last only briefly.
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(expandedPlaylist);

                // At this point expandedPlaylist cannot be null, because the null case returned
                // above.
                if (expandedPlaylist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                }

                // The expanded playlist is saved directly, and a separate PLAYLIST_SAVED or ERROR
                // broadcast follows the EXPANDED one.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
                return;
            }

            if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            }

            if (ACTION_CANCEL.equals(action)) {
                // The cancel itself was already applied in onStartCommand; this queued copy only
                // needs to be consumed.
                return;
            }
        }
    }

    /**
     * Returns null on every failure and leaves the reason in status: STALE, NOT_FOUND or
     * ERROR_LOADING, or LOADING unchanged when the loader is cancelled or fails without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;

        do {
            playlistFile = new Playlist.PlaylistLoader();
            if (playlistFile == null) {
                break;
            }

            try {
                // The time is taken before loading, so reading time does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    break;
                }

                // a positive max age rejects files older than it or dated in the future
                long ageMillis = now - playlistFile.timestamp;
                // Example: with the one-day default of 86400000 and a file stamped 90000000 ms
                // before now, the age exceeds the limit and the status becomes STALE.
                if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    break;
                }

                loadedPlaylist = playlistFile.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
            catch (FileNotFoundException notFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        while (false);

        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean saved = false;
        do {
            // A null playlist or a null or empty filename breaks out to the ERROR_SAVING path
            // without touching the file.
            if (playlist == null || filename == null || "".equals(filename)) {
                break;
            }

            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist being saved and replaces any earlier loader;
            // because status is SAVING, onDestroy leaves it running.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                saved = true;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        while (false);
        // Exactly one of SAVED or ERROR_SAVING is recorded and broadcast for each call that
        // reaches this point.
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * commit writes synchronously, so once this returns, readStatus from any thread sees the new
     * status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus(PREFERENCE_NAME_STATUS, newStatus);
    }

    private void storeStatus(String prefName, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(prefName, value.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the current status, so callers set the error or cancel status before
     * calling; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errrorIntent = new Intent();
        errrorIntent.setAction(BROADCAST_ERROR);
        errrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errrorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errrorIntent);
    }

    /**
     * Unlike broadcastError, this always puts the filename extra, which savePlaylist has checked
     * to be non-empty.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }
}
