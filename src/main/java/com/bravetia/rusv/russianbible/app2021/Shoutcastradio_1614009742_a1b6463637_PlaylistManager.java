/*
 * Runs playlist work off the main thread as an IntentService: queued load, expand, save and cancel
 * intents are handled one at a time in onHandleIntent, and outcomes go out as local broadcasts
 * carrying the filename, playlist id or status name. Each step is recorded by setStatus, both in a
 * volatile field and in private shared preferences, so the static isLoading, isExpanding and
 * isSaving checks can read it from any ContextWrapper without a service instance. The last loaded
 * or expanded playlist sits in a static field that the expand and save actions read, so both
 * report an error until a load succeeds or setCurrentPlaylist is called. Cancel intents are caught
 * early in onStartCommand, which sets flags that the worker thread checks after loading or
 * expanding.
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

public class Shoutcastradio_1614009742_a1b6463637_PlaylistManager extends IntentService {
    // Current stage and error conditions are saved to disk, so that they can be retrieved later.
    private static final String STATUS = "STATUS"; //$NON-NLS-1$ no need to translating

    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager";
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.";

    private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EMPTY_STRING = "";
    /**
     * Default freshness limit used when a load intent carries no max-age extra: 24 × 60 × 60 ×
     * 1000 = 86,400,000 ms.
     */
    private static final long EXPIRED_ONE_DAY_IN_MILLISECONDS = 86400000L;

    /**
     * Static so the playlist outlives each service instance; the load and expand actions replace
     * it only on success, and the expand and save actions take it as their input.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * broadcastError and the not-loaded broadcast copy its name into their extras.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by onStartCommand on the main thread and polled by onHandleIntent on the worker thread;
     * nothing in this class resets it to false.
     */
    private volatile boolean cancelled;

    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Also reused by savePlaylist to wrap the playlist being written, so cancelling through this
     * field can target a save as well as a load.
     */
    private volatile Playlist.PlaylistLoader loader;

    public Shoutcastradio_1614009742_a1b6463637_PlaylistManager() {
        super("Shoutcastradio_1614009742_a1b6463637_PlaylistManager"); //$NON-NLS-1$ no need to translating
    }

    /**
     * Builds an intent for the load action that skips the freshness check; without the max-age
     * extra, onHandleIntent would apply the one-day default instead.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.ACTION_LOAD, null, context,
                Shoutcastradio_1614009742_a1b6463637_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME, filename);
        // 0 indicates: don't check for freshness
        intent.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns the loaded playlist only when the loader finishes and passes the freshness check; in
     * every other case it returns null, and the status it leaves behind tells the caller why.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        final Playlist.PlaylistLoader loader = this.loader;
        if (loader != null) {
            try {
                // Check freshness when provided
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed loader returns null without touching the status, so it
                // stays at whatever onHandleIntent set before the call (LOADING).
                if (loader.isCancelled() || loader.isFailed()) {
                    return playlist;
                }
                long age = now - loader.timestamp;
                // With maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now, age is
                // 90,000,000 and the playlist is STALE; a negative age (timestamp in the future)
                // is also STALE; maxAgeMillis 0 skips the check entirely.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (final FileNotFoundException e) {
                // Does not exist
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, because an expand can end
     * with a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus _status = readStatus(contextWrapper);
        return _status == PlaylistStatus.LOADING || _status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus _status = readStatus(contextWrapper);
        return _status == PlaylistStatus.SAVING || _status == PlaylistStatus.EXPANDING;
    }

    public static String getPrefix() {
        return Shoutcastradio_1614009742_a1b6463637_PlaylistManager.PREFIX;
    }

    /**
     * Reads the status persisted by setStatus, possibly from another component; UNKNOWN is
     * returned when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.STATUS)) {
                // Enum.valueOf throws IllegalArgumentException for a string that is not a constant
                // name; the values here round-trip because saveStatus stores status.name().
                result = PlaylistStatus.valueOf(settings.getString(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1614009742_a1b6463637_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Always includes the current status name, so setStatus must run before this call for
     * receivers to see which error occurred; filename and id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1614009742_a1b6463637_PlaylistManager.currentPlaylist;
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel all running tasks before leaving
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (Shoutcastradio_1614009742_a1b6463637_PlaylistManager.ACTION_LOAD.equals(action)) {
            // Load current playlist file. If a positive max age is provided, then check for freshness
            // and return playlist only if fresh enough. With 0, do not check.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME);
            // By default the maximum age is set by one whole day as milliseconds.
            final long maxAgeMillis = intent.getLongExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                    Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXPIRED_ONE_DAY_IN_MILLISECONDS);
            final Playlist playlist;
            // A null or empty filename never reaches the loader; the error broadcast carries
            // status ERROR_LOADING and, when it is empty, the filename.
            if (filename == null || Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EMPTY_STRING.equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Do the actual load
            playlist = loadPlaylist(filename, maxAgeMillis);
            // If cancelled, report it as an error and exit
            if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null
                    && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                // Saves as last loaded playlist
                if (playlist != null) {
                    // When playlist is loaded, give it to the audio service
                    AudioService.onPlaylistLoaded(playlist);
                    Intent broadcast = new Intent();
                    broadcast
                            .setAction(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    Shoutcastradio_1614009742_a1b6463637_PlaylistManager.setCurrentPlaylist(playlist);
                    broadcast.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcast.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_PLAYLIST_ID,
                            playlist.id);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
                return;
            }
            {
                // Playlist wasn't loaded. Broadcast not loaded
                Intent broadcast = new Intent();
                broadcast.setAction(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_STATUS, this.status.name());
                broadcast.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(broadcast);
            }
        } else if (Shoutcastradio_1614009742_a1b6463637_PlaylistManager.ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            String playlistId = null;
            boolean saveAfterExpanding = false;
            // Expansion builds on the playlist held in the static field; with none held, the
            // branch below reports ERROR_EXPANDING with no id.
            Playlist original = Shoutcastradio_1614009742_a1b6463637_PlaylistManager.getCurrentPlaylist();
            if (original != null) {
                playlistId = original.id;
                // Do the actual expanding
                int files = intent.getIntExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                int titles = intent.getIntExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                int descriptions = intent
                        .getIntExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypes = intent.getIntExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME);
                // A null filename passes this test, so the save flag alone decides; savePlaylist
                // then rejects the null name with ERROR_SAVING after the expanded broadcast.
                saveAfterExpanding = !Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EMPTY_STRING.equals(filename)
                        && intent.getBooleanExtra(
                        Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                // Skip expanding when cancelled
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    return;
                } else if (original != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        this.expander = new Playlist.PlaylistBuilder(original.id,
                                original.title);
                        if (this.expander != null) {
                            String[] filesArray = resources.getStringArray(files);
                            String[] titlesArray = resources.getStringArray(titles);
                            String[] descriptionsArray = resources
                                    .getStringArray(descriptions);
                            String[] trackTypesArray = resources.getStringArray(trackTypes);
                            // The builder starts from the original id and title, and these shared
                            // settings are copied so the added tracks keep the original's base
                            // path, extension, description and track type.
                            this.expander.basePath = original.basePath;
                            this.expander.extension = original.extension;
                            this.expander.description = original.description;
                            this.expander.trackType = original.trackType;
                            playlist = this.expander.addTracks(filesArray, titlesArray, descriptionsArray,
                                    trackTypesArray).build();
                        }
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // If cancelled, report it as an error and exit
            if (this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // Hand the playlist over to the audio service
                AudioService.onPlaylistExpanded(playlist);
                // Saves as last loaded playlist with its expanded size
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast
                            .setAction(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    Shoutcastradio_1614009742_a1b6463637_PlaylistManager.setCurrentPlaylist(playlist);
                    broadcast.putExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_PLAYLIST_ID,
                            playlist.id);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
                // Saving runs after the expanded broadcast, and savePlaylist moves the persisted
                // status on from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    String filename = intent.getStringExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME);
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // Broadcast error filled with the playlist id to identify playlist
                broadcastError(null, playlistId);
            }
        } else if (Shoutcastradio_1614009742_a1b6463637_PlaylistManager.ACTION_SAVE.equals(action)) {
            // Save current playlist to the given file. After saving, status
            // is set to SAVED and broadcast is sent. If some error occured, status is set to
            // ERROR_SAVING and broadcast is sent.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EXTRA_FILENAME);
            // Do the actual save
            savePlaylist(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.getCurrentPlaylist(), filename);
        } else if (Shoutcastradio_1614009742_a1b6463637_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // Do nothing. Cancelling is handled in onStartCommand
        }
    }

    /**
     * Validates its inputs before setting SAVING, so a null playlist or an empty or null filename
     * goes straight to ERROR_SAVING with a broadcast.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || Shoutcastradio_1614009742_a1b6463637_PlaylistManager.EMPTY_STRING.equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in this.loader so that onStartCommand can mark it cancelled, while onDestroy
        // skips it because the status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
            } catch (final IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(filename, null);
            }
        }
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        // Status is saved to preferences here
        SharedPreferences settings = getSharedPreferences(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // already on disk when setStatus returns; its boolean result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Every status change should go through here so the in-memory value used in broadcasts and the
     * persisted value read by readStatus stay in step.
     */
    private void setStatus(final PlaylistStatus statusToSet) {
        this.status = statusToSet;
        saveStatus(Shoutcastradio_1614009742_a1b6463637_PlaylistManager.STATUS, statusToSet);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Shoutcastradio_1614009742_a1b6463637_PlaylistManager.ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Requests the service stop, which leads to onDestroy cancelling whatever loader
                // or expander is still pending or running.
                this.stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent ignores it when it comes
        // up.
        return super.onStartCommand(intent, flags, startId);
    }
}
