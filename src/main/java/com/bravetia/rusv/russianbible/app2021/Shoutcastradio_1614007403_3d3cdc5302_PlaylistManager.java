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
 * IntentService that loads, expands and saves playlists on its single worker thread, reporting
 * each outcome through local broadcasts and keeping the last status in SharedPreferences so other
 * components can query it. The current playlist is static, so it is shared by every instance and
 * outlives the service.
 */
public class Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager extends IntentService {
    /** Action to load an existing playlist. */
    private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.action.LOAD";
    // Extras
    /** Extra to identify the playlist file to load. */
    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    /** Extra to identify the maximum age, in milliseconds, of the playlist file to be used. */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** Action to expand a playlist given its resource identifiers. */
    private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.action.EXPAND";
    // Extras
    /** Extra to identify the array of files (URLs) to use. */
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    /** Extra to identify the array of titles to use. */
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    /** Extra to identify the array of descriptions to use. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** Extra to identify the array of track types to use. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** Extra to indicate if the expanded playlist must be saved as well. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /** Action to cancel the current loading or expanding. */
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.action.CANCEL";
    /** Action to save an existing playlist. */
    private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.action.SAVE";
    // Broadcasting constants
    /** Data offered when a playlist is loaded or expanded. */
    // The existing key EXTRA_FILENAME is reused for this type of message.
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    /** Data offered when a loading, parsing, expanding or saving error occurs. */
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    /** Broadcast action used when the playlist has been successfully loaded. */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /** Broadcast action used when the playlist has not been loaded. */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /** Broadcast action used when the playlist has been successfully expanded. */
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /** Broadcast action used when the playlist has been successfully saved. */
    private static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /** Broadcast action used to notify Activities when there is an error. */
    private static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.ERROR";
    /** Name of the SharedPreferences file holding the status. */
    private static final String PREFS_FILE_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager";
    /** Preference key of the status. */
    private static final String PREF_STATUS = "STATUS";
    /** Default maximum age of the playlist file, in milliseconds (one day). */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
    /** The current playlist. */
    private static Playlist currentPlaylist;

    /** The status of the loading/parsing process or cancellation. */
    // Volatile guarantees updates are visible to other threads.
    private volatile PlaylistStatus status;

    /** Local Broadcast instance used to send intents to the activities. */
    private LocalBroadcastManager broadcaster;

    /** Playlist loading and parsing. */
    private volatile Playlist.PlaylistLoader loader;
    /** Playlist expanding. */
    private volatile Playlist.PlaylistBuilder expander;

    /** Flag indicating if the current operation has been cancelled. */
    private volatile boolean cancelled;

    /** Constructs a playlist manager. */
    public Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager() {
        // The worker thread takes this name. The status starts as UNKNOWN until the first action
        // changes it.
        super("Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager");
        // Initialization.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Creates an Intent for external use to load a playlist, regardless of its age.
     *
     * @param context  The context.
     * @param filename The name of the playlist file to load.
     * @return The new Intent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // A max age of 0 turns the age check off in loadPlaylist, so a file of any age is parsed.
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * This prefix is shared by the action and broadcast strings above that contain the class name.
     * The extra keys use a different prefix, so it does not match them.
     */
    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.";
    }

    /**
     * A cancel is handled here, on the main thread, before the intent is queued. This way it takes
     * effect while the worker thread is still busy with an earlier load or expand. The volatile
     * fields make the flag and the loader state visible to that thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The running loader is told to stop. Its own code is expected to check this
                    // state.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf lets the service stop once the queued work is done, and onDestroy then
                // cancels any loader or expander still in progress.
                stopSelf();
            }
        }
        // Calling super is still needed so the intent, a cancel included, is queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the playlist from a file.
     *
     * @param filename The name of the playlist file.
     * @param maxAge   The maximum age in milliseconds allowed.
     * @return The playlist.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // Returns null when the file is missing, unreadable, stale or still being loaded. In each
        // case the status says which.
        Playlist playlist = null;
        // The new loader goes into the shared field so that a cancel from onStartCommand can reach
        // it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count toward its age.
                final long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                // Parsing happens only when the load was neither cancelled nor failed.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: a file written 90000000 ms ago against the default max age of
                    // 86400000 ms (one day) is STALE. With maxAge 0 it is parsed anyway.
                    final long fileAge = currentTime - loader.timestamp;
                    // Check file age.
                    // Ignore files from the future (negative age).
                    if ((maxAge <= 0) || ((fileAge >= 0) && (fileAge <= maxAge))) {
                        // Parsing.
                        playlist = loader.getPlaylist(this);
                        // FRESH is set even when the age check was skipped because maxAge was 0 or
                        // less.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Stale playlist.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING
                            : PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // This catch must stay ahead of IOException, since FileNotFoundException is a
                // subclass and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Sets the current status.
     * The status is also saved to SharedPreferences.
     *
     * @param status The current status.
     */
    private void setStatus(final PlaylistStatus status) {
        // The volatile field is read by broadcastError and onDestroy. The saved copy is what the
        // static isLoading, isExpanding and isSaving checks read.
        this.status = status;
        // Save current status to SharedPreferences.
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Saves an enum value to SharedPreferences.
     *
     * @param preferenceId    The identifier of the preference under which to save the value.
     * @param playlistManagerStatus The value to be saved.
     */
    private void saveStatus(final String preferenceId, final PlaylistStatus playlistManagerStatus) {
        // Every status change writes this file synchronously.
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(preferenceId, playlistManagerStatus.name());
                // commit, not apply, is used so that the status is on disk before the broadcast
                // that follows it. Observers that call loadStatus then see the matching value.
                editor.commit();
            }
        }
    }

    /**
     * Handles the intent for the service.
     *
     * @param intent The intent used to access the service.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Changing the status from UNKNOWN to something else must be done immediately
                // so that observers are not notified with an UNKNOWN state.
                setStatus(PlaylistStatus.LOADING);
                // A missing or empty filename skips loading and is reported as ERROR_LOADING.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the default of one day applies. createLoadIntent always
                // sends 0, which disables the age check.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel overrides a playlist that was already parsed. That playlist is then
                    // neither stored nor broadcast.
                    if (cancelled || ((loader != null) && loader.isRunning()) || (expander != null && expander.isRunning())) {
                        // Service cancelled, loading still running or expanding still running.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // File found, and loader not running, not cancelled.
                        if (playlist != null) {
                            // Notify the load of the playlist.
                            if (playlist != null) {
                                AudioService.onPlaylistLoaded(playlist);
                                final Intent intentLoaded = new Intent();
                                intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static current playlist is replaced only on a successful,
                                // uncancelled load.
                                currentPlaylist = playlist;
                                intentLoaded.putExtra(EXTRA_FILENAME, filename);
                                intentLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(intentLoaded);
                            }
                        } else {
                            // Playlist error.
                            // Notify the upper-level object.
                            final Intent intentNotLoaded = new Intent();
                            intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whichever one loadPlaylist set, such as
                            // NOT_FOUND, STALE or ERROR_LOADING.
                            intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(intentNotLoaded);
                        }
                    }
                } else {
                    // Filename error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Changing the status from UNKNOWN to something else must be done immediately
                // so that observers are not notified with an UNKNOWN state.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist;
                Playlist expansion1 = null;
                final String playlistId;
                // Expanding needs a loaded playlist. Without one, the action fails with
                // ERROR_EXPANDING and a broadcast that carries no ids.
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    // Expanding information.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then reports it as
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    } else {
                        // Expanding.
                        if (currentPlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The builder goes into the shared field so onStartCommand can
                                // cancel it. It keeps the id and title of the current playlist.
                                expander = new Playlist.PlaylistBuilder(currentPlaylist.id,
                                        currentPlaylist.title);
                                if (expander != null) {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // Folder, source file, description and timestamp are copied
                                    // over, so the expanded playlist keeps the metadata of the
                                    // loaded one.
                                    expander.assetFolder = currentPlaylist.assetFolder;
                                    expander.sourceFile = currentPlaylist.sourceFile;
                                    expander.description = currentPlaylist.description;
                                    expander.timestamp = currentPlaylist.timestamp;
                                    expansion1 = expander.addTracks(files, titles,
                                            descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    playlist = expansion1;
                    // A builder that is still running is taken to have been cancelled. A null
                    // expander counts as not running.
                    if (expander == null || !expander.isRunning()) {
                        // Expander not running.
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Notify the expansion of the playlist.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                final Intent intentLoaded = new Intent();
                                intentLoaded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                intentLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(intentLoaded);
                            }

                            if (saveAfterExpanding) {
                                // The save runs on this same worker thread, after the EXPANDED
                                // broadcast has already gone out.
                                this.savePlaylist(playlist, filename);
                            }
                        } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(cancelled ? PlaylistStatus.CANCELLED_EXPANDING
                                    : PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Changing the status from UNKNOWN to something else must be done immediately
                // so that observers are not notified with an UNKNOWN state.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or an empty filename ends up as ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation already performed in onStartCommand().
            }
        }
    }

    /**
     * Saves the playlist to a text file.
     *
     * @param playlist  The playlist to save.
     * @param filename The name of the playlist file
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Every path that does not succeed, including invalid arguments, falls through to the
        // single error report at the end.
        boolean saved = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A loader is built around the playlist to write it out. It also replaces the shared
            // loader field.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    saved = true;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            // Saving error.
            // Notify the upper-level Activity.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sends a broadcast message about the saving of the playlist.
     * Upper-level objects may use this message to perform some action when the playlist has been saved.
     *
     * @param filename The name of the file where the playlist has been saved.
     */
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Notifies an error through a broadcast message.
     * Upper-level objects may use this message to perform some action when a parsing, expanding
     * or saving error occurs.
     *
     * @param filename   Optional filename of the playlist, not already provided via the playlistId.
     * @param playlistId Optional ID of the playlist that the error refers to.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status must already have been set to the error state before this runs, because the
        // broadcast reports whatever value it holds.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Also replaced by successful loads and expansions in onHandleIntent. The field is not
     * synchronized.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the status from SharedPreferences.
     *
     * @param context The context used to access the SharedPreferences.
     * @return The playlist status stored in the SharedPreferences,
     * or PlaylistStatus.UNKNOWN if none is stored.
     */
    static PlaylistStatus loadStatus(final ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            final String statusString = prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            // valueOf throws if the stored name matches no PlaylistStatus constant.
            playlistStatus = PlaylistStatus.valueOf(statusString);
        }
        return playlistStatus;
    }

    /**
     * Checks wheather the playlist is currently being loaded.
     * This is used by the upper-level object to know if the playlist has not yet been
     * loaded from the file.
     *
     * @return true if the playlist is being loaded, false otherwise.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        // EXPANDING also counts as loading here.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks wheather the playlist is currently being expanded.
     * This is used by the upper-level object to know if the playlist has not yet been
     * expanded with track information.
     *
     * @return true if the playlist is being expanded, false otherwise.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks wheather the playlist is currently being saved.
     * This is used by the upper-level object to know if the playlist has not yet been
     * saved to the file.
     *
     * @return true if the playlist is being saved, false otherwise.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        // EXPANDING counts as saving too, because an expansion may end with a save.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /** Called when the PlaylistManager service is first created. */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast method uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);

    }

    /** Called prior to destruction of the PlaylistManager service. */
    @Override
    public void onDestroy() {
        // Stops loading and parsing in progress.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Stop expanding in progress.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
