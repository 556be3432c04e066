/*
 * Runs playlist work (load, expand, save) on the IntentService worker thread and reports each
 * outcome through local broadcasts. Every step records a PlaylistStatus in shared preferences
 * through setStatus, so the static isLoading, isExpanding and isSaving checks can read progress
 * without a service instance. The static loadedPlaylist carries results between requests: LOAD
 * fills it, EXPAND reads it and replaces it with the expanded copy, and SAVE writes it out. So
 * EXPAND and SAVE need an earlier successful LOAD or a call to setLoadedPlaylist. CANCEL is caught
 * in onStartCommand on the main thread, which flags the running loader or builder that the worker
 * thread checks.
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

public class Shoutcastradio_1614008587_39e5c35817_PlaylistManager extends IntentService
{
    private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.action.";

    /**
     * onHandleIntent dispatches on these actions; CANCEL is acted on earlier, in onStartCommand,
     * before it reaches the queue.
     */
    static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * A value of 0 or less turns the age check in loadPlaylist off, because that check only runs
     * when maxAgeMillis > 0.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    static final String BROADCAST_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Static, so it outlives a single service instance; other code reads and replaces it through
     * getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * These four are volatile because onStartCommand and onDestroy touch them on the main thread
     * while onHandleIntent works on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set in onCreate; every broadcast helper depends on it, so none of them may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1614008587_39e5c35817_PlaylistManager()
    {
        super("Shoutcastradio_1614008587_39e5c35817_PlaylistManager");
    }

    // Creates an intent that asks this service to load a playlist from the given file (no age limit):
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1614008587_39e5c35817_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME, filename);
        // Passes 0 so the loaded file is accepted whatever its timestamp; leaving this extra out
        // would apply the one-day default read in onHandleIntent.
        intent.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null and sets a status for each failure: STALE, NOT_FOUND or ERROR_LOADING. If the
     * loader reports cancelled or failed without throwing, it returns null and leaves the status
     * as the caller set it. The loader is stored in playlistFile so that a cancel can reach it
     * during the load.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if(playlistFile != null)
        try
        {
            // Taken before the load, so age is measured from when the request started, not from
            // when reading finished.
            long now = System.currentTimeMillis();
            playlistFile.load(this, filename);
            if(playlistFile.isCancelled() || playlistFile.isFailed())
                return playlist;
            long age = now - playlistFile.timestamp;
            // Example: maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now gives age
            // 90,000,000, so the result is STALE. A timestamp later than now gives a negative age
            // and is also treated as STALE.
            if(maxAgeMillis > 0L && ( age < 0L || age > maxAgeMillis )) // too old
            {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = playlistFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        }
        catch(FileNotFoundException ex)
        {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    // Reads the last stored status from the shared preferences of the given wrapper.
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
        // Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException
        // if the stored text is not a PlaylistStatus name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must use the same preferences name and "STATUS" key that storeStatus writes, or these
        // readers would always see UNKNOWN.
        SharedPreferences prefs = wrapper.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS"))
        {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    public static String getActionPrefix()
    {
        // This is a common prefix of ACTION_PREFIX and BROADCAST_PREFIX, but not of EXTRA_PREFIX.
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.";
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE requests act on.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist (for example SAVE before any LOAD) or a missing filename ends as
        // ERROR_SAVING, with an error broadcast that carries no playlist id.
        if(playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // While the status is SAVING, onDestroy leaves playlistFile alone, so a save in progress
        // is not marked cancelled.
        setStatus(PlaylistStatus.SAVING);

        playlistFile = new Playlist.PlaylistLoader(playlist);
        if(playlistFile != null)
        try
        {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory status, which broadcasts read, in step with the stored one that the
     * static queries read.
     */
    private void setStatus(PlaylistStatus stat)
    {
        status = stat;
        storeStatus("STATUS", stat);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        // Broadcast an intent with the FILENAME of the saved playlist:
        Intent result = new Intent();
        result.setAction(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(result);
    }

    private void storeStatus(String key, PlaylistStatus stat)
    {
        SharedPreferences prefs = getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(key, stat.name());
                // commit writes synchronously on the calling thread, so the stored status is
                // current before the next step runs; its boolean result is ignored.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        // Broadcast an intent with STATUS name, FILENAME, and the unique PLAYLIST_ID:
        Intent result = new Intent();
        result.setAction(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell the kind of failure apart by this status name, for example ERROR_SAVING
        // or CANCELLED_EXPANDING.
        result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_STATUS, status.name());
        if(filename != null)
            result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME, filename);
        if(playlistId != null)
            result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(result);
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper)
    {
        // Reads the stored status, so the result reflects the last recorded step even when no
        // service instance is running.
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        // EXPANDING counts as loading here and as saving in isSaving, so callers see both as busy
        // during an expand.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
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
        // Unless a save is running, a pending or running loader is marked cancelled so the
        // worker's checks stop the load. The builder is cancelled in every case.
        if(status != PlaylistStatus.SAVING)
        {
            if(playlistFile != null)
                if(playlistFile.isPending() || playlistFile.isRunning())
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(playlistBuilder != null)
            if(playlistBuilder.isPending() || playlistBuilder.isRunning())
                playlistBuilder.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String ACTION = intent.getAction();

            if(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.ACTION_LOAD.equals(ACTION))
            {
                // Stored before the filename is checked, so isLoading is true from the start of
                // the request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME);
                // When the extra is absent the default is 86,400,000 ms, one day; createLoadIntent
                // always sends 0 instead.
                long maxAgeMillis = intent.getLongExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if(filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // The cancel checks come before the null check, so a cancel during the load is
                // reported as CANCELLED_LOADING, not as NOT_LOADED. The && operators bind tighter
                // than ||, so each null test guards only its own field.
                if(cancelled || playlistFile != null && playlistFile.isCancelled() || playlistBuilder != null && playlistBuilder.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The status name tells receivers why loading failed: STALE, NOT_FOUND or
                // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                if(playlist == null)
                {
                    // Broadcast an intent with a LOAD FAILED indicator, a STATUS name, and a FILENAME:
                    Intent result = new Intent();
                    result.setAction(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_STATUS, status.name());
                    result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(result);
                    return;
                }
                if(playlist != null)
                {
                    // AudioService is told before loadedPlaylist is replaced and before the
                    // broadcast is sent.
                    AudioService.onPlaylistLoaded(playlist);
                    // Broadcast an intent with a LOAD DONE indicator, a FILENAME, and the unique ID:
                    Intent result = new Intent();
                    result.setAction(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = playlist;
                    // status was updated to "FRESH" by loadPlaylist() above

                    result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME, filename);
                    result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

                    broadcastManager.sendBroadcast(result);
                }
                return;
            }
            if(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.ACTION_EXPAND.equals(ACTION))
            {
                // Expanding builds a new playlist from four string-array resources named in the
                // intent, keeping the loaded playlist's id, title and metadata.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = loadedPlaylist;
                if(current == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = current.id;
                // Each id defaults to 0 when its extra is missing. Callers must supply all four
                // valid array ids, because getStringArray throws Resources.NotFoundException for
                // an id that does not exist.
                int filesResId = intent.getIntExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME);
                // An empty filename turns the save off. A null filename still passes this test,
                // and savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expanded = null;
                // A cancel that arrived before the build started stops the work here, before any
                // resources are read.
                if(cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                }
                else if(current != null)
                {
                    Resources resources = getResources();
                    if(resources != null)
                    {
                        // Stored in the field before the build so that onStartCommand or onDestroy
                        // can cancel it while addTracks and build run.
                        playlistBuilder = new Playlist.PlaylistBuilder(current.id, current.title);
                        if(playlistBuilder != null)
                        {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlistBuilder.description = current.description;
                            playlistBuilder.author = current.author;
                            playlistBuilder.source = current.source;
                            playlistBuilder.extras = current.extras;
                            expanded = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during the build wins over any result the build returned.
                if(playlistBuilder != null && playlistBuilder.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if(expanded != null)
                    setStatus(PlaylistStatus.EXPANDED);
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                AudioService.onPlaylistExpanded(expanded);
                if(expanded != null)
                {
                    // Broadcast an intent with the EXPAND DONE indicator and the unique ID:
                    Intent result = new Intent();
                    result.setAction(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replacing the shared playlist means a later SAVE writes the expanded
                    // version.
                    loadedPlaylist = expanded;
                    // status was updated to "EXPANDED" above
                    result.putExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(result);
                }

                // Runs after the EXPANDED broadcast, so the status moves on from EXPANDED to
                // SAVING and then to SAVED or ERROR_SAVING.
                if(saveAfterExpanding)
                    savePlaylist(expanded, filename);
                return;
            }
            if(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.ACTION_SAVE.equals(ACTION))
            {
                // With no loaded playlist, savePlaylist turns this into ERROR_SAVING and an error
                // broadcast.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
                return;
            }
            // The real cancel work has already run in onStartCommand, so this branch has nothing
            // to do.
            if(Shoutcastradio_1614008587_39e5c35817_PlaylistManager.ACTION_CANCEL.equals(ACTION))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread as soon as the intent arrives, even while the
        // worker is busy with an earlier request, so a cancel takes effect at once. The cancelled
        // flag is never reset, so it holds for the rest of this instance's life.
        if(intent != null && Shoutcastradio_1614008587_39e5c35817_PlaylistManager.ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            if(playlistFile != null)
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(playlistBuilder != null)
                playlistBuilder.cancel();
            // stopSelf ends the service without waiting for other queued requests, and onDestroy
            // then cancels any loader or builder still running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
