/*
 * Runs playlist work on an IntentService worker thread: loading a stored playlist and checking its
 * age, expanding the current playlist with tracks taken from string-array resources, and saving it
 * to a file. Each job arrives as an Intent, which onHandleIntent dispatches by action string, and
 * results go out as local broadcasts carrying a status name, file name or playlist id. The current
 * playlist lives in a static field that other classes reach through static accessors. Every status
 * change is also written to private SharedPreferences, so readStatus and the is... helpers can
 * query it without a service instance. A CANCEL intent is caught in onStartCommand, so it can stop
 * work that is already running.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614007285_e6dcb53622_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared across service instances and outlives each one. It is set after a
     * successful load or expand and by setLoadedPlaylist, and EXPAND and SAVE work on it.
     */
    private static Playlist loadedPlaylist;

    /**
     * These four fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread, which is how a cancel reaches running work.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent; checked after a load finishes and before an expansion starts.
     */
    private volatile boolean cancelled;
    /**
     * Obtained in onCreate, before any intent is handled; every result is sent through it, so
     * receivers must register with the same LocalBroadcastManager.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1614007285_e6dcb53622_PlaylistManager() {
        super("Shoutcastradio_1614007285_e6dcb53622_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a maximum age of 0, which loadPlaylist treats as accept any age.
     * Without that extra, onHandleIntent would default to one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        final Intent loadIntent = new Intent(context, Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.class);
        loadIntent.setAction("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.action.LOAD");
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILENAME", fileName);
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return loadIntent;
    }

    /**
     * Returns the prefix shared by the action and broadcast names; appending "action.LOAD" gives
     * the LOAD action string.
     */
    public static String getPackagePrefix() {
        return "com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader is the object writing the file, so it is left running;
        // otherwise a running or pending load is marked cancelled. The expander is cancelled
        // whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        {
            if (intent != null) {
                if (("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.action.CANCEL").equals(intent.getAction())) {
                    cancelled = true;
                    if (loader != null) {
                        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                    }
                    if (expander != null) {
                        expander.cancel();
                    }
                    stopSelf();
                }
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent carries no action, so there is nothing to dispatch.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.action.LOAD").equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String fileName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILENAME");
            // Defaults to one day when the extra is absent; createLoadIntent always supplies 0.
            final long maxAge = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

            // A missing or empty name fails at once. broadcastError leaves out a null file name
            // but includes an empty one.
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }

            // Returns null when the file is missing, stale or unreadable, or when loading failed,
            // with the status already set to match.
            final Playlist playlist = loadPlaylist(fileName, maxAge);

            // Stop if loading or expanding was cancelled.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                // Cancellation takes priority even if a playlist was returned: it is discarded and
                // loadedPlaylist keeps its old value.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    // The audio service is told first; only then is the static field updated and
                    // the broadcast sent.
                    AudioService.onPlaylistLoaded(playlist);
                    final Intent callBack = new Intent();
                    callBack.setAction("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.broadcast.PLAYLIST_LOADED");
                    callBack.addCategory(Intent.CATEGORY_DEFAULT);

                    // Stored so that later EXPAND and SAVE intents operate on this playlist.
                    loadedPlaylist = playlist;

                    callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILENAME", fileName);
                    callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(callBack);
                }
            } else {
                // The STATUS extra carries the reason set by loadPlaylist, such as STALE or
                // NOT_FOUND. It stays LOADING if the loader reported a failure without throwing.
                final Intent callBack = new Intent();
                callBack.setAction("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                callBack.addCategory(Intent.CATEGORY_DEFAULT);

                callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.STATUS", this.status.name());
                callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILENAME", fileName);
                broadcastManager.sendBroadcast(callBack);
            }
        } else if (("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.action.EXPAND").equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A local snapshot, so a concurrent setLoadedPlaylist cannot change which playlist is
            // being expanded.
            final Playlist currentPlaylist = loadedPlaylist;

            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String currentId = currentPlaylist.id;
            // Each of the four ids is passed to getStringArray, so it must name a string-array
            // resource.
            final int fileNames = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILES_RES_ID",
                    0);
            final int titles = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptions = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int values = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String saveToFileName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILENAME");
            // True only when the flag is set and the name isn't empty. A null name passes this
            // test, and savePlaylist then rejects it with ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(saveToFileName) && intent
                    .getBooleanExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist playlist = null;

            // A cancel received before building starts ends the job without touching the
            // resources.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            } else {
                if (currentPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Seeded with the current id and title, so the expanded playlist keeps the
                        // same id. Assigned to the field so CANCEL and onDestroy can cancel it.
                        expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            final String[] fileNamesArray = resources.getStringArray(fileNames);
                            final String[] titlesArray = resources.getStringArray(titles);
                            final String[] descriptionsArray = resources.getStringArray(descriptions);
                            final String[] valuesArray = resources.getStringArray(values);
                            expander.description = currentPlaylist.description;
                            expander.author = currentPlaylist.author;
                            expander.category = currentPlaylist.category;
                            expander.source = currentPlaylist.source;
                            // The metadata copied above is carried over, and the resource tracks
                            // are added before building.
                            playlist = expander.addTracks(fileNamesArray, titlesArray, descriptionsArray, valuesArray).build();
                        }
                    }
                }
            }

            // Checked after building, because cancel() can arrive from the main thread while
            // addTracks runs. A cancelled result is dropped and loadedPlaylist stays unchanged.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // The service is told about the expanded playlist.
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    final Intent callBack = new Intent();
                    callBack.setAction("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    callBack.addCategory(Intent.CATEGORY_DEFAULT);

                    // Replaces the stored playlist, so a later SAVE writes the expanded version.
                    loadedPlaylist = playlist;

                    callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(callBack);
                }

                // The save runs after the EXPANDED broadcast, so receivers see PLAYLIST_EXPANDED
                // first and then PLAYLIST_SAVED or ERROR.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, saveToFileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, currentId);
            }
        } else if (("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.action.SAVE").equals(action)) {
            // SAVING is set before savePlaylist runs, so onDestroy leaves the saving loader alone.
            // savePlaylist sets the final status.
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist is stored at that moment; if none is stored, the result is
            // ERROR_SAVING.
            savePlaylist(loadedPlaylist, intent.getStringExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra" + ".FILENAME"));
        } else if (("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.action.CANCEL").equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    /**
     * The age is measured from a time taken before the load. With maxAge = 86,400,000 (one day), a
     * timestamp 2 hours old gives an age of 7,200,000, which is FRESH and returned; a timestamp 25
     * hours old is STALE and gives null. A timestamp in the future gives a negative age, which
     * counts as stale unless maxAge is at most 0.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist result = null;
        // Assigned to the field first, so a cancel arriving during load() can reach it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long currentTime = System.currentTimeMillis();    // Get current time.
                loader.load(this, fileName);
                // A cancelled or failed load sets no status here and returns null.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = currentTime - loader.timestamp;    // Compute age of new playlist

                    // If the playlist is more then maxAge milliseconds old, then we ignore it.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Checks its inputs, wraps the playlist in a loader to write it, and then reports SAVED or
     * ERROR_SAVING by broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field while status is SAVING, which tells onDestroy not to
            // cancel this write.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the persisted copy read by
     * readStatus stay in step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences preferences = getSharedPreferences(
                "com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, which is acceptable on the worker thread and
                // persists the status before any broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Always includes the current status name; the file name and playlist id are added only when
     * non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent callBack = new Intent();

        callBack.setAction("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.broadcast.ERROR");
        callBack.addCategory(Intent.CATEGORY_DEFAULT);

        callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILENAME", fileName);
        }

        if (playlistId != null) {
            callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(callBack);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent callBack = new Intent();

        callBack.setAction("com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager.broadcast.PLAYLIST_SAVED");
        callBack.addCategory(Intent.CATEGORY_DEFAULT);

        callBack.putExtra("com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager.extra.FILENAME", fileName);

        broadcastManager.sendBroadcast(callBack);
    }

    /**
     * Gives UNKNOWN when there are no preferences or no STATUS key. A stored string that matches
     * no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(
                "com.bravetia.rusv.russianbible.app2021" + ".Shoutcastradio_1614007285_e6dcb53622." + "PlaylistManager", MODE_PRIVATE);
        return preferences == null
                || !preferences.contains("STATUS")
                ? unknown
                : PlaylistStatus
                .valueOf(preferences.getString("STATUS", unknown.name()));
    }

    /**
     * Lets other classes supply the playlist that later EXPAND or SAVE intents work on.
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * This and the two helpers below read the last persisted status rather than the field, so they
     * work from any context even while the service is not running.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
