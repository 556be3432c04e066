/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job by the intent's action. Each step records a PlaylistStatus in both an instance
 * field and shared preferences, so other components can poll it through the static getStatus
 * helpers. The outcome goes out as a local broadcast, and the static currentPlaylist is updated to
 * hold the loaded or expanded playlist. A cancel intent is handled in onStartCommand on the main
 * thread, which flags the running loader or expander through volatile fields that the worker
 * thread checks.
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

/**
 * Service that loads, expands and saves playlists.
 */
public class Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager extends IntentService {
    
    /**
     * Every action name and PREFS_NAME is built from this prefix; it ends in a dot so that
     * suffixes such as "action.LOAD" can be appended directly.
     */
    public static String getPackagePrefix() {
      return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.";
    }

    // FOR LOADING & SAVING PLAYLISTS

    private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    // Resource ids of the string arrays used to expand the playlist
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The prefix with its trailing dot removed, so the preferences file is named after the class
     * path itself.
     */
    private static final String PREFS_NAME = getPackagePrefix().substring(0, getPackagePrefix().length()-1);

    private static final String STATUS = "STATUS";
    /**
     * Static, so it is shared by this service and by callers. The expand and save branches read
     * it, and the loaded and expanded broadcasts replace it.
     */
    private static Playlist currentPlaylist = null;
    
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    private static final String ACTION_PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = getPackagePrefix() + "broadcast.ERROR";

    /**
     * In-memory copy of the last status; setStatus also persists it, and broadcastError and
     * broadcastPlaylistNotLoaded copy its name into their intents.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistBuilder expander = null;
    private volatile boolean cancelled = false;

    public Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager() {
        super("Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load a named file from internal storage. If the
     * service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // The explicit component makes the intent reach this service, and the action selects the
        // ACTION_LOAD branch of onHandleIntent.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, fileName);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l); // Any age of previously loaded playlist
        return loadIntent;
    }

    /**
     * Loads a playlist from internal storage.
     */
    private Playlist loadPlaylist(String name, long maxAgeMillis) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        try {
            // The time is taken before loading, so the time the load itself takes does not count
            // toward the playlist's age.
            long now = System.currentTimeMillis();
            loader.load(this, name);
            if (!loader.isCancelled()) {
              if (!loader.isFailed()) {
                // Example: a file stamped 5000 ms before now with maxAgeMillis 86400000 gives age
                // 5000, which is FRESH; a timestamp later than now gives a negative age, which is
                // STALE.
                long age = now - loader.timestamp;
                // A maximum age of zero or less accepts a playlist of any age
                if (maxAgeMillis <= 0l || (age >= 0 && age <= maxAgeMillis)) {
                  pl = loader.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
                } else { // Exists, but older than the maximum age
                  setStatus(PlaylistStatus.STALE);
                }
              }
            }
        } catch (FileNotFoundException e) {
            // pl stays null here, so the caller broadcasts PLAYLIST_NOT_LOADED carrying the status
            // NOT_FOUND. If the loader reports failure without throwing, no status is set, and the
            // persisted status remains LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return pl;
    }

    /**
     * Returns an indicator of the status of the last load/expand/save of the playlist.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads the persisted value rather than the instance field, so any component can call it
        // whether or not the service is running. A missing key yields UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        if (prefs != null && prefs.contains(STATUS)) {
          String statusStr = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
          status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    /**
     * Callers set this before sending an expand or save intent, because those branches take their
     * playlist from here and not from the intent.
     */
    static void setCurrentPlaylist(Playlist pl) {
      currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
      return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Make sure running loading and expanding tasks are cancelled
        if (status != PlaylistStatus.SAVING) {
        	// The loader is left alone during a save so that the write in progress is not flagged
        	// as cancelled; the expander is cancelled in every case.
        	if (loader != null) {
        		if (loader.isPending() || loader.isRunning()) {
        			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        		}
        	}
        }
        if (expander != null) {
        	if (expander.isRunning() || expander.isPending()) {
        		expander.cancel();
        	}
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system can redeliver a null intent; it is ignored.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {// Load a playlist
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Falls back to one day (86400000 ms) only when the extra is absent; createLoadIntent
            // always supplies 0, which accepts any age.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            final Playlist pl = loadPlaylist(fileName, maxAgeMillis);
            // Checked after loading because a cancel intent can flag these fields from the main
            // thread while the load runs.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            if (pl != null) {
                // AudioService receives the playlist before the broadcast, which then replaces
                // currentPlaylist.
                AudioService.onPlaylistLoaded(pl);
                broadcastPlaylistLoaded(pl, fileName);
                return;
            }
            // Reached with the status NOT_FOUND, STALE or ERROR_LOADING, or still LOADING when the
            // loader failed without throwing.
            broadcastPlaylistNotLoaded(fileName);
        } else if (ACTION_EXPAND.equals(action)) {// Expand the current playlist
            setStatus(PlaylistStatus.EXPANDING);
            // Snapshot of the static field, so a concurrent setCurrentPlaylist does not change the
            // playlist partway through the expansion.
            Playlist p = currentPlaylist;
            if (p == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String id = p.id;
            // Order matters: files, titles, descriptions and track types, matching the argument
            // order of addTracks below.
            int[] arrayIds = {0, 0, 0, 0};
            arrayIds[0] = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            arrayIds[1] = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            arrayIds[2] = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            arrayIds[3] = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Example: a null file name with the save extra set gives true, and savePlaylist then
            // reports ERROR_SAVING; an empty name always gives false.
            boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist pl = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, p.id);
                return;
            } else {
                final Resources res = getResources();
                if (res != null) {
                    // The builder takes only the id and title; the other metadata is copied field
                    // by field below so the expanded playlist keeps it.
                    if ((expander = new Playlist.PlaylistBuilder(p.id, p.title)) != null) {
                      // Each id must name a string-array resource, since Resources.getStringArray
                      // throws Resources.NotFoundException for an unknown id, such as the default
                      // 0.
                      String[] files = res.getStringArray(arrayIds[0]);
                      String[] titles = res.getStringArray(arrayIds[1]);
                      String[] descriptions = res.getStringArray(arrayIds[2]);
                      String[] trackTypes = res.getStringArray(arrayIds[3]);
                      Playlist.PlaylistBuilder builder = expander;
                      builder.assetFolder = p.assetFolder;
                      builder.language = p.language;
                      builder.fileName = p.fileName;
                      builder.version = p.version;
                      pl = builder.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel takes precedence even when build produced a playlist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
            } else if (pl != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, and currentPlaylist is replaced by
                // it in the broadcast.
                AudioService.onPlaylistExpanded(pl);
                broadcastPlaylistExpanded(pl);
                // The save runs after the expanded broadcast, so listeners see EXPANDED before
                // SAVING and SAVED.
                if (save) {
                  savePlaylist(pl, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }

        } else if (ACTION_SAVE.equals(action)) { // Save the current playlist
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING inside
            // savePlaylist.
            Playlist pl = currentPlaylist;
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(pl, fileName);
        } else if (ACTION_CANCEL.equals(action)) { // Cancelling is handled in onStartCommand
        	
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel the load.
        if (intent != null)
        {
            // Runs on the main thread as soon as the intent arrives, unlike onHandleIntent, which
            // waits for the queued job to finish; this is what lets a cancel interrupt a running
            // load or expansion.
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                  loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                  expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any pending loader or
                // expander.
                this.stopSelf();
            }
        }
        // The superclass still queues the intent, so a cancel also reaches onHandleIntent, where
        // its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Saves the playlist into internal storage.
     */
    private void savePlaylist(Playlist pl, String fileName) {
        if (pl == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader is reused as the writer for this playlist and replaces any loader left from
        // an earlier load.
        loader = new Playlist.PlaylistLoader(pl);
        if (loader == null) {
          return;
        }
        try {
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            // Only the field is set here; the check below then persists ERROR_SAVING and
            // broadcasts the error.
            status = PlaylistStatus.ERROR_SAVING;
        }
        // After the try block the status is SAVED only if save returned without throwing.
        if (status != PlaylistStatus.SAVED) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Records the status and persists it to the shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
      this.status = status;
      saveStatus(STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus val) {
        SharedPreferences.Editor edit = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
          edit = prefs.edit();
          if (edit != null) {
              edit.putString(key, val.name());
              // commit writes synchronously, so a getStatus call made after setStatus returns
              // reads the new value.
              edit.commit();
          }
        }
    }

    private void broadcastPlaylistLoaded(Playlist pl, String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static playlist is replaced before the broadcast is sent, so receivers calling
        // getCurrentPlaylist see the new playlist.
        currentPlaylist = pl;
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
      Intent intent = new Intent();
      intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status lets receivers tell a missing file (NOT_FOUND) from an expired one (STALE) or a
      // failed read.
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, fileName);
      localBroadcastManager.sendBroadcast(intent);
    }

   private void broadcastPlaylistExpanded(Playlist pl) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Same ordering as the loaded broadcast: the expanded playlist becomes current before
        // receivers are notified.
        currentPlaylist = pl;
        intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The file name and the playlist id are each added only when non-null, so the load and save
     * errors carry the file name and the expand errors carry the id.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
          intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
          intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

}
