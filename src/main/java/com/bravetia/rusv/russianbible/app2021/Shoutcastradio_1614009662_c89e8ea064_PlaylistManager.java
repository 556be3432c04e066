/*
 * Loads, expands and saves a playlist on the IntentService worker thread, stores each phase as a
 * PlaylistStatus in private shared preferences, and reports outcomes through in-process local
 * broadcasts. onHandleIntent dispatches on the intent action: load reads a file through a
 * PlaylistLoader and rejects stale data, expand builds a new playlist from the static current
 * playlist plus string array resources and may save it, and save writes the current playlist to a
 * file. Cancel intents are caught in onStartCommand on the main thread, which sets flags on the
 * volatile loader and builder fields that the worker checks. The static currentPlaylist is shared
 * by all instances and is replaced whenever a loaded or expanded broadcast is sent.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614009662_c89e8ea064_PlaylistManager extends IntentService {
    private static final String PREFIX =
        "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.";
    private static final String PREFS_NAME =
        "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager";
    /**
     * Extra keys use a shorter prefix than actions and broadcasts, so they lack the class segment
     * that PREFIX carries.
     */
    private static final String EXTRA_PREFIX =
        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";

    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used only when a load intent has no
     * EXTRA_MAX_AGE_MILLISECS extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    private static final String PREF_STATUS = "STATUS";

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile; it also supplies the status extra of error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned on the worker thread but read in onStartCommand and onDestroy on the main thread,
     * which use it to cancel a load in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only in onStartCommand and not cleared anywhere here, so once true it makes every later
     * load or expand in this service instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static so it outlives a single service instance; expand and save read it as their source
     * playlist.
     */
    private static Playlist currentPlaylist;

    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * Creates an IntentService to load a playlist.
     */
    public Shoutcastradio_1614009662_c89e8ea064_PlaylistManager() {
        super("Shoutcastradio_1614009662_c89e8ea064_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load a playlist from the given file.
     * The intent carries a maximum age of 0, so a stored playlist is never treated as stale.
     *
     * @param context the context the intent is for
     * @param filename argument indicating filename to load playlist from
     * @return An intent that the caller can start
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit component intent, so it is delivered to this service regardless of other
        // receivers of the action.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Gets the current playlist status.
     *
     * @param context the parent context
     * @return the stored status, or UNKNOWN if no status has been stored
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;

        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Until setStatus has run once the key is absent, so callers see UNKNOWN rather than a
        // leftover default.
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusString);
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All broadcast helpers use this manager, so broadcasts stay inside the app process and
        // need onCreate to have run first.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here because onHandleIntent runs queued intents one at a time, so a cancel would
        // otherwise wait until the running load or expand had already finished.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            /* Cancel the async loader if we're interrupted. */
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            /* Cancel the builder if we're interrupted. */
            if (expander != null) {
                expander.cancel();
            }

            // Requests the service to stop, which leads to onDestroy once the worker is done.
            stopSelf();
        }
        // Still passes the intent on, so IntentService queues it; onHandleIntent then does nothing
        // for ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        /* Cancel the async loader if we're interrupted. */
        if ((status != PlaylistStatus.SAVING)
                && (loader != null)
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        /* Cancel the builder if we're interrupted. */
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // A missing or empty filename fails at once with ERROR_LOADING; a null filename is
            // then left out of the error broadcast.
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after the load returns, because onStartCommand may have set any of these
                // flags from the main thread while loading ran.
                if (cancelled
                        || ((loader != null) && loader.isCancelled())
                        || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist returns null for stale, missing or unreadable files, having
                    // already stored the matching status, which the not-loaded broadcast carries.
                    if (playlist != null) {
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = null;
            // Snapshot of the static field, so the whole expansion works on one source playlist
            // even if another thread replaces it.
            Playlist currentPlaylist = getCurrentPlaylist();
            if (currentPlaylist != null) {
                final String playlistId = currentPlaylist.id;

                // A missing resource id extra reads as 0; getStringArray in generatePlaylist then
                // throws Resources.NotFoundException, which leaves this method without any
                // broadcast.
                int stringArrayResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A null filename passes this test, since "".equals(null) is false, but
                // savePlaylist then rejects it and reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Skips building entirely when a cancel arrived before this intent was handled.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else {
                    playlist = generatePlaylist(currentPlaylist, playlistId, stringArrayResourceId,
                            titlesResourceId, descriptionsResourceId, trackTypesResourceId);
                }

                // The builder can be cancelled from onStartCommand or onDestroy while it runs, so
                // its state is checked again after building.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            broadcastPlaylistExpanded(playlist);
                        }

                        // savePlaylist moves the stored status on from EXPANDED to SAVING and then
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Set here even before validation, so an invalid save still stores SAVING, then
            // ERROR_SAVING inside savePlaylist.
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist was last loaded or expanded; if none exists yet,
            // savePlaylist reports an error.
            Playlist playlist = getCurrentPlaylist();
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            /* Cancellation is handled in onStartCommand. */
        }
    }

    /**
     * Gets a flag indicating whether the manager is currently expanding a playlist.
     *
     * @param context the current application context
     * @return true if the playlist is expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Gets a flag indicating whether the manager is currently loading or expanding a playlist.
     *
     * @param context the current application context
     * @return true if the playlist is loading or expanding, false otherwise
     */
    static boolean isLoading(ContextWrapper context) {
        // Reads the persisted status, so the answer reflects the last phase any instance stored,
        // not only the running one.
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Gets a flag indicating whether the manager is currently saving or expanding a playlist.
     *
     * @param context the current application context
     * @return true if the playlist is saving or expanding, false otherwise
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns a playlist only when the load finished without cancellation or failure and the data
     * is not stale; on the way it stores FRESH, STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist result = null;

        // Stored in the field before loading starts, so a cancel from the main thread can reach
        // this loader during load.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                result = null;

                long startMilliseconds = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    boolean stale = false;
                    // Age of the stored data relative to the start of this load; for example with
                    // the one-day default and a timestamp 90,000,000 ms earlier, 90,000,000 >
                    // 86,400,000 marks it stale.
                    long elapsedMilliseconds = startMilliseconds - loader.timestamp;
                    // A maximum age of zero or below turns the check off, as createLoadIntent
                    // does.
                    if (maxAgeMillisecs <= 0) {
                        stale = false;
                    } else {
                        // A negative age, meaning a timestamp later than the load start, is also
                        // treated as stale.
                        if ((elapsedMilliseconds < 0)
                                || (elapsedMilliseconds > maxAgeMillisecs)) {
                            stale = true;
                        }
                    }

                    if (stale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e1) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Builds a playlist from the given source playlist and the audio files, titles, descriptions
     * and track types held in string array resources.
     *
     * @param source the playlist whose properties are copied to the new playlist
     * @param appendPlaylistId the id of the new playlist
     * @param filesResId the resource id to retrieve the audio files from
     * @param titlesResId the resource id to retrieve the audio titles from
     * @param descriptionsResId the resource id to retrieve the audio descriptions from
     * @param trackTypesResId the resource id to retrieve the audio track type from
     * @return the built playlist, or null if it could not be built
     */
    private Playlist generatePlaylist(final Playlist source, final String appendPlaylistId,
            final int filesResId, final int titlesResId, final int descriptionsResId,
            final int trackTypesResId) {
        Playlist result = null;

        Resources res = getResources();
        if (res != null) {
            // Kept in the field so onStartCommand and onDestroy can cancel the build from the main
            // thread.
            expander = new Playlist.PlaylistBuilder(appendPlaylistId, source.title);
            if (expander != null) {
                final String[] audioFiles = res.getStringArray(filesResId);
                final String[] audioTitles = res.getStringArray(titlesResId);
                final String[] audioDescriptions = res.getStringArray(descriptionsResId);
                final String[] audioTrackTypes = res.getStringArray(trackTypesResId);

                // Copies the source's descriptive fields so the expanded playlist keeps them; the
                // title is passed through the builder's constructor.
                expander.artist = source.artist;
                expander.artworkUrl = source.artworkUrl;
                expander.album = source.album;
                expander.genre = source.genre;

                result = expander.addTracks
                        (audioFiles, audioTitles, audioDescriptions, audioTrackTypes).build();
            }
        }

        return result;
    }

    /**
     * Writes a playlist to file.
     *
     * @param playlist the playlist to write to file
     * @param filename the filename to write the playlist to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Stays false unless save returns normally, so bad input and IOException both end in
        // ERROR_SAVING and an error broadcast.
        boolean success = false;

        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field with one wrapping the playlist to write; onDestroy leaves
            // it running because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    success = true;
                    broadcastSaved(filename);
                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                }
            }
        }

        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory copy for broadcasts and onDestroy, and the persisted copy for readStatus
     * in other components.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs;

        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * The status extra names the phase that failed, such as CANCELLED_LOADING or ERROR_SAVING;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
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

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Updated before sending, so a receiver that calls getCurrentPlaylist gets the newly
            // loaded playlist.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist left behind, such as STALE or NOT_FOUND, so receivers
        // can tell why nothing was loaded.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the expanded playlist becomes the current one before receivers are
            // told.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
