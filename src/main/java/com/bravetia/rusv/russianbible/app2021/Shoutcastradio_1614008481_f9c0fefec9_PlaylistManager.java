/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Progress is tracked as a PlaylistStatus, both in
 * a volatile field and in private SharedPreferences, so other components can read it through the
 * static getStatus helpers. Load reads a file through a Playlist.PlaylistLoader. Expand rebuilds
 * the static currentPlaylist from four string-array resources, and save writes currentPlaylist to
 * a file. Cancel intents are handled in onStartCommand, which flags the loader and expander while
 * the worker may still be using them. The loaded and expanded broadcast helpers replace
 * currentPlaylist before sending.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager extends IntentService {

    private static final String PACKAGE = "com.bravetia.rusv.russianbible.app2021";

    /**
     * Every action and broadcast name below is built from this prefix, and getActionPrefix exposes
     * it to other classes.
     */
    private static final String ACTION_PREFIX = PACKAGE + ".Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.";

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Status is kept in this preferences file under PREFS_KEY_STATUS, as the enum constant's name.
     */
    private static final String PREFS_NAME = PACKAGE + ".Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Extra keys use a shorter stem than actions: the package followed by ".PlaylistManager.".
     */
    private static final String EXTRA_PREFIX = PACKAGE + ".PlaylistManager.";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    /**
     * Used as the default resource id for all four string arrays read by the expand action, not
     * only the descriptions.
     */
    private static final int DESCRIPTIONS_RES_ID_DEFAULT = 0;

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Static, so it outlives a single service instance. Expand reads it as its root, save writes
     * it, and the loaded and expanded broadcast helpers replace it.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are written by onStartCommand on the main thread and read by onHandleIntent on
     * the worker thread, hence volatile.
     */
    private volatile boolean cancelled; // = false
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Mirrors the last setStatus value; broadcastError and broadcastPlaylistNotLoaded copy it into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * commit() writes synchronously, so a getStatus call made right after setStatus returns sees
     * the new value.
     */
    @SuppressLint("CommitPrefEdits")
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        //noinspection ConstantConditions
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status rather than the field, so callers need only a context, not the
     * running service.
     */
    static boolean isExpanding(ContextWrapper newBase)
    {
        return (getStatus(newBase) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper newBase)
    {
        PlaylistStatus status = getStatus(newBase);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper newBase)
    {
        PlaylistStatus status = getStatus(newBase);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 makes loadPlaylist accept a saved playlist of any age, overriding the one-day
     * default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    public Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager() {
        super("Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager");
    }

    @Nullable
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Stays null when the loader is cancelled or failed, when the file is stale, missing or
        // unreadable, so callers treat null as "not loaded".
        Playlist playlist = null;

        //noinspection ConstantConditions
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before load, so the age is measured from the start of loading.
                // Example: maxAge 86400000 and timestamp 90000000 ms before now gives an age above
                // the limit, so the status becomes STALE and null is returned.
                long nowMillisecs = System.currentTimeMillis();
                playlistLoader.load(
                        this,
                        filename);
                // A cancelled or failed load sets no status here, so the status stays LOADING.
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long playlistLoadedMillisecs = playlistLoader.timestamp;
                    long ageMillisecs = nowMillisecs - playlistLoadedMillisecs;
                    // A negative age, meaning a timestamp later than now, is also treated as stale
                    // unless maxAge is 0 or less.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static PlaylistStatus getStatus(ContextWrapper newBase) {
        // UNKNOWN is returned when no status has ever been saved; valueOf throws
        // IllegalArgumentException if the stored string is not a constant name.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        //noinspection ConstantConditions
        SharedPreferences prefs = newBase.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(@NonNull Playlist playlist) {
        currentPlaylist = playlist;
    }

    @SuppressWarnings("SameParameterValue")
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null or empty name, or a null playlist, is reported as ERROR_SAVING with an error
        // broadcast; the filename in it may be null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        //noinspection ConstantConditions
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(
                        this,
                        filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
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
        // A pending or running loader is marked CANCELLED unless a save is under way. A pending or
        // running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is validated, so observers see it even
                // for a rejected request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 86400000 ms (24 h) default applies only when the extra is absent;
                // createLoadIntent always supplies 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after loading and takes precedence, so even a
                // successfully loaded playlist is discarded and reported as CANCELLED_LOADING.
                if (cancelled
                        || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null) {
                    // AudioService is told first; the broadcast helper then makes this playlist
                    // the current one.
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastPlaylistLoaded(filename, playlist);
                }
                else {
                    // The broadcast carries the status reached, such as STALE, NOT_FOUND,
                    // ERROR_LOADING, or LOADING after a failed loader.
                    broadcastPlaylistNotLoaded(filename);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlistRoot;
                Playlist newPlaylist = null;

                // Only the root's id, title, creator, info, annotation and image carry over; the
                // tracks come from the resource arrays.
                playlistRoot = Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.currentPlaylist;
                if (playlistRoot == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }
                String basePlaylistId = playlistRoot.id;

                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, DESCRIPTIONS_RES_ID_DEFAULT);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, DESCRIPTIONS_RES_ID_DEFAULT);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, DESCRIPTIONS_RES_ID_DEFAULT);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, DESCRIPTIONS_RES_ID_DEFAULT);
                boolean save = false;

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, because "".equals(null) is false; savePlaylist
                // then reports ERROR_SAVING.
                if (!"".equals(filename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    save = true;
                }

                // A cancel that arrived before building starts stops here without reading any
                // resources.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, basePlaylistId);
                    return;
                } else if (playlistRoot != null) {
                    Resources _resources = getResources();
                    if (_resources != null) {
                        // Stored in the field before building, so onStartCommand and onDestroy can
                        // cancel it mid-build.
                        playlistExpander = new Playlist.PlaylistBuilder(playlistRoot.id, playlistRoot.title);
                        if (playlistExpander != null) {
                            String[] files = _resources.getStringArray(filesResId);
                            String[] titles = _resources.getStringArray(titlesResId);
                            String[] descriptions = _resources.getStringArray(descriptionsResId);
                            String[] trackTypes = _resources.getStringArray(trackTypesResId);
                            playlistExpander.creator = playlistRoot.creator;
                            playlistExpander.info = playlistRoot.info;
                            playlistExpander.annotation = playlistRoot.annotation;
                            playlistExpander.image = playlistRoot.image;
                            newPlaylist = playlistExpander.addTracks(
                                    files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // The expander's cancellation is checked before newPlaylist, so a build cancelled
                // part-way is reported as CANCELLED_EXPANDING even if build() returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, basePlaylistId);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The new playlist is passed here; currentPlaylist becomes it only
                    // inside broadcastPlaylistExpanded on the next line.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    broadcastPlaylistExpanded(newPlaylist);
                    // Saving runs after currentPlaylist has been replaced and the expanded
                    // broadcast sent, moving the status on to SAVING and then SAVED or
                    // ERROR_SAVING.
                    if (save) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, basePlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again after its own checks; a null currentPlaylist ends
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand that is already running instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // The cancelled flag belongs to this instance, and stopSelf ends this instance.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every status change goes through here, keeping the field and the persisted value in step.
     */
    private void setStatus(PlaylistStatus playlistStatus)
    {
        status = playlistStatus;
        saveStatus(PREFS_KEY_STATUS, playlistStatus);
    }

    private void broadcastError(String filename, String basePlaylistId)
    {
        //noinspection ConstantConditions
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failure kinds apart by this status name; filename and playlist id are
        // added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (basePlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, basePlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist newPlaylist)
    {
        if (newPlaylist != null) {
            //noinspection ConstantConditions
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before sending, so a receiver that calls
            // getCurrentPlaylist sees the new playlist.
            setCurrentPlaylist(newPlaylist);
            intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        if (playlist != null) {
            //noinspection ConstantConditions
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Same ordering as the expanded broadcast: the loaded playlist becomes current before
            // receivers are notified.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        //noinspection ConstantConditions
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the loaded broadcast, this one carries the status so receivers can see why
        // nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        //noinspection ConstantConditions
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the filename is sent; the saved playlist is the one just written, not necessarily
        // currentPlaylist.
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
}
