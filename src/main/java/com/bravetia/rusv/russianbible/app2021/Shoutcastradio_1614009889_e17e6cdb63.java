/*
 * Shows a radio playlist in a RecyclerView and sends intent actions to a bound AudioService to
 * play, pause, stop and move between its tracks. The list is built straight from resource arrays,
 * or, when it is expandable, a PlaylistManager service loads, expands and saves it and answers
 * with local broadcasts that PlaylistManagerReceiver handles. onStart binds the audio service and
 * registers three local receivers; onStop saves the playlist, unbinds and unregisters them, so UI
 * updates arrive only between those two calls. Context-menu group ids select a per-track action,
 * and the ringtone, notification and alarm actions go through a write-settings step and then a
 * storage-permission step, with permissionRequestCode and pendingTrackIndex carrying the request
 * between them. Track information comes from background tasks whose results reach the dialogs
 * through the static helpers near the end of the class.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and its own track-click and
 * track-menu listener, which is why refreshList passes this three times to PlaylistAdapter. Row
 * taps land in onTrackClick, long-press menus are built in onCreateTrackContextMenu, and their
 * choices come back through onContextItemSelected.
 */
public class Shoutcastradio_1614009889_e17e6cdb63 extends AndromoActivity
   implements View.OnClickListener,
              PlaylistAdapter.TrackClickListener,
              PlaylistAdapter.TrackMenuListener
{
   /**
    * Prefix for the LOAD and SAVE action names sent to the PlaylistManager. expandPlaylist and the
    * broadcast filter in onStart spell out the same package-and-class prefix inline rather than
    * using this constant, so renaming one means renaming all of them or the actions and broadcasts
    * stop matching.
    */
   private static final String SAVE_PLAYLIST_MANAGER_PREFIX =
      "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009889_e17e6cdb63";

   /**
    * One file name is passed as the FILENAME extra to load, save and expand, and to
    * createLoadIntent, so every PlaylistManager request reads or writes the same saved playlist.
    */
   private static final String SAVED_PLAYLIST_FILENAME =
      "Shoutcastradio_1614009889_e17e6cdb63_playlist.json";

   /**
    * Handed to mergeAndLoad when the cache service connects, after its current name has been set
    * to a fixed file name.
    */
   private static final String SAVED_CACHE_FILENAME =
      "Shoutcastradio_1614009889_e17e6cdb63_cache.dat";

   /**
    * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. Showing GETTING_TRACK_INFO is
    * what starts a lookup, because onPrepareDialog launches the task; TRACK_INFO_DIALOG only
    * renders the trackInfo fields once a result has arrived.
    */
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int GETTING_TRACK_INFO = 3;

   private static boolean initialFlag = true;
   /**
    * Static, so every instance of this activity shares one ad helper; shouldShowAds asks it.
    */
   private static AndromoActivity.AdHelper adsGate = new AndromoActivity.AdHelper();

   /**
    * Last title given to setTrackTitle. It is kept even when the title view is missing, written to
    * instance state, and compared with the no_track string so that a stop clears a real title but
    * keeps the placeholder.
    */
   private String statusText;
   /**
    * Filled only by cacheConnection. While it is null, the download and delete menu actions start
    * AudioCacheService with an intent instead of calling it directly.
    */
   private boolean cacheBound;
   private AudioCacheService audioCacheService;
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver setRingtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Created in onCreate, before onStart registers the receivers on it, so it must not be moved
    * later in the lifecycle.
    */
   private LocalBroadcastManager broadcastManager;
   private CacheSyncTask cacheTask;

   /**
    * Inflated anew each time onCreateDialog builds the info dialog. onPrepareDialog fills it and
    * onSaveInstanceState reads its scroll offset, and both skip it while it is null.
    */
   private View trackInfoView;
   /**
    * These six values are filled by setTrackInfo, written to and read from instance state, and
    * drawn by onPrepareDialog. A null or empty string hides the matching heading, divider and
    * text.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   /**
    * Item whose information is being fetched. When it is non-null at save time it is stored as a
    * parcelable, and onCreate then treats the dialog as showing. Every end of a lookup (result,
    * cancel or failure) sets it back to null.
    */
   AudioItem pendingTrackItem;
   /**
    * The running lookup task. The progress dialog's cancel listener and onDestroy cancel it with
    * interruption allowed.
    */
   TrackInfoTask trackInfoTask;
   /**
    * isNewHtml compares a stream URI with this value; a match makes a live-stream lookup show
    * empty stream info at once instead of starting StreamInfoTask. The value survives recreation
    * under the key LastBad7Html.
    */
   volatile String lastBadHtml;

   /**
    * True when the list is managed by PlaylistManager. It decides whether onStop saves, whether
    * onRestart reloads or re-expands, and, on first creation, whether the refresh menu item is
    * kept.
    */
   private boolean playlistExpandable;
   /**
    * When true, the next service connection or refreshList starts track 0. onCreate sets it to
    * false and the code shown sets it to nothing but false.
    */
   private boolean autoPlayPending;
   private boolean retainedInstance;

   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;

   /**
    * Set by onCreateOptionsMenu. A spinner request that arrives before the menu exists sets
    * progressStartPending, and onCreateOptionsMenu then starts it; refreshActionPending decides
    * whether the refresh item stays in the menu at all.
    */
   private MenuItem refreshMenuItem;
   private boolean progressStartPending;
   private boolean refreshActionPending;

   /**
    * -1 means not chosen yet. onCreate replaces it with TrackLabels.getDefaultIndex, and the share
    * actions pass it to TrackLabels.getLabel for the fallback text.
    */
   int themeColor = -1;

   /**
    * True while the info dialog is meant to be on screen. The dialog's button and cancel listeners
    * clear it, and it is saved so the dialog comes back after recreation.
    */
   boolean showingTrackInfo;

   /**
    * The list this screen shows. onServiceConnected and the playlist broadcasts may swap it for
    * the service's or the manager's instance, after which changes to shuffle or repeat on this
    * field also change what the service plays.
    */
   private Playlist playlist;
   private PlaylistLoader radioState;
   private SeekBar seekBar;
   private TextView currentTimeView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * -1 in either field means no request is pending. The code (1 ringtone, 2 notification, 3
    * alarm) and the track index are stored before any dialog or settings screen opens, so
    * onActivityResult and onRequestPermissionsResult can finish the request later.
    */
   private int permissionRequestCode = -1;
   private int pendingTrackIndex = -1;

   private PlayerType playerType = PlayerType.STREAM;

   private Toast toast = null;

   private int controlColor = 0xDFFFFFFF;
   private int controlAccentColor = 0xDFFFFFFF;

   private int backgroundColor;

   private AudioService audioService;
   /**
    * serviceBinding stops onStart from calling bindService a second time while a bind is already
    * under way; serviceBound is set by the connection. onStop clears both after unbinding.
    */
   private boolean serviceBound = false;
   private boolean serviceBinding = false;

   /**
    * The three sound flags are false, so onCreateTrackContextMenu adds no ringtone, notification
    * or alarm items and onContextItemSelected ignores groups 1 to 3. Share is enabled in both the
    * context menu and the options menu.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationSoundEnabled = false;
   private boolean alarmSoundEnabled = false;
   private boolean shareContextEnabled = true;
   private boolean shareMenuEnabled = true;

   private boolean timeBlinkVisible = false;
   /**
    * Each tick flips the time text between visible and invisible. stopTimeBlinking and the Playing
    * state stop it and leave the text visible.
    */
   private BlinkTimer timeBlinker = new BlinkTimer(new Runnable()
   {
      @Override
      public void run()
      {
         // The time view is looked up lazily by setTimeText, so a tick that comes before the first
         // lookup does nothing.
         if (currentTimeView != null)
         {
            currentTimeView.setVisibility(
               timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
            // The flag flips after it is applied. Starting from false, the first tick hides the
            // text and sets the flag true, the second tick shows it again, and so on until the
            // blinker is stopped.
            timeBlinkVisible = !timeBlinkVisible;
         }
      }
   });

   /**
    * Created when the activity object is constructed. Lookup callbacks use it to post dialog
    * changes and toasts instead of touching views directly.
    */
   private final Handler handler = new Handler();

   /**
    * Screen rotation recorded in onCreate from the default display; -1 means it has not been read.
    */
   private int lastRotation = -1;

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // 50 is the request code that requestWriteSettingsPermission uses for the system
      // write-settings screen. If the user granted the right and a request is still pending, the
      // flow moves on to the storage-permission step; otherwise the pending request is dropped.
      // super is called for every request code.
      if (requestCode == 50)
      {
         if (canWriteSettings())
         {
            if (permissionRequestCode != -1 && pendingTrackIndex != -1)
            {
               requestStorageAndSet(permissionRequestCode, pendingTrackIndex);
            }
         }
         else
         {
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }

   /**
    * Translates control-button ids into service action intents sent with startService, and does
    * not call the service's playback methods directly. Nothing happens for play, pause or stop
    * until the binding has set audioService.
    */
   @Override
   public void onClick(View view)
   {
      if (view != null)
      {
         int id = view.getId();
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               // The service's playlist is replaced before the play action, so play always starts
               // on this screen's list. The track index is the playlist's current index, or 0 when
               // there is no playlist.
               audioService.setPlaylist(playlist);
               audioService.playerType = 3;
               String action = audioService.getPlayAction();
               Intent startServiceIntent =
                  new Intent(action, null, this, audioService.getClass());
               int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
               startServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
               startServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
               startService(startServiceIntent);
               getEventName();
               getString(R.string.Shoutcastradio_1614009889_e17e6cdb63_activity_title);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               String action = audioService.getPauseAction();
               Intent startServiceIntent =
                  new Intent(action, null, this, audioService.getClass());
               startService(startServiceIntent);
            }
         }
         else if(id == R.id.stop)
         {
            if (audioService != null)
            {
               String action = audioService.getStopAction();
               Intent startServiceIntent =
                  new Intent(action, null, this, audioService.getClass());
               startService(startServiceIntent);
            }
         }
         else if(id == R.id.prev)
         {
            // isPlaylistActive is true only when audioService is non-null and is playing this
            // list, so the service's previous action is used then. Otherwise only the local
            // current index moves back and the rows are redrawn to show the new selection.
            if (isPlaylistActive())
            {
               String action = audioService.getPreviousAction();
               Intent startServiceIntent =
                  new Intent(action, null, this, audioService.getClass());
               startService(startServiceIntent);
            }
            else if (playlist != null)
            {
               playlist.moveToPrevious();
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if(id == R.id.next)
         {
            // Same split as previous: the service moves to the next track when it owns this list;
            // otherwise the local index advances with the MANUAL reason and nothing plays.
            if (isPlaylistActive())
            {
               String action = audioService.getNextAction();
               Intent startServiceIntent =
                  new Intent(action, null, this, audioService.getClass());
               startService(startServiceIntent);
            }
            else if (playlist != null)
            {
               playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if(id == R.id.indicator_shuffle)
         {
            // Any mode other than SEQUENTIAL (including a missing playlist mode, which
            // getPlaybackMode turns into SEQUENTIAL) decides the direction: sequential switches to
            // shuffle and anything else switches back to sequential, each with a short toast.
            if (getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
               setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                  getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                  getString(R.string.audio_shuffle_is_off));
            }
         }
         else if(id == R.id.indicator_repeat)
         {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode
            // counts as OFF, so the first tap asks for ONE_TRACK, and setRepeatMode still stores
            // it in preferences and on the service.
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode)
            {
               case OFF:
                  setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                     getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                     getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  setRepeatMode(Playlist.RepeatMode.OFF,
                     getString(R.string.repeat_is_off));
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * First step of the sound-setting flow on devices that need the write-settings right. The
    * pending code and track are stored before the dialog opens; the positive button opens the
    * system screen for this package with request code 50, and any other button or a cancel clears
    * the pending request.
    */
   private void requestWriteSettingsPermission(int requestCode, int trackIndex)
   {
      permissionRequestCode = requestCode;
      pendingTrackIndex = trackIndex;

      String message = getString(R.string.write_settings_permission_request);

      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            switch (which)
            {
               case DialogInterface.BUTTON_POSITIVE:
                  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                  intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                  startActivityForResult(intent, 50);
                  break;

               case DialogInterface.BUTTON_NEGATIVE:
               default:
                  permissionRequestCode = -1;
                  pendingTrackIndex = -1;
                  break;
            }
         }
      };

      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
      {
         @Override
         public void onCancel(DialogInterface dialog)
         {
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
         }
      };

      showConfirmDialog(message, listener, cancelListener);
   }

   /**
    * Returns the fixed string radio_event. The callers shown discard the result.
    */
   private static String getEventName()
   {
      return "Radio".toLowerCase() + "_event";
   }

   private static boolean isExternalStorageMounted()
   {
      return Environment.MEDIA_MOUNTED
         .equals(Environment.getExternalStorageState());
   }

   /**
    * Asks PlaylistManager to rebuild the list from its resource arrays. A fresh Playlist holding
    * the asset folder, the current shuffle mode and repeat OFF is stored as the manager's current
    * playlist before the EXPAND intent is sent with the array ids, the save file name and a
    * request to save after expanding. The spinner started here is stopped by the PLAYLIST_EXPANDED
    * or ERROR_EXPANDING broadcast.
    */
   private void expandPlaylist()
   {
      Intent startServiceIntent = new Intent(
         "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009889_e17e6cdb63" + ".PlaylistManager.action"
            + "." + "EXPAND",
         null, getApplicationContext(), Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.class);

      Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
      builder.assetFolder = "Shoutcastradio_1614009889_e17e6cdb63/radio_playlist_127";
      builder.source = Playlist.PlaylistSource.AUTOMATIC;
      builder.shuffleMode = getPlaybackMode();
      builder.repeatMode = Playlist.RepeatMode.OFF;
      builder.ownerClassName = getClass().getName();
      Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.setCurrentPlaylist(builder.build());

      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
         R.array.Shoutcastradio_1614009889_e17e6cdb63_track_files);
      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
         R.array.Shoutcastradio_1614009889_e17e6cdb63_track_titles);
      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
         R.array.Shoutcastradio_1614009889_e17e6cdb63_track_descriptions);
      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
         R.array.Shoutcastradio_1614009889_e17e6cdb63_track_types);

      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
         SAVED_PLAYLIST_FILENAME);
      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(startServiceIntent);
      startRefreshSpinner();
   }

   /**
    * Shows the refresh item's expanded action view as a busy indicator. If the menu has not been
    * created yet, the request is remembered and onCreateOptionsMenu repeats the call once the item
    * exists.
    */
   private void startRefreshSpinner()
   {
      if (refreshMenuItem != null)
      {
         MenuItemCompat.expandActionView(refreshMenuItem);
         progressStartPending = false;
      }
      else
      {
         progressStartPending = true;
      }
   }

   /**
    * Collapses the indicator when the item exists and always clears the pending flag, so a stop
    * that comes before the menu exists also cancels a start that was waiting.
    */
   private void stopRefreshSpinner()
   {
      if (refreshMenuItem != null)
      {
         MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      progressStartPending = false;
   }

   @Override
   public final void onTrackClick(int index)
   {
      // Negative row indexes are ignored; any other index goes to playTrack, which also makes the
      // row current even when the service is not bound.
      if (index < 0)
      {
         return;
      }

      playTrack(index);
      getEventName();
      getString(R.string.Shoutcastradio_1614009889_e17e6cdb63_activity_title);
   }

   /**
    * The menu item id carries the track index and the group id selects the action, matching the
    * ids used in onCreateTrackContextMenu. Item id -1 and unknown groups are passed to super;
    * every group handled here returns true, even when its feature flag turned the action into a
    * no-op.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      int itemId = item.getItemId();
      if (itemId == -1)
      {
         return super.onContextItemSelected(item);
      }

      int groupId = item.getGroupId();
      switch (groupId)
      {
         // Ringtone, notification and alarm share one pattern: with write-settings access (always
         // true below API 23) go straight to the storage-permission step, otherwise ask for
         // write-settings first with the same code and track index.
         case 1:
         {
            if (ringtoneEnabled)
            {
               if (canWriteSettings())
               {
                  requestStorageAndSet(1, itemId);
               }
               else
               {
                  requestWriteSettingsPermission(1, itemId);
               }
            }
            break;
         }

         case 2:
         {
            if (notificationSoundEnabled)
            {
               if (canWriteSettings())
               {
                  requestStorageAndSet(2, itemId);
               }
               else
               {
                  requestWriteSettingsPermission(2, itemId);
               }
            }
            break;
         }

         case 3:
         {
            if (alarmSoundEnabled)
            {
               if (canWriteSettings())
               {
                  requestStorageAndSet(3, itemId);
               }
               else
               {
                  requestWriteSettingsPermission(3, itemId);
               }
            }
            break;
         }

         // Shares a text line built by describeTrack for the selected row, or a label fallback. A
         // missing item or missing playlist shows an error toast and no share sheet opens.
         case 4:
         {
            if (shareContextEnabled)
            {
               Intent share = null;
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(itemId);
                  if (audioItem != null)
                  {
                     String text = describeTrack(audioItem);
                     if (text.length() == 0)
                     {
                        text = getString(R.string.listening_to, TrackLabels.getLabel(this, themeColor));
                     }

                     share = new Intent(Intent.ACTION_SEND);
                     share.setType("text/plain");
                     share.putExtra(Intent.EXTRA_TEXT, text);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               if (share != null)
               {
                  startActivity(share);
               }
            }
            break;
         }

         // Only records the item and shows the progress dialog; the lookup itself starts in
         // onPrepareDialog when that dialog is prepared.
         case 6:
         {
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null)
               {
                  pendingTrackItem = audioItem;
                  showDialog(GETTING_TRACK_INFO);
               }
            }
            break;
         }

         // Groups 14 and 15 both play the selected track through playTrack.
         case 14:
         case 15:
         {
            playTrack(itemId);
            getEventName();
            getString(R.string.Shoutcastradio_1614009889_e17e6cdb63_activity_title);
            break;
         }

         // Pause and stop (groups 16 and 17) act only when the service is playing this same list
         // and the selected row is its current track, so opening the menu on another row does not
         // affect playback.
         case 16:
         {
            if (audioService != null && playlist != null)
            {
               boolean sameTrack = playlist.isSameAs(audioService.getPlaylist());
               if (sameTrack && playlist.isCurrentIndex(itemId))
               {
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  String action = audioService.getPauseAction();
                  Intent startServiceIntent =
                     new Intent(action, null, this, audioService.getClass());
                  startService(startServiceIntent);
               }
            }
            break;
         }

         case 17:
         {
            if (audioService != null && playlist != null)
            {
               boolean sameTrack = playlist.isSameAs(audioService.getPlaylist());
               if (sameTrack && playlist.isCurrentIndex(itemId))
               {
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  String action = audioService.getStopAction();
                  Intent startServiceIntent =
                     new Intent(action, null, this, audioService.getClass());
                  startService(startServiceIntent);
               }
            }
            break;
         }

         // Resets the saved playback position of the row to 0. If the row is the service's current
         // track of this list, playback stops directly on the service first; for other rows only
         // the cache position is reset, and nothing changes when the cache service is not bound.
         case 18:
         {
            if (audioService != null && playlist != null)
            {
               boolean updated = false;
               boolean sameTrack = playlist.isSameAs(audioService.getPlaylist());
               if (sameTrack && playlist.isCurrentIndex(itemId))
               {
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  audioService.stopPlayback();

                  if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                  }
                  updated = true;
               }
               else if (audioCacheService != null)
               {
                  audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                  updated = true;
               }

               if (updated)
               {
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null)
                  {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         }

         case 12:
         {
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(itemId);
               // Downloads only items marked downloadable that are not live streams. Without a
               // bound cache service the DOWNLOAD intent starts it with AUTOPLAY false, so the
               // file is only fetched.
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
               {
                  Intent startServiceIntent = null;
                  if (audioCacheService == null)
                  {
                     startServiceIntent =
                        new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                   getApplicationContext(), AudioCacheService.class);
                     startServiceIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                     startServiceIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                     startService(startServiceIntent);
                  }
                  else
                  {
                     audioCacheService.download(audioItem.uri);
                  }
               }
            }
            break;
         }

         // Cancelling needs the bound cache service; without it the choice is silently ignored.
         case 13:
         {
            if (playlist != null && audioCacheService != null)
            {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null)
               {
                  audioCacheService.cancelDownload(audioItem.uri);
               }
            }
            break;
         }

         // Deleting works either way: directly on the bound cache service, or through a DELETE
         // intent that starts it.
         case 19:
         {
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null)
               {
                  Intent startServiceIntent = null;
                  if (audioCacheService == null)
                  {
                     startServiceIntent =
                        new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                   getApplicationContext(), AudioCacheService.class);
                     startServiceIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                     startService(startServiceIntent);
                  }
                  else
                  {
                     audioCacheService.deleteFile(audioItem.uri);
                  }
               }
            }
            break;
         }

         // Download-then-play. A PLAY intent for AudioService is built with the track index,
         // playlist id, manager prefix, an optional title and a nested PendingIntent that reloads
         // the saved playlist, and it is wrapped in a PendingIntent given to the cache service
         // together with the download.
         case 11:
         {
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
               {
                  // Each PendingIntent gets its own request code from IdGenerator. Android matches
                  // PendingIntents by request code and intent, ignoring extras, so a shared code
                  // would let a later request overwrite the extras of an earlier one.
                  int requestCode = IdGenerator.next();

                  // This local shadows the field with the same reference, so the null check below
                  // guards only the PLAYLIST_ID extra.
                  Playlist playlist = this.playlist;
                  String trackTitle = audioItem.title;

                  Intent startServiceIntent =
                     new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);

                  startServiceIntent.putExtra(
                     "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                  startServiceIntent.putExtra(
                     "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                  if (playlist != null)
                  {
                     startServiceIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlist.id);
                  }
                  startServiceIntent.putExtra(
                     "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                     Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.getActionPrefix());
                  if (trackTitle != null && !trackTitle.isEmpty())
                  {
                     startServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", trackTitle);
                  }

                  Intent loadIntent =
                     Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.createLoadIntent(this, SAVED_PLAYLIST_FILENAME);
                  startServiceIntent.putExtra(
                     "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                     PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                  PendingIntent pendingIntent =
                     PendingIntent.getService(this, requestCode, startServiceIntent, 0);
                  if (pendingIntent != null)
                  {
                     // A bound cache service receives the PendingIntent directly; otherwise the
                     // DOWNLOAD intent carries it as AUTOPLAY_INTENT with AUTOPLAY true.
                     if (audioCacheService != null)
                     {
                        audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                     }
                     else
                     {
                        Intent cacheServiceIntent =
                           new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                      getApplicationContext(), AudioCacheService.class);
                        cacheServiceIntent.putExtra(
                           "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                        cacheServiceIntent.putExtra(
                           "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                        cacheServiceIntent.putExtra(
                           "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
                        startService(cacheServiceIntent);
                     }

                     getEventName();
                     getString(R.string.Shoutcastradio_1614009889_e17e6cdb63_activity_title);
                  }
                  else
                  {
                     Toast.makeText(this,
                        R.string.error_unable_to_start_audio_service,
                        Toast.LENGTH_LONG).show();
                  }
               }
            }
            break;
         }

         default:
         {
            return super.onContextItemSelected(item);
         }
      }

      return true;
   }

   /**
    * Builds the share text for one item. A titled item gets a parenthesised list of the artist,
    * album and year that are present, then the URI when it is shareable; an untitled item falls
    * back to its URI. For example, title Hymn, artist Choir, album Live and no year give Hymn
    * (Choir, Live), and a shareable URI u makes it Hymn (Choir, Live) u.
    */
   private String describeTrack(AudioItem audioItem)
   {
      String message = "";
      if (audioItem != null)
      {
         String title = audioItem.title;
         if (title != null && title.length() > 0)
         {
            String artist = audioItem.artist;
            String album = audioItem.album;
            String year = audioItem.year;

            // Each part counts only when it is non-null and non-empty, and the comma placement
            // keeps the text free of leading or doubled separators: album and year alone give
            // Title (Album, Year).
            boolean haveArtist = (artist != null && artist.length() > 0);
            boolean haveAlbum = (album != null && album.length() > 0);
            boolean haveYear = (year != null && year.length() > 0);
            if (haveArtist || haveAlbum || haveYear)
            {
               title += " (";

               if (haveArtist)
               {
                  title += artist;
                  if (haveAlbum)
                  {
                     title += ", " + album;
                  }
                  if (haveYear)
                  {
                     title += ", " + year;
                  }
               }
               else if (haveAlbum)
               {
                  title += album;
                  if (haveYear)
                  {
                     title += ", " + year;
                  }
               }
               else if (haveYear)
               {
                  title += year;
               }

               title += ")";
            }

            if (audioItem.hasShareableUri())
            {
               if (title.length() > 0)
               {
                  title += " ";
               }
               title += audioItem.uri;
            }

            message = title;
         }
         else
         {
            // With no title the URI is used on its own; with no URI either the message stays
            // empty, yet it is still wrapped by listening_to.
            String fullName = audioItem.uri;
            if (fullName != null && fullName.length() > 0)
            {
               message = audioItem.uri;
            }
         }
      }

      // The result always passes through the listening_to format string, including for a null
      // item.
      return getString(R.string.listening_to, message);
   }

   /**
    * Sets up the controls and the list, restores dialog and spinner state from the bundle, and
    * then chooses how the playlist is obtained. The service binding and receivers are not set up
    * here; onStart does that.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      broadcastManager = LocalBroadcastManager.getInstance(this);

      setActivityTitle(R.string.Shoutcastradio_1614009889_e17e6cdb63_activity_title);

      // The control bar is a ViewStub filled with the radio_controls layout; if inflation returns
      // null the stub is hidden and the button lookups below find nothing, so each listener is
      // attached only to a button that exists.
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if (stub != null)
      {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(0xFFFFFFFF);

         View musicControlsView = stub.inflate();
         if (musicControlsView == null)
         {
            stub.setVisibility(View.GONE);
         }
      }

      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }
      if (stopButton == null)
      {
         stopButton = (ImageButton)findViewById(R.id.stop);
      }
      if (stopButton != null)
      {
         stopButton.setOnClickListener(this);
      }

      // The layout must contain the recycler, since it is dereferenced without a check. Fixed size
      // lets the list skip relayouts caused by adapter changes.
      recyclerView = (RecyclerView)findViewById(R.id.recycler);
      recyclerView.setHasFixedSize(true);

      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      if (themeColor == -1)
      {
         themeColor = TrackLabels.getDefaultIndex(this);
      }

      // This local shadows the field. It also becomes true when a lookup was under way at save
      // time, and either value makes the saved playlist be loaded with a max age of 0 instead of
      // one day.
      boolean showingTrackInfo = false;
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.showingTrackInfo = showingTrackInfo;
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingTrackItem != null)
         {
            showingTrackInfo = true;
         }

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
         {
            setTrackTitle(statusText);
         }

         progressStartPending =
            savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshActionPending =
            savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable =
            savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // The auto-play index is read only on first creation, so recreation after rotation does not
      // start the track again.
      Intent startIntent = getIntent();
      if (startIntent != null && savedInstanceState == null)
      {
         autoPlayTrackIndex = startIntent.getIntExtra("AutoPlayTrack", -1);
         startIntent.getBooleanExtra("fromNotification", false);
      }

      // If the manager is already loading or expanding, no second request is sent; on first
      // creation the expandable flag is recomputed, and a running expansion brings the spinner
      // back.
      autoPlayPending = false;
      if (!Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable =
            Playlist.isExpandable(this,
                              R.array.Shoutcastradio_1614009889_e17e6cdb63_track_types,
                              R.array.Shoutcastradio_1614009889_e17e6cdb63_track_files);
         if (playlistExpandable)
         {
            // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, the same value onRestart
            // passes as a literal.
            long maxAge = 24*60*60*1000;
            if (this.showingTrackInfo)
            {
               maxAge = 0;
            }
            if (showingTrackInfo)
            {
               maxAge = 0;
            }

            // An expandable list keeps the refresh item and asks the manager to load the saved
            // file; a PLAYLIST_LOADED broadcast delivers it, and PLAYLIST_NOT_LOADED makes the
            // receiver expand instead.
            refreshActionPending = true;
            loadPlaylist(maxAge);
         }
         else
         {
            // A list that is not expandable is built straight from the four resource arrays and
            // shown at once; the manager is not involved and onStop never saves it.
            Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
            builder.assetFolder = "Shoutcastradio_1614009889_e17e6cdb63/radio_playlist_127";
            Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
                                          R.array.Shoutcastradio_1614009889_e17e6cdb63_track_files,
                                          R.array.Shoutcastradio_1614009889_e17e6cdb63_track_titles,
                                          R.array.Shoutcastradio_1614009889_e17e6cdb63_track_descriptions,
                                          R.array.Shoutcastradio_1614009889_e17e6cdb63_track_types);
            resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
            resourceBuilder.shuffleMode = getPlaybackMode();
            resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
            resourceBuilder.ownerClassName = getClass().getName();
            this.playlist = resourceBuilder.build();

            refreshList();
         }
      }
      else
      {
         if (savedInstanceState == null)
         {
            playlistExpandable = Playlist.isExpandable(this,
                  R.array.Shoutcastradio_1614009889_e17e6cdb63_track_types,
                  R.array.Shoutcastradio_1614009889_e17e6cdb63_track_files);
            refreshActionPending = playlistExpandable;
         }
         if (Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.isExpanding(this))
         {
            startRefreshSpinner();
         }
      }

      // Volume keys adjust the music stream while this screen is in front, even when nothing is
      // playing.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LinearLayout adLayout =
         (LinearLayout)findViewById(R.id.contentAdLayout);
      AdLoader.loadBannerAd(this, adLayout);

      WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null)
      {
         lastRotation = display.getRotation();
      }

      // -1 makes applyThemeColor take the control colour from the toolbar theme.
      applyThemeColor(-1);
   }

   /**
    * Runs on every showDialog, not only on creation. For the info dialog it redraws all sections
    * from the trackInfo fields; for the progress dialog it starts a new lookup each time the
    * dialog is shown.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      if (id == TRACK_INFO_DIALOG)
      {
         // The five blocks below follow one rule: a heading, a divider and a text view are shown
         // together when their value is non-empty and all hidden with GONE otherwise, and each
         // view found missing in the layout is skipped.
         if (showingTrackInfo && trackInfoView != null)
         {
            TextView titleText =
               (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null)
            {
               // A missing or empty title shows the track_has_no_title string rather than a blank
               // header.
               String title = trackInfoTitle;
               if (title == null || title.length() == 0)
               {
                  title = getString(R.string.track_has_no_title);
               }
               titleText.setText(title);
            }

            View h1 = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView d1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
               if (h1 != null)
               {
                  h1.setVisibility(View.VISIBLE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (d1 != null)
               {
                  d1.setText(trackInfoArtist);
                  d1.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (h1 != null)
               {
                  h1.setVisibility(View.GONE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }
               if (d1 != null)
               {
                  d1.setVisibility(View.GONE);
               }
            }

            View h2 = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView d2 = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
               if (h2 != null)
               {
                  h2.setVisibility(View.VISIBLE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (d2 != null)
               {
                  d2.setText(trackInfoAlbum);
                  d2.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (h2 != null)
               {
                  h2.setVisibility(View.GONE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.GONE);
               }
               if (d2 != null)
               {
                  d2.setVisibility(View.GONE);
               }
            }

            View h3 = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView d3 = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (h3 != null)
               {
                  h3.setVisibility(View.VISIBLE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (d3 != null)
               {
                  d3.setText(trackInfoYear);
                  d3.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (h3 != null)
               {
                  h3.setVisibility(View.GONE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.GONE);
               }
               if (d3 != null)
               {
                  d3.setVisibility(View.GONE);
               }
            }

            View h4 = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView d4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
               if (h4 != null)
               {
                  h4.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (d4 != null)
               {
                  d4.setText(trackInfoShoutcast);
                  d4.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (h4 != null)
               {
                  h4.setVisibility(View.GONE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (d4 != null)
               {
                  d4.setVisibility(View.GONE);
               }
            }

            View h5 = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView d5 = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
               if (h5 != null)
               {
                  h5.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (d5 != null)
               {
                  d5.setText(trackInfoDescription);
                  d5.setVisibility(View.VISIBLE);

                  ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null)
                  {
                     final ScrollView dialogScrollView = scrollView;
                     // The scroll is posted so it runs after the dialog has laid out its text,
                     // which lets the offset saved in onSaveInstanceState apply to the filled
                     // content.
                     scrollView.post(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           dialogScrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }
            }
            else
            {
               if (h5 != null)
               {
                  h5.setVisibility(View.GONE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (d5 != null)
               {
                  d5.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == GETTING_TRACK_INFO)
      {
         // A null pending item, for example after a cancelled lookup, posts the failure toast
         // runnable instead of starting a task.
         AudioItem audioItem = pendingTrackItem;
         if (audioItem != null)
         {
            if (audioItem.type.isLiveStream())
            {
               String html = audioItem.uri;
               // A stream URI that matches lastBadHtml skips the network request and goes straight
               // to the dialog with ShoutcastInfo.empty(), which setTrackInfo treats as no stream
               // data.
               if (isNewHtml(html))
               {
                  pendingTrackItem = audioItem;

                  Shoutcastradio_1614009889_e17e6cdb63_StreamInfoListener listener =
                     new Shoutcastradio_1614009889_e17e6cdb63_StreamInfoListener(this, audioItem);

                  StreamInfoTask htmlInfoTask = new StreamInfoTask(listener);
                  trackInfoTask = htmlInfoTask;
                  htmlInfoTask.execute(new String[]{ audioItem.uri });
               }
               else
               {
                  ShoutcastInfo info = ShoutcastInfo.empty();
                  showTrackInfoDialog(audioItem, info);
               }
            }
            else
            {
               // File tracks use AssetInfoTask for bundled assets and RemoteInfoTask for anything
               // else, both reporting to the same TrackInfoReceiver listener.
               pendingTrackItem = audioItem;

               Shoutcastradio_1614009889_e17e6cdb63_TrackInfoReceiver listener =
                  new Shoutcastradio_1614009889_e17e6cdb63_TrackInfoReceiver(this, audioItem);

               if (audioItem.isAsset())
               {
                  AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                  trackInfoTask = assetInfoTask;
                  try
                  {
                     // The asset path is made relative to the playlist's asset folder unless that
                     // folder is null or empty; with folder f and URI a.mp3 the opened path is
                     // f/a.mp3.
                     String assetPath = audioItem.uri;
                     String playlistPath = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009889_e17e6cdb63/radio_playlist_127";
                     if (playlistPath != null && !("".equals(playlistPath)))
                     {
                        assetPath = playlistPath + "/" + assetPath;
                     }

                     assetInfoTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(assetPath) });
                  }
                  catch (IOException e)
                  {
                     // When the asset cannot be opened, the task state is cleared first so a later
                     // request can start, and then the runnable that shows the item without tags
                     // is posted.
                     e.printStackTrace();

                     trackInfoTask = null;
                     pendingTrackItem = null;

                     if (handler != null)
                     {
                        handler.post(new Shoutcastradio_1614009889_e17e6cdb63_TrackInfoWithoutTags(this, audioItem));
                     }
                  }
               }
               else
               {
                  RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                  trackInfoTask = remoteInfoTask;
                  remoteInfoTask.execute(new String[]{ audioItem.uri });
               }
            }
         }
         else
         {
            if (handler != null)
            {
               handler.post(new Shoutcastradio_1614009889_e17e6cdb63_TrackInfoFailedToast(this));
            }
         }
      }
   }

   /**
    * Ends a lookup: the task and the pending item are cleared at once, and the dialog switch is
    * posted to the handler so callers off the UI thread can use it. The posted code removes the
    * progress dialog, fills the fields, resets the scroll to the top and shows the info dialog.
    */
   private void showTrackInfoDialog(final AudioItem audioItem, final ShoutcastInfo info)
   {
      trackInfoTask = null;
      pendingTrackItem = null;
      if (handler != null)
      {
         handler.post(new Runnable()
         {
            @Override
            public void run()
            {
               removeDialog(GETTING_TRACK_INFO);
               setTrackInfo(audioItem, info);
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(TRACK_INFO_DIALOG);
               isNewHtml(audioItem.uri);
            }
         });
      }
   }

   // Fills the track info dialog texts from the item and, for live streams, its server status.
   private void setTrackInfo(AudioItem audioItem, ShoutcastInfo info)
   {
      // ShoutcastInfo.empty() is compared by reference, so only that exact empty instance or null
      // skips the stream block.
      String shoutcastText;
      if (info != null && info != ShoutcastInfo.empty())
      {
         String lineSeparator = System.getProperty("line.separator");
         // A non-empty song title is placed under the item title after a blank line, for example
         // Station, separator, separator, Song; otherwise only the item title is used.
         trackInfoTitle = info.getSongTitle().length() > 0 ?
            audioItem.title + lineSeparator + lineSeparator + info.getSongTitle() : audioItem.title;
         // Five lines from string resources: online or offline (any non-zero streamStatus counts
         // as online), current and unique listeners, peak, maximum and bitrate, joined by the
         // platform line separator.
         shoutcastText = new StringBuilder()
            .append(getString(info.streamStatus != 0 ?
               R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
            .append(getString(R.string.metadata_current_listeners,
               Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
            .append(getString(R.string.metadata_peak_listeners,
               Integer.valueOf(info.peakListeners))).append(lineSeparator)
            .append(getString(R.string.metadata_max_listeners,
               Integer.valueOf(info.maxListeners))).append(lineSeparator)
            .append(getString(R.string.metadata_bitrate,
               Integer.valueOf(info.bitrate))).toString();
      }
      else
      {
         trackInfoTitle = audioItem.title;
         shoutcastText = "";
      }
      trackInfoShoutcast = shoutcastText;
      // Artist, album and year are always cleared on this path, so onPrepareDialog hides those
      // rows for every lookup that reports here.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = audioItem.description;
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance()
   {
      // Marks that a configuration change is retaining this instance; onPause sets it back to
      // false.
      retainedInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   /**
    * The keys written here must match those read in onCreate, including the spelling LastBad7Html.
    * The dialog scroll is captured only while the dialog is showing and its view exists; otherwise
    * the key is absent and onCreate reads 0.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);

      if (pendingTrackItem != null)
      {
         savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
      }

      savedInstanceState.putString("LastBad7Html", lastBadHtml);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo)
      {
         if (trackInfoView != null)
         {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
               trackInfoScrollY = scrollView.getScrollY();
               savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
         }
      }

      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

      savedInstanceState.putBoolean("StartProgressWhenActionReady",
         progressStartPending);

      savedInstanceState.putBoolean("NeedRefreshAction",
         refreshActionPending);

      savedInstanceState.putBoolean("PlaylistIsExpandable",
         playlistExpandable);

      savedInstanceState.putString("StatusText",
         statusText);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
   }

   /**
    * Null is never new, so an item without a URI never starts a stream lookup.
    */
   private boolean isNewHtml(String html)
   {
      return (html != null && !html.equals(lastBadHtml));
   }

   @Override
   public final void loadAds()
   {
      super.loadAds();
      AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }

   /**
    * Ads are allowed when the shared helper agrees for the given key.
    */
   @Override
   protected final boolean shouldShowAds()
   {
      return adsGate.isEnabled(this, "none");
   }

   @Override
   protected final String getActivityTypeName()
   {
      return "Radio";
   }

   @Override
   protected final String getActivityTitle()
   {
      return getString(R.string.Shoutcastradio_1614009889_e17e6cdb63_activity_title);
   }

   @Override
   public final String[] getActivityClassNames()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final void setContentLayout()
   {
      setContentView(R.layout.audio_main);
   }

   /**
    * handled stays false for the two shuffle items, so super.onOptionsItemSelected also receives
    * them after the mode has changed.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;
      final int itemId = item.getItemId();

      switch (itemId)
      {
         case R.id.refresh:
         {
            // The scroll position is saved before expanding because refreshList restores it from
            // preferences once the new list arrives.
            saveScrollPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Shoutcastradio_1614009889_e17e6cdb63_activity_title);
            handled = true;
            break;
         }

         case R.id.share:
         {
            String message = "";
            // The share text prefers the service's now-playing text (unless it is the no_track
            // placeholder) plus a shareable URI; with no current service track it uses
            // describeTrack on the local current row; if both are empty it falls back to a label
            // for themeColor.
            if (audioService != null && audioService.hasCurrentTrack())
            {
               String trackTitle = audioService.getNowPlayingText();
               if (trackTitle != null && trackTitle.length() > 0 &&
                  !trackTitle.equals(getString(R.string.no_track)))
               {
                  message = getString(R.string.listening_to, trackTitle);
               }

               AudioItem audioItem = audioService.getCurrentItem();
               if (audioItem != null && audioItem.hasShareableUri())
               {
                  if (message.length() > 0)
                  {
                     message += " ";
                  }
                  message += audioItem.uri;
               }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
               message = describeTrack(playlist.getCurrentItem());
            }

            if (message.length() == 0)
            {
               message = getString(R.string.listening_to, TrackLabels.getLabel(this, themeColor));
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(share);

            handled = true;
            break;
         }

         case R.id.goto_current_track:
         {
            // This item always shows the no_current_track toast and never scrolls the list.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            handled = true;
            break;
         }

         case R.id.shuffle_mode_off:
         {
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
         }

         case R.id.shuffle_mode_on:
         {
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
         }

         case R.id.repeat_mode_off:
         {
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.OFF, null);
               handled = true;
            }
            break;
         }

         case R.id.repeat_mode_single:
         {
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
         }

         case R.id.repeat_mode_all:
         {
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;
         }

         // Stop sends the stop action when the service is bound and is reported as handled either
         // way.
         case R.id.stop:
         {
            if (audioService != null)
            {
               String action = audioService.getStopAction();
               Intent startServiceIntent =
                  new Intent(action, null, this, audioService.getClass());
               startService(startServiceIntent);
            }
            handled = true;
            break;
         }
         default:
         {
            break;
         }
      }

      return handled || super.onOptionsItemSelected(item);
   }

   /**
    * The group ids added here are the cases in onContextItemSelected, and each item's id is the
    * row index. Track info is offered only when the item exists, and the ringtone item also needs
    * telephony.
    */
   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu, int itemIndex)
   {
      if (playlist != null)
      {
         if (playlist.isValidIndex(itemIndex))
         {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null)
            {
               menu.setHeaderTitle(audioItem.title);

               menu.add(6, itemIndex, 0,
                  R.string.audio_context_menu_track_info);
            }
            else
            {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony())
            {
               menu.add(1, itemIndex, 0,
                  R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled)
            {
               menu.add(2, itemIndex, 0,
                  R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled)
            {
               menu.add(3, itemIndex, 0,
                  R.string.audio_context_menu_alarm_sound);
            }

            if (shareContextEnabled)
            {
               menu.add(4, itemIndex, 0,
                  R.string.audio_context_menu_share);
            }
         }
      }
   }

   /**
    * Asks the manager to load the saved file if it is younger than maxAge milliseconds; the answer
    * comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    */
   private void loadPlaylist(long maxAge)
   {
      Intent startServiceIntent = new Intent(
         SAVE_PLAYLIST_MANAGER_PREFIX + ".PlaylistManager.action" + "." + "LOAD",
         null, this, Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.class);

      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
         SAVED_PLAYLIST_FILENAME);
      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
         maxAge);

      startService(startServiceIntent);
   }

   /**
    * The list is stored as the manager's current playlist before the SAVE intent is sent.
    */
   private void savePlaylist()
   {
      Intent startServiceIntent = new Intent(
         SAVE_PLAYLIST_MANAGER_PREFIX + ".PlaylistManager.action" + "." + "SAVE",
         null, this, Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.class);

      startServiceIntent.putExtra(
         "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
         SAVED_PLAYLIST_FILENAME);

      Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.setCurrentPlaylist(playlist);

      startService(startServiceIntent);
   }

   /**
    * Private preferences file that holds the PLAYLIST_MODE and REPEAT_MODE names written by
    * setPlaylistMode and setRepeatMode.
    */
   private SharedPreferences getAudioPreferences()
   {
      return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
   }

   /**
    * Precedence is the local playlist's mode, then the service's mode, then SEQUENTIAL. The local
    * playlist wins even when the service holds another list.
    */
   private Playlist.ShuffleMode getPlaybackMode()
   {
      Playlist.ShuffleMode shuffleMode = null;
      if (shuffleMode == null)
      {
         if (playlist != null)
         {
            shuffleMode = playlist.shuffleMode;
         }
         else if (audioService != null)
         {
            shuffleMode = audioService.getShuffleMode();
         }
         else
         {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }

      return shuffleMode;
   }

   /**
    * -1 means no auto-play request. It is filled from the AutoPlayTrack extra on first creation
    * and consumed by the first path that plays it.
    */
   private int autoPlayTrackIndex = -1;

   /**
    * Receives the service through ServiceBinder's reference. On connect the UI is synced, a paused
    * current list starts the time blinking, and the two playlists are reconciled before any
    * pending auto-play runs.
    */
   private ServiceConnection audioConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service)
      {
         ServiceBinder binder = (ServiceBinder)service;
         audioService = (AudioService)binder.serviceReference.get();
         serviceBound = true;

         syncPlaybackUi();

         if (audioService != null && isPlaylistActive())
         {
            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
               if (timeBlinker != null)
               {
                  timeBlinker.start();
               }
            }
         }

         if (playlist != null)
         {
            if (audioService != null)
            {
               Playlist livePlaylist = audioService.getPlaylist();

               // If the service has a non-empty list with the same identity, its instance replaces
               // the local one so both share state; if its list is missing or empty it receives
               // this one. A non-empty but different list is left as it is and the screen keeps
               // its own.
               if (livePlaylist != null && livePlaylist.size() != 0)
               {
                  boolean samePlaylist = playlist.isSameAs(livePlaylist);
                  if (samePlaylist)
                  {
                     playlist = livePlaylist;

                     audioService.playerType = 3;

                     audioService.setAutoPlay(false);

                     PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                     if (adapter != null)
                     {
                        adapter.setPlaylist(livePlaylist);
                     }
                  }
               }
               else
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;

                  audioService.setAutoPlay(false);
               }

               // An explicit index takes priority over autoPlayPending, and both are cleared once
               // used so a later reconnect does not play again.
               if (autoPlayTrackIndex >= 0)
               {
                  playTrack(autoPlayTrackIndex);
                  autoPlayTrackIndex = -1;
                  autoPlayPending = false;
               }
               else
               {
                  if (autoPlayPending)
                  {
                     playTrack(0);
                     autoPlayPending = false;
                  }
               }
            }
         }
      }

      // Only the flag is cleared; audioService still refers to the old object until onDestroy sets
      // it to null.
      @Override
      public void onServiceDisconnected(ComponentName name)
      {
         serviceBound = false;
      }
   };

   private ServiceConnection cacheConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service)
      {
         ServiceBinder binder = (ServiceBinder)service;
         audioCacheService = (AudioCacheService)binder.serviceReference.get();
         cacheBound = true;

         // The current name is set before mergeAndLoad brings in the saved cache file.
         audioCacheService.setCurrentName("audio_cache.dat");
         audioCacheService.mergeAndLoad(SAVED_CACHE_FILENAME);
      }

      @Override
      public void onServiceDisconnected(ComponentName name)
      {
         cacheBound = false;
         radioState = null;
      }
   };

   /**
    * Creates the adapter on first use and later only swaps its playlist, then restores the saved
    * scroll row. Auto-play runs only when the service is bound and the list exists, so a request
    * made earlier waits for the connection.
    */
   private void refreshList()
   {
      if (recyclerView != null)
      {
         if (recyclerView.getAdapter() == null)
         {
            PlaylistAdapter adapter = new PlaylistAdapter(this,
               this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009889_e17e6cdb63);
            recyclerView.setAdapter(adapter);
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }

         restoreScrollPosition();
         if (playlist != null)
         {
            if (audioService != null)
            {
               if (autoPlayTrackIndex >= 0)
               {
                  Playlist livePlaylist = audioService.getPlaylist();
                  boolean samePlaylist = playlist.isSameAs(livePlaylist);

                  boolean startPlaying = audioService.isStopped();
                  // Auto-play does not interrupt: it starts when the service is stopped, or paused
                  // on a different list. For example, with the service paused on this same list
                  // and index 2 requested, nothing plays and the index is still cleared.
                  if (startPlaying || (audioService.isPaused() && !samePlaylist))
                  {
                     playTrack(autoPlayTrackIndex);
                  }
                  autoPlayTrackIndex = -1;
               }
               else
               {
                  // Without a pending request the method returns here, before autoPlayPending is
                  // cleared below.
                  if (!autoPlayPending)
                  {
                     return;
                  }

                  Playlist livePlaylist = audioService.getPlaylist();
                  boolean samePlaylist = playlist.isSameAs(livePlaylist);
                  boolean startPlaying = audioService.isStopped();
                  if (startPlaying || (audioService.isPaused() && !samePlaylist))
                  {
                     playTrack(0);
                  }
               }

               autoPlayPending = false;
            }
         }
      }
   }

   private void playTrack(int which)
   {
      if (playlist != null)
      {
         // The index is set before the service is told to play, so the playlist handed over
         // already points at the chosen track.
         playlist.setCurrentIndex(which);
      }

      // The item is read from the adapter, so a row index outside the adapter's range gives null
      // and nothing is sent to the service.
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      AudioItem audioItem =
         (adapter != null ? (AudioItem)adapter.getItem(which) : null);
      if (audioItem != null)
      {
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;

            audioService.setAutoPlay(false);
            String action = audioService.getPlayAction();
            Intent startServiceIntent =
               new Intent(action, null, this, audioService.getClass());
            int trackIndex = which;
            startServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);

            startService(startServiceIntent);

            // Clearing the cached title view makes syncPlaybackUi fetch it again and write the new
            // now-playing text.
            trackTitleView = null;
            // When the service is not bound, the same play intent is used to bind, and
            // onServiceConnected then syncs the UI.
            if (!serviceBound)
            {
               serviceBinding = true;
               bindService(
                  startServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
               syncPlaybackUi();
            }
         }
      }
   }

   /**
    * True only when the service and the playlist both exist and the service's list is the same as
    * this one.
    */
   private boolean isPlaylistActive()
   {
      return (audioService != null && playlist != null ?
             playlist.isSameAs(audioService.getPlaylist()) : false);
   }

   /**
    * Does nothing unless the service is playing this list. A position of -1 shows 0:00; while
    * playing, any pending progress update is removed before a new one is posted 1000 ms later, so
    * only one update chain runs at a time.
    */
   private void syncPlaybackUi()
   {
      if (audioService != null)
      {
         if (isPlaylistActive())
         {
            if (audioService.hasCurrentTrack())
            {
               // The title is written only when the view is not cached, which playTrack and onStop
               // force by setting it to null.
               if (trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }

               int pos = audioService.getCurrentPosition();
               String message = (pos != -1 ? TimeFormatter.format(pos) : "0:00");
               setTimeText(message);
               if (audioService.isPlaying())
               {
                  if (currentTimeView != null)
                  {
                     currentTimeView.removeCallbacks(progressUpdater);
                     currentTimeView.postDelayed(progressUpdater, 1000);
                  }
               }
            }
            else
            {
               setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
         }
      }
   }

   /**
    * Only the notification, ringtone and alarm constants are accepted; any other value throws
    * IllegalArgumentException. The callers pass one of those three constants.
    */
   private String getSoundTypeName(int soundType)
   {
      String name = "???";
      switch (soundType)
      {
         case RingtoneManager.TYPE_NOTIFICATION:
         {
            name = getString(R.string.notification_sound);
            break;
         }
         case RingtoneManager.TYPE_RINGTONE:
         {
            name = getString(R.string.ringtone);
            break;
         }
         case RingtoneManager.TYPE_ALARM:
         {
            name = getString(R.string.alarm_sound);
            break;
         }
         default:
         {
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
         }
      }

      return name;
   }

   /**
    * A dialog built here is kept and reused until removeDialog; the progress dialog is removed
    * after each lookup so the next showDialog creates a fresh one and prepares a new lookup.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      switch (id)
      {
         case TRACK_INFO_DIALOG:
         {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater factory = LayoutInflater.from(this);
            int resId = R.layout.audio_track_info;
            // The info view is inflated with no parent because the AlertDialog becomes its
            // container, and the field keeps it for onPrepareDialog.
            trackInfoView = factory.inflate(resId, null);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  showingTrackInfo = false;
               }
            };

            DialogInterface.OnCancelListener cancelListener =
               new DialogInterface.OnCancelListener()
               {
                  @Override
                  public void onCancel(DialogInterface dialog)
                  {
                     showingTrackInfo = false;
                  }
               };

            dialog = builder.a()
               .setView(trackInfoView)
               .a(listener)
               .setOnCancelListener(cancelListener)
               .create();
            break;
         }
         case GETTING_TRACK_INFO:
         {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);

            // Cancelling the progress dialog stops the task with interruption and removes the
            // dialog, and it clears the pending item so it is not saved and restored; without a
            // running task the cancel does nothing more.
            DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  if (trackInfoTask != null)
                  {
                     trackInfoTask.cancel(true);
                     trackInfoTask = null;
                     pendingTrackItem = null;
                     removeDialog(GETTING_TRACK_INFO);
                  }
               }
            };
            progressDialog.setOnCancelListener(listener);
            break;
         }
         default:
         {
            dialog = super.onCreateDialog(id);
            break;
         }
      }

      return dialog;
   }

   /**
    * Share is forced into the action bar when enabled and removed otherwise. The refresh item is
    * kept only when refreshActionPending is set, and a spinner request that came before the menu
    * existed is started here.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (shareMenuEnabled)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (shareItem != null)
            {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }

      if (refreshActionPending)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressStartPending)
         {
            startRefreshSpinner();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(inflater, menu);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onDestroy()
   {
      // The lookup task is cancelled and the service reference dropped before super, so late task
      // results find no pending item.
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      pendingTrackItem = null;
      audioService = null;
      super.onDestroy();
   }

   @Override
   public void onPause()
   {
      // The first fully visible row is stored each time the screen leaves the foreground.
      super.onPause();

      saveScrollPosition();
      retainedInstance = false;
   }

   /**
    * Coming back to an expandable list checks the manager's status: EXPANDED triggers a new
    * expansion, SAVED reloads the file with a one-day limit (86,400,000 ms), and any other status
    * leaves the list as it is.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();

      if (playlistExpandable)
      {
         AdLoader.refresh();
         PlaylistStatus playlistStatus =
            Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.readStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
            return;
         }
         if (playlistStatus == PlaylistStatus.SAVED)
         {
            loadPlaylist(86400000L);
         }
      }
   }

   /**
    * Stores the first fully visible row, with -1 (no row fully visible) written as 0, and, when a
    * list exists, the name of its playback state and its current index. commit writes
    * synchronously, so the values are on disk before onPause returns.
    */
   private void saveScrollPosition()
   {
      if (layoutManager != null)
      {
         int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
         if (firstVisibleItem == -1)
         {
            firstVisibleItem = 0;
         }

         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null)
         {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
               editor.putInt("listIndex", firstVisibleItem);
               if (playlist != null)
               {
                  editor.putString("playerState", playlist.playbackState.name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
               editor.commit();
            }
         }
      }
   }

   /**
    * Scrolls to the row saved by saveScrollPosition, or to row 0 when nothing was saved.
    */
   private void restoreScrollPosition()
   {
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
         int listIndex = preferences.getInt("listIndex", 0);
         if (layoutManager != null)
         {
            layoutManager.scrollToPosition(listIndex);
         }
      }
   }

   /**
    * Binds with the START action and the player-type extra unless a bind is done or under way.
    * Each receiver is registered only while its field is null, and onStop sets the fields back to
    * null, so each start registers each receiver once.
    */
   @Override
   public void onStart()
   {
      super.onStart();

      playerType = PodcastPreferences.getPlayerType(this);

      if (!serviceBound)
      {
         if (!serviceBinding)
         {
            serviceBinding = true;

            Intent startServiceIntent =
               new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            startServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(
               startServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
         }
      }

      if (audioServiceReceiver == null)
      {
         IntentFilter statusIntentFilter = new IntentFilter(
            "com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
         statusIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
         statusIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
         statusIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
         statusIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
         statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null)
         {
            broadcastManager.registerReceiver(audioServiceReceiver, statusIntentFilter);
         }
      }

      if (setRingtoneReceiver == null)
      {
         IntentFilter errorIntentFilter = new IntentFilter(
            "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
         errorIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
         errorIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         setRingtoneReceiver = new SetRingtoneReceiver();
         if (setRingtoneReceiver != null)
         {
            broadcastManager.registerReceiver(setRingtoneReceiver, errorIntentFilter);
         }
      }

      if (playlistManagerReceiver == null)
      {
         IntentFilter playlistIntentFilter = new IntentFilter(
            "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009889_e17e6cdb63" +
            ".PlaylistManager.broadcast" + "." + "PLAYLIST_LOADED");
         playlistIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009889_e17e6cdb63" +
            ".PlaylistManager.broadcast" + "." + "PLAYLIST_NOT_LOADED");
         playlistIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009889_e17e6cdb63" +
            ".PlaylistManager.broadcast" + "." + "PLAYLIST_SAVED");
         playlistIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009889_e17e6cdb63" +
            ".PlaylistManager.broadcast" + "." + "PLAYLIST_EXPANDED");
         playlistIntentFilter.addAction(
            "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009889_e17e6cdb63" +
            ".PlaylistManager.broadcast" + "." + "ERROR");
         playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistManagerReceiver = new PlaylistManagerReceiver();
         if (playlistManagerReceiver != null)
         {
            broadcastManager.registerReceiver(
               playlistManagerReceiver, playlistIntentFilter);
         }
      }

      // The UI sync runs here and again on connect, because audioService may still hold a
      // reference from an earlier start.
      syncPlaybackUi();
   }

   @Override
   public void onStop()
   {
      super.onStop();

      // Saving is skipped while the manager is already saving or expanding, so two writes to the
      // same file are not requested together.
      if (playlistExpandable)
      {
         if (!Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.isSavingOrExpanding(this))
         {
            savePlaylist();
         }
      }

      if (cacheTask != null)
      {
         cacheTask.cancel(true);
         cacheTask = null;
      }

      // Unbinding and unregistering happen only for what was set up; the cleared fields let the
      // next onStart set them up again.
      if (serviceBound)
      {
         unbindService(audioConnection);
         serviceBound = false;
         serviceBinding = false;
      }
      if (audioServiceReceiver != null)
      {
         broadcastManager.unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null)
      {
         broadcastManager.unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null)
      {
         broadcastManager.unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // Blinking and polling start again when the service connects on the next start.
      timeBlinker.stop();
      // The time text is left visible and its progress callbacks removed, so a stop during a blink
      // phase does not leave it hidden.
      if (currentTimeView != null)
      {
         currentTimeView.setVisibility(View.VISIBLE);
         currentTimeView.removeCallbacks(progressUpdater);
      }
      // The cached title view and seek bar are dropped, so later code finds them again through
      // findViewById.
      trackTitleView = null;
      seekBar = null;

      // The spinner is collapsed when the screen stops; an expansion still running brings it back
      // through onCreate or onCreateOptionsMenu.
      stopRefreshSpinner();
   }

   /**
    * The mode is written to the local playlist and to the service's playlist, which may be the
    * same object, and stored by name under PLAYLIST_MODE. Options-menu calls pass a null message,
    * so only the button toggle shows a toast.
    */
   private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message)
   {
      if (playlist != null)
      {
         playlist.shuffleMode = shuffleMode;
      }

      Playlist audioServicePlaylist = null;
      if (audioService != null)
      {
         audioServicePlaylist = audioService.getPlaylist();
      }
      if (audioServicePlaylist != null)
      {
         audioServicePlaylist.shuffleMode = shuffleMode;
      }

      SharedPreferences preferences = getAudioPreferences();
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("PLAYLIST_MODE", shuffleMode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   /**
    * The service is told through setRepeatMode rather than by writing the playlist field, then the
    * local list and the REPEAT_MODE preference are updated. A null or empty message shows no
    * toast.
    */
   private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }

      if (playlist != null)
      {
         playlist.repeatMode = repeatMode;
      }

      SharedPreferences preferences = getAudioPreferences();
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   private void setTrackTitle(String title)
   {
      // The text is kept first so it is saved even when the title view cannot be found.
      statusText = title;
      if (trackTitleView == null)
      {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null)
      {
         trackTitleView.setText(title);
      }
   }

   /**
    * -1 means take the foreground colour from the toolbar theme attribute, keeping the current
    * controlColor when the attribute is missing (id 0); any other value is used as given. The
    * accent colour falls back to controlColor in the same way.
    */
   private void applyThemeColor(int newThemeColor)
   {
      if (newThemeColor == -1)
      {
         int forThemeColor = controlColor;
         int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (theme != 0)
         {
            Context themeColor = ThemeUtils.createThemedContext(this, theme);
            forThemeColor = ThemeUtils.getForegroundColor(themeColor);
         }

         controlColor = forThemeColor;
      }
      else
      {
         controlColor = newThemeColor;
      }

      controlAccentColor = controlColor;
      int accentTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (accentTheme != 0)
      {
         Context themeColor = ThemeUtils.createThemedContext(this, accentTheme);
         controlAccentColor = ThemeUtils.getSecondaryColor(themeColor, controlColor);
      }

      ImageView playImageView = (ImageView)findViewById(R.id.play);
      if (playImageView != null)
      {
         // SRC_IN tinting replaces the icon colour and keeps its alpha; play, pause and stop get
         // controlColor, as do the title and time texts.
         playImageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView pauseImageView = (ImageView)findViewById(R.id.pause);
      if (pauseImageView != null)
      {
         pauseImageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
      }

      TextView trackTitleView = (TextView)findViewById(R.id.track_title);
      if (trackTitleView != null)
      {
         trackTitleView.setTextColor(controlColor);
      }

      TextView timeCurrentView = (TextView)findViewById(R.id.time_current);
      if (timeCurrentView != null)
      {
         timeCurrentView.setTextColor(controlColor);
      }

      ImageView stopImageView = (ImageView)findViewById(R.id.stop);
      if (stopImageView != null)
      {
         stopImageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
      }
   }

   /**
    * The control bar background changes only when a colour other than -1 arrives, while the
    * control tint is applied in every case.
    */
   @Override
   protected final void applyToolbarColors(int forThemeColor, int themeColor)
   {
      if (forThemeColor != -1)
      {
         backgroundColor = forThemeColor;
         LinearLayout controlsLayout =
            (LinearLayout)findViewById(R.id.music_controls);
         if (controlsLayout != null)
         {
            controlsLayout.setBackgroundColor(backgroundColor);
         }
      }

      applyThemeColor(themeColor);
   }

   @Override
   protected void onUserLeaveHint()
   {
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   /**
    * Request codes 1 to 3 are the sound types used by requestStorageAndSet. A granted result
    * applies the sound to the stored track, and the pending request is cleared after every result,
    * including refusals and codes passed to super.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode,
                                          String permissions[],
                                          int[] grantResults)
   {
      switch (requestCode)
      {
         case 1:
         {
            if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               applyAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         }

         case 2:
         {
            if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               applyAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         }

         case 3:
         {
            if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               applyAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
         }

         default:
         {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
         }
      }

      permissionRequestCode = -1;
      pendingTrackIndex = -1;
   }

   /**
    * Second step of the sound-setting flow. With storage permission already granted the sound is
    * applied at once and the request cleared; otherwise the stored code is used as the permission
    * request code so onRequestPermissionsResult can tell which sound type to apply.
    */
   private void requestStorageAndSet(int requestCode, final int trackIndex)
   {
      permissionRequestCode = requestCode;
      pendingTrackIndex = trackIndex;

      if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
         != PackageManager.PERMISSION_GRANTED)
      {
         // When a rationale should be shown, a confirm dialog comes first and its positive button
         // makes the real request; declining or cancelling clears the pending request.
         if (ActivityCompat.shouldShowRequestPermissionRationale(this,
               Manifest.permission.WRITE_EXTERNAL_STORAGE))
         {
            String message = getString(R.string.file_save_permission_request);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  switch (which)
                  {
                     case DialogInterface.BUTTON_POSITIVE:
                     {
                        ActivityCompat.requestPermissions(Shoutcastradio_1614009889_e17e6cdb63.this,
                           new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                           permissionRequestCode);
                        break;
                     }
                     // default sits before the negative case and falls into the same block, so any
                     // button other than positive cancels the request.
                     default:
                     case DialogInterface.BUTTON_NEGATIVE:
                     {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                     }
                  }
               }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  permissionRequestCode = -1;
                  pendingTrackIndex = -1;
               }
            };

            showConfirmDialog(message, listener, cancelListener);
         }
         else
         {
            ActivityCompat.requestPermissions(this,
               new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
               requestCode);
         }
      }
      else
      {
         switch (requestCode)
         {
            case 1:
            {
               applyAsSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
               break;
            }
            case 2:
            {
               applyAsSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
               break;
            }
            case 3:
            {
               applyAsSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
               break;
            }
            default:
            {
               break;
            }
         }

         permissionRequestCode = -1;
         pendingTrackIndex = -1;
      }
   }

   /**
    * Checks in order that external storage is mounted, that a playlist exists, that the index is
    * valid, that the item is not a live stream and, for ringtones only, that the device has
    * telephony. The first failed check shows a long toast; if all pass, SetRingtoneService
    * receives the item, its asset folder and the sound type.
    */
   private void applyAsSystemSound(final int trackIndex, int soundType)
   {
      if (isExternalStorageMounted())
      {
         if (playlist != null)
         {
            AudioItem audioItem =
               (playlist.isValidIndex(trackIndex) ?
                   playlist.getItem(trackIndex) : null);
            if (audioItem != null)
            {
               boolean isLiveStream = audioItem.type.isLiveStream();
               if (!isLiveStream)
               {
                  // Only a ringtone needs telephony. Notification and alarm sounds are
                  // set on any device.
                  if (hasTelephony() || (soundType != RingtoneManager.TYPE_RINGTONE))
                  {
                     // The service is started with an explicit class intent and no action.
                     Intent startServiceIntent =
                        new Intent(this, SetRingtoneService.class);
                     startServiceIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                     startServiceIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                     startServiceIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);

                     startService(startServiceIntent);
                  }
                  else
                  {
                     int resId = R.string.unable_to_set_ringtone_on_wifi;
                     String message = getString(resId);
                     Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                  }
               }
               else
               {
                  String typeName = getSoundTypeName(soundType);
                  int resId = R.string.unable_to_set_live_stream;
                  String message = getString(resId, typeName);
                  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
               }
            }
            else
            {
               int resId = R.string.error_could_not_get_selected_item;
               String message = getString(resId);
               Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            int resId = R.string.error_no_playlist;
            String message = getString(resId);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         String typeName = getSoundTypeName(soundType);
         int resId = R.string.unable_to_set_no_external_storage;
         String message = getString(resId, typeName);
         Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Before API 23 (Marshmallow) there is no separate write-settings grant, so the result is true.
    */
   private boolean canWriteSettings()
   {
      boolean result = true;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
         result = Settings.System.canWrite(this);
      }

      return result;
   }

   /**
    * The time view is looked up on first use and cached; without it the text is dropped.
    */
   private void setTimeText(String formattedTime)
   {
      if (currentTimeView == null)
      {
         currentTimeView =
            (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null)
      {
         currentTimeView.setText(formattedTime);
      }
   }

   /**
    * Refreshes the seek bar and the time every second while the service reports playing, and does
    * not reschedule itself once playback stops, so a pause ends the chain. It posts on the seek
    * bar when that is cached, otherwise on the time view.
    */
   private Runnable progressUpdater = new Runnable()
   {
      @Override
      public void run()
      {
         if (audioService != null)
         {
            if (seekBar != null)
            {
               int pos = audioService.getCurrentPosition();
               // A position of -1 shows 0:00; a real position such as 75,000 is shown through
               // TimeFormatter.
               if (pos != -1)
               {
                  seekBar.setProgress(pos);

                  String message = TimeFormatter.format(pos);
                  setTimeText(message);
               }
               else
               {
                  seekBar.setProgress(pos);

                  String message = "0:00";
                  setTimeText(message);
               }

               if (audioService.isPlaying())
               {
                  seekBar.postDelayed(this, 1000);
               }
            }
            else
            {
               int pos = audioService.getCurrentPosition();
               if (pos != -1)
               {
                  String message = TimeFormatter.format(pos);
                  setTimeText(message);
               }
               else
               {
                  String message = "0:00";
                  setTimeText(message);
               }

               if (audioService.isPlaying())
               {
                  currentTimeView.postDelayed(this, 1000);
               }
            }
         }
      }
   };

   /**
    * The pause button shows only while playing this screen's list, and the play button shows
    * otherwise, so exactly one of the two is visible whenever both exist.
    */
   private void updatePlayPauseButtons(boolean isPlaying)
   {
      boolean psShouldBeVisible = (isPlaying && isPlaylistActive());

      if (playButton == null)
      {
         playButton =
            (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         if (psShouldBeVisible)
         {
            playButton.setVisibility(View.GONE);
         }
         else
         {
            playButton.setVisibility(View.VISIBLE);
         }
      }

      if (pauseButton == null)
      {
         pauseButton =
            (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         if (psShouldBeVisible)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         // One Toast object is reused, so quick repeated taps replace its text instead of queuing
         // more toasts.
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }

   private boolean hasTelephony()
   {
      TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
      // A missing telephony manager counts as telephony present; only a phone type of NONE blocks
      // ringtones.
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * The same listener is given to both buttons and tells them apart by its which argument; the
    * listener shown in this class open the setting or the permission request on positive and clear
    * the pending request otherwise.
    */
   private void showConfirmDialog(String message,
                                  DialogInterface.OnClickListener listener,
                                  DialogInterface.OnCancelListener cancelListener)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      AlertDialog dialog =
         builder.setMessage(message)
            .a(listener)
            .b(listener)
            .setOnCancelListener(cancelListener)
            .create();
      dialog.show();
   }

   // True when the cached copy of a track is present on disk.
   private boolean isCachedFileExisting(String fileName)
   {
      // An empty or null name, or an unbound cache service, counts as not cached without touching
      // the disk.
      return audioCacheService != null && fileName != null && fileName.length() > 0
         && new File(audioCacheService.getFilePath(fileName)).exists();
   }

   // Hands the loaded playlist to the audio service, keeping its current track where possible.
   private void syncServicePlaylist(Playlist newPlaylist)
   {
      // When the service's list is neither equal to the old local list nor the same as the new
      // one, the service keeps its own list and this method returns. Otherwise its current track
      // is looked up in the new list, by item and then by URI, before the new list is handed over
      // with the service's playback state.
      if (audioService != null && newPlaylist != null)
      {
         Playlist audioServicePlaylist = audioService.getPlaylist();
         if (audioServicePlaylist != null)
         {
            Playlist.ensureInitialized();
            if (!audioServicePlaylist.isEqualTo(playlist))
            {
               if (!audioServicePlaylist.isSameAs(newPlaylist))
               {
                  return;
               }

               int index = audioServicePlaylist.getCurrentIndex();
               // The service's index is trusted only if that entry still matches the item actually
               // playing; if not, or if the index is -1, the index is found again from the playing
               // item, staying -1 when nothing is playing.
               if (index == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(index),
                                                  audioService.getCurrentItem()))
               {
                  AudioItem audioItem = audioService.getCurrentItem();
                  if (audioItem != null)
                  {
                     index = newPlaylist.indexOf(audioItem);
                     if (index == -1)
                     {
                        index = newPlaylist.indexOfUri(audioItem.uri);
                     }
                  }
                  else
                  {
                     index = -1;
                  }
               }
               // An index that is not valid in the new list leaves its current index unchanged.
               if (newPlaylist.isValidIndex(index))
               {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            newPlaylist.playbackState = audioService.getPlaybackState();
         }
         audioService.setPlaylist(newPlaylist);
         audioService.playerType = 3;
      }
   }

   /**
    * These static helpers give other classes access to the activity's private members. Most of
    * them return the value they store, so a caller can use the reset inside an expression.
    */
   static PlaylistLoader clearPlaylistLoader(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.radioState = null;
      return null;
   }

   static void fillStreamTrackInfo(Shoutcastradio_1614009889_e17e6cdb63 activity, AudioItem audioItem,
                           ShoutcastInfo info)
   {
      activity.setTrackInfo(audioItem, info);
   }

   static boolean hasCachedFile(Shoutcastradio_1614009889_e17e6cdb63 activity, String fileName)
   {
      return activity.isCachedFileExisting(fileName);
   }

   static String formatTime(int position)
   {
      return TimeFormatter.format(position);
   }

   static void showStreamInfo(Shoutcastradio_1614009889_e17e6cdb63 activity, AudioItem audioItem,
                           ShoutcastInfo info)
   {
      activity.showTrackInfoDialog(audioItem, info);
   }

   static void passPlaylistToService(Shoutcastradio_1614009889_e17e6cdb63 activity, Playlist newPlaylist)
   {
      activity.syncServicePlaylist(newPlaylist);
   }

   static int clearPendingRequestType(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.permissionRequestCode = -1;
      return -1;
   }

   static int clearPendingTrackIndex(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.pendingTrackIndex = -1;
      return -1;
   }

   static int resetTrackInfoScroll(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.trackInfoScrollY = 0;
      return 0;
   }

   static AudioItem clearTrackInfoItem(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.pendingTrackItem = null;
      return null;
   }

   static TrackInfoTask clearTrackInfoTask(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.trackInfoTask = null;
      return null;
   }

   static boolean access$5100()
   {
      return false;
   }

   static boolean access$5400()
   {
      return true;
   }

   static boolean access$5700()
   {
      return true;
   }

   static boolean access$5800()
   {
      return false;
   }

   static Playlist.RepeatMode access$6000()
   {
      return Playlist.RepeatMode.OFF;
   }

   /**
    * Stops blinking only when the time view exists and leaves the text visible, the same end state
    * the Playing broadcast produces.
    */
   static void stopTimeBlinking(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      if (activity.timeBlinker != null && activity.currentTimeView != null)
      {
         activity.timeBlinker.stop();
         activity.currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Finds the seek bar when needed, moves it to 0 and sets the time text to 0:00, as the Stopped
    * broadcast does.
    */
   static void resetSeekProgress(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      if (activity.seekBar == null)
      {
         activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
      }
      if (activity.seekBar != null)
      {
         activity.seekBar.setProgress(0);
      }
      activity.setTimeText("0:00");
   }

   static void startTimeBlinking(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      if (activity.timeBlinker != null)
      {
         activity.timeBlinker.start();
      }
   }

   static int clearAutoPlayTrack(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.autoPlayTrackIndex = -1;
      return -1;
   }

   static boolean clearAutoPlayPending(Shoutcastradio_1614009889_e17e6cdb63 activity)
   {
      activity.autoPlayPending = false;
      return false;
   }

   public class AudioServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         // Every broadcast is ignored unless the service is playing this screen's list, so updates
         // from another list never touch these controls.
         if (isPlaylistActive())
         {
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
            {
               String playbackState = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
               intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
               // Enum.valueOf throws IllegalArgumentException for an unknown state name and
               // NullPointerException when the extra is missing.
               switch (AudioService.PlaybackState.valueOf(playbackState))
               {
                  // Playing syncs the UI, which also restarts the one-second progress updates,
                  // shows the pause button and stops blinking with the time visible.
                  case Playing:
                     syncPlaybackUi();

                     updatePlayPauseButtons(true);

                     if (timeBlinker != null)
                     {
                        if (currentTimeView != null)
                        {
                           timeBlinker.stop();
                           currentTimeView.setVisibility(View.VISIBLE);
                        }
                     }
                     break;

                  // Paused shows the play button and starts the time blinking; the progress chain
                  // ends by itself because the service no longer reports playing.
                  case Paused:
                     updatePlayPauseButtons(false);

                     if (timeBlinker != null)
                     {
                        timeBlinker.start();
                     }
                     break;

                  // Stopped resets the seek bar and time to 0:00, stops blinking and clears a real
                  // title while leaving the no_track placeholder in place.
                  case Stopped:
                  {
                     if (seekBar == null)
                     {
                        seekBar = (SeekBar)findViewById(R.id.seekbar);
                     }
                     if (seekBar != null)
                     {
                        seekBar.setProgress(0);
                     }
                     String message = "0:00";
                     setTimeText(message);
                     updatePlayPauseButtons(false);

                     if (timeBlinker != null)
                     {
                        if (currentTimeView != null)
                        {
                           timeBlinker.stop();
                           currentTimeView.setVisibility(View.VISIBLE);
                        }
                     }

                     if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                     {
                        setTrackTitle("");
                     }
                     break;
                  }
                  // Preparing already shows the pause button and the service's now-playing text,
                  // with the position reset to 0:00.
                  case Preparing:
                  {
                     if (audioService != null)
                     {
                        setTrackTitle(audioService.getNowPlayingText());
                     }
                     updatePlayPauseButtons(true);
                     if (timeBlinker != null)
                     {
                        if (currentTimeView != null)
                        {
                           timeBlinker.stop();
                           currentTimeView.setVisibility(View.VISIBLE);
                        }
                     }
                     if (seekBar != null)
                     {
                        seekBar.setProgress(0);
                     }
                     String message = "0:00";
                     setTimeText(message);
                     break;
                  }

                  default:
                     break;
               }

               // After any state change the rows are redrawn so the adapter can show the new state
               // of the current track.
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
            {
               if (seekBar != null)
               {
                  // The seek position defaults to 0 when the extra is missing and is formatted the
                  // same way whether or not the seek bar is cached.
                  int pos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                  seekBar.setProgress(pos);

                  String message = TimeFormatter.format(pos);
                  setTimeText(message);
               }
               else
               {
                  int pos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                  String message = TimeFormatter.format(pos);
                  setTimeText(message);
               }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
               // An empty text becomes the no_track placeholder. A non-empty text that arrives
               // while the service is stopped and a real title is showing is replaced with an
               // empty title.
               String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
               if (text == null || text.length() == 0)
               {
                  text = getString(R.string.no_track);
               }
               else
               {
                  if (audioService != null)
                  {
                     if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                     {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                           text = "";
                        }
                     }
                  }
               }

               setTrackTitle(text);
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
            {
               // A service error message replaces the title; a missing message leaves the title
               // unchanged.
               String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
               if (errorMessage != null)
               {
                  setTrackTitle(errorMessage);
               }
            }
         }
      }
   }

   public class SetRingtoneReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
         {
            "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
      }
   }

   /**
    * Handles the manager's answers. Loaded and expanded lists replace the local list, keep the
    * current shuffle mode, reset repeat to OFF, are passed to the service and are shown; a failed
    * load starts an expansion; an expansion error stops the spinner.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
         boolean samePlaylist = false;

         if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009889_e17e6cdb63.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
         {
            // samePlaylist is computed before the list is replaced and stays false without a
            // service; a service with no list counts as the same, so it is given the new list
            // below.
            if (audioService != null)
            {
               samePlaylist =
                  (audioService.getPlaylist() != null ?
                      audioService.getPlaylist().isSameAs(playlist) :
                         true);
            }

            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            // The shuffle mode is read before the field is replaced, so the old list's mode
            // carries over to the loaded list.
            Playlist.ShuffleMode shuffleMode = getPlaybackMode();
            Playlist livePlaylist = Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.getCurrentPlaylist();
            if (livePlaylist != null)
            {
               playlist = livePlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncServicePlaylist(playlist);

               refreshList();

               // A freshly loaded list is saved again right away; the expanded branch below does
               // not call savePlaylist here.
               savePlaylist();

               // samePlaylist can be true only when audioService is non-null, since it is set only
               // inside that check.
               if (samePlaylist)
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }

               syncPlaybackUi();

               if (audioService != null && isPlaylistActive())
               {
                  if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                  {
                     if (timeBlinker != null)
                     {
                        timeBlinker.start();
                     }
                  }
               }
            }
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009889_e17e6cdb63.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
         {
            // No usable saved file starts an expansion, which in turn starts the spinner.
            expandPlaylist();
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009889_e17e6cdb63.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
         {
            if (audioService != null)
            {
               samePlaylist = (audioService.getPlaylist() != null ?
                  audioService.getPlaylist().isSameAs(playlist) : true);
            }

            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode shuffleMode = getPlaybackMode();
            Playlist livePlaylist = Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.getCurrentPlaylist();
            if (livePlaylist != null)
            {
               playlist = livePlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncServicePlaylist(playlist);

               refreshList();

               if (samePlaylist)
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }
            }

            // The spinner stops after an expansion even when the manager had no playlist to hand
            // over.
            stopRefreshSpinner();
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009889_e17e6cdb63.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
         {
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009889_e17e6cdb63.PlaylistManager.broadcast.ERROR".equals(action))
         {
            String playlistStatusText = intent.getStringExtra(
               "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
            if (playlistStatusText != null)
            {
               // valueOf throws IllegalArgumentException for a status name it does not know; only
               // ERROR_EXPANDING has an effect, and any other status is ignored.
               PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusText);
               switch (playlistStatus)
               {
                  case ERROR_EXPANDING:
                     stopRefreshSpinner();
                     break;

                  default:
                     break;
               }
            }
         }
      }
   }

   /**
    * Brings the cache service's records for each row in line with the files on disk and the
    * service's playback state, off the UI thread. The activity field must be set before execute,
    * and onPostExecute redraws the rows only when something changed and the task was not
    * cancelled.
    */
   final class CacheSyncTask extends AsyncTask
   {
      Shoutcastradio_1614009889_e17e6cdb63 activity;

      @Override
      protected final Object doInBackground(Object[] args)
      {
         boolean updated = false;

         // Without a playlist or a bound cache service the task changes nothing and returns false.
         if (activity.playlist != null && activity.audioCacheService != null)
         {
            // With caching disabled, fileCached is always false, so every item marked downloaded
            // is reset to not downloaded and DOWNLOADED entries fall back to NONE.
            boolean deferDeletion = CacheSettings.isCacheEnabled();
            boolean deferDownload = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null)
            {
               boolean sameTrack = activity.playlist.isSameAs(
                  activity.audioService.getPlaylist());
               // When the service holds another list, the current item is compared with
               // AudioItem.empty(), so no row counts as the one playing.
               AudioItem nowPlaying =
                  (sameTrack ?
                     activity.audioService.getCurrentItem() :
                     AudioItem.empty());
               int size = activity.playlist.size();
               for (int i = 0; i < size && !isCancelled(); ++i)
               {
                  AudioItem audioItem = activity.playlist.getItem(i);
                  if (audioItem != null)
                  {
                     String uri = audioItem.uri;
                     boolean isCurrent = audioItem.isSameAs(nowPlaying);

                     if (activity.audioCacheService.contains(uri))
                     {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        // A downloaded flag whose file is gone is cleared; a DOWNLOADED state
                        // without the flag becomes downloaded if the file exists and NONE if it
                        // does not.
                        if (cacheItem.downloaded)
                        {
                           boolean fileCached = deferDeletion && activity.isCachedFileExisting(cacheItem.fileName);
                           if (!fileCached)
                           {
                              activity.audioCacheService.setDownloaded(uri, false);
                              updated = true;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                        {
                           boolean fileCached = deferDeletion && activity.isCachedFileExisting(cacheItem.fileName);
                           if (fileCached)
                           {
                              activity.audioCacheService.setDownloaded(uri, true);
                           }
                           else
                           {
                              activity.audioCacheService.setState(uri,
                                 CacheItem.CacheState.NONE);
                           }
                           updated = true;
                        }

                        CacheItem.CacheState state = cacheItem.state;
                        // A QUEUED item starts downloading when auto-download is on, provided it
                        // is downloadable and not a live stream; a row still marked PLAYING or
                        // STREAMING that is not the current track becomes STOPPED.
                        if (deferDownload && state == CacheItem.CacheState.QUEUED)
                        {
                           if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                           {
                              activity.audioCacheService.download(audioItem.uri);
                           }
                        }
                        else if ((state == CacheItem.CacheState.PLAYING ||
                                  state == CacheItem.CacheState.STREAMING) &&
                                  (!sameTrack || !isCurrent))
                        {
                           activity.audioCacheService.setState(uri,
                              CacheItem.CacheState.STOPPED);
                           updated = true;
                        }
                     }

                     // The current row's state follows the service: STREAMING or PLAYING while
                     // playing, PAUSED while paused, and no change when stopped.
                     if (sameTrack && isCurrent)
                     {
                        if (activity.audioService.isPlaying())
                        {
                           if (activity.audioService.isStreaming())
                           {
                              activity.audioCacheService.setState(uri,
                                 CacheItem.CacheState.STREAMING);
                           }
                           else
                           {
                              activity.audioCacheService.setState(uri,
                                 CacheItem.CacheState.PLAYING);
                           }
                           updated = true;
                        }
                        else if (activity.audioService.isPaused())
                        {
                           activity.audioCacheService.setState(uri,
                              CacheItem.CacheState.PAUSED);
                           updated = true;
                        }
                     }
                  }
               }
            }
            else
            {
               // Without a service only the download records are reconciled; playing states are
               // left unchanged.
               int size = activity.playlist.size();
               for (int i = 0; i < size && !isCancelled(); ++i)
               {
                  AudioItem audioItem = activity.playlist.getItem(i);
                  if (audioItem != null)
                  {
                     String uri = audioItem.uri;
                     if (activity.audioCacheService.contains(uri))
                     {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if (!cacheItem.downloaded)
                        {
                           if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                           {
                              boolean fileCached = deferDeletion && activity.isCachedFileExisting(cacheItem.fileName);
                              if (fileCached)
                              {
                                 activity.audioCacheService.setDownloaded(uri, true);
                              }
                              else
                              {
                                 activity.audioCacheService.setState(uri,
                                    CacheItem.CacheState.NONE);
                              }
                              updated = true;
                           }
                        }
                        else
                        {
                           boolean fileCached = deferDeletion && activity.isCachedFileExisting(cacheItem.fileName);
                           if (!fileCached)
                           {
                              activity.audioCacheService.setDownloaded(uri, false);
                              updated = true;
                           }
                        }
                     }
                  }
               }
            }
         }

         return updated;
      }

      @Override
      protected final void onPostExecute(Object result)
      {
         Boolean updated = (Boolean)result;
         // The loop stops early on cancel, and onPostExecute checks cancellation again before
         // redrawing.
         if (!isCancelled() && updated)
         {
            if (activity.recyclerView != null)
            {
               RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
         }
      }

      @Override
      protected final void onCancelled()
      {
      }
   }

}
