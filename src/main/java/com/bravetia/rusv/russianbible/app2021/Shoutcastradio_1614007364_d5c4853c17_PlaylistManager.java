/*
 * Runs playlist loading, expansion and saving on a background worker thread, one request at a
 * time, and reports each outcome to the rest of the app through local broadcasts. Each step
 * records a PlaylistStatus both in memory and in shared preferences, so other components can poll
 * progress through the static getStatus helpers. A successfully loaded or expanded playlist
 * becomes the static currentPlaylist, which later EXPAND and SAVE requests read as their input.
 * Cancel requests are handled on the main thread in onStartCommand, so they can reach a loader or
 * builder that is already running.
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

public class Shoutcastradio_1614007364_d5c4853c17_PlaylistManager extends IntentService {
    /**
     * Request actions: onHandleIntent dispatches on LOAD, EXPAND and SAVE, while CANCEL is acted
     * on in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.action.EXPAND";

    /**
     * Result actions sent through LocalBroadcastManager, so only receivers inside this app get
     * them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by request intents and result broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file holding the last status under the key "STATUS".
     */
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy cancel
     * them from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile boolean cancelled;

    /**
     * Static, so it outlives this service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE use whatever it holds when they
     * run.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status, read for the EXTRA_STATUS broadcast extra and by
     * onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1614007364_d5c4853c17_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Shoutcastradio_1614007364_d5c4853c17_PlaylistManager");
    }

    public static String getPrefsName() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.";
    }

    /**
     * Builds the intent that starts a LOAD request for the given file.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        // a max age of 0 disables the staleness check
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Uses commit, which writes synchronously, so a getStatus call from another component sees the
     * new value as soon as this returns.
     */
    private void putStatus(String k, PlaylistStatus v) {
        SharedPreferences sp = this.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(k, v.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the field and the stored preference in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        this.putStatus("STATUS", s);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise it parses the enum name
     * written by putStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager
                .getInstance(this);
    }

    /**
     * A running loader is marked cancelled only when no save is in progress, so a save already
     * underway isn't flagged as cancelled; a pending or running builder is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null
                    && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistBuilder != null
                && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, which is 24 hours, when the extra is absent; intents
                // from createLoadIntent always pass 0 instead.
                long ma = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                // A missing or empty file name skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylistFile(filename, ma);

                    // Cancellation is checked after loading returns, so a cancel that arrives
                    // mid-load is reported as CANCELLED_LOADING even if a playlist was produced.
                    if (cancelled
                            || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p != null) {
                        AudioService.onPlaylistLoaded(p);
                        broadcastPlaylist(BROADCAST_PLAYLIST_LOADED, p, filename);
                    } else {
                        // The status extra tells receivers why nothing was loaded: STALE,
                        // NOT_FOUND or ERROR_LOADING, or LOADING if the loader failed without
                        // throwing.
                        Intent bi = new Intent();
                        bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        bi.putExtra(EXTRA_STATUS, status.name());
                        if (filename != null) {
                            bi.putExtra(EXTRA_FILENAME, filename);
                        }
                        broadcastManager.sendBroadcast(bi);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist p;
                String playlistId = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the shared static once, so later setCurrentPlaylist calls don't change the
                // source partway through the expansion.
                Playlist tempSource = currentPlaylist;
                if (tempSource != null) {
                    final Playlist source = tempSource;
                    playlistId = source.id;

                    // Resource IDs of four string arrays, which are handed together to addTracks.
                    int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name disables saving. A null name passes this test, but
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            playlistBuilder = new Playlist.PlaylistBuilder(source.id,
                                    source.title);
                            if (playlistBuilder != null) {
                                String[] files_array = res
                                        .getStringArray(files);
                                String[] titles_array = res
                                        .getStringArray(titles);
                                String[] descriptions_array = res
                                        .getStringArray(descriptions);
                                String[] trackTypes_array = res
                                        .getStringArray(trackTypes);
                                // The new playlist keeps the source's id, title and metadata; only
                                // its tracks come from the resource arrays.
                                playlistBuilder.creator = source.creator;
                                playlistBuilder.info = source.info;
                                playlistBuilder.annotation = source.annotation;
                                playlistBuilder.image = source.image;
                                p = playlistBuilder.addTracks(files_array,
                                        titles_array,
                                        descriptions_array,
                                        trackTypes_array).build();
                            } else {
                                p = null;
                            }
                        } else {
                            p = null;
                        }
                    } else {
                        p = null;
                    }

                    // Builder cancellation takes precedence over a non-null result, matching the
                    // order used for LOAD.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, the broadcast and currentPlaylist all get the expanded
                        // one.
                        AudioService.onPlaylistExpanded(p);
                        broadcastPlaylist(BROADCAST_PLAYLIST_EXPANDED, p,
                                null);
                        // Saving then moves the status on from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(p, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds when this intent is handled, which may be
                // the result of an earlier LOAD or EXPAND in the queue.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                String f = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, f);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startid);
    }

    /**
     * Carries the current status, so receivers can tell which phase failed; the file name or
     * playlist id is added only when known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent bi = new Intent();
        bi.setAction(BROADCAST_ERROR);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            bi.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bi);
    }

    /**
     * Wraps the playlist in a PlaylistLoader stored in the shared field, so onStartCommand can
     * mark it cancelled. The saved flag turns true only after save returns without throwing, so an
     * IOException leads to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            boolean saved = false;
            try {
                playlistLoader.save(this, fileName);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!saved) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    private void broadcastSaved(String fileName) {
        Intent bi = new Intent();
        bi.setAction(BROADCAST_PLAYLIST_SAVED);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(bi);
    }

    /**
     * Returns a playlist only when the status ends up FRESH; cancelled, failed, stale, missing or
     * unreadable files all give null.
     */
    private Playlist loadPlaylistFile(String filename, long maxAge) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // The time is taken before load, so time spent loading doesn't count toward the file's
            // age.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                // nothing loaded
            } else {
                long m = now - playlistLoader.timestamp;
                // Example: with maxAge 86400000 and a timestamp 30 hours old, m is 108000000,
                // which exceeds maxAge, so the result is STALE and null. A negative m, meaning a
                // timestamp in the future, is also treated as stale.
                if (maxAge > 0 && (m < 0 || m > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Besides broadcasting, this replaces currentPlaylist with p, which later EXPAND and SAVE
     * requests use. A null p sends nothing and leaves currentPlaylist unchanged.
     */
    private void broadcastPlaylist(final String action, Playlist p,
                                   String fileName) {
        if (p != null) {
            Intent bi = new Intent();
            bi.setAction(action);
            bi.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = p;
            if (fileName != null) {
                bi.putExtra(EXTRA_FILENAME, fileName);
            }
            // The playlist id is always included; the file name is added only for loads.
            bi.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(bi);
        }
    }
}
