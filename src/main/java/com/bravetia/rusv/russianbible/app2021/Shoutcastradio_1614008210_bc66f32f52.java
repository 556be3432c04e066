/*
 * Shows a list of radio tracks in a RecyclerView and drives playback through a bound AudioService,
 * keeping the list, the play/pause/stop controls, the elapsed-time text and the now-playing title
 * in step with the service. The playlist is either built at once from four resource arrays or
 * requested from the PlaylistManager service, which receives a playlist through its static
 * setCurrentPlaylist and answers with local broadcasts that PlaylistManagerReceiver turns into a
 * new local playlist shared with the service. Playback changes arrive through
 * AudioServiceReceiver, while progressUpdater and the blinker refresh the time display between
 * broadcasts. Track details use two managed dialogs: showing the progress dialog starts a
 * background fetch in onPrepareDialog, and the result is shown through showTrackInfoDialog.
 * Service bindings and receivers are set up in onStart and released in onStop, so they exist only
 * while the activity is started.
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
import android.text.TextUtils;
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

public class Shoutcastradio_1614008210_bc66f32f52 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Ids for the managed dialogs built in onCreateDialog and refreshed in onPrepareDialog;
     * DIALOG_GETTING_TRACK_INFO is the progress dialog whose preparation starts the metadata
     * fetch, and DIALOG_TRACK_INFO is the dialog that shows the result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen, handled in onActivityResult; it is kept
     * apart from the storage codes 1 to 3 below, which onRequestPermissionsResult receives.
     */
    private static final int REQUEST_WRITE_SETTINGS_FOR_RINGTONES = 50;
    /**
     * These three codes serve twice: as the pendingRingtoneType value that records which sound to
     * set, and as the permission request code, so onRequestPermissionsResult can tell from the
     * code alone whether a ringtone, notification or alarm sound was asked for.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;

    /**
     * Context menu group ids: onCreateTrackContextMenu adds each entry with its action as the
     * group id and the track position as the item id, and onContextItemSelected switches on the
     * group and reads the position back from getItemId.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CACHE_TRACK = 13;
    private static final int CONTEXT_MENU_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_STREAM_TRACK = 15;
    private static final int CONTEXT_MENU_PAUSE_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_TRACK = 17;
    private static final int CONTEXT_MENU_DELETE_DOWNLOADED_TRACK = 18;
    private static final int CONTEXT_MENU_EVICT_CACHED_TRACK = 19;

    /**
     * Passed to adController.isEnabled when the base activity asks whether ads should be shown.
     */
    private static final String BACKGROUND_COLOR = "none";
    /**
     * Asset folder for the bundled tracks; it becomes the playlist's assetFolder and prefixes
     * asset paths when track info is read, e.g. a track uri "song.mp3" is opened as MEDIA_FOLDER +
     * "/song.mp3".
     */
    private static final String MEDIA_FOLDER = "Shoutcastradio_1614008210_bc66f32f52/radio_playlist_95";

    private static boolean enabledByDefault = true;

    /**
     * Index passed to TrackLabels; set to TrackLabels.getDefaultIndex in onCreate while it is
     * still -1, and used to build the fallback share text when no track can be described.
     */
    int currentIndex = -1;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

    /**
     * Background colour for the music controls strip; it changes only when applyToolbarColors
     * receives a value other than -1.
     */
    private int bgColor;

    /**
     * Last text given to setStatusText, kept even when the title view is missing so
     * onSaveInstanceState can store it under "StatusText".
     */
    private String statusText;

    /**
     * True when the playlist goes through the PlaylistManager instead of being built in onCreate;
     * it decides whether onStop saves the playlist and whether onRestart reloads or re-expands it,
     * and it survives recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;

    // The instance of our RecyclerView type widget.
    protected RecyclerView recyclerView;

    // The LayoutManager for our RecyclerView.
    protected LinearLayoutManager layoutManager;

    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs when the activity is recreated for
     * a configuration change, and set back to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Options menu refresh item; null until onCreateOptionsMenu runs, and null when the menu has
     * no refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem did not exist yet; onCreateOptionsMenu
     * replays it, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;

    // True when the track info dialog is visible. Saved with the instance state
    // so the dialog can be restored after a configuration change.
    boolean showingTrackInfo;

    /**
     * Compared with a track uri by isNewBadHtml; saved and restored under "LastBad7Html". Being
     * volatile, a value written on one thread is seen by reads on any other.
     */
    volatile String lastBadHtml;

    /**
     * Vertical scroll offset of the description area in the track info dialog; captured in
     * onSaveInstanceState while the dialog shows and reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Content view inflated in onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills it from
     * the trackInfo* strings.
     */
    private View trackInfoView;
    /**
     * Texts for the track info dialog. For each of artist, album, year, stream statistics and
     * description, a null or empty value hides that section's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // The task that fetches metadata for the track info dialog.
    TrackInfoTask trackInfoTask;

    // The item whose metadata is currently being fetched, or null.
    AudioItem trackInfoItem;
    /**
     * The list model shown by the adapter. When onServiceConnected adopts the service's playlist,
     * both refer to one object, so index and mode changes made here are seen by the service too.
     */
    private Playlist playlist;
    private PlaylistLoader playlistLoader;
    /**
     * Taken from the binder in onServiceConnected; it stays set after onStop unbinds and is
     * cleared in onDestroy, so its uses are guarded by null checks.
     */
    private AudioService audioService;
    /**
     * Each receiver field is non-null while its receiver is registered: onStart creates and
     * registers it, onStop unregisters it and sets the field back to null.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * Set by cacheConnection; while it is null the download and delete menu actions send intents
     * to AudioCacheService instead of calling it.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Obtained in onCreate; the three receivers are registered with it in onStart and removed in
     * onStop.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Pending sound request held across the permission dialog or the write-settings screen:
     * pendingRingtoneType holds one of the REQUEST_WRITE_EXTERNAL_STORAGE_* codes and
     * pendingTrackIndex the track position. A value of -1 in either means nothing is pending, and
     * each path through the flow ends by resetting both.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast so successive messages reuse a single toast.
     */
    private Toast toast = null;
    /**
     * Background cache reconciliation task; cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheTask;
    private int toolbarColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * Found lazily when a Stopped broadcast arrives and cleared in onStop; while it is null,
     * progress updates are posted on timeCurrentView instead.
     */
    private SeekBar seekBar;
    /**
     * serviceBound and cacheBound follow the service connections. bindingRequested is set when
     * bindService is called and keeps onStart from binding again before onServiceConnected
     * arrives; onStop clears it together with serviceBound.
     */
    private boolean serviceBound = false;
    private boolean cacheBound = false;
    private boolean bindingRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView timeCurrentView;

    /**
     * With these initial values onCreateTrackContextMenu adds only the track info and share
     * entries; the ringtone, notification and alarm entries need their flag set, and the ringtone
     * entry also needs hasPhoneService to be true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    /**
     * Flipped on each blinker tick; while playback is paused this makes the elapsed time flash.
     */
    private boolean blinkVisible = false;
    /**
     * Started when this playlist is paused; stopped, with the time view forced visible again, on
     * Preparing, Stopped and Playing, and stopped in onDestroy. Each tick shows the view if
     * blinkVisible was true and hides it otherwise, then flips the flag, so with the flag false
     * the first tick hides the time.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Created with no arguments on the thread that constructs the activity, so runnables posted to
     * it run on the main thread; the track info paths post through it before touching dialogs and
     * views.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * autoPlayTrack is the index from the launching intent's "AutoPlayTrack" extra, or -1 for
     * none; it and autoPlayFirst are consumed once, by onServiceConnected or by
     * refreshPlaylistView, whichever first has both a playlist and a service.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayFirst;

    /**
     * Receives the AudioService once bindService succeeds and reconciles the activity's playlist
     * with the one the service already holds.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service object is read out of the binder's reference; the checks below treat a
            // null result as no service.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            // Controls are refreshed first so the screen shows whatever the service is already
            // doing before any playlist is handed over.
            updatePlaybackUi();
            // A paused session of this playlist, e.g. one left paused before the activity was
            // recreated, starts the time display flashing again.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }
            // Three outcomes: the service already holds an equivalent playlist, so the activity
            // adopts the service's instance and both share one object with its current index; the
            // service holds none or an empty one, so it is given this one; or it holds a different
            // non-empty playlist, which is left as it is.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSameAs(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A requested track wins over autoPlayFirst, and the early return keeps track 0
                // from being started as well. Both flags are cleared so a later reconnection does
                // not repeat the request.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }
                if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Keeps the cache service and marks it bound; the current cache file name is set
            // before mergeAndLoad is called with this activity's own cache file.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614008210_bc66f32f52_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Dropped together with the cache binding.
            playlistLoader = null;
        }
    };

    /**
     * Refreshes title, elapsed time and play/pause state, but only while the service plays from
     * this activity's playlist; otherwise the controls are left as they were.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is pulled from the service only while the cached view reference is
                // null, which is the case after playTrack or onStop clears it. setStatusText finds
                // the view again, so later title changes come from NOW_PLAYING_TEXT_CHANGED
                // broadcasts.
                if (trackTitleView == null) {
                    setStatusText(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                // getCurrentPosition returns -1 when there is no position, and that case is shown
                // as "0:00".
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // Any queued updater is removed before posting, so repeated calls keep one
                        // one-second loop on this view instead of stacking several that would each
                        // refresh the text.
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Self-rescheduling tick: each run writes the current position and posts itself again after
     * 1000 ms while the service reports playing, so the loop ends by itself once playback stops or
     * pauses. It posts on the seek bar when one is known and on the time view otherwise.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 is still written to the seek bar but shown as "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Static entry point that forwards an item and its fetched metadata to the given activity's
     * track info dialog.
     */
    static void showStreamInfo(Shoutcastradio_1614008210_bc66f32f52 activity, AudioItem item, ShoutcastInfo metadata) {
        activity.showTrackInfoDialog(item, metadata);
    }

    /**
     * Hands the current playlist to the PlaylistManager through setCurrentPlaylist before starting
     * the SAVE request, so the service can find it when it handles the intent; the FILENAME extra
     * names the same JSON file that the load and expand requests use.
     */
    private void savePlaylistState() {
        Intent serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.class);
        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008210_bc66f32f52_playlist.json");
        Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Builds the "listening to" text used for sharing. With a title, the shape is the title, then
     * in brackets whichever of artist, album and year are non-empty joined by ", ", then a space
     * and the uri when the item has a shareable one; without a title the uri alone is used. E.g.
     * title "Song", artist "Band", year "1999" and no album give "Song (Band, 1999)". A null item,
     * or one with neither title nor uri, leaves the argument empty.
     */
    private String describeTrack(AudioItem item) {
        StringBuilder builder = new StringBuilder();
        String trackInfo = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                trackInfo = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The brackets are added only when at least one of the three is present, so a bare
                // title stays "Song" rather than "Song ()".
                if (hasArtist || hasAlbum || hasYear) {
                    builder.append(trackInfo).append(" (");
                    if (hasArtist) {
                        builder.append(artist);
                        if (hasAlbum) {
                            builder.append(", ").append(album);
                        }
                        if (hasYear) {
                            builder.append(", ").append(year);
                        }
                    } else {
                        if (hasAlbum) {
                            builder.append(album);
                            if (hasYear) {
                                builder.append(", ").append(year);
                            }
                        } else {
                            if (hasYear) {
                                builder.append(year);
                            }
                        }
                    }
                    builder.append(")");
                    trackInfo = builder.toString();
                }
                // The shareable uri follows after one space, e.g. "Song (Band)" becomes "Song
                // (Band) " followed by the uri.
                if (item.hasShareableUri()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                // Without a title the uri, if any, stands alone and no shareable check is made.
                trackInfo = item.uri;
            }
        }
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Asks the PlaylistManager to load the saved playlist file, passing maxAgeMillis as the
     * MAX_AGE_MILLISECS extra; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
     * the latter makes the receiver expand a fresh playlist.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMillis) {
        Intent serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.class);
        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008210_bc66f32f52_playlist.json");
        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Fills the trackInfo* fields from the item and its metadata and shows the info dialog. The
     * task and pending item are cleared at once, before the posted work runs, so a later
     * onSaveInstanceState no longer records a fetch in progress; the dialog work is posted to
     * handler so it runs on the main thread whichever thread calls this.
     */
    private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo metadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so the next showDialog
                    // for it creates it afresh.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // Null metadata or the ShoutcastInfo.empty() instance, compared by reference,
                    // means there is no stream data: only the item title is used and the
                    // statistics section is hidden by its empty text.
                    if (metadata == null || metadata == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String separator = System.getProperty("line.separator");
                        // A non-empty song title goes under the item title after a blank line,
                        // e.g. "Station" + separator + separator + "Some Song". The statistics are
                        // one line each: online or offline depending on whether streamStatus is
                        // non-zero, then current and unique listeners, peak, maximum and bitrate.
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = getString(metadata.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) +
                                separator + getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata.uniqueListeners)
                                + separator + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                                + separator + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                                + separator + getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    // Artist, album and year are blanked so values from an earlier track do not
                    // show; only the description comes from the item, and the description scroll
                    // starts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // Set before showDialog so onPrepareDialog fills the view; the flag is also
                    // saved with the instance state.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to both the local and the service playlist and persists it under
     * PLAYLIST_MODE.
     */
    private void setPlaybackOrder(Playlist.ShuffleMode shuffleMode, String message) {
        // Both the local playlist and the service's playlist are updated because they can be
        // separate objects; onServiceConnected makes them one only when the service already held
        // an equivalent playlist.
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
        // commit() writes synchronously; the enum name, e.g. "SHUFFLE", is stored under
        // PLAYLIST_MODE.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        // The menu choices pass null, so only the shuffle indicator button shows a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on the local playlist, stores its name under
     * REPEAT_MODE and shows the message when non-empty; both the repeat indicator cycle in onClick
     * and the repeat menu items come here.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the shared toast on first use and replaces its text; a null or empty message is
     * ignored.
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

    /**
     * Builds and shows a message dialog with the given listeners. The callers' click listeners
     * switch on which, treating BUTTON_POSITIVE as consent and anything else as refusal, and the
     * cancel listener handles a dismissal without a click.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .a(clickListener).b(clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows the pause button only while the service is playing this activity's playlist and the
     * play button otherwise, so when both are found exactly one of them is visible; each is looked
     * up again while not yet found.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playbackInProgress = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playbackInProgress) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playbackInProgress) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a null uri gives false, and on false
     * onPrepareDialog shows the info dialog with empty metadata without starting a fetch.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    // Keeps the service's current track selected when the playlist is replaced.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service. If the service holds a playlist that is neither equal
        // to the activity's current one nor the same list as newPlaylist, it returns early and the
        // service keeps what it has. If it is the same list in another instance, the current track
        // is carried over: the service playlist's index is kept when it still points at the
        // service's current item, otherwise that item is searched in newPlaylist by identity and
        // then by uri. E.g. the item's uri found at position 4 makes 4 current; an invalid index
        // is not applied.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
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
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's playback state is copied onto the new playlist whenever the
                // service had a playlist, including when the index mapping above was skipped.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Runs a ringtone, notification or alarm request once storage permission is settled. The
     * request is first stored as pending; with the permission already granted it runs at once and
     * the pending values are cleared, otherwise a rationale dialog or the system prompt is shown
     * and onRequestPermissionsResult finishes the job. The request code passed to the system is
     * pendingRingtoneType itself, so the result can be matched to the sound type.
     */
    private void requestStorageAccess(int requestCode, final int trackIndex) {
        pendingRingtoneType = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614008210_bc66f32f52.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
            }
        } else {
            // Maps the pending request code to a RingtoneManager sound type; any other value does
            // nothing.
            switch (pendingRingtoneType) {
                case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Completes a storage permission request: a grant for code 1, 2 or 3 sets the pending track as
     * ringtone, notification or alarm sound respectively, and a denial or an empty result does
     * nothing. The pending values are cleared afterwards whatever the code, including codes passed
     * on to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Looks the time view up on first use and caches it; the text is dropped when the layout has
     * no such view.
     */
    private void setTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Before Android 6.0 (API 23) no runtime grant is needed to change system settings, so true is
     * returned; from then on Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * False only when the device reports PHONE_TYPE_NONE; a missing TelephonyManager counts as
     * having a phone. It decides whether the ringtone entry is offered and whether setTrackAsSound
     * refuses a ringtone.
     */
    private boolean hasPhoneService() {
        final TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Stores the pending request and asks the user to open the system write-settings screen for
     * this package; on consent that screen is started with code 50, whose result returns to
     * onActivityResult, while refusal or cancel clears the pending values.
     */
    private void requestWriteSettingsAccess(final int requestCode, final int trackIndex) {
        pendingRingtoneType = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS_FOR_RINGTONES);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * On return from the write-settings screen, access is checked again; if granted and a request
     * is pending, the flow continues with the storage permission step using the same type and
     * track, e.g. an alarm request for track 7 moves on as requestStorageAccess(3, 7). Otherwise
     * the pending request is dropped. Every result, of any code, is also passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS_FOR_RINGTONES:
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                        requestStorageAccess(pendingRingtoneType, pendingTrackIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks the control tint: -1 means take the foreground colour of the toolbar theme, keeping
     * the previous toolbarColor when the theme attribute is absent, and any other value is used as
     * given. secondaryColor is derived from the theme and toolbarColor. The tint is applied to the
     * play, pause and stop icons as an SRC_IN colour filter, which recolours the icon's pixels and
     * keeps their shape, and to the title and time texts.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                toolbarColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        } else {
            toolbarColor = color;
        }
        secondaryColor = toolbarColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), toolbarColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(toolbarColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(toolbarColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Stores the text and shows it in the title view, finding and caching that view first if
     * needed; onStop and playTrack drop the cached reference.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Makes fileIndex current in the local playlist; then, when the adapter yields an item there
     * and the service is known, hands the playlist to the service and starts it with a play intent
     * carrying the index. trackTitleView is cleared so the next updatePlaybackUi pulls the new
     * now-playing text. If the connection is not bound yet, binding is requested and
     * onServiceConnected updates the controls; otherwise they are updated now.
     */
    private void playTrack(int fileIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(fileIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(fileIndex) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", fileIndex);
                startService(playIntent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindingRequested = true;
                    bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, an item that is not a
     * live stream, and a phone when a ringtone is asked for; each failure shows its own long
     * toast. Otherwise SetRingtoneService receives the item, the playlist's asset folder and the
     * RingtoneManager type, and its RINGTONE_SET and ERROR broadcasts go to SetRingtoneReceiver.
     */
    private void setTrackAsSound(int fileIndex, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(fileIndex) ? playlist.getItem(fileIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(Shoutcastradio_1614008210_bc66f32f52.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Shoutcastradio_1614008210_bc66f32f52.this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent serviceIntent = new Intent(Shoutcastradio_1614008210_bc66f32f52.this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1614008210_bc66f32f52.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(Shoutcastradio_1614008210_bc66f32f52.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(Shoutcastradio_1614008210_bc66f32f52.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Localised name of a RingtoneManager type for the error toasts; any other type throws
     * IllegalArgumentException, and the callers shown pass one of the three handled types.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * True only when external storage is in the MEDIA_MOUNTED state, that is mounted with read and
     * write access.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Yields "radio_event": "Radio" lower-cased, then "_event" appended.
     */
    private static String getEventKey() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Shows refresh progress by expanding the refresh item's action view; while the menu is not
     * built, refreshSpinning records the request and onCreateOptionsMenu replays it.
     */
    private void showRefreshItem() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Collapses the refresh action view if present and clears any request waiting for the menu.
     */
    private void hideRefreshItem() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Asks the PlaylistManager to rebuild the playlist from the track resource arrays. A playlist
     * built with the folder, automatic source, current shuffle order, repeat OFF and the owner
     * class name is placed through setCurrentPlaylist before the EXPAND intent starts, and the
     * intent asks for the result to be saved to the JSON file. PLAYLIST_EXPANDED stops the spinner
     * started here, as does an ERROR broadcast whose status is ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = MEDIA_FOLDER;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614008210_bc66f32f52_track_files);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614008210_bc66f32f52_track_titles);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614008210_bc66f32f52_track_descriptions);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614008210_bc66f32f52_track_types);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008210_bc66f32f52_playlist.json");
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        showRefreshItem();
    }

    /**
     * Binds the playlist to the list: the adapter is created on the first call and otherwise given
     * the new playlist, then the saved scroll position is restored. A pending autoplay runs only
     * when both playlist and service exist, and then only if the service is stopped, or paused
     * while holding a different playlist, so playback already under way is not cut off; the
     * request is cleared either way. Without a service the request waits for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008210_bc66f32f52));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * Named preferences file for the PLAYLIST_MODE and REPEAT_MODE keys, separate from the
     * per-activity getPreferences file that holds the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Order of precedence: the local playlist's mode, then the service's, then SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when there is none (NO_POSITION), together with
     * the playlist's playback state name and current index; commit writes synchronously.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * True when the service's playlist is the same list as the one shown here; most UI updates and
     * every AudioServiceReceiver broadcast are skipped otherwise, so another playlist playing in
     * the service does not change this screen.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Plays the tapped row; a negative index, such as RecyclerView.NO_POSITION, is ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventKey();
        getString(R.string.Shoutcastradio_1614008210_bc66f32f52_activity_title);
    }

    /**
     * Builds the long-press menu for one row, each entry carrying its action as group id and the
     * row position as item id. An invalid position gives an empty menu, and a null item gets the
     * generic title and no track info entry.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * A bgColor of -1 leaves the control strip's background unchanged; the toolbar colour is
     * always passed on to applyThemeColors, where -1 means take it from the theme.
     */
    @Override
    protected final void applyToolbarColors(int bgColor, int toolbarColor) {
        if (bgColor != -1) {
            this.bgColor = bgColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.bgColor);
            }
        }
        applyThemeColors(toolbarColor);
    }

    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614008210_bc66f32f52_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adController.isEnabled(this, BACKGROUND_COLOR);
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
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Sets up the controls and the list, restores dialog and status state after recreation, and
     * starts obtaining a playlist, either built directly from resources or requested from the
     * PlaylistManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614008210_bc66f32f52_activity_title);
        ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            // The stub is pointed at the radio controls layout before inflating; with NO_ID as the
            // inflated id, the new view keeps whatever id its layout gives it, and
            // applyToolbarColors later looks up R.id.music_controls as a LinearLayout.
            musicStub.setLayoutResource(R.layout.radio_controls);
            musicStub.setInflatedId(View.NO_ID);
            if (musicStub.inflate() == null) {
                musicStub.setVisibility(View.GONE);
            }
        }

        // Click listeners are attached only to the buttons that are found; onClick tells them
        // apart by view id.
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

        // Obtain a canonical reference to the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // Use a LinearLayoutManager to drive the RecyclerView
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The default index is picked only while the field still holds its initial -1.
        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }

        boolean fetchingItem = false;
        String cachedData = null;
        String cachedAlbum = null;
        String cachedArtist = null;
        String cachedYear = null;
        String cachedShoutcast = null;
        String cachedDescription = null;
        // After recreation the track info dialog texts and scroll offset, the refresh spinner
        // state, the expandable flag and the title text come back from the keys written in
        // onSaveInstanceState; fetchingItem records whether a metadata fetch was in progress.
        if (savedInstanceState != null) {
            // Restore the track info dialog state.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            fetchingItem = trackInfoItem != null;
            cachedData = savedInstanceState.getString("TrackInfoTitle");
            cachedAlbum = savedInstanceState.getString("TrackInfoAlbum");
            cachedArtist = savedInstanceState.getString("TrackInfoArtist");
            cachedYear = savedInstanceState.getString("TrackInfoYear");
            cachedShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            cachedDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoTitle = cachedData;
            trackInfoAlbum = cachedAlbum;
            trackInfoArtist = cachedArtist;
            trackInfoYear = cachedYear;
            trackInfoShoutcast = cachedShoutcast;
            trackInfoDescription = cachedDescription;
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay request is read only on a fresh launch, so recreating the activity, e.g. on
        // rotation, does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // When the PlaylistManager is not already loading, an expandable playlist is requested
        // from its saved file and the refresh action enabled, while a fixed one is built here from
        // the four track arrays and shown at once. While the manager is loading, the activity
        // waits for its broadcast, works out the expandable flag only on a fresh launch, and shows
        // the spinner if an expand is running.
        if (!Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008210_bc66f32f52_track_types,
                    R.array.Shoutcastradio_1614008210_bc66f32f52_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 0 while the track info dialog is shown or being fetched,
                // otherwise 60 * 60 * 24 * 1000 = 86,400,000 ms, one day.
                loadPlaylistWithMaxAge(showingTrackInfo || fetchingItem ? 0 : 60 * 60 * 24 * 1000);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = MEDIA_FOLDER;
                Playlist.PlaylistBuilder tracksBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614008210_bc66f32f52_track_files,
                        R.array.Shoutcastradio_1614008210_bc66f32f52_track_titles,
                        R.array.Shoutcastradio_1614008210_bc66f32f52_track_descriptions,
                        R.array.Shoutcastradio_1614008210_bc66f32f52_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getPlaybackOrder();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.ownerClassName = getClass().getName();
                playlist = tracksBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008210_bc66f32f52_track_types,
                        R.array.Shoutcastradio_1614008210_bc66f32f52_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 derives the control tint from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Inflates the radio menu; the share item is pinned to the action bar with its icon, or
     * removed when showShareAction is false. The refresh item stays only when needRefreshAction is
     * set, and a spinner request made before the menu existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshItem();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu; any item not marked handled goes on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        switch (item.getItemId()) {
            // No track is located; the user only sees the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The repeat items act only when a playlist exists; without one they go on to the base
            // class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            // The shuffle items update both playlists and the stored mode but leave handled false,
            // so the base class is also offered the item.
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaybackOrder(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaybackOrder(shuffleMode, null);
                break;
            // The scroll position is saved before expanding, so the rebuilt list reopens at the
            // same row when refreshPlaylistView restores it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventKey();
                getString(R.string.Shoutcastradio_1614008210_bc66f32f52_activity_title);
                handled = true;
                break;
            // Sends the service its stop action; without a service nothing is sent, though the
            // item still counts as handled.
            case R.id.stop:
                if (audioService != null) {
                    Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
                handled = true;
                break;
            // Share text precedence: when the service has a current track, its now-playing text,
            // unless it equals the no_track string, plus a shareable uri; otherwise the local
            // playlist's current item through describeTrack; if that leaves nothing, a "listening
            // to" line with the TrackLabels label. E.g. now-playing "Song" and no shareable uri
            // give getString(listening_to, "Song").
            case R.id.share:
                String message = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 &&
                            !nowPlaying.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        message = describeTrack(audioItem);
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                }
                // The text is sent as a plain-text ACTION_SEND, so the system decides which app
                // receives it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Creates each managed dialog once per id; it is kept until removeDialog, and onPrepareDialog
     * refreshes it before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated here and kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach the dialog's views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                // Both the button listener and the cancel listener clear showingTrackInfo, so once
                // the dialog is closed either way it is not reopened after recreation.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate progress dialog; cancelling it stops the running fetch with
                // interruption, forgets the item and removes the dialog so the next request builds
                // a new one.
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * Refreshes a managed dialog before each showing; for the progress dialog this is also where
     * the metadata fetch starts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For the info dialog, each section's heading, divider and text are shown together when
        // its string is non-empty and hidden together otherwise, so no heading appears without
        // content.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (trackTitle != null) {
                    // An empty or null title falls back to the track_has_no_title string.
                    trackTitle.setText(!TextUtils.isEmpty(trackInfoTitle) ? trackInfoTitle :
                            getString(R.string.track_has_no_title));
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
                        // The saved scroll offset is applied in a posted runnable so it runs after
                        // the current pass, once the new text is in place.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the fetch for trackInfoItem. Live streams use StreamInfoTask on the uri,
            // unless isNewBadHtml returns false, in which case the info dialog opens with empty
            // metadata; bundled assets are read by an AssetInfoTask from an asset file descriptor;
            // anything else goes to RemoteInfoTask. A null item posts the failure toast. Each
            // result handler is built with this activity and the item.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    boolean isNewItem = isNewBadHtml(item.uri);
                    if (isNewItem) {
                        // The item stays in trackInfoItem while its task runs, so
                        // onSaveInstanceState records a fetch in progress.
                        trackInfoItem = item;
                        Shoutcastradio_1614008210_bc66f32f52_StreamInfoListener resultHandler =
                                new Shoutcastradio_1614008210_bc66f32f52_StreamInfoListener(this, item);
                        StreamInfoTask task = new StreamInfoTask(resultHandler);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    } else {
                        showTrackInfoDialog(item, ShoutcastInfo.empty());
                    }
                } else {
                    trackInfoItem = item;
                    Shoutcastradio_1614008210_bc66f32f52_TrackInfoReceiver resultHandler =
                            new Shoutcastradio_1614008210_bc66f32f52_TrackInfoReceiver(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(resultHandler);
                        trackInfoTask = task;
                        try {
                            String path = item.uri;
                            // The asset path is folder + "/" + uri, e.g. "radio/a.mp3" for folder
                            // "radio" and uri "a.mp3"; a null or empty folder leaves the uri
                            // unchanged. The playlist's folder is preferred to MEDIA_FOLDER.
                            String folder = playlist != null ? playlist.assetFolder : MEDIA_FOLDER;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the fetch state and posts a
                            // handler that shows the item without tag data.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614008210_bc66f32f52_TrackInfoWithoutTags(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(resultHandler);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614008210_bc66f32f52_TrackInfoFailedToast(this));
                }
            }
        }
    }

    /**
     * The item id is the row position given in onCreateTrackContextMenu; -1 and unknown groups go
     * to the base class, and each handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            // Track info stores the item and shows the progress dialog; its onPrepareDialog starts
            // the fetch, and the result replaces it with the info dialog.
            if (groupId == CONTEXT_MENU_TRACK_INFO) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;
            }
            Intent playIntent;
            boolean trackEvent = false;
            switch (groupId) {
                // Each sound entry first needs write-settings access; without it the settings
                // screen flow runs and, through onActivityResult, continues to the storage
                // permission step.
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAccess(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
                        } else {
                            requestWriteSettingsAccess(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAccess(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
                        } else {
                            requestWriteSettingsAccess(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAccess(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
                        } else {
                            requestWriteSettingsAccess(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
                        }
                    }
                    break;
                // Sharing one row uses describeTrack for that item, falling back to the
                // TrackLabels line when the text is empty; a missing playlist or item shows a
                // toast instead of sending.
                case CONTEXT_MENU_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                                }
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Download and play, only for downloadable items that are not live streams. A play
                // intent carrying the index, player type, playlist id, manager prefix and optional
                // title is wrapped in a service PendingIntent and given to the cache service,
                // directly when bound or through a DOWNLOAD intent with AUTOPLAY set.
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            int playIntentId = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String audioTitle = audioItem.title;
                            playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.getActionPrefix());
                            if (audioTitle != null && !audioTitle.isEmpty()) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", audioTitle);
                            }
                            // The play intent also carries a PendingIntent that asks the
                            // PlaylistManager to load this playlist's JSON file. Each
                            // PendingIntent gets a fresh IdGenerator request code, because with
                            // flags 0 a PendingIntent whose intent matches an existing one apart
                            // from extras, under the same code, is the existing one with its first
                            // extras.
                            Intent loadIntent = Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1614008210_bc66f32f52_playlist.json");
                            PendingIntent execIntent = PendingIntent.getService(this,
                                    IdGenerator.next(), loadIntent, 0);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", execIntent);
                            execIntent = PendingIntent.getService(this,
                                    playIntentId, playIntent, 0);
                            if (execIntent != null) {
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.uri, false, true, execIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", execIntent);
                                    startService(downloadIntent);
                                }
                                trackEvent = true;
                            } else {
                                Toast.makeText(Shoutcastradio_1614008210_bc66f32f52.this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // A plain download calls the bound cache service directly; otherwise a DOWNLOAD
                // intent with AUTOPLAY false is sent to AudioCacheService.
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (cacheService == null) {
                                playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(playIntent);
                            } else {
                                cacheService.download(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Caching needs a bound cache service; without one the entry does nothing.
                case CONTEXT_MENU_CACHE_TRACK:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.download(audioItem.uri);
                        }
                    }
                    break;
                // The play and stream entries both go through playTrack.
                case CONTEXT_MENU_PLAY_TRACK:
                case CONTEXT_MENU_STREAM_TRACK:
                    playTrack(position);
                    trackEvent = true;
                    break;
                // Pause and stop act only on the row that is current in the playlist the service
                // is playing; other rows are ignored.
                case CONTEXT_MENU_PAUSE_TRACK:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        playIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(playIntent);
                    }
                    break;
                case CONTEXT_MENU_STOP_TRACK:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(playIntent);
                    }
                    break;
                // Deleting a download resets the item's cache progress to 0 and redraws the list;
                // if the row is the current track of the playlist the service plays, playback is
                // stopped first. Without a cache service the list is redrawn only in that playing
                // case.
                case CONTEXT_MENU_DELETE_DOWNLOADED_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean uncacheCurrent = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            uncacheCurrent = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            uncacheCurrent = true;
                        }
                        if (uncacheCurrent) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Evicting a cached file calls the bound cache service, or sends AudioCacheService
                // a DELETE intent with the uri.
                case CONTEXT_MENU_EVICT_CACHED_TRACK:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                startService(playIntent);
                            } else {
                                cacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            if (trackEvent) {
                getEventKey();
                getString(R.string.Shoutcastradio_1614008210_bc66f32f52_activity_title);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Cancels the running metadata task with interruption, forgets the pending item, drops the
     * service reference and stops the blinker before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }
        super.onDestroy();
    }

    /**
     * Binds to AudioService with a START intent unless bound or a binding is pending, and
     * registers the audio, ringtone and playlist receivers, each only when not already registered;
     * the controls are then refreshed from whatever service reference is held.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * On return from the stopped state, an expandable playlist is brought up to date from the
     * manager's recorded status: EXPANDED expands again, SAVED reloads the file with a one-day
     * (86,400,000 ms) maximum age, and any other status does nothing. The ad loader is refreshed
     * first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                // Expand and save the playlist
                expandPlaylist();
                return;
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(60 * 60 * 24 * 1000);
                return;
            }
        }
    }

    /**
     * Stores the scroll position and playback state each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Saves an expandable playlist unless a save is under way, cancels cache work, unbinds and
     * unregisters what onStart set up, and stops the progress loop on the time view. The cached
     * title and seek bar references are dropped so they are looked up again, and the refresh
     * spinner is collapsed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.isSaving(this)) {
            savePlaylistState();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindingRequested = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshItem();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Always call the superclass so it can restore the view hierarchy
    }

    /**
     * Writes the keys that onCreate reads back. The dialog's scroll offset is read from the live
     * view only while the dialog shows; otherwise TrackInfoScrollY is not written and onCreate
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the item whose fetch is running tells onCreate that a fetch was in progress,
        // which makes it load the playlist with a maximum age of 0.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control strip buttons, identified by view id; a null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            // Play hands this activity's playlist to the service, even if it was playing another,
            // and starts it at the playlist's current index, or 0 without a playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getEventKey();
                getString(R.string.Shoutcastradio_1614008210_bc66f32f52_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go to the service when it plays this playlist; otherwise only the
            // local cursor moves and the list is redrawn, without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent previousIntent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(previousIntent);
            } else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, announcing the new mode in a toast.
            Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF when there
            // is no playlist.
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
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Turns PlaylistManager broadcasts into playlist updates: LOADED and EXPANDED replace the
     * local playlist with the manager's current one, NOT_LOADED starts an expand, and an ERROR
     * whose status is ERROR_EXPANDING stops the spinner; SAVED needs no action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the local playlist is replaced: true when the service has no
                // playlist or holds the old local one, so the service follows the replacement,
                // while a service playing some other playlist is left alone.
                boolean playlistChanged = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null) {
                        playlistChanged = true; // Add new playlist
                    } else if (audioService.getPlaylist().isSameAs(playlist)) {
                        playlistChanged = true; // Update existing playlist
                    }
                }
                // Repeat resets to OFF, while getPlaybackOrder runs before the replacement and so
                // carries the old local playlist's shuffle mode over to the new one.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist newPlaylist = Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service is synced before the list refresh, so the new playlist already
                    // has the service's current index and state when the adapter gets it; the
                    // loaded playlist is then saved back.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylistState();
                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // As in onServiceConnected, a paused session of this playlist starts the time
                    // display flashing again.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Previous playlist has expired, so expand a new one
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a load, but without saving or restarting the flashing; the spinner
                // is hidden even when the manager supplied no playlist.
                boolean playlistChanged = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null) {
                        playlistChanged = true; // Add new playlist
                    } else if (audioService.getPlaylist().isSameAs(playlist)) {
                        playlistChanged = true; // Update existing playlist
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist newPlaylist = Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshItem();
            } else if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra holds a PlaylistStatus name, which Enum.valueOf turns back into
                // the constant; only ERROR_EXPANDING is acted on.
                String playlistStatusString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null) {
                    PlaylistStatus expandingStatus = PlaylistStatus.valueOf(playlistStatusString);
                    switch (expandingStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors AudioService broadcasts onto the controls; every broadcast is dropped while the
     * service plays a playlist other than the one shown here.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra holds an AudioService.PlaybackState name.
                String stateString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the new title and the pause button at once, stops any
                    // flashing and resets progress to 0:00 before playback begins.
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinker != null) {
                            if (timeCurrentView != null) {
                                blinker.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // Stopped resets progress, shows the play button, stops flashing, and blanks
                    // the title unless it already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            if (timeCurrentView != null) {
                                blinker.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                    // Playing goes through updatePlaybackUi, which restarts the one-second
                    // progress loop, and stops any flashing.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinker != null) {
                            if (timeCurrentView != null) {
                                blinker.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused shows the play button and starts the time display flashing.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                }
                // The list is redrawn after each state change so its rows follow the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // SEEK_POSITION falls back to 0 when the extra is missing.
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string; while stopped, a non-empty text is
                // replaced by an empty one unless the title already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setStatusText(nowPlayingText);
            } else if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // ERROR shows its message as the title; TRACK_CHANGED needs nothing here.
                String error = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (error != null) {
                    setStatusText(error);
                }
            }
        }
    }

    /**
     * Background pass that reconciles the cache service's records with the files on disk and with
     * playback, then redraws the list if anything changed. A record marked downloaded loses the
     * mark when its file is gone or caching is off; a record in state DOWNLOADED is marked
     * downloaded when its file exists and reset to NONE otherwise. A file counts as present only
     * with caching enabled, a non-empty file name and an existing file.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1614008210_bc66f32f52 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Becomes the task result; onPostExecute redraws the list only when it is true.
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean cacheFilesAvailable = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With a service, playback is reconciled too: queued items are downloaded when
                // auto-download is on, a PLAYING or STREAMING record that is not the service's
                // current track becomes STOPPED, and the current track is set to STREAMING,
                // PLAYING or PAUSED to match the service.
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentTrack = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int numTracks = activity.playlist.size();
                    for (int track = 0; track < numTracks; track++) {
                        // Checked for each track, so cancellation from onStop ends the loop early
                        // with only the tracks already visited reconciled.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(track);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentTrack);
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                // Drop the saved flag if the cached file is gone
                                if (cacheItem.downloaded) {
                                    boolean cached = cacheFilesAvailable && activity.cacheService != null
                                            && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!cached) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = cacheFilesAvailable && activity.cacheService != null
                                            && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (cached) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!isCurrentPlaylist || !isCurrent) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            if (isCurrentPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file reconciliation runs; continue skips records
                    // that need no update, so they do not set changed.
                    int numTracks = activity.playlist.size();
                    for (int track = 0; track < numTracks; track++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(track);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean cached = cacheFilesAvailable && activity.cacheService != null
                                            && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!cached) {
                                        activity.cacheService.setDownloaded(uri, false);
                                    } else {
                                        continue;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = cacheFilesAvailable && activity.cacheService != null
                                            && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (cached) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // A cancelled task or an unchanged cache leaves the list as it is.
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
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
}
