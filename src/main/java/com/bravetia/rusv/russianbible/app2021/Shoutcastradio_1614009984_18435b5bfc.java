/*
 * Drives a radio track list screen: it builds or loads a Playlist, shows it in a RecyclerView
 * through PlaylistAdapter, and controls playback by sending action intents to an AudioService that
 * it binds to in onStart and unbinds from in onStop. Playback state, position, now-playing text
 * and errors come back as local broadcasts, which AudioServiceReceiver turns into button, time and
 * title updates, but only while the service is playing this screen's playlist. Expandable
 * playlists are loaded, expanded and saved by the PlaylistManager service, which hands the list
 * over through a static shared slot and announces the result to PlaylistManagerReceiver. A
 * per-track context menu adds track info dialogs filled by background tasks, sharing, caching, and
 * setting a track as ringtone, notification or alarm sound once the needed permissions are
 * granted.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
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

/**
 * Receives its own control button clicks through View.OnClickListener, and row taps and row
 * context menu creation from PlaylistAdapter, which setupAdapter constructs with this activity
 * passed in three places.
 */
public
class Shoutcastradio_1614009984_18435b5bfc extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.TrackClickListener,
    PlaylistAdapter.TrackMenuListener {

  /**
   * Index into TrackLabels, where -1 means unset; onCreate replaces it with
   * TrackLabels.getDefaultIndex before the share actions use it to build a fallback label when no
   * track text is available.
   */
  int themeIndex = -1;
  private static boolean sDefaultFlag = true;
  /**
   * Shared by every instance; shouldShowAds asks it, with the key "none", whether banner ads are
   * enabled for this screen.
   */
  private static AndromoActivity.AdHelper sAdHelper = new AndromoActivity.AdHelper();
  private LocalBroadcastManager localBroadcastManager;
  /**
   * The list on screen. When onServiceConnected finds the service holding a playlist that isSameAs
   * this one, this field is replaced by the service's object, so index and state changes made by
   * the service show here directly.
   */
  private Playlist playlist;
  private PlaylistLoader playlistLoadTask;
  /**
   * Cancelled and cleared in onStop; its results only reach the list through onPostExecute.
   */
  private CacheSyncTask cacheSyncTask;
  private int rotation = -1;
  /**
   * Track index taken from the launching intent's "AutoPlayTrack" extra on a fresh start, where -1
   * means none. Whichever of onServiceConnected or setupAdapter first sees both a playlist and a
   * service consumes it and resets it to -1, so the automatic start happens at most once.
   */
  private int autoPlayTrack = -1;
  /**
   * When true and no specific track is set, the same two paths start track 0 instead; onCreate
   * resets it to false.
   */
  private boolean autoPlayPending;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * The refresh action item; null before onCreateOptionsMenu runs or when needRefreshAction is
   * false.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a refresh progress request made before the menu existed, so onCreateOptionsMenu can
   * start it later; it is saved across recreation.
   */
  private boolean progressWhenReady;
  /**
   * Whether the options menu keeps the refresh action; set when the playlist is expandable and
   * restored from the saved state.
   */
  private boolean needRefreshAction;
  /**
   * True while the track info dialog is meant to be visible. The dialog's click and cancel
   * listeners clear it, and it is saved so onCreate can pass a maximum age of 0 to loadPlaylist
   * while the dialog is up.
   */
  boolean showingTrackInfo;
  /**
   * These strings hold the track info dialog's content so onPrepareDialog can refill the view
   * after the activity is recreated; showTrackInfo fills them and onSaveInstanceState stores each
   * one.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private View trackInfoView;
  /**
   * Vertical scroll offset of the dialog's scroll view, read from the live view in
   * onSaveInstanceState and reapplied in onPrepareDialog by a posted scrollTo.
   */
  int trackInfoScrollY;
  /**
   * Item whose info is being fetched. The context menu sets it before showing the progress dialog,
   * onPrepareDialog starts the fetch for it, and showTrackInfo or a cancel clears it.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * The running info task, kept so the progress dialog's cancel listener and onDestroy can cancel
   * it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * A live stream uri equal to this skips the network fetch in onPrepareDialog and shows the info
   * dialog with empty stream data; it is saved and restored under "LastBad7Html", and volatile
   * makes a write on one thread visible to reads on others.
   */
  volatile String lastBadHtml;

  /**
   * True when the playlist comes from the PlaylistManager rather than fixed resource arrays; it
   * decides whether onStop saves the list and whether onRestart reloads or expands it.
   */
  private boolean playlistExpandable;

  /**
   * Background applied to the music controls strip when applyToolbarColors receives a real color.
   */
  private int controlsBackgroundColor;
  /**
   * Current foreground tint for the controls; applyToolbarTheme overwrites both tint values from
   * the toolbar theme or from a passed color.
   */
  private int toolbarTint = -536870913;
  private int toolbarTintAccent = -536870913;

  /**
   * Read from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * One Toast is created lazily and reused by showToast, so a new message replaces the text of the
   * same toast.
   */
  private Toast toast = null;

  /**
   * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
   */
  private boolean retainingInstance;

  /**
   * Taken from the binder in onServiceConnected and dropped in onDestroy; onServiceDisconnected
   * only clears serviceBound, so this reference stays set after a disconnect.
   */
  private AudioService audioService;
  private boolean serviceBound = false;
  /**
   * Set before every bindService call, it stops onStart from binding again while a connection is
   * still pending; onStop clears both flags after unbinding.
   */
  private boolean bindRequested = false;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * These flags gate both the context menu entries and the matching branches in
   * onContextItemSelected, so a disabled action does not run even if its menu group arrives.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean contextShareAllowed = true;
  private boolean shareMenuEnabled = true;
  /**
   * Views looked up lazily by id and cached; trackTitleView and seekBar are set back to null in
   * onStop, and playTrack clears trackTitleView, so the next lookup finds the current view.
   */
  private TextView trackTitleView;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Phase of the pause blink: each blinkTimer tick shows the time when this is true, hides it
   * otherwise, then flips it.
   */
  private boolean titleBlinkVisible = false;

  // Handler for UI thread operations.
  private final Handler handler = new Handler();

  /**
   * Called by PlaylistAdapter for a row tap; negative positions such as RecyclerView.NO_POSITION
   * are ignored.
   */
  @Override
  public final void onTrackClick(int position) {
    if (position < 0) {
      return;
    }
    playTrack(position);
    eventName();
    getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009984_18435b5bfc_activity_title);
  }

  /**
   * Starts the track at index through the service. The local playlist index is updated first, even
   * when no service is connected, so the list can mark the choice; nothing else happens unless the
   * adapter returns an item and the service reference is set.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }

    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem currentItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
    if (currentItem != null && audioService != null) {
      // Before starting, the service receives this playlist, the player type value 3 that this
      // class uses everywhere, and autoplay turned off.
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);

      // Start playback of the selected track through the service.
      Intent svcIntent =
          new Intent(audioService.getPlayAction(), null, Shoutcastradio_1614009984_18435b5bfc.this,
              audioService.getClass());
      svcIntent.putExtra(EXTRA_TRACK_INDEX, index);
      startService(svcIntent);

      // Dropping the cached title view makes the next refreshPlaybackUi call setTrackTitle with
      // the service's now playing text.
      trackTitleView = null;

      // Bind if not yet bound so that we can get updates from the service.
      if (!serviceBound) {
        // Binding with the play intent lets onServiceConnected refresh the screen once the
        // connection exists; when already bound, the screen refreshes right away.
        bindRequested = true;
        bindService(svcIntent, audioServiceConnection,
            BIND_AUTO_CREATE);
      } else {
        refreshPlaybackUi();
      }
    }
  }

  /**
   * Brings the title, elapsed time, progress polling and play/pause buttons in line with the
   * service, and does nothing when the service is absent or plays another playlist.
   */
  private void refreshPlaybackUi() {
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.hasCurrentTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }

        int position = audioService.getCurrentPosition();
        // A position of -1 means none and is shown as "0:00".
        if (position != -1) {
          setCurrentTimeText(TimeFormatter.format(position));
        } else {
          setCurrentTimeText("0:00");
        }

        if (audioService.isPlaying()) {
          if (currentTimeView != null) {
            // Removing any queued progressUpdater before posting keeps a single polling chain;
            // without it, each call would add another chain updating every 1000 ms.
            currentTimeView.removeCallbacks(progressUpdater);
            currentTimeView.postDelayed(progressUpdater, PROGRESS_INTERVAL);
          }
        }
      } else {
        setCurrentTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * Asks the PlaylistManager service to load the saved JSON playlist, with timeLimit as the
   * maximum age in milliseconds; callers pass 86,400,000 (24 hours) or 0. The outcome returns as
   * PLAYLIST_LOADED, which installs the shared playlist, or PLAYLIST_NOT_LOADED, which falls back
   * to expandPlaylist.
   */
  private void loadPlaylist(long timeLimit) {
    Intent intent =
        new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.action.LOAD",
            null, Shoutcastradio_1614009984_18435b5bfc.this,
            Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.class);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1614009984_18435b5bfc_playlist.json");
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
        timeLimit);
    startService(intent);
  }

  /**
   * Asks the PlaylistManager to write the playlist to the same JSON file that loadPlaylist reads.
   * The list does not travel in the intent; it is placed in the manager's static shared slot
   * before the service is started.
   */
  private void savePlaylist() {
    Intent intent =
        new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.action.SAVE",
            null, Shoutcastradio_1614009984_18435b5bfc.this,
            Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.class);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1614009984_18435b5bfc_playlist.json");
    Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.setSharedPlaylist(playlist);
    startService(intent);
  }

  /**
   * Builds the share text for one item. With a title, any nonempty album, artist and year are
   * appended in parentheses in that order, separated by commas, and a shareable uri follows after
   * a space. Without a title only the uri is used. The result is always passed through the
   * listening_to format string, even when the text is empty or item is null.
   */
  private String describeTrack(AudioItem item) {
    String currentText = "";
    if (item != null) {
      String title = item.title;
      if (title != null &&
          title.length() > 0) {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;

        boolean hasAlbum =
            album != null && album.length() > 0;
        boolean hasArtist =
            artist != null && artist.length() > 0;
        boolean hasYear =
            year != null && year.length() > 0;

        // Example: title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)";
        // with only a year the result is "Song (1999)".
        if (hasAlbum || hasArtist || hasYear) {
          title += " (";

          if (hasAlbum) {
            title += album;
            if (hasArtist) {
              title += ", " + artist;
            }
            if (hasYear) {
              title += ", " + year;
            }
          } else if (hasArtist) {
            title += artist;
            if (hasYear) {
              title += ", " + year;
            }
          } else if (hasYear) {
            title += year;
          }

          title += ")";
        }
        if (item.hasShareableUri()) {
          if (title.length() > 0) {
            title += " ";
          }
          title += item.uri;
        }
        currentText = title;
      } else {
        String url = item.uri;
        if (url != null && url.length() > 0) {
          currentText = item.uri;
        }
      }
    }

    return getString(
        com.bravetia.rusv.russianbible.app2021.R.string.listening_to,
        currentText);
  }

  /**
   * Shows the refresh progress by expanding the refresh action view. If the menu is not built yet,
   * the request is parked in progressWhenReady and onCreateOptionsMenu calls this again.
   */
  private void startRefreshProgress() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }

  /**
   * Collapses the action view when there is one and always drops any parked request, so a later
   * menu build does not start a spinner that was already stopped.
   */
  private void stopRefreshProgress() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressWhenReady = false;
  }

  /**
   * Receives fetched stream info, possibly from a background task callback, and shows the info
   * dialog. The task and pending item are cleared at once, so the progress dialog's cancel
   * listener finds nothing left to cancel, and the dialog work is posted to the handler so it runs
   * on the UI thread.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
    trackInfoTask = null;
    pendingTrackInfoItem = null;

    // Dismiss the progress dialog and show the track info on the UI thread.
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public final void run() {
          // removeDialog discards the managed progress dialog instead of keeping it for reuse.
          removeDialog(DIALOG_PROGRESS);

          String shoutcastInfoText = "";
          // ShoutcastInfo.empty() is compared by reference, so only that exact instance or null
          // counts as no data.
          if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator =
                System.getProperty("line.separator");
            // Example: item title "Station" and song title "Artist - Song" give "Station", a blank
            // line, then "Artist - Song"; an empty song title leaves just "Station".
            trackInfoTitle = info.getSongTitle().length() > 0
                ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
            // The stream summary has one line each for status (streamStatus 0 selects the offline
            // text, any other value the online text), current and unique listeners, peak
            // listeners, maximum listeners and bitrate.
            shoutcastInfoText =
                getString(
                    info.streamStatus == 0 ? com.bravetia.rusv.russianbible.app2021.R.string.metadata_status_offline : com.bravetia.rusv.russianbible.app2021.R.string.metadata_status_online)
                    + lineSeparator +
                    getString(
                        com.bravetia.rusv.russianbible.app2021.R.string.metadata_current_listeners,
                        info.currentListeners, info.uniqueListeners) + lineSeparator +
                    getString(
                        com.bravetia.rusv.russianbible.app2021.R.string.metadata_peak_listeners,
                        info.peakListeners) + lineSeparator +
                    getString(
                        com.bravetia.rusv.russianbible.app2021.R.string.metadata_max_listeners,
                        info.maxListeners) + lineSeparator +
                    getString(
                        com.bravetia.rusv.russianbible.app2021.R.string.metadata_bitrate,
                        info.bitrate);
          } else {
            trackInfoTitle = item.title;
          }

          trackInfoShoutcast = shoutcastInfoText;
          // Stream info has no artist, album or year, so these are blanked and onPrepareDialog
          // hides their sections.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;

          trackInfoScrollY = 0;
          showingTrackInfo = true;

          // showDialog leads to onPrepareDialog, which copies the fields above into the view.
          showDialog(DIALOG_TRACK_INFO);

          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Static entry point for helper classes that hold the activity and deliver stream info.
   */
  static void showStreamInfo(Shoutcastradio_1614009984_18435b5bfc activity, AudioItem item,
      ShoutcastInfo info) {
    activity.showTrackInfo(item, info);
  }

  /**
   * Builds and shows an unmanaged confirmation dialog; the callers' click listeners switch on the
   * which argument to tell the answers apart, and the cancel listener handles a cancel.
   */
  private void showConfirmDialog(String message,
      DialogInterface.OnClickListener listener,
      DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener)
        .setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Shows exactly one of play and pause: pause while playing this playlist, play otherwise, so
   * playback of another playlist leaves the play button visible here.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean isPlaying = playing && isPlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(
          com.bravetia.rusv.russianbible.app2021.R.id.play);
    }

    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(
          com.bravetia.rusv.russianbible.app2021.R.id.pause);
    }

    if (pauseButton != null) {
      if (isPlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True for a non-null uri that differs from lastBadHtml; with lastBadHtml null, every non-null
   * uri counts as new.
   */
  private boolean isNewHtml(String html) {
    return html != null &&
        !html.equals(lastBadHtml);
  }

  /**
   * Sets a track as a system sound after checking storage permission. type is 1, 2 or 3 (the
   * REQUEST_PERMISSION_ constants), doubles as the permission request code, and is stored with the
   * track in the pending fields because the answer arrives later in onRequestPermissionsResult.
   * With the permission already granted, the sound is set at once.
   */
  private void setRingtoneWithPermission(int type, int track) {
    pendingPermissionType = type;
    pendingPermissionTrack = track;

    boolean permitted = true;

    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {
      permitted = false;

      // When the system asks for a rationale, the user is asked first and the permission is
      // requested only after the positive answer; a negative answer or a cancel clears the pending
      // request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DialogInterface.OnClickListener onClickListener =
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    ActivityCompat.requestPermissions(
                        Shoutcastradio_1614009984_18435b5bfc.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType);
                    break;

                  case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                    break;

                  default:
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                    break;
                }
              }
            };

        DialogInterface.OnCancelListener onCancelListener =
            new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
              }
            };

        String message =
            getString(
                com.bravetia.rusv.russianbible.app2021.R.string.file_save_permission_request);

        showConfirmDialog(message, onClickListener, onCancelListener);
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            pendingPermissionType);
      }
    }

    // Maps the stored type to the RingtoneManager constant: 1 to ringtone, 2 to notification, 3 to
    // alarm; any other value sets nothing. On this granted path the pending fields are cleared
    // here; otherwise they stay set until the permission result or a negative answer.
    if (permitted) {
      switch (pendingPermissionType) {
        case 1:
          setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
          break;

        case 2:
          setAsSound(pendingPermissionTrack,
              RingtoneManager.TYPE_NOTIFICATION);
          break;

        case 3:
          setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
          break;

        default:
          break;
      }
      pendingPermissionType = -1;
      pendingPermissionTrack = -1;
    }
  }

  /**
   * Asks the user to let the app modify system settings before a sound is set. The positive answer
   * opens the system screen for this package, and onActivityResult with
   * REQUEST_PERMISSION_SETTINGS resumes through setRingtoneWithPermission using the pending fields
   * stored here; any other answer clears them.
   */
  private void requestWriteSettingsPermission(int type, int track) {
    pendingPermissionType = type;
    pendingPermissionTrack = track;

    DialogInterface.OnClickListener onClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                Intent intent =
                    new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                startActivityForResult(intent, REQUEST_PERMISSION_SETTINGS);
                break;

              case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
                break;

              default:
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
                break;
            }
          }
        };

    DialogInterface.OnCancelListener onCancelListener =
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
          }
        };

    String message =
        getString(
            com.bravetia.rusv.russianbible.app2021.R.string.write_settings_permission_request);

    showConfirmDialog(message, onClickListener, onCancelListener);
  }

  /**
   * Lazily finds the time view and does nothing if the layout has none.
   */
  private void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView =
          (TextView) findViewById(
              com.bravetia.rusv.russianbible.app2021.R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * Null or empty text shows nothing.
   */
  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * Each tick flips the elapsed time between visible and invisible to signal a pause. Each stop
   * call in this class is followed by making the time visible, since a stop between ticks can
   * leave it hidden.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    @Override
    public final void run() {
      if (currentTimeView != null) {
        if (titleBlinkVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        } else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        titleBlinkVisible = !titleBlinkVisible;
      }
    }
  });

  /**
   * toolbarColor -1 means no explicit color and leaves the controls background unchanged; the
   * combined color goes on to set the tint.
   */
  @Override protected final void applyToolbarColors(int toolbarColor,
      int combinedToolbarColor) {
    if (toolbarColor != -1) {
      controlsBackgroundColor = toolbarColor;
      LinearLayout layout = (LinearLayout) findViewById(
          com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(controlsBackgroundColor);
      }
    }
    applyToolbarTheme(combinedToolbarColor);
  }

  /**
   * Sets the tint for the play, pause and stop icons and the title and time text. With -1 the
   * foreground color of the toolbar_theme attribute is used, and if the theme lacks that
   * attribute, toolbarTint keeps its previous value. The accent becomes the theme's secondary
   * color, falling back to toolbarTint.
   */
  private void applyToolbarTheme(int toolbarColor) {
    if (toolbarColor == -1) {
      int tbt =
          ThemeUtils.getAttributeResourceId(this,
              com.bravetia.rusv.russianbible.app2021.R.attr.toolbar_theme);
      if (tbt != 0) {
        Context color = ThemeUtils.createThemedContext(this, tbt);
        toolbarColor = ThemeUtils.getForegroundColor(color);
        toolbarTint = toolbarColor;
      }
    } else {
      toolbarTint = toolbarColor;
    }

    toolbarTintAccent = toolbarTint;
    int tbt =
        ThemeUtils.getAttributeResourceId(this,
            com.bravetia.rusv.russianbible.app2021.R.attr.toolbar_theme);
    if (tbt != 0) {
      Context color = ThemeUtils.createThemedContext(this, tbt);
      toolbarTintAccent = ThemeUtils.getSecondaryColor(color, toolbarTint);
    }

    ImageView imageView =
        (ImageView) findViewById(
            com.bravetia.rusv.russianbible.app2021.R.id.play);
    if (imageView != null) {
      imageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
    }

    imageView =
        (ImageView) findViewById(
            com.bravetia.rusv.russianbible.app2021.R.id.pause);
    if (imageView != null) {
      imageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
    }

    TextView textView =
        (TextView) findViewById(
            com.bravetia.rusv.russianbible.app2021.R.id.track_title);
    if (textView != null) {
      textView.setTextColor(toolbarTint);
    }

    textView =
        (TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.time_current);
    if (textView != null) {
      textView.setTextColor(toolbarTint);
    }

    imageView =
        (ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.stop);
    if (imageView != null) {
      imageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Ids for managed dialogs, passed to showDialog and handled in onCreateDialog and
   * onPrepareDialog.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_PROGRESS = 3;

  private static final String EXTRA_TRACK_INDEX =
      "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX";
  private static final String EXTRA_PLAYER_TYPE =
      "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE";

  /**
   * The first three double as pendingPermissionType values and runtime permission request codes;
   * 50 tags the result of the system write settings screen.
   */
  private static final int REQUEST_PERMISSION_RINGTONE = 1;
  private static final int REQUEST_PERMISSION_NOTIFICATION = 2;
  private static final int REQUEST_PERMISSION_ALARM = 3;
  private static final int REQUEST_PERMISSION_SETTINGS =
      50;

  /**
   * Used as context menu group ids; the item id of each entry carries the track index, and
   * onContextItemSelected switches on the group.
   */
  private static final int MENU_SET_RINGTONE_CONTEXT = 1;
  private static final int MENU_SET_NOTIFICATION_CONTEXT = 2;
  private static final int MENU_SET_ALARM_CONTEXT = 3;
  private static final int MENU_SHARE_CONTEXT =
      4;
  private static final int MENU_TRACK_INFO_CONTEXT = 6;
  private static final int MENU_DOWNLOAD_AND_PLAY = 11;
  private static final int MENU_CACHE_TRACK = 12;
  private static final int MENU_CANCEL_CACHE_TRACK = 13;
  private static final int MENU_PLAY = 14;
  private static final int MENU_PLAY_NOW = 15;
  private static final int MENU_PAUSE = 16;
  private static final int MENU_STOP = 17;
  private static final int MENU_RESTART_TRACK = 18;
  private static final int MENU_CACHE_REMOVE_TRACK = 19;

  /**
   * Milliseconds between elapsed time polls while playing.
   */
  private static final int PROGRESS_INTERVAL = 1000;

  /**
   * Last text passed to setTrackTitle, kept even when no title view exists and saved across
   * recreation; the receivers compare it with the no_track string.
   */
  private String statusText;

  @Override protected final String getActivityTypeName() {
    return "Radio";
  }

  @Override public final String[] getActivityClassNames() {
    return getResources().getStringArray(com.bravetia.rusv.russianbible.app2021.R.array.activity_000_classes);
  }

  @Override protected final String getActivityTitle() {
    return getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009984_18435b5bfc_activity_title);
  }

  @Override protected final void setContentLayout() {
    setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.audio_main);
  }

  /**
   * Adds the banner to contentAdLayout after the base class's loadAds has run.
   */
  @Override public final void loadAds() {
    super.loadAds();
    AdLoader.loadBannerAd(this,
        (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout));
  }

  /**
   * Null until cacheServiceConnection connects; while null, cache actions in the context menu go
   * through intents to AudioCacheService instead of direct calls.
   */
  private AudioCacheService audioCacheService;
  private boolean cacheBound;
  /**
   * Connection to AudioService. On connect, the service object comes from the binder's
   * serviceReference, the screen is refreshed, and the pause blink restarts when this playlist is
   * paused.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
      audioService =
          (AudioService) ((ServiceBinder) service).serviceReference.get();

      serviceBound = true;
      refreshPlaybackUi();

      if (audioService != null) {
        if (isPlayingThisPlaylist() &&
            audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
          if (blinkTimer != null) {
            blinkTimer.start();
          }
        }
      }

      // Reconciles playlists: a nonempty service playlist that isSameAs the local one replaces it,
      // so both sides share one object; an empty or missing one receives the local list; a
      // different playlist in the service is left playing untouched.
      if (playlist != null) {
        if (audioService != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          if (servicePlaylist != null &&
              servicePlaylist.size() != 0) {
            if (playlist.isSameAs(servicePlaylist)) {
              playlist = servicePlaylist;

              audioService.playerType = 3;
              audioService.setAutoPlay(false);

              PlaylistAdapter adapter =
                  (PlaylistAdapter) recyclerView.getAdapter();
              if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
              }
            }
          } else {
            // Save the current playlist in the service.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
          }

          // A pending auto play is started here without checking the service state, unlike
          // setupAdapter, which starts it only from a stopped service or one paused on a different
          // playlist.
          if (autoPlayTrack >= 0) {
            playTrack(autoPlayTrack);
            autoPlayTrack = -1;
            autoPlayPending = false;
          } else if (autoPlayPending) {
            playTrack(0);
            autoPlayPending = false;
          }
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }
  };
  /**
   * Connection to AudioCacheService; on connect it sets the current cache name to
   * "audio_cache.dat" and merges in this screen's own cache file.
   */
  private ServiceConnection cacheServiceConnection =
      new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
            IBinder service) {
          audioCacheService =
              (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
          cacheBound = true;

          audioCacheService.setCurrentName("audio_cache.dat");
          audioCacheService.mergeAndLoad(
              "Shoutcastradio_1614009984_18435b5bfc_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
          // A disconnect also forgets playlistLoadTask.
          cacheBound = false;
          playlistLoadTask = null;
        }
      };

  /**
   * Saves the first completely visible row and, with a playlist, its playback state name and
   * current index into this activity's private preferences. commit writes synchronously, so the
   * values are stored before onPause returns.
   */
  private void savePlaybackState() {
    if (layoutManager != null) {
      // What is currently the first visible line?
      int firstVisiblePosition =
          layoutManager.findFirstCompletelyVisibleItemPosition();
      // View.NO_ID is -1, the value returned when no row is completely visible; that case is saved
      // as row 0.
      if (firstVisiblePosition == View.NO_ID) {
        firstVisiblePosition = 0;
      }

      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex",
              firstVisiblePosition);

          if (playlist != null) {
            editor.putString("playerState",
                playlist.playbackState.name());
            editor.putInt("currentTrack",
                playlist.getCurrentIndex());
          }

          editor.commit();
        }
      }
    }
  }

  /**
   * Scrolls to the row saved by savePlaybackState, or to row 0 if nothing was saved.
   */
  private void restoreScroll() {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      int listIndex =
          preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /**
   * Attaches the playlist to the list, creating the adapter on first use and swapping its playlist
   * afterwards, then restores the scroll row.
   */
  private void setupAdapter() {
    if (recyclerView == null) {
      return;
    }

    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this,
          this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009984_18435b5bfc));
    } else {
      PlaylistAdapter adapter =
          (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreScroll();

    // Auto play starts only when the service is stopped or paused on a different playlist; a
    // service that is playing, or paused on this playlist, is left alone. Both branches clear the
    // request even when they start nothing, and without a service the request waits for
    // onServiceConnected.
    if (playlist != null) {
      if (audioService != null) {
        if (autoPlayTrack >= 0) {
          boolean playlistsMatch = playlist.isSameAs(audioService.getPlaylist());

          if (audioService.isStopped() ||
              audioService.isPaused() && !playlistsMatch) {
            playTrack(autoPlayTrack);
          }

          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          boolean playlistsMatch = playlist.isSameAs(audioService.getPlaylist());
          if (audioService.isStopped() ||
              audioService.isPaused() && !playlistsMatch) {
            playTrack(0);
          }

          autoPlayPending = false;
        }
      }
    }
  }

  /**
   * True only when both the service and the playlist exist and the service's playlist isSameAs
   * this one.
   */
  private boolean isPlayingThisPlaylist() {
    if (audioService != null) {
      if (playlist != null) {
        return playlist.isSameAs(audioService.getPlaylist());
      }
    }
    return false;
  }

  /**
   * The shuffle mode comes from the local playlist, then from the service, then defaults to
   * SEQUENTIAL.
   */
  private Playlist.ShuffleMode getPlaylistMode() {
    Playlist.ShuffleMode mode = null;

    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode =
            Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Applies shuffle to the local and the service playlists, which may be different objects, stores
   * the mode name under "PLAYLIST_MODE" in the preferences from getPrefs, and shows the toast text
   * when given.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
      String toastText) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
    }

    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
    }

    SharedPreferences preferences = getPrefs();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * Same pattern for repeat mode, set on the service through setRepeatMode and stored under
   * "REPEAT_MODE".
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode,
      String toastText) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }

    SharedPreferences preferences = getPrefs();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * Checks, in order, that external storage is mounted, a playlist exists, the index is valid, the
   * item is not a live stream and, for ringtones only, that the device has a phone; each failure
   * ends in a long toast. On success, SetRingtoneService gets the item, the asset folder and the
   * RingtoneManager type.
   */
  private void setAsSound(int trackIndex, int type) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item =
            playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (item != null) {
          if (item.type.isLiveStream()) {
            String message =
                getString(
                    com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_live_stream,
                    soundTypeName(type));
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(this, message, duration).show();
          } else {
            if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
              String message =
                  getString(
                      com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_ringtone_on_wifi);
              int duration = Toast.LENGTH_LONG;
              Toast.makeText(this, message, duration).show();
            } else {
              Intent intent =
                  new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM",
                  item);
              intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                  playlist.assetFolder);
              intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                  type);
              startService(intent);
            }
          }
        } else {
          String message =
              getString(com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item);
          int duration = Toast.LENGTH_LONG;
          Toast.makeText(this, message, duration).show();
        }
      } else {
        String message =
            getString(com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist);
        int duration = Toast.LENGTH_LONG;
        Toast.makeText(this, message, duration).show();
      }
    } else {
      String message = getString(
          com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_no_external_storage,
          soundTypeName(type));
      int duration = Toast.LENGTH_LONG;
      Toast.makeText(this, message, duration).show();
    }
  }

  /**
   * Display name for a RingtoneManager type, used in the error toasts; any other value throws
   * IllegalArgumentException.
   */
  private String soundTypeName(int type) {
    int stringResourceId;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        stringResourceId =
            com.bravetia.rusv.russianbible.app2021.R.string.ringtone;
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        stringResourceId =
            com.bravetia.rusv.russianbible.app2021.R.string.notification_sound;
        break;

      case RingtoneManager.TYPE_ALARM:
        stringResourceId =
            com.bravetia.rusv.russianbible.app2021.R.string.alarm_sound;
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return getString(stringResourceId);
  }

  /**
   * Settings.System.canWrite exists from Android 6.0 (M); earlier versions are treated as allowed.
   */
  @SuppressWarnings("deprecation")
  private boolean canWriteSettings() {
    boolean canWrite;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      canWrite = Settings.System.canWrite(this);
    } else {
      canWrite = true;
    }
    return canWrite;
  }

  /**
   * Returns "radio_event", built from the fixed section name.
   */
  private static String eventName() {
    String sectionName = "Radio";
    return sectionName.toLowerCase() + "_event";
  }

  /**
   * -1 means nothing pending; otherwise these keep the sound type and track index across the
   * asynchronous permission dialog or settings screen.
   */
  private int pendingPermissionType = -1;
  private int pendingPermissionTrack = -1;

  /**
   * The request code is the sound type, so a grant resumes setAsSound with the matching
   * RingtoneManager type and the stored track. An empty grantResults array, as when the request is
   * interrupted, counts as denied.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSION_RINGTONE: {
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          int trackIndex = pendingPermissionTrack;
          setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }

      case REQUEST_PERMISSION_NOTIFICATION: {
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          int trackIndex = pendingPermissionTrack;
          setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }

      case REQUEST_PERMISSION_ALARM: {
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          int trackIndex = pendingPermissionTrack;
          setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      }

      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }

    // Cleared on every path, including denials and codes passed to the superclass.
    pendingPermissionType = -1;
    pendingPermissionTrack = -1;
  }

  /**
   * The outcome depends on canWriteSettings, not on resultCode. With the right granted and a
   * request pending, setRingtoneWithPermission runs next and goes on to check storage permission.
   */
  @SuppressWarnings("deprecation")
  @Override public void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    switch (requestCode) {
      case REQUEST_PERMISSION_SETTINGS:
        if (canWriteSettings()) {
          if (pendingPermissionType != -1 &&
              pendingPermissionTrack != -1) {
            setRingtoneWithPermission(pendingPermissionType,
                pendingPermissionTrack);
          }
        } else {
          pendingPermissionType = -1;
          pendingPermissionTrack = -1;
        }
        break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * One poll of the service position: it updates the seek bar when one is cached, and the time
   * text, then reposts itself after PROGRESS_INTERVAL only while the service is playing, so the
   * chain ends by itself after a pause or stop.
   */
  private class ProgressUpdateHandler implements Runnable {

    @Override public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getCurrentPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setCurrentTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(this, PROGRESS_INTERVAL);
          }
        } else {
          int position = audioService.getCurrentPosition();
          if (position != -1) {
            setCurrentTimeText(TimeFormatter.format(position));
          } else {
            setCurrentTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            currentTimeView.postDelayed(this, PROGRESS_INTERVAL);
          }
        }
      }
    }
  }

  /**
   * A single instance, so removeCallbacks in refreshPlaybackUi and onStop can find and drop the
   * queued poll.
   */
  private Runnable progressUpdater = new ProgressUpdateHandler();

  /**
   * True only with a cache service and a nonempty name whose path from the cache service exists as
   * a file.
   */
  private boolean isCachedFilePresent(String fileName) {
    return audioCacheService != null && fileName != null && fileName.length() > 0
        && new File(audioCacheService.getFilePath(fileName)).exists();
  }

  // Brings the cache states of the playlist items in line with the player.
  final class CacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute; doInBackground reads its playlist and services off the UI
     * thread.
     */
    Shoutcastradio_1614009984_18435b5bfc owner;

    /**
     * Reconciles each cached item's download flag and state with the files on disk and with the
     * player, and returns true when anything changed so onPostExecute can redraw the list.
     */
    @Override protected final Object doInBackground(Object[] params) {
      Playlist playlist = owner.playlist;
      boolean updateAdapter = false;
      // Without both a playlist and a cache service nothing changes and false is returned.
      if (playlist != null && owner.audioCacheService != null) {
        // preferAlternate requires caching to be enabled for a file to count as downloaded;
        // shouldPreload lets queued items start downloading.
        boolean preferAlternate = CacheSettings.isCacheEnabled();
        boolean shouldPreload = CacheSettings.isAutoDownloadEnabled();

        if (owner.audioService != null) {
          // When the service is on this playlist, its current item is the one to mark; otherwise
          // the comparison is against AudioItem.empty().
          boolean isCurrent = owner.playlist.isSameAs(owner.audioService.getPlaylist());
          AudioItem currentItem = isCurrent ?
              owner.audioService.getCurrentItem() : AudioItem.empty();
          int trackCount = owner.playlist.size();
          updateAdapter = false;
          for (int i = 0; i < trackCount && !isCancelled(); i++) {
            AudioItem audioItem = owner.playlist.getItem(i);
            if (audioItem != null) {
              String fileUri = audioItem.uri;
              boolean isCurrentItem = audioItem.isSameAs(currentItem);
              if (owner.audioCacheService.contains(fileUri)) {
                CacheItem cacheItem =
                    owner.audioCacheService.getItem(fileUri);
                // A downloaded flag survives only if caching is on and the file exists; a
                // DOWNLOADED state without the flag gets the flag back when the file is there, or
                // drops to NONE. Example: with caching off, a downloaded item has its flag cleared
                // and the list is redrawn.
                if (cacheItem.downloaded) {
                  if (!(preferAlternate &&
                      owner.isCachedFilePresent(cacheItem.fileName))) {
                    owner.audioCacheService.setDownloaded(fileUri,
                        false);
                    updateAdapter = true;
                  }
                } else if (cacheItem.state ==
                    CacheItem.CacheState.DOWNLOADED) {
                  if (preferAlternate &&
                      owner.isCachedFilePresent(cacheItem.fileName)) {
                    owner.audioCacheService.setDownloaded(fileUri,
                        true);
                  } else {
                    owner.audioCacheService.setState(fileUri,
                        CacheItem.CacheState.NONE);
                  }
                  updateAdapter = true;
                }

                CacheItem.CacheState cacheState = cacheItem.state;

                // Queued items start downloading when preloading is on, unless they are not
                // downloadable or are live streams. PLAYING or STREAMING marks on items other than
                // the service's current track become STOPPED.
                if (shouldPreload &&
                    cacheState == CacheItem.CacheState.QUEUED) {
                  if (audioItem.isDownloadable() &&
                      !audioItem.type.isLiveStream()) {
                    owner.audioCacheService.download(audioItem.uri);
                  }
                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                    cacheState == CacheItem.CacheState.STREAMING) &&
                    (!isCurrent || !isCurrentItem)) {
                  owner.audioCacheService.setState(fileUri,
                      CacheItem.CacheState.STOPPED);
                  updateAdapter = true;
                }
              }

              // The current track's state is copied from the service: STREAMING or PLAYING while
              // playing, PAUSED when paused; in any other player state it is left as is.
              if (isCurrent && isCurrentItem) {
                AudioCacheService service;
                CacheItem.CacheState state;
                if (owner.audioService.isPlaying()) {
                  if (owner.audioService.isStreaming()) {
                    service = owner.audioCacheService;
                    state = CacheItem.CacheState.STREAMING;
                  } else {
                    service = owner.audioCacheService;
                    state = CacheItem.CacheState.PLAYING;
                  }
                } else {
                  if (!owner.audioService.isPaused()) {
                    continue;
                  }
                  service = owner.audioCacheService;
                  state = CacheItem.CacheState.PAUSED;
                }
                service.setState(fileUri, state);
                updateAdapter = true;
              }
            }
          }
        } else {
          // There is no audio service. Just check the cache files.
          int trackCount = owner.playlist.size();
          updateAdapter = false;
          // Without a service, only the download flags are reconciled, by the same rules as above;
          // items whose state is not DOWNLOADED and whose flag is not set are skipped.
          for (int i = 0; i < trackCount && !isCancelled(); i++) {
            AudioItem audioItem = owner.playlist.getItem(i);
            if (audioItem != null) {
              String fileUri = audioItem.uri;
              if (owner.audioCacheService.contains(fileUri)) {
                CacheItem cacheItem =
                    owner.audioCacheService.getItem(fileUri);
                if (cacheItem.downloaded) {
                  if (preferAlternate &&
                      owner.isCachedFilePresent(cacheItem.fileName)) {
                    continue;
                  }
                  owner.audioCacheService.setDownloaded(fileUri,
                      false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (preferAlternate &&
                      owner.isCachedFilePresent(cacheItem.fileName)) {
                    owner.audioCacheService.setDownloaded(fileUri,
                        true);
                  } else {
                    owner.audioCacheService.setState(fileUri,
                        CacheItem.CacheState.NONE);
                  }
                }
                updateAdapter = true;
              }
            }
          }
        }
      } else {
        if (owner.playlist != null) {
          AudioCacheService audioCacheService =
              owner.audioCacheService;
        }
      }

      return updateAdapter;
    }

    @Override
    protected final void onPostExecute(Object o) {
      Boolean updateAdapter = (Boolean) o;
      // A cancelled task never touches the list; otherwise the adapter redraws only when a change
      // was reported.
      if (!isCancelled()) {
        if (updateAdapter && owner.recyclerView != null) {
          RecyclerView.Adapter adapter =
              owner.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }

    @Override
    protected final void onCancelled() {
    }
  }

  /**
   * Keeps share as an action-bar icon when enabled and removes it otherwise. The refresh item
   * stays only when needRefreshAction holds, and a progress request parked before the menu existed
   * is started now.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(com.bravetia.rusv.russianbible.app2021.R.menu.radio_list_options_menu, menu);

    if (shareMenuEnabled) {
      MenuItem item =
          menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
          item.setIcon(
              com.bravetia.rusv.russianbible.app2021.R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.share);
    }

    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
      if (progressWhenReady) {
        startRefreshProgress();
      }
    } else {
      // Clearing the reference sends later startRefreshProgress calls to the parked flag.
      refreshMenuItem = null;
      menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
    }

    return super.createOptionsMenu(menuInflater, menu);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override protected final boolean shouldShowAds() {
    return sAdHelper.isEnabled(this, "none");
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  // Called whenever the activity becomes hidden.
  @Override public void onPause() {
    super.onPause();

    // Save our place so we can restart in the same location.
    savePlaybackState();
    retainingInstance = false;
  }

  @Override protected void onRestoreInstanceState(Bundle b) {
    super.onRestoreInstanceState(b);
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override protected void onUserLeaveHint() {
  }

  /**
   * Builds the row context menu. With an item, its title is the header and track info is offered;
   * otherwise a generic header is used. Each entry uses its MENU_ constant as group id and the row
   * index as item id, and the ringtone entry also needs a phone.
   */
  @Override public final void onCreateTrackContextMenu(ContextMenu menu,
      int itemIndex) {
    if (playlist != null) {
      if (playlist.isValidIndex(itemIndex)) {
        AudioItem item = playlist.getItem(itemIndex);
        if (item != null) {
          menu.setHeaderTitle(item.title);

          menu.add(MENU_TRACK_INFO_CONTEXT, itemIndex,
              Menu.NONE, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_track_info);
        } else {
          menu.setHeaderTitle(
              com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && hasPhone()) {
          menu.add(MENU_SET_RINGTONE_CONTEXT, itemIndex, Menu.NONE,
              com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_ringtone);
        }

        if (notificationAllowed) {
          menu.add(MENU_SET_NOTIFICATION_CONTEXT, itemIndex,
              Menu.NONE,
              com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed) {
          menu.add(MENU_SET_ALARM_CONTEXT, itemIndex, Menu.NONE,
              com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_alarm_sound);
        }

        if (contextShareAllowed) {
          menu.add(MENU_SHARE_CONTEXT, itemIndex, Menu.NONE,
              com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_share);
        }
      }
    }
  }

  /**
   * Item id -1, or an unknown group, goes to the superclass; otherwise the group picks the action
   * and the item id is the track index. Branches that only build an intent leave it in intent, and
   * it is started after the switch.
   */
  @Override public boolean onContextItemSelected(MenuItem item) {
    int menuIndex = item.getItemId();
    if (menuIndex != -1) {
      Intent intent = null;
      boolean trackEvent = false;
      switch (item.getGroupId()) {
        case MENU_TRACK_INFO_CONTEXT:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuIndex);
            if (audioItem != null) {
              // The fetch starts in onPrepareDialog, which reads this item when the progress
              // dialog is shown.
              pendingTrackInfoItem = audioItem;
              showDialog(DIALOG_PROGRESS);
            }
          }
          break;

        case MENU_SHARE_CONTEXT:
          if (contextShareAllowed) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(menuIndex);
              if (audioItem != null) {
                String text = describeTrack(audioItem);
                // Falls back to a label from TrackLabels when the described text is empty.
                if (text.length() == 0) {
                  text = getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to,
                      TrackLabels.getLabel(this, themeIndex));
                }
                shareIntent =
                    new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
              } else {
                int duration = Toast.LENGTH_LONG;
                Toast.makeText(this,
                    com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item,
                    duration).show();
              }
            } else {
              int duration = Toast.LENGTH_LONG;
              Toast.makeText(this,
                  com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist,
                  duration).show();
            }

            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;

        // Without the write settings right, the user goes through requestWriteSettingsPermission
        // first; with it, straight to the storage permission check. Notification and alarm follow
        // the same steps.
        case MENU_SET_RINGTONE_CONTEXT:
          if (ringtoneAllowed) {
            if (canWriteSettings()) {
              setRingtoneWithPermission(REQUEST_PERMISSION_RINGTONE,
                  menuIndex);
            } else {
              requestWriteSettingsPermission(
                  REQUEST_PERMISSION_RINGTONE, menuIndex);
            }
          }
          break;

        case MENU_SET_NOTIFICATION_CONTEXT:
          if (notificationAllowed) {
            if (canWriteSettings()) {
              setRingtoneWithPermission(
                  REQUEST_PERMISSION_NOTIFICATION, menuIndex);
            } else {
              requestWriteSettingsPermission(
                  REQUEST_PERMISSION_NOTIFICATION, menuIndex);
            }
          }
          break;

        case MENU_SET_ALARM_CONTEXT:
          if (alarmAllowed) {
            if (canWriteSettings()) {
              setRingtoneWithPermission(REQUEST_PERMISSION_ALARM,
                  menuIndex);
            } else {
              requestWriteSettingsPermission(
                  REQUEST_PERMISSION_ALARM, menuIndex);
            }
          }
          break;

        // A downloadable, non-live track is downloaded by the bound cache service, or else by an
        // AudioCacheService DOWNLOAD intent with autoplay off that is started after the switch.
        case MENU_CACHE_TRACK:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuIndex);
            if ((audioItem != null) &&
                audioItem.isDownloadable()) {
              if (!audioItem.type.isLiveStream()) {
                if (audioCacheService != null) {
                  audioCacheService.download(audioItem.uri);
                } else {
                  // Start the audio cache service running. This
                  // will start loading the file.
                  intent =
                      new Intent(
                          "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                          null,
                          getApplicationContext(),
                          AudioCacheService.class);
                  intent.putExtra(
                      "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                      audioItem.uri);
                  intent.putExtra(
                      "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                      false);
                }
              }
            }
          }
          break;

        case MENU_CANCEL_CACHE_TRACK:
          if (playlist != null && audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(menuIndex);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.uri);
            }
          }
          break;

        // Deletes the cached file through the bound cache service, or else through a DELETE intent
        // started after the switch.
        case MENU_CACHE_REMOVE_TRACK:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuIndex);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.delete(audioItem.uri);
              } else {
                // Start the audio cache service running to delete the file.
                intent =
                    new Intent(
                        "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra(
                    "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                    audioItem.uri);
              }
            }
          }
          break;

        case MENU_PLAY:
        case MENU_PLAY_NOW:
          playTrack(menuIndex);
          trackEvent = true;
          break;

        // Download and play: a play intent for AudioService, carrying track index, player type,
        // playlist id, manager prefix and title, is wrapped in a PendingIntent and handed to the
        // cache download.
        case MENU_DOWNLOAD_AND_PLAY:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuIndex);
            if ((audioItem != null) &&
                audioItem.isDownloadable()) {
              if (!audioItem.type.isLiveStream()) {
                // IdGenerator supplies a new request code for each PendingIntent, because
                // PendingIntents that differ only in extras would otherwise match an existing one
                // and keep its old extras.
                int requestCode = IdGenerator.next();

                Playlist savedPlayList = playlist;
                String title = audioItem.title;

                Intent playIntent =
                    new Intent(
                        "com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                        null,
                        Shoutcastradio_1614009984_18435b5bfc.this,
                        AudioService.class);
                playIntent.putExtra(EXTRA_TRACK_INDEX, menuIndex);
                playIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
                if (savedPlayList != null) {
                  playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                      savedPlayList.id);
                }
                playIntent.putExtra(
                    "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                    Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.getPrefix());

                if (title != null && !title.isEmpty()) {
                  playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                }

                // A second PendingIntent, for loading this screen's playlist file, rides in the
                // play intent under PLAYLIST_LOAD_INTENT with its own request code.
                Intent loadPlaylistIntent = Shoutcastradio_1614009984_18435b5bfc_PlaylistManager
                    .createLoadIntent(Shoutcastradio_1614009984_18435b5bfc.this,
                        "Shoutcastradio_1614009984_18435b5bfc_playlist.json");
                PendingIntent loadPlaylistPendingIntent =
                    PendingIntent.getService(Shoutcastradio_1614009984_18435b5bfc.this,
                        IdGenerator.next(), loadPlaylistIntent, 0);
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                    loadPlaylistPendingIntent);

                PendingIntent pendingIntent =
                    PendingIntent.getService(
                        Shoutcastradio_1614009984_18435b5bfc.this,
                        requestCode, playIntent, 0);
                if (pendingIntent != null) {
                  if (audioCacheService != null) {
                    audioCacheService.startDownload(audioItem.uri, false, true,
                        pendingIntent);
                  } else {
                    // Start the audio cache service with the intent for
                    // the audio service, which is used once the
                    // download has finished.
                    Intent downloadIntent =
                        new Intent(
                            "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    downloadIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                        audioItem.uri);
                    downloadIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                        true);
                    downloadIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                        pendingIntent);
                    startService(downloadIntent);
                  }
                  trackEvent = true;
                } else {
                  int duration = Toast.LENGTH_LONG;
                  Toast.makeText(
                      Shoutcastradio_1614009984_18435b5bfc.this,
                      com.bravetia.rusv.russianbible.app2021.R.string.error_unable_to_start_audio_service,
                      duration).show();
                }
              }
            }
          }
          break;

        // If the track is the service's current one, playback stops and its saved progress is set
        // to 0; for any other track only the progress is reset, and only with a cache service. The
        // list redraws when either happened.
        case MENU_RESTART_TRACK:
          if (audioService != null) {
            if (playlist != null) {
              boolean updated = false;
              boolean isCurrent =
                  playlist.isSameAs(audioService.getPlaylist());
              if (isCurrent && playlist.isCurrentIndex(menuIndex)) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                audioService.stopPlayback();
                if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getItemUri(menuIndex), 0);
                }
                updated = true;
              } else if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemUri(menuIndex), 0);
                updated = true;
              }
              if (updated) {
                RecyclerView.Adapter adapter =
                    recyclerView.getAdapter();
                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }
              }
            }
          }
          break;

        // Pause and stop act only on the row the service is currently playing from this playlist;
        // for any other row no intent is built.
        case MENU_PAUSE:
          if (audioService != null) {
            if (playlist != null) {
              boolean isCurrent =
                  playlist.isSameAs(audioService.getPlaylist());
              if (isCurrent && playlist.isCurrentIndex(menuIndex)) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                intent = new Intent(audioService.getPauseAction(), null,
                    Shoutcastradio_1614009984_18435b5bfc.this,
                    audioService.getClass());
              }
            }
          }
          break;

        case MENU_STOP:
          if (audioService != null) {
            if (playlist != null) {
              boolean isCurrent =
                  playlist.isSameAs(audioService.getPlaylist());
              if (isCurrent && playlist.isCurrentIndex(menuIndex)) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                intent = new Intent(audioService.getStopAction(), null,
                    Shoutcastradio_1614009984_18435b5bfc.this,
                    audioService.getClass());
              }
            }
          }
          break;

        default:
          return super.onContextItemSelected(item);
      }
      if (intent != null) {
        startService(intent);
      }
      if (trackEvent) {
        eventName();
        getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009984_18435b5bfc_activity_title);
      }
    } else {
      return super.onContextItemSelected(item);
    }

    return true;
  }

  @Override public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == com.bravetia.rusv.russianbible.app2021.R.id.play) {
        if (audioService != null) {
          // Play hands this playlist to the service and starts its current index, or index 0
          // without a playlist.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent intent = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
          intent.putExtra(EXTRA_TRACK_INDEX,
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra(EXTRA_PLAYER_TYPE, 3);
          startService(intent);
          eventName();
          getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009984_18435b5bfc_activity_title);
        }
      } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass()));
        }
      } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this,
              audioService.getClass()));
        }
      } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.prev) {
        // With the service on this playlist, the service moves to the previous track; otherwise
        // only the local current index moves and the list redraws. Next works the same way.
        if (isPlayingThisPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this,
              audioService.getClass()));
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
        Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.next) {
        if (isPlayingThisPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this,
              audioService.getClass()));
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
        Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.indicator_shuffle) {
        // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast each time.
        if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
              getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_on));
          return;
        }
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
            getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_off));
      } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.indicator_repeat) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
        // starts from OFF, so the first tap selects ONE_TRACK.
        Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (repeatMode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                getString(com.bravetia.rusv.russianbible.app2021.R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                getString(com.bravetia.rusv.russianbible.app2021.R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF,
                getString(com.bravetia.rusv.russianbible.app2021.R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    switch (itemId) {
      // This entry always answers with the no_current_track toast.
      case com.bravetia.rusv.russianbible.app2021.R.id.goto_current_track:
        Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.no_current_track,
            Toast.LENGTH_LONG).show();
        return true;

      // Refresh saves the scroll row first, then rebuilds the playlist through expandPlaylist,
      // which shows the refresh progress.
      case com.bravetia.rusv.russianbible.app2021.R.id.refresh:
        savePlaybackState();
        expandPlaylist();
        eventName();
        getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009984_18435b5bfc_activity_title);
        return true;

      case com.bravetia.rusv.russianbible.app2021.R.id.share:
        String text = "";
        // With a current track in the service, the share text is listening_to with the now playing
        // text, unless that text is empty or equals no_track, followed by the item uri when
        // shareable. Example: now playing "News" and a shareable uri u give the formatted "News"
        // text, a space, then u.
        if (audioService != null && audioService.hasCurrentTrack()) {
          String name = audioService.getNowPlayingText();
          if (name != null && name.length() > 0 &&
              !name.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
            text = getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to, name);
          }

          AudioItem audioItem = audioService.getCurrentItem();
          if (audioItem != null) {
            if (audioItem.hasShareableUri()) {
              if (text.length() > 0) {
                text += " ";
              }
              text += audioItem.uri;
            }
          }
        } else {
          // The player is not active.
          if (playlist != null) {
            // Without an active player, the playlist's current item is described; index -1 leaves
            // the text empty.
            int currentTrack = playlist.getCurrentIndex();
            if (currentTrack != -1) {
              AudioItem audioItem = playlist.getCurrentItem();
              text = describeTrack(audioItem);
            }
          }
        }

        if (text.length() == 0) {
          text = getString(
              com.bravetia.rusv.russianbible.app2021.R.string.listening_to,
              TrackLabels.getLabel(this, themeIndex));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(intent);

        return true;

      // Shuffle entries fall through to the superclass result after applying the mode; repeat
      // entries return true only with a playlist.
      case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;

      case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          return true;
        }
        break;
      case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          return true;
        }
        break;
      case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          return true;
        }
        break;
      case com.bravetia.rusv.russianbible.app2021.R.id.stop:
        if (audioService != null) {
          Intent stopIntent = (new Intent(audioService.getStopAction(), null,
              Shoutcastradio_1614009984_18435b5bfc.this,
              audioService.getClass()));
          startService(stopIntent);
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Sets up the screen and decides where the playlist comes from. Controls are inflated, saved
   * dialog and status state is restored, the auto play track is read, and the list is then
   * requested from the PlaylistManager, built from resources, or left to an operation the manager
   * is already running.
   */
  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009984_18435b5bfc_activity_title);

    ViewStub stub = (ViewStub) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(com.bravetia.rusv.russianbible.app2021.R.layout.radio_controls);
      // NO_ID leaves the inflated root with the id given in its own layout.
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    if (stopButton == null) {
      stopButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }

    recyclerView = (RecyclerView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (themeIndex == -1) {
      themeIndex = TrackLabels.getDefaultIndex(this);
    }

    boolean trackInfoPending;
    // trackInfoPending is true when the dialog was showing or a fetch was in progress at save
    // time.
    if (bundle != null) {
      trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
      showingTrackInfo = trackInfoPending;
      lastBadHtml = bundle.getString("LastBad7Html");
      pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      if (pendingTrackInfoItem != null) {
        trackInfoPending = true;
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
      progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else {
      trackInfoPending = false;
    }

    Intent intent = getIntent();
    // The auto play track is read only on a fresh start, so recreation with a saved state does not
    // play it again.
    if (intent != null && bundle == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayPending = false;

    // When the manager is idle, an expandable playlist is loaded from the saved file with a
    // maximum age of 86,400,000 ms (24 hours), or 0 while track info is shown or pending; a fixed
    // playlist is built from the resource arrays and attached at once.
    if (!Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1614009984_18435b5bfc_track_types,
          R.array.Shoutcastradio_1614009984_18435b5bfc_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
      } else {
        Playlist.PlaylistBuilder builder =
            new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009984_18435b5bfc/radio_playlist_131";
        Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_files,
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_titles,
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_descriptions,
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceBuilder.shuffleMode = getPlaylistMode();
        resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
        resourceBuilder.ownerClassName = getClass().getName();
        playlist = resourceBuilder.build();
        setupAdapter();
      }
    } else {
      // When the manager is busy, the playlist arrives through PlaylistManagerReceiver; the
      // expandable flags are computed only on a fresh start, because a restored state already
      // carries them, and a running expansion shows the refresh progress.
      if (bundle == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_types,
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_files);
      }
      if (Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.isExpanding(this)) {
        startRefreshProgress();
      }
    }

    // Lets the hardware volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdLoader.loadBannerAd(this,
        (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout));

    // Remembers the display rotation at creation.
    Display defaultDisplay =
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      rotation = defaultDisplay.getRotation();
    }

    // -1 makes applyToolbarTheme derive the tint from the toolbar theme.
    applyToolbarTheme(-1);
  }

  /**
   * On return to a stopped screen with an expandable playlist, ads refresh and the manager status
   * decides the next step: EXPANDED expands again, SAVED loads the file with the 24-hour maximum
   * age.
   */
  @Override protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdLoader.refresh();
      PlaylistStatus status =
          Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override public void onDestroy() {
    // Cancels any running info fetch and drops the service reference; unbinding is done in onStop.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;
    audioService = null;
    super.onDestroy();
  }

  /**
   * Saves the keys onCreate reads; the scroll offset is taken from the live dialog only while it
   * is showing, so otherwise onCreate falls back to 0.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo",
          pendingTrackInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // Save the scroll position only while the track info dialog is shown.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView =
          trackInfoView.findViewById(
              com.bravetia.rusv.russianbible.app2021.R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription",
        trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady",
        progressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);

    outState.putBoolean("PlaylistIsExpandable",
        playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Reads the player type, binds to AudioService unless already bound or pending, and registers
   * the three local receivers. The receiver fields are null after onStop, so each start registers
   * them again.
   */
  @Override public void onStart() {
    super.onStart();

    playerType =
        PodcastPreferences
            .getPlayerType(Shoutcastradio_1614009984_18435b5bfc.this);

    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent svcIntent =
          new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null,
              Shoutcastradio_1614009984_18435b5bfc.this, AudioService.class);
      svcIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
      bindService(svcIntent, audioServiceConnection, BIND_AUTO_CREATE);
    }

    // Subscribe to playback status broadcasts
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter =
          new IntentFilter(
              "com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
      intentFilter.addAction(
          "com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction(
          "com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
      intentFilter
          .addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();

      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver,
            intentFilter);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter intentFilter =
          new IntentFilter(
              "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();

      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver,
            intentFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter =
          new IntentFilter(
              "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction(
              "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction(
              "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction(
              "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction(
              "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();

      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver,
            intentFilter);
      }
    }

    refreshPlaybackUi();
  }

  /**
   * Undoes onStart: saves an expandable playlist unless the manager is already saving or
   * expanding, cancels the cache sync, unbinds and unregisters every receiver. Blinking and
   * polling stop, the time is made visible, cached views are dropped and the refresh progress is
   * collapsed.
   */
  @Override public void onStop() {
    super.onStop();

    if (playlistExpandable && !Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      bindRequested = false;
    }

    // Stop listening to broadcasts while stopped.
    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Blinking and polling start again when the service connects on the next start.
    blinkTimer.stop();
    if (currentTimeView != null) {
      currentTimeView.setVisibility(View.VISIBLE);
      currentTimeView.removeCallbacks(progressUpdater);
    }

    trackTitleView = null;
    seekBar = null;

    stopRefreshProgress();
  }

  /**
   * Creates the managed dialogs. The track info view is kept in trackInfoView for onPrepareDialog
   * and onSaveInstanceState, and both ways of closing it clear showingTrackInfo.
   */
  @Override protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case DIALOG_TRACK_INFO:
        trackInfoView =
            LayoutInflater.from(this).inflate(
                com.bravetia.rusv.russianbible.app2021.R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(
            trackInfoView).a(
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog,
                  int which) {
                showingTrackInfo = false;
              }
            }).setOnCancelListener(
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            }).create();
        break;

      case DIALOG_PROGRESS:
        final ProgressDialog loadingDialog =
            new ProgressDialog(
                Shoutcastradio_1614009984_18435b5bfc.this);
        dialog = loadingDialog;
        loadingDialog.setMessage(getString(com.bravetia.rusv.russianbible.app2021.R.string.getting_track_info));
        loadingDialog.setIndeterminate(true);
        // Cancelling the progress dialog aborts a running fetch and discards the dialog; without a
        // running task the listener does nothing.
        loadingDialog.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                if (trackInfoTask != null) {
                  trackInfoTask.cancel(true);
                  trackInfoTask = null;
                  pendingTrackInfoItem = null;
                  removeDialog(DIALOG_PROGRESS);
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
   * Runs each time a managed dialog is shown. For track info it fills the view from the cached
   * fields; for progress it starts the fetch for pendingTrackInfoItem.
   */
  @Override protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          TextView title =
              (TextView) trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.title_text);
          if (title != null) {
            // An empty or missing title shows the track_has_no_title text.
            String trackTitle =
                trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                    trackInfoTitle : getString(com.bravetia.rusv.russianbible.app2021.R.string.track_has_no_title);
            title.setText(trackTitle);
          }

          // The artist, album, year, stream and description sections follow one rule: heading,
          // divider line and text are visible only when the text is nonempty, and gone otherwise,
          // so no empty heading remains.
          View artistHeading =
              trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_heading);
          View artistLine =
              trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_line);
          TextView artist =
              (TextView) trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artist != null) {
              artist.setText(trackInfoArtist);
              artist.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artist != null) {
              artist.setVisibility(View.GONE);
            }
          }

          View albumHeading =
              trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_heading);
          View albumLine =
              trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_line);
          TextView album =
              (TextView) trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (album != null) {
              album.setText(trackInfoAlbum);
              album.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (album != null) {
              album.setVisibility(View.GONE);
            }
          }

          View yearHeading =
              trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_heading);
          View yearLine =
              trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_line);
          TextView year =
              (TextView) trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (year != null) {
              year.setText(trackInfoYear);
              year.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (year != null) {
              year.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading =
              trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_heading);
          View shoutcastLine =
              trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_line);
          TextView shoutcast =
              (TextView) trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_text);
          if (trackInfoShoutcast != null &&
              trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcast != null) {
              shoutcast.setText(trackInfoShoutcast);
              shoutcast.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcast != null) {
              shoutcast.setVisibility(View.GONE);
            }
          }

          // The description section is shown only when there is text.
          View descriptionHeading =
              trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.description_heading);
          View descriptionLine =
              trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.description_line);
          TextView description =
              (TextView) trackInfoView.findViewById(
                  com.bravetia.rusv.russianbible.app2021.R.id.description_text);
          if (trackInfoDescription != null &&
              trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (description != null) {
              description.setText(trackInfoDescription);
              description.setVisibility(View.VISIBLE);

              // Posting the scroll lets it run after the dialog lays out the new text, when the
              // scroll range is known.
              final ScrollView scrollView =
                  (ScrollView) trackInfoView.findViewById(
                      com.bravetia.rusv.russianbible.app2021.R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new Runnable() {
                  @Override
                  public final void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                });
              }
            }
          } else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (description != null) {
              description.setVisibility(View.GONE);
            }
          }
        }
      }
    } else if (id == DIALOG_PROGRESS) {
      if (pendingTrackInfoItem != null) {
        final AudioItem item = pendingTrackInfoItem;
        // Live streams: a uri other than lastBadHtml starts a StreamInfoTask whose listener
        // reports back; a uri equal to it shows the dialog at once with empty stream data.
        if (item.type.isLiveStream()) {
          if (isNewHtml(item.uri)) {
            pendingTrackInfoItem = item;

            Shoutcastradio_1614009984_18435b5bfc_StreamInfoListener streamCallback =
                new Shoutcastradio_1614009984_18435b5bfc_StreamInfoListener(this, item);

            StreamInfoTask streamInfoTask = new StreamInfoTask(streamCallback);
            trackInfoTask = streamInfoTask;
            streamInfoTask.execute(new String[] {item.uri});
          } else {
            showTrackInfo(item, ShoutcastInfo.empty());
          }
        } else {
          pendingTrackInfoItem = item;

          Shoutcastradio_1614009984_18435b5bfc_TrackInfoReceiver callback =
              new Shoutcastradio_1614009984_18435b5bfc_TrackInfoReceiver(this, item);

          // Assets are opened from the playlist's asset folder, or from the default folder without
          // a playlist. Example: folder "F" and uri "track.mp3" give "F/track.mp3"; an empty
          // folder leaves the uri as is.
          if (item.isAsset()) {
            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
            trackInfoTask = assetInfoTask;
            try {
              String path = item.uri;
              String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009984_18435b5bfc/radio_playlist_131";
              if (folder != null &&
                  !("").equals(folder))
                path = folder + "/" + path;
              AssetFileDescriptor afd =
                  getAssets().openFd(path);
              assetInfoTask.execute(new AssetFileDescriptor[] {afd});
            } catch (IOException ex) {
              // When the asset cannot be opened, the fetch is dropped and a helper posted to the
              // UI thread handles the item without tags.
              ex.printStackTrace();
              trackInfoTask = null;
              pendingTrackInfoItem = null;

              if (handler != null) {
                handler.post(new Shoutcastradio_1614009984_18435b5bfc_TrackInfoWithoutTags(this, item));
              }
            }
          } else {
            // Other items are fetched from their uri by RemoteInfoTask.
            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
            trackInfoTask = remoteInfoTask;
            remoteInfoTask.execute(new String[] {item.uri});
          }
        }
      } else {
        if (handler != null) {
          // Without a pending item, a posted helper reports that the info could not be fetched.
          handler.post(new Shoutcastradio_1614009984_18435b5bfc_TrackInfoFailedToast(this));
        }
      }
    }
  }

  /**
   * Asks the PlaylistManager to rebuild the playlist from the resource arrays. A playlist built
   * with only folder, source and modes set goes into the shared slot, and the intent names the
   * arrays for files, titles, descriptions and types plus the JSON file. The reply is
   * PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING, and both stop the progress started here.
   */
  private void expandPlaylist() {
    Intent intent = new Intent(
        "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.action.EXPAND", null,
        getApplicationContext(),
        Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.class
    );

    Playlist.PlaylistBuilder builder =
        new Playlist.PlaylistBuilder(this);
    builder.assetFolder =
        "Shoutcastradio_1614009984_18435b5bfc/radio_playlist_131";
    builder.source =
        Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getPlaylistMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;

    builder.ownerClassName = this.getClass().getName();
    Playlist newPlaylist = builder.build();

    Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.setSharedPlaylist(newPlaylist);
    intent
        .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_files);
    intent
        .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_titles);
    intent
        .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_descriptions);
    intent
        .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1614009984_18435b5bfc_track_types);
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1614009984_18435b5bfc_playlist.json");
    // The manager is asked to save after expanding; the EXPANDED handler, unlike the LOADED one,
    // does not call savePlaylist itself.
    intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);

    startService(intent);

    startRefreshProgress();
  }

  /**
   * A named preferences file, separate from the per-activity file of getPreferences, holding the
   * shuffle and repeat modes.
   */
  private SharedPreferences getPrefs() {
    return getSharedPreferences(
        "com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
  }

  // Hands the new playlist to the audio service, keeping its current track.
  private void syncServicePlaylist(Playlist newPlaylist) {
    // If the service holds a playlist that equals neither the current one nor isSameAs
    // newPlaylist, it is playing something else and nothing is handed over. When it equals the
    // current playlist the index search is skipped; without a service playlist the new one is
    // handed over directly.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.ensureInitialized();
        if (!servicePlaylist.isEqualTo((Object) playlist)) {
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // The index is kept when the service's index still holds its current item; otherwise the
          // current item is searched in newPlaylist, first as an item, then by uri. Example: if
          // index 4 holds another item and the current item sits at 2 in the new list, 2 is used.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
              audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The playback state is copied from the service whenever it holds a playlist.
        newPlaylist.playbackState = audioService.getPlaybackState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Applies service broadcasts to the controls, ignoring all of them while the service plays some
   * other playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isPlayingThisPlaylist()) {
        return;
      }
      if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
        String playerState = intent.getStringExtra(
            "com.bravetia.rusv.russianbible.app2021.extra.STATE");
        intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        // The state travels as the enum name in the STATE extra.
        AudioService.PlaybackState newPlayerState =
            AudioService.PlaybackState.valueOf(
                playerState);
        switch (newPlayerState) {
          // Preparing shows the new title and the pause button, stops blinking and resets the
          // progress to 0:00.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }

            updatePlayPauseButtons(true);

            if (blinkTimer != null && currentTimeView != null) {
              blinkTimer.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }

            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;

          case Playing:
            refreshPlaybackUi();
            updatePlayPauseButtons(true);

            if (blinkTimer != null && currentTimeView != null) {
              blinkTimer.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            break;

          // Paused shows play and starts blinking the time.
          case Paused:
            updatePlayPauseButtons(false);
            if (blinkTimer != null) {
              blinkTimer.start();
            }
            break;

          // Stopped resets seek bar and time, shows play, ends blinking, and clears the title
          // unless it is null or already no_track.
          case Stopped:
            if (seekBar == null) {
              seekBar =
                  (SeekBar) findViewById(
                      com.bravetia.rusv.russianbible.app2021.R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");

            updatePlayPauseButtons(false);

            if (blinkTimer != null && currentTimeView != null) {
              blinkTimer.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }

            if (statusText != null &&
                !statusText.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
              setTrackTitle("");
            }

            break;

          default:
            break;
        }

        // Every state change redraws the list so row indicators follow the player.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(
          action)) {
        // SEEK_POSITION defaults to 0 when missing.
        if (seekBar != null) {
          int position =
              intent.getIntExtra(
                  "com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.format(position));
        } else {
          int position =
              intent.getIntExtra(
                  "com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
          setCurrentTimeText(TimeFormatter.format(position));
        }
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        String text =
            intent.getStringExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
        // Empty text shows no_track; while stopped, other text is replaced by an empty title
        // unless the status already reads no_track.
        if (text == null || text.length() == 0) {
          text = getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track);
        } else if (audioService != null) {
          if (audioService.getPlaybackState() ==
              AudioService.PlaybackState.Stopped) {
            // Once stopped, clear the text unless it already shows "no track".
            if (statusText != null &&
                !statusText.equals(
                    getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
              text = "";
            }
          }
        }

        setTrackTitle(text);
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(
          action)) {
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
        String errorMessage =
            intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /**
   * Records the text in statusText even when the title view is missing, so it is saved and
   * restored with the state.
   */
  private void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView =
          (TextView) findViewById(
              com.bravetia.rusv.russianbible.app2021.R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  private boolean hasPhone() {
    TelephonyManager tm = (TelephonyManager) getSystemService(
        Context.TELEPHONY_SERVICE);
    // Returns true when no TelephonyManager is available or its phone type is anything but
    // PHONE_TYPE_NONE.
    return tm == null ||
        tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * True only in the MEDIA_MOUNTED state; read-only or absent storage counts as unmounted.
   */
  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(
        Environment.getExternalStorageState());
  }

  /**
   * Installs playlists published by the PlaylistManager and reacts to its errors.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
          action)) {

        // Computed before the field is replaced: true only when a service exists and has no
        // playlist or one that isSameAs the old local one; only then is the service given the new
        // list below, so audioService is not null there.
        boolean playlistsMatch = !(audioService == null || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSameAs(playlist));

        Playlist.RepeatMode repeatMode =
            Playlist.RepeatMode.OFF;

        // The new list keeps the current shuffle mode, read before replacement, while repeat is
        // reset to OFF.
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();

        Playlist newPlaylist = Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.getSharedPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);
          setupAdapter();
          // A freshly loaded list is written back to the file at once.
          savePlaylist();

          if (playlistsMatch) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }

          refreshPlaybackUi();

          if (audioService != null) {
            if (isPlayingThisPlaylist() &&
                audioService.getPlaybackState() ==
                    AudioService.PlaybackState.Paused) {
              if (blinkTimer != null) {
                blinkTimer.start();
              }
            }
          }
        }
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // A failed load falls back to rebuilding the playlist from the resources.
        expandPlaylist();
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {

        boolean playlistsMatch = !(audioService == null || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSameAs(playlist));

        Playlist.RepeatMode repeatMode =
            Playlist.RepeatMode.OFF;

        Playlist.ShuffleMode shuffleMode = getPlaylistMode();

        Playlist newPlaylist = Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.getSharedPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);
          setupAdapter();

          if (playlistsMatch) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        // The progress ends whether or not a playlist arrived.
        stopRefreshProgress();
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
          action)) {
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.ERROR".equals(
          action)) {
        String statusCode = intent
            .getStringExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
        if (statusCode != null) {
          // The status extra holds a PlaylistStatus name; only ERROR_EXPANDING has an effect,
          // ending the refresh progress.
          PlaylistStatus status =
              PlaylistStatus.valueOf(statusCode);
          switch (status) {
            case ERROR_EXPANDING:
              stopRefreshProgress();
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
    public void onReceive(Context context, Intent intent) {
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(
          action)) {
      } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(
          action)) {
      }
    }
  }
}
