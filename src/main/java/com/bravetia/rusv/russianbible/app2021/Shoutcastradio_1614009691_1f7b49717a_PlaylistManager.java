/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each outcome through local broadcasts. LOAD, EXPAND and SAVE intents pass through
 * onHandleIntent; a CANCEL intent is handled at once in onStartCommand by setting the cancelled
 * flag and cancelling the live loader and builder. Every status change goes both to the status
 * field and to shared preferences, so the static isLoading, isSaving and isExpanding checks can
 * read it from any context. A successfully loaded or expanded playlist becomes the static current
 * playlist, which a later EXPAND or SAVE works on, and is also handed to AudioService.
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

import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614009691_1f7b49717a_PlaylistManager extends IntentService {

    /**
     * Shared-preferences file that holds the persisted status; getPrefName returns this same
     * string plus a trailing dot.
     */
    private static final String PREF_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager";

    private static final String STATUS_PREF_KEY = "STATUS";
    /**
     * Used as the age limit only when a LOAD intent carries no max-age extra; buildLoadIntent
     * always puts 0, which turns the limit off.
     */
    static final long DEFAULT_MAX_AGE = DateUtils.DAY_IN_MILLIS;

    /**
     * Static, so every instance of the service and every caller sees the same playlist, set after
     * a successful load or expand.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so an expand reports true
     * from both checks.
     */
    static boolean isLoading(final ContextWrapper ctxWrapper) {
        PlaylistStatus status = readStatus(ctxWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper ctxWrapper) {
        PlaylistStatus status = readStatus(ctxWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper ctxWrapper) {
        return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
    }


    /**
     * The current playlist
     */
    private static Playlist currentPlaylist;

    /**
     * The current status, kept in sync with the corresponding value in the
     * shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The broadcast manager
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The current playlist loader
     */
    private volatile PlaylistLoader loader;

    /**
     * The current playlist builder
     */
    private volatile PlaylistBuilder builder;

    /**
     * If true, loading/expanding has been cancelled and no results should be
     * returned.
     */
    private volatile boolean cancelled;


    /**
     * Returns the playlist only when the loader finished without being cancelled or failing and
     * the data is fresh enough; otherwise it returns null and the status tells why (STALE,
     * NOT_FOUND, ERROR_LOADING, or still LOADING after a cancel or failure).
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist result = null;

        this.loader = new PlaylistLoader();
        final PlaylistLoader ld = this.loader;
        if (ld != null) {
            try {
                // The time is taken before loading, so the time spent reading the file doesn't
                // count toward the playlist's age.
                final long now = System.currentTimeMillis();
                ld.load(this, filename);

                if (!ld.isCancelled() && !ld.isFailed()) {
                    final long age = now - ld.timestamp;
                    // A limit of zero or less accepts any age. With a one-day limit (86,400,000
                    // ms) and a timestamp one hour old, age is 3,600,000 and the playlist is
                    // FRESH; a timestamp later than now gives a negative age and counts as STALE.
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        result = ld.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException fex) {
                // FileNotFoundException is caught first because it is a subclass of IOException; a
                // missing file gets its own status instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException iex) {
                iex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Creates a new playlist manager intent-service.
     */
    public Shoutcastradio_1614009691_1f7b49717a_PlaylistManager() {
        // The name passed to IntentService labels the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1614009691_1f7b49717a_PlaylistManager");
    }

    /**
     * Builds an intent to load the playlist from the specified file.
     * @param ctx the context
     * @param fileName the name of the file to load
     * @return an intent to load the playlist
     */
    static Intent buildLoadIntent(final Context ctx, final String fileName) {
        final Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.LOAD",
                null, ctx, Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", fileName);
        // A max age of 0 means loadPlaylist accepts the saved playlist however old it is.
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return intent;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored value is always an enum name
     * written by saveStatus, so Enum.valueOf can map it back.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctxWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = ctxWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        if (prefs != null && prefs.contains(STATUS_PREF_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Returns the prefix shared by this service's names.
     * @return the name prefix, ending with a dot
     */
    public static String getPrefName() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.";
    }

    /**
     * Sets the current playlist.
     * @param pl the playlist to set
     */
    static void setCurrentPlaylist(final Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Saves the specified playlist to the specified file and broadcasts the result.
     * @param playlist the playlist to save
     * @param fileName the name of the file to save to
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        // A null playlist or a null or empty file name skips the save and falls through to the
        // ERROR_SAVING broadcast below.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is also the object that writes the file; it is stored in the field so
            // onDestroy can see it, and onDestroy leaves it running while the status is SAVING.
            this.loader = new PlaylistLoader(playlist);
            final PlaylistLoader ld = this.loader;
            if (ld == null) {
                return;
            }

            try {
                // Save and broadcast
                ld.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (final IOException iex) {
                iex.printStackTrace();
            }
        }

        // setStatus must run before broadcastError, because the error broadcast reads this.status
        // to fill its STATUS extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Sets the status to the specified value. Also records the value in shared
     * preferences.
     * @param status the status to set
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // The field serves this instance's broadcasts; the preference copy serves the static
        // readStatus callers.
        saveStatus(STATUS_PREF_KEY, status);
    }

    /**
     * Broadcasts that the playlist was saved successfully.
     *
     * @param fileName the file name under which the playlist was saved
     */
    private void broadcastSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves the specified status under the specified key in the shared
     * preferences.
     * @param key the key to store
     * @param status the status to store
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        // MODE_PRIVATE keeps the status file readable only by this app.
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows it and a receiver calling readStatus sees the new value.
                prefsEd.commit();
            }
        }
    }

    /**
     * Sends one error broadcast for loading, expanding or saving; the current status tells them
     * apart, and the file name and playlist id are attached only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The broadcast manager is created here, so no broadcast may be sent before onCreate has
        // run.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A loader is not cancelled during SAVING, because savePlaylist uses the same loader field
        // to write the file and cancelling it could cut the save short.
        if (this.status != PlaylistStatus.SAVING && this.loader != null &&
                (this.loader.isPending() || this.loader.isRunning()))
        {
            this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        // The builder is cancelled whenever it is still pending or running, whatever the status.
        if (this.builder != null && (this.builder.isPending() || this.builder.isRunning())) {
            this.builder.cancel();
        }

        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, so a LOAD, EXPAND
        // and SAVE never run at the same moment.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is one day; intents from buildLoadIntent always
                // carry 0, which means no limit.
                final long maxAge = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE);
                final Playlist playlist;
                // A null or empty file name fails at once with ERROR_LOADING and an error
                // broadcast, and no loader is created.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Loading was cancelled - report the cancellation instead of
                // the result, and update the status
                if ((this.cancelled) ||
                        (this.loader != null && this.loader.isCancelled()) || (this.builder != null && this.builder.isCancelled()))
                {
                    // The cancelled flag or a cancelled loader or builder overrides any result, so
                    // a playlist loaded just before the cancel is discarded and not broadcast.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        // Hand the loaded playlist to the audio service
                        AudioService.onPlaylistLoaded(playlist);
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static current playlist is replaced before the broadcast is sent, so
                        // receivers calling getCurrentPlaylist get the new one.
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // Reached when nothing was cancelled but no playlist came back; the STATUS
                    // extra carries the reason that loadPlaylist recorded.
                    final Intent broadcast = new Intent();
                    broadcast.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", this.status.name());
                    broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds a new playlist from the current one plus tracks taken from four
                // string-array resources named in the intent.
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding needs a playlist from an earlier LOAD or EXPAND; without one it fails
                // with ERROR_EXPANDING and no id.
                final Playlist currPl = currentPlaylist;
                if (currPl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String plId = currPl.id;
                // Missing resource extras default to 0, which is not a valid resource id, so
                // getStringArray below throws Resources.NotFoundException.
                final int filesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descrsResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String fileName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
                // A null file name passes the empty-string test, so a true save flag still calls
                // savePlaylist, which then fails with ERROR_SAVING; an empty name turns saving
                // off.
                final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                final Playlist newPl;

                // Checks for a cancel that arrived before the builder was created; one that
                // arrives later is caught through the builder's cancelled state.
                if (this.cancelled) {
                    // Selection was cancelled before starting
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currPl.id);
                    return;
                } else if (currPl != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        final String[] files;
                        final String[] titles;
                        final String[] descrs;
                        final String[] trackTypes;

                        // The new playlist keeps the current id and title, so the
                        // PLAYLIST_EXPANDED broadcast carries the same id as before.
                        this.builder = new PlaylistBuilder(currPl.id, currPl.title);

                        if (this.builder != null) {
                            files = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descrs = resources.getStringArray(descrsResId);
                            trackTypes = resources.getStringArray(trackTypesResId);

                            // Carry the playlist's own properties over to the builder
                            final PlaylistBuilder bld = this.builder;
                            bld.description = currPl.description;
                            bld.info = currPl.info;
                            bld.creator = currPl.creator;
                            bld.image = currPl.image;
                            // The four arrays go to addTracks together; how their lengths are
                            // matched up is left to the builder.
                            newPl = bld.addTracks(files, titles, descrs, trackTypes).build();
                        } else {
                            newPl = null;
                        }
                    } else {
                        newPl = null;
                    }
                } else {
                    newPl = null;
                }

                // Expanding was cancelled - report the cancellation instead of
                // the result, and update the status
                if (this.builder != null && this.builder.isCancelled()) {
                    // A cancel during building overrides the result, so the built playlist is
                    // dropped and the current playlist stays as it was.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plId);
                } else if (newPl != null) {
                    // EXPANDED is set before any save, so a save that follows replaces it with
                    // SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Notify the audio service
                    AudioService.onPlaylistExpanded(newPl);

                    // Broadcast the information about the new playlist
                    if (newPl != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(newPl);
                        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", newPl.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }

                    // Save the playlist if requested
                    if (saveAfterExpanding) {
                        // Saves the new playlist directly instead of sending a separate SAVE
                        // intent, so the write happens within this same expand request.
                        savePlaylist(newPl, fileName);
                    }
                } else {
                    // Reached when resources were unavailable or the builder gave no playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plId);
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.SAVE".equals(action)) {
                // Always saves the static current playlist; with none loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String fileName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
                // The SAVING status set above is set again inside savePlaylist before the write.
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel should have been processed directly in onStartCommand(),
                // but in case the command was enqueued, do nothing
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int,
     * int)
     */
    @Override
    public int onStartCommand(final Intent intent, final int intentFlags, final int startId) {

        // Runs on the main thread before the intent is queued, which lets a CANCEL reach a load or
        // expand that is already running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.CANCEL".equals(action)) {
                // Once set, the flag stays true for this service instance and makes every later
                // load or expand in it report a cancellation.
                this.cancelled = true;

                // The loader's state is set directly to CANCELLED, and loadPlaylist then sees
                // isCancelled and returns no playlist.
                if (this.loader != null) {
                    this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.builder != null) {
                    this.builder.cancel();
                }
                // stopSelf ends the service after the current work, so intents still waiting in
                // the queue are not run.
                stopSelf();
            }
        }

        // The superclass queues every intent, CANCEL included, which is why onHandleIntent has an
        // empty branch for CANCEL.
        return super.onStartCommand(intent, intentFlags, startId);
    }

}
