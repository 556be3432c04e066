/*
 * Runs a radio playlist screen: it lists tracks in a RecyclerView, sends play, pause, stop,
 * previous and next requests to AudioService as start-service intents, and redraws its controls
 * from local broadcasts sent by that service and by the playlist manager. The playlist is either
 * built at once from resource arrays or loaded and expanded by the playlist manager service, which
 * returns it through a static current-playlist slot and a broadcast. onStart binds AudioService
 * and registers the three receivers, and onStop undoes both, so the UI only tracks playback while
 * the activity is visible. When the service connects, the activity's playlist is reconciled with
 * the service's one and any pending auto-play is started. A per-track context menu sets tracks as
 * sounds after permission steps, shares them, opens the track info dialogs (ids 2 and 3) and
 * manages cached downloads.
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

import com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode;
import com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is itself the click listener for the play, pause and stop buttons (wired in
 * onCreate), and it is passed to PlaylistAdapter as both the track click and the track menu
 * listener in refreshTrackList.
 */
public class Shoutcastradio_1614009662_c89e8ea064 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * The local broadcast manager
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * The ad helper to use for this activity
     */
    private static AdHelper adChecker = new AdHelper();
    private static boolean defaultEnabled = true;

    /**
     * The index passed to ActivityLabels when building fallback share text
     */
    int currentIndex = -1;

    /**
     * The status text to display
     */
    private String statusText;

    /**
     * The controls background color
     */
    private int controlsColor;
    /**
     * The kind of sound pending to be set (1 ringtone, 2 notification, 3 alarm) - used when asking for permission
     */
    private int pendingType = -1;
    /**
     * The index of a track pending to be set as a sound - used when asking for permission
     */
    private int pendingTrack = -1;
    /**
     * The player mode to use for tracks
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * The AudioService object
     */
    private AudioService audioService;
    /**
     * The AudioCacheService object
     */
    private AudioCacheService audioCacheService;
    /**
     * The Toast for displaying short messages
     */
    private Toast toast = null;
    /**
     * The accent color for the controls
     */
    private int accentColor = -536870913;
    /**
     * The accent color adjusted against the toolbar theme
     */
    private int accentColorAlt = -536870913;
    /**
     * True if the AudioService is bound, false otherwise
     */
    private boolean serviceBound = false;
    /**
     * True if a bind request has been made, false otherwise
     */
    private boolean bindRequested = false;
    /**
     * True if the AudioCacheService is bound, false otherwise
     */
    private boolean cacheBound = false;
    /**
     * True while the instance is being retained across a configuration change
     */
    private boolean retainingInstance;
    /**
     * True if this activity is showing the track info dialog
     */
    boolean showingTrackInfo;
    /**
     * True if tracks can be set as ringtones
     */
    private boolean canSetRingtone = false;
    /**
     * True if tracks can be set as notification sounds
     */
    private boolean canSetNotification = false;
    /**
     * True if tracks can be set as alarm sounds
     */
    private boolean canSetAlarm = false;
    /**
     * True if we can use share actions, false otherwise
     */
    private boolean canShare = true;
    /**
     * True if we should show the share action button
     */
    private boolean showShareAction = true;
    /**
     * The track information view
     */
    private View trackInfoView;
    /**
     * The track information scroll y coordinate
     */
    int trackInfoScrollY;

    /**
     * The track information title
     */
    String trackInfoTitle;
    /**
     * The track information album
     */
    String trackInfoAlbum;
    /**
     * The track information artist
     */
    String trackInfoArtist;
    /**
     * The track information year
     */
    String trackInfoYear;
    /**
     * The track information shoutcast
     */
    String trackInfoShoutcast;
    /**
     * The track information description
     */
    String trackInfoDescription;
    /**
     * The audio item to use when getting information on a track
     */
    AudioItem trackInfoItem;

    /**
     * A task to fetch information on a track
     */
    TrackInfoTask infoTask;
    /**
     * The last stream address that was checked for metadata, null if none
     */
    volatile String lastBadHtml;

    /**
     * True if the current playlist can be expanded, false otherwise
     */
    private boolean playlistExpandable;
    /**
     * True if playback of the first track is pending, false otherwise
     */
    private boolean pendingAutoPlay;

    /**
     * The broadcast receiver for the AudioService
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * The broadcast receiver for the SetRingtoneService
     */
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * The broadcast receiver for the playlist manager
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * The blink timer to use
     */
    private BlinkTimer blinkTimer;

    /**
     * The RecyclerView
     */
    protected RecyclerView trackList;
    /**
     * The layout manager to use for the RecyclerView
     */
    protected LinearLayoutManager layoutManager;
    /**
     * The item used to start the refresh action
     */
    private MenuItem refreshItem;
    /**
     * The cache sync task to use
     */
    private Shoutcastradio_1614009662_c89e8ea064.CacheSyncTask cacheSyncTask;
    /**
     * True if the refresh spinner should start once the action is ready, false otherwise
     */
    private boolean refreshPending;
    /**
     * True if the refresh action is shown, false otherwise
     */
    private boolean refreshAction;
    /**
     * The current playlist
     */
    private Playlist playlist;
    /**
     * The PlaylistLoader to use for loading the playlist
     */
    private PlaylistLoader playlistLoader;

    /**
     * The seek bar to use, may be null if no controls
     */
    private SeekBar seekBar;
    /**
     * The time view to use, may be null if no text view exists
     */
    private TextView timeView;
    /**
     * The track title text view
     */
    private TextView titleView;
    /**
     * The play button, may be null if no controls
     */
    private ImageButton playButton;
    /**
     * The pause button, may be null if no controls
     */
    private ImageButton pauseButton;
    /**
     * The stop button to use, may be null if no controls
     */
    private ImageButton stopButton;
    /**
     * True if the blink is currently visible, false otherwise
     */
    private boolean blinkVisible = false;
    /**
     * The Handler to use for running tasks
     */
    private final Handler handler = new Handler();
    /**
     * The initial rotation the device is at, or -1 if not set
     */
    private int initialRotation = -1;

    /**
     * The index of the track to auto play on start
     */
    private int autoPlayTrack = -1;

    /**
     * A connection for binding to the AudioService
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name,
                                             IBinder service) {
            // The service instance comes from the binder's serviceReference through get(), so
            // audioService can still be null after this line, and each later step tests it before
            // use.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // updatePlaybackUi only acts when the service already holds this activity's playlist,
            // so on a first connect it may do nothing until the playlist reconciliation below has
            // run.
            updatePlaybackUi();
            // onStop stops the blink timer, so on reconnecting to a service that is paused on this
            // playlist the blinking time display is started again here.
            if (audioService != null && isThisPlaylistPlaying()) {
                AudioService.PlaybackState state = audioService.getPlaybackState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            // Reconciliation: if the service holds a non-empty playlist that isSameAs this one,
            // the service's instance is adopted so both sides share one current index and state;
            // if the service holds no playlist or an empty one, it is given this activity's
            // playlist; a different non-empty playlist is left in place.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // The value 3 is the same player type this activity sends with every
                        // playback request.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) trackList.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track index from the launch intent wins over the generic pending flag, which
                // starts from index 0; both are cleared so auto-play fires only once. This block
                // only runs once a playlist exists; when it doesn't, refreshTrackList performs the
                // same check after loading.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    int index = 0;
                    playTrackAt(index);
                    pendingAutoPlay = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared here; audioService keeps its last value until
            // onDestroy sets it to null.
            serviceBound = false;
        }
    };
    /**
     * A connection for binding to the AudioCacheService
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Same binder pattern as the audio connection: the service is taken from the binder's
            // serviceReference.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The shared cache name is set before the activity's own cache file is merged and
            // loaded, so the two calls must stay in this order.
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009662_c89e8ea064_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Losing the cache service also drops the playlist loader reference along with the
            // bound flag.
            cacheBound = false;
            playlistLoader = null;
        }
    };

    /**
     * Sets up the blink timer for the time display
     */
    public Shoutcastradio_1614009662_c89e8ea064() {
        super();
        // The blink runnable toggles the time display once per timer tick. Starting with
        // blinkVisible false, the first tick hides the view and flips the flag to true, the next
        // tick shows it and flips it back, so the view alternates for as long as the timer runs.
        blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                if (timeView != null) {
                    if (blinkVisible) {
                        timeView.setVisibility(View.VISIBLE);
                    } else {
                        timeView.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = !blinkVisible;
                }
            }
        });
    }

    /**
     * A task to update the current time display
     */
    private Runnable progressUpdater = new Runnable() {
        // Polls the service for the playback position and reposts itself one second later only
        // while the service reports playing, so the loop ends by itself on pause or stop.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    // getCurrentPosition returns -1 when there is no position; in that case the
                    // time text falls back to 0:00 instead of a formatted value.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        // Here currentPosition is -1, which is passed to the seek bar unchanged.
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The repost hangs off the seek bar view whenever one exists, otherwise
                        // off the time view.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Without a seek bar only the time text is updated; setTimeText looks up
                    // timeView first, so the repost below uses that view.
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * A BroadcastReceiver for receiving updates from the app's AudioService
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is dropped unless the service's playlist isSameAs this activity's,
            // so playback started from another screen does not change these controls.
            if (!isThisPlaylistPlaying()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException if the extra names no
                // PlaybackState, and NullPointerException if the extra is missing.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateExtra);
                switch (state) {
                    // Playing: refresh title and time, show the pause button, and end any blinking
                    // with the time view left visible.
                    case Playing: {
                        updatePlaybackUi();
                        setPlayingControls(true);
                        if (blinkTimer != null && timeView != null) {
                            blinkTimer.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Preparing: the title is taken from the service, the controls switch to
                    // playing and the seek bar and time are reset to zero for the new track.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayingControls(true);
                        if (blinkTimer != null && timeView != null) {
                            blinkTimer.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // Paused: the play button returns and the time display starts blinking until
                    // the next Playing, Preparing or Stopped state stops it.
                    case Paused:
                        setPlayingControls(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Stopped: {
                        // onStop nulls seekBar, so it is looked up again here before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        setPlayingControls(false);
                        if (blinkTimer != null && timeView != null) {
                            blinkTimer.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it shows real text; the no_track
                        // placeholder is left in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                }
                // After any state change the whole list is redrawn so each row can reflect the new
                // playback state.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when absent, which shows as the start of
                    // the track.
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track string; a real text that arrives
                // while the service is stopped and a title is still showing is replaced by an
                // empty title instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    // Service is stopped, but we have text showing; clear it
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Errors are shown in the title slot; a broadcast without a message leaves the
                // title unchanged.
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * A BroadcastReceiver for the app's AudioCacheService
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * A BroadcastReceiver for receiving updates from the SetRingtoneService
     */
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
     * A BroadcastReceiver for receiving updates from the playlist manager
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // matchingTrack is worked out against the old playlist before the field is
                // replaced below: it is true when the service has no playlist or holds one that
                // isSameAs the current one.
                boolean matchingTrack = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // Repeat is reset to OFF, while shuffle is read by getPlaylistMode from the old
                // playlist before the swap, so the loaded playlist keeps the user's shuffle
                // choice.
                Playlist.RepeatMode origRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode origShuffleMode = getPlaylistMode();
                // The manager hands the loaded playlist back through its static current-playlist
                // slot rather than in the broadcast; a null slot leaves the screen unchanged.
                Playlist loadedPlaylist = Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = origRepeatMode;
                    playlist.shuffleMode = origShuffleMode;
                    // applyPlaylistState runs before refreshTrackList so the new list's current
                    // index already matches the service's track when rows are bound.
                    applyPlaylistState(playlist);
                    refreshTrackList();
                    // The loaded playlist is saved again so the reset repeat mode and kept shuffle
                    // mode are persisted with it.
                    requestSavePlaylist();
                    // The service only receives the new playlist here if it had none or was
                    // holding the same playlist before the load.
                    if (matchingTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // As after a connect, a service paused on this playlist gets its blinking time
                    // display back.
                    if (audioService != null && isThisPlaylistPlaying()) {
                        AudioService.PlaybackState state = audioService.getPlaybackState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding the playlist from resources, which also
                // starts the refresh spinner.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, but without a save request, since expandPlaylist
                // already asked the manager to save after expanding.
                boolean matchingTrack = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode origRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode origShuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = origRepeatMode;
                    playlist.shuffleMode = origShuffleMode;
                    applyPlaylistState(playlist);
                    refreshTrackList();
                    if (matchingTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner is stopped even when no playlist came back, so an empty expansion
                // does not leave it spinning.
                stopRefreshSpin();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is mapped by enum valueOf; only ERROR_EXPANDING is acted on,
                // stopping the spinner that expandPlaylist started, and other statuses are
                // ignored.
                String statusExtra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshSpin();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * A task to synchronize the cache index with downloaded and pinned files
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * doInBackground and onPostExecute dereference this field without a check, so it must be
         * assigned before execute is called.
         */
        Shoutcastradio_1614009662_c89e8ea064 activity;

        /**
         * Walks the activity's playlist on a background thread and reconciles each cache entry
         * with the files on disk and with the service's playback state, returning true if any
         * entry changed so that onPostExecute redraws the list.
         */
        @Override
        protected final Object doInBackground(Object[] objArr) {
            boolean didUpdate = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Both cache settings are read once per run; with caching disabled no downloaded
                // file counts as present.
                boolean cachedMpeg = CacheSettings.isCacheEnabled();
                boolean inQueue = CacheSettings.isAutoDownloadEnabled();
                int size;
                if (activity.audioService != null) {
                    boolean matchingTrack = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist the current item is
                    // AudioItem.empty(), so no row is treated as the active one.
                    AudioItem currentItem = matchingTrack ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int index = 0;
                    size = activity.playlist.size();
                    // isCancelled is tested for each item so the cancel(true) issued in onStop
                    // ends the walk early.
                    for (; index < size && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String path = item.uri;
                            boolean activeItem = item.isSameAs(currentItem);
                            // Check cached state
                            if (activity.audioCacheService.contains(path)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(path);
                                // A downloaded entry whose file is gone loses its downloaded flag.
                                // Example: with caching disabled, cachedMpeg is false, hasFile is
                                // false and setDownloaded(path, false) runs for every downloaded
                                // entry.
                                if (cacheItem.downloaded) {
                                    boolean hasFile = cachedMpeg && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (!hasFile) {
                                        activity.audioCacheService.setDownloaded(path, false);
                                        didUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = cachedMpeg && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (hasFile) {
                                        // Lost the pinned state, but we still have the file; fake it
                                        activity.audioCacheService.setDownloaded(path, true);
                                    } else {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                    didUpdate = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are downloaded only when auto-download is on and
                                // the item is downloadable and not a live stream.
                                if (inQueue && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // Only the current item of the service's playlist may stay playing
                                    if (!matchingTrack || !activeItem) {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.STOPPED);
                                        didUpdate = true;
                                    }
                                }
                            }
                            // Now check for the current file's state
                            if (matchingTrack && activeItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.STREAMING);
                                        didUpdate = true;
                                    } else {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.PLAYING);
                                        didUpdate = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(path, CacheItem.CacheState.PAUSED);
                                    didUpdate = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the file checks run; no playback states
                    // are changed.
                    size = activity.playlist.size();
                    for (int index = 0; index < size && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.audioCacheService.contains(path)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(path);
                                if (cacheItem.downloaded) {
                                    boolean hasFile = cachedMpeg && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (!hasFile) {
                                        // Lost the file
                                        activity.audioCacheService.setDownloaded(path, false);
                                        didUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = cachedMpeg && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (hasFile) {
                                        // Lost the pinned state, but we still have the file; fake it
                                        activity.audioCacheService.setDownloaded(path, true);
                                    } else {
                                        activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                    didUpdate = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // didUpdate is autoboxed into the Object result that onPostExecute casts back to
            // Boolean.
            return didUpdate;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean reload = (Boolean) result;
            // A cancelled run is discarded, and the adapter is only notified when something
            // actually changed and the list still exists.
            if (!isCancelled()) {
                if (reload && activity.trackList != null) {
                    RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Show confirmation dialog with Ok and Cancel buttons
     *
     * @param text ask text
     * @param l    ok- and cancel-click listener
     * @param c    cancel listener
     */
    private void showConfirmDialog(String text,
                                   DialogInterface.OnClickListener l,
                                   DialogInterface.OnCancelListener c) {
        // The one listener l is passed to both a and b, so it receives every button click and must
        // branch on its which argument, as both callers do.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(text)
                .a(l).b(l).setOnCancelListener(c)
                .create().show();
    }

    /**
     * Start playing a specific track
     *
     * @param id The ID of the track to play
     */
    private void playTrackAt(int id) {
        if (playlist != null) {
            // The playlist's current index is moved first, even if the play request below is not
            // sent.
            playlist.setCurrentIndex(id);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) trackList.getAdapter();
        // The item is read through the adapter rather than the playlist; nothing is sent when the
        // adapter is missing, returns no item, or the service is not bound.
        AudioItem item = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(id) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // The play action and target class come from the bound service, and the track index
            // travels as an extra.
            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", id);
            startService(playIntent);
            // Clearing titleView makes updatePlaybackUi look the view up again and refresh the
            // title from the service, since it only sets the title when titleView is null.
            titleView = null;
            // If the service is not bound yet, the same intent is used to bind, and
            // onServiceConnected refreshes the UI once the connection arrives.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Expand the current playlist
     */
    private void expandPlaylist() {
        Intent managerIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.class);
        // A playlist with the asset folder, modes and owner class, but no tracks loaded here, is
        // placed in the manager's static slot before the service starts.
        Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
        b.assetFolder = "Shoutcastradio_1614009662_c89e8ea064/radio_playlist_119";
        b.source = Playlist.PlaylistSource.AUTOMATIC;
        b.shuffleMode = getPlaylistMode();
        b.repeatMode = RepeatMode.OFF;
        b.ownerClassName = getClass().getName();
        Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.setCurrentPlaylist(b.build());
        // The four resource arrays (files, titles, descriptions, track types) are passed by id;
        // the result comes back as a PLAYLIST_EXPANDED or ERROR broadcast handled by
        // PlaylistManagerReceiver.
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614009662_c89e8ea064_track_files);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614009662_c89e8ea064_track_titles);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614009662_c89e8ea064_track_descriptions);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614009662_c89e8ea064_track_types);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009662_c89e8ea064_playlist.json");
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(managerIntent);
        // The spinner runs until an expanded or error broadcast calls stopRefreshSpin; if the menu
        // isn't built yet it is only marked pending.
        startRefreshSpin();
    }

    /**
     * Save the current playlist
     */
    private void requestSavePlaylist() {
        Intent managerIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.class);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009662_c89e8ea064_playlist.json");
        // The playlist to save is placed in the manager's static slot before the intent starts the
        // service, the same hand-over used for loading.
        Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.setCurrentPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * Load the current playlist
     *
     * @param maxage The oldest playlist that will be used without forcing an expansion
     */
    private void requestLoadPlaylist(long maxage) {
        Intent managerIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.class);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009662_c89e8ea064_playlist.json");
        // Callers pass 86400000 ms (24 hours) for normal loads and 0 when a track info dialog is
        // being restored.
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxage);
        startService(managerIntent);
    }

    /**
     * Copy pending information from the service's playlist to the new one being loaded
     *
     * @param newplaylist The Playlist that was loaded
     */
    private void applyPlaylistState(Playlist newplaylist) {
        // Carries the service's position and state into a newly loaded playlist. Example: the
        // service playlist's current index is 4 and its item 4 is the service's current item, so
        // the new playlist gets index 4; if they disagree, the current item is searched in the new
        // list by item and then by URI, and the index is only applied when valid.
        if (audioService != null && newplaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's playlist differs from the activity's one and is not the same
                // list as the new one, the method returns without touching the service.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newplaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // A current index of -1, or an index that no longer points at the service's
                    // current item, triggers the search; a null current item leaves the index at
                    // -1, which is not applied.
                    if (trackIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem curItem = audioService.getCurrentItem();
                        if (curItem != null) {
                            trackIndex = newplaylist.indexOf(curItem);
                            if (trackIndex == -1) {
                                trackIndex = newplaylist.indexOfUri(curItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newplaylist.isValidIndex(trackIndex)) {
                        newplaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The playback state is copied whenever the service has a playlist, including the
                // case where it equals the activity's.
                newplaylist.playbackState = audioService.getPlaybackState();
            }
            // Unless the early return was taken, the service always ends up holding the new
            // playlist, including when it had none before.
            audioService.setPlaylist(newplaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Static entry point that forwards stream info for an item to the given activity's
     * prepareTrackInfo.
     */
    static void showStreamInfo(Shoutcastradio_1614009662_c89e8ea064 activity, AudioItem item, ShoutcastInfo info) {
        activity.prepareTrackInfo(item, info);
    }

    /**
     * See if we can write system settings
     *
     * @return True if we can write to system settings, false otherwise
     */
    private boolean canWriteSystemSettings() {
        // On Android 6.0 and later writing system settings needs the user's explicit grant; before
        // that this check always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * See if this is a phone or not
     *
     * @return True if this is a phone or phone-like device
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager is treated as a phone; only a reported PHONE_TYPE_NONE means
        // no telephony.
        TelephonyManager tman = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tman == null || tman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Check if the external storage is currently mounted
     *
     * @return True if the external storage is mounted, false otherwise
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Get the human-readable name of a type of ringtone
     *
     * @param type The type of ringtone to get
     * @return The type as a string, for use in messages
     */
    private String soundTypeName(int type) {
        // Maps the RingtoneManager type constants to display names; any other value throws
        // IllegalArgumentException, so callers must pass one of the three.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
    }

    /**
     * Set a specific track as a ringtone
     *
     * @param id   The track ID to set
     * @param type The type of ringtone to set
     */
    private void setAsSound(final int id, final int type) {
        // Checks run in order: external storage mounted, playlist present, valid track index, not
        // a live stream, and no ringtone on devices without telephony; each failure shows a long
        // toast and nothing is started.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(id) ? playlist.getItem(id) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, its asset folder and the sound type are handed to
                        // SetRingtoneService, whose outcome is broadcast back to
                        // SetRingtoneReceiver.
                        Intent setService = new Intent(this, SetRingtoneService.class);
                        setService.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        setService.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        setService.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setService);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * See if we can set a specific sound, and if not try to get permission to do that
     *
     * @param type The kind of sound to set (1 ringtone, 2 notification, 3 alarm); also the permission request code
     * @param id   The ID of the track to set
     */
    private void setRingtoneWithPermission(int type, int id) {
        // Type and track are kept in fields so they survive the asynchronous permission request;
        // the type doubles as the request code, so onRequestPermissionsResult cases 1, 2 and 3 map
        // back to it.
        pendingType = type;
        pendingTrack = id;
        String pleaseWhat = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, pleaseWhat) != PackageManager.PERMISSION_GRANTED) {
            // If the user has denied before, the rationale dialog is shown first; only its
            // positive button requests the permission, and every other outcome clears the pending
            // values.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, pleaseWhat)) {
                // Show a UI to explain the rationale
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614009662_c89e8ea064.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                    }
                                    break;
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingType = -1;
                                        pendingTrack = -1;
                                    }
                                    break;
                                    default: {
                                        pendingType = -1;
                                        pendingTrack = -1;
                                    }
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingTrack = -1;
                            }
                        });
            } else {
                // No explanation needed; just request it
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission already held: pendingType equals the type just stored, and 1, 2 and 3 map
            // to ringtone, notification and alarm, after which the pending values are cleared.
            switch (pendingType) {
                case 1:
                    setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingTrack = -1;
        }
    }

    /**
     * Ask a user for permission to write system settings
     *
     * @param type The kind of sound to set (1 ringtone, 2 notification, 3 alarm)
     * @param id   The ID of the track to set
     */
    private void requestWriteSettingsPermission(int type, int id) {
        pendingType = type;
        pendingTrack = id;
        // Show a UI to explain the rationale
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Opens the system screen for this package's write-settings grant;
                                // request code 50 is the one onActivityResult checks to continue.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingType = -1;
                                pendingTrack = -1;
                            }
                            break;
                            default: {
                                pendingType = -1;
                                pendingTrack = -1;
                            }
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
    }

    /**
     * Start the refresh spinner, or remember to start it once the refresh action exists
     */
    private void startRefreshSpin() {
        // refreshItem only exists once onCreateOptionsMenu has run with the refresh action
        // enabled; until then the request is remembered in refreshPending and replayed there.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Stop the refresh spinner
     */
    private void stopRefreshSpin() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        // The pending flag is cleared even without a menu item so a later menu build won't start a
        // stale spin.
        refreshPending = false;
    }

    /**
     * Set the playlist repeat mode
     *
     * @param mode  The RepeatMode to set
     * @param toast The toast message to display if any
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        // The repeat mode is applied to the service and the playlist, then stored by enum name
        // under REPEAT_MODE with a synchronous commit; the toast only appears for non-empty text.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences pref = getAppPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Set the playlist shuffle mode
     *
     * @param mode  The shuffle mode to set
     * @param toast The toast text to show if any
     */
    private void setShuffleMode(ShuffleMode mode, String toast) {
        // Shuffle is set on both the activity's and the service's playlist objects, which may be
        // the same instance, and stored by enum name under PLAYLIST_MODE.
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
        SharedPreferences pref = getAppPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Refresh the list of tracks
     */
    private void refreshTrackList() {
        if (trackList == null) {
            return;
        }
        // The first call creates the adapter with this activity as both listeners; later calls
        // just swap the playlist into the existing adapter.
        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009662_c89e8ea064));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) trackList.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // The scroll position saved by saveScrollPosition is restored after the adapter has the
        // new data.
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matchingTrack = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play fires only if the service is stopped, or paused on another playlist;
                // otherwise its current playback is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !matchingTrack)) {
                    // Was waiting for playlist so we could start it
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With neither an auto-play track nor a pending auto-play flag there is nothing
                // left to do.
                if (!pendingAutoPlay) {
                    return;
                }
                boolean matchingTrack = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matchingTrack)) {
                    // We were waiting for the service to get a playlist so we can start playing
                    int index = 0;
                    playTrackAt(index);
                }
            }
            // The flag is cleared once both the playlist and the service exist, so auto-play is
            // attempted at most once.
            pendingAutoPlay = false;
        }
    }

    /**
     * Save the current scroll index and position of the playlist
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
            // which is stored as 0.
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == -1) {
                pos = 0;
            }
            // These values go to the activity's private preferences, together with the playlist's
            // playback state name and current index.
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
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
     * Return a reference to the app's saved preferences
     *
     * @return SharedPreferences object
     */
    private SharedPreferences getAppPreferences() {
        // Repeat and shuffle modes live in this named preferences file, separate from the
        // activity-private preferences used for the scroll position.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Restore the scroll position of the playlist
     */
    private void restoreScrollPosition() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            // Without a saved value the list scrolls to the top.
            int pos = pref.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Show a toast message
     *
     * @param message The message to show
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // A single Toast instance is kept and its text replaced on each call.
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
     * Return the shuffle mode for the current playlist
     *
     * @return ShuffleMode value
     */
    private ShuffleMode getPlaylistMode() {
        ShuffleMode mode = null;
        if (mode == null) {
            // The shuffle mode comes from the activity's playlist, then from the service, and
            // defaults to SEQUENTIAL when neither exists.
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * See if the activity's playlist is the one held by the app's AudioService
     *
     * @return True if this activity's playlist is in the service, false otherwise
     */
    private boolean isThisPlaylistPlaying() {
        // True whenever the service holds a playlist that isSameAs this activity's, whether or not
        // it is actually playing.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Set the current running time in the time display
     *
     * @param time The time string to set, e.g. "1:34"
     */
    private void setTimeText(String time) {
        if (timeView == null) {
            // The view is looked up lazily; if the layout has no time view the call does nothing.
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Update the UI to show the currently-playing track
     */
    private void updatePlaybackUi() {
        int curtime;
        // Nothing is updated unless the service holds this activity's playlist.
        if (audioService != null && isThisPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                // The title is only refreshed when titleView is null, which playTrackAt and onStop
                // arrange by clearing it.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                curtime = audioService.getCurrentPosition();
                if (curtime != -1) {
                    setTimeText(TimeFormatter.format(curtime));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeView != null) {
                    // Removing the callback before reposting keeps repeated calls from stacking
                    // several one-second polling loops.
                    timeView.removeCallbacks(progressUpdater);
                    timeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                // Nothing playing; ensure UI is up to date
                setTimeText("0:00");
            }
            setPlayingControls(audioService.isPlaying());
        }
    }

    /**
     * Set the play and pause buttons based on whether we're currently playing
     *
     * @param isPlaying True if we're currently playing, false otherwise
     */
    private void setPlayingControls(boolean isPlaying) {
        // The pause button is shown only when playing this activity's playlist; in every other
        // case the play button is shown.
        boolean showPlayPause = isPlaying && isThisPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlayPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlayPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * See if the given address differs from the last one checked for metadata
     *
     * @param html The address to check
     * @return True if the address is not null and differs, false otherwise
     */
    private boolean isNewBadHtml(String html) {
        // True for any non-null address that differs from lastBadHtml; while lastBadHtml is null,
        // every non-null address counts as new.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Build the "listening to" text for a track
     *
     * @param item The AudioItem to describe
     * @return The text to share
     */
    private String buildNowPlayingText(AudioItem item) {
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
                // Example: title A, artist B, no album, year 2000 gives "A (B, 2000)"; with no
                // artist, album or year the title stays "A".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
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
                // A shareable URI is appended after a space; a track with no title falls back to
                // its URI alone, and the result is always wrapped in the listening_to string.
                text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Build the track info dialog's data
     *
     * @param item The AudioItem to show information for
     * @param info ShoutcastInfo object containing extra tags
     */
    private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        // The lookup is over, so the task and item are cleared; the dialog work is posted to the
        // handler created with the activity, which puts it on that thread whatever thread calls
        // this.
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog 3 is removed before the info dialog 2 is shown.
                    removeDialog(3);
                    // The empty ShoutcastInfo is matched by reference, so any other instance is
                    // treated as real stream data.
                    if (info == null || info == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String separator = System.getProperty("line.separator");
                        // With a song title from the stream, the dialog title becomes the item
                        // title, a blank line and the song title.
                        trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
                        // The stream block lists online or offline (by a non-zero streamStatus),
                        // current and unique listeners, peak, max and bitrate, one per line.
                        trackInfoShoutcast = getString(
                                info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline
                        ) +
                                separator +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + separator +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + separator +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + separator +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    // Artist, album and year are cleared, so onPrepareDialog hides those sections
                    // for stream info.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // The description always opens scrolled to the top for newly fetched info.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Apply the current theme color to any pertinent views
     *
     * @param color The color to use, or -1 to take it from the toolbar theme
     */
    private void applyThemeColor(int color) {
        // A color of -1 means take the foreground of the toolbar theme; if that theme attribute is
        // missing, accentColor keeps its previous value.
        if (color == -1) {
            int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attr != 0) {
                accentColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, attr));
            }
        } else {
            accentColor = color;
        }
        // The alternate color starts as the accent and is replaced by the theme's secondary color
        // when the toolbar theme attribute exists.
        accentColorAlt = accentColor;
        int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (attr != 0) {
            accentColorAlt = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, attr), accentColor);
        }
        // The play, pause and stop icons are tinted with SRC_IN and the title and time texts
        // recoloured; views missing from the layout are skipped.
        ImageView pv = (ImageView) findViewById(R.id.play);
        if (pv != null) {
            pv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(accentColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(accentColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Set the main track title display
     *
     * @param title The new title
     */
    private void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, because onSaveInstanceState saves it
        // and the audio receiver compares it against the no_track string.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * @return The title of this activity
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614009662_c89e8ea064_activity_title);
    }

    /**
     * @return An array of activity class names read from resources
     */
    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * @return The category that this activity belongs to
     */
    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    /**
     * Check if an interstitial ad should be shown
     *
     * @return True if an ad should be shown, false otherwise
     */
    @Override
    protected final boolean shouldShowAds() {
        // The ad helper is asked with the key none.
        return adChecker.isEnabled(this, "none");
    }

    /**
     * Build the event name for this activity
     *
     * @return An event name corresponding to this activity
     */
    private static String getEventName() {
        // Builds radio_event from the lower-cased type name.
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Set up the activity's content view
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Reload the content ads
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        // The content banner is loaded into contentAdLayout after the base class has loaded its
        // own ads.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final void applyToolbarColors(int superColor, int appColor) {
        // A superColor of -1 leaves the controls background untouched; appColor is passed on,
        // where -1 means derive from the toolbar theme.
        if (superColor != -1) {
            controlsColor = superColor;
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColor(appColor);
    }

    /**
     * Handle activity results
     *
     * @param requestCode The request code returned
     * @param resultCode  The result produced
     * @param data        Any data the activity produced
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 comes from the write-settings screen; if the grant now holds, the
        // remembered type and track continue to the storage permission step, otherwise they are
        // cleared.
        if (requestCode == 50) {
            if (canWriteSystemSettings()) {
                if (pendingType != -1 && pendingTrack != -1) {
                    setRingtoneWithPermission(pendingType, pendingTrack);
                }
            } else {
                pendingType = -1;
                pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when a View is clicked
     *
     * @param v The View that received a click event
     */
    @Override
    public void onClick(View v) {
        int id;
        if (v == null) {
            return;
        }
        id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Pressing play always hands this activity's playlist to the service and starts at
                // its current index, or index 0 without a playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getEventName();
                getString(R.string.Shoutcastradio_1614009662_c89e8ea064_activity_title);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(pauseIntent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }
        }
        else if (id == R.id.prev) {
            // When the service holds this playlist, previous is sent to the service; otherwise
            // only the local current index moves and the list is redrawn, without starting
            // playback.
            if (isThisPlaylistPlaying()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.moveToPrevious();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            // Same split as previous: the service advances its playlist, or the local index moves
            // with a MANUAL advance reason.
            if (isThisPlaylistPlaying()) {
                Intent nextIntent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            ShuffleMode shuffleMode = getPlaylistMode();
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
            if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
            // cycle starts from OFF.
            Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Called when an item in the context menu is called
     *
     * @param item The MenuItem that was selected
     * @return True to process the selection no further; false to pass it on
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index and the group id picks the action, matching the menu.add
        // calls in onCreateTrackContextMenu; an id of -1 is passed to the base class.
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        boolean retval = true;
        AudioItem aitem;
        switch (item.getGroupId()) {
            case 1: {
                // Sound groups first need the write-settings grant and then the storage
                // permission; each step keeps the type and track for the next.
                if (canSetRingtone) {
                    if (canWriteSystemSettings()) {
                        setRingtoneWithPermission(1, id);
                    } else {
                        requestWriteSettingsPermission(1, id);
                    }
                }
            }
            break;
            case 2: {
                if (canSetNotification) {
                    if (canWriteSystemSettings()) {
                        setRingtoneWithPermission(2, id);
                    } else {
                        requestWriteSettingsPermission(2, id);
                    }
                }
            }
            break;
            case 3: {
                if (canSetAlarm) {
                    if (canWriteSystemSettings()) {
                        setRingtoneWithPermission(3, id);
                    } else {
                        requestWriteSettingsPermission(3, id);
                    }
                }
            }
            break;
            case 4: {
                if (canShare) {
                    Intent sintent = null;
                    String shareText = "";
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(id);
                        if (shareItem != null) {
                            shareText = buildNowPlayingText(shareItem);
                            // Share falls back to a label from TrackLabels at currentIndex when
                            // the built text is empty.
                            if (shareText.length() == 0) {
                                String track = TrackLabels.getLabel(this, currentIndex);
                                shareText = getString(R.string.listening_to, track);
                            }
                            sintent = new Intent(Intent.ACTION_SEND);
                            sintent.setType("text/plain");
                            sintent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (sintent != null) {
                        startActivity(sintent);
                    }
                }
            }
            break;
            case 6: {
                if (playlist != null) {
                    aitem = playlist.getItem(id);
                    if (aitem != null) {
                        trackInfoItem = aitem;
                        // Showing dialog 3 makes onPrepareDialog start the background lookup for
                        // trackInfoItem.
                        showDialog(3);
                    }
                }
            }
            break;
            default: {
                switch (item.getGroupId()) {
                    case 11: {
                        if (playlist != null) {
                            AudioItem is = playlist.getItem(id);
                            if (is != null && is.isDownloadable() && !is.type.isLiveStream()) {
                                // Two separate request codes come from IdGenerator, one for the
                                // play PendingIntent and one for the load PendingIntent, so
                                // neither is matched to another PendingIntent created earlier.
                                int requestCode = IdGenerator.next();
                                Playlist useList = playlist;
                                String title = is.title;
                                // The play intent for after the download carries the track index,
                                // player type, playlist id, manager action prefix, title when
                                // present, and a pending load intent for the playlist file.
                                Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", id);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                                if (useList != null) {
                                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                            useList.id);
                                }
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                                }
                                Intent loadIntent = Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1614009662_c89e8ea064_playlist.json");
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                PendingIntent pending = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (pending != null) {
                                    // Through the bound cache service the download is started
                                    // directly; without it the cache service is started with the
                                    // DOWNLOAD action, AUTOPLAY true and the pending play intent.
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(is.uri, false, true, pending);
                                    } else {
                                        Intent cintent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        cintent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", is.uri);
                                        cintent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                        cintent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pending);
                                        startService(cintent);
                                    }
                                    getEventName();
                                    getString(R.string.Shoutcastradio_1614009662_c89e8ea064_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                    case 12: {
                        if (playlist != null) {
                            AudioItem is = playlist.getItem(id);
                            // Download without playing, only for downloadable items that are not
                            // live streams; it goes through the bound cache service when there is
                            // one, otherwise through a DOWNLOAD intent with AUTOPLAY false.
                            if (is != null && is.isDownloadable() && !is.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent cintent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cintent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", is.uri);
                                    cintent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                    startService(cintent);
                                } else {
                                    audioCacheService.download(is.uri);
                                }
                            }
                        }
                    }
                    break;
                    case 13: {
                        // Cancelling a download needs a bound cache service; otherwise the
                        // selection is handled but nothing is sent.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem is = playlist.getItem(id);
                            if (is != null) {
                                audioCacheService.cancelDownload(is.uri);
                            }
                        }
                    }
                    break;
                    case 14:
                    // Groups 14 and 15 both play the selected track.
                    case 15: {
                        playTrackAt(id);
                        getEventName();
                        getString(R.string.Shoutcastradio_1614009662_c89e8ea064_activity_title);
                    }
                    break;
                    case 16: {
                        if (audioService != null && playlist != null) {
                            boolean matchingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            // Pause only applies when the selected row is the current track of the
                            // playlist the service is holding.
                            boolean canModify = matchingPlaylist && playlist.isCurrentIndex(id);
                            if (canModify) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;
                    case 17: {
                        if (audioService != null && playlist != null) {
                            boolean matchingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            // Stop has the same guard as pause: only the service's current track
                            // on this playlist.
                            boolean canModify = matchingPlaylist && playlist.isCurrentIndex(id);
                            if (canModify) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent stopIntent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;
                    case 18: {
                        if (audioService != null && playlist != null) {
                            boolean needRefresh;
                            boolean matchingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            // Reset: for the current track playback is stopped and its cached
                            // progress set to 0; for other tracks only the progress is zeroed, and
                            // only when the cache service is bound; the list is redrawn if
                            // anything changed.
                            boolean canModify = matchingPlaylist && playlist.isCurrentIndex(id);
                            if (canModify) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stopPlayback();
                                if (audioCacheService != null) {
                                    String cachepath = playlist.getItemUri(id);
                                    audioCacheService.setProgress(cachepath, 0);
                                }
                                needRefresh = true;
                            } else {
                                needRefresh = false;
                                if (audioCacheService != null) {
                                    String cachepath = playlist.getItemUri(id);
                                    audioCacheService.setProgress(cachepath, 0);
                                    needRefresh = true;
                                }
                            }
                            if (needRefresh) {
                                RecyclerView.Adapter adapter = trackList.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                    case 19: {
                        if (playlist != null) {
                            AudioItem is = playlist.getItem(id);
                            if (is != null) {
                                // Delete goes through the bound cache service when present,
                                // otherwise through a DELETE intent for the item's URI.
                                if (audioCacheService == null) {
                                    Intent cintent =
                                            new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                                    getApplicationContext(), AudioCacheService.class);
                                    cintent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", is.uri);
                                    startService(cintent);
                                } else {
                                    audioCacheService.delete(is.uri);
                                }
                            }
                        }
                    }
                    break;
                    default:
                        return super.onContextItemSelected(item);
                }
            }
            break;
        }
        // Handled groups return true even when a guard skipped the action, so the selection isn't
        // passed on.
        return retval;
    }

    /**
     * Called when the Activity is first started; used to initialize the UI
     *
     * @param savedInstanceState Any instance data saved in a previous run
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean showTrackInfo = false;
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614009662_c89e8ea064_activity_title);
        // The controls stub is inflated with the radio controls layout; with NO_ID the inflated
        // root keeps the id from its own layout, and a failed inflate hides the stub.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(View.NO_ID);
            if (controlStub.inflate() == null) {
                controlStub.setVisibility(View.GONE);
            }
        }
        // The three control buttons are looked up once and wired to onClick; buttons missing from
        // the layout are skipped.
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
        // The recycler is used without a null check here and throughout the class, so the layout
        // must contain it.
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);
        // currentIndex is only used as the fallback label index when sharing.
        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }

        // Restores the dialog and title state written by onSaveInstanceState; a saved
        // trackInfoItem means a lookup was running, so the info dialog counts as showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showTrackInfo = true;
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
            // The spinner and refresh-action flags are restored so onCreateOptionsMenu can rebuild
            // the menu the same way.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent startIntent = getIntent();
        // The auto-play track is read only on a fresh launch, so recreating the activity after
        // rotation does not start playback again.
        if (startIntent != null && savedInstanceState == null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // When the manager is idle, an expandable playlist is loaded through it and the result
        // arrives by broadcast; otherwise the playlist is built from resources and shown at once.
        // A busy manager leaves only the flags and spinner to restore.
        if (!Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009662_c89e8ea064_track_types,
                    R.array.Shoutcastradio_1614009662_c89e8ea064_track_files);
            if (playlistExpandable) {
                refreshAction = true;
                // Example: with no info dialog showing or restored the max age is 86400000 ms (24
                // hours); restoring the dialog passes 0.
                requestLoadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
                b.assetFolder = "Shoutcastradio_1614009662_c89e8ea064/radio_playlist_119";
                b = b.loadFromResources(this, R.array.Shoutcastradio_1614009662_c89e8ea064_track_files,
                        R.array.Shoutcastradio_1614009662_c89e8ea064_track_titles,
                        R.array.Shoutcastradio_1614009662_c89e8ea064_track_descriptions,
                        R.array.Shoutcastradio_1614009662_c89e8ea064_track_types);
                b.source = Playlist.PlaylistSource.AUTOMATIC;
                b.shuffleMode = getPlaylistMode();
                b.repeatMode = RepeatMode.OFF;
                b.ownerClassName = getClass().getName();
                playlist = b.build();
                refreshTrackList();
            }
        } else {
            // The expandable flag is only recomputed on a fresh start; after recreation it comes
            // from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009662_c89e8ea064_track_types,
                        R.array.Shoutcastradio_1614009662_c89e8ea064_track_files);
                refreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.isExpanding(this)) {
                startRefreshSpin();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            initialRotation = d.getRotation();
        }
        // Passing -1 takes the accent color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Create and return a dialog to show to the user
     *
     * @param id The ID of the dialog to show
     * @return A dialog to show
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // the dialog's fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Closing the dialog by button or by cancel clears
                                // showingTrackInfo so it isn't reopened after recreation.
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
            }
            break;
            case 3: {
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                // Dialog 3 is an indeterminate progress dialog shown while a track info task runs.
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the running task and removes the
                        // dialog, so the next showDialog(3) builds it fresh.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
            }
            break;
            default: {
                dialog = super.onCreateDialog(id);
            }
            break;
        }
        return dialog;
    }

    /**
     * Create and return the options menu to show
     *
     * @param menu The Menu to inflate
     * @return True to display menu, false to ignore
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share is pinned to the action bar with its icon, or removed from the menu when share
        // actions are off.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when the refresh action is needed; a spin requested before
        // the menu existed is started now that refreshItem is set.
        if (refreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                startRefreshSpin();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Do any cleanup when the Activity is shut down
     */
    @Override
    public void onDestroy() {
        // A running track info task is cancelled and references to the item and service are
        // dropped before the base teardown.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Called when an item in the options menu is called
     *
     * @param item The MenuItem that was selected
     * @return True to process the selection no further; false to pass it on
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            case R.id.share: {
                Intent intent;
                String shareText = "";
                // Share prefers the service's now-playing text, skipping the no_track placeholder.
                // Example: text X with a shareable URI U gives listening_to(X), a space and U.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String track = audioService.getNowPlayingText();
                    if (track != null && track.length() > 0 &&
                            !track.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, track);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    shareText = buildNowPlayingText(audioItem);
                }
                // An empty result falls back to a TrackLabels label at currentIndex.
                if (shareText.length() == 0) {
                    String track = TrackLabels.getLabel(this, currentIndex);
                    shareText = getString(R.string.listening_to, track);
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                retval = true;
            }
            break;
            case R.id.refresh: {
                // The scroll position is saved first so refreshTrackList can restore it after the
                // expanded playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614009662_c89e8ea064_activity_title);
                retval = true;
            }
            break;
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                retval = true;
            }
            break;
            case R.id.repeat_mode_off: {
                // Repeat items are only handled with a playlist; without one retval stays false
                // and the item goes to the base class.
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    retval = true;
                }
            }
            break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    retval = true;
                }
            }
            break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    retval = true;
                }
            }
            break;
            case R.id.shuffle_mode_off: {
                // retval stays false for the shuffle items, so they are also passed to the base
                // class after the mode is set.
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
            }
            break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
            }
            break;
            case R.id.goto_current_track: {
                // This item only shows a toast; retval marks it handled.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                retval = true;
            }
            break;
        }
        return retval || super.onOptionsItemSelected(item);
    }

    /**
     * Pause the Activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved each time the activity leaves the foreground.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional section shows its heading, divider and text only when its value is
            // non-empty, and hides all three otherwise; an empty title shows a placeholder.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        title.setText(getString(R.string.track_has_no_title));
                    } else {
                        title.setText(trackInfoTitle);
                    }
                }
                View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                View albumHead = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHead = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                View descHead = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView desc = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHead != null) {
                        descHead.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (desc != null) {
                        desc.setText(trackInfoDescription);
                        desc.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            final ScrollView fscroll = scroll;
                            // The saved scroll offset is applied in a posted runnable so it runs
                            // after the scroll view has laid out its new text.
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    fscroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descHead != null) {
                        descHead.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (desc != null) {
                        desc.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup; with no item a failure toast is posted and nothing runs.
            final AudioItem item = trackInfoItem;
            if (item == null) {
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614009662_c89e8ea064_TrackInfoFailedToast(this));
                }
                return;
            }
            // For live streams a lookup only runs when the URI differs from lastBadHtml; otherwise
            // the info dialog opens at once with empty stream info.
            if (item.type.isLiveStream()) {
                if (isNewBadHtml(item.uri)) {
                    trackInfoItem = item;
                    Shoutcastradio_1614009662_c89e8ea064_StreamInfoListener listener =
                            new Shoutcastradio_1614009662_c89e8ea064_StreamInfoListener(this, item);
                    infoTask = new StreamInfoTask(listener);
                    ((StreamInfoTask) infoTask).execute(new String[]{item.uri});
                } else {
                    prepareTrackInfo(item, ShoutcastInfo.empty());
                }
                return;
            }
            trackInfoItem = item;
            Shoutcastradio_1614009662_c89e8ea064_TrackInfoReceiver listener =
                    new Shoutcastradio_1614009662_c89e8ea064_TrackInfoReceiver(this, item);
            if (item.isAsset()) {
                infoTask = new AssetInfoTask(listener);
                try {
                    String path = item.uri;
                    // Assets are opened relative to the playlist's asset folder, or the same
                    // default folder when there is no playlist.
                    String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009662_c89e8ea064/radio_playlist_119";
                    if (folder != null && !"".equals(folder)) {
                        path = folder + "/" + path;
                    }
                    // openFd throws for a missing asset and for assets stored compressed; in that
                    // case the info is shown without tags.
                    AssetFileDescriptor afd = getAssets().openFd(path);
                    ((AssetInfoTask) infoTask).execute(new AssetFileDescriptor[]{afd});
                } catch (IOException e) {
                    e.printStackTrace();
                    infoTask = null;
                    trackInfoItem = null;
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1614009662_c89e8ea064_TrackInfoWithoutTags(this, item));
                    }
                }
            } else {
                // Any other track is read remotely from its URI.
                infoTask = new RemoteInfoTask(listener);
                ((RemoteInfoTask) infoTask).execute(new String[]{item.uri});
            }
        }
    }

    /**
     * Set up menu items when the options menu is being built
     *
     * @param menu The options Menu to build
     * @return True to display the menu; otherwise, false
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle a permission request result
     *
     * @param requestCode  The request code originally supplied to requestPermissions()
     * @param permissions  The requested permissions
     * @param grantResults contains the results for the corresponding permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 come from setRingtoneWithPermission and map to ringtone,
        // notification and alarm; an empty or denied result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending values are cleared after every result, including codes passed to the base
        // class.
        pendingType = -1;
        pendingTrack = -1;
    }

    /**
     * Called when the Activity is restarted after being stopped
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: an EXPANDED status expands again and
        // a SAVED status reloads with a 24-hour max age.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestLoadPlaylist(86400000L);
            }
        }
    }

    /**
     * Restore saved instance state
     *
     * @param inState The saved state bundle to restore from
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Return data to be retained during a configuration change
     *
     * @return Data that should be returned in onCreate when called as a result of a configuration change
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Save the activity state
     *
     * @param outState The Bundle to save state to
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A running lookup's item is saved so onCreate reopens the info dialog after recreation.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog's scroll view only while the info dialog
        // is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View sview = trackInfoView.findViewById(R.id.scrollview);
            if (sview != null) {
                trackInfoScrollY = sview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // The keys written here must match the ones onCreate reads back.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", refreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Start the Activity
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player mode is re-read from preferences on each start.
        playerMode = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first connection is still pending; onStop
        // resets both flags.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered once and set to null in onStop, so a start after a stop
        // registers it again.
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
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009662_c89e8ea064.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // The UI is refreshed at once from any service already connected; otherwise
        // onServiceConnected does it.
        updatePlaybackUi();
    }

    /**
     * Stop the Activity
     */
    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1614009662_c89e8ea064_PlaylistManager.isSaving(this)) {
            requestSavePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding resets both flags so the next onStart binds again.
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
        // Blinking and polling start again when the service connects on the next start.
        blinkTimer.stop();
        // The time view is left visible and its polling removed, since blinking and polling only
        // restart from the service connection or the receiver.
        if (timeView != null) {
            timeView.setVisibility(View.VISIBLE);
            timeView.removeCallbacks(progressUpdater);
        }
        // The cached title and seek bar views are dropped so they are looked up again and the
        // title is refreshed on the next update.
        titleView = null;
        seekBar = null;
        stopRefreshSpin();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onTrackClick(int id) {
        // Negative ids are ignored; otherwise a tap plays the track at that index.
        if (id < 0) {
            return;
        }

        playTrackAt(id);
        getEventName();
        getString(R.string.Shoutcastradio_1614009662_c89e8ea064_activity_title);
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int id) {
        // Each entry uses the action as its group and the track index as its item id, which
        // onContextItemSelected decodes; the ringtone entry also needs telephony.
        if (playlist != null && playlist.isValidIndex(id)) {
            AudioItem item = playlist.getItem(id);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, id, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && hasTelephony()) {
                menu.add(1, id, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(2, id, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(3, id, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(4, id, 0, R.string.audio_context_menu_share);
            }
        }
    }
}
