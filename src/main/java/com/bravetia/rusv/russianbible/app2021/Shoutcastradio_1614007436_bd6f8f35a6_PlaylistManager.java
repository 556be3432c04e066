/*
 * Loads, expands and saves a single playlist on an IntentService worker thread, and reports each
 * outcome through local broadcasts. onHandleIntent dispatches on the intent action. Load reads a
 * file through PlaylistLoader and may reject it as stale. Expand builds a new playlist from the
 * current one plus string-array resources through PlaylistBuilder. Save writes the current
 * playlist back to a file. The last loaded or expanded playlist lives in a static field shared
 * with callers, and each status change made through updateStatus is persisted to private
 * SharedPreferences so the static query methods can read progress from any context. Cancel intents
 * are handled in onStartCommand on the main thread, setting volatile state that the worker checks
 * after loading and around expanding.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name below starts with this prefix followed by a dot, and the
     * same string also names the status preferences file.
     */
    private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager";
    private static final String PLAYLIST_SAVED_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_ERROR_ACTION = ACTION_PREFIX + ".broadcast.ERROR";
    /**
     * Extra keys use a different prefix from the actions, so senders and receivers must use these
     * exact constants.
     */
    private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    /**
     * Renaming this file name means an earlier stored status is no longer found, and readStatus
     * falls back to UNKNOWN.
     */
    private static final String CURRENT_PLAYLIST_STATUS_SHARED_PREF = ACTION_PREFIX;
    private static final String CURRENT_PLAYLIST_STATUS_SHARED_PREF_KEY = "STATUS";

    /**
     * Static, so it outlives a single service instance; expand and save act on whatever a
     * successful load, a successful expand or setCurrentPlaylist stored here last.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy read them on the main thread
     * while onHandleIntent replaces them on the worker thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set only by a cancel intent and never cleared in this class, so for the rest of this
     * instance every load reports CANCELLED_LOADING and every expand stops before building.
     */
    private volatile boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, since every broadcast goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, which only applies when
     * maxAgeMillis > 0; without this extra, onHandleIntent would default to one day.
     */
    static Intent createLoadIntent(Context context,
                                   String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null for a stale, missing, unreadable, cancelled or failed load. The first three set
     * STALE, NOT_FOUND or ERROR_LOADING; a cancelled or failed loader sets nothing, so the status
     * stays LOADING from onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so a slow load does not add to the measured
                // age.
                final long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long lastModifiedTime = loader.timestamp;
                    // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now,
                    // age exceeds the limit and the playlist is reported STALE; a negative age,
                    // from a timestamp in the future, is stale too.
                    long age = currentTime - lastModifiedTime;
                    if (maxAgeMillis > 0 && (age < 0 ||
                                             age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        newStatus = PlaylistStatus.FRESH;
                        updateStatus(newStatus);
                    }
                }
            } catch (FileNotFoundException e2) {
                newStatus = PlaylistStatus.NOT_FOUND;
                updateStatus(newStatus);
            } catch (IOException e3) {
                e3.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
                updateStatus(newStatus);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it reports the last state written by any instance of the
     * service, even when none is running. valueOf throws IllegalArgumentException if the stored
     * text matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
            CURRENT_PLAYLIST_STATUS_SHARED_PREF, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(CURRENT_PLAYLIST_STATUS_SHARED_PREF_KEY)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(
                    CURRENT_PLAYLIST_STATUS_SHARED_PREF_KEY,
                    PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The trailing dot matches the start of every action and broadcast name built from
     * ACTION_PREFIX.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
     * broadcast; an IOException from save falls through to the same path.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here keeps a successful save from reaching the error status below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void updateStatus(PlaylistStatus status) {
      // The field is assigned before it is persisted, so a broadcastError that follows sends the
      // status just set.
      saveStatus(CURRENT_PLAYLIST_STATUS_SHARED_PREF_KEY, this.status = status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key,
                            final PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(
            CURRENT_PLAYLIST_STATUS_SHARED_PREF, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, which is acceptable because this runs on the worker
                // thread or in lifecycle callbacks.
                editor.commit();
            }
        }
    }

    /**
     * The status extra always carries the current field; filename and playlist id are added only
     * when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_ERROR_ACTION);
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

    @Override
    public void onDestroy() {
        // cancel loading the playlist, unless it is being saved;
        // a save is left to run to the end
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() ||
                    loader.isRunning()) {
                    // Marks the loader cancelled by writing its state directly; onHandleIntent
                    // checks loader.isCancelled() after loading to choose the cancelled outcome.
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // Unlike the loader, a pending or running expansion is cancelled whatever the status is.
        if (expander != null) {
            if (expander.isPending() ||
                expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so they work from
     * any context without a bound service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return
            status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return
            status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING;
    }

    public Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager() {
      // The name passed to IntentService names its worker thread.
      super("Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager");
    }

// onHandleIntent _from Android_ runs _on service thread_

    @Override
    protected void onHandleIntent(Intent intent) {
      // Intents are handled one at a time on the single worker thread, in the order they were
      // queued.
      if (intent != null) {
          final String action = intent.getAction();
          if (ACTION_LOAD.equals(action)) {
              // LOADING is persisted before anything else, so isLoadingOrExpanding reports it
              // while the file is read.
              updateStatus(PlaylistStatus.LOADING);
              final String filename = intent.getStringExtra(EXTRA_FILENAME);
              final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                            86400000L);
              if (filename != null && !"".equals(filename)) {
                  final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                  // The cancellation check comes before the null check so that a cancelled load
                  // reports CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED. A cancelled expander
                  // left over from an earlier expand in this instance also counts.
                  if (cancelled ||
                      loader != null &&
                      loader.isCancelled() ||
                      expander != null &&
                      expander.isCancelled()) {
                      updateStatus(PlaylistStatus.CANCELLED_LOADING);
                      broadcastError(filename, null);
                  }
                  else if (playlist == null) {
                      Intent broadcastIntent = new Intent();
                      broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                      // The status sent is STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the
                      // loader failed without throwing.
                      broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                      broadcastManager.sendBroadcast(broadcastIntent);
                  }
                  else if (playlist != null) {
                      // AudioService is notified before currentPlaylist is replaced and before
                      // receivers get the loaded broadcast.
                      AudioService.onPlaylistLoaded(playlist);
                      Intent broadcastIntent = new Intent();
                      broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
                      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                      currentPlaylist = playlist;
                      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                      broadcastManager.sendBroadcast(broadcastIntent);
                  }
              }
              else {
                  updateStatus(PlaylistStatus.ERROR_LOADING);
                  broadcastError(filename, null);
              }
          }
          else if (ACTION_EXPAND.equals(action)) {
              updateStatus(PlaylistStatus.EXPANDING);
              final Playlist playlist = currentPlaylist;
              if (playlist == null) {
                  updateStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, null);
                  return;
              }
              final String playlistId = playlist.id;
              Playlist newPlaylist = null;
              // A missing resource id defaults to 0, and getStringArray(0) throws
              // Resources.NotFoundException, which is not caught here.
              final int filesResId =
                intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
              final int titlesResId =
                intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
              final int descripsResId =
                intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
              final int trackTypesResId =
                intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
              final String filename =
                intent.getStringExtra(EXTRA_FILENAME);
              // A null filename passes the empty-string test, so with the flag set, savePlaylist
              // receives null and reports ERROR_SAVING.
              final boolean saveAfterExpanding =
                !"".equals(filename) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
              // A cancel that arrived before the build starts stops here without touching the
              // resources.
              if (cancelled) {
                  updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.id);
                  return;
              }
              else {
                  final Resources resources = getResources();
                  if (resources != null) {
                      expander = new PlaylistBuilder(playlist.id,
                                                     playlist.title);
                      if (expander != null) {
                          final String[] filesUrls =
                            resources.getStringArray(filesResId);
                          final String[] titles = resources.getStringArray(titlesResId);
                          final String[] descriptions = resources.getStringArray(descripsResId);
                          final String[] trackTypes =
                            resources.getStringArray(trackTypesResId);
                          final PlaylistBuilder builder = expander;
                          builder.source = playlist.source;
                          builder.info = playlist.info;
                          builder.description = playlist.description;
                          // The builder starts from the current playlist's metadata and items, and
                          // addTracks then adds the resource arrays on top.
                          builder.items = playlist.items;
                          newPlaylist = builder.
                            addTracks(filesUrls, titles, descriptions, trackTypes).
                              build();
                      }
                  }
              }
              // If the builder was cancelled during the build, any result is dropped and only the
              // cancellation is reported.
              if (expander != null &&
                  expander.isCancelled()) {
                  updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
              }
              else if (newPlaylist != null) {
                  updateStatus(PlaylistStatus.EXPANDED);
                  // This notifies with the expanded playlist, before currentPlaylist is
                  // replaced just below.
                  AudioService.onPlaylistExpanded(newPlaylist);
                  if (newPlaylist != null) {
                      Intent broadcastIntent = new Intent();
                      broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                      currentPlaylist = newPlaylist;
                      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                      broadcastManager.sendBroadcast(broadcastIntent);
                  }
                  // Saving overwrites the persisted EXPANDED status with SAVING and then SAVED or
                  // ERROR_SAVING.
                  if (saveAfterExpanding) {
                      savePlaylist(newPlaylist, filename);
                  }
              }
              else {
                  updateStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
              }
          }
          else if (ACTION_SAVE.equals(action)) {
              // SAVING is set here and, for valid input, again inside savePlaylist, so readers see
              // it even when the filename is rejected at once.
              updateStatus(PlaylistStatus.SAVING);
              String filename = intent.getStringExtra(EXTRA_FILENAME);
              savePlaylist(currentPlaylist, filename);
          }
          else if (ACTION_CANCEL.equals(action)) {
              // cancelling is handled in onStartCommand
          }
      }
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel runs on the main thread while the worker may still be busy, so it only raises
            // flags that the worker checks; the loader and expander are those of the job in
            // progress or the last one run.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation of any
                // pending or running work.
                stopSelf();
            }
        }
        // The cancel intent still goes to the superclass, which queues it for onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
