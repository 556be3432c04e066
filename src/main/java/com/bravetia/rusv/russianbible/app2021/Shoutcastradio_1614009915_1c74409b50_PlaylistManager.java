/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * through local broadcasts and a status kept both in a field and in shared preferences.
 * onHandleIntent dispatches on the intent action. LOAD goes through loadPlaylist, EXPAND builds a
 * new playlist from string-array resources on top of the current one, and SAVE writes the current
 * playlist through savePlaylist. The static currentPlaylist outlives any one service instance and
 * is replaced when a loaded or expanded broadcast goes out (or through setCurrentPlaylist), so
 * EXPAND and SAVE depend on an earlier success. Cancellation arrives through onStartCommand on the
 * main thread while the worker may be busy, which is why the cancel flag, loader and expander are
 * volatile.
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

public class Shoutcastradio_1614009915_1c74409b50_PlaylistManager extends IntentService
{
   /**
    * Shared base for every action and broadcast name below, so receivers can match on it through
    * getActionPrefix.
    */
   private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.";

   /**
    * Name of the private preferences file that holds the persisted status read by readStatus.
    */
   private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager";

   private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

   private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
   private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
   private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

   private static final String EXTRA_FILENAME              = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_MAX_AGE               = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_PLAYLIST_ID           = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_STATUS                = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
   private static final String EXTRA_TITLES_RES_ID         = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_FILES_RES_ID          = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

   private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

   private static final String BROADCAST_PLAYLIST_LOADED    = BROADCAST_PREFIX + "PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED  = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
   private static final String BROADCAST_PLAYLIST_SAVED     = BROADCAST_PREFIX + "PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR              = BROADCAST_PREFIX + "ERROR";

   public Shoutcastradio_1614009915_1c74409b50_PlaylistManager()
   {
      super("Shoutcastradio_1614009915_1c74409b50_PlaylistManager");
   }

   /**
    * Builds a LOAD request with max age 0. loadPlaylist applies the staleness check only when
    * maxAge > 0, so a file loaded this way is never rejected as stale. The one-day default in
    * onHandleIntent applies only when the extra is absent.
    */
   static Intent newLoadIntent(Context context, String playlistFilename)
   {
      Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009915_1c74409b50_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, playlistFilename);
      intent.putExtra(EXTRA_MAX_AGE, 0L);
      return intent;
   }

   private LocalBroadcastManager broadcastManager;

   /**
    * Static so it survives between service instances; EXPAND and SAVE both start from it and other
    * components read it through getCurrentPlaylist.
    */
   private static Playlist currentPlaylist;

   @Override
   public void onCreate()
   {
      super.onCreate();

      // Created here so it exists before any queued intent reaches onHandleIntent and a broadcast
      // method runs.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // Set before validation so that pollers calling isLoading see LOADING for the whole
            // request, including requests that then fail.
            setStatus(PlaylistStatus.LOADING);
            final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            // Default maximum age is one day
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

            // A null or empty filename fails at once with ERROR_LOADING; broadcastError leaves out
            // a null filename.
            if (playlistFilename == null || "".equals(playlistFilename))
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(playlistFilename, null);
               return;
            }

            Playlist playlist = loadPlaylist(playlistFilename, maxAge);

            // Checked after the blocking load because cancellation is flagged from the main thread
            // while loadPlaylist runs. The flag, the loader's state or the expander's state each
            // count as cancelled.
            if (cancelled || ((loader != null) && loader.isCancelled()) || (expander != null && expander.isCancelled()))
            {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(playlistFilename, null);
               return;
            }

            // The reason stays in the status that loadPlaylist left, such as STALE, NOT_FOUND or
            // ERROR_LOADING, and the not-loaded broadcast carries it.
            if (playlist == null)
            {
               broadcastPlaylistNotLoaded(playlistFilename);
               return;
            }

            if (playlist != null)
            {
               // AudioService is told first. currentPlaylist is only replaced inside
               // broadcastPlaylistLoaded, so at this call it still holds the previous playlist.
               AudioService.onPlaylistLoaded(playlist);
               broadcastPlaylistLoaded(playlistFilename, playlist);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);

            // Snapshot of the static field, so a concurrent setCurrentPlaylist cannot swap the
            // source halfway through the expansion.
            final Playlist sourcePlaylist = currentPlaylist;
            if (sourcePlaylist == null)
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
               return;
            }

            String currentPlaylistId = sourcePlaylist.id;

            Playlist playlist = null;
            // Callers must supply all four array IDs; a missing extra leaves 0, which
            // getStringArray cannot resolve.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A save is attempted only when the flag is set and the filename is not empty. A null
            // filename passes this test, but savePlaylist then rejects it with ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled)
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, sourcePlaylist.id);
               return;
            }
            else
            {
               Resources res = getResources();
               if (res != null)
               {
                  // Kept in a field rather than a local so onStartCommand and onDestroy can cancel
                  // it while it builds.
                  expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
                  if (expander != null)
                  {
                     String[] files = res.getStringArray(filesResId);
                     String[] titles = res.getStringArray(titlesResId);
                     String[] descs = res.getStringArray(descsResId);
                     String[] trackTypes = res.getStringArray(trackTypesResId);

                     // Carries the source metadata over, so the expanded playlist keeps the source
                     // id, title, author, description and image.
                     expander.title = sourcePlaylist.title;
                     expander.author = sourcePlaylist.author;
                     expander.description = sourcePlaylist.description;
                     expander.imageUrl = sourcePlaylist.imageUrl;

                     playlist = expander.addTracks(files, titles, descs, trackTypes).build();
                  }
               }
            }

            // The builder may have been cancelled from the main thread during build, so this is
            // checked before its result is used.
            if ((expander != null) && expander.isCancelled())
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, currentPlaylistId);
               return;
            }

            if (playlist != null)
            {
               // Order matters: AudioService is told first, then the broadcast replaces
               // currentPlaylist, then the optional save writes the new playlist.
               setStatus(PlaylistStatus.EXPANDED);

               AudioService.onPlaylistExpanded(playlist);

               if (playlist != null)
               {
                  broadcastPlaylistExpanded(playlist);
               }

               if (saveAfterExpanding)
               {
                  savePlaylist(playlist, filename);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, currentPlaylistId);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            // Saves whatever currentPlaylist holds at this moment; if nothing has been loaded it
            // is null and savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancellation is handled in onStartCommand
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Runs on the main thread before the intent is queued, so a cancel takes effect at once
      // instead of waiting behind the request it means to stop. The CANCEL intent is still passed
      // to super and later reaches onHandleIntent, which does nothing with it.
      final String action = (intent != null) ? intent.getAction() : null;
      if (ACTION_CANCEL.equals(action))
      {
         // The flag is never cleared, so it stays set for the rest of this instance's life.
         cancelled = true;
         if (loader != null)
         {
            Playlist.PlaylistLoader.LoaderState cancelledState = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            // Writes the state directly; loadPlaylist and onHandleIntent then see it through
            // isCancelled.
            loader.state = cancelledState;
         }
         if (expander != null)
         {
            expander.cancel();
         }
         stopSelf();
      }

      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * Written on the main thread in onStartCommand and read on the worker thread, so it is
    * volatile.
    */
   private volatile boolean cancelled;

   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistBuilder expander;

   /**
    * Besides broadcasting, this replaces currentPlaylist, so it must receive a non-null playlist.
    */
   private void broadcastPlaylistLoaded(String filename, Playlist playlist)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      currentPlaylist = playlist;
      broadcast.putExtra(EXTRA_FILENAME, filename);
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcast);
   }

   private void broadcastPlaylistNotLoaded(String filename)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the current status name so receivers learn why loading failed.
      broadcast.putExtra(EXTRA_STATUS, status.name());
      broadcast.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(broadcast);
   }

   private void broadcastPlaylistExpanded(Playlist playlist)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      currentPlaylist = playlist;
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcast);
   }

   /**
    * Always includes the status name; the filename and playlist id are added only when given.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_ERROR);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
      {
         broadcast.putExtra(EXTRA_FILENAME, filename);
      }
      if (playlistId != null)
      {
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcastManager.sendBroadcast(broadcast);
   }

   private void broadcastSaved(String filename)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(broadcast);
   }

   /**
    * Returns null on a stale file, a missing file, an IO error, or a cancelled or failed load, and
    * sets the matching status. For example, with maxAge 86400000 and a file stamped two days ago,
    * age is about 172800000, which exceeds maxAge, so the status becomes STALE. A timestamp in the
    * future gives a negative age and is also treated as stale.
    */
   private Playlist loadPlaylist(String filename, long maxAge)
   {
      Playlist playlist = null;

      Playlist.PlaylistLoader loader;
      // Stored in the field as well, so onStartCommand and onDestroy can mark it cancelled while
      // load blocks.
      this.loader = loader = new Playlist.PlaylistLoader();
      if (loader == null)
      {
         return null;
      }

      try
      {
         // Captured before load, so the time spent loading does not count toward the age.
         long now = System.currentTimeMillis();
         loader.load(this, filename);
         if (!loader.isCancelled() && !loader.isFailed())
         {
            long age = now - loader.timestamp;
            if (maxAge > 0 && (age < 0 || age > maxAge))
            {
               setStatus(PlaylistStatus.STALE);
               return null;
            }

            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
         }
      }
      catch (FileNotFoundException e)
      {
         setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_LOADING);
      }

      return playlist;
   }

   /**
    * Wraps the playlist in a loader and writes it out, ending in a saved broadcast or an error
    * broadcast.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if (playlist == null || filename == null || "".equals(filename))
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }

      // Set again because the expand path arrives here with EXPANDED as its status.
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field, so a later cancel or onDestroy acts on this save loader.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null)
      {
         try
         {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
         }
      }
   }

   /**
    * In-memory copy of the persisted status, read by the broadcast methods and by onDestroy.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   private static final String PREF_STATUS   = "STATUS";

   /**
    * Every status change updates both the field and the preferences, so readStatus callers in
    * other components see the same value.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      saveStatus(PREF_STATUS, status);
   }

   /**
    * commit writes synchronously, so the new status is stored before the worker moves on to the
    * next step.
    */
   private void saveStatus(String name, PlaylistStatus status)
   {
      SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(name, status.name());
            editor.commit();
         }
      }
   }

   /**
    * Returns UNKNOWN when no status has been stored yet. valueOf throws if the stored name is not
    * a PlaylistStatus constant.
    */
   static PlaylistStatus readStatus(ContextWrapper context)
   {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      if (prefs != null && prefs.contains(PREF_STATUS))
      {
         String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
         status = PlaylistStatus.valueOf(statusName);
      }
      return status;
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   /**
    * EXPANDING counts as loading here as well.
    */
   static boolean isLoading(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isExpanding(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   public static String getActionPrefix()
   {
      return ACTION_PREFIX;
   }

   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   @Override
   public void onDestroy()
   {
      // Cancels an unfinished loader unless a save is in progress, so shutting down does not cut a
      // save short.
      if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
      {
         Playlist.PlaylistLoader.LoaderState cancelledState = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         loader.state = cancelledState;
      }
      if (expander != null && (expander.isRunning() || expander.isPending()))
      {
         expander.cancel();
      }
      super.onDestroy();
   }
}
