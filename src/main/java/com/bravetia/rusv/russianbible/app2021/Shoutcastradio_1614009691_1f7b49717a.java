/*
 * Drives a radio-style playlist screen: a RecyclerView lists the tracks, and the controls send
 * play, pause, stop, next and previous intents to a bound AudioService, whose local broadcasts
 * then update the title, time, seek bar and buttons. The list comes either straight from
 * string-array resources or, when those resources are expandable, from a playlist manager service
 * that loads, expands and saves it as JSON and answers with its own broadcasts. onStart binds the
 * service and registers three receivers, and onStop saves, unbinds and unregisters them. Context
 * menus add track info dialogs, sound setting with permission prompts, sharing and cache
 * downloads.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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

public class Shoutcastradio_1614009691_1f7b49717a extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
   private static boolean firstLaunch = true;

   /**
    * Shared by every instance of this screen; shouldShowAds asks it whether ads are enabled,
    * passing the key "none".
    */
   private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

   /**
    * Set from the binder in audioConnection's onServiceConnected and read by the control handlers.
    * It is null until the first connection and is set to null in onDestroy, but it is not cleared
    * when the service disconnects or when the screen stops.
    */
   private AudioService audioService;

   /**
    * True from onServiceConnected until onServiceDisconnected, or until onStop unbinds; playTrack
    * binds again only while it is false.
    */
   private boolean serviceBound;

   /**
    * Kept as one object because unbindService in onStop must receive the same connection that
    * bindService was given.
    */
   private ServiceConnection audioConnection;

   /**
    * Set when cacheConnection connects. The context-menu download, delete and reset actions call
    * it directly when it is non-null, and otherwise fall back to startService intents aimed at
    * AudioCacheService.
    */
   private AudioCacheService cacheService;

   private boolean cacheBound;

   /**
    * Each receiver field doubles as a registration flag: onStart creates and registers a receiver
    * only while its field is null, and onStop unregisters it and sets the field back to null, so
    * no receiver is registered twice.
    */
   private AudioServiceReceiver audioReceiver;

   /**
    * Registered for the ringtone service's RINGTONE_SET and ERROR actions.
    */
   private SetRingtoneReceiver ringtoneReceiver;

   /**
    * Registered for the playlist manager's loaded, not-loaded, expanded, saved and error
    * broadcasts.
    */
   private PlaylistManagerReceiver playlistReceiver;

   /**
    * Local broadcast manager used for all three registrations, so only broadcasts sent inside this
    * app reach the receivers.
    */
   private LocalBroadcastManager broadcastManager;

   /**
    * Blinks the elapsed-time view while playback of this list is paused. It is started on the
    * Paused state, and stopped on Preparing, Playing and Stopped, each time with the view forced
    * visible.
    */
   private BlinkTimer titleBlinker;

   /**
    * Blink phase: each tick shows the time view when this is true and hides it when false, then
    * flips the value.
    */
   private boolean titleBlinkVisible;

   /**
    * Cached title view. onStop and playTrack set it to null, which makes the next setTrackTitle
    * look it up again and lets updatePlaybackUi refill the title from the service.
    */
   private TextView trackTitleView;
   /**
    * Last text passed to setTrackTitle. It is kept even when no title view exists, so it survives
    * recreation under the "StatusText" key and can be compared with the no_track string.
    */
   private String statusText;

   /**
    * Looked up only by the Stopped broadcast and set to null in onStop; while it is null, the
    * progress code updates only the time text.
    */
   private SeekBar seekBar;
   private TextView timeCurrentView;

   /**
    * Set to null when the cache service disconnects.
    */
   private PlaylistLoader boundHelper;

   // these instance variables are for the track info dialog
   private View trackInfoView;
   /**
    * Vertical scroll of the track info dialog. It is saved only while the dialog shows and is
    * reapplied after the dialog's description is laid out.
    */
   int trackInfoScrollY;
   /**
    * True while the track info dialog is meant to be visible. The dialog's button and cancel
    * handlers clear it, and onPrepareDialog fills the dialog only while it is set.
    */
   boolean showingTrackInfo;
   /**
    * Texts shown by the track info dialog; an empty or null value hides that section's heading,
    * line and text.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched. It is set before the busy dialog is shown, cleared when the
    * result arrives or the fetch is cancelled, and saved as a Parcelable so a recreated screen
    * still knows it.
    */
   AudioItem pendingTrackItem;
   /**
    * Running info task, cancelled when the busy dialog is cancelled and in onDestroy.
    */
   TrackInfoTask trackInfoTask;
   /**
    * URI compared by isNewHtml: a live stream whose URI equals it gets an empty info result
    * instead of a new fetch. Being volatile, a write made on another thread is seen by the main
    * thread.
    */
   volatile String lastBadHtml;

   /**
    * Background colour applied to the controls row by applyToolbarColors.
    */
   private int controlsColor;
   /**
    * Tint for the play, pause and stop icons and for the title and time texts, set by
    * applyToolbarColor.
    */
   private int accentColor;
   /**
    * Secondary colour derived from accentColor and the toolbar theme.
    */
   private int toolbarColor;

   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * This screen's list. onServiceConnected may replace it with the service's own object when the
    * two hold the same tracks, and the playlist manager receiver replaces it with each loaded or
    * expanded list.
    */
   private Playlist playlist;

   /**
    * Set just before bindService, so onStart does not bind again while a connection is still
    * pending; onStop resets it.
    */
   private boolean bindRequested;

   /**
    * Created in the constructor, so it posts to the looper of the thread that constructs the
    * activity. Track info results and failure messages are posted through it.
    */
   private final Handler mainHandler;

   /**
    * One reused toast, so a quick series of shuffle or repeat taps changes the text of the same
    * toast instead of queueing new ones.
    */
   private Toast toast;

   /**
    * Refresh menu item, or null before the menu exists and when the refresh item was removed.
    * While it is null, the spinner is deferred through progressAnimating.
    */
   private MenuItem refreshMenuItem;

   /**
    * Whether the track resources must go through the playlist manager. It is restored from
    * instance state and checked in onRestart and onStop.
    */
   private boolean playlistExpandable;
   /**
    * True when the refresh animation has been asked for but no menu item existed yet;
    * onCreateOptionsMenu starts the animation once the item is there.
    */
   private boolean progressAnimating;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item.
    */
   private boolean needRefreshAction;

   /**
    * Set when the framework asks to retain this instance across a configuration change, and
    * cleared in onPause.
    */
   private boolean retaining;

   /**
    * When true and no specific track was requested, the first track is played once both the list
    * and the service are available.
    */
   private boolean autoPlayPending;

   /**
    * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is consumed
    * by whichever of onServiceConnected and refreshPlaylistView first sees both a playlist and the
    * service.
    */
   private int autoPlayTrack;

   /**
    * Label index for TrackLabels, used for the share text when no track text can be built. It is
    * -1 until onCreate asks TrackLabels for the default.
    */
   int currentIndex;

   protected LinearLayoutManager layoutManager;

   protected RecyclerView recyclerView;

   /**
    * Cancelled and dropped in onStop.
    */
   private Shoutcastradio_1614009691_1f7b49717a.CacheSyncTask cacheSyncTask;

   /**
    * Display rotation captured in onCreate; -1 until then.
    */
   private int displayRotation;

   /**
    * Pending sound request (1 ringtone, 2 notification, 3 alarm), kept together with its track
    * index across the write-settings and storage permission prompts; -1 means none.
    */
   private int pendingRequestType;

   private int pendingTrackIndex;

   /**
    * Re-read from PodcastPreferences on every onStart.
    */
   private PlayerType playerType;

   /**
    * Fixed flags for the track context menu: the ringtone, notification and alarm entries are
    * hidden and share is shown. showShareMenu controls the toolbar share item.
    */
   private boolean showAlarmOption;
   private boolean showNotificationOption;
   private boolean showRingtoneOption;
   private boolean showShareOption;
   private boolean showShareMenu;

   /**
    * Connection for the cache service. On connect it selects and merges cache files; on disconnect
    * it clears cacheBound and boundHelper.
    */
   private ServiceConnection cacheConnection;
   /**
    * Polling runnable created in the constructor; its body decides when it posts itself again.
    */
   private Runnable progressUpdater;

   /**
    * Sets the -1 "none" markers and the default flags, then builds the two service connections,
    * the blink timer, the handler and the polling runnable once per instance, so the same
    * connection objects are available both to bind and later to unbind.
    */
   public Shoutcastradio_1614009691_1f7b49717a()
   {
      currentIndex = -1;
      accentColor = 0xdfffffff;
      toolbarColor = 0xdfffffff;
      cacheBound = false;
      titleBlinkVisible = false;
      pendingRequestType = -1;
      pendingTrackIndex = -1;
      displayRotation = -1;
      autoPlayTrack = -1;
      playerType = PlayerType.STREAM;
      showAlarmOption = false;
      showNotificationOption = false;
      showRingtoneOption = false;
      showShareOption = true;
      showShareMenu = true;
      toast = null;
      serviceBound = false;
      bindRequested = false;

      audioConnection = new ServiceConnection()
      {
         @Override
         public void onServiceConnected(ComponentName className, IBinder binder)
         {
            // The binder must be a ServiceBinder; its serviceReference yields the running
            // AudioService.
            ServiceBinder serviceBinder = (ServiceBinder) (binder);
            Shoutcastradio_1614009691_1f7b49717a.this.audioService = ((AudioService) (serviceBinder.serviceReference.get()));
            serviceBound = true;

            isRadioPlayer();

            // Update UI from existing service state
            updatePlaybackUi();

            // the service may still be paused from an earlier visit, so blink the time
            if (Shoutcastradio_1614009691_1f7b49717a.this.audioService != null && isCurrentPlaying() &&
                Shoutcastradio_1614009691_1f7b49717a.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
               if (titleBlinker != null)
               {
                  titleBlinker.start();
               }
            }

            // if the service already holds a list with the same songs, keep using it
            if (playlist != null && audioService != null)
            {
               // A null or empty service list gets ours. An equivalent list replaces ours, so the
               // screen and the service share one object, including its current index. A different
               // non-empty list is left untouched, so playback started elsewhere continues.
               Playlist serviceList = audioService.getPlaylist();

               if (serviceList == null || serviceList.size() == 0)
               {
                  // push our own list to the service since it has none
                  audioService.setPlaylist(playlist);
                  // Each setPlaylist call in this class is followed by this same assignment.
                  audioService.playerType = 3;
                  audioService.setAutoPlay(isCacheEnabled());
               }
               else
               {
                  if (playlist.isSameAs(serviceList) == true)
                  {
                     // lists are the same so we can use the service's list
                     playlist = serviceList;

                     audioService.playerType = 3;
                     audioService.setAutoPlay(isCacheEnabled());
                     isCacheEnabled();

                     // we need to rebind the playlist in the adapter
                     PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

                     if (adapter != null)
                     {
                        adapter.setPlaylist(serviceList);
                     }
                  }
               }

               isCacheEnabled();

               // A specific requested track wins over autoPlayPending: it is played and both flags
               // are cleared. The return then skips the first-track branch, so refreshPlaylistView
               // will not start the track again.
               if (autoPlayTrack >= 0)
               {
                  // AutoPlayTrack is the track the user wants to listen to, so play it now
                  playTrack(autoPlayTrack);
                  autoPlayTrack = -1;
                  autoPlayPending = false;
                  return;
               }

               if (autoPlayPending)
               {
                  // Autoplay was requested so we autoplay the first track
                  playTrack(0);
                  autoPlayPending = false;
               }
            }
         }

         @Override
         public void onServiceDisconnected(ComponentName className)
         {
            // Only the flag changes; audioService keeps its last value until onDestroy, and the
            // next playTrack rebinds because serviceBound is false.
            serviceBound = false;
         }
      };

      cacheConnection = new ServiceConnection()
      {
         @Override
         public void onServiceConnected(ComponentName className, IBinder binder)
         {
            ServiceBinder serviceBinder = (ServiceBinder)(binder);
            Shoutcastradio_1614009691_1f7b49717a.this.cacheService = ((AudioCacheService)(serviceBinder.serviceReference.get()));
            cacheBound = true;

            // The name "audio_cache.dat" is set first, and then this screen's own cache file is
            // passed to mergeAndLoad.
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614009691_1f7b49717a_cache.dat");

            isCacheEnabled();
         }

         @Override
         public void onServiceDisconnected(ComponentName className)
         {
            cacheBound = false;
            boundHelper = null;

            isCacheEnabled();
         }
      };

      titleBlinker = new BlinkTimer(new Runnable()
      {
         @Override
         public void run()
         {
            // Does nothing until setTimeText has found the time view.
            if (timeCurrentView != null)
            {
               if (titleBlinkVisible == true)
               {
                  timeCurrentView.setVisibility(View.VISIBLE);
               }
               else
               {
                  timeCurrentView.setVisibility(View.INVISIBLE);
               }

               // Example: starting from false, the first tick hides the time, the second shows it,
               // and so on until the timer stops.
               titleBlinkVisible = !titleBlinkVisible;
            }
         }
      });

      mainHandler = new Handler();

      progressUpdater = new Runnable()
      {
         @Override
         public void run()
         {
            // Posts itself again every 1000 ms only while the service reports isPlaying, so
            // pausing or stopping ends the chain and updatePlaybackUi starts it again. A position
            // of -1 means no position is known and shows "0:00".
            if (audioService != null)
            {
               if (seekBar != null)
               {
                  int position = audioService.getCurrentPosition();

                  if (position != -1)
                  {
                     seekBar.setProgress(position);
                     setTimeText(TimeFormatter.format(position));
                  }
                  else
                  {
                     seekBar.setProgress(position);
                     setTimeText("0:00");
                  }

                  if (audioService.isPlaying() == true)
                  {
                     seekBar.postDelayed(progressUpdater, 1000);
                  }
               }
               else
               {
                  // Without a seek bar, the time view carries the repost, since setTimeText has
                  // just looked it up.
                  isRadioPlayer();

                  int position = audioService.getCurrentPosition();

                  if (position != -1)
                  {
                     setTimeText(TimeFormatter.format(position));
                  }
                  else
                  {
                     setTimeText("0:00");
                  }

                  if (audioService.isPlaying() == true)
                  {
                     timeCurrentView.postDelayed(progressUpdater, 1000);
                  }
               }
            }
         }
      };
   }

   /**
    * Brings the title, time and play/pause buttons in line with the service, but only when the
    * service is playing this screen's list; otherwise the controls are left as they are.
    */
   private void updatePlaybackUi()
   {
      if (audioService != null && isCurrentPlaying())
      {
         if (audioService.hasCurrentTrack())
         {
            // The title is fetched from the service again only after onStop or playTrack dropped
            // the cached view, so a title set by a broadcast is not overwritten on each call.
            if (trackTitleView == null)
            {
               setTrackTitle(audioService.getNowPlayingText());
            }

            int position = audioService.getCurrentPosition();
            setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

            if ((audioService.isPlaying() == true) && (timeCurrentView != null))
            {
               // Removing before posting keeps exactly one polling chain, even when this method
               // runs many times in a row.
               timeCurrentView.removeCallbacks(progressUpdater);
               timeCurrentView.postDelayed(progressUpdater, 1000);
            }
         }
         else
         {
            setTimeText("0:00");
         }

         // isPlaying decides which of play and pause is shown.
         updatePlayPause(audioService.isPlaying());
      }
   }

   /**
    * Inner class defining how to process the broadcasts from the Audio Service
    */
   public class AudioServiceReceiver extends BroadcastReceiver
   {
      /**
       * Defines how to respond to the various states passed by the service
       */
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         // if we're not playing, then any service activity is for some other screen so ignore it
         if (isCurrentPlaying() == false)
         {
            return;
         }

         // The state arrives as an enum name. Enum.valueOf throws IllegalArgumentException for an
         // unknown name and NullPointerException when the extra is missing.
         if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action) == true)
         {
            String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
            intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

            AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(stateName);

            switch (audioState)
            {
               // A new track is starting: show its title, show pause, reset the seek bar and time
               // to zero, and end any blinking left from a pause with the time forced visible.
               case Preparing:

                  if (audioService != null)
                  {
                     setTrackTitle(audioService.getNowPlayingText());
                  }

                  updatePlayPause(true);

                  if (titleBlinker != null && timeCurrentView != null)
                  {
                     titleBlinker.stop();
                     timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  if (seekBar != null)
                  {
                     seekBar.setProgress(0);
                  }

                  setTimeText("0:00");
                  break;

               // updatePlaybackUi restarts the polling runnable, which ended when playback was
               // paused or stopped.
               case Playing:
                  isPodcastPlayer();
                  isRadioPlayer();
                  updatePlaybackUi();
                  updatePlayPause(true);

                  if (titleBlinker != null && timeCurrentView != null)
                  {
                     titleBlinker.stop();
                     timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  break;

               // Shows play and blinks the time until a later state stops the timer.
               case Paused:
                  updatePlayPause(false);

                  if (titleBlinker != null)
                  {
                     titleBlinker.start();
                  }
                  break;

               case Stopped:

                  // The seek bar may have been dropped in onStop, so it is looked up again here.
                  if (seekBar == null)
                  {
                     seekBar = ((SeekBar) findViewById(R.id.seekbar));
                  }

                  if (seekBar != null)
                  {
                     seekBar.setProgress(0);
                  }

                  setTimeText("0:00");
                  updatePlayPause(false);

                  if (titleBlinker != null && timeCurrentView != null)
                  {
                     titleBlinker.stop();
                     timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  // After a stop the title is cleared, except when it already shows the no_track
                  // message, which stays visible.
                  if (statusText != null)
                  {
                     if (statusText.equals(getString(R.string.no_track)) == false)
                     {
                        setTrackTitle("");
                     }
                  }
                  break;

               default:
                  break;
            }

            // update the list view so items with errors get updated
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
               adapter.notifyDataSetChanged();
         }
         else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action) == true)
         {
            // The service sends the new position in SEEK_POSITION; a missing extra reads as 0. The
            // time text is updated even without a seek bar.
            if (seekBar != null)
            {
               int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
               seekBar.setProgress(position);
               setTimeText(TimeFormatter.format(position));
            }
            else
            {
               isRadioPlayer();
               int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
               setTimeText(TimeFormatter.format(position));
            }
         }
         else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) == true)
         {
            showsNowPlayingText();
            String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

            // Empty or missing text shows no_track. Example: a broadcast of "Song" arriving after
            // a stop, while the title reads "Song", leaves the title as "", matching the Stopped
            // handling.
            if (text != null && text.length() != 0)
            {
               // after a stop we keep our current display instead of the service's text
               if (audioService != null)
               {
                  AudioService.PlaybackState audioState = audioService.getPlaybackState();
                  boolean didStop = audioState == AudioService.PlaybackState.Stopped;

                  if (didStop == true)
                  {
                     if (statusText != null)
                     {
                        if (statusText.equals(getString(R.string.no_track)) == false)
                        {
                           text = "";
                        }
                     }
                  }
               }
            }
            else
            {
               text = getString(R.string.no_track);
            }

            setTrackTitle(text);
         }
         else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action) == true)
         {
            // nothing to do here
         }
         else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action) == true)
         {

            // Only a non-null error message replaces the title.
            String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

            if (errorMessage != null)
            {
               setTrackTitle(errorMessage);
            }
         }
      }
   }

   /**
    * The playlist is handed over through the manager's static setter before the SAVE intent is
    * started, so the list is in place before the manager handles the intent; the FILENAME extra
    * names the JSON file.
    */
   private void savePlaylist()
   {
      Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.SAVE",
         null,
         this,
         Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.class);
      intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009691_1f7b49717a_playlist.json");

      // hand the playlist to be saved to the playlist manager
      Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.setCurrentPlaylist(playlist);

      startService(intent);
   }

   /**
    * Builds "title (artist, album, year)" from the non-empty parts and appends the URI after a
    * space when the item has a shareable URI. Without a title it falls back to the URI alone, and
    * the result is formatted into the listening_to string. Example: title "Song", artist "Band",
    * year "1999" and no album give "Song (Band, 1999)", while a title "Song" alone gives "Song".
    */
   private String buildNowPlayingText(AudioItem audioItem)
   {
      String nowPlaying = "";

      if (audioItem != null)
      {
         String title = audioItem.title;
         boolean hasTitle = (title != null && title.length() > 0);

         if (hasTitle == true)
         {
            String artist = audioItem.artist;
            String album = audioItem.album;
            String year = audioItem.year;

            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);

            if (hasArtist == true || hasAlbum == true || hasYear == true)
            {
               nowPlaying = title + " (";

               if (hasArtist == true)
               {
                  nowPlaying += artist;

                  if (hasAlbum == true)
                  {
                     nowPlaying += ", " + album;
                  }

                  if (hasYear == true)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasAlbum == true)
               {
                  nowPlaying += album;

                  if (hasYear == true)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasYear == true)
               {
                  nowPlaying += year;
               }

               nowPlaying += ")";
            }
            else
            {
               nowPlaying = title;
            }

            // if it's a podcast, add the URL
            if (audioItem.hasShareableUri() == true)
            {
               String source = audioItem.uri;

               if (nowPlaying.length() > 0)
               {
                  nowPlaying += " ";
               }

               nowPlaying += source;
            }
         }
         else
         {
            // if there is no title, then use the URL
            String source = audioItem.uri;

            if (source != null && source.length() > 0)
            {
               nowPlaying = audioItem.uri;
            }
         }
      }

      // With a null item, or an item with neither title nor URI, the listening_to string is
      // formatted with an empty string.
      return getString(R.string.listening_to, nowPlaying);
   }

   /**
    * Asks the playlist manager to load the saved JSON list, passing maxAgeMilliSecs for it to
    * judge the file's age; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMilliSecs)
   {
      Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.LOAD",
          null,
          this,
          Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.class);
      intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009691_1f7b49717a_playlist.json");
      intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);

      startService(intent);
   }

   /**
    * Inner class defining how to process the messages from the playlist manager
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         // LOADED: adopt the manager's list, reconcile it with the service, redraw, save it back
         // and refresh the controls.
         if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) == true)
         {
            Playlist temp;
            boolean samePlaylist = false;

            if (audioService != null)
            {
               // Compared against the old list before it is replaced, and a service with no list
               // counts as the same. samePlaylist can only be true when audioService is non-null,
               // which the push below relies on.
               samePlaylist = (audioService.getPlaylist() == null) ? true : audioService.getPlaylist().isSameAs(playlist);
            }

            // Both modes are read before the list changes. Repeat is reset to defaultRepeatMode,
            // which returns OFF, and shuffle carries over from the old list, the service, or
            // SEQUENTIAL.
            Playlist.RepeatMode mode = defaultRepeatMode();
            Playlist.ShuffleMode shuffle = currentShuffleMode();

            // The manager publishes its list through a static getter; a null result leaves the
            // screen unchanged.
            if ((temp = Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.getCurrentPlaylist()) != null)
            {
               playlist = temp;
               playlist.repeatMode = mode;
               playlist.shuffleMode = shuffle;

               applyPlaylistToService(playlist);
               refreshPlaylistView();
               savePlaylist();

               if (samePlaylist == true)
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }

               isPodcastPlayer();
               isRadioPlayer();
               updatePlaybackUi();

               if (audioService != null && isCurrentPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
               {
                  if (titleBlinker != null)
                  {
                     titleBlinker.start();
                  }
               }

               isCacheEnabled();
            }
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) == true)
         {
            // No saved list could be used, so the manager rebuilds the list from resources;
            // PLAYLIST_EXPANDED or ERROR follows.
            expandPlaylist();
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) == true)
         {
            // Same adoption as for LOADED, but without savePlaylist, because expandPlaylist
            // already asks the manager to save after expanding. The refresh animation stops even
            // when no list came back.
            Playlist temp;
            boolean samePlaylist = false;

            if (audioService != null)
            {
               samePlaylist = (audioService.getPlaylist() == null) ? true : audioService.getPlaylist().isSameAs(playlist);
            }

            Playlist.RepeatMode mode = defaultRepeatMode();

            Playlist.ShuffleMode shuffle = currentShuffleMode();

            if ((temp = Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.getCurrentPlaylist()) != null)
            {
               playlist = temp;
               playlist.repeatMode = mode;
               playlist.shuffleMode = shuffle;

               applyPlaylistToService(playlist);
               refreshPlaylistView();

               if (samePlaylist == true)
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }

               isCacheEnabled();
            }

            stopRefreshAnimation();
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)==true)
         {
            // nothing to do here
         }
         else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.ERROR".equals(action)==true)
         {
            // The status arrives as an enum name, and valueOf throws for an unknown name. Only
            // ERROR_EXPANDING has an effect, which is to stop the refresh spinner.
            String statusString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");

            if (statusString != null)
            {
               PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);

               switch (playlistStatus)
               {
                  case ERROR_EXPANDING:
                     stopRefreshAnimation();
                     break;

                  default:
                     break;
               }
            }
         }
      }

      /**
       * Hands the new playlist to the audio service, keeping the service's current track
       * when the service is playing an equivalent list
       */
      private void applyPlaylistToService(Playlist targetPlaylist)
      {
         // Callers assign playlist to the target first, so the isEqualTo check compares the
         // service's list with the new list. When the two differ but hold the same tracks, the
         // service's current track is located in the new list, first by item and then by URI.
         // Example: if the service list's index 2 no longer matches the service's current item,
         // and that item sits at index 5 of the new list, then index 5 becomes current.
         if (audioService != null && targetPlaylist != null)
         {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
               Playlist.ensureInitialized();

               if (servicePlaylist.isEqualTo((Object) playlist) == false)
               {
                  if (servicePlaylist.isSameAs(targetPlaylist) == false)
                  {
                     // A different set of tracks is left alone: the service keeps its list and
                     // state untouched.
                     return;
                  }

                  int index = servicePlaylist.getCurrentIndex();

                  if (index == -1 || AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()) == false)
                  {
                     AudioItem currentItem = audioService.getCurrentItem();

                     if (currentItem != null)
                     {
                        index = targetPlaylist.indexOf(currentItem);

                        if (index == -1)
                        {
                           index = targetPlaylist.indexOfUri(currentItem.uri);
                        }
                     }
                     else
                     {
                        index = -1;
                     }
                  }

                  // An index of -1, or any index outside the list, leaves the new list's current
                  // index unchanged.
                  if (targetPlaylist.isValidIndex(index))
                  {
                     targetPlaylist.setCurrentIndex(index);
                  }
               }

               // The new list takes the service's playback state, so its rows show that state.
               targetPlaylist.playbackState = audioService.getPlaybackState();
            }

            // Reached whenever the service exists and a target is given, unless the early return
            // above was taken; a service without a list simply gets this one.
            audioService.setPlaylist(targetPlaylist);
            audioService.playerType = 3;
         }
      }
   }

   /**
    * Inner class defining how to process the broadcasts from the Audio Cache Service
    */
   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      /**
       * Defines how to respond to the various states passed by the service
       */
      @Override
      public void onReceive(Context context, Intent intent)
      {
         isCacheEnabled();
      }
   }

   /**
    * Inner class defining how to process the broadcasts from the Set Ringtone Service
    */
   public class SetRingtoneReceiver extends BroadcastReceiver
   {
      /**
       * Defines how to respond to the various states passed by the service
       */
      @Override
      public void onReceive(Context context, Intent intent)
      {
         // Neither result of the ringtone service changes this screen.
         String action = intent.getAction();

         if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action) == true)
         {
            // nothing to do here
         }
         else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action) == true)
         {
            // nothing to do here
         }
      }
   }

   /**
    * returns true only when the audio service is playing this activity's playlist
    */
   private boolean isCurrentPlaying()
   {
      // False whenever the service or the playlist is missing; otherwise the answer comes from
      // playlist.isSameAs on the service's list.
      boolean playing = false;

      if ((audioService != null) && (playlist != null))
      {
         playing = playlist.isSameAs(audioService.getPlaylist());
      }

      return playing;
   }

   /**
    * Display a toast with the specified text
    */
   private void showToast(String text)
   {
      // Empty or null text shows nothing; the single toast is created once and shown again with
      // each new text.
      if (text != null && text.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (toast != null)
         {
            toast.setText(text);
            toast.show();
         }
      }
   }

   /**
    * Sets the shuffle mode for the service and the playlist (assuming it's set). Includes
    * saving the change to the shared preferences
    */
   private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText)
   {
      // Writes the mode directly into both this screen's list and the service's list, then stores
      // its enum name under PLAYLIST_MODE with commit, which writes synchronously.
      if (playlist != null)
      {
         playlist.shuffleMode = shuffleMode;
      }

      Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

      if (servicePlaylist != null)
      {
         servicePlaylist.shuffleMode = shuffleMode;
      }

      SharedPreferences prefs = getAudioPrefs();

      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putString("PLAYLIST_MODE", shuffleMode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0)
      {
         showToast(toastText);
      }
   }

   /**
    * Sets the repeat mode for the service and the playlist (assuming it's set). Includes
    * saving the change to the shared preferences
    */
   private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText)
   {
      // The service is told through setRepeatMode, unlike shuffle, which is written into its list;
      // the enum name is stored under REPEAT_MODE.
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }

      if (playlist != null)
      {
         playlist.repeatMode = repeatMode;
      }

      SharedPreferences prefs = getAudioPrefs();

      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0)
      {
         showToast(toastText);
      }
   }

   /**
    * The callers' listeners switch on the which argument and treat anything other than
    * BUTTON_POSITIVE, as well as any cancel, as a refusal that clears the pending sound request.
    */
   private void showConfirmDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel)
   {
      new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(onClick).b(onClick).setOnCancelListener(onCancel).create().show();
   }

   @Override
   public void onClick(View v)
   {
      if (v != null)
      {
         int id = v.getId();

         // Play pushes this screen's list to the service, then starts the play action with the
         // list's current index, or 0 when there is no list. startService keeps the service
         // running after the screen unbinds.
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.playerType = 3;
               Intent intent = new Intent(audioService.getPlayAction(),
                   null,
                   this,
                   audioService.getClass());
               intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
               startService(intent);

               radioEventName();
               getString(R.string.Shoutcastradio_1614009691_1f7b49717a_activity_title);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getPauseAction(),
                   null,
                   this,
                   audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(),
                   null,
                   this,
                   audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.prev)
         {
            // When the service plays this list, the service moves the track; otherwise only the
            // selection in the local list moves until play is pressed. isCurrentPlaying being true
            // also guarantees that audioService is non-null.
            if (isCurrentPlaying() == true)
            {
               // send the previous action to the service
               Intent intent = new Intent(audioService.getPreviousAction(),
                   null,
                   this,
                   audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               // move the selection in the list until the user clicks play
               playlist.moveToPrevious();

               // we need to update the UI now since no one else is going to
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
         else if (id == R.id.next)
         {
            if (isCurrentPlaying() == true)
            {
               // send the next action to the service
               Intent intent = new Intent(audioService.getNextAction(),
                   null,
                   this,
                   audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               // move the selection in the list until the user clicks play
               playlist.moveToNext(Playlist.AdvanceReason.MANUAL);

               // we need to update the UI now since no one else is going to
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
         else if (id == R.id.indicator_shuffle)
         {
            // Any mode other than SEQUENTIAL switches to SEQUENTIAL, and SEQUENTIAL switches to
            // SHUFFLE.
            Playlist.ShuffleMode shuffle = currentShuffleMode();

            if (shuffle == Playlist.ShuffleMode.SEQUENTIAL)
            {
               setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat)
         {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no list the cycle starts
            // from OFF.
            Playlist.RepeatMode repeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (repeat)
            {
               case OFF:
                  setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;

               case ONE_TRACK:
                  setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;

               case ALL_TRACKS:
                  setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;

               default:
                  break;
            }
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      // Dialog 2 shows track info and dialog 3 is the busy spinner. As managed dialogs, each is
      // created once per id until removeDialog, and is filled each time in onPrepareDialog.
      Dialog dialog = null;

      switch (id)
      {
         case 2: // track info dialog
            // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
            // fields and its scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this)
               .a()
               .setView(trackInfoView)
               .a(new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                     showingTrackInfo = false;
                  }
               })
               .setOnCancelListener(new DialogInterface.OnCancelListener()
               {
                  @Override
                  public void onCancel(DialogInterface dialog)
                  {
                     showingTrackInfo = false;
                  }
               })
               .create();

            break;

         case 3: // track info busy dialog
            ProgressDialog pd = new ProgressDialog(this);

            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);

            pd.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  // Cancelling the spinner stops the info task and removes the dialog, so the next
                  // request builds a fresh one; with no task running, the dialog is simply
                  // cancelled.
                  if (trackInfoTask != null)
                  {
                     trackInfoTask.cancel(true);
                     trackInfoTask = null;
                     pendingTrackItem = null;
                     Shoutcastradio_1614009691_1f7b49717a.this.removeDialog(3);
                  }
               }
            });
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return dialog;
   }

   /**
    * Sets up the controls and the playlist
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      broadcastManager = LocalBroadcastManager.getInstance(this);

      setActivityTitle(R.string.Shoutcastradio_1614009691_1f7b49717a_activity_title);

      // The controls row is a ViewStub replaced by radio_controls; NO_ID keeps the id written in
      // that layout on the inflated view.
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

      if (stub != null)
      {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();

         if (inflated == null)
         {
            stub.setVisibility(View.GONE);
         }
      }

      // The buttons are looked up once here, and updatePlayPause looks them up again lazily if
      // they are still null.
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

      recyclerView = (RecyclerView)findViewById(R.id.recycler);
      // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
      recyclerView.setHasFixedSize(true);

      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      Intent intent;

      // A new instance starts at -1, so the default label index is fetched once per instance.
      if (currentIndex == -1)
      {
         currentIndex = TrackLabels.getDefaultIndex(this);
      }

      boolean restartTrackInfo = false;

      // restore the track info dialog state
      if (savedInstanceState != null)
      {
         // The keys here must match those written in onSaveInstanceState.
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = savedInstanceState.getString("LastBad7Html");

         pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         // A non-null saved item means a track info fetch was under way, which forces a zero max
         // age for the playlist load below.
         restartTrackInfo = (pendingTrackItem != null);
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

         progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      intent = getIntent();

      // The auto-play index is read only on a fresh start, so a recreated screen does not play the
      // track again.
      if (intent != null && savedInstanceState == null)
      {
         autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
         intent.getBooleanExtra("fromNotification", false);
      }

      autoPlayPending = false;

      // When the manager reports that it is not loading, this screen decides how to obtain the
      // list. Otherwise it only recomputes the flags on a fresh start and resumes the spinner if
      // an expansion is running.
      boolean playlistAvailable = Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.isLoading(this);

      if (playlistAvailable == false)
      {
         playlistExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1614009691_1f7b49717a_track_types,
            R.array.Shoutcastradio_1614009691_1f7b49717a_track_files);

         if (playlistExpandable == true)
         {
            needRefreshAction = true;

            // a saved list older than a day is reloaded unless the track info is being shown
            long maxAge = (showingTrackInfo == false) && (restartTrackInfo == false) ? (24 * 60 * 60 * 1000) : 0;
            // 24 * 60 * 60 * 1000 = 86,400,000 ms; the playlist receiver picks up the result.
            loadPlaylist(maxAge);
         }
         else
         {
            // Non-expandable resources are built in place from the same four arrays that
            // expandPlaylist hands to the manager, with repeat OFF and the current shuffle mode.
            Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

            builder.assetFolder = "Shoutcastradio_1614009691_1f7b49717a/radio_playlist_120";

            builder = builder.loadFromResources(this,
               R.array.Shoutcastradio_1614009691_1f7b49717a_track_files,
               R.array.Shoutcastradio_1614009691_1f7b49717a_track_titles,
               R.array.Shoutcastradio_1614009691_1f7b49717a_track_descriptions,
               R.array.Shoutcastradio_1614009691_1f7b49717a_track_types);

            builder.source = Playlist.PlaylistSource.AUTOMATIC;
            builder.shuffleMode = currentShuffleMode();
            builder.repeatMode = Playlist.RepeatMode.OFF;
            builder.ownerClassName = this.getClass().getName();

            // refreshPlaylistView then creates the adapter and may start an auto-play.
            playlist = builder.build();

            refreshPlaylistView();
         }
      }
      else
      {
         if (savedInstanceState == null)
         {
            playlistExpandable = Playlist.isExpandable(this,
               R.array.Shoutcastradio_1614009691_1f7b49717a_track_types,
               R.array.Shoutcastradio_1614009691_1f7b49717a_track_files);

            needRefreshAction = playlistExpandable;
         }

         if (Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.isExpanding(this) == true)
         {
            startRefreshAnimation();
         }
      }

      // bind the activity volume buttons to the audio stream and not the phone ringer
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      // The banner is loaded here, and again whenever loadAds is called.
      LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
      AdLoader.loadBannerAd(this, adLayout);

      // save the display rotation
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      if (display != null)
      {
         displayRotation = display.getRotation();
      }

      // An argument of -1 makes applyToolbarColor take the theme's colour.
      applyToolbarColor(-1);
   }

   /**
    * Returns "radio_event".
    */
   private static String radioEventName()
   {
      return "Radio".toLowerCase() + "_event";
   }

   /**
    * Negative indexes from the adapter are ignored.
    */
   @Override
   public final void onTrackClick(int index)
   {
      if (index >= 0)
      {
         // start the audio service with the designated position in the list
         playTrack(index);

         radioEventName();
         getString(R.string.Shoutcastradio_1614009691_1f7b49717a_activity_title);
      }
   }

   /**
    * A bgColor of -1 keeps the current row colour. textColor is passed on, where -1 means the
    * theme colour.
    */
   @Override
   protected final void applyToolbarColors(int bgColor, int textColor)
   {
      if (bgColor != -1)
      {
         controlsColor = bgColor;

         LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
         if (layout != null)
         {
            layout.setBackgroundColor(controlsColor);
         }
      }

      applyToolbarColor(textColor);
   }

   private void applyToolbarColor(int customColor)
   {
      // An argument of -1 means the foreground colour of the toolbar theme is used; when the theme
      // attribute is missing, accentColor keeps its previous value.
      if (customColor == -1)
      {
         int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

         if (resId != 0)
         {
            // take the icon color from the toolbar style
            customColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, resId));
            accentColor = customColor;
         }
      }
      else
      {
         accentColor = customColor;
      }

      toolbarColor = accentColor;

      // toolbarColor is derived from accentColor only when the toolbar theme exists; otherwise it
      // equals accentColor.
      int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

      if (resId != 0)
      {
         toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, resId), accentColor);
      }

      // The same accent tints the play, pause and stop icons and the title and time texts; missing
      // views are skipped.
      ImageView imageView = (ImageView)findViewById(R.id.play);

      if (imageView != null)
      {
         imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }

      imageView = (ImageView)findViewById(R.id.pause);

      if (imageView != null)
      {
         imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }

      TextView t = (TextView)findViewById(R.id.track_title);

      if (t != null)
      {
         t.setTextColor(accentColor);
      }

      t = (TextView)findViewById(R.id.time_current);

      if (t != null)
      {
         t.setTextColor(accentColor);
      }

      imageView = (ImageView)findViewById(R.id.stop);

      if (imageView != null)
      {
         imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }
   }

   @Override
   protected final void setContentLayout()
   {
      setContentView(R.layout.audio_main);
   }

   @Override
   public final void loadAds()
   {
      super.loadAds();

      LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
      AdLoader.loadBannerAd(this, adLayout);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance()
   {
      // keep track of the fact that we're retaining this activity instance
      retaining = true;

      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      // The pending item is written only when set, so onCreate reads null otherwise.
      if (pendingTrackItem != null)
      {
         outState.putParcelable("GettingTrackInfo", pendingTrackItem);
      }

      outState.putString("LastBad7Html", lastBadHtml);

      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      // if the track info is open, we need to save the scroll position
      if (showingTrackInfo == true && trackInfoView != null)
      {
         // Without an open dialog no scroll key is written, and onCreate then reads the default 0.
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);

      // progressAnimating is saved so that a spinner still pending when the screen went away
      // starts again once the new menu is built.
      outState.putBoolean("StartProgressWhenActionReady", progressAnimating);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onUserLeaveHint()
   {
   }

   /**
    * Perform functions to run when starting the activity
    */
   @Override
   public void onStart()
   {
      super.onStart();

      // if the user has changed the player type in the settings activity, then react now
      playerType = PodcastPreferences.getPlayerType(this);

      // if audio service isn't bound and we haven't tried to bind to it, try it now
      if (serviceBound == false && bindRequested == false)
      {
         // bindRequested is set before binding, so a second onStart before the connection arrives
         // does not bind again. BIND_AUTO_CREATE creates the service if it is not running.
         bindRequested = true;

         Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START",
            null,
            this,
            AudioService.class);

         intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

         bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }

      // Each receiver is built and registered only when its field is null; onStop reverses this.
      if (audioReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");

         filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
         filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
         filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new AudioServiceReceiver();

         if (audioReceiver != null)
         {
            broadcastManager.registerReceiver(audioReceiver, filter);
         }
      }

      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");

         filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver();

         if (ringtoneReceiver != null)
         {
            broadcastManager.registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_LOADED");

         filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver();

         if (playlistReceiver != null)
         {
            broadcastManager.registerReceiver(playlistReceiver, filter);
         }
      }

      // On the first start audioService is still null and this does nothing. After a restart it
      // still holds the earlier reference, so the controls update before the new connection
      // arrives.
      updatePlaybackUi();
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();

      // Only expandable lists react here. An EXPANDED status asks for a fresh expansion, and a
      // SAVED status reloads the saved file, accepting up to one day of age (86,400,000 ms); other
      // statuses change nothing.
      if (playlistExpandable == true)
      {
         AdLoader.refresh();

         // figure out what to do based on the status provided by the playlist manager
         PlaylistStatus status = Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.readStatus(this);

         if (status == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED)
         {
            loadPlaylist(24 * 60 * 60 * 1000);
         }
      }
   }

   /**
    * Perform functions when stopping the activity
    */
   @Override
   public void onStop()
   {
      super.onStop();

      // The list is saved on every stop of an expandable screen, unless the manager is already
      // saving.
      if (playlistExpandable == true && Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.isSaving(this) == false)
      {
         savePlaylist();
      }

      if (cacheSyncTask != null)
      {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }

      // Unbinding does not call onServiceDisconnected, so both flags are reset here; audioService
      // keeps its reference.
      if (serviceBound == true)
      {
         unbindService(audioConnection);
         serviceBound = false;
         bindRequested = false;
      }

      if (audioReceiver != null)
      {
         broadcastManager.unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }

      if (ringtoneReceiver != null)
      {
         broadcastManager.unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }

      if (playlistReceiver != null)
      {
         broadcastManager.unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Polling starts again with the playback update on the next start.
      if (timeCurrentView != null)
      {
         timeCurrentView.removeCallbacks(progressUpdater);
      }

      // Dropping the cached views makes the next lookups fetch them again, and lets
      // updatePlaybackUi refill the title.
      trackTitleView = null;
      seekBar = null;

      stopRefreshAnimation();
   }

   @Override
   public void onDestroy()
   {
      // The info task is cancelled and its item dropped before the screen goes away.
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      pendingTrackItem = null;

      if (audioService != null)
      {
         audioService = null;
      }

      // Stopping the blinker ends its toggling of the time view.
      if (titleBlinker != null)
      {
         titleBlinker.stop();
      }

      super.onDestroy();
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      boolean status = false;

      status = super.onPrepareOptionsMenu(menu);

      return status;
   }


   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // The share item is pinned to the toolbar with a share icon when showShareMenu is set, and
      // removed otherwise. The refresh item is kept only when needRefreshAction is set.
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      MenuItem shareItem;

      if (showShareMenu == true)
      {
         shareItem = menu.findItem(R.id.share);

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

      if (needRefreshAction == true)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);

         // if the menu is recreated while refreshing, restart the animation
         if (progressAnimating == true)
         {
            startRefreshAnimation();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(inflater, menu);
   }

   private SharedPreferences getAudioPrefs()
   {
      // One private preference file holds PLAYLIST_MODE and REPEAT_MODE for this screen.
      return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
   }

   /**
    * Sources are tried in order: this screen's list, then the service, then SEQUENTIAL when
    * neither exists.
    */
   private Playlist.ShuffleMode currentShuffleMode()
   {
      Playlist.ShuffleMode shuffleMode = null;

      if (shuffleMode == null)
      {
         if (playlist != null)
         {
            shuffleMode = playlist.shuffleMode;
         }
         else
         {
            if (audioService != null)
            {
               shuffleMode = audioService.getShuffleMode();
            }
            else
            {
               shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
         }
      }

      return shuffleMode;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;
      int id = item.getItemId();

      if (id == R.id.goto_current_track)
      {
         // Always shows the no_current_track message.
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
      }
      else if (id == R.id.refresh)
      {
         // The list position is saved before the manager rebuilds the list, so that
         // refreshPlaylistView can scroll back to it.
         saveListPosition();
         expandPlaylist();

         radioEventName();
         getString(R.string.Shoutcastradio_1614009691_1f7b49717a_activity_title);

         handled = true;
      }
      else if (id == R.id.repeat_mode_all)
      {
         if (playlist != null)
         {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            handled = true;
         }
      }
      else if (id == R.id.repeat_mode_single)
      {
         if (playlist != null)
         {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            handled = true;
         }
      }
      else if (id == R.id.repeat_mode_off)
      {
         if (playlist != null)
         {
            setRepeatMode(Playlist.RepeatMode.OFF, null);
            handled = true;
         }
      }
      else if (id == R.id.share)
      {
         // Share text comes from the service when it has a current track, else from this list's
         // current item, else from the TrackLabels label. Example: service text "Song" yields
         // listening_to formatted with "Song", plus the track URI after a space for an item with a
         // shareable URI; service text equal to no_track is skipped.
         String fullText = "";

         if (audioService != null && audioService.hasCurrentTrack() == true)
         {
            String nowPlaying = audioService.getNowPlayingText();

            if (nowPlaying != null && nowPlaying.length() > 0 && nowPlaying.equals(getString(R.string.no_track)) == false)
            {
               fullText = getString(R.string.listening_to, nowPlaying);
            }

            // get the current track
            AudioItem trackItem = audioService.getCurrentItem();

            if (trackItem != null)
            {
               boolean isPodcast = trackItem.hasShareableUri();

               if (isPodcast == true)
               {
                  if (fullText.length() > 0)
                  {
                     fullText += " ";
                  }

                  fullText += trackItem.uri;
               }
            }
         }
         else if (playlist != null)
         {
            int trackIndex = playlist.getCurrentIndex();

            if (trackIndex != -1)
            {
               AudioItem track = playlist.getCurrentItem();
               fullText = buildNowPlayingText(track);
            }
         }

         if (fullText.length() == 0)
         {
            fullText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
         }

         Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
         shareIntent.setType("text/plain");
         shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  fullText);
         startActivity(shareIntent);

         handled = true;
      }
      else if (id == R.id.shuffle_mode_on)
      {
         // The shuffle items leave handled false, so super.onOptionsItemSelected also receives
         // them.
         setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      }
      else if (id == R.id.shuffle_mode_off)
      {
         setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      }
      else if (id == R.id.stop)
      {
         // Stop is sent only when there is a service, but the item counts as handled either way.
         if (audioService != null)
         {
            Intent stopIntent = new Intent(audioService.getStopAction(),
                null,
                this,
                audioService.getClass());
            startService(stopIntent);
         }
         handled = true;
      }

      if (handled == false)
      {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   @Override
   public final String[] getActivityClassNames()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final String getActivityTypeName()
   {
      return "Radio";
   }

   @Override
   protected final String getActivityTitle()
   {
      return getString(R.string.Shoutcastradio_1614009691_1f7b49717a_activity_title);
   }

   @Override
   protected final boolean shouldShowAds()
   {
      return adController.isEnabled(this , "none");
   }

   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu, int menuInfo)
   {
      // The track index arrives as menuInfo and becomes each item's id, while the group id names
      // the action that onContextItemSelected performs: 6 info, 1 ringtone, 2 notification, 3
      // alarm, 4 share.
      if (playlist != null)
      {
         if (playlist.isValidIndex(menuInfo) == true)
         {
            AudioItem audioItem = playlist.getItem(menuInfo);

            if (audioItem != null)
            {
               menu.setHeaderTitle(audioItem.title);

               menu.add(6, menuInfo, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a telephony-capable device as well as the flag.
            if (showRingtoneOption && isPhoneCapable())
            {
               menu.add(1, menuInfo, 0, R.string.audio_context_menu_ringtone);
            }

            if (showNotificationOption)
            {
               menu.add(2, menuInfo, 0, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmOption)
            {
               menu.add(3, menuInfo, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareOption == true)
            {
               menu.add(4, menuInfo, 0, R.string.audio_context_menu_share);
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem menuItem)
   {
      int index = menuItem.getItemId();
      int groupId = menuItem.getGroupId();

      // An id of -1 carries no track index, so the base class handles it.
      if (index == -1)
      {
         return super.onContextItemSelected(menuItem);
      }

      // The item is stored before showDialog(3), so that onPrepareDialog can start the fetch for
      // it.
      if (groupId == 6) // track info
      {
         if (playlist != null)
         {
            AudioItem trackItem = playlist.getItem(index);

            // now get the track info
            if (trackItem != null)
            {
               pendingTrackItem = trackItem;
               showDialog(3);
            }
         }
      }
      else if (groupId == 1) // ringtone
      {
         // Sound requests need the system write-settings permission first. Without it,
         // requestWriteSettings asks for it, and the request resumes later through
         // onActivityResult.
         if (showRingtoneOption == true)
         {
            if (canWriteSettings() == true)
            {
               setSoundWithPermission(1, index);
            }
            else
            {
               requestWriteSettings(1, index);
            }
         }
      }
      else if (groupId == 2) // notification sound
      {
         if (showNotificationOption == true)
         {
            if (canWriteSettings() == true)
            {
               setSoundWithPermission(2, index);
            }
            else
            {
               requestWriteSettings(2, index);
            }
         }
      }
      else if (groupId == 3) // alarm sound
      {
         if (showAlarmOption == true)
         {
            if (canWriteSettings() == true)
            {
               setSoundWithPermission(3, index);
            }
            else
            {
               requestWriteSettings(3, index);
            }
         }
      }
      else if (groupId == 4) // share
      {
         if (showShareOption == true)
         {
            Intent shareIntent = null;

            if (playlist != null)
            {
               AudioItem trackItem = playlist.getItem(index);

               if (trackItem != null)
               {
                  String nowPlaying = buildNowPlayingText(trackItem);

                  if (nowPlaying.length() == 0)
                  {
                     nowPlaying = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                  }

                  shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                  shareIntent.setType("text/plain");
                  shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  nowPlaying);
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

            if (shareIntent != null)
            {
               startActivity(shareIntent);
            }
         }
      }
      else if (groupId == 14 || groupId == 15) // play
      {
         // Groups 14 and 15 both play the track at index.
         playTrack(index);

         radioEventName();
         getString(R.string.Shoutcastradio_1614009691_1f7b49717a_activity_title);
      }
      else if (groupId == 11) // download and play
      {
         if (playlist != null)
         {
            AudioItem trackItem = playlist.getItem(index);

            if (trackItem != null)
            {
               if (trackItem.isDownloadable() == true)
               {
                  // Live streams are not downloaded. Each PendingIntent gets a fresh request code
                  // from IdGenerator, so it is not matched with an earlier one.
                  if (trackItem.type.isLiveStream() == false)
                  {
                     int requestId = IdGenerator.next();
                     Playlist currentPlaylist = playlist;
                     String trackTitle = trackItem.title;

                     // the intent the cache service uses to start playback once the download is queued
                     Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                         null,
                         this,
                         AudioService.class);

                     intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                     intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

                     if (currentPlaylist != null)
                     {
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                     }

                     intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.getPrefName());

                     // need to set the title in the intent so we can display a notification
                     if (trackTitle != null && trackTitle.isEmpty() == false)
                     {
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", trackTitle);
                     }

                     // pending intent the service can use to reload the saved playlist
                     Intent loadIntent = Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1614009691_1f7b49717a_playlist.json");
                     int loadRequestId = IdGenerator.next();
                     PendingIntent loadPendingIntent = PendingIntent.getService(this,
                         loadRequestId,
                         loadIntent,
                         0);

                     intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                        loadPendingIntent);

                     PendingIntent pendIntent = PendingIntent.getService(this, requestId, intent, 0);

                     // A bound cache service starts the download directly; otherwise a DOWNLOAD
                     // intent with AUTOPLAY set to true carries the same pending play intent.
                     if (pendIntent != null)
                     {
                        if (cacheService != null)
                        {
                           cacheService.startDownload(trackItem.uri, false, true, pendIntent);
                        }
                        else
                        {
                           intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);

                           // configure the service to autoplay when the download is ready
                           intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                           intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendIntent);
                           startService(intent);
                        }

                        radioEventName();
                        getString(R.string.Shoutcastradio_1614009691_1f7b49717a_activity_title);
                     }
                     else
                     {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                     }
                  }
               }
            }
         }
      }
      else if (groupId == 19) // delete
      {
         // deleting the file is handled in the cache service
         if (playlist != null)
         {
            AudioItem trackItem = playlist.getItem(index);

            if (trackItem != null)
            {
               // Delete and download both prefer the bound cache service and otherwise send the
               // matching action to AudioCacheService by intent; cancelling has no such fallback
               // and needs the bound service.
               if (cacheService != null)
               {
                  cacheService.delete(trackItem.uri);
               }
               else
               {
                  Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                  startService(intent);
               }
            }
         }
      }
      else if (groupId == 13) // cancel download
      {
         // cancelling downloading is handled in the cache service
         if (playlist != null && cacheService != null)
         {
            AudioItem trackItem = playlist.getItem(index);

            if (trackItem != null)
            {
               cacheService.cancelDownload(trackItem.uri);
            }
         }
      }
      else if (groupId == 12) // download
      {
         // downloading is handled in the cache service
         if (playlist != null)
         {
            AudioItem trackItem = playlist.getItem(index);

            // Only downloadable, non-live items are queued, and AUTOPLAY false is passed with the
            // intent.
            if (trackItem != null && trackItem.isDownloadable() == true && trackItem.type.isLiveStream() == false)
            {
               if (cacheService != null)
               {
                  cacheService.download(trackItem.uri);
               }
               else
               {
                  Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                  intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                  startService(intent);
               }
            }
         }
      }
      else if (groupId == 18) // stop and reset the cached track
      {
         if (audioService != null && playlist != null)
         {
            boolean changedList = false;
            // playingThis needs both the same list in the service and this row as that list's
            // current index.
            boolean playingThis = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

            // For the playing row, the service is stopped before the row's saved progress is reset
            // to 0. Any other row only has its progress reset, and only when the cache service is
            // bound.
            if (playingThis == true)
            {
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
               audioService.stopPlayback();

               if (cacheService != null)
               {
                  cacheService.setProgress(playlist.getItemUri(index), 0);
               }

               changedList = true;
            }
            else
            {
               if (cacheService != null)
               {
                  cacheService.setProgress(playlist.getItemUri(index), 0);
                  changedList = true;
               }
            }

            if (changedList == true)
            {
               RecyclerView.Adapter adapter = recyclerView.getAdapter();

               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
         }
      }
      else if (groupId == 16) // pause
      {
         Intent intent = null;

         // Pause and stop from the row menu act only on the row that is playing this list; other
         // rows send nothing.
         if (audioService != null && playlist != null)
         {
            boolean playingThis = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

            if (playingThis == true)
            {
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
               intent = new Intent(audioService.getPauseAction(),
                   null,
                   this,
                   audioService.getClass());
            }
         }

         if (intent != null)
         {
            startService(intent);
         }
      }
      else if (groupId == 17) // stop
      {
         Intent intent = null;

         if (audioService != null && playlist != null)
         {
            boolean playingThis = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

            if (playingThis == true)
            {
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
               intent = new Intent(audioService.getStopAction(),
                   null,
                   this,
                   audioService.getClass());
            }
         }

         if (intent != null)
         {
            startService(intent);
         }
      }
      else
      {
         return super.onContextItemSelected(menuItem);
      }

      // Every handled group reports true, even one whose checks let it do nothing.
      return true;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode,
                                          String permissions[],
                                          int[] grantResults)
   {
      // Request codes match the pending sound type (1 ringtone, 2 notification, 3 alarm) because
      // setSoundWithPermission uses the type as the request code; a denial does nothing.
      switch (requestCode)
      {
         case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;

         case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

         case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;

         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }

      // The pending request is cleared whatever the result, including for unrelated codes that
      // were passed to super.
      pendingRequestType = -1;
      pendingTrackIndex = -1;
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // Each pause stores the list's scroll position, playback state and current index.
      saveListPosition();
      retaining = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      switch (id)
      {
         case 2: // track info dialog
            // The info dialog is filled only while showingTrackInfo is set and its view exists.
            if (showingTrackInfo == false || trackInfoView == null)
            {
               return;
            }

            TextView titleTextView = ((TextView)trackInfoView.findViewById(R.id.title_text));
            if (titleTextView != null)
            {
               // An empty title shows the track_has_no_title text.
               CharSequence title = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle :
                  getString(R.string.track_has_no_title);

               titleTextView.setText(title);
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = ((TextView)trackInfoView.findViewById(R.id.artist_text));

            // Each section shows its heading, divider line and text only when its value is
            // non-empty, and hides all three otherwise.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.VISIBLE);
               if (artistLine != null)
                  artistLine.setVisibility(View.VISIBLE);
               if (artistTextView != null)
               {
                  artistTextView.setText(trackInfoArtist);
                  artistTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.GONE);
               if (artistLine != null)
                  artistLine.setVisibility(View.GONE);
               if (artistTextView != null)
                  artistTextView.setVisibility(View.GONE);
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = ((TextView)trackInfoView.findViewById(R.id.album_text));

            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.VISIBLE);
               if (albumLine != null)
                  albumLine.setVisibility(View.VISIBLE);
               if (albumTextView != null)
               {
                  albumTextView.setText(trackInfoAlbum);
                  albumTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.GONE);
               if (albumLine != null)
                  albumLine.setVisibility(View.GONE);
               if (albumTextView != null)
                  albumTextView.setVisibility(View.GONE);
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = ((TextView)trackInfoView.findViewById(R.id.year_text));

            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if (yearLine != null)
               {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if (yearTextView != null)
               {
                  yearTextView.setText(trackInfoYear);
                  yearTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.GONE);
               }

               if (yearLine != null)
               {
                  yearLine.setVisibility(View.GONE);
               }

               if (yearTextView != null)
               {
                  yearTextView.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = ((TextView)trackInfoView.findViewById(R.id.shoutcast_text));
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if (shoutcastTextView != null)
               {
                  shoutcastTextView.setText(trackInfoShoutcast);
                  shoutcastTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if (shoutcastTextView != null)
               {
                  shoutcastTextView.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = ((TextView)trackInfoView.findViewById(R.id.description_text));

            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.VISIBLE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.VISIBLE);

               if (descriptionTextView != null)
               {
                  descriptionTextView.setText(trackInfoDescription);
                  descriptionTextView.setVisibility(View.VISIBLE);

                  // The saved scroll is restored only when a description is shown; posting the
                  // scroll delays it until after the text is laid out.
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                  if (scrollView != null)
                  {
                     scrollView.post(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }
            }
            else
            {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.GONE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.GONE);
               if (descriptionTextView != null)
                  descriptionTextView.setVisibility(View.GONE);
            }

            break;

         case 3: // track info busy dialog
            // Dialog 3 starts the info fetch for pendingTrackItem; each path either starts a task,
            // calls showTrackInfo, or posts a runnable to mainHandler.
            final AudioItem item = pendingTrackItem;

            if (item != null)
            {
               if (item.type.isLiveStream() == true)
               {
                  // A live stream whose URI equals lastBadHtml gets an empty info result at once
                  // instead of a new fetch.
                  if (isNewHtml(item.uri) == true)
                  {
                     pendingTrackItem = item;
                     Shoutcastradio_1614009691_1f7b49717a_StreamInfoListener onStreamInfo = new Shoutcastradio_1614009691_1f7b49717a_StreamInfoListener(this, item);

                     StreamInfoTask streamInfoTask = new StreamInfoTask(onStreamInfo);
                     trackInfoTask = streamInfoTask;
                     streamInfoTask.execute(new String[] {item.uri});
                  }
                  else
                  {
                     showTrackInfo(item, ShoutcastInfo.empty());
                  }
               }
               else
               {
                  pendingTrackItem = item;

                  Shoutcastradio_1614009691_1f7b49717a_TrackInfoReceiver onTrackInfo = new Shoutcastradio_1614009691_1f7b49717a_TrackInfoReceiver(this, item);

                  if (item.isAsset() == true)
                  {
                     AssetInfoTask assetInfoTask = new AssetInfoTask(onTrackInfo);
                     trackInfoTask = assetInfoTask;

                     try
                     {
                        String source = item.uri;
                        // Asset paths are relative to the list's asset folder, falling back to the
                        // folder the builders use. Example: folder "F" and uri "a.mp3" open
                        // "F/a.mp3".
                        String assetFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009691_1f7b49717a/radio_playlist_120";

                        if (assetFolder != null && "".equals(assetFolder) == false)
                        {
                           source = assetFolder + "/" + source;
                        }

                        AssetFileDescriptor afd = this.getAssets().openFd(source);
                        assetInfoTask.execute(new AssetFileDescriptor[] {afd});
                     }
                     catch (IOException e)
                     {
                        // If the asset cannot be opened, the pending state is cleared and a
                        // runnable is posted to show the track without tags.
                        e.printStackTrace();

                        trackInfoTask = null;
                        pendingTrackItem = null;

                        if (mainHandler != null)
                        {
                           mainHandler.post(new Shoutcastradio_1614009691_1f7b49717a_TrackInfoWithoutTags(this, item));
                        }
                     }
                  }
                  else
                  {
                     // Other tracks are read by URI in RemoteInfoTask.
                     RemoteInfoTask remoteInfoTask = new RemoteInfoTask(onTrackInfo);
                     trackInfoTask = remoteInfoTask;
                     remoteInfoTask.execute(new String[] {item.uri});
                  }
               }
            }
            else
            {
               // With no pending item, a failure toast runnable is posted instead.
               if (mainHandler != null)
               {
                  mainHandler.post(new Shoutcastradio_1614009691_1f7b49717a_TrackInfoFailedToast(this));
               }
            }

            break;
      }
   }

   private boolean isNewHtml(String html)
   {
      // Null is never new. Example: with lastBadHtml "u", "u" is not new and "v" is.
      return (html != null && html.equals(lastBadHtml) == false);
   }

   /**
    * Static entry point through which other classes in the package hand stream info back to a
    * given activity.
    */
   static void showStreamInfo(Shoutcastradio_1614009691_1f7b49717a activity, AudioItem item, ShoutcastInfo info)
   {
      activity.showTrackInfo(item, info);
   }

   /**
    * Fills the track info dialog from the item and its stream info and shows it
    */
   private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
   {
      // Clears the task and the pending item at once, then does all view and dialog work through
      // mainHandler.
      trackInfoTask = null;
      pendingTrackItem = null;

      if (mainHandler != null)
      {
         mainHandler.post(new Runnable()
         {
            @Override
            public void run()
            {
               StringBuilder builder = new StringBuilder();
               removeDialog(3);

               // Real info, compared by reference with ShoutcastInfo.empty(), puts the song title
               // under the item title after two line separators and builds the status and listener
               // lines. Example: item "Station" and song "News" give "Station", two line breaks,
               // then "News".
               if (info != null && info != ShoutcastInfo.empty())
               {
                  String lineEnd = System.getProperty("line.separator");
                  trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + lineEnd + lineEnd + info.getSongTitle() : item.title;

                  // A streamStatus other than 0 reads as online.
                  builder.append((info.streamStatus != 0) ? getString(R.string.metadata_status_online) :
                     getString(R.string.metadata_status_offline));
                  builder.append(lineEnd);
                  builder.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
                  builder.append(lineEnd);
                  builder.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                  builder.append(lineEnd);
                  builder.append(getString(R.string.metadata_max_listeners, info.maxListeners));
                  builder.append(lineEnd);
                  builder.append(getString(R.string.metadata_bitrate, info.bitrate));

                  trackInfoShoutcast = builder.toString();
               }
               else
               {
                  trackInfoTitle = item.title;
                  trackInfoShoutcast = "";
               }

               // Artist, album and year are emptied, so onPrepareDialog hides those sections.
               trackInfoArtist = "";
               trackInfoAlbum = "";
               trackInfoYear = "";

               trackInfoDescription = item.description;

               // A fresh dialog starts at the top.
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(2);

               isNewHtml(item.uri);
            }
         });
      }
   }

   /**
    * Stores the request before showing the dialog. The positive button opens the system
    * write-settings page for this package with request code 50, and any other choice or a cancel
    * clears the request.
    */
   private void requestWriteSettings(final int requestType, final int trackIndex)
   {
      DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            switch (which)
            {
               case DialogInterface.BUTTON_POSITIVE:
                  Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                  settingsIntent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                  startActivityForResult(settingsIntent, 50);
                  break;

               default:
                  pendingRequestType = -1;
                  pendingTrackIndex = -1;
                  break;
            }
         }
      };

      DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
      {
         @Override
         public void onCancel(DialogInterface dialog)
         {
            pendingRequestType = -1;
            pendingTrackIndex = -1;
         }
      };

      pendingRequestType = requestType;
      pendingTrackIndex = trackIndex;

      showConfirmDialog(getString(R.string.write_settings_permission_request),
         onClick,
         onCancel);
   }

   @Override
   public void onActivityResult(int requestType, int resultCode, Intent data)
   {
      // Code 50 comes back from the write-settings page: the permission is checked again and, when
      // granted, the stored request continues.
      switch (requestType)
      {
         case 50: // write settings request
            boolean canWriteSettings = canWriteSettings();

            if (canWriteSettings == true)
            {
               if (pendingRequestType != -1 && pendingTrackIndex != -1)
               {
                  setSoundWithPermission(pendingRequestType, pendingTrackIndex);
               }
            }
            else
            {
               pendingRequestType = -1;
               pendingTrackIndex = -1;
            }
            break;

      }

      super.onActivityResult(requestType, resultCode, data);
   }

   private void setSoundWithPermission(final int requestType, final int trackIndex)
   {
      // Stores the request, then makes sure that writing to external storage is granted. With
      // either the rationale dialog or the system prompt, the type doubles as the request code, so
      // onRequestPermissionsResult can finish the request.
      pendingRequestType = requestType;
      pendingTrackIndex = trackIndex;

      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
         {
            // explain why the permission is needed before asking again
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  switch (which)
                  {
                     case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Shoutcastradio_1614009691_1f7b49717a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           pendingRequestType);
                        break;

                     default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                  }
               }
            };

            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  pendingRequestType = -1;
                  pendingTrackIndex = -1;
               }
            };

            showConfirmDialog(getString(R.string.file_save_permission_request), onClick, onCancel);
         }
         else
         {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
               requestType);
         }
      }
      else
      {
         // With permission already granted, the sound is set at once.
         switch (requestType)
         {
            case 1:
               setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
               break;

            case 2:
               setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
               break;

            case 3:
               setSound(trackIndex, RingtoneManager.TYPE_ALARM);
               break;
         }

         // the permission was already granted so reset these variables
         pendingRequestType = -1;
         pendingTrackIndex = -1;
      }
   }

   /**
    * Checks, in order: mounted external storage, a list, a valid index, a non-live item, and a
    * telephony device for ringtones. Each failure shows its own toast, and the passing case starts
    * SetRingtoneService with the item, the asset folder and the type.
    */
   private void setSound(int index, int type)
   {
      if (isExternalStorageMounted() == true)
      {
         Playlist currentPlaylist = playlist;

         if (currentPlaylist != null)
         {
            AudioItem trackItem = currentPlaylist.isValidIndex(index) ? currentPlaylist.getItem(index) : null;

            if (trackItem != null)
            {
               boolean isStreamingType = trackItem.type.isLiveStream();

               if (isStreamingType == true)
               {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                     Toast.LENGTH_LONG).show();
               }
               else
               {
                  boolean isPhone = isPhoneCapable();

                  // A ringtone needs telephony; notification and alarm sounds are set on
                  // any device.
                  if (isPhone == true || type != RingtoneManager.TYPE_RINGTONE)
                  {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", trackItem);
                     intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.assetFolder);
                     intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
               }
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
      }
      else
      {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
            Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Selects index in the list, then takes the item from the adapter. Without an adapter, an item
    * or a service nothing is played, although the list's current index has already moved.
    */
   private void playTrack(int index)
   {
      if (playlist != null)
      {
         playlist.setCurrentIndex(index);
      }

      // start the audio service with the designated position in the list
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      AudioItem item = (adapter != null) ? (AudioItem)adapter.getItem(index) : null;

      if (item != null)
      {
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(),
                null,
                this,
                audioService.getClass());

            audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);

            startService(audioIntent);
            // Dropping the cached title view lets updatePlaybackUi refill the title from the
            // service.
            trackTitleView = null;

            // When not bound, the play intent itself is used to bind again, and onServiceConnected
            // refreshes the controls; otherwise they are refreshed at once.
            if (serviceBound == false)
            {
               bindRequested = true;
               bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
               updatePlaybackUi();
            }
         }
      }
   }

   private void updatePlayPause(boolean playing)
   {
      // Pause shows only when playing is true and the service plays this list; in every other case
      // play shows, so exactly one of the two is visible when both exist.
      int isCurrentPlaying = ((playing == true) && (isCurrentPlaying() == true)) ? 1 : 0;

      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null)
      {
         if (isCurrentPlaying != 0)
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
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null)
      {
         if (isCurrentPlaying != 0)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   // fixed settings of this radio screen
   private static boolean isPodcastPlayer()
   {
      return false;
   }

   private static boolean isRadioPlayer()
   {
      return true;
   }

   private static boolean showsNowPlayingText()
   {
      return true;
   }

   private static boolean isCacheEnabled()
   {
      return false;
   }

   /**
    * Loaded and expanded lists are given this mode, so they start with repeat OFF.
    */
   private static Playlist.RepeatMode defaultRepeatMode()
   {
      return Playlist.RepeatMode.OFF;
   }

   private boolean isCachedFileAvailable(String fileName)
   {
      // False without a cache service or without a file name; otherwise the file at the cache
      // service's path must exist.
      return cacheService != null && fileName != null && fileName.length() > 0
         && new File(cacheService.getFilePath(fileName)).exists();
   }

   private void setTimeText(String text)
   {
      // The view is looked up lazily and cached; without it, the text is dropped.
      if (timeCurrentView == null)
      {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }

      if (timeCurrentView != null)
         timeCurrentView.setText(text);
   }

   private void setTrackTitle(String title)
   {
      // statusText changes even when no title view exists.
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

   private static boolean isExternalStorageMounted()
   {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }

   private boolean isPhoneCapable()
   {
      // A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE is treated as no
      // phone.
      TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private boolean canWriteSettings()
   {
      boolean value = true;

      // Below API level M the answer is true; from M onward, Settings.System.canWrite decides.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
         value = android.provider.Settings.System.canWrite(this);
      }

      return value;
   }

   private String soundTypeName(int type)
   {
      int resId;

      // Any type other than the three RingtoneManager ones throws IllegalArgumentException;
      // setSound's callers pass only those three.
      switch (type)
      {
         case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;

         case RingtoneManager.TYPE_ALARM:
            resId = R.string.alarm_sound;
            break;

         case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;

         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }

      return getString(resId);
   }

   /**
    * Asks the playlist manager to rebuild the list from resources. A list built without loading
    * any resources is published first through the static setter; the intent then passes the four
    * array ids, the JSON file name and SAVE_AFTER_EXPANDING. The answer arrives as
    * PLAYLIST_EXPANDED or ERROR, while the spinner starts now.
    */
   private void expandPlaylist()
   {
      Intent expandIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009691_1f7b49717a.PlaylistManager.action.EXPAND",
          null,
          getApplicationContext(),
          Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.class);

      Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

      builder.assetFolder = "Shoutcastradio_1614009691_1f7b49717a/radio_playlist_120";
      builder.source = Playlist.PlaylistSource.AUTOMATIC;
      builder.shuffleMode = currentShuffleMode();
      builder.repeatMode = Playlist.RepeatMode.OFF;
      builder.ownerClassName = this.getClass().getName();

      Shoutcastradio_1614009691_1f7b49717a_PlaylistManager.setCurrentPlaylist(builder.build());

      // pass along the track resources so the playlist manager knows which tracks to expand
      expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
         R.array.Shoutcastradio_1614009691_1f7b49717a_track_files);
      expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
         R.array.Shoutcastradio_1614009691_1f7b49717a_track_titles);
      expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
         R.array.Shoutcastradio_1614009691_1f7b49717a_track_descriptions);
      expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
         R.array.Shoutcastradio_1614009691_1f7b49717a_track_types);

      expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009691_1f7b49717a_playlist.json");

      // save the playlist once it has been expanded
      expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(expandIntent);
      startRefreshAnimation();
   }

   private void startRefreshAnimation()
   {
      boolean animationPending;

      // With a menu item the spinner starts now; without one, progressAnimating records it for
      // onCreateOptionsMenu.
      if (refreshMenuItem != null)
      {
         android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
         animationPending = false;
      }
      else
      {
         // start the animation once the menu item exists
         animationPending = true;
      }

      progressAnimating = animationPending;
   }

   private void stopRefreshAnimation()
   {
      // progressAnimating is cleared even without a menu item, which cancels any deferred start.
      if (refreshMenuItem != null)
      {
         android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
      }

      progressAnimating = false;
   }

   private void refreshPlaylistView()
   {
      if (recyclerView == null)
         return;

      // The first call creates the adapter with this activity as context and as both listeners;
      // later calls only rebind the list.
      if (recyclerView.getAdapter() == null)
      {
         recyclerView.setAdapter(new PlaylistAdapter(this,
                                                     this,
                                                     this,
                                                     playlist,
                                                     R.layout.audio_list_row_shoutcastradio_1614009691_1f7b49717a));
      }
      else
      {
         PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

         if (adapter != null)
         {
            adapter.setPlaylist(playlist);
         }
      }

      // Scrolls to the position stored by saveListPosition.
      restoreListPosition();

      // Auto-play needs both a list and the service; otherwise the flags stay for
      // onServiceConnected. The track plays only when the service is stopped, or paused on a
      // different list. Example: with the service paused on this same list, the request is dropped
      // without playing.
      if (playlist != null && audioService != null)
      {
         if (autoPlayTrack >= 0)
         {
            // play the requested track unless the service is busy with this playlist
            boolean isParent = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !isParent))
            {
               playTrack(autoPlayTrack);
            }

            autoPlayTrack = -1;
         }
         else if (autoPlayPending == true)
         {
            boolean isParent = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !isParent))
            {
               playTrack(0);
            }
         }
         else
         {
            // With nothing requested, the flags are left as they are.
            return;
         }

         autoPlayPending = false;
      }
   }

   private void restoreListPosition()
   {
      // getPreferences uses this activity's private preference file; with no saved value, the list
      // scrolls to 0.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null)
      {
         int index = prefs.getInt("listIndex", 0);

         if (layoutManager != null)
         {
            layoutManager.scrollToPosition(index);
         }
      }
   }

   private void saveListPosition()
   {
      if (layoutManager != null)
      {
         // The first fully visible row is stored, or 0 when no row is fully visible; the list's
         // playback state name and current index are written alongside it.
         int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
         int visibleIndex = (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION) ?
            firstCompletelyVisibleItemPosition : 0;

         SharedPreferences prefs = getPreferences(MODE_PRIVATE);

         if (prefs != null)
         {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
               editor.putInt("listIndex", visibleIndex);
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
    * Reconciles the cache service's records with this screen's list off the main thread, then
    * refreshes the rows. The activity field must be set before execute, since doInBackground
    * dereferences it.
    */
   final class CacheSyncTask extends AsyncTask
   {
      Shoutcastradio_1614009691_1f7b49717a activity;

      @Override
      protected final Object doInBackground(Object[] params)
      {
         Playlist currentPlaylist = activity.playlist;
         boolean refresh = false;

         // if neither the cache service nor the playlist exists then there's nothing to sync
         if (currentPlaylist != null && activity.cacheService != null)
         {
            // When keepCachedFiles is false, every downloaded record counts as missing.
            boolean keepCachedFiles = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

            // With the service, the loop also mirrors the current track's player state; without
            // it, only the download flags are checked.
            if (activity.audioService != null)
            {
               boolean playingCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
               // When the service is playing another list, AudioItem.empty() is what each item is
               // compared with.
               AudioItem currentTrack = (playingCurrentPlaylist == true) ?
                  activity.audioService.getCurrentItem() : AudioItem.empty();

               int size = activity.playlist.size();

               for (int i = 0; i < size && isCancelled() == false; i++)
               {
                  AudioItem audioItem = activity.playlist.getItem(i);

                  if (audioItem != null)
                  {
                     String source = audioItem.uri;
                     boolean isCurrentTrack = audioItem.isSameAs(currentTrack);

                     if (activity.cacheService.contains(source) == true)
                     {
                        CacheItem item = activity.cacheService.getItem(source);

                        // A downloaded record whose file is gone is marked not downloaded. A
                        // DOWNLOADED state without the flag either gets the flag, when the file
                        // exists, or falls back to NONE.
                        if (item.downloaded == true)
                        {
                           boolean fileAvailable = keepCachedFiles == true && activity.isCachedFileAvailable(item.fileName);

                           if (fileAvailable == false)
                           {
                              activity.cacheService.setDownloaded(source, false);
                              refresh = true;
                           }
                        }
                        else if (item.state == CacheItem.CacheState.DOWNLOADED)
                        {
                           boolean fileAvailable = keepCachedFiles == true && activity.isCachedFileAvailable(item.fileName);

                           if (fileAvailable == true)
                           {
                              activity.cacheService.setDownloaded(source, true);
                           }
                           else
                           {
                              activity.cacheService.setState(source, CacheItem.CacheState.NONE);
                           }

                           refresh = true;
                        }

                        // Uses the state read from the record fetched at the top of this
                        // iteration.
                        CacheItem.CacheState oldState = item.state;

                        // Queued items are downloaded only with auto-download on. A PLAYING or
                        // STREAMING record on any track other than this list's current one becomes
                        // STOPPED.
                        if (autoDownload == true && oldState == CacheItem.CacheState.QUEUED)
                        {
                           if (audioItem.isDownloadable() && audioItem.type.isLiveStream() == false)
                           {
                              activity.cacheService.download(audioItem.uri);
                           }
                        }
                        else if (oldState == CacheItem.CacheState.PLAYING || oldState == CacheItem.CacheState.STREAMING)
                        {
                           if (playingCurrentPlaylist == false || isCurrentTrack == false)
                           {
                              activity.cacheService.setState(source, CacheItem.CacheState.STOPPED);
                              refresh = true;
                           }
                        }
                     }

                     // the playing track shows the player's state
                     if (playingCurrentPlaylist == true && isCurrentTrack == true)
                     {
                        // Playing maps to STREAMING or PLAYING depending on isStreaming, and
                        // paused maps to PAUSED; other states leave the record alone.
                        if (activity.audioService.isPlaying() == true)
                        {
                           if (activity.audioService.isStreaming() == true)
                           {
                              activity.cacheService.setState(source,
                                 CacheItem.CacheState.STREAMING);
                              refresh = true;
                           }
                           else
                           {
                              activity.cacheService.setState(source,
                                 CacheItem.CacheState.PLAYING);
                              refresh = true;
                           }
                        }
                        else if (activity.audioService.isPaused() == true)
                        {
                           activity.cacheService.setState(source, CacheItem.CacheState.PAUSED);
                           refresh = true;
                        }
                     }
                  }
               }
            }
            else
            {
               int size = activity.playlist.size();

               for (int i = 0; i < size && isCancelled() == false; i++)
               {
                  AudioItem audioItem = activity.playlist.getItem(i);

                  if (audioItem != null)
                  {
                     String source = audioItem.uri;

                     if (activity.cacheService.contains(source) == true)
                     {
                        CacheItem item = activity.cacheService.getItem(source);

                        if (item.downloaded == true)
                        {
                           boolean fileAvailable = keepCachedFiles == true && activity.isCachedFileAvailable(item.fileName);

                           if (fileAvailable == false)
                           {
                              activity.cacheService.setDownloaded(source, false);
                              refresh = true;
                           }
                        }
                        else if (item.state == CacheItem.CacheState.DOWNLOADED)
                        {
                           boolean fileAvailable = keepCachedFiles == true && activity.isCachedFileAvailable(item.fileName);

                           if (fileAvailable == true)
                           {
                              activity.cacheService.setDownloaded(source, true);
                           }
                           else
                           {
                              activity.cacheService.setState(source, CacheItem.CacheState.NONE);
                           }

                           refresh = true;
                        }
                     }
                  }
               }
            }
         }
         else if (activity.playlist != null)
         {
         }

         // The result reports whether any record changed.
         return Boolean.valueOf(refresh);
      }

      @Override
      protected final void onCancelled()
      {
      }

      @Override
      protected final void onPostExecute(Object result)
      {
         // Rows are redrawn on the main thread only when something changed and the task was not
         // cancelled.
         Boolean refresh = (Boolean)result;

         if (isCancelled() == false && refresh == true)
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
   }
}
