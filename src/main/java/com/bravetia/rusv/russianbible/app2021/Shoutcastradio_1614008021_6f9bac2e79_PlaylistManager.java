/*
 * An IntentService that runs playlist work on its single worker thread for three requests: LOAD
 * reads a playlist file through a Playlist.PlaylistLoader and checks its age, EXPAND builds a new
 * playlist from four string-array resources on top of the current playlist's metadata, and SAVE
 * writes the current playlist to a file. Each outcome goes out through LocalBroadcastManager under
 * a BROADCAST_* action. Loaded and expanded playlists are handed to AudioService and kept in a
 * static current playlist, which later EXPAND and SAVE requests read. Every status change is
 * persisted to private SharedPreferences so other components can poll progress through the static
 * is* helpers, while a CANCEL request is caught in onStartCommand so it can stop work already
 * running.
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
 * Background service that loads, expands and saves playlists and reports
 * the results through local broadcasts.
 */
public class Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager extends IntentService
{
    /** Broadcast notification actions */

    public static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Sent when a load ends without a playlist; EXTRA_STATUS tells why, for example STALE,
     * NOT_FOUND or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Sent with the new playlist's ID when expanding has finished.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Sent with the filename the playlist was saved to.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent for cancelled or failed operations, always with EXTRA_STATUS and, when known,
     * EXTRA_FILENAME or EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.ERROR";
    /**
     * Value is the name of the PlaylistStatus constant at the moment of the broadcast.
     */
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";

    /**
     * Keys for the extras stored in Intents used to
     * trigger specific operations. The operations
     * and/or the Intent action vary with the extras,
     * so see the code for details.
     */
    public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    /**
     * A long in milliseconds; a LOAD intent without it uses one day (86400000), and zero or a
     * negative value disables the age check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Read only by EXPAND, and ignored when the filename is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private, so only this class can build a cancel request; onStartCommand is where it takes
     * effect.
     */
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.action.CANCEL";

    /**
     * Written on the worker thread by loadPlaylist and savePlaylist and read on the main thread by
     * onStartCommand and onDestroy, hence volatile; the same field serves both loads and saves.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Builder for the latest EXPAND, kept in a field so a cancel from the main thread can reach it
     * while addTracks runs.
     */
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * This lets the external cancel action work while loading
     */
    private volatile boolean cancelled;

    /**
     * The last playlist loaded or expanded by the service.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate; every broadcast goes through it, so notifications stay inside the app
     * process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status; setStatus also persists it because the static query
     * helpers cannot see this instance.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Builds a LOAD request for the given file; the caller still has to pass it to startService.
     */
    static Intent createLoadIntent (Context context, String filename)
    {
        Intent intent = new Intent (ACTION_LOAD, null, context, Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.class);
        intent.putExtra (EXTRA_FILENAME, filename);

        // A maximum age of zero disables the staleness check.
        intent.putExtra (EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Every status change goes through here so the field and the stored preference agree.
     */
    private void setStatus (PlaylistStatus status)
    {
        this.status = status;
        persistStatus (STATUS_KEY, status);
    }

    /**
     * IntentService needs a no-argument constructor; the name given labels the worker thread.
     */
    public Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager ()
    {
        super ("Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager");
    }

    /**
     * Reads the persisted status, not the instance field, so any component can ask without a
     * reference to the service; e.g. a stored LOADING or EXPANDING gives true.
     */
    static boolean isLoadingOrExpanding (ContextWrapper caller)
    {
        PlaylistStatus status = readStatus (caller);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * True only while a stored EXPANDING status is present.
     */
    static boolean isExpanding (ContextWrapper caller)
    {
        PlaylistStatus status = readStatus (caller);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for a stored SAVING or EXPANDING status, since an expansion may end with a save.
     */
    static boolean isSavingOrExpanding (ContextWrapper caller)
    {
        PlaylistStatus status = readStatus (caller);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate ()
    {
        super.onCreate ();
        // Must be set before onHandleIntent runs, because every branch there broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance (this);
    }

    @Override
    public void onDestroy ()
    {
        // On shutdown a loader still pending or running is marked cancelled, except while saving,
        // because savePlaylist reuses the loader field for the write.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending () || loader.isRunning ()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // An unfinished expansion is cancelled as well.
        if ((expander != null) && (expander.isPending () || expander.isRunning ()))
        {
            expander.cancel ();
        }

        super.onDestroy ();
    }

    @Override
    protected void onHandleIntent (Intent intent)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            final String action = intent.getAction ();
            if (ACTION_LOAD.equals (action))
            {
                setStatus (PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra (EXTRA_FILENAME);
                // Falls back to one day when the extra is missing; createLoadIntent always sends
                // 0, which turns the age check off.
                final long maxAgeMillis = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename != null) && ! "".equals (filename))
                {
                    Playlist playlist = loadPlaylist (filename, maxAgeMillis);
                    // Cancellation wins over any result: the CANCEL flag, a cancelled loader or a
                    // cancelled builder each route here even if a playlist came back.
                    if (cancelled || ((loader != null) && loader.isCancelled ()) || ((expander != null) && expander.isCancelled ()))
                    {
                        // Loading was cancelled.
                        setStatus (PlaylistStatus.CANCELLED_LOADING);
                        broadcastError (filename, null);
                    } else if (playlist != null)
                    {
                        // Bundle together the results of the load for communication
                        // to subsequent actions
                        if (playlist != null)
                        {
                            // AudioService is told first, and currentPlaylist is replaced before
                            // the broadcast so receivers calling getCurrentPlaylist see the new
                            // playlist.
                            AudioService.onPlaylistLoaded (playlist);
                            Intent notification = new Intent ();
                            notification.setAction (BROADCAST_PLAYLIST_LOADED);
                            notification.addCategory (Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            notification.putExtra (EXTRA_FILENAME, filename);
                            notification.putExtra (EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast (notification);
                        }
                    } else
                    {
                        // Loading failed
                        Intent notification = new Intent ();

                        // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the loader reported failure without
                        // throwing.
                        notification.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
                        notification.addCategory (Intent.CATEGORY_DEFAULT);
                        notification.putExtra (EXTRA_STATUS, status.name ());
                        notification.putExtra (EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast (notification);
                    }
                } else
                {
                    // Reached for a null or empty filename; no load is attempted.
                    setStatus (PlaylistStatus.ERROR_LOADING);
                    broadcastError (filename, null);
                }
            } else if (ACTION_EXPAND.equals (action))
            {
                setStatus (PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // EXPAND builds on the current playlist; without one it ends in ERROR_EXPANDING
                // with neither filename nor ID in the broadcast.
                Playlist parent = getCurrentPlaylist ();
                if (parent != null)
                { 
                    final String playlistID = parent.id;
                    // A missing resource extra becomes 0, which is not a valid resource ID, so
                    // getStringArray below throws Resources.NotFoundException for it.
                    final int filesResourceID = intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceID = intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceID = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceID = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra (EXTRA_FILENAME);
                    // True only with a non-empty filename and the flag set; e.g. a null filename
                    // passes this test (the empty string does not equal null), and savePlaylist
                    // then answers it with ERROR_SAVING.
                    final boolean saveAfterExporting =
                         ! "".equals (filename) && intent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL that arrived before this point stops the expansion before any
                    // resources are read, and the method returns at once.
                    if (cancelled)   // see ACTION_CANCEL in onStartCommand
                    {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, parent.id);
                        playlist = null;
                        return;
                    } else
                    {
                        if (parent != null)
                        {
                            Resources resources = getResources ();
                            if (resources != null)
                            {
                                // The builder keeps the parent's ID and title, and owner, version,
                                // tag and flags are copied, so the expanded playlist carries the
                                // parent's identity.
                                expander = new Playlist.PlaylistBuilder (parent.id, parent.title);
                                if (expander != null)
                                {
                                    String[] files = resources.getStringArray (filesResourceID);
                                    String[] titles = resources.getStringArray (titlesResourceID);
                                    String[] descriptions = resources.getStringArray (descriptionsResourceID);
                                    String[] trackTypes = resources.getStringArray (trackTypesResourceID);

                                    expander.owner = parent.owner;
                                    expander.version = parent.version;
                                    expander.tag = parent.tag;
                                    expander.flags = parent.flags;

                                    // The four arrays are passed together to addTracks, and build
                                    // then produces the expanded playlist.
                                    playlist = expander.addTracks (files, titles, descriptions, trackTypes).build ();
                                }
                            }
                        }
                    }

                    // A CANCEL arriving while addTracks ran shows up as a cancelled builder.
                    if ((expander != null) && expander.isCancelled ())
                    {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, playlistID);
                    } else if (playlist != null)
                    {
                        setStatus (PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded (playlist);

                        if (playlist != null)
                        {
                            // See notification sent in the ACTION_LOAD handling
                            Intent notification = new Intent ();

                            notification.setAction (BROADCAST_PLAYLIST_EXPANDED);
                            notification.addCategory (Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, as in LOAD, so receivers read the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            notification.putExtra (EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast (notification);
                        }

                        // The save runs on the same worker thread after the EXPANDED broadcast, so
                        // its SAVED or error broadcast always follows it.
                        if (saveAfterExporting)
                        {
                            savePlaylist (playlist, filename);
                        }
                    } else
                    {
                        setStatus (PlaylistStatus.ERROR_EXPANDING);
                        broadcastError (null, playlistID);
                    }
                } else
                {
                    setStatus (PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                }
            } else if (ACTION_SAVE.equals (action))
            {
                // Saves whatever playlist is current; savePlaylist reports ERROR_SAVING when there
                // is none or the filename is missing.
                setStatus (PlaylistStatus.SAVING);
                savePlaylist (getCurrentPlaylist (), intent.getStringExtra (EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals (action))
            {
                // see onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each request arrives, before it is queued, so a CANCEL acts at
     * once instead of waiting behind the request being handled; the CANCEL intent itself is still
     * queued and reaches the empty branch in onHandleIntent.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction ();
            if (ACTION_CANCEL.equals (action))
            {
                // The flag is read by the LOAD and EXPAND handlers on the worker thread.
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel ();
                }

                // Stopping the service leads to onDestroy, which cancels any remaining work.
                stopSelf ();
            }
        }

        return super.onStartCommand (intent, flags, startId);
    }

    /**
     * Returns the playlist only when the load succeeded and is fresh enough; e.g. with a one-day
     * limit, a file stamped two hours ago (age 7200000) gives FRESH, one stamped two days ago
     * gives STALE and null, and a timestamp in the future makes the age negative and also gives
     * STALE.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillis)
    {
        Playlist localPlaylist = null;
        loader = new Playlist.PlaylistLoader ();
        if (loader != null)
        {
            try
            {
                // The time is taken before loading, so time spent reading the file does not add to
                // the measured age.
                long now = System.currentTimeMillis ();
                loader.load (this, filename);
                // A cancelled or failed load leaves the status unchanged and returns null.
                if (! loader.isCancelled () && ! loader.isFailed ())
                {
                    long ageMillis = now - loader.timestamp;
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis)))
                    {
                        localPlaylist = loader.getPlaylist (this);
                        setStatus (PlaylistStatus.FRESH);
                    } else
                    {
                        setStatus (PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e)
            {
                // This catch must come before IOException, because FileNotFoundException is a
                // subclass of it.
                setStatus (PlaylistStatus.NOT_FOUND);
            } catch (IOException e)
            {
                e.printStackTrace ();
                setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }
        return localPlaylist;
    }

    /**
     * Rejects a null playlist and a null or empty filename with ERROR_SAVING; otherwise writes
     * through a loader wrapped around the playlist and broadcasts SAVED or ERROR_SAVING.
     */
    private void savePlaylist (Playlist playlist, String filename)
    {
        if ((playlist == null) || (filename == null) || "".equals (filename))
        {
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
        } else
        {
            setStatus (PlaylistStatus.SAVING);
            // Replaces the loader field, which is why onDestroy skips cancelling it while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader (playlist);
            if (loader != null)
            {
                try
                {
                    loader.save (this, filename);
                    setStatus (PlaylistStatus.SAVED);
                    broadcastPlaylistSaved (filename);
                } catch (IOException e)
                {
                    e.printStackTrace ();
                    setStatus (PlaylistStatus.ERROR_SAVING);
                    broadcastError (filename, null);
                }
            }
        }
    }

    /**
     * Puts in the filename and ID only when they are not null, so receivers must check for their
     * presence.
     */
    private void broadcastError (String filename, String id)
    {
        Intent notification = new Intent ();
        notification.setAction (BROADCAST_ERROR);
        notification.addCategory (Intent.CATEGORY_DEFAULT);
        notification.putExtra (EXTRA_STATUS, status.name ());
        if (filename != null)
        {
            notification.putExtra (EXTRA_FILENAME, filename);
        }
        if (id != null)
        {
            notification.putExtra (EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast (notification);
    }

    private void broadcastPlaylistSaved (String filename)
    {
        Intent notification = new Intent ();

        notification.setAction (BROADCAST_PLAYLIST_SAVED);
        notification.addCategory (Intent.CATEGORY_DEFAULT);
        notification.putExtra (EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast (notification);
    }

    /**
     * Missing preferences or key give UNKNOWN; a stored value is turned back into the constant by
     * name, matching what persistStatus writes.
     */
    static PlaylistStatus readStatus (ContextWrapper caller)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must be the same preferences name that persistStatus writes to.
        SharedPreferences prefs = caller.getSharedPreferences ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains (STATUS_KEY))
        {
            status = PlaylistStatus.valueOf (prefs.getString (STATUS_KEY, PlaylistStatus.UNKNOWN.name ()));
        }
        return status;
    }

    /**
     * commit writes synchronously on the calling thread, so a status is stored before the
     * broadcast that follows it.
     */
    private void persistStatus (String name, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit ();
            if (editor != null)
            {
                editor.putString (name, value.name ());
                editor.commit ();
            }
        }
    }

    /**
     * Every ACTION and BROADCAST string above starts with this prefix; the EXTRA keys do not.
     */
    public static String getActionPrefix ()
    {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.";
    }

    /**
     * Static, so the playlist is shared with callers and survives the service being destroyed
     * while the process lives.
     */
    static Playlist getCurrentPlaylist ()
    {
        return currentPlaylist;
    }

    /**
     * Lets other components supply the playlist that later EXPAND and SAVE requests use.
     */
    static void setCurrentPlaylist (Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Key under which the status name is stored in the shared preferences.
     */
    private static final String STATUS_KEY             = "STATUS";

    public static final String ACTION_LOAD   = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE   = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.action.EXPAND";

    // Keys for the extras stored in Intents used to
    // trigger specific operations. The operations
    // and/or the Intent action vary with the extras,
    // so see the code for details.
    public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =    "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =    "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Carried by LOADED and EXPANDED broadcasts, and by error broadcasts whenever the playlist ID
     * is known.
     */
    public static final String EXTRA_PLAYLIST_ID =    "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
}
