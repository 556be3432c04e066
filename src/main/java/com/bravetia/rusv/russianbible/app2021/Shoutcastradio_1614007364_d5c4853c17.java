/*
 * Hosts a list of radio streams and audio tracks with play, pause and stop controls, driving
 * playback through a bound AudioService and mirroring its state from local broadcasts. The
 * playlist is either built at once from resource arrays or, when Playlist.isExpandable says the
 * arrays need expanding, obtained from the PlaylistManager service. That service loads, expands
 * and saves a JSON file and answers through PlaylistManagerReceiver. onStart binds the audio
 * service and registers three local receivers, and onStop saves, unbinds and unregisters them, so
 * broadcasts reach the activity only between those two calls. Long-pressing a row opens a context
 * menu whose group id selects the action; setting a sound runs a chain of permission steps whose
 * state lives in pendingRequestType and pendingTrackIndex. Track info is fetched by a background
 * task while a progress dialog shows, then drawn into a managed dialog whose contents survive
 * recreation through the saved instance state.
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

public class Shoutcastradio_1614007364_d5c4853c17 extends AndromoActivity implements
  View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
  ///////////////////////////////////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////////////////////////////////
  private static final int STORAGE_PERMISSION_RING = 1;
  /**
   * STORAGE_PERMISSION_RING, _NOTIFY and _ALARM each play three roles: the value kept in
   * pendingRequestType, the request code passed to requestPermissions, and the case label that
   * onRequestPermissionsResult switches on.
   */
  private static final int STORAGE_PERMISSION_NOTIFY = 2;
  private static final int STORAGE_PERMISSION_ALARM = 3;
  /**
   * Request code for the system write-settings screen; onActivityResult matches it to resume the
   * pending set-as-sound request once the user returns.
   */
  private static final int WRITE_PERMISSION_REQUEST = 50;
  /**
   * Ids for the managed dialogs; showDialog, onCreateDialog and onPrepareDialog all switch on
   * them, and preparing DIALOG_PROGRESS is what starts the track-info fetch.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_PROGRESS = 3;
  /**
   * Context menu group ids; every menu item carries the row position as its item id, so
   * onContextItemSelected picks the action from the group id alone.
   */
  private static final int MENU_GROUP_RINGTONE = 1;
  private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
  private static final int MENU_GROUP_ALARM_SOUND = 3;
  private static final int MENU_GROUP_SHARE = 4;
  private static final int MENU_GROUP_INFO = 6;
  private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
  private static final int MENU_GROUP_DOWNLOAD = 12;
  private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
  private static final int MENU_GROUP_PLAY = 14;
  private static final int MENU_GROUP_PLAY_SELECTED = 15;
  private static final int MENU_GROUP_PAUSE = 16;
  private static final int MENU_GROUP_STOP = 17;
  private static final int MENU_GROUP_CLEAR_CACHE = 18;
  private static final int MENU_GROUP_DELETE = 19;
  ///////////////////////////////////////////////////////////////////////////
  // Static fields
  ///////////////////////////////////////////////////////////////////////////
  private static boolean firstLaunch = true;
  /**
   * Static, so a single helper and whatever it holds are shared by every instance of this
   * activity, including instances recreated after rotation.
   */
  private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////
  int currentIndex = -1;
  private int controlsColor;
  /**
   * Together with pendingTrackIndex, remembers which set-as-sound request is waiting on a
   * permission answer; -1 in both means nothing is pending, and the grant, denial, cancel and
   * result paths all reset them to -1.
   */
  private int pendingRequestType = -1;
  private int pendingTrackIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private LocalBroadcastManager broadcastManager;
  private Toast toast = null;
  private String statusText;
  /**
   * Overwritten by applyAccentColor before any view is tinted; toolbarColor below is derived from
   * it.
   */
  private int accentColor = -536870913;
  private int toolbarColor = -536870913;
  /**
   * serviceBound turns true only in onServiceConnected, while bindRequested turns true as soon as
   * bindService is called, so onStart skips binding while a connection is still in flight; onStop
   * clears both.
   */
  private boolean serviceBound = false;
  private boolean cacheBound = false;
  private boolean bindRequested = false;
  private boolean showRingtoneOption = false;
  private boolean showNotificationOption = false;
  private boolean showAlarmOption = false;
  private boolean showContextShare = true;
  private boolean showShareMenu = true;
  /**
   * Set when Playlist.isExpandable reports that the resource arrays must be expanded through
   * PlaylistManager; it decides whether onRestart reloads and onStop saves, and is carried across
   * recreation as PlaylistIsExpandable.
   */
  private boolean playlistExpandable;
  /**
   * Asks refreshPlaylistAdapter or onServiceConnected to start track 0 once both a playlist and
   * the service exist; cleared after it is acted on.
   */
  private boolean autoPlayPending;
  private boolean retaining;
  /**
   * True when the refresh animation was requested before the options menu existed;
   * onCreateOptionsMenu starts it once refreshMenuItem is found, and it is saved as
   * StartProgressWhenActionReady.
   */
  private boolean progressAnimating;
  /**
   * Whether the options menu keeps its refresh item; onCreateOptionsMenu removes the item when
   * false.
   */
  private boolean needRefreshAction;
  /**
   * State of the track info dialog, kept in fields rather than in the dialog so onPrepareDialog
   * can redraw it and onSaveInstanceState can carry it across a rotation.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info is being fetched; set by the info menu choice and cleared by showTrackInfo or
   * a cancel, and saved as GettingTrackInfo so a recreated activity still knows which item was
   * requested.
   */
  AudioItem pendingTrackItem;
  TrackInfoTask trackInfoTask;
  /**
   * Compared with a stream uri in isNewHtml; when they match, onPrepareDialog skips the stream
   * query and shows the dialog without stream data. volatile makes a write from any thread visible
   * to the main thread.
   */
  volatile String lastBadHtml;
  private boolean titleBlinkVisible = false;
  /**
   * Created with the no-argument constructor while the activity is built, so it posts to the main
   * thread's looper; showTrackInfo and the info error paths use it to reach the UI thread.
   */
  private final Handler mainHandler = new Handler();
  /**
   * Rotation read from the default display in onCreate; -1 until then.
   */
  private int displayRotation = -1;
  /**
   * Track index from the AutoPlayTrack launch extra, -1 for none; consumed once, by
   * refreshPlaylistAdapter or onServiceConnected, whichever first finds both a playlist and a
   * service.
   */
  private int autoPlayTrack = -1;
  private Playlist playlist;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private AudioService audioService;
  private AudioCacheService cacheService;
  private PlaylistLoader boundHelper;
  private AudioServiceReceiver audioReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private CacheSyncTask cacheSyncTask;
  private SeekBar seekBar;
  private TextView trackTitleView;
  private TextView timeCurrentView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private PlaylistManagerReceiver playlistReceiver;
  private MenuItem refreshMenuItem;
  private View trackInfoView;

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected final boolean shouldShowAds() {
    return adHelper.isEnabled(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Shoutcastradio_1614007364_d5c4853c17_activity_title);
  }

  @Override
  protected final String getActivityTypeName() {
    return "Radio";
  }

  @Override
  public final String[] getActivityClassNames() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  public final void loadAds() {
    super.loadAds();
    // Runs the base loading first, then fills the banner slot in contentAdLayout.
    AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  protected final void applyToolbarColors(int colorText, int colorAccent) {
    // -1 means no colour was supplied: the controls keep their background here, and the same value
    // makes applyAccentColor fall back to the toolbar theme.
    if (colorText != -1) {
      controlsColor = colorText;
      LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(controlsColor);
      }
      
    }
    
    applyAccentColor(colorAccent);
  }

  /**
   * Syncs title, elapsed time and the play/pause buttons with the service, and does nothing unless
   * the service is playing this activity's own playlist.
   */
  private void updatePlaybackUi() {
    if (audioService == null || !isCurrentPlayback()) {
      return;
    }
    
    if (audioService.hasCurrentTrack()) {
      // The title is pulled from the service only while the view is not yet cached; playTrack and
      // onStop null trackTitleView to force this refresh on the next call.
      if (trackTitleView == null) {
        setTrackTitle(audioService.getNowPlayingText());
      }
      
      int currentTime = audioService.getCurrentPosition();
      // The service reports -1 when it has no position, which is shown as 0:00 rather than
      // formatted.
      setTimeText(currentTime != -1 ? TimeFormatter.format(currentTime) : "0:00");
      if (audioService.isPlaying() && timeCurrentView != null) {
        // Removing the runnable before re-posting keeps a single progress loop alive; without it
        // each call while playing would add another one-second ticker.
        timeCurrentView.removeCallbacks(progressUpdater);
        timeCurrentView.postDelayed(progressUpdater, 1000);
      }
      
    } else {
      setTimeText("0:00");
    }
    
    setPlayingVisibility(audioService.isPlaying());
  }

  /**
   * Static bridge that lets code holding only an activity reference deliver stream results; it
   * forwards to the private showTrackInfo.
   */
  static void showStreamInfo(Shoutcastradio_1614007364_d5c4853c17 activity, AudioItem item, ShoutcastInfo info) {
    activity.showTrackInfo(item, info);
  }

  /**
   * Saves through PlaylistManager: the playlist object goes through the static setCurrentPlaylist
   * and the Intent carries only the file name, so the static must be set before startService.
   */
  private void savePlaylist() {
    Intent saveIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class);
    saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007364_d5c4853c17_playlist.json");
    Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  /**
   * Builds the share text for one item. With title Song, artist A and year Y it yields Song (A,
   * Y); with only album B and year Y it yields Song (B, Y); with no extras just Song. An item
   * without a title falls back to its uri, and a null item gives an empty label inside the
   * listening_to string.
   */
  private String buildNowPlayingText(AudioItem audioItem) {
    String fromLabel = "";
    if (audioItem != null) {
      String title = audioItem.title;
      if (title != null && title.length() > 0) {
        String artist = audioItem.artist;
        String album = audioItem.album;
        String year = audioItem.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear) {
          StringBuilder sb = new StringBuilder(title);
          sb.append(" (");
          if (hasArtist) {
            sb.append(artist);
            if (hasAlbum) {
              sb.append(", ");
              sb.append(album);
            }
            
            if (hasYear) {
              sb.append(", ");
              sb.append(year);
            }
            
          } else if (hasAlbum) {
            sb.append(album);
            if (hasYear) {
              sb.append(", ");
              sb.append(year);
            }
            
          } else if (hasYear) {
            sb.append(year);
          }
          
          sb.append(")");
          title = sb.toString();
        }
        
        // hasShareableUri decides whether the link is appended after a space; otherwise only the
        // title part is shared.
        fromLabel = audioItem.hasShareableUri() ? title + " " + audioItem.uri : title;
        
      } else {
        String file = audioItem.uri;
        fromLabel = file != null && file.length() > 0 ? audioItem.uri : "";
      }
      
    }
    
    return getString(R.string.listening_to, fromLabel);
  }

  /**
   * Asks PlaylistManager to load the saved JSON playlist, passing how old the file may be in
   * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
   * PlaylistManagerReceiver, and the latter triggers a full expand.
   */
  private void loadPlaylist(long maxAgeMilliseconds) {
    Intent loadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class);
    loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007364_d5c4853c17_playlist.json");
    loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
    startService(loadIntent);
  }

  /**
   * On return from the background, an expandable playlist is refreshed by PlaylistManager's
   * status: EXPANDED re-runs the expand, SAVED reloads the file if it is at most a day old, and
   * any other status leaves the list as it is.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdLoader.refresh();
      PlaylistStatus status = Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        startPlaylistExpand();
      } else if (status == PlaylistStatus.SAVED) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        loadPlaylist(24 * 60 * 60 * 1000);
      }
      
    }
    
  }

  /**
   * Lower-cases the type name, giving radio_event.
   */
  private static String eventName() {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Opens the info dialog for a finished fetch. trackInfoTask and pendingTrackItem are cleared at
   * once, and the dialog work is posted to mainHandler so a callback on a background thread may
   * call this.
   */
  private void showTrackInfo(final AudioItem selectedAudioItem, final ShoutcastInfo info) {
    trackInfoTask = null;
    pendingTrackItem = null;
    if (mainHandler != null) {
      mainHandler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(DIALOG_PROGRESS);
          String shoutcastInfo = "";
          // With stream data the title gains the current song after a blank line (Station, two
          // separators, then the song) and five status lines follow; with null or empty info only
          // the item's title is shown.
          if (info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = (info.getSongTitle().length() > 0) ?
                     (selectedAudioItem.title + separator + separator + info.getSongTitle()) : selectedAudioItem.title;
            // Any nonzero streamStatus is labelled online.
            String statusLabel = getString(info.streamStatus != 0 ?
                               R.string.metadata_status_online : R.string.metadata_status_offline);
            String listenersLabel = getString(R.string.metadata_current_listeners,
                                              info.currentListeners, info.uniqueListeners);
            String peakLabel = getString(R.string.metadata_peak_listeners, info.peakListeners);
            String maxLabel = getString(R.string.metadata_max_listeners, info.maxListeners);
            String bitrateLabel = getString(R.string.metadata_bitrate, info.bitrate);
            shoutcastInfo = statusLabel + separator + listenersLabel + separator + peakLabel + separator + maxLabel + separator + bitrateLabel;
            
          } else {
            trackInfoTitle = selectedAudioItem.title;
            
          }
          
          trackInfoShoutcast = shoutcastInfo;
          // Artist, album and year are blanked so onPrepareDialog hides those sections for this
          // kind of result.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = selectedAudioItem.description;
          // A new dialog always starts scrolled to the top; only a rotation carries a saved
          // offset.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          final String key = selectedAudioItem.uri;
          isNewHtml(key);
        }
        
      });
      
    }
    
  }

  /**
   * Applies the mode to the activity's list and to the service's list, which may be separate
   * objects, and stores its name under PLAYLIST_MODE; commit writes synchronously. A null or empty
   * feedbackText shows no toast, which the options menu relies on.
   */
  private void setShuffleMode(Playlist.ShuffleMode newMode, String feedbackText) {
    if (playlist != null) {
      playlist.shuffleMode = newMode;
    }
    
    Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (audioPlaylist != null) {
      audioPlaylist.shuffleMode = newMode;
    }
    
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", newMode.name());
        editor.commit();
      }
      
    }
    
    if (feedbackText != null && feedbackText.length() > 0) {
      showToast(feedbackText);
    }
    
  }

  /**
   * Same pattern as setShuffleMode, except the service gets the mode through setRepeatMode and the
   * name is stored under REPEAT_MODE. Loaded or expanded playlists are reset to RepeatMode.OFF by
   * PlaylistManagerReceiver regardless of this setting.
   */
  private void setRepeatMode(Playlist.RepeatMode newMode, String feedbackText) {
    if (audioService != null) {
      audioService.setRepeatMode(newMode);
    }
    
    if (playlist != null) {
      playlist.repeatMode = newMode;
    }
    
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", newMode.name());
        editor.commit();
      }
      
    }
    
    if (feedbackText != null && feedbackText.length() > 0) {
      showToast(feedbackText);
    }
    
  }

  /**
   * Shows a prompt whose click listener acts on the button code it receives; onCancel covers a
   * dismissal without any button, such as the back key, which callers use to clear pending state.
   */
  private void showConfirmDialog(String prompt, DialogInterface.OnClickListener onPositive,
                                 DialogInterface.OnCancelListener onCancel) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(prompt).a(onPositive).b(onPositive).setOnCancelListener(onCancel).create().show();
  }

  /**
   * Play and pause are mutually exclusive, so exactly one of them is visible; a playing service
   * counts only when it plays this activity's playlist.
   */
  private void setPlayingVisibility(boolean playing) {
    boolean isPlaying = playing && isCurrentPlayback();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
        
      } else {
        playButton.setVisibility(View.VISIBLE);
        
      }
      
    }
    
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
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
   * True for a non-null key that differs from lastBadHtml; a null key is never new, so a stream
   * without a uri goes straight to the dialog without stream data.
   */
  private boolean isNewHtml(final String key) {
    return key != null && !key.equals(lastBadHtml);
  }

  /**
   * Step of setting a track as a sound that handles storage access. It records the request, then
   * either asks for the permission (after a rationale prompt if the user declined before) or, when
   * it is already granted, sets the sound at once. The request type doubles as the permission
   * request code so onRequestPermissionsResult can finish the job.
   */
  private void requestStorageAndSave(int requestType, int trackIndex) {
    pendingRequestType = requestType;
    pendingTrackIndex = trackIndex;
    int permissionCheck = ContextCompat.checkSelfPermission(this,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      boolean previouslyDenied = ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                     Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (previouslyDenied) {
        // The user previously denied this permission.
        String prompt = getString(R.string.file_save_permission_request);
        showConfirmDialog(prompt, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
              // pendingRequestType still holds the request type stored above, unless another
              // request replaced it while the prompt was open.
              ActivityCompat.requestPermissions(Shoutcastradio_1614007364_d5c4853c17.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingRequestType);
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              // Fall through...
            default:
              // Declining the rationale drops the request entirely; no sound is set.
              pendingRequestType = -1;
              pendingTrackIndex = -1;
              break;
            }
            
          }
          
        }, new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            pendingRequestType = -1;
            pendingTrackIndex = -1;
          }
          
        });
        
      } else {
        ActivityCompat.requestPermissions(this,
                                          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE
                                          },
                                          requestType);
      }
      
    } else {
      // We already have the permission. Set the track as the requested sound.
      switch (requestType) {
      case STORAGE_PERMISSION_RING:
        setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;
      case STORAGE_PERMISSION_NOTIFY:
        setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case STORAGE_PERMISSION_ALARM:
        setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
      }
      
      // The request is complete here, so the pending state is cleared.
      pendingRequestType = -1;
      pendingTrackIndex = -1;
    }
    
  }

  /**
   * Hands a freshly loaded playlist to the service while keeping its place. When the service's
   * list is not isEqualTo the activity's list, the new list must be isSameAs the service's list,
   * else the method returns and the service keeps its own list. The current track is re-located,
   * then the service's playback state is copied in; a service with no list simply receives the new
   * one.
   */
  private void syncPlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist audioPlaylist = audioService.getPlaylist();
      if (audioPlaylist != null) {
        Playlist.ensureInitialized();
        if (!audioPlaylist.isEqualTo(this.playlist)) {
          boolean validPlaylist = audioPlaylist.isSameAs(newPlaylist);
          if (!validPlaylist) {
            return;
            
          }
          
          int currentTrack = audioPlaylist.getCurrentIndex();
          // Example: if the service list's current index is 3 and its item 3 is the playing item,
          // 3 is carried over as is; if the index is -1 or item 3 differs, the playing item is
          // searched in newPlaylist by identity, then by uri, and if found at 5, index 5 is used.
          if (currentTrack == -1 || !AudioItem.areSame(audioPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              currentTrack = newPlaylist.indexOf(currentItem);
              if (currentTrack == -1) {
                currentTrack = newPlaylist.indexOfUri(currentItem.uri);
              }
              
            } else {
              currentTrack = -1;
            }
            
          }
          
          // An index not valid in the new list, including -1 when the item is gone, leaves the new
          // list's own current index unchanged.
          boolean validTrack = newPlaylist.isValidIndex(currentTrack);
          if (validTrack) {
            newPlaylist.setCurrentIndex(currentTrack);
          }
          
        }
        
        newPlaylist.playbackState = audioService.getPlaybackState();
      }
      
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
    
  }

  /**
   * One Toast is created lazily and reused, so rapid feedback replaces the shown text instead of
   * queueing toasts.
   */
  private void showToast(String feedbackText) {
    if (feedbackText != null && feedbackText.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      
      if (toast != null) {
        toast.setText(feedbackText);
        toast.show();
      }
      
    }
    
  }

  /**
   * Picks the accent colour and tints the controls. -1 asks for the toolbar theme's foreground
   * colour; if the theme attribute is missing, accentColor keeps its previous value. toolbarColor
   * becomes the theme's secondary colour for that accent, or the accent itself without a theme
   * attribute.
   */
  private void applyAccentColor(int systemAccent) {
    if (systemAccent == -1) {
      final int toolbarThemeAttrId = ThemeUtils.getAttributeResourceId(this,
                                                                   R.attr.toolbar_theme);
      if (toolbarThemeAttrId != 0) {
        systemAccent = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this,
                                                                                toolbarThemeAttrId));
        accentColor = systemAccent;
      }
      
    } else {
      accentColor = systemAccent;
    }
    
    toolbarColor = accentColor;
    final int toolbarThemeAttrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if (toolbarThemeAttrId != 0) {
      toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this,
                                                                                toolbarThemeAttrId),
                                                 accentColor);
    }
    
    // SRC_IN replaces the icon's colour with the accent while keeping its shape.
    ImageView playIcon = (ImageView) findViewById(R.id.play);
    if (playIcon != null) {
      playIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    
    ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
    if (pauseIcon != null) {
      pauseIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    
    TextView trackTitleText = (TextView) findViewById(R.id.track_title);
    if (trackTitleText != null) {
      trackTitleText.setTextColor(accentColor);
    }
    
    TextView timeElapsedText = (TextView) findViewById(R.id.time_current);
    if (timeElapsedText != null) {
      timeElapsedText.setTextColor(accentColor);
    }
    
    ImageView stopIcon = (ImageView) findViewById(R.id.stop);
    if (stopIcon != null) {
      stopIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    
  }

  /**
   * Below Android M write-settings access is granted at install time, so only M and later need
   * Settings.System.canWrite.
   */
  private boolean canWriteSettings() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * Used when write-settings access is missing: records the request and, on confirmation, opens
   * the system screen for this package. The answer returns through onActivityResult under
   * WRITE_PERMISSION_REQUEST, which re-checks access and continues with requestStorageAndSave.
   */
  private void requestWriteSettings(int requestType, int trackIndex) {
    pendingRequestType = requestType;
    pendingTrackIndex = trackIndex;
    String prompt = getString(R.string.write_settings_permission_request);
    showConfirmDialog(prompt, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
          intent.setData(Uri.parse("package:" + "com.bravetia.rusv.russianbible.app2021"));
          startActivityForResult(intent, WRITE_PERMISSION_REQUEST);
          break;
        case DialogInterface.BUTTON_NEGATIVE:
          // Fall through...
        default:
          pendingRequestType = -1;
          pendingTrackIndex = -1;
          break;
        }
        
      }
      
    }, new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialog) {
        pendingRequestType = -1;
        pendingTrackIndex = -1;
      }
      
    });
  }

  /**
   * Looks up the elapsed-time view on first use and caches it; a missing view makes this a no-op.
   */
  private void setTimeText(String s) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    
    if (timeCurrentView != null) {
      timeCurrentView.setText(s);
    }
    
  }

  /**
   * A missing TelephonyManager is treated as a phone; only PHONE_TYPE_NONE counts as no phone. The
   * result hides the ringtone option and refuses ringtones on devices without telephony.
   */
  private boolean hasPhone() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Starts playback of one row. The playlist cursor moves first, the item is fetched from the
   * adapter, and nothing is sent unless that item and a service reference exist. If serviceBound
   * is false the same play Intent is also used to bind, and onServiceConnected refreshes the UI;
   * otherwise the UI refreshes now.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
      startService(playIntent);
      // Nulling the cached title view makes the next updatePlaybackUi pull the new track's title
      // from the service.
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
        
      } else {
        updatePlaybackUi();
      }
      
    }
    
  }

  /**
   * Checks, in order, mounted external storage, a valid list index, a non-stream item and, for
   * ringtones only, a phone; each failure shows a long toast. On success SetRingtoneService gets
   * the item, the playlist's asset folder and the ringtone type.
   */
  private void setTrackAsSound(int trackIndex, int ringtoneType) {
    if (!isExternalStorageMounted()) {
      Toast.makeText(this,
                     getString(R.string.unable_to_set_no_external_storage,
                               soundTypeName(ringtoneType)),
                     Toast.LENGTH_LONG).show();
      return;
    }
    
    if (playlist != null) {
      // An invalid index is treated like a missing item rather than throwing.
      AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
      if (item != null) {
        if (item.type.isLiveStream()) {
          Toast.makeText(this,
                         getString(R.string.unable_to_set_live_stream,
                                   soundTypeName(ringtoneType)),
                         Toast.LENGTH_LONG).show();
          
        } else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
          Toast.makeText(this,
                         R.string.unable_to_set_ringtone_on_wifi,
                         Toast.LENGTH_LONG).show();
          
        } else {
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
          intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(intent);
        }
        
      } else {
        Toast.makeText(this,
                       R.string.error_could_not_get_selected_item,
                       Toast.LENGTH_LONG).show();
        
      }
      
    } else {
      Toast.makeText(this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
      
    }
    
  }

  /**
   * Builds a row's menu: each entry's id is the row position and its group the action. Info is
   * offered only for an existing item, the ringtone entry also needs a phone, and the other
   * entries follow the show flags; an invalid position yields no entries at all.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, final int position) {
    if (playlist == null || !playlist.isValidIndex(position)) {
      return;
    }
    
    AudioItem item = playlist.getItem(position);
    if (item != null) {
      menu.setHeaderTitle(item.title);
      menu.add(MENU_GROUP_INFO, position, 0, R.string.audio_context_menu_track_info);
      
    } else {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }
    
    if (showRingtoneOption && hasPhone()) {
      menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
    }
    
    if (showNotificationOption) {
      menu.add(MENU_GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
    }
    
    if (showAlarmOption) {
      menu.add(MENU_GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
    }
    
    if (showContextShare) {
      menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
    }
    
  }

  /**
   * Mirrors service broadcasts onto the controls, ignoring all of them unless the service plays
   * this activity's list.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isCurrentPlayback()) {
        return;
      }
      
      if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
        intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
        // The state extra must be the name of a PlaybackState constant; valueOf throws for any
        // other string.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
        switch (state) {
        // Preparing shows the pause button right away and clears the seek bar and time, before any
        // position is known.
        case Preparing:
          if (audioService != null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          
          setPlayingVisibility(true);
          if (titleBlinker != null && timeCurrentView != null) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
          }
          
          if (seekBar != null) {
            seekBar.setProgress(0);
          }
          
          setTimeText("0:00");
          break;
        case Stopped:
          if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
          }
          
          if (seekBar != null) {
            seekBar.setProgress(0);
          }
          
          setTimeText("0:00");
          setPlayingVisibility(false);
          if (titleBlinker != null && timeCurrentView != null) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
            
          }
          
          // A stop clears the title unless it shows the no-track text, which then stays.
          if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
            setTrackTitle("");
            
          }
          
          break;
        case Playing:
          // updatePlaybackUi also restarts the one-second progress loop.
          updatePlaybackUi();
          setPlayingVisibility(true);
          if (titleBlinker != null && timeCurrentView != null) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
          }
          
          break;
        case Paused:
          // While paused the elapsed time blinks through titleBlinker; the other handled states
          // stop it and force the time visible.
          setPlayingVisibility(false);
          if (titleBlinker != null) {
            titleBlinker.start();
          }
          
          break;
        default:
          break;
        }
        
        // The list is redrawn after every state change so the adapter can reflect the new state.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          // A position update moves the seek bar and the time text; without a bar only the text
          // changes.
          int newPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
          seekBar.setProgress(newPosition);
          setTimeText(TimeFormatter.format(newPosition));
          
        } else {
          int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(position));
          
        }
        
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no-track string. When stopped and the title is anything else, the
        // new title is blanked instead, matching the Stopped case above: stopped with title Song,
        // new text Song2 yields an empty title.
        if (text == null || text.length() == 0) {
          text = getString(R.string.no_track);
          
        } else if (audioService != null &&
                   audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                   statusText != null &&
                   !statusText.equals(getString(R.string.no_track))) {
          text = "";
          
        }
        
        setTrackTitle(text);
        
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
        // A null message leaves the title unchanged.
        final String error = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
        if (error != null) {
          setTrackTitle(error);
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
      if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
      }
      
    }
    
  }

  /**
   * Handles PlaylistManager results: a load or expand installs the manager's static current
   * playlist, a failed load falls back to expanding, and an expand error only stops the refresh
   * animation.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Decided before playlist is replaced: the service gets the new list only if it had none
        // or was playing the list being replaced, so playback of some other list is left alone.
        boolean isServicePlaylist = false;
        if (audioService != null) {
          Playlist audioPlaylist = audioService.getPlaylist();
          if (audioPlaylist == null ||
              audioPlaylist.isSameAs(playlist)) {
            isServicePlaylist = true;
            
          }
          
        }
        
        // Loaded lists always start with repeat off; shuffle carries over from the list being
        // replaced, because currentShuffleMode is read before the assignment below.
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = currentShuffleMode();
        Playlist savedPlaylist = Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.getCurrentPlaylist();
        if (savedPlaylist != null) {
          playlist = savedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylist(playlist);
          refreshPlaylistAdapter();
          savePlaylist();
          if (isServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          
          updatePlaybackUi();
          if (audioService != null &&
              isCurrentPlayback() &&
              audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
            if (titleBlinker != null) {
              titleBlinker.start();
              
            }
            
          }
          
        }
        
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        startPlaylistExpand();
        
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same steps as PLAYLIST_LOADED but without savePlaylist, since startPlaylistExpand
        // already asks the manager to save after expanding.
        boolean isServicePlaylist = false;
        if (audioService != null) {
          Playlist audioPlaylist = audioService.getPlaylist();
          if (audioPlaylist == null ||
              audioPlaylist.isSameAs(playlist)) {
            isServicePlaylist = true;
            
          }
          
        }
        
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = currentShuffleMode();
        Playlist expandedPlaylist = Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylist(playlist);
          refreshPlaylistAdapter();
          if (isServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          
        }
        
        // Runs even when the manager returned no playlist, so the animation is stopped after every
        // expand reply.
        stopRefreshAnimation();
        
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
        if (statusMessage != null) {
          // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING triggers
          // any action.
          PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
          switch (status) {
          case ERROR_EXPANDING:
            stopRefreshAnimation();
            break;
          default:
            break;
          }
          
        }
        
      }
      
    }
    
  }

  /**
   * Background pass that reconciles the cache entry of every list item with the files on disk and
   * with what the service is playing, returning true if any entry changed. The activity field must
   * be set before execute. isCancelled is checked before each item, and a cancel returns the
   * partial result.
   */
  final class CacheSyncTask extends AsyncTask {
    Shoutcastradio_1614007364_d5c4853c17 activity;
    @Override
    protected final Object doInBackground(Object[] unused) {
      boolean changed = false;
      if (activity.playlist != null && activity.cacheService != null) {
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean isServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int i = 0;
          for (int n = activity.playlist.size(); i < n; ++i) {
            if (isCancelled()) {
              return changed;
              
            }
            
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem == null) {
              continue;
              
            }
            
            String uri = audioItem.uri;
            boolean isCurrent = audioItem.isSameAs(currentItem);
            // Reconciles the two download markers: a downloaded flag without its file on disk, or
            // with caching off, is cleared, and a DOWNLOADED state gains the flag if the file
            // exists or falls back to NONE otherwise.
            if (activity.cacheService.contains(uri)) {
              boolean exists = false;
              CacheItem cacheItem = activity.cacheService.getItem(uri);
              if (cacheItem.downloaded) {
                exists = cacheEnabled &&
                         activity.cacheService != null &&
                         cacheItem.fileName != null &&
                         cacheItem.fileName.length() > 0 &&
                         new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                if (!exists) {
                  activity.cacheService.setDownloaded(uri, false);
                  changed = true;
                }
              } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                exists = cacheEnabled &&
                         activity.cacheService != null &&
                         cacheItem.fileName != null &&
                         cacheItem.fileName.length() > 0 &&
                         new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                if (exists) {
                  activity.cacheService.setDownloaded(uri, true);
                } else {
                  activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                }
                changed = true;
              }
              CacheItem.CacheState audioItemState = cacheItem.state;
              // With auto-download on, a queued item that is downloadable and not a live stream
              // starts downloading; other queued items stay queued.
              if (autoDownloadEnabled &&
                  audioItemState == CacheItem.CacheState.QUEUED) {
                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                  activity.cacheService.download(audioItem.uri);
                }
                // ...Else keep it queued.
              } else if ((audioItemState == CacheItem.CacheState.PLAYING ||
                          audioItemState == CacheItem.CacheState.STREAMING) &&
                         (!isServicePlaylist || !isCurrent)) {
                // A PLAYING or STREAMING entry that is not the service's current item is stale and
                // becomes STOPPED.
                activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                changed = true;
              }
            }
            // The service's current item gets STREAMING, PLAYING or PAUSED from the live service
            // state; in any other state it is skipped without counting a change.
            if (isServicePlaylist && isCurrent) {
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                  
                } else {
                  activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                  
                }
                
              } else if (activity.audioService.isPaused()) {
                activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
              } else {
                continue;
              }
              
              changed = true;
            }
            
          }
          
        } else {
          // Without a service only the download markers are reconciled; playback states are left
          // as stored.
          int i = 0;
          for (int n = activity.playlist.size(); i < n; ++i) {
            if (isCancelled()) {
              return changed;
              
            }
            
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem == null) {
              continue;
              
            }
            
            String uri = audioItem.uri;
            if (!activity.cacheService.contains(uri)) {
              continue;
              
            }
            
            boolean exists = false;
            CacheItem cacheItem = activity.cacheService.getItem(uri);
            if (cacheItem.downloaded) {
              exists = cacheEnabled &&
                       activity.cacheService != null &&
                       cacheItem.fileName != null &&
                       cacheItem.fileName.length() > 0
                       && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
              if (!exists) {
                activity.cacheService.setDownloaded(uri, false);
                changed = true;
              }
              // ...Else leave it unchanged in the cache.
            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
              exists = cacheEnabled &&
                       activity.cacheService != null &&
                       cacheItem.fileName != null &&
                       cacheItem.fileName.length() > 0 &&
                       new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
              if (exists) {
                activity.cacheService.setDownloaded(uri, true);
              } else {
                activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
              }
              changed = true;
            }
            // ...Else leave it unchanged in the cache.
          }
        }
        
      } else if (activity.playlist != null) {
        AudioCacheService cacheService = activity.cacheService;
      }
      
      return changed;
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    /**
     * Redraws the list only when the pass finished without cancel and changed something.
     */
    @Override
    protected final void onPostExecute(Object success) {
      Boolean cacheChanged = (Boolean) success;
      if (!isCancelled() && cacheChanged && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        
      }
      
    }
    
  }

  /**
   * Builds the controls and list, restores dialog and title state, then obtains the playlist: from
   * PlaylistManager when the arrays are expandable and the manager is idle, straight from the
   * resource arrays when they are not expandable, or by waiting for a load or expand already
   * running to broadcast its result.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Shoutcastradio_1614007364_d5c4853c17_activity_title);
    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (controlsStub != null) {
      // Initialize the ViewStub.
      controlsStub.setLayoutResource(R.layout.radio_controls);
      // View.NO_ID leaves the inflated layout with its own id, so findViewById calls for its
      // children still work.
      controlsStub.setInflatedId(View.NO_ID);
      if (controlsStub.inflate() == null) {
        controlsStub.setVisibility(View.GONE);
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
    
    // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (currentIndex == -1) {
      currentIndex = TrackLabels.getDefaultIndex(this);
    }
    
    boolean restoringTrackInfo = false;
    // A rotation restores the dialog fields, the title and the menu flags; restoringTrackInfo is
    // true when the info dialog was open or a fetch was pending.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      restoringTrackInfo = showingTrackInfo;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrackItem != null) {
        restoringTrackInfo = true;
        
      }
      
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      
      progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    
    Intent startIntent = getIntent();
    // Launch extras are read only on a fresh start, so a rotation does not replay the auto-play
    // request.
    if (startIntent != null && savedInstanceState == null) {
      autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
      startIntent.getBooleanExtra("fromNotification", false);
    }
    
    autoPlayPending = false;
    if (!Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
                                                 R.array.Shoutcastradio_1614007364_d5c4853c17_track_types,
                                                 R.array.Shoutcastradio_1614007364_d5c4853c17_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // With the info dialog open or being restored, a max age of 0 is passed instead of one
        // day.
        loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000 : 0);
        
      } else {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Non-expandable lists are built at once from the four resource arrays, with repeat off
        // and the current shuffle mode, then shown.
        builder.assetFolder = "Shoutcastradio_1614007364_d5c4853c17/radio_playlist_79";
        builder = builder.loadFromResources(this,
                                    R.array.Shoutcastradio_1614007364_d5c4853c17_track_files,
                                    R.array.Shoutcastradio_1614007364_d5c4853c17_track_titles,
                                    R.array.Shoutcastradio_1614007364_d5c4853c17_track_descriptions,
                                    R.array.Shoutcastradio_1614007364_d5c4853c17_track_types);
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        playlist = builder.build();
        refreshPlaylistAdapter();
        
      }
      
    } else {
      // The manager is already loading or expanding, so no new request is sent; its broadcast will
      // install the result.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
                                                   R.array.Shoutcastradio_1614007364_d5c4853c17_track_types,
                                                   R.array.Shoutcastradio_1614007364_d5c4853c17_track_files);
        needRefreshAction = playlistExpandable;
      }
      
      // An expand already in progress shows the refresh animation at once.
      if (Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
        
      }
      
    }
    
    // Hardware volume keys then adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
      
    }
    
    // -1 makes applyAccentColor derive the accent from the toolbar theme.
    applyAccentColor(-1);
  }

  @Override
  public void onClick(View view) {
    if (view == null) {
      return;
      
    }
    
    int id = view.getId();
    if (id == R.id.play) {
      if (audioService != null) {
        // The service gets this activity's list before play, and the play Intent names the list's
        // current index, or 0 without a list.
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
        startService(playIntent);
        String action = eventName();
        String label = getString(R.string.Shoutcastradio_1614007364_d5c4853c17_activity_title);
        
      }
      
    } else if (id == R.id.pause) {
      if (audioService != null) {
        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(pauseIntent);
        
      }
      
    } else if (id == R.id.stop) {
      if (audioService != null) {
        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(stopIntent);
        
      }
      
    } else if (id == R.id.prev) {
      // When the service plays this list, previous and next go to the service; otherwise only the
      // list's cursor moves and the rows are redrawn, without starting playback.
      if (isCurrentPlayback()) {
        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(prevIntent);
        
      } else {
        if (playlist != null) {
          playlist.moveToPrevious();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
            
          }
          
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        
      }
      
    } else if (id == R.id.next) {
      if (isCurrentPlayback()) {
        Intent skipIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(skipIntent);
        
      } else {
        if (playlist != null) {
          playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
            
          }
          
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        
      }
      
    } else if (id == R.id.indicator_shuffle) {
      if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        
      }
      
    } else if (id == R.id.indicator_repeat) {
      // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
      Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch (repeatMode) {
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

  /**
   * Return from the system write-settings screen. If access was granted and a request is pending,
   * the storage permission step follows; otherwise the request is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case WRITE_PERMISSION_REQUEST:
      if (canWriteSettings()) {
        if (pendingRequestType != -1 && pendingTrackIndex != -1) {
          requestStorageAndSave(pendingRequestType, pendingTrackIndex);
        }
        
      } else {
        // The user did not grant this permission.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
      }
      break;
    default:
      break;
    }
    
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id is the row position set by onCreateTrackContextMenu; -1 marks entries from
    // elsewhere, which go to the superclass.
    int position = item.getItemId();
    if (position == -1) {
      return super.onContextItemSelected(item);
      
    }
    
    boolean handled = true;
    Intent intent;
    intent = null;
    switch (item.getGroupId()) {
    // Only stores the item and opens the progress dialog; the fetch itself starts in
    // onPrepareDialog.
    case MENU_GROUP_INFO:
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
          pendingTrackItem = audioItem;
          showDialog(DIALOG_PROGRESS);
        }
        
      }
      
      break;
    case MENU_GROUP_SHARE:
      if (showContextShare) {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            String nowPlaying = buildNowPlayingText(audioItem);
            // Falls back to the label at currentIndex when the built text is empty.
            final String messageText = nowPlaying.length() == 0 ?
                                 getString(R.string.listening_to,
                                           TrackLabels.getLabel(this, currentIndex)) :
                                 nowPlaying;
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, messageText);
            
          } else {
            Toast.makeText(this,
                           R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG).show();
            
          }
          
        } else {
          Toast.makeText(this,
                         R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
          
        }
        
        if (intent != null) {
          startActivity(intent);
        }
        
      }
      
      break;
    case MENU_GROUP_RINGTONE:
      if (showRingtoneOption) {
        // Sound actions need write-settings access first; without it requestWriteSettings asks for
        // it and onActivityResult resumes with the storage step.
        if (canWriteSettings()) {
          requestStorageAndSave(STORAGE_PERMISSION_RING, position);
          
        } else {
          requestWriteSettings(STORAGE_PERMISSION_RING, position);
          
        }
        
      }
      
      break;
    case MENU_GROUP_NOTIFICATION_SOUND:
      if (showNotificationOption) {
        if (canWriteSettings()) {
          requestStorageAndSave(STORAGE_PERMISSION_NOTIFY, position);
          
        } else {
          requestWriteSettings(STORAGE_PERMISSION_NOTIFY, position);
          
        }
        
      }
      
      break;
    case MENU_GROUP_ALARM_SOUND:
      if (showAlarmOption) {
        if (canWriteSettings()) {
          requestStorageAndSave(STORAGE_PERMISSION_ALARM, position);
          
        } else {
          requestWriteSettings(STORAGE_PERMISSION_ALARM, position);
          
        }
        
      }
      
      break;
    case MENU_GROUP_PLAY:
    case MENU_GROUP_PLAY_SELECTED:
      playTrack(position);
      eventName();
      getString(R.string.Shoutcastradio_1614007364_d5c4853c17_activity_title);
      
      break;
    case MENU_GROUP_DOWNLOAD_AND_PLAY:
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null &&
            audioItem.isDownloadable() &&
            !audioItem.type.isLiveStream()) {
          // Each PendingIntent gets a fresh request code from IdGenerator; with flag 0, getService
          // would otherwise return an existing PendingIntent for an equal Intent and keep its old
          // extras, such as the track index.
          int requestCode = IdGenerator.next();
          Playlist audioPlaylist = playlist;
          String trackTitle = audioItem.title;
          Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
          playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
          playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
          if (audioPlaylist != null) {
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", audioPlaylist.id);
          }
          
          // Besides the track index, the play Intent carries the playlist id, the manager's
          // preference name, the title when present, and a PendingIntent that loads the saved
          // playlist file.
          playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                              Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.getPrefsName());
          if (trackTitle != null && !trackTitle.isEmpty()) {
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", trackTitle);
          }
          
          Intent loadIntent = Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614007364_d5c4853c17_playlist.json");
          playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
                                                                                               IdGenerator.next(),
                                                                                               loadIntent,
                                                                                               0));
          PendingIntent pendingPlayIntent = PendingIntent.getService(this,
                                                                     requestCode,
                                                                     playIntent,
                                                                     0);
          if (pendingPlayIntent != null) {
            // A bound cache service starts the download with the play PendingIntent as its
            // autoplay action; without one, the same request goes to AudioCacheService as a
            // DOWNLOAD Intent with AUTOPLAY true.
            if (cacheService != null) {
              cacheService.startDownload(audioItem.uri, false, true, pendingPlayIntent);
              
            } else {
              Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                                 null,
                                                 getApplicationContext(),
                                                 AudioCacheService.class);
              downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
              downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
              downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingPlayIntent);
              startService(downloadIntent);
              
            }
            
            eventName();
            getString(R.string.Shoutcastradio_1614007364_d5c4853c17_activity_title);
            
          } else {
            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            
          }
          
        }
        
      }
      
      break;
    case MENU_GROUP_DOWNLOAD:
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null &&
            audioItem.isDownloadable() &&
            !audioItem.type.isLiveStream()) {
          if (cacheService != null) {
            cacheService.download(audioItem.uri);
            
          } else {
            Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                               null,
                                               getApplicationContext(),
                                               AudioCacheService.class);
            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
            startService(downloadIntent);
            
          }
          
        }
        
      }
      
      break;
    case MENU_GROUP_CANCEL_DOWNLOAD:
      if (playlist != null &&
          cacheService != null) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
          cacheService.cancelDownload(audioItem.uri);
          
        }
        
      }
      
      break;
    case MENU_GROUP_PAUSE:
      // Pause and stop act only when the row is the current track of the list the service is
      // playing.
      if (audioService != null &&
          playlist != null &&
          playlist.isSameAs(audioService.getPlaylist()) &&
          playlist.isCurrentIndex(position)) {
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
        
      }
      
      break;
    case MENU_GROUP_STOP:
      if (audioService != null &&
          playlist != null &&
          playlist.isSameAs(audioService.getPlaylist()) &&
          playlist.isCurrentIndex(position)) {
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
        
      }
      
      break;
    case MENU_GROUP_CLEAR_CACHE:
      if (audioService != null &&
          playlist != null) {
        // Clearing resets the stored progress for the row's uri to 0; when that row is the
        // service's current track, playback is stopped first.
        boolean cleared = false;
        if (playlist.isSameAs(audioService.getPlaylist()) &&
            playlist.isCurrentIndex(position)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          audioService.stopPlayback();
          if (cacheService != null) {
            cacheService.setProgress(playlist.getItemUri(position), 0);
            
          }
          
          cleared = true;
          
        } else if (cacheService != null) {
          cacheService.setProgress(playlist.getItemUri(position), 0);
          cleared = true;
          
        }
        
        if (cleared) {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
            
          }
          
        }
        
      }
      
      break;
    case MENU_GROUP_DELETE:
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
          // Deletion goes through the bound cache service, or through a DELETE Intent to
          // AudioCacheService when none is bound.
          if (cacheService != null) {
            cacheService.delete(audioItem.uri);
            
          } else {
            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                             null,
                                             getApplicationContext(),
                                             AudioCacheService.class);
            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
            startService(deleteIntent);
            
          }
          
        }
        
      }
      
      break;
    default:
      handled = false;
      break;
    }
    
    if (!handled) {
      return super.onContextItemSelected(item);
      
    }
    
    return true;
  }

  /**
   * Options menu handler; any choice not marked handled falls through to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    case R.id.repeat_mode_off:
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = true;
      }
      
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      break;
    case R.id.shuffle_mode_on:
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      break;
    case R.id.stop:
      if (audioService != null) {
        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(stopIntent);
        
      }
      
      handled = true;
      break;
    case R.id.refresh:
      // The scroll position is saved before expanding, so refreshPlaylistAdapter can restore it
      // when the new list arrives.
      saveListPosition();
      startPlaylistExpand();
      String action = eventName();
      String label = getString(R.string.Shoutcastradio_1614007364_d5c4853c17_activity_title);
      
      handled = true;
      break;
    // Share text prefers the service's now-playing text plus the current item's shareable uri;
    // without a current service track it is built from the list's current item, and if still empty
    // it uses the label at currentIndex.
    case R.id.share:
      String listeningText = "";
      if (audioService != null &&
          audioService.hasCurrentTrack()) {
        String nowPlaying = audioService.getNowPlayingText();
        if (nowPlaying != null &&
            nowPlaying.length() > 0 &&
            !nowPlaying.equals(getString(R.string.no_track))) {
          listeningText = getString(R.string.listening_to, nowPlaying);
          
        }
        
        AudioItem currentTrack = audioService.getCurrentItem();
        if (currentTrack != null &&
            currentTrack.hasShareableUri()) {
          if (listeningText.length() > 0) {
            listeningText += " ";
            
          }
          
          listeningText += currentTrack.uri;
          
        }
        
      } else {
        if (playlist != null &&
            playlist.getCurrentIndex() != -1) {
          listeningText = buildNowPlayingText(playlist.getCurrentItem());
          
        }
        
      }
      
      if (listeningText.length() == 0) {
        listeningText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
        
      }
      
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
      startActivity(shareIntent);
      
      handled = true;
      break;
    default:
      break;
    }
    
    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Saves scroll position and playback state each time the activity leaves the foreground, and
   * clears retaining.
   */
  @Override
  public void onPause() {
    super.onPause();
    saveListPosition();
    retaining = false;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    // Cancelling the progress dialog stops the running info task and discards the dialog, so the
    // next request builds a fresh one.
    case DIALOG_PROGRESS:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public final void onCancel(DialogInterface dialog) {
          if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            pendingTrackItem = null;
            removeDialog(DIALOG_PROGRESS);
          }
          
        }
        
      });
      
      break;
    case DIALOG_TRACK_INFO:
      // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
      // onSaveInstanceState can read its scroll offset; closing or cancelling the dialog clears
      // showingTrackInfo.
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int whichButton) {
            showingTrackInfo = false;
          }
          
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            showingTrackInfo = false;
          }
          
        }).create();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    
    return dialog;
  }

  /**
   * With the menu item present, its action view is expanded now and nothing is deferred; otherwise
   * progressAnimating becomes true so onCreateOptionsMenu starts the animation later.
   */
  private void startRefreshAnimation() {
    boolean actionReady;
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      actionReady = false;
      
    } else {
      actionReady = true;
      
    }
    
    progressAnimating = actionReady;
  }

  /**
   * Collapses the action view if one exists and clears any deferred request.
   */
  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    
    progressAnimating = false;
  }

  /**
   * Creates the list adapter on first use or swaps in the current playlist, restores the saved
   * scroll position, then runs any pending auto-play. Playback starts only when the service is
   * stopped, or paused on another list; with both a list and a service present, autoPlayTrack is
   * consumed either way, while autoPlayPending stays set if either is missing.
   */
  private void refreshPlaylistAdapter() {
    if (recyclerView == null) {
      return;
    }
    
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this,
                                                  this,
                                                  this,
                                                  playlist,
                                                  R.layout.audio_list_row_shoutcastradio_1614007364_d5c4853c17));
      
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
        
      }
      
    }
    
    restoreListPosition();
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
          playTrack(autoPlayTrack);
        }
        
        autoPlayTrack = -1;
        
      } else if (autoPlayPending) {
        boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
          playTrack(0);
        }
        
      } else {
        return;
        
      }
      
      autoPlayPending = false;
    }
    
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * The request code is the stored request type; a grant sets the matching sound for
   * pendingTrackIndex. The pending state is cleared afterwards whatever the outcome, including
   * codes passed to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
    case STORAGE_PERMISSION_RING:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
      }
      
      break;
    case STORAGE_PERMISSION_NOTIFY:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
      }
      
      break;
    case STORAGE_PERMISSION_ALARM:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
      }
      
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    
    pendingRequestType = -1;
    pendingTrackIndex = -1;
  }

  /**
   * Binds the audio service once per start cycle and registers three receivers through
   * LocalBroadcastManager, which limits them to broadcasts from this process. The final
   * updatePlaybackUi covers a service that is already connected.
   */
  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound &&
        !bindRequested) {
      bindRequested = true;
      final Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START",
                                       null,
                                       this,
                                       AudioService.class);
      // The bind Intent carries player type 3, the same value this activity writes into
      // audioService.playerType.
      intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      
    }
    
    if (audioReceiver == null) {
      IntentFilter audioIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
      audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null) {
        broadcastManager.registerReceiver(audioReceiver, audioIntentFilter);
        
      }
      
    }
    
    if (ringtoneReceiver == null) {
      IntentFilter ringtoneIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
      ringtoneIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
      ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
        
      }
      
    }
    
    if (playlistReceiver == null) {
      IntentFilter audioIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_LOADED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_SAVED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      audioIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.broadcast.ERROR");
      audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, audioIntentFilter);
        
      }
      
    }
    
    updatePlaybackUi();
  }

  /**
   * Marks that the activity is being kept across a configuration change; onPause resets the flag.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retaining = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Row taps start the tapped track; negative indexes are ignored.
   */
  @Override
  public final void onTrackClick(final int index) {
    if (index < 0) {
      return;
      
    }
    
    playTrack(index);
    final String action = eventName();
    final String label = getString(R.string.Shoutcastradio_1614007364_d5c4853c17_activity_title);
    
  }

  /**
   * A named preference file, separate from the per-activity preferences that hold the list
   * position.
   */
  private SharedPreferences getPrefs() {
    return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Shuffle mode comes from the activity's list, else from the service, else SEQUENTIAL; stored
   * preferences are not consulted here.
   */
  private Playlist.ShuffleMode currentShuffleMode() {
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

  /**
   * Scrolls to the saved first visible row, or to 0 when nothing was saved.
   */
  private void restoreListPosition() {
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
        
      }
      
    }
    
  }

  /**
   * Stores the first fully visible row (0 if none is fully visible), plus the list's playback
   * state and current index, in this activity's own preferences; commit writes synchronously.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstIndex == -1) {
        firstIndex = 0;
        
      }
      
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
          prefsEditor.putInt("listIndex", firstIndex);
          if (playlist != null) {
            prefsEditor.putString("playerState", playlist.playbackState.name());
            prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          
          prefsEditor.commit();
          
        }
        
      }
      
    }
    
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Fills a managed dialog each time it is shown. For track info it sets the title and shows or
   * hides each section by whether its text is empty; for the progress dialog it starts the fetch
   * that matches the pending item.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case DIALOG_TRACK_INFO:
      if (showingTrackInfo && trackInfoView != null) {
        // Track info
        TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (trackTitle != null) {
          // An empty title falls back to the track_has_no_title string.
          trackTitle.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                 trackInfoTitle : getString(R.string.track_has_no_title));
          
        }
        
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Each section hides its heading, divider and text together, so an empty value leaves no
        // stray heading.
        if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
            
          }
          
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
            
          }
          
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
            
          }
          
        } else {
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
          
        }
        
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
            
          }
          
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
            
          }
          
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
            
          }
          
        } else {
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
          
        }
        
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear == null || trackInfoYear.length() <= 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
            
          }
          
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
            
          }
          
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
            
          }
          
        } else {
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
          
        }
        
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
            
          }
          
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
            
          }
          
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
            
          }
          
        } else {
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
          
        }
        
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
            
          }
          
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
            
          }
          
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
            
          }
          
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
            
          }
          
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
            
          }
          
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the dialog has laid out its text; scrolling at
            // once would act on an unmeasured view.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Restore scroll position asynchronously.
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
                
              });
              
            }
            
          }
          
        }
        
      }
      
      break;
    case DIALOG_PROGRESS:
      // Because the fetch starts here, every showDialog(DIALOG_PROGRESS) launches a new task;
      // pendingTrackItem is kept in the saved instance state for the same purpose.
      if (pendingTrackItem != null) {
        final AudioItem selectedAudioItem = pendingTrackItem;
        // Live streams are queried for their status unless the uri matches lastBadHtml, in which
        // case the dialog opens without stream data.
        if (selectedAudioItem.type.isLiveStream()) {
          final String key = selectedAudioItem.uri;
          if (isNewHtml(key)) {
            // Query the stream's status.
            pendingTrackItem = selectedAudioItem;
            AudioItemListener listener = new AudioItemListener(this, selectedAudioItem);
            StreamInfoTask task = new StreamInfoTask(listener);
            trackInfoTask = task;
            task.execute(new String[] { key });
            
          } else {
            showTrackInfo(selectedAudioItem, ShoutcastInfo.empty());
            
          }
          
        } else {
          pendingTrackItem = selectedAudioItem;
          Shoutcastradio_1614007364_d5c4853c17_TrackInfoReceiver callback = new Shoutcastradio_1614007364_d5c4853c17_TrackInfoReceiver(this, selectedAudioItem);
          if (selectedAudioItem.isAsset()) {
            // Read the info of the track bundled in the assets.
            AssetInfoTask task = new AssetInfoTask(callback);
            trackInfoTask = task;
            try {
              String fullPath = selectedAudioItem.uri;
              // Asset uris are relative to the playlist's asset folder: folder F and uri a.mp3
              // open F/a.mp3, while an empty folder leaves the uri as it is.
              String baseFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614007364_d5c4853c17/radio_playlist_79";
              if (baseFolder != null && !"".equals(baseFolder)) {
                fullPath = baseFolder + "/" + fullPath;
                
              }
              
              AssetFileDescriptor afd = getAssets().openFd(fullPath);
              task.execute(new AssetFileDescriptor[] { afd });
              
            } catch (IOException e) {
              // When the asset cannot be opened, the pending state is cleared and
              // ResetTrackInfoTask is posted to the main thread.
              e.printStackTrace();
              trackInfoTask = null;
              pendingTrackItem = null;
              if (mainHandler != null) {
                mainHandler.post(new ResetTrackInfoTask(this, selectedAudioItem));
                
              }
              
            }
            
          } else {
            // Read the info of the remote track.
            RemoteInfoTask task = new RemoteInfoTask(callback);
            trackInfoTask = task;
            task.execute(new String[] { selectedAudioItem.uri });
            
          }
          
        }
        
      } else {
        // No track was selected.
        if (mainHandler != null) {
          // With no pending item, TrackInfoErrorTask is posted instead of starting a fetch.
          mainHandler.post(new TrackInfoErrorTask(this));
          
        }
        
      }
      
    default:
      break;
    }
    
  }

  /**
   * Asks PlaylistManager to rebuild the playlist from the resource arrays. The template list
   * (asset folder, shuffle, repeat off, owner class) goes through the static setCurrentPlaylist,
   * and the Intent carries the array ids, the file name and a request to save afterwards; the
   * result returns as PLAYLIST_EXPANDED.
   */
  private void startPlaylistExpand() {
    // Start PlaylistManager to expand the playlist.
    Intent expandIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007364_d5c4853c17.PlaylistManager.action.EXPAND",
                                     null,
                                     getApplicationContext(),
                                     Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class);
    Playlist.PlaylistBuilder listBuilder = new Playlist.PlaylistBuilder(this);
    listBuilder.assetFolder = "Shoutcastradio_1614007364_d5c4853c17/radio_playlist_79";
    listBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
    listBuilder.shuffleMode = currentShuffleMode();
    listBuilder.repeatMode = Playlist.RepeatMode.OFF;
    listBuilder.ownerClassName = getClass().getName();
    Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.setCurrentPlaylist(listBuilder.build());
    expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_files);
    expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_titles);
    expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_descriptions);
    expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614007364_d5c4853c17_track_types);
    expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007364_d5c4853c17_playlist.json");
    expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(expandIntent);
    startRefreshAnimation();
  }

  /**
   * Saves the dialog, fetch and menu state that onCreate reads back. The scroll offset is read
   * from the live view only while the info dialog shows; otherwise no offset is written and
   * onCreate restores 0.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (pendingTrackItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
      
    }
    
    savedInstanceState.putString("LastBad7Html", lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        
      }
      
    }
    
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressAnimating);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * On connect, the service's list and this activity's list are reconciled: an empty service takes
   * this list, and a service already playing the same list lends its own object. Pending auto-play
   * then runs; without a playlist yet, this returns early and refreshPlaylistAdapter handles
   * auto-play later.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
      ServiceBinder binder = (ServiceBinder) service;
      audioService = (AudioService) binder.serviceReference.get();
      serviceBound = true;
      updatePlaybackUi();
      // A connection made while paused resumes the blinking time display.
      if (audioService != null && isCurrentPlayback()) {
        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
          if (titleBlinker != null) {
            titleBlinker.start();
            
          }
          
        }
        
      }
      
      if (playlist == null ||
          audioService == null) {
        return;
        
      }
      
      Playlist audioPlaylist = audioService.getPlaylist();
      if (audioPlaylist == null ||
          audioPlaylist.size() == 0) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        
      } else if (playlist.isSameAs(audioPlaylist)) {
        // Adopting the service's instance keeps current index and modes in one object shared by
        // both sides.
        playlist = audioPlaylist;
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
          adapter.setPlaylist(audioPlaylist);
          
        }
        
      }
      
      if (autoPlayTrack >= 0) {
        playTrack(autoPlayTrack);
        autoPlayTrack = -1;
        autoPlayPending = false;
        
      } else if (autoPlayPending) {
        playTrack(0);
        autoPlayPending = false;
      }
      
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }
    
  };

  /**
   * Once connected, the cache service is given audio_cache.dat as its current name and asked to
   * mergeAndLoad this activity's own cache file.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
      ServiceBinder binder = (ServiceBinder) service;
      cacheService = (AudioCacheService) binder.serviceReference.get();
      cacheBound = true;
      cacheService.setCurrentName("audio_cache.dat");
      cacheService.mergeAndLoad("Shoutcastradio_1614007364_d5c4853c17_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
      cacheBound = false;
      boundHelper = null;
    }
    
  };

  /**
   * Toggles the elapsed time between visible and INVISIBLE on each tick while paused; INVISIBLE
   * keeps its layout space, so the controls do not shift.
   */
  private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
    @Override
    public final void run() {
      if (timeCurrentView != null) {
        timeCurrentView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
        titleBlinkVisible = !titleBlinkVisible;
        
      }
      
    }
    
  });

  /**
   * Self-reposting one-second ticker that copies the service position into the seek bar and time
   * text; it stops re-posting once the service is not playing, and onStop removes it.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService == null) {
        return;
        
      }
      
      if (seekBar != null) {
        int index = audioService.getCurrentPosition();
        if (index != -1) {
          seekBar.setProgress(index);
          setTimeText(TimeFormatter.format(index));
          
        } else {
          seekBar.setProgress(index);
          setTimeText("0:00");
          
        }
        
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000);
          
        }
        
      } else {
        int index = audioService.getCurrentPosition();
        if (index != -1) {
          setTimeText(TimeFormatter.format(index));
          
        } else {
          setTimeText("0:00");
          
        }
        
        if (audioService.isPlaying()) {
          timeCurrentView.postDelayed(progressUpdater,  1000);
          
        }
        
      }
      
    }
    
  };

  /**
   * True only when a service reference exists, a playlist exists, and the service's list isSameAs
   * this one.
   */
  private boolean isCurrentPlayback() {
    return !(audioService == null || playlist == null || !playlist.isSameAs(audioService.getPlaylist()));
  }

  /**
   * The text is also kept in statusText, which is saved as StatusText and compared with the
   * no-track string by the audio receiver.
   */
  private void setTrackTitle(String trackTitle) {
    statusText = trackTitle;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    
    if (trackTitleView != null) {
      trackTitleView.setText(trackTitle);
    }
    
  }

  /**
   * Sounds are set only when external storage reports MEDIA_MOUNTED; a read-only mount fails this
   * check.
   */
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  /**
   * Maps a RingtoneManager type to its display name for error toasts; any other type throws
   * IllegalArgumentException, and the callers shown pass only these three.
   */
  private String soundTypeName(int soundType) {
    int messageId;
    switch (soundType) {
    case RingtoneManager.TYPE_RINGTONE:
      messageId = R.string.ringtone;
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      messageId = R.string.notification_sound;
      break;
    case RingtoneManager.TYPE_ALARM:
      messageId = R.string.alarm_sound;
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    
    return getString(messageId);
  }

  /**
   * Undoes onStart: saves an expandable playlist unless PlaylistManager is busy loading or
   * expanding, cancels the cache pass, unbinds, unregisters all three receivers and stops the
   * progress ticker. Clearing bindRequested and the receiver fields lets the next onStart bind and
   * register again.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (playlistExpandable &&
        !Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.isLoadingOrExpanding(this)) {
      savePlaylist();
      
    }
    
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
      
    }
    
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
      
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
    
    if (timeCurrentView != null) {
      timeCurrentView.removeCallbacks(progressUpdater);
    }
    
    // Cached views are dropped so the next start looks them up again.
    trackTitleView = null;
    seekBar = null;
    stopRefreshAnimation();
  }

  /**
   * Keeps the share item as an if-room action with its icon when sharing is on, else removes it;
   * the refresh item stays only when needRefreshAction is set, and a deferred animation starts
   * once the item is found.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (showShareMenu) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        
      }
      
    } else {
      menu.removeItem(R.id.share);
    }
    
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressAnimating) {
        startRefreshAnimation();
        
      }
      
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    
    return super.createOptionsMenu(inflater, menu);
  }

  /**
   * Cancels a running info fetch, stops the blinking and drops the service reference before the
   * superclass tears down.
   */
  @Override
  public void onDestroy() {
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
      
    }
    
    pendingTrackItem = null;
    if (titleBlinker != null) {
      titleBlinker.stop();
    }
    
    audioService = null;
    super.onDestroy();
  }

}
