/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread,
 * reporting progress through a status value persisted in private shared preferences and outcomes
 * through local broadcasts. Load reads a file through a PlaylistLoader and, unless the file is
 * older than an allowed age, hands the result to AudioService and keeps it as the static current
 * playlist. Expand rebuilds the current playlist with tracks taken from four string-array
 * resources and can save it afterwards, while save writes the current playlist to a file. Cancel
 * requests are acted on at once in onStartCommand, flagging the active loader or builder so the
 * worker stops.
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

public class Shoutcastradio_1614008180_624ebdf094_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names share this prefix, but the extras below use a different one, so
     * receivers must match on the constants rather than rebuilding the strings.
     */
    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008180_624ebdf094.PlaylistManager.";
    }
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008180_624ebdf094.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so it outlives a single service instance; it is replaced after a successful load or
     * expand and is the input for expand and save.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are written on the worker thread and read on the main thread by onStartCommand
     * and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once set by a cancel request it stays true for the rest of this instance's life; only a new
     * service instance starts with false.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1614008180_624ebdf094_PlaylistManager() {
        super("Shoutcastradio_1614008180_624ebdf094_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the playlist from the
     * given file regardless of its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614008180_624ebdf094_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns the age check in loadPlaylist off, because that check needs a positive limit;
        // leaving the extra out instead gives the one-day default in onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Status goes to SAVING, then to SAVED or ERROR_SAVING, and each end state has a matching
     * broadcast. A null playlist or a null or empty filename fails before any file access.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the shared field so onDestroy can see it; onDestroy leaves a loader alone
        // while status is SAVING, so a write in progress is not cancelled.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the playlist only when it loaded and is fresh enough, and returns null otherwise. A
     * cancelled or failed loader returns without changing status, so the caller still sees LOADING
     * unless it detects the cancel itself.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // The time is read before loading, so however long the load takes is not counted as
            // file age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled() || loader.isFailed()) {
                return playlist;
            }
            // With maxAgeMillisecs 86,400,000 (one day) and a timestamp 90,000,000 ms before now,
            // timePassed exceeds the limit and the file is STALE. A timestamp later than now gives
            // a negative value and is STALE too. In both cases the playlist stays null.
            long timePassed = now - loader.timestamp;
            if (maxAgeMillisecs > 0 && (timePassed < 0 || timePassed > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException ex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1614008180_624ebdf094_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components query progress without a reference to the service; a missing key gives
     * UNKNOWN. A stored name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here, and isSaving below counts it as saving too.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The field feeds the status extra in broadcasts, and the stored copy feeds readStatus; commit
     * writes synchronously, so the new value is readable once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor == null) {
            return;
        }
        prefsEditor.putString(key, value.name());
        prefsEditor.commit();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish, but any other pending or running load or build is
        // cancelled before the service goes away.
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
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
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means a one-day limit in milliseconds.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Checked after loading, so a cancel that arrives during the read discards even a
            // playlist that did load, and the broadcast reports CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // The status extra tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
            // when the loader failed or was cancelled without throwing.
            if (playlist == null) {
                Intent newIntent = new Intent();
                newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                newIntent.putExtra(EXTRA_STATUS, status.name());
                newIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(newIntent);
            } else {
                if (playlist != null) {
                    // AudioService gets the playlist before currentPlaylist is replaced and before
                    // listeners are told.
                    AudioService.onPlaylistLoaded(playlist);
                    Intent newIntent = new Intent();
                    newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    newIntent.putExtra(EXTRA_FILENAME, filename);
                    newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(newIntent);
                }
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A local copy, so a concurrent setCurrentPlaylist cannot swap the source halfway
            // through expansion.
            Playlist currentPlaylistN = currentPlaylist;
            if (currentPlaylistN == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Captured up front so every error broadcast below names the playlist that was being
            // expanded.
            final String originId = currentPlaylistN.id;
            // A missing extra yields 0, which Resources cannot resolve, so getStringArray would
            // throw Resources.NotFoundException for that array.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off. A null filename passes this test, and
            // savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist playlist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistN.id);
                return;
            } else {
                Resources resources = getResources();
                if (resources != null) {
                    // The builder keeps the source playlist's id and title, and the lines below
                    // copy its other metadata, so only the tracks differ.
                    builder = new Playlist.PlaylistBuilder(currentPlaylistN.id, currentPlaylistN.title);

                    if (builder != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        builder.description = currentPlaylistN.description;
                        builder.author = currentPlaylistN.author;
                        builder.category = currentPlaylistN.category;
                        builder.coverArt = currentPlaylistN.coverArt;

                        playlist = builder
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // Checked after building, because a cancel from onStartCommand can land while tracks
            // are being added.
            if (builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, originId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent newIntent = new Intent();
                    newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(newIntent);
                }
                // Saving starts only after the expanded broadcast, so status moves on from
                // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, originId);
            }

        } else if (ACTION_SAVE.equals(action)) {
            // Uses whatever playlist is current; if none exists, savePlaylist sets ERROR_SAVING
            // and broadcasts the error.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // The cancel intent still goes to super afterwards and is queued, but
                // onHandleIntent has no branch for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tells listeners which file was written; it is only sent after the loader's save returned
     * without an IOException.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is the value set just before this call, so receivers can tell which
     * operation failed. The filename and playlist id are added only when known.
     */
    private void broadcastError(String filename, String originalPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (originalPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, originalPlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
