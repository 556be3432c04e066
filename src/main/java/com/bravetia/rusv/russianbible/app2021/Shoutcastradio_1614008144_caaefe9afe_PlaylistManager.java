/*
 * Runs playlist loading, expansion and saving on the background worker thread of an IntentService
 * and reports each outcome as a local broadcast. Callers start it with an ACTION_LOAD,
 * ACTION_EXPAND, ACTION_SAVE or ACTION_CANCEL intent. A successful load or expansion is stored in
 * the static current playlist, and EXPAND and SAVE read that playlist, so a LOAD must succeed
 * before either is useful. Every status change is written both to a field and to private shared
 * preferences, so static helpers can ask about progress without a running instance. Cancellation
 * is caught in onStartCommand on the main thread, because the queued worker would only see it
 * after earlier intents finish.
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

public class Shoutcastradio_1614008144_caaefe9afe_PlaylistManager extends IntentService {
    /**
     * Every ACTION_ constant, broadcast ones included, begins with the string returned by
     * getActionPrefix.
     */
    public static final String ACTION_LOAD   = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE   = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.action.CANCEL";

    public static final String ACTION_PLAYLIST_LOADED         = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED     = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED          = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_EXPANDED       = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_ERROR          = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Carries a PlaylistStatus name() string, so receivers can tell why a load failed or what kind
     * of error occurred.
     */
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the private preferences file that holds the last status; only its PREFS_STATUS key
     * is written.
     */
    private static final String PREFS_PLAYLIST_MANAGER = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager";
    public static final String PREFS_STATUS = "STATUS";

    /**
     * Mirrors the status stored in preferences; it is volatile because onDestroy reads it on the
     * main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy to
     * cancel work in progress, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Set by a CANCEL intent and never cleared, so it stays set for the life of this service
     * instance.
     */
    private volatile boolean cancelled;

    /**
     * Shared across intents and instances: LOAD and EXPAND replace it on success, and EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * Builds a LOAD intent with a max age of 0, which turns off the staleness check so any saved
     * playlist is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null and leaves status set to STALE, NOT_FOUND or ERROR_LOADING when no usable
     * playlist is read; if the loader is cancelled or failed without throwing, status stays as the
     * caller set it.
     */
    private Playlist loadPlaylist(String resPath, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so the age is measured from the start of this call.
                long modificationTime = System.currentTimeMillis();
                loader.load(this, resPath);
                if (!loader.isCancelled() &&
                    !loader.isFailed()) {
                    long age = modificationTime - loader.timestamp;
                    // Worked case: maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // now gives age 90,000,000, so STALE. A timestamp in the future gives a
                    // negative age and is also STALE.
                    if (maxAgeMillis > 0 &&
                        (age < 0 ||
                         age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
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

    /**
     * Every path that does not end with SAVED falls through to ERROR_SAVING and an error
     * broadcast, including a null or empty filename or a null playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null &&
            filename != null &&
            !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so a cancel arriving during the save acts on this save
            // loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component with a
     * context. The stored string must match a constant name, so renaming a PlaylistStatus constant
     * affects statuses that are already saved.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (settings != null &&
            settings.contains(PREFS_STATUS)) {
            String name = settings.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * Updates the field and the preferences together, so the static is-helpers see the same value
     * as this instance.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREFS_STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus currentStatus) {
        SharedPreferences settings = this.getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, currentStatus.name());
                // commit writes synchronously, so a readStatus call that follows sees the new
                // value at once.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is read from the field, so setStatus must be called before this method for
     * the broadcast to carry the right reason.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR);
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

    /**
     * Reads the same preferences that setStatus writes, so it reflects the last status even after
     * the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) ||
               (status == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.";
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) ||
               (status == PlaylistStatus.EXPANDING);
    }

    /**
     * The broadcast manager is set up here, so it is ready before any intent is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while an earlier
     * LOAD or EXPAND is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // Setting the state directly marks the running loader as cancelled;
                    // onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
                    Playlist.PlaylistLoader.LoaderState loaderState = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                    loader.state = loaderState;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The CANCEL intent is still passed to the superclass and queued; its branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, so a save in progress is not marked cancelled
        // when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() ||
                    loader.isPending()) {
                    Playlist.PlaylistLoader.LoaderState loaderState = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                    loader.state = loaderState;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() ||
                expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    public Shoutcastradio_1614008144_caaefe9afe_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1614008144_caaefe9afe_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String resPath = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the default is 86,400,000 ms, one day;
                // createLoadIntent always sends 0 instead.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                if (resPath == null ||
                    "".equals(resPath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(resPath, null);
                } else {
                    playlist = loadPlaylist(resPath, maxAge);
                    // Cancellation is checked before the result, so a cancelled load is reported
                    // as cancelled even if a playlist came back.
                    if (cancelled ||
                        (loader != null &&
                         loader.isCancelled()) ||
                        (expander != null &&
                         expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(resPath, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // The audio service is told before PLAYLIST_LOADED is broadcast.
                            AudioService.onPlaylistLoaded(playlist);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, so receivers
                            // that call getCurrentPlaylist get the new one.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, resPath);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returns null without a cancel. The status
                        // extra is then STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the
                        // loader failed without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, resPath);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist sourcePlaylist = Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.getCurrentPlaylist();
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = sourcePlaylist.id;
                    // All four ids default to 0; getStringArray accepts only ids that name
                    // string-array resources, so callers must supply each one.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this check, so saving can still be requested;
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    boolean saveAfterExpanding = false;
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancelled expansion is reported here and skips the result checks below
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expanded playlist keeps the source id and title, and the lines
                            // below copy description, author, link and image.
                            expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistBuilder builder = expander;
                                builder.description = sourcePlaylist.description;
                                builder.author = sourcePlaylist.author;
                                builder.link = sourcePlaylist.link;
                                builder.image = sourcePlaylist.image;
                                playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // An expander cancelled while building reports cancelled here.
                    if (expander != null &&
                        expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            // Saving sets SAVING and then SAVED or ERROR_SAVING, so the persisted
                            // status no longer reads EXPANDED afterwards.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when resources are null or the builder returns null without
                        // being cancelled.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the last successful LOAD or EXPAND stored; a null playlist ends
                // in ERROR_SAVING.
                playlist = Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

}
