/*
 * Shows a radio playlist in a RecyclerView with play, pause and stop controls, and drives playback
 * through a bound AudioService. Downloads and cached files go through AudioCacheService. The
 * playlist is either built straight from resource arrays or loaded and expanded by the
 * PlaylistManager service, which hands the result over through its static current-playlist slot
 * and reports back with local broadcasts. onStart binds the audio service and registers three
 * local receivers; the connection callback then reconciles the activity's playlist with the
 * service's and starts any pending auto-play. onStop saves the playlist, unbinds and unregisters.
 * Track context menus lead to ringtone setting (write-settings check, then storage permission),
 * sharing, downloads and a track-info dialog whose details are fetched by background tasks.
 */
package com.bravetia.rusv.russianbible.app2021;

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

public class Shoutcastradio_1614009447_b494dc2fb4
  extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
  private static boolean firstRun = true;
  /**
   * Static, so this one AdHelper is shared by every instance of the activity; shouldShowAds
   * queries it.
   */
  private static AdHelper helper = new AdHelper();
  private int backgroundColor;
  /**
   * Last text passed to setTrackTitle. It is kept even when the title view is missing, saved under
   * "StatusText", and compared against the no_track string to decide whether a stop should blank
   * the title.
   */
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  private CacheSyncTask cacheTask;
  /**
   * Root of the track-info dialog, inflated in onCreateDialog(2); onPrepareDialog fills it and
   * onSaveInstanceState reads its scroll position from it.
   */
  private View trackInfoView;
  /**
   * Vertical scroll of the track-info description, saved across recreation and applied after
   * layout in onPrepareDialog.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo* strings are what dialog 2 renders. applyTrackInfo or the saved bundle fills
   * them, and an empty or null value hides that section of the dialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose details are being fetched for dialog 3. Non-null while a fetch is running; it is
   * saved under "GettingTrackInfo" so a recreated activity restarts the fetch.
   */
  AudioItem pendingItem;
  /**
   * Running detail fetch; the progress dialog's cancel listener and onDestroy cancel it through
   * this reference.
   */
  TrackInfoTask loadTask;
  /**
   * isNewUrl treats a URL equal to this one as not new, so onPrepareDialog(3) skips the stream
   * query for it. Being volatile, a write from any thread is seen by the main thread.
   */
  volatile String lastFailedUrl;
  private boolean playlistExpandable;
  /**
   * When true, the first track is played once both the playlist and the service are ready; cleared
   * after one use.
   */
  private boolean autoPlayPending;
  private boolean retained;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshItem;
  /**
   * Set when the refresh spinner was asked for before the options menu existed;
   * onCreateOptionsMenu replays the request.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh action; set when the playlist can be
   * expanded.
   */
  private boolean needRefreshAction;
  /**
   * True while dialog 2 is up; its button and cancel listeners clear it, and onCreate uses it to
   * choose the playlist load age.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private PlaylistLoader cacheSession;
  private SeekBar seekBar;
  private TextView elapsedView;
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private boolean cacheBound;
  private AudioCacheService cacheService;
  /**
   * -1 means not chosen yet; onCreate replaces it with TrackLabels' default index, which the share
   * fallback text uses.
   */
  int colorIndex = -1;
  /**
   * Ringtone request kept while permission dialogs or the system settings screen are open: 1
   * ringtone, 2 notification, 3 alarm, -1 none. pendingTrackIndex holds the track, -1 for none.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  private int accentColor = -536870913;
  private int tintColor = -536870913;
  /**
   * serviceBound turns true only in onServiceConnected. bindPending stops onStart from calling
   * bindService again while an earlier bind is still waiting to connect.
   */
  private boolean serviceBound = false;
  private boolean bindPending = false;
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean showShareMenu = true;
  /**
   * Visibility the next blink tick applies to the elapsed-time view; it flips on every tick.
   */
  private boolean blinkVisible = false;
  /**
   * Created with no Looper argument, so it posts to the thread that builds the activity, the main
   * thread; results of background work are shown through it.
   */
  private final Handler handler = new Handler();
  private int lastRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. It takes
   * precedence over autoPlayPending and is cleared after one use.
   */
  private int autoPlayIndex = -1;


  /**
   * Syncs title, elapsed time and play/pause buttons with the service. It does nothing unless the
   * service is playing this activity's own playlist, so another screen's playback never shows
   * here.
   */
  private void refreshPlaybackUi() {
    if (audioService == null || !isPlayingPlaylist()) {
      return;
    }
    if (audioService.hasCurrentTrack()) {
      // The title is fetched only while titleView is null; playTrack and onStop clear it so the
      // next refresh re-reads the now-playing text.
      if (titleView == null) {
        setTrackTitle(audioService.getNowPlayingText());
      }
      int position = audioService.getCurrentPosition();
      // A position of -1 from the service means no position yet and shows as "0:00"; 75000 would
      // show through TimeFormatter.
      setElapsedText(position != -1 ? TimeFormatter.format(position) : "0:00");

      if (audioService.isPlaying() && elapsedView != null) {
        // Removing before posting keeps a single pending progressUpdater; without it each refresh
        // would start one more one-second loop.
        elapsedView.removeCallbacks(progressUpdater);
        elapsedView.postDelayed(progressUpdater, 1000);
      }
    } else {
      setElapsedText("0:00");
    }
    updatePlayPauseButtons(audioService.isPlaying());
  }


  /**
   * Connection to AudioService. On connect it keeps the service reference, updates the controls,
   * starts blinking if paused, reconciles playlists and runs any pending auto-play.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {


    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
      // The binder carries a reference to the service; its get() result can be null, which is why
      // audioService is null-checked below.
      audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
      serviceBound = true;
      refreshPlaybackUi();

      if (audioService != null && isPlayingPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
        startBlinking();
      }

      
      
      // Reconciliation: if the service already holds a non-empty playlist that is the same list,
      // the service's instance replaces ours so the rows show the service's current index and
      // state. If the service holds nothing or an empty list, ours is handed over. A different
      // non-empty list on the service is left alone.
      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          if (playlist.isSameAs(servicePlaylist)) {
            playlist = servicePlaylist;

            audioService.playerType = 3;

            audioService.setAutoPlay(false);

            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {

          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }

        // Auto-play runs only here or in showPlaylist, whichever finds both playlist and service
        // first. An explicit index wins over the generic first-track request, and both flags are
        // cleared so it happens once.
        if (autoPlayIndex >= 0) {
          playTrack(autoPlayIndex);
          autoPlayIndex = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          playTrack(0);
          autoPlayPending = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }

  };


  /**
   * Connection to AudioCacheService. On connect it sets the current cache file name before merging
   * and loading this activity's cache file.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
      cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
      cacheBound = true;
      cacheService.setCurrentName("audio_cache.dat");
      cacheService.mergeAndLoad("Shoutcastradio_1614009447_b494dc2fb4_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
      cacheBound = false;
      cacheSession = null;
    }
  };


  /**
   * Blink tick: it shows or hides the elapsed-time view from blinkVisible, then flips the flag, so
   * ticks alternate visible and invisible while playback is paused.
   */
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
      @Override
      public final void run() {
        if (elapsedView != null) {
            if (blinkVisible) {
                elapsedView.setVisibility(TextView.VISIBLE);
            } else {
                elapsedView.setVisibility(TextView.INVISIBLE);
            }

          blinkVisible = (!blinkVisible);
        }
      }
    });
  /**
   * Progress poll. It reads the service position, updates the seek bar when one is bound and the
   * elapsed text, and reposts itself after 1000 ms only while the service is playing, so the loop
   * stops on pause or stop.
   */
  private Runnable progressUpdater = new Runnable() {
      @Override
      public final void run() {
        if (audioService != null) {
          if (seekBar != null) {
            int position = audioService.getCurrentPosition();
            if (position != -1) {
              seekBar.setProgress(position);
              setElapsedText(TimeFormatter.format(position));
            } else {
              seekBar.setProgress(position);
              setElapsedText("0:00");
            }
            if (audioService.isPlaying()) {
              seekBar.postDelayed(progressUpdater, 1000);
            }
          } else {
            int position = audioService.getCurrentPosition();
            if (position != -1)
              setElapsedText(TimeFormatter.format(position));
            else {
              setElapsedText("0:00");
            }
            if (audioService.isPlaying())
              elapsedView.postDelayed(progressUpdater, 1000);
          }
        }
      }
    };

  /**
   * Static helpers like this let companion classes in the package reset the activity's private
   * state; each returns the value it just stored.
   */
  static PlaylistLoader clearPlaylistLoader(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.cacheSession = null;
    return null;
  }

  /**
   * Asks the PlaylistManager service to save the playlist to the JSON file. setCurrentPlaylist is
   * called before startService, so the playlist is already in place when the SAVE request is sent.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.action.SAVE",
        null, this, Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.class);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1614009447_b494dc2fb4_playlist.json");
    Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /** Builds the "listening to" text for a track: title, optional details in brackets, and the link for remote tracks. */
  private String buildShareText(AudioItem item) {
    // Worked cases: title "Song" with artist "A", no album and year "1999" gives "Song (A, 1999)";
    // album "B" and year "2000" without artist give "Song (B, 2000)"; year alone gives "Song
    // (1999)"; with no details the title stays "Song".
    String text = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear) {
          String details = title + " (";
          if (hasArtist) {
            String withArtist = details + artist;
            details = hasAlbum ? withArtist + ", " + album : withArtist;
            if (hasYear) {
              details = details + ", " + year;
            }
          } else if (!hasAlbum) {
            if (hasYear) {
              details = details + year;
            }
          } else {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        // A shareable URI is appended after one space, as in "Song (A) <uri>". An empty title adds
        // no space.
        text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      } else {
        // With no title the URI alone is used; if that is empty too, the text stays "" and
        // listening_to is formatted with an empty argument.
        String uri = item.uri;
        if (uri != null && uri.length() > 0) {
          text = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Asks the PlaylistManager service to load the saved JSON playlist, passing maxAgeMillis as the
   * MAX_AGE extra. onCreate and onRestart pass 86400000, which is 24 hours, and onCreate passes 0
   * when the track-info dialog is being shown or restored.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.action.LOAD",
        null, this, Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.class);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1614009447_b494dc2fb4_playlist.json");
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Called when a detail fetch finishes. Clearing loadTask and pendingItem first keeps a later
   * cancel or state save from acting on the finished fetch.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastInfo metadata) {
    loadTask = null;
    pendingItem = null;
    if (handler != null) {
      // The dialog work is posted to the main-thread handler, so this method may be called from a
      // background callback. Dialog 3, the progress dialog, is removed before dialog 2 is filled
      // and shown with its scroll reset to the top.
      handler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(3);
          applyTrackInfo(item, metadata);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewUrl(item.uri);
        }
      });
    }
  }

  /**
   * Writes the mode to both the activity's and the service's playlist objects, which can be
   * separate instances. It stores the mode name under "PLAYLIST_MODE" in the shared audio
   * preferences; a null or empty message, as the options menu passes, changes the mode without a
   * toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
    if (playlist != null) {
      playlist.shuffleMode = mode;
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = mode;
    }
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Same pattern as setShuffleMode: the service is told through setRepeatMode, the local playlist
   * field is set, and the name is stored under "REPEAT_MODE".
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  static void fillStreamTrackInfo(Shoutcastradio_1614009447_b494dc2fb4 activity, AudioItem item, ShoutcastInfo metadata) {
    activity.applyTrackInfo(item, metadata);
  }

  /**
   * Fills the trackInfo fields for dialog 2. Metadata counts only when it is non-null and not the
   * shared ShoutcastInfo.empty() instance; that test compares references, not contents.
   */
  private void applyTrackInfo(AudioItem item, ShoutcastInfo metadata) {
    String shoutcastText;
    if (metadata != null && metadata != ShoutcastInfo.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      // Example: station "Radio" with song title "X - Y" gives "Radio", two line separators, then
      // "X - Y"; an empty song title leaves only "Radio".
      trackInfoTitle = metadata.getSongTitle().length() > 0
          ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle()
          : item.title;
      // Five lines: online or offline, where any non-zero streamStatus counts as online, then
      // current and unique listeners, peak, maximum and bitrate.
      shoutcastText = new StringBuilder()
          .append(getString(metadata.streamStatus != 0
              ? R.string.metadata_status_online
              : R.string.metadata_status_offline)).append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(metadata.bitrate))).toString();
    } else {
      trackInfoTitle = item.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    // Artist, album and year are always emptied here, so dialog 2 hides those sections for tracks
    // shown through this path.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * The same listener goes to both builder calls; its onClick tells the buttons apart by the which
   * argument, and the cancel listener covers dismissal by back or outside touch.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Play and pause are shown one at a time. Pause appears only when the service is playing and its
   * playlist is this one, so playback from another screen leaves the play button showing.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean showPause = playing && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      pauseButton.setVisibility(View.GONE);
    }
  }

  static boolean hasCachedFile(Shoutcastradio_1614009447_b494dc2fb4 activity, String path) {
    return activity.isCachedFileAvailable(path);
  }

  /**
   * True only when the cache service is bound, the path is non-empty and a file exists at the path
   * the service maps it to. It touches the disk, and CacheSyncTask calls it from its background
   * thread.
   */
  private boolean isCachedFileAvailable(String path) {
    return cacheService != null && path != null && path.length() > 0
        && new File(cacheService.getFilePath(path)).exists();
  }

  /**
   * A null URL is never new; any other URL is new unless it equals lastFailedUrl.
   */
  private boolean isNewUrl(String url) {
    return url != null && !url.equals(lastFailedUrl);
  }

  static String formatTime(int position) {
    return TimeFormatter.format(position);
  }

  /**
   * Entry point for setting a ringtone, notification or alarm sound once write-settings access is
   * known to be granted. The request is stored first because the permission answer arrives later
   * in callbacks that only have these fields.
   */
  private void requestStoragePermission(int requestCode, int trackIndex) {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    // Only when the permission is already held does this call go straight on to setAsRingtone.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      // When the system says a rationale should be shown, the dialog explains first and the real
      // request is made only from its positive button.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // Any answer other than positive drops the pending request.
            switch (which) {
              case DialogInterface.BUTTON_NEGATIVE:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                return;
              case DialogInterface.BUTTON_POSITIVE:
                // pendingRequestCode still holds 1, 2 or 3 here, and onRequestPermissionsResult
                // maps that code back to the ringtone type.
                ActivityCompat.requestPermissions(Shoutcastradio_1614009447_b494dc2fb4.this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    pendingRequestCode);
                return;
              default:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                return;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
          }
        });
        return;
      }
      // No rationale needed: the system prompt is shown directly and the answer comes to
      // onRequestPermissionsResult with requestCode.
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
      return;
    }
    // Codes match the context-menu groups: 1 ringtone, 2 notification, 3 alarm. Any other code
    // does nothing.
    switch (requestCode) {
      case 1:
        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
    }
    // The request is done on this path, so the pending state is cleared to avoid a later callback
    // repeating it.
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  static void showStreamInfo(Shoutcastradio_1614009447_b494dc2fb4 activity, AudioItem item, ShoutcastInfo metadata) {
    activity.showTrackInfo(item, metadata);
  }

  static void passPlaylistToService(Shoutcastradio_1614009447_b494dc2fb4 activity, Playlist newPlaylist) {
    activity.syncServicePlaylist(newPlaylist);
  }

  /**
   * Hands a newly loaded or expanded playlist to the service without losing its place. If the
   * service's list is neither equal to our playlist nor the same list as the new one, it returns
   * and the service is not touched.
   */
  private void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.ensureInitialized();
        if (!current.isEqualTo((Object) playlist)) {
          if (!current.isSameAs(newPlaylist)) {
            return;
          }
          // The current index is carried over. Example: the service's index 4 no longer points at
          // its current item after the list was rebuilt; the item is then looked up in the new
          // list, found at 6, and 6 becomes current. Lookup by item falls back to lookup by URI,
          // and an index that is not valid is not applied.
          int index = current.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOfUri(item.uri);
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The playback state is copied whenever the service had a playlist, so the new list shows
        // the same playing or paused state.
        newPlaylist.playbackState = audioService.getPlaybackState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * One Toast is created lazily and reused, so a new message replaces the shown text instead of
   * queueing another toast.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /** Tints the player controls; -1 takes the color from the toolbar theme. */
  private void applyControlColor(int color) {
    // With -1 and no toolbar theme attribute, accentColor keeps its current value, at first the
    // field's initial value.
    if (color == -1) {
      int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (themeRes != 0) {
        color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeRes));
        accentColor = color;
      }
    } else {
      accentColor = color;
    }
    // tintColor starts as the accent and becomes the toolbar theme's secondary color derived from
    // the accent when that theme exists. Only accentColor is applied to the controls below.
    tintColor = accentColor;
    int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), accentColor);
    }
    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null) {
      play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null) {
      pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if (trackTitle != null) {
      trackTitle.setTextColor(accentColor);
    }
    TextView timeCurrent = (TextView) findViewById(R.id.time_current);
    if (timeCurrent != null) {
      timeCurrent.setTextColor(accentColor);
    }
    ImageView stop = (ImageView) findViewById(R.id.stop);
    if (stop != null) {
      stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Asks the user to allow system-settings changes, which ringtone setting needs. The positive
   * button opens the system screen for this package with request code 50, and onActivityResult
   * picks up the stored request from there; any other answer or a cancel clears it.
   */
  private void requestWriteSettings(int requestCode, int trackIndex) {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_NEGATIVE:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            return;
          case DialogInterface.BUTTON_POSITIVE:
            {
              Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
              intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
              startActivityForResult(intent, 50);
              return;
            }
          default:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            return;
        }
      }
    }, new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialog) {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    });
  }

  private void setElapsedText(String text) {
    if (elapsedView == null) {
      elapsedView = (TextView) findViewById(R.id.time_current);
    }
    if (elapsedView != null) {
      elapsedView.setText(text);
    }
  }

  /**
   * Sets the index on the local playlist first so the service receives it with the list. Nothing
   * is started unless the adapter has an item at that index and the service is connected.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      // Play action with TRACK_INDEX; titleView is cleared so the next refresh reloads the
      // now-playing title.
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
      startService(intent);
      titleView = null;
      // If the connection dropped, it binds again and refreshes from onServiceConnected; otherwise
      // it refreshes now.
      if (!serviceBound) {
        bindPending = true;
        bindService(intent, audioConnection, 1);
        return;
      }
      refreshPlaybackUi();
    }
  }

  /**
   * Checks run in order: external storage mounted, playlist present, index valid, item not a live
   * stream, and for ringtones a phone radio. Each failure shows its own toast. On success
   * SetRingtoneService gets the item, the asset folder and the type, and reports back with
   * RINGTONE_SET or ERROR broadcasts.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item;
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        } else {
          item = null;
        }
        if (item != null) {
          if (item.type.isLiveStream()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
          }
          // A ringtone needs a phone radio. Notification and alarm sounds are allowed on
          // devices without one.
          if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(intent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this,
        getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
        .show();
  }

  /**
   * statusText is updated even when the view is absent, so the text still reaches the saved
   * bundle.
   */
  private void setTrackTitle(String text) {
    statusText = text;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(text);
    }
  }

  static int clearPendingRequestType(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.pendingRequestCode = -1;
    return -1;
  }

  /**
   * Maps a RingtoneManager type to its display name. Any type other than ringtone, notification or
   * alarm throws, for example "Invalid type: 99".
   */
  private String getRingtoneTypeName(int type) {
    int resId;
    if (type != RingtoneManager.TYPE_ALARM) {
      switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
          resId = R.string.ringtone;
          break;
        case RingtoneManager.TYPE_NOTIFICATION:
          resId = R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
      }
    } else {
      resId = R.string.alarm_sound;
    }
    return getString(resId);
  }

  static int clearPendingTrackIndex(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.pendingTrackIndex = -1;
    return -1;
  }

  static int resetTrackInfoScroll(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  static AudioItem clearTrackInfoItem(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.pendingItem = null;
    return null;
  }

  static TrackInfoTask clearTrackInfoTask(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.loadTask = null;
    return null;
  }

  static boolean access$5100() {
    return false;
  }

  static boolean access$5400() {
    return true;
  }

  static boolean access$5700() {
    return true;
  }

  static boolean access$5800() {
    return false;
  }

  static Playlist.RepeatMode access$6000() {
    return Playlist.RepeatMode.OFF;
  }

  static void stopTimeBlinking(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.stopBlinking();
  }

  /**
   * Only acts when both the timer and the view exist. The view is forced visible so a stop during
   * a hidden phase doesn't leave the time hidden.
   */
  private void stopBlinking() {
    if (blinker != null && elapsedView != null) {
      blinker.stop();
      elapsedView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns "radio_event".
   */
  private static String eventName() {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Asks the PlaylistManager service to build the full playlist from this activity's resource
   * arrays and save it afterwards. The descriptor published through setCurrentPlaylist sets asset
   * folder, automatic source, current shuffle mode, repeat off and the owner class. The refresh
   * spinner stays until a PLAYLIST_EXPANDED broadcast, or an ERROR with ERROR_EXPANDING status,
   * hides it.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.class);
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.assetFolder = "Shoutcastradio_1614009447_b494dc2fb4/radio_playlist_111";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClassName = getClass().getName();
    Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1614009447_b494dc2fb4_track_files);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1614009447_b494dc2fb4_track_titles);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1614009447_b494dc2fb4_track_descriptions);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1614009447_b494dc2fb4_track_types);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1614009447_b494dc2fb4_playlist.json");
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    showRefreshProgress();
  }

  static void resetSeekProgress(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.resetProgress();
  }

  /**
   * Zeroes the seek bar, if one is found, and the elapsed text.
   */
  private void resetProgress() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setElapsedText("0:00");
  }

  /**
   * Puts the playlist into the list. The adapter is created once with this activity as click and
   * context-menu listener and later only gets the new playlist. The saved scroll position is
   * restored each time.
   */
  private void showPlaylist() {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
          R.layout.audio_list_row_shoutcastradio_1614009447_b494dc2fb4));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    if (playlist != null && audioService != null) {
      if (autoPlayIndex >= 0) {
        boolean sameList = playlist.isSameAs(audioService.getPlaylist());
        // && binds tighter than ||, so auto-play runs when the service is stopped, or paused on a
        // different list; playback of any list and a paused session of this same list are not
        // interrupted. autoPlayIndex is cleared either way.
        if (audioService.isStopped() || audioService.isPaused() && !sameList) {
          playTrack(autoPlayIndex);
        }
        autoPlayIndex = -1;
      } else {
        if (!autoPlayPending) {
          return;
        }
        boolean sameList = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !sameList) {
          playTrack(0);
        }
      }
      autoPlayPending = false;
    }
  }

  /**
   * Preferences file shared under this fixed name; shuffle and repeat modes are stored here.
   */
  private SharedPreferences getAudioPreferences() {
    return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Source of the shuffle mode, in order: local playlist, then the service, then SEQUENTIAL when
   * neither exists.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = null;
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  static void startTimeBlinking(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.startBlinking();
  }

  private void startBlinking() {
    if (blinker != null) {
      blinker.start();
    }
  }

  /**
   * Scrolls to the row saved under "listIndex" in this activity's own preferences, row 0 when
   * nothing was saved.
   */
  private void restoreListPosition() {
    SharedPreferences preferences = getPreferences(0);
    if (preferences != null) {
      int index = preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(index);
      }
    }
  }

  /**
   * Saves the first fully visible row and, with a playlist, its playback state name and current
   * index. -1 means no row is fully visible, for example an empty list, and is stored as 0.
   */
  private void saveListState() {
    if (layoutManager != null) {
      int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisible == -1) {
        firstVisible = 0;
      }
      SharedPreferences preferences = getPreferences(0);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", firstVisible);
          if (playlist != null) {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Gate for UI updates and broadcast handling: the service must exist and hold the same list as
   * this screen.
   */
  private boolean isPlayingPlaylist() {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Below API 23 the write-settings permission is granted at install time, so it counts as held.
   */
  private boolean canWriteSettings() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports false.
   */
  private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Compares with "mounted", the value of Environment.MEDIA_MOUNTED; read-only or absent storage
   * fails.
   */
  private static boolean isExternalStorageMounted() {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  static int clearAutoPlayTrack(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.autoPlayIndex = -1;
    return -1;
  }

  /**
   * onCreate can ask for the spinner before onCreateOptionsMenu has created the refresh item. The
   * request is then remembered and replayed once the menu exists.
   */
  private void showRefreshProgress() {
    boolean pending;
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
      pending = false;
    } else {
      pending = true;
    }
    startProgressWhenReady = pending;
  }

  private void hideRefreshProgress() {
    if (refreshItem != null) {
      MenuItemCompat.collapseActionView(refreshItem);
    }
    startProgressWhenReady = false;
  }

  static boolean clearAutoPlayPending(Shoutcastradio_1614009447_b494dc2fb4 activity) {
    activity.autoPlayPending = false;
    return false;
  }

  @Override
  public final void onTrackClick(int index) {
    // Negative indexes, such as -1 for a row without a position, are ignored.
    if (index < 0) {
      return;
    }
    playTrack(index);
    eventName();
    getString(R.string.Shoutcastradio_1614009447_b494dc2fb4_activity_title);
  }

  /**
   * A background of -1 keeps the current panel color; the foreground goes to applyControlColor,
   * where -1 means use the toolbar theme.
   */
  @Override
  protected final void applyToolbarColors(int background, int foreground) {
    if (background != -1) {
      backgroundColor = background;
      LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(backgroundColor);
      }
    }
    applyControlColor(foreground);
  }

  /**
   * The group id selects the action and the item id carries the track index; onContextItemSelected
   * decodes both. Groups: 6 info, 1 ringtone (also needs a phone radio), 2 notification, 3 alarm,
   * 4 share. An index that is not valid gives an empty menu, and a null item gets the generic
   * header and no info entry.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(6, index, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, index, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public final String[] getActivityClassNames() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getActivityTypeName() {
    return "Radio";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Shoutcastradio_1614009447_b494dc2fb4_activity_title);
  }

  @Override
  protected final boolean shouldShowAds() {
    return helper.isEnabled(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  @Override
  public final void loadAds() {
    super.loadAds();
    AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 50 is the request code requestWriteSettings uses. With access granted and a stored request,
    // the flow goes on to the storage permission; without it the request is dropped.
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
          requestStoragePermission(pendingRequestCode, pendingTrackIndex);
        }
      } else {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Player control buttons. Play sends the playlist's current index, or 0 without a playlist, to
   * the service. Prev and next let the service move when it is playing this list; otherwise only
   * the local index moves and the list is redrawn, without starting playback. Every service action
   * does nothing while the service is not connected.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
          startService(intent);
          eventName();
          getString(R.string.Shoutcastradio_1614009447_b494dc2fb4_activity_title);
          return;
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          return;
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          return;
        }
      } else {
        if (id == R.id.prev) {
          if (isPlayingPlaylist()) {
            startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            return;
          }
          if (playlist != null) {
            playlist.moveToPrevious();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          return;
        }
        if (id == R.id.next) {
          if (isPlayingPlaylist()) {
            startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            return;
          }
          if (playlist != null) {
            playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          return;
        }
        // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on getShuffleMode's current
        // answer.
        if (id == R.id.indicator_shuffle) {
          if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            return;
          }
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          return;
        }
        if (id == R.id.indicator_repeat) {
          // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the local
          // playlist's mode or OFF when there is none.
          Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
          switch (mode) {
            case OFF:
              setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              return;
            case ALL_TRACKS:
              setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
            default:
              break;
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // An item id of -1 carries no track index, so it goes to the base class.
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    // Track info: the item is stored and dialog 3 is shown; onPrepareDialog(3) then starts the
    // matching fetch task.
    if (groupId == 6) {
      if (playlist != null) {
        AudioItem selected = playlist.getItem(itemId);
        if (selected != null) {
          pendingItem = selected;
          showDialog(3);
        }
      }
      return true;
    }
    switch (groupId) {
      // Groups 1 to 3 first make sure the app may change system settings, then go through the
      // storage permission; each group is active only while its feature flag is on.
      case 1:
        if (ringtoneEnabled) {
          if (canWriteSettings()) {
            requestStoragePermission(1, itemId);
            break;
          }
          requestWriteSettings(1, itemId);
        }
        break;
      case 2:
        if (notificationEnabled) {
          if (canWriteSettings()) {
            requestStoragePermission(2, itemId);
            break;
          }
          requestWriteSettings(2, itemId);
        }
        break;
      case 3:
        if (alarmEnabled) {
          if (canWriteSettings()) {
            requestStoragePermission(3, itemId);
            break;
          }
          requestWriteSettings(3, itemId);
        }
        break;
      // Share sends plain text through ACTION_SEND, falling back to listening_to with the
      // TrackLabels label when the built text is empty.
      case 4:
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem selected = playlist.getItem(itemId);
            if (selected != null) {
              String text = buildShareText(selected);
              String shareText = text.length() == 0
                  ? getString(R.string.listening_to, TrackLabels.getLabel(this, colorIndex)) : text;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      // Download, then auto-play: a PendingIntent for the service's PLAY action with this track,
      // player type, playlist id and manager prefix is handed to the cache, which uses it as its
      // auto-play intent. The play intent also carries a PendingIntent that loads the saved JSON
      // playlist.
      case 11:
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
            // Each PendingIntent gets its own request code from IdGenerator.next(). Otherwise
            // intents that differ only in their extras could be merged into one PendingIntent by
            // the system.
            int requestCode = IdGenerator.next();
            Playlist currentPlaylist = this.playlist;
            String title = selected.title;
            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                null, this, AudioService.class);
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            if (currentPlaylist != null) {
              playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
            }
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
            }
            Intent loadIntent = Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.createLoadIntent(this,
                "Shoutcastradio_1614009447_b494dc2fb4_playlist.json");
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
            PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
            if (service != null) {
              // With the cache service bound the call is direct; otherwise the same request goes
              // to AudioCacheService as a DOWNLOAD intent with the auto-play extras.
              if (cacheService != null) {
                cacheService.startDownload(selected.uri, false, true, service);
              } else {
                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", service);
                startService(downloadIntent);
              }
              eventName();
              getString(R.string.Shoutcastradio_1614009447_b494dc2fb4_activity_title);
              break;
            }
            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
        break;
      // Plain download without auto-play; live streams and items that can't be downloaded are
      // skipped.
      case 12:
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
            if (cacheService == null) {
              Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
              downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
              startService(downloadIntent);
              break;
            }
            cacheService.download(selected.uri);
          }
        }
        break;
      // Cancelling needs a bound cache service; without one the selection is ignored.
      case 13:
        if (playlist != null && cacheService != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null) {
            cacheService.cancelDownload(selected.uri);
          }
        }
        break;
      case 14:
      case 15:
        playTrack(itemId);
        eventName();
        getString(R.string.Shoutcastradio_1614009447_b494dc2fb4_activity_title);
        break;
      // Pause (16) and stop (17) act only when the chosen row is the current track of the list the
      // service is playing.
      case 16:
        if (audioService != null && playlist != null
            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        if (audioService != null && playlist != null
            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      // Resetting a track's saved progress to 0 stops playback first when it is the current track.
      // The list is redrawn only when something changed, and without the cache service a
      // non-current track is left alone.
      case 18:
        if (audioService != null && playlist != null) {
          boolean changed = false;
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.stopPlayback();
            if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(itemId), 0);
            }
            changed = true;
          } else if (cacheService != null) {
            cacheService.setProgress(playlist.getItemUri(itemId), 0);
            changed = true;
          }
          if (changed) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      // Delete the cached file, by direct call when bound, else by a DELETE intent to
      // AudioCacheService.
      case 19:
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null) {
            if (cacheService == null) {
              Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
              startService(deleteIntent);
              break;
            }
            cacheService.delete(selected.uri);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Builds the screen, restores saved state and starts getting a playlist. The audio service is
   * bound later, in onStart.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Shoutcastradio_1614009447_b494dc2fb4_activity_title);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // NO_ID lets the inflated controls keep the ids from their own layout, which the
      // findViewById calls below rely on.
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (colorIndex == -1) {
      colorIndex = TrackLabels.getDefaultIndex(this);
    }
    boolean restoringTrackInfo;
    if (bundle != null) {
      // Track info is being restored when the dialog was showing or a fetch was pending; that case
      // later loads the playlist with age 0 instead of a day.
      restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringTrackInfo;
      lastFailedUrl = bundle.getString("LastBad7Html");
      pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      if (pendingItem != null) {
        restoringTrackInfo = true;
      }
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else {
      restoringTrackInfo = false;
    }
    Intent intent = getIntent();
    // The auto-play extra is read only on a fresh start, so a recreated activity, such as after
    // rotation, does not start the track again.
    if (intent != null && bundle == null) {
      autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayPending = false;
    // If the manager is idle, an expandable playlist is loaded from its saved file, and any other
    // playlist is built at once from the resource arrays and shown. If the manager is busy, no new
    // request is sent and its broadcast delivers the result; a fresh start only recomputes the
    // flags, and the spinner is shown when an expansion is running.
    if (!Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1614009447_b494dc2fb4_track_types,
          R.array.Shoutcastradio_1614009447_b494dc2fb4_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      } else {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009447_b494dc2fb4/radio_playlist_111";
        Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
            R.array.Shoutcastradio_1614009447_b494dc2fb4_track_files,
            R.array.Shoutcastradio_1614009447_b494dc2fb4_track_titles,
            R.array.Shoutcastradio_1614009447_b494dc2fb4_track_descriptions,
            R.array.Shoutcastradio_1614009447_b494dc2fb4_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
        resourceBuilder.ownerClassName = getClass().getName();
        playlist = resourceBuilder.build();
        showPlaylist();
      }
    } else {
      if (bundle == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1614009447_b494dc2fb4_track_types,
            R.array.Shoutcastradio_1614009447_b494dc2fb4_track_files);
      }
      if (Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // The volume keys adjust media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      // The current display rotation is stored in lastRotation.
      lastRotation = defaultDisplay.getRotation();
    }
    // -1 takes the control color from the toolbar theme.
    applyControlColor(-1);
  }

  /**
   * Dialog 2 shows the track-info view, and closing it by button or cancel clears
   * showingTrackInfo. Dialog 3 is an indeterminate progress dialog shown while details load.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialogInterface, int which) {
            showingTrackInfo = false;
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialogInterface) {
            showingTrackInfo = false;
          }
        }).create();
        break;
      case 3:
        {
          ProgressDialog progressDialog = new ProgressDialog(this);
          dialog = progressDialog;
          progressDialog.setMessage(getString(R.string.getting_track_info));
          progressDialog.setIndeterminate(true);
          // Cancelling the progress dialog cancels the running fetch and may interrupt it.
          // removeDialog discards the cached dialog so the next showDialog(3) builds a fresh one.
          progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
              if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
                pendingItem = null;
                removeDialog(3);
              }
            }
          });
          break;
        }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    // With sharing on, the share item is set to always show as an action with its icon; otherwise
    // it is removed.
    if (showShareMenu) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        item.setShowAsAction(2);
        if (item != null) {
          item.setShowAsAction(2);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    // The refresh action stays only for expandable playlists, and a spinner requested before the
    // menu existed starts now.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.createOptionsMenu(menuInflater, menu);
  }

  /**
   * Cancels any running detail fetch and drops the service reference; unbinding already happened
   * in onStop.
   */
  @Override
  public void onDestroy() {
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      // The list position is saved before the expand request so the rebuilt list scrolls back to
      // it.
      case R.id.refresh:
        saveListState();
        expandPlaylist();
        eventName();
        getString(R.string.Shoutcastradio_1614009447_b494dc2fb4_activity_title);
        handled = true;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      // Shared text comes from the service's now-playing text when it has a track, skipping the
      // no_track placeholder, followed by the current item's URI if shareable. Without a service
      // track it is built from the playlist's current item, and an empty result falls back to the
      // TrackLabels label.
      case R.id.share:
        {
          String text = "";
          if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track))) {
              text = getString(R.string.listening_to, title);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.hasShareableUri()) {
              if (text.length() > 0) {
                text = text + " ";
              }
              text = text + current.uri;
            }
          } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildShareText(playlist.getCurrentItem());
          }
          String shareText = text.length() == 0
              ? getString(R.string.listening_to, TrackLabels.getLabel(this, colorIndex)) : text;
          Intent intent = new Intent("android.intent.action.SEND");
          intent.setType("text/plain");
          intent.putExtra("android.intent.extra.TEXT", shareText);
          startActivity(intent);
          handled = true;
          break;
        }
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saved on each pause so showPlaylist can scroll back on the next start.
    saveListState();
    retained = false;
  }

  /**
   * Dialog 2: each section (artist, album, year, stream info, description) shows its heading,
   * divider and text only when its string is non-empty. A missing title shows track_has_no_title.
   * Dialog 3: starts the fetch suited to pendingItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
              : getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            // Scroll restore happens only when a description is shown; posting waits until the
            // view has been laid out.
            if (scrollView != null) {
              // Restore the saved scroll position once the layout is done.
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
            return;
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
        return;
      }
    } else if (id == 3) {
      AudioItem item = this.pendingItem;
      if (item != null) {
        // Live streams: a new URL is queried by StreamInfoTask, while a URL equal to lastFailedUrl
        // shows the dialog at once with empty stream info.
        if (item.type.isLiveStream()) {
          if (isNewUrl(item.uri)) {
            this.pendingItem = item;
            Shoutcastradio_1614009447_b494dc2fb4_StreamInfoListener callback = new Shoutcastradio_1614009447_b494dc2fb4_StreamInfoListener(this,
                item);
            StreamInfoTask task = new StreamInfoTask(callback);
            loadTask = task;
            task.execute(new String[]{item.uri});
            return;
          }
          showTrackInfo(item, ShoutcastInfo.empty());
          return;
        }
        this.pendingItem = item;
        Shoutcastradio_1614009447_b494dc2fb4_TrackInfoReceiver callback = new Shoutcastradio_1614009447_b494dc2fb4_TrackInfoReceiver(this, item);
        // Assets are read through a file descriptor. Example: folder "F" and uri "a.mp3" open
        // "F/a.mp3"; a null or empty folder opens the uri as is.
        if (item.isAsset()) {
          AssetInfoTask task = new AssetInfoTask(callback);
          loadTask = task;
          try {
            String uri = item.uri;
            String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009447_b494dc2fb4/radio_playlist_111";
            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
            return;
          } catch (IOException e) {
            e.printStackTrace();
            loadTask = null;
            this.pendingItem = null;
            if (handler != null) {
              handler.post(new Shoutcastradio_1614009447_b494dc2fb4_TrackInfoWithoutTags(this, item));
            }
            return;
          }
        }
        // Every other item is fetched remotely by URI.
        RemoteInfoTask task = new RemoteInfoTask(callback);
        loadTask = task;
        task.execute(new String[]{item.uri});
        return;
      }
      // No pending item: a runnable posted to the handler shows the track-info failure toast.
      if (handler != null) {
        handler.post(new Shoutcastradio_1614009447_b494dc2fb4_TrackInfoFailedToast(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Codes 1 to 3 come from requestStoragePermission. An empty grantResults array, as when the
   * request is interrupted, counts as a denial. The pending request is cleared afterwards for
   * every code.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  /**
   * Only for expandable playlists: the manager's saved status decides. EXPANDED expands again,
   * SAVED reloads the file with a 24-hour age, and any other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdLoader.refresh();
      PlaylistStatus status = Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Keys match the reads in onCreate. The scroll offset is captured only while dialog 2 is up, and
   * pendingItem only when a fetch is pending.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    if (pendingItem != null) {
      bundle.putParcelable("GettingTrackInfo", pendingItem);
    }
    bundle.putString("LastBad7Html", lastFailedUrl);
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    bundle.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The player type is read from PodcastPreferences.
    playerType = PodcastPreferences.getPlayerType(this);
    // Binding uses the START action and flag 1, Context.BIND_AUTO_CREATE, so the service is
    // created if needed.
    if (!serviceBound && !bindPending) {
      bindPending = true;
      Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, 1);
    }
    // Each receiver is registered only when its field is null; onStop clears the fields, so every
    // start registers exactly once.
    if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null) {
        broadcastManager.registerReceiver(audioReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
    // Acts only if a service reference is already held; otherwise onServiceConnected performs the
    // same refresh.
    refreshPlaybackUi();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Save only for expandable playlists and only when the manager isn't already saving or
    // expanding.
    if (playlistExpandable && !Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    // Cancelling the cache sync stops its loop, which checks isCancelled on every track, and keeps
    // onPostExecute from redrawing.
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindPending = false;
    }
    if (audioReceiver != null) {
      broadcastManager.unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // Blinking and polling start again when the service connects on the next start.
    stopBlinking();
    if (elapsedView != null) {
      elapsedView.removeCallbacks(progressUpdater);
    }
    // Cached views are dropped so the next start looks them up again.
    titleView = null;
    seekBar = null;
    hideRefreshProgress();
  }

  @Override
  protected void onUserLeaveHint() {}

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Receives the PlaylistManager service's results and installs the resulting playlist.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean loaded = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action);
      boolean updateService = true;
      if (loaded) {
        // && binds tighter than ||: the service is left alone when it is missing or when it holds
        // a non-null list different from ours.
        if (audioService == null
            || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSameAs(playlist)) {
          updateService = false;
        }
        // A loaded list gets repeat OFF and the current shuffle mode, is reconciled into the
        // service, shown, saved back, and the controls are refreshed, blinking if playback is
        // paused.
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          showPlaylist();
          savePlaylist();
          if (updateService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          refreshPlaybackUi();
          if (audioService != null
              && isPlayingPlaylist()
              && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
            startBlinking();
          }
        }
        return;
      }
      if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No saved file could be loaded, so the playlist is expanded from the resource arrays
        // instead.
        expandPlaylist();
        return;
      }
      if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Expanded lists get the same treatment as loaded ones without the extra save, since the
        // expand request asked the manager to save; the spinner is hidden afterwards.
        if (audioService == null
            || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSameAs(playlist)) {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Shoutcastradio_1614009447_b494dc2fb4_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          showPlaylist();
          if (updateService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        hideRefreshProgress();
        return;
      }
      // Only ERROR broadcasts reach the status check; a status of ERROR_EXPANDING hides the
      // spinner. An unknown status name makes valueOf throw.
      if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)
          && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009447_b494dc2fb4.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
        if (status != null) {
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
            case ERROR_EXPANDING:
              hideRefreshProgress();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
  }

  /**
   * Keeps the controls in step with the audio service. Every broadcast is ignored unless the
   * service is playing this activity's list.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isPlayingPlaylist()) {
        return;
      }
      if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
        intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
        // The STATE extra must be a PlaybackState name; a null or unknown name makes valueOf
        // throw.
        switch (AudioService.PlaybackState.valueOf(state)) {
          // Preparing shows the pause button, stops blinking and zeroes the progress. Stopped
          // resets progress and blanks the title unless it is the no_track placeholder. Playing
          // refreshes, which restarts the progress loop. Paused shows play and starts blinking.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setElapsedText("0:00");
            break;
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();
            if (statusText != null
                && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Playing:
            refreshPlaybackUi();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;
          case Paused:
            updatePlayPauseButtons(false);
            startBlinking();
            break;
          default:
            break;
        }
        // The list is redrawn after every state change so the rows reflect the new state.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          // SEEK_POSITION defaults to 0, shown as "0:00".
          int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setElapsedText(TimeFormatter.format(position));
          return;
        }
        int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
        setElapsedText(TimeFormatter.format(position));
        return;
      }
      if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no_track placeholder. New text arriving while the service is
        // stopped blanks the title unless the placeholder is showing.
        if (nowPlaying != null && nowPlaying.length() != 0) {
          if (audioService != null
              && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
              && statusText != null
              && !statusText.equals(getString(R.string.no_track))) {
            nowPlaying = "";
          }
        } else {
          nowPlaying = getString(R.string.no_track);
        }
        setTrackTitle(nowPlaying);
        return;
      }
      if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
          && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
        // A service error message replaces the title; a null message leaves it unchanged.
        String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /** Brings the cache state of every playlist track in line with the files on disk and the player state. */
  final class CacheSyncTask extends AsyncTask {
    /**
     * doInBackground dereferences this at once, so it has to be assigned before execute.
     */
    Shoutcastradio_1614009447_b494dc2fb4 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      // Needs a playlist and a bound cache service; otherwise the result is false. storageReady
      // and canDownload come from CacheSettings.
      if (currentPlaylist != null && activity.cacheService != null) {
        boolean storageReady = CacheSettings.isCacheEnabled();
        boolean canDownload = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean sameList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // If the service plays another list, current is the empty item, so no track matches it
          // as current.
          AudioItem current = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if (track != null) {
              String uri = track.uri;
              boolean isCurrent = track.isSameAs(current);
              if (activity.cacheService.contains(uri)) {
                CacheItem cached = activity.cacheService.getItem(uri);
                // Downloaded flag set but storage off or file gone: the flag is cleared. State
                // DOWNLOADED without the flag: the flag is set if the file exists, else the state
                // drops to NONE.
                if (cached.downloaded) {
                  if (!(storageReady && activity.isCachedFileAvailable(cached.fileName))) {
                    activity.cacheService.setDownloaded(uri, false);
                    changed = true;
                  }
                } else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
                  if (storageReady && activity.isCachedFileAvailable(cached.fileName)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState status = cached.state;
                // Queued tracks start downloading when auto-download is on. A PLAYING or STREAMING
                // mark on a track that isn't the service's current track becomes STOPPED.
                if (canDownload && status == CacheItem.CacheState.QUEUED) {
                  if (track.isDownloadable() && !track.type.isLiveStream()) {
                    activity.cacheService.download(track.uri);
                  }
                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!sameList || !isCurrent)) {
                  activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current track's state follows the service: STREAMING or PLAYING while playing,
              // PAUSED when paused, and unchanged otherwise.
              if (sameList && isCurrent) {
                AudioCacheService service;
                CacheItem.CacheState newStatus;
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    service = activity.cacheService;
                    newStatus = CacheItem.CacheState.STREAMING;
                  } else {
                    service = activity.cacheService;
                    newStatus = CacheItem.CacheState.PLAYING;
                  }
                } else {
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  service = activity.cacheService;
                  newStatus = CacheItem.CacheState.PAUSED;
                }
                service.setState(uri, newStatus);
                changed = true;
              }
            }
          }
        } else {
          // Without the audio service only the downloaded flags and files are reconciled; play
          // states are left as they are.
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if (track != null) {
              String uri = track.uri;
              if (activity.cacheService.contains(uri)) {
                CacheItem cached = activity.cacheService.getItem(uri);
                if (cached.downloaded) {
                  if (storageReady && activity.isCachedFileAvailable(cached.fileName)) {
                    continue;
                  }
                  activity.cacheService.setDownloaded(uri, false);
                } else {
                  if (cached.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (storageReady && activity.isCachedFileAvailable(cached.fileName)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.cacheService;
      }
      // true means at least one cache entry changed, so onPostExecute redraws the list.
      return changed;
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // Runs on the main thread; redraws only if not cancelled and something changed.
      if (!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
