/*
 * Runs playlist work off the main thread as an IntentService. Each queued load, expand or save
 * intent is handled in turn by onHandleIntent, which reads the intent's extras and either loads a
 * file, builds an expanded playlist from string-array resources or saves, then reports the outcome
 * as a local broadcast. Every status change goes through setStatus, which keeps it in a volatile
 * field and in private SharedPreferences, so static helpers such as isLoading can read it from
 * other components. The loaded or expanded playlist lives in a static field that the save action
 * writes out, and cancel intents are caught in onStartCommand so they reach work already running.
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

public class Shoutcastradio_1614005963_c849479bc9_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * PREFIX ends with a dot, and readStatus and saveStatus both drop that last character to name
     * the preferences file, so they must keep deriving the name the same way or reads would miss
     * what was written.
     */
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005963_c849479bc9.PlaylistManager.";
    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.";
    /**
     * onStartCommand acts on a cancel intent directly; when it is then queued, no branch of
     * onHandleIntent matches it, so nothing more happens.
     */
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * Key under which the status enum's name is stored in the preferences file.
     */
    private static final String STATUS = "STATUS";
    // One day.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static, so the playlist outlives each service instance; the save action and the expand
     * action both start from whatever it holds.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onDestroy and onStartCommand read and write this state on the main thread
     * while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistBuilder playlistExpander;

    public Shoutcastradio_1614005963_c849479bc9_PlaylistManager() {
        super("Shoutcastradio_1614005963_c849479bc9_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check, because loadPlaylist only compares ages when
     * maxAge is above 0; an intent without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD,
                null, context, Shoutcastradio_1614005963_c849479bc9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the load succeeds and is young enough, setting FRESH.
     * Otherwise it returns null and sets STALE, NOT_FOUND or ERROR_LOADING. For example, with
     * maxAge 86400000 and a file stamped 25 hours ago, age is 90000000, which exceeds maxAge, so
     * the result is STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        PlaylistStatus errStatus = PlaylistStatus.ERROR_LOADING;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // began.
                long currentMilliSecs = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A loader that reports cancelled or failed without throwing leaves playlist null
                // and the status as the caller set it, LOADING.
                if (!playlistStore.isCancelled()
                        && !playlistStore.isFailed()) {
                    long age = currentMilliSecs - playlistStore.timestamp;
                    // A negative age means a timestamp in the future, which is also treated as
                    // stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                errStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
            }
            setStatus(errStatus);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, giving UNKNOWN when no status has been written yet. Enum valueOf
     * throws IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Replaces the shared playlist that later save and expand intents act on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1614005963_c849479bc9_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise the status moves from SAVING to SAVED with a saved broadcast, or to
     * ERROR_SAVING when the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (playlistStore == null) {
            return;
        }
        try {
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * The field is set before persisting, and sendErrorBroadcast reads this field, so callers set
     * the status before sending an error.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // usually follows.
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must handle either being
     * absent.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method needs this, and onCreate runs before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not marked cancelled, so a save in progress is left alone
        // when the service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning()
                || playlistStore.isPending())) {
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning()
                || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system may deliver a null intent, and there is nothing to do then.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename check, so components polling readStatus see
            // the work start.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // The cancelled flag set in onStartCommand stays true for this instance, so any later
            // load or expand intent that the same instance handles also ends as cancelled.
            if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                    || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            // On success, AudioService is told first, then the shared playlist is replaced and the
            // broadcast carries its filename and id.
            if (playlist != null) {
                if (playlist != null) {
                    AudioService.onPlaylistLoaded(playlist);
                    Intent intent1 = new Intent();
                    intent1.setAction(BROADCAST_PLAYLIST_LOADED);
                    intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(playlist);
                    intent1.putExtra(EXTRA_FILENAME, filename);
                    intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(intent1);
                }
            } else {
                // The status extra tells receivers why no playlist came back: STALE, NOT_FOUND,
                // ERROR_LOADING, or LOADING when the loader failed silently.
                Intent intent1 = new Intent();
                intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                intent1.putExtra(EXTRA_STATUS, status.name());
                intent1.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intent1);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            Playlist currentPlaylist = Shoutcastradio_1614005963_c849479bc9_PlaylistManager.currentPlaylist;
            String currentPlaylistId = null;
            boolean saveAfterExpanding = false;
            // Expanding needs a playlist that an earlier load or setCurrentPlaylist call has
            // provided.
            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            currentPlaylistId = currentPlaylist.id;
            // A missing extra yields 0, so callers must supply all four array ids.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // getStringExtra returns null when the filename extra is absent, and null does not
            // equal an empty string, so the flag is still read; savePlaylist then rejects the null
            // filename with ERROR_SAVING.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, currentPlaylist.id);
                return;
            } else if (currentPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The new playlist keeps the id, title and metadata of the current one and
                    // takes only its tracks from the four arrays.
                    playlistExpander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                    if (playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        playlistExpander.description = currentPlaylist.description;
                        playlistExpander.genre = currentPlaylist.genre;
                        playlistExpander.author = currentPlaylist.author;
                        playlistExpander.imageUrl = currentPlaylist.imageUrl;
                        playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Cancellation is checked again after building, since onStartCommand may cancel the
            // expander while addTracks runs.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, currentPlaylistId);
                return;
            }
            // EXPANDED is set before the optional save, which then moves the status through SAVING
            // to SAVED or ERROR_SAVING.
            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent intent1 = new Intent();
                    intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(playlist);
                    intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(intent1);
                }
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, currentPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves the shared playlist, which is null if nothing has been loaded or expanded yet,
            // so savePlaylist then reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
