/*
 * Runs playlist work on the worker thread of an IntentService. onHandleIntent dispatches each
 * LOAD, EXPAND or SAVE intent by its action, calls loadPlaylist or savePlaylist or builds an
 * expanded playlist from string-array resources, and reports the outcome as a local broadcast.
 * setStatus records progress in both an instance field and a private SharedPreferences entry, so
 * the static readers such as isLoading work from any component that holds a context. EXPAND and
 * SAVE read the static current playlist, so a load or setCurrentPlaylist must come first. CANCEL
 * is caught in onStartCommand on the main thread, and the worker checks for it after loading or
 * expanding.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.bravetia.rusv.russianbible.app2021.PlaylistStatus.*;

// Service responsible for managing playlist operations (loading,
// expanding, and saving). Results are reported to the UI through local
// broadcasts.

public class Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager extends IntentService {
  /**
   * Preference file shared by setStatus, which writes it, and readStatus, which reads it, so
   * service progress is visible outside the service instance.
   */
  private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager";
  private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.";
  /**
   * readStatus looks up the literal "STATUS" rather than this constant, so the two must stay equal
   * or readers will always see UNKNOWN.
   */
  private static final String STATUS = "STATUS";

  private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.action.CANCEL";

  private static final String BROADCAST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.ERROR";

  private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * One day in milliseconds (24 × 60 × 60 × 1000). A LOAD intent that carries no max-age extra
   * treats files older than this as stale.
   */
  private static final long AUTO_EXPAND_MAX_AGE = 86400000L;

  /**
   * Static so it outlives each intent and can be read through getCurrentPlaylist. LOAD, EXPAND and
   * setCurrentPlaylist replace it.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
   * worker thread.
   */
  private volatile PlaylistStatus status = UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set on the main thread by onStartCommand and read on the worker thread. It is never reset, so
   * it lasts for the life of this service instance.
   */
  private volatile boolean cancelled;
  /**
   * The same loader field serves both loading and saving, so cancelling it in onDestroy depends on
   * the current status.
   */
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile Playlist.PlaylistBuilder playlistExpander;

  public Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager() { super("Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager"); }

  // Public accessors and utility methods.
  static boolean isExpanding (ContextWrapper cw) {
    return readStatus(cw) == EXPANDING;
  }
  /**
   * EXPANDING counts as loading and also, in isSaving, as saving, because an expand may end in a
   * save.
   */
  static boolean isLoading (ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return (status == LOADING || status == EXPANDING);
  }
  static boolean isSaving (ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return (status == SAVING || status == EXPANDING);
  }
  /**
   * Returns UNKNOWN until the first setStatus call. The stored value is always written with
   * name(), so valueOf maps it back to the same constant.
   */
  static PlaylistStatus readStatus (ContextWrapper c) {
    PlaylistStatus def = PlaylistStatus.UNKNOWN;

    SharedPreferences sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (sp != null && sp.contains("STATUS"))
      return PlaylistStatus.valueOf(sp.getString("STATUS", def.name()));
    else
      return def;
  }
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  /**
   * Builds a LOAD intent for startService. A max age of 0 turns off the staleness check in
   * loadPlaylist, so any readable file counts as FRESH.
   */
  static Intent loadIntent (Context context, String filename) {
    Intent i = new Intent(
      ACTION_LOAD, null, context, Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.class
    );
    i.putExtra(EXTRA_FILENAME, filename);
    i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return i;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Broadcasts stay inside this app's process, and the broadcast helpers below depend on this
    // being set before any intent is handled.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Runs on the main thread before the intent is queued, so a cancel takes effect while an earlier
   * intent is still being handled on the worker thread.
   */
  @Override
  public int onStartCommand (Intent intent, int flags, int startId) {
    // If cancelling was requested, stop the work and shut down.
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // Later intents handled by this instance also see the flag. A load then ends as
        // CANCELLED_LOADING and an expand as CANCELLED_EXPANDING.
        cancelled = true;

        // Cancel work.
        if (playlistFile != null)
          playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLING;
        if (playlistExpander != null)
          playlistExpander.cancel();

        // Requests shutdown, which leads to onDestroy. The work already flagged stops at its next
        // cancellation check.
        stopSelf(); // <-- Will be terminated.
      }
    }

    // The cancel intent is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  // Saves the given playlist to the given file.
  private void savePlaylist (Playlist playlist, String filename) {
    // A null playlist or a null or empty filename skips straight to ERROR_SAVING.
    if (playlist != null && filename != null && ! "".equals(filename)) {
      setStatus(SAVING);

      // Wraps the playlist in a loader so the write goes through the loader's save. This also
      // makes it the object that onDestroy and cancel act on.
      playlistFile = new Playlist.PlaylistLoader(playlist);

      if (playlistFile != null) {
        try {
          playlistFile.save(this, filename);

          setStatus(SAVED);

          // Fire a broadcast to notify the UI about the file.
          broadcastSaved(filename);
          return;
        } catch (IOException e) { e.printStackTrace(); }
      }
    }

    // Reached on bad input or an IOException. The filename is attached to the error broadcast only
    // when it is non-null.
    setStatus(ERROR_SAVING);
    broadcastError(filename, null);
  }

  // Loads the selected playlist file.
  //
  // If maxAgeMillisec is 0 or less, then there is no maximum age.
  private Playlist loadPlaylist (String filename, long maxAgeMillisec) {
    playlistFile = new Playlist.PlaylistLoader();
    if (playlistFile != null) {
      try {
        // The time is taken before the file is read, so the age is measured from when the load
        // started.
        long nowMillisec = System.currentTimeMillis();

        playlistFile.load(this, filename);
        // A cancelled or failed load returns null without changing the status. onHandleIntent then
        // checks for cancellation first.
        if (playlistFile.isCancelled() || playlistFile.isFailed())
          return null;

        long ageMillisec = nowMillisec - playlistFile.timestamp;
        // Example: with a max age of 86400000 and a file timestamp 90000000 ms old, the age is
        // over the limit, so the file is STALE and null is returned. A timestamp in the future,
        // giving a negative age, is treated as stale as well.
        if (maxAgeMillisec > 0 && (ageMillisec < 0 || ageMillisec > maxAgeMillisec))
          setStatus(STALE);
        else {
          Playlist playlist = playlistFile.getPlaylist(this);
          setStatus(FRESH);

          return playlist;
        }
      } catch (FileNotFoundException e) { setStatus(NOT_FOUND); }
        catch (IOException e) { e.printStackTrace(); setStatus(ERROR_LOADING); }
    }

    return null;
  }

  // The service's action method.
  @Override protected void onHandleIntent (Intent intent) {
    // Runs on the single worker thread, one intent at a time, in the order the intents were
    // started.
    if (intent == null) return;

    String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      setStatus(LOADING);

      // Load the file.
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // A missing extra falls back to the one-day limit. loadIntent always sends 0, which means no
      // limit.
      long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AUTO_EXPAND_MAX_AGE);
      if (filename == null || "".equals(filename)) {
        setStatus(ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }

      // Returns null for stale, missing, unreadable, failed or cancelled files, and loadPlaylist
      // has already set the status for each case.
      Playlist playlist = loadPlaylist(filename, maxAgeMillisec);

      // If we should stop right now, do so.
      if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
        setStatus(CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }

      if (playlist == null) {
        // Fire a broadcast to notify the UI.
        Intent notLoaded = new Intent();
        notLoaded.setAction(BROADCAST_NOT_LOADED);
        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells the receiver why loading gave no playlist, for example STALE or
        // NOT_FOUND.
        notLoaded.putExtra(EXTRA_STATUS, status.name());
        notLoaded.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(notLoaded);
      }
      else if (playlist != null) {
        // Fire a broadcast to notify the UI that a playlist has
        // finished loading and is ready.
        Intent loaded = new Intent();
        loaded.setAction(BROADCAST_LOADED);
        loaded.addCategory(Intent.CATEGORY_DEFAULT);

        // Give the Service a reference to the current playlist.
        currentPlaylist = playlist;

        // The audio service is told only about fresh playlists whose load was not cancelled;
        // stale, missing or failed loads return null without notifying it.
        AudioService.onPlaylistLoaded(playlist);

        // Receivers get only the id and filename and must call getCurrentPlaylist to reach the
        // playlist itself.
        loaded.putExtra(EXTRA_FILENAME, filename);
        loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(loaded);
      }
    }
    else if (ACTION_EXPAND.equals(action)) {
      // Expand the given playlist.
      setStatus(EXPANDING);

      // Taken once so the whole expand works on one playlist even if setCurrentPlaylist runs
      // meanwhile.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null) {
        setStatus(ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }

      // Remember which playlist is being expanded.
      String expandingPlaylistId = sourcePlaylist.id;

      // Each id defaults to 0, so the caller must supply all four array resources for
      // getStringArray to find them.
      int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

      // If no filename is specified, the playlist is not saved.
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Saving happens only when the save flag is set and the filename is not an empty string.
      boolean save = (! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

      Playlist expandedPlaylist = null;
      if (cancelled) {
        // Cancel by Intent.
        setStatus(CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else if (sourcePlaylist != null) {
        Resources res = getResources();

        if (res != null) {
          // Actually expand the playlist.
          playlistExpander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);

          if (playlistExpander != null) {
            // The four arrays are passed together to addTracks, which relates them to each other.
            String[] urls = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] trackTypes = res.getStringArray(trackTypesResId);

            Playlist.PlaylistBuilder expander = playlistExpander;
            // Copies the source's timestamp and folder fields so that the expanded playlist keeps
            // the source's metadata and id.
            expander.timestamp = sourcePlaylist.timestamp;
            expander.folderImageName = sourcePlaylist.folderImageName;
            expander.folderImageUrl = sourcePlaylist.folderImageUrl;
            expander.assetFolder = sourcePlaylist.assetFolder;

            expandedPlaylist = expander.addTracks(urls, titles, descriptions, trackTypes).build();
          }
        }
      }

      // If we should stop right now, do so.
      if (playlistExpander != null && playlistExpander.isCancelled()) {
        // Cancelled while expanding.
        setStatus(CANCELLED_EXPANDING);
        // The id was captured before building, so the error names the playlist the work started
        // from.
        broadcastError(null, expandingPlaylistId);
        return;
      }

      // Save the expanded playlist (if desired).
      if (expandedPlaylist != null) {
        // Fire a broadcast to notify the UI.
        setStatus(EXPANDED);

        // The audio service is told before currentPlaylist is replaced and before the UI broadcast
        // goes out.
        AudioService.onPlaylistExpanded(expandedPlaylist);

        if (expandedPlaylist != null) {
          // Fire a broadcast to notify the UI that a playlist has
          // finished being expanded and is ready.
          Intent expanded = new Intent();
          expanded.setAction(BROADCAST_EXPANDED);
          expanded.addCategory(Intent.CATEGORY_DEFAULT);

          // Give the Service a reference to the current playlist.
          currentPlaylist = expandedPlaylist;

          expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

          broadcastManager.sendBroadcast(expanded);
        }

        // savePlaylist then moves the status from EXPANDED to SAVING and then to SAVED or
        // ERROR_SAVING, and sends its own broadcast.
        if (save)
          savePlaylist(expandedPlaylist, filename);
      }
      else {
        setStatus(ERROR_EXPANDING);
        broadcastError(null, expandingPlaylistId);
      }
    }
    else if (ACTION_SAVE.equals(action)) {
      // savePlaylist sets SAVING again and reports either a saved broadcast or an error broadcast.
      setStatus(SAVING);

      // Save the playlist.
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, filename);
    }
    else if (ACTION_CANCEL.equals(action)) {
      // Cancelling is handled in onStartCommand.
    }
  }

  // Sends a broadcast to the UI reporting an error for the given file
  // or playlist.
  private void broadcastError (String filename, String playlistId) {
    Intent error = new Intent();
    error.setAction(BROADCAST_ERROR);
    error.addCategory(Intent.CATEGORY_DEFAULT);

    // Sends whatever status is current, so each caller sets the failure status before calling
    // this.
    error.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      error.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      error.putExtra(EXTRA_PLAYLIST_ID, playlistId);

    broadcastManager.sendBroadcast(error);
  }

  // Sends a broadcast to the UI telling that the given file was saved.
  private void broadcastSaved (String filename) {
    Intent saved = new Intent();
    saved.setAction(BROADCAST_SAVED);
    saved.addCategory(Intent.CATEGORY_DEFAULT);

    saved.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(saved);
  }

  /**
   * Updates the field used by the broadcasts and also the stored copy that readStatus reads.
   */
  private void setStatus (PlaylistStatus status) {
    this.status = status;

    putStatus(STATUS, status);
  }

  private void putStatus (String key, PlaylistStatus value) {
    SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (sp == null) return;

    Editor editor = sp.edit();
    if (editor != null) {
      editor.putString(key, value.name());
      // commit writes the value synchronously on the worker thread, so the stored status is up to
      // date before the broadcast that follows.
      editor.commit();
    }
  }

  /**
   * Lets other components supply the playlist that a later EXPAND or SAVE works on.
   */
  static void setCurrentPlaylist (Playlist playlist) {
    currentPlaylist = playlist;
  }

  public static String getPrefix() {
    return PREFIX;
  }

  /**
   * A loader used for saving is not cancelled while the status is SAVING, so a save in progress
   * keeps running. Loads and expands still running are flagged to stop.
   */
  @Override
  public void onDestroy() {
    // Cancel work.
    if (status != SAVING) {
      if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
        playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLING;
    }
    if (playlistExpander != null) {
      if (playlistExpander.isRunning() || playlistExpander.isPending())
        playlistExpander.cancel();
    }

    super.onDestroy();
  }
}
