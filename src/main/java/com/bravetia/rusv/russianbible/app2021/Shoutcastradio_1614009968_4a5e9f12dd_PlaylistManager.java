/*
 * Runs playlist work on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist with tracks read from string-array resources, and saving a playlist to a file.
 * The action of each incoming intent picks the branch in onHandleIntent, and each outcome goes out
 * as an in-process local broadcast. The static loadedPlaylist holds the playlist that the expand
 * and save actions work on. Each status change goes through setStatus, which keeps it both in a
 * volatile field and in private shared preferences, so the static query helpers can read progress
 * from any context. A cancel intent is caught in onStartCommand, ahead of the work queue, and
 * flags the active loader and builder.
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

public class Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast string below begins with this prefix, which getActionPrefix
     * exposes.
     */
    private static final String ACTION_PREFIX =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.";
    private static final String PlaylistManagerActionLoad =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.action.LOAD";
    private static final String PlaylistManagerActionExpand =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.action.EXPAND";
    private static final String PlaylistManagerActionSave =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.action.SAVE";
    private static final String PlaylistManagerActionCancel =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_ERROR =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.ERROR";
    private static final String PREFS_NAME =
            "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * Default maximum file age of 24 hours (86400000 ms); onHandleIntent uses it only when a load
     * intent carries no MAX_AGE_MILLISECS extra.
     */
    private static final long PlaylistFileMaxAgeMilliseconds = 86400000L;

    /**
     * Assigned in onCreate; all broadcast helpers depend on it, so they only work after the
     * service has been created.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the last value passed to setStatus; error and not-loaded broadcasts copy its name
     * into their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Builder from the most recent expansion; onStartCommand and onDestroy read it to cancel work,
     * and a load checks it for cancellation.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a cancel intent in onStartCommand and never cleared here, so once set, every
     * later load and expand in this service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives the service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; the expand and save actions read it, and the
     * loaded and expanded broadcasts replace it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Replaced by each load and save; cancellation sets its state from another thread, hence
     * volatile.
     */
    private volatile Playlist.PlaylistLoader loader;

    public Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager() {
        super("Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager");
    }

    /**
     * Builds a LOAD request for the service; the caller still has to start it.
     */
    static Intent createLoadIntent(final Context pContext,
                                   final String pPlaylistFilename) {
        final Intent intent = new Intent(
                PlaylistManagerActionLoad,
                null,
                pContext,
                Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.class
        );
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                pPlaylistFilename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file loaded through
        // this intent is accepted however old it is.
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
                (long) 0);
        return intent;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file
     * passes the age check; otherwise it returns null. If the loader fails or is cancelled without
     * throwing, status stays LOADING as set by onHandleIntent.
     */
    private Playlist loadPlaylist(
            final String pPlaylistFilename,
            final long pMaxPlaylistFileAgeMilliseconds) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Open the playlist file and check its age before reading it.
                final long now = System.currentTimeMillis();
                // The clock is read before loading, so the file's age is measured from when the
                // request started rather than from when reading finished.
                loader.load(this, pPlaylistFilename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long lastUpdatedMilliseconds =
                            now - loader.timestamp;
                    // A positive limit is required for the check. A negative age (timestamp in the
                    // future) also counts as stale. Example: limit 86400000 and timestamp 90000000
                    // ms before now gives an age of 90000000, which exceeds the limit, so the
                    // result is STALE and null is returned.
                    if (pMaxPlaylistFileAgeMilliseconds > 0
                            && (lastUpdatedMilliseconds < 0
                            || lastUpdatedMilliseconds >
                            pMaxPlaylistFileAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, so a not-loaded broadcast can report
                // NOT_FOUND apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status stored by writeStatus and returns UNKNOWN if none was written yet. The
     * stored string must be the name of a PlaylistStatus constant, because valueOf throws for any
     * other string.
     */
    static PlaylistStatus readStatus(final ContextWrapper pContextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = pContextWrapper
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREFS_KEY_STATUS)) {
                String uk = PlaylistStatus.UNKNOWN.name();
                result = PlaylistStatus.valueOf(
                        sharedPreferences.getString(PREFS_KEY_STATUS, uk));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets a caller provide the playlist that a later EXPAND or SAVE intent will use.
     */
    static void setCurrentPlaylist(final Playlist pPlaylist) {
        loadedPlaylist = pPlaylist;
    }

    /**
     * Reports SAVED plus a saved broadcast on success. A null playlist, a null or empty filename,
     * or an IOException all fall through to ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist pPlaylist,
                              final String pPlaylistFilename) {
        if (pPlaylist != null &&
                pPlaylistFilename != null &&
                !"".equals(pPlaylistFilename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the shared loader field, so a cancel arriving during the save targets this
            // save loader.
            this.loader = new Playlist.PlaylistLoader(pPlaylist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, pPlaylistFilename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(pPlaylistFilename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when the guard fails or save throws, because the success path returns
        // early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(pPlaylistFilename, (String) null);
    }

    /**
     * All status changes pass through here, so the in-memory and persisted copies stay in step.
     */
    private void setStatus(final PlaylistStatus pStatus) {
        status = pStatus;
        writeStatus(PREFS_KEY_STATUS, pStatus);
    }

    private void broadcastPlaylistSaved(
            final String pPlaylistFilename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                pPlaylistFilename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the new value is on disk before the worker thread goes on to
     * broadcast the outcome.
     */
    private void writeStatus(
            final String pKey,
            final PlaylistStatus pStatus) {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor =
                    sharedPreferences.edit();
            if (editor != null) {
                editor.putString(pKey, pStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Either identifier may be null and is then left out of the intent. Receivers tell the cause
     * apart from the STATUS extra.
     */
    private void broadcastError(final String pPlaylistFilename,
                                final String pPlaylistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
        if (pPlaylistFilename != null) {
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                    pPlaylistFilename);
        }
        if (pPlaylistId != null) {
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID",
                    pPlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * The three query helpers read persisted status, not the service field, so they need only a
     * ContextWrapper, not a running service instance.
     */
    static boolean isExpanding(final ContextWrapper pContextWrapper) {
        return readStatus(pContextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(
            final ContextWrapper pContextWrapper) {
        final PlaylistStatus status = readStatus(pContextWrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(
            final ContextWrapper pContextWrapper) {
        final PlaylistStatus status = readStatus(pContextWrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress, the loader is left alone so the write can finish. A pending
        // or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING &&
                loader != null &&
                (loader.isPending()
                        ||
                        loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Android passes a null intent to onHandleIntent in some restart cases; such intents are
        // ignored.
        if (intent == null) return;

        final String action = intent.getAction();

        if (PlaylistManagerActionLoad.equals(action)) {
            // LOADING is stored before the filename is checked, so a blank filename still moves
            // the status through LOADING and then to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);

            final String playlistFilename =
                    intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
            // Falls back to the one-day default only when the extra is absent; createLoadIntent
            // always supplies 0.
            final long maxPlaylistFileAgeMilliseconds =
                    intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
                            PlaylistFileMaxAgeMilliseconds);
            if (playlistFilename != null && !"".equals(playlistFilename)) {
                final Playlist result = loadPlaylist(playlistFilename,
                        maxPlaylistFileAgeMilliseconds);

                // A cancelled result is discarded even if the load succeeded. The builder from an
                // earlier expansion counts too, if it was cancelled.
                final boolean cancelIfPossible = cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled());

                if (!cancelIfPossible) {
                    if (result != null) {
                        // AudioService is notified before the broadcast, and
                        // broadcastPlaylistLoaded also stores result as loadedPlaylist.
                        AudioService.onPlaylistLoaded(result);
                        broadcastPlaylistLoaded(result,
                                playlistFilename);
                    } else {
                        // The STATUS extra tells receivers why loading failed, for example STALE,
                        // NOT_FOUND, ERROR_LOADING, or LOADING when the loader failed or was
                        // cancelled without throwing.
                        broadcastPlaylistNotLoaded(
                                playlistFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename,
                            (String) null);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename,
                        (String) null);
            }
        } else if (PlaylistManagerActionExpand.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expands whatever loadedPlaylist currently holds; if nothing has been loaded or set
            // yet, this ends in ERROR_EXPANDING.
            performExpansion(loadedPlaylist, intent);
        } else if (PlaylistManagerActionSave.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            final String playlistFilename =
                    intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");

            // Saves loadedPlaylist, so a prior load, an expansion, or setCurrentPlaylist must have
            // supplied it.
            savePlaylist(loadedPlaylist, playlistFilename);
        } else if (PlaylistManagerActionCancel.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    private void broadcastPlaylistLoaded(final Playlist pPlaylist,
                                         final String pPlaylistFilename) {
        if (pPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The loaded playlist becomes the current one before receivers are told, so a receiver
            // calling getCurrentPlaylist sees it.
            loadedPlaylist = pPlaylist;
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                    pPlaylistFilename);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID",
                    pPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(
            final String pPlaylistFilename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                pPlaylistFilename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Copies the source playlist's id, title, description, author, image and category into a new
     * builder. It adds tracks from four parallel string arrays named by resource-id extras, then
     * reports EXPANDED, CANCELLED_EXPANDING or ERROR_EXPANDING.
     */
    private void performExpansion(final Playlist pPlaylistToExpand,
                                  final Intent pIntent) {
        if (pPlaylistToExpand == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, (String) null);
            return;
        }

        final String playlistId = pPlaylistToExpand.id;

        // All four resource ids default to 0, so the intent must carry valid string-array ids;
        // getStringArray cannot resolve id 0.
        final int responseFilesResId =
                pIntent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                        0);
        final int responseTitlesResId =
                pIntent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                        0);
        final int responseDescriptionsResId =
                pIntent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        0);
        final int responseTrackTypesResId =
                pIntent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0);
        final String filename =
                pIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
        // A missing filename passes this test because null is not equal to the empty string;
        // savePlaylist then rejects the null and reports ERROR_SAVING.
        final boolean saveAfterExpanding = (!"".equals(
                filename)
                && pIntent.getBooleanExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                false));

        Playlist expandedPlaylist = null;

        // A cancel received earlier in this instance's life stops the expansion before any builder
        // is created.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, pPlaylistToExpand.id);
            return;
        } else if (pPlaylistToExpand != null) {
            final Resources resources = getResources();
            if (resources != null) {
                // The builder is stored in the shared field before tracks are added, so a cancel
                // from onStartCommand can reach it while addTracks runs.
                expander = new Playlist.PlaylistBuilder(
                        pPlaylistToExpand.id,
                        pPlaylistToExpand.title);

                if (expander != null) {
                    final String[] responseFiles =
                            resources.getStringArray(
                                    responseFilesResId);
                    final String[] responseTitles =
                            resources.getStringArray(
                                    responseTitlesResId);
                    final String[] responseDescriptions =
                            resources.getStringArray(
                                    responseDescriptionsResId);
                    final String[] trackTypes =
                            resources.getStringArray(
                                    responseTrackTypesResId);

                    expander.description = pPlaylistToExpand.description;
                    expander.author = pPlaylistToExpand.author;
                    expander.imageUri = pPlaylistToExpand.imageUri;
                    expander.category = pPlaylistToExpand.category;

                    expandedPlaylist = expander.addTracks(
                            responseFiles,
                            responseTitles,
                            responseDescriptions,
                            trackTypes
                    ).build();
                }
            }
        }

        // Cancellation is checked before the result, so a playlist built while a cancel was
        // arriving is discarded.
        if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlistId);
        } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // Order matters: AudioService is notified, then the broadcast stores the new playlist
            // as loadedPlaylist, and only after that is it saved.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            broadcastPlaylistExpanded(expandedPlaylist);

            // The save reports its own SAVED or ERROR_SAVING status and broadcast, replacing
            // EXPANDED in preferences.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, playlistId);
        }
    }

    private void broadcastPlaylistExpanded(final Playlist pPlaylist) {
        if (pPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Makes the expanded playlist the current one, so a later SAVE intent writes the
            // expanded version.
            loadedPlaylist = pPlaylist;
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID",
                    pPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Initialise l'objet cancelled à la réception d'un intent d'annulation
     * et arrête le chargement ou l'expansion en cours.
     */
    @Override
    public int onStartCommand(final Intent pIntent,
                              final int pFlags,
                              final int pStartId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect even
        // while the worker is busy with an earlier intent.
        if (pIntent != null) {
            final String action = pIntent.getAction();
            if (PlaylistManagerActionCancel.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // The loader state is set directly rather than through a method; loadPlaylist
                    // and onHandleIntent then see isCancelled.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Asks the service to stop; onDestroy then cancels any loader or builder that is
                // still pending or running.
                stopSelf();
            }
        }

        // The cancel intent is still queued through the parent, where onHandleIntent treats it as
        // a no-op.
        return super.onStartCommand(pIntent, pFlags, pStartId);
    }
}
