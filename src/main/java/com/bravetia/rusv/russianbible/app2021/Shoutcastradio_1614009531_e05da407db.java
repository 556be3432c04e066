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

import java.io.File;
import java.io.IOException;

/**
 * Activity for the audio player.
 */
public class Shoutcastradio_1614009531_e05da407db extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Whether track info is enabled.
     */
    private static boolean trackInfoEnabled = true;

    /**
     * AdHelper object that manages the display of ads.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Local broadcast manager used to register the receivers.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * A receiver that handles broadcast events from the audio service.
     */
    private AudioServiceReceiver audioReceiver;

    /**
     * A receiver that handles broadcast events from the set ringtone service.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * A receiver that handles broadcast events from the playlist manager service.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Binder object to communicate with the audio service.
     */
    private AudioService audioService;

    /**
     * A pending async task to read the cache service info and sync cache states.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * A list comprised of all the files that can be used as media for the activity.
     */
    private Playlist playlist;

    /**
     * The color of the music control background.
     */
    private int controlsColor;

    /**
     * The color to apply to icons, text and other elements.
     */
    private int accentColor = 0xdfffffff;

    /**
     * A slightly lighter or different accent color.
     */
    private int accentColorAlt = 0xdfffffff;

    /**
     * A field identifying the track item list.
     */
    int trackListId = -1;

    /**
     * Handler for timing events on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Value of the display rotation when we last checked it.
     */
    private int lastDisplayRotation = -1;

    /**
     * The track to play automatically, or -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Whether or not this activity is bound to the audio service.
     */
    private boolean serviceBound = false;

    /**
     * Whether or not this activity has requested a binding to the audio service (can be true before bind is complete).
     */
    private boolean bindRequested = false;

    /**
     * Current track text view.
     */
    private TextView currentTimeView;

    /**
     * Open dialog track info.
     */
    private View trackInfoView;

    /**
     * The current track info text position, to be persisted.
     */
    int trackInfoScrollY;

    /**
     * The track title to display in track information.
     */
    String trackInfoTitle;

    /**
     * The track album to display in track information.
     */
    String trackInfoAlbum;

    /**
     * The track artist to display in track information.
     */
    String trackInfoArtist;

    /**
     * The track year to display in track information.
     */
    String trackInfoYear;

    /**
     * The Shoutcast radio information to display in track information.
     */
    String trackInfoShoutcast;

    /**
     * The track description to display in track information.
     */
    String trackInfoDescription;

    /**
     * The track item that is currently loading track info, to support a change in orientation while loading.
     */
    AudioItem pendingTrackItem;

    /**
     * Whether the track info display should be shown when it is available.
     */
    boolean showingTrackInfo;

    /**
     * The async task to read track info.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Last bad HTML value, kept in the saved state.
     */
    volatile String lastBadHtml;

    /**
     * Whether or not the playlist can be expanded.
     */
    private boolean playlistExpandable;

    /**
     * Whether to start playing the first track once the playlist is ready.
     */
    private boolean pendingPlaylistRefresh;

    /**
     * The pending set-as request type, or -1.
     */
    private int pendingPermissionRequest = -1;

    /**
     * The requested track to set the audio as.
     */
    private int pendingTrackIndex = -1;

    /**
     * Whether to show the context menu item to set as ringtone.
     */
    private boolean ringtoneMenuEnabled = false;

    /**
     * Whether to show the context menu item to set as notification sound.
     */
    private boolean notificationMenuEnabled = false;

    /**
     * Whether to show the context menu item to set as alarm sound.
     */
    private boolean alarmMenuEnabled = false;

    /**
     * Whether to show the context menu item to share.
     */
    private boolean showShareContext = true;

    /**
     * Whether to show the menu action item to share.
     */
    private boolean showShareAction = true;

    /**
     * Whether configuration changed is happening.
     */
    private boolean retainingConfig;

    /**
     * The preferred player type.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Recycler view to list tracks.
     */
    protected RecyclerView recyclerView;

    /**
     * Layout manager for the recycler view.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The text view that shows the track title.
     */
    private TextView trackTitleView;

    /**
     * The seek bar of the music controls.
     */
    private SeekBar seekBar;

    /**
     * The play button.
     */
    private ImageButton playButton;

    /**
     * The pause button.
     */
    private ImageButton pauseButton;

    /**
     * The stop button.
     */
    private ImageButton stopButton;

    /**
     * The current status message to show on the music control bar.
     */
    private String statusText;

    /**
     * The blink helper to blink the current time while paused.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Whether the time text view is visible, when time update flashing is in effect.
     */
    private boolean timeVisible = false;

    /**
     * Toast used to show short messages.
     */
    private Toast toast = null;

    /**
     * Refresh menu item (to spin the refresh icon only when refreshing).
     */
    private MenuItem refreshMenuItem;

    /**
     * Whether to start the progress view of the refresh action menu item, when it is ready.
     */
    private boolean progressWhenReady;

    /**
     * Whether we need a Refresh action menu item for manual playlist expanding.
     */
    private boolean needRefreshAction;

    /**
     * The cache service binder.
     */
    private AudioCacheService audioCacheService;

    /**
     * Cache helper, released when the cache service disconnects.
     */
    private PlaylistLoader pendingSaveTask;

    /**
     * Whether the cache service is bound.
     */
    private boolean cacheServiceBound;

    /**
     * Defines callbacks for audio service binding, passed to bindService().
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        /**
         * Called when the connection with the service is established.
         * @param className The concrete component name of the service that has been connected.
         * @param service The IBinder of the Service's communication channel, which you can now make calls on.
         */
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a reference to the service object, and get() may yield null. The
            // null checks below depend on this.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // Update UI to reflect current state.
            refreshPlaybackUi();

            if (audioService != null && isPlayingThisPlaylist()) {
                AudioService.PlaybackState playbackState = audioService.getPlaybackState();
                if (playbackState == AudioService.PlaybackState.Paused && blinkHelper != null) {
                    blinkHelper.start();
                }
            }

            // Sync the playlist with the service.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or missing service playlist is claimed by this activity. A different
                // non-empty list is left playing and is not replaced here.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Service playlist is empty - set it equal to the activity playlist.
                    audioService.setPlaylist(playlist);
                    // Player type 3 is set each time the activity hands the service a playlist,
                    // matching the PLAYER_TYPE extra sent on bind and play.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // Service playlist is not empty - use it if it is the same as the activity playlist.
                    if (playlist.isSameAs(servicePlaylist)) {
                        // This is the same list.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // A track requested through the AutoPlayTrack extra wins over a pending refresh.
                // Both flags are cleared so playback is started only once.
                if (autoPlayTrack >= 0) {
                    // Start playing the activity playlist.
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingPlaylistRefresh = false;
                } else if (pendingPlaylistRefresh) {
                    playTrackAt(0);
                    pendingPlaylistRefresh = false;
                }
            }
        }

        /**
         * Called when the service has gone away.
         * @param name The concrete component name of the service that has been disconnected.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Defines callbacks for cache service binding.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        /**
         * Called when the connection with the service is established.
         * @param className The concrete component name of the service that has been connected.
         * @param service The IBinder of the Service's communication channel, which you can now make calls on.
         */
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;

            // Set the cache service file names.
            audioCacheService.setCurrentName("audio_cache.dat");
            // The playlist cache file name carries this activity's prefix, keeping its cache
            // separate from other players' caches.
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009531_e05da407db_cache.dat");
        }

        /**
         * Called when the service has gone away.
         * @param name The concrete component name of the service that has been disconnected.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The cache helper is dropped with the connection so it is not used against a dead
            // service.
            pendingSaveTask = null;
        }
    };

    /**
     * Receiver that handles intents when playback state changes or the next track is reached.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles broadcast events from the audio service.
         * @param context The context that received the intent.
         * @param intent The intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // All audio broadcasts are ignored while the service plays another playlist, so this
            // screen's controls never reflect that other playback.
            if (!isPlayingThisPlaylist()) {
                // Not playing this playlist - ignore the broadcast.
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String newStateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or not an enum name, so the service
                // must always send a valid name.
                AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(newStateName);
                switch (newState) {
                    case Playing:
                        refreshPlaybackUi();

                        // Show the pause button.
                        setPlayPauseVisibility(true);

                        // Stop blinking and show the time.
                        if (blinkHelper != null && currentTimeView != null) {
                            blinkHelper.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        setPlayPauseVisibility(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    case Stopped:
                        // Reset the seek bar.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        setPlayPauseVisibility(false);
                        if (blinkHelper != null && currentTimeView != null) {
                            blinkHelper.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared on stop unless it is already the "no track" text,
                        // keeping that placeholder visible.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisibility(true);
                        if (blinkHelper != null && currentTimeView != null) {
                            blinkHelper.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Row states depend on the playback state, so the list is redrawn after every
                // state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    // Show the time instead of the seek bar.
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows the placeholder. A non-empty text arriving after
                // a stop is blanked, matching the Stopped handling above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receiver that handles the ringtone/notification change request completed intent.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Handles broadcast events from the set ringtone service.
         * @param context The context that received the intent.
         * @param intent The intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receiver that handles intents from the playlist manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles broadcast events from the playlist manager service.
         * @param context The context that received the intent.
         * @param intent The intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Prepare the activity UI to connect to the service if it is playing this playlist.
                boolean connectToService = false;
                // The decision is taken against the old playlist, before it is replaced below. A
                // service with no playlist is treated as connectable.
                if (audioService != null) {
                    connectToService = audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSameAs(playlist);
                }
                // Repeat is always forced off and shuffle comes from getPlaylistMode, overriding
                // whatever the loaded file held.
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist newListObject = Shoutcastradio_1614009531_e05da407db_PlaylistManager.getCurrentPlaylist();
                if (newListObject != null) {
                    playlist = newListObject;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // The freshly loaded list is written back through the manager, which also sets
                    // it as the manager's current playlist.
                    savePlaylist();

                    if (connectToService) {
                        // If the playlist should be connected to the service, set that up here in the activity.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused
                            && blinkHelper != null) {
                        blinkHelper.start();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or expired saved playlist falls back to expanding it from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Update the activity UI to the new list.
                boolean connectToService = false;
                if (audioService != null) {
                    connectToService = audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSameAs(playlist);
                }
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist newListObject = Shoutcastradio_1614009531_e05da407db_PlaylistManager.getCurrentPlaylist();
                if (newListObject != null) {
                    playlist = newListObject;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshList();

                    if (connectToService) {
                        // Reset the audio service to use the new playlist.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                hideRefreshAction();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for an unknown status name. Only ERROR_EXPANDING has an
                    // effect here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            // The expansion has failed.
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receiver for broadcasts from the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Key of the last bad HTML value in the saved instance state.
     */
    private static final String TRACK_INFO_HTML = "LastBad7Html";

    /**
     * On create, set the layout.
     * @param savedInstanceState The saved bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save the reference to the broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614009531_e05da407db_activity_title);

        // Inflate the radio controls.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of View.NO_ID keeps the inflated layout's own id. applyColors relies
            // on this when it looks up R.id.music_controls as a LinearLayout.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Listen to the control buttons.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        // Set up the track list.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The default list id is read only when no id was set beforehand.
        if (trackListId == -1) {
            trackListId = TrackLabels.getDefaultIndex(this);
        }

        // Check if we already have saved info.
        boolean needTrackInfo = false;
        if (savedInstanceState != null) {
            boolean showingTrackInfoModal = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingTrackInfoModal;
            needTrackInfo = showingTrackInfoModal;
            lastBadHtml = savedInstanceState.getString(TRACK_INFO_HTML);
            // A track whose info was still loading at save time is restored so its progress dialog
            // can restart the task.
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                needTrackInfo = true;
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
                // This restores the status line text directly, without waiting for the service.
                setTrackTitle(statusText);
            }

            // Whether to refresh the progress view for the Refresh item when it is ready..
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            // Whether we need a menu action for the Refresh item.
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            // Whether the playlist can be expanded.
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Set up options based on the input extras.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Start as if we do not need to refresh the list.
        pendingPlaylistRefresh = false;

        // Build the list of track files, titles, and descriptions.
        boolean isExpanding = Shoutcastradio_1614009531_e05da407db_PlaylistManager.isLoadingOrExpanding(this);
        if (!isExpanding) {
            // Check whether the playlist can be expanded.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614009531_e05da407db_track_types, R.array.Shoutcastradio_1614009531_e05da407db_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load the playlist in the background.
                // Only expire the playlist if the track info dialog is not expected.
                loadPlaylist(!showingTrackInfo && !needTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable list is built synchronously from the resource arrays, so no
                // broadcast is awaited.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009531_e05da407db/radio_playlist_114";
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614009531_e05da407db_track_files,
                        R.array.Shoutcastradio_1614009531_e05da407db_track_titles,
                        R.array.Shoutcastradio_1614009531_e05da407db_track_descriptions,
                        R.array.Shoutcastradio_1614009531_e05da407db_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // After recreation the flags were already restored from the bundle, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614009531_e05da407db_track_types, R.array.Shoutcastradio_1614009531_e05da407db_track_files);
            }

            // Wait for the expansion to complete in the playlist manager.
            if (Shoutcastradio_1614009531_e05da407db_PlaylistManager.isExpanding(this)) {
                // Show the refresh menu item.
                showRefreshAction();
            }
        }

        // Make sure the audio controls obey the volume control settings.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Make sure ads are loaded.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Get the starting display rotation.
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            lastDisplayRotation = display.getRotation();
        }

        // -1 means the accent color is taken from the toolbar theme's contrast color.
        applyToolbarColors(-1);
    }

    /**
     * On destroy, cancel the track info task and release the audio service.
     */
    @Override
    public void onDestroy() {
        // Cancel any track info task that is executing.
        if (trackInfoTask != null) {
            // The task is cancelled before the activity goes away so its result does not try to
            // show a dialog on a dead activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        // The service reference is dropped here. Unbinding happens in onStop.
        audioService = null;

        super.onDestroy();
    }

    /**
     * On pause, save the last list index.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save the list position.
        saveListPosition();

        // This flag is set again by onRetainCustomNonConfigurationInstance only during a
        // configuration change.
        retainingConfig = false;
    }

    /**
     * Bind to the audio service and register the receivers.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Retrieve the preferred background player mode for this player.
        playerMode = PodcastPreferences.getPlayerType(this);

        //  Bind to the audio service, if not yet bound.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            // The same player type 3 is used throughout this activity.
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Register a receiver listening for audio events.
        if (audioReceiver == null) {
            IntentFilter filter1 = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter1.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter1.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter1.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter1.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter1.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter1);
            }
        }

        // Register a receiver listening for responses from the set ringtone service.
        if (ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter2);
            }
        }

        // Register a receiver listening for responses from the playlist manager service..
        if (playlistReceiver == null) {
            IntentFilter filter3 = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.broadcast.ERROR");
            filter3.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter3);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Called when the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * User is pressing home.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Overrides the default on retain custom non-configuration instance to maintain the state when requested.
     * @return The object to save data in memory during configuration changes.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     *  The back key was tapped, to be handled by this activity or by one of its descendants.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Save the playlist, unbind from the audio service and unregister the receivers.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save the expandable playlist unless a save is pending.
        if (playlistExpandable && !Shoutcastradio_1614009531_e05da407db_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // If there is a cache task to be canceled, release it.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from the audio service.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister the receivers.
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
        blinkHelper.stop();
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // Views are fetched again on the next start, because the setters find them lazily when
        // these are null.
        trackTitleView = null;
        seekBar = null;

        // The refresh spinner is stopped so it does not keep running while the activity is hidden.
        hideRefreshAction();
    }

    /**
     * On saving the instance, add data sets to the bundle.
     * @param outState The bundle to save data in.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If we are actively getting track info, note the pending item.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString(TRACK_INFO_HTML, lastBadHtml);

        // Save whether to show the track info dialog.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save the track info text view position.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The live scroll position is captured only while the dialog is open. Otherwise
                // the last known value is saved below.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Save the track info fields.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save whether to start the progress when the Refresh menu item is ready.
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        // Save whether we need a menu action for the Refresh item.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        // Save whether the playlist can be expanded.
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Save the current status text.
        outState.putString("StatusText", statusText);
    }

    /**
     * On restoring saved info.
     * @param savedInstanceState The saved bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * When the activity is restarting, expand or reload the playlist as needed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // If necessary, reload the playlist from the saved file.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009531_e05da407db_PlaylistManager.readStatus(this);
            // An expanded but unsaved list is expanded again. A saved list is reloaded with the 24
            // hour (86400000 ms) limit.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Request a playlist manager service save.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614009531_e05da407db_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009531_e05da407db_playlist.json");
        // The manager saves whatever is set as its current playlist, so it must be set before the
        // service starts.
        Shoutcastradio_1614009531_e05da407db_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Build the "listening to" text for the given audio item.
     * @param audioItem The audio item.
     * @return The text to share.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            // An untitled item falls back to its URI. Titled items get the non-empty album, genre
            // and year in brackets, for example "Song (Album, 1999)". A web URI is then appended
            // after a space.
            if (title == null || title.length() <= 0) {
                String audioUrl = audioItem.uri;
                if (audioUrl != null && audioUrl.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            } else {
                String album = audioItem.album;
                String genre = audioItem.artist;
                String year = audioItem.year;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showGenre = genre != null && genre.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                if (showAlbum || showGenre || showYear) {
                    nowPlayingText = title + " (";
                    if (showAlbum) {
                        nowPlayingText += album;
                        if (showGenre) nowPlayingText += ", " + genre;
                        if (showYear) nowPlayingText += ", " + year;
                    } else if (showGenre) {
                        nowPlayingText += genre;
                        if (showYear) nowPlayingText += ", " + year;
                    } else if (showYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                } else {
                    nowPlayingText = title;
                }
                if (audioItem.hasShareableUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.uri;
                }
            }
        }
        // The result always passes through the "listening to" format, even when the text is empty.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Play the tapped track.
     * @param index The track index within the list.
     */
    @Override
    public final void onTrackClick(int index) {
        // Ignore invalid index.
        if (index < 0) {
            return;
        }

        playTrackAt(index);

        getEventKey();
        getString(R.string.Shoutcastradio_1614009531_e05da407db_activity_title);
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
        return getString(R.string.Shoutcastradio_1614009531_e05da407db_activity_title);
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
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Handle click buttons for play, pause, stop, prev, next.
     * @param view The view that was clicked to trigger the event hadler.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // The service resumes at the list's current index, or at 0 when there is no
                    // list.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                            trackIndex);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventKey();
                    getString(R.string.Shoutcastradio_1614009531_e05da407db_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this list.
                // Otherwise only the local selection moves.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(
                            Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(
                                Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On creating options menu, add items to the action bar.
     * @param menu The menu to be created.
     * @return True when the creation is completed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Configure the share menu item.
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

        // Configure the refresh menu item.
        if (needRefreshAction) {
            // Keep track of the refresh menu item to show/hide the progress spinny.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // The refresh spinner was requested before the menu existed, so it is applied now that
            // the item is available.
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            // Remove the refresh menu item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The menu is handed to the base class's createOptionsMenu with its inflater, not to
        // onCreateOptionsMenu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle menu choices.
     * @param item The menu item that was tapped.
     * @return Whether tap or long-press was processed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = false;
        switch (item.getItemId()) {
            // Repeat mode.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    rc = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    rc = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    rc = true;
                }
                break;
            // Shuffle mode.
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                break;

            case R.id.refresh:
                // Expand the playlist in the playlist manager service.
                saveListPosition();
                expandPlaylist();
                getEventKey();
                getString(R.string.Shoutcastradio_1614009531_e05da407db_activity_title);
                rc = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                rc = true;
                break;
            case R.id.share:
                String nowPlayingText = "";
                // The share text is taken from the service when it is prepared, otherwise from the
                // list's selected item. As a last resort, the track list name is used.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
                }
                // If still nothing to share, share the name of the track list.
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, TrackLabels.getLabel(this, trackListId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                rc = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                rc = true;
                break;
            default:
                break;
        }

        return rc || super.onOptionsItemSelected(item);
    }

    /**
     * Build the context menu for a long-pressed track.
     * @param menu The context menu.
     * @param position The position of the context menu item selected.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, final int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Group ids identify the action in onContextItemSelected: 6 is info, 1 ringtone, 2
                // notification, 3 alarm, 4 share. The item id carries the track position.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareContext) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handle context menu choices.
     * @param menuItem The menu item that was tapped.
     * @return Whether tap or long-press was processed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Find the track position for the option selected.
        int position = menuItem.getItemId();

        // Ignore a menu item without a position.
        if (position == -1) return super.onContextItemSelected(menuItem);

        // Process the menu item selected.
        switch (menuItem.getGroupId()) {
            // Ringtone menu selected.
            case 1:
                // Set the item as a ringtone.
                if (ringtoneMenuEnabled) {
                    // Changing system sounds needs the write-settings grant first. Without it, the
                    // user is sent to the settings screen and the request is kept pending.
                    if (canWriteSettings()) {
                        requestSetAudioAs(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                // Set the item as a notification sound.
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestSetAudioAs(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                // Set the item as an alarm sound.
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestSetAudioAs(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            case 4:
                // Share the track title.
                if (showShareContext) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String nowPlayingText = getNowPlayingText(audioItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, TrackLabels.getLabel(this, trackListId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Cache related.
            case 11:
                // Cache the item and play it when ready.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Only downloadable, non-live items are cached. Live streams cannot be
                        // saved as files.
                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Generate a unique request code for the play intent.
                            int requestCode = IdGenerator.next();
                            // Build the play intent for the audio service.
                            Playlist currentPlaylist = playlist;
                            String currentTrackName = audioItem.title;
                            Intent listManagerIntent = new Intent(
                                    "com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                            listManagerIntent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                            listManagerIntent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                listManagerIntent.putExtra(
                                        "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            listManagerIntent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009531_e05da407db_PlaylistManager.getPrefix());
                            if (currentTrackName != null && !currentTrackName.isEmpty()) {
                                listManagerIntent.putExtra(
                                        "com.bravetia.rusv.russianbible.app2021.extra.TITLE", currentTrackName);
                            }
                            // Add the intent that loads this playlist.
                            Intent listLoadIntent = Shoutcastradio_1614009531_e05da407db_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614009531_e05da407db_playlist.json");
                            // The load intent lets the service reload this playlist from its saved
                            // file before it plays the cached track.
                            PendingIntent loadPendingIntent =
                                    PendingIntent.getService(this, IdGenerator.next(), listLoadIntent, 0);
                            listManagerIntent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                            // Pending intent to start playback once cached.
                            PendingIntent pendingIntent =
                                    PendingIntent.getService(this, requestCode, listManagerIntent, 0);
                            if (pendingIntent != null) {
                                // Send the track path and the play intent to the audio cache service.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra(
                                            "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra(
                                            "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra(
                                            "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(cacheIntent);
                                }

                                getEventKey();
                                getString(R.string.Shoutcastradio_1614009531_e05da407db_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 12:
                // Queue the item for download.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra(
                                        "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Stop pre-caching.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Group 14 falls through to 15, so both play the track at the position.
            case 14:
                // Play the item.
            case 15:
                // Play the item at the position.
                playTrackAt(position);
                getEventKey();
                getString(R.string.Shoutcastradio_1614009531_e05da407db_activity_title);
                break;
            case 16:
                // Pause playing.
                if (audioService != null && playlist != null) {
                    // Pause, stop and reset act only when the service plays this list and the
                    // position is its current track.
                    if ((playlist.isSameAs(audioService.getPlaylist())) &&
                            (playlist.isCurrentIndex(position))) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                // Stop playing.
                if (audioService != null && playlist != null) {
                    if ((playlist.isSameAs(audioService.getPlaylist())) &&
                            (playlist.isCurrentIndex(position))) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean updateAdapter = false;
                    // Stop playing.
                    if ((playlist.isSameAs(audioService.getPlaylist())) &&
                            (playlist.isCurrentIndex(position))) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            // Reset the cache item in the cache service.
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        updateAdapter = true;
                    } else if (audioCacheService != null) {
                        // Reset the cache item in the cache service.
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        updateAdapter = true;
                    }
                    if (updateAdapter) {
                        // Update the adapter.
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete the downloaded file.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Track info.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item is stored first. The progress dialog's onPrepareDialog reads it
                        // to start the info task.
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }

        // The menu item was handled.
        return true;
    }

    /**
     * Show a confirmation dialog, and process the response with the specified click and cancel listeners.
     * @param confirmText The text to show on the confirmation dialog.
     * @param clickListener The method to handle the user's ok/cancel click response.
     * @param cancelListener The method to handle the user's cancel event.
     */
    private void showConfirmDialog(String confirmText,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // Show a confirmation dialog.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(confirmText).a(clickListener).b(clickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Set or clear the play and pause buttons, depending on whether we are playing.
     */
    private void setPlayPauseVisibility(boolean playing) {
        // Pause is shown only while this list is the one playing, even if the caller passes true.
        boolean isPlaying = playing && isPlayingThisPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the time text view to the text that will be shown.
     * @param timeText The text to show in the time text view.
     */
    private void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Return the key of the radio event.
     */
    private static String getEventKey() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The background handler for progress updates while the activity is in the foreground.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    // A position of -1 means nothing is available. The time then reads 0:00.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }

                    // Repeat to check the time again in a second.
                    if (audioService.isPlaying()) {
                        // The updater reschedules itself only while playing, so pausing ends the
                        // one-second loop.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    // Repeat to check the time again in a second.
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Forwards track info results to the activity.
     */
    static void showStreamInfo(Shoutcastradio_1614009531_e05da407db activity, AudioItem audioItem,
            ShoutcastInfo shoutcastInfo) {
        // This entry point lets the closure classes report results into the private showTrackInfo.
        activity.showTrackInfo(audioItem, shoutcastInfo);
    }

    /**
     * Show track info in the track info dialog.
     * @param audioItem The audio item that has the current track information.
     * @param shoutcastInfo The Shoutcast online status information to add to the track info.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        // Handle this async callback on the UI thread.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                @SuppressWarnings("deprecation")
                public final void run() {
                    // The progress dialog (id 3) is removed before the info dialog (id 2) is
                    // shown.
                    removeDialog(3);
                    String onlineText = "";
                    // An empty stream info keeps only the item title and no online section.
                    // Otherwise the server title is appended after a blank line.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        trackInfoTitle =
                                shoutcastInfo.getSongTitle().length() > 0 ?
                                        audioItem.title + newline + newline + shoutcastInfo.getSongTitle() :
                                        audioItem.title;
                        String statusText = getString(shoutcastInfo.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        onlineText += statusText + newline;
                        onlineText += getString(R.string.metadata_current_listeners,
                                shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newline;
                        onlineText += getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newline;
                        onlineText += getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newline;
                        onlineText += getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                    }
                    trackInfoShoutcast = onlineText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;

                    // Show the metadata display dialog.
                    showingTrackInfo = true;
                    showDialog(2);

                    // Compare the track uri with the last bad HTML.
                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Returns true if the specified HTML is different than the last html that failed track info scraping.
     * @param html The HTML to compare.
     * @return True if the specified HTML is different than the last bad HTML.
     */
    private boolean isNewBadHtml(String html) {
        // A null value never counts as new.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Return whether the cached file for the given path exists.
     * @param path The cached file path.
     * @return True if the cached file exists.
     */
    private boolean isCachedFilePresent(String path) {
        // An empty or null path, or no bound cache service, counts as not present.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Make the audio service use the given playlist, keeping the current track.
     * @param newPlaylist The playlist to set.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // Only a service playlist that differs from the activity's old list is reconciled.
                // If it is not the same list as the new one, the method returns before
                // setPlaylist, so another activity's playback is left alone.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The stored index is trusted only while it still points at the item the
                    // service is actually playing. Otherwise the index is recovered by item
                    // identity, then by URI, and ends as -1 when neither matches.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // An index of -1 or one beyond the new list leaves the new playlist's own
                    // current index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist inherits the service's playback state, so the UI built from it
                // shows playing or paused correctly.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Request set audio as ringtone/notification/alarm from the user.
     * @param requestType The type of setting, 1=ringtone, 2=notification, 3=alarm.
     * @param trackIndex The track index for which the ringtone/notification/alarm is to be set.
     */
    private void requestSetAudioAs(final int requestType, int trackIndex) {
        // Check if we have permission to save.
        pendingPermissionRequest = requestType;
        // These are stored before the permission check so the dialog callbacks and
        // onRequestPermissionsResult can find the request.
        pendingTrackIndex = trackIndex;
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // If we should ask the user for permission, ask it.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                // Show a confirmation dialog and make the user's choice.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int choice) {
                                switch (choice) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614009531_e05da407db.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionRequest);
            }
        } else {
            // We have permission, so set it.
            switch (pendingPermissionRequest) {
                case 1:
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    // Request type 3 (alarm) maps to ringtone type 4, not 3. setTrackAs and
                    // getRingtoneTypeName only accept 1, 2 and 4, and any other type throws.
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Request the playlist manager service to load the saved track item list.
     * @param maxAgeMillis The maximum age of the saved playlist in milliseconds.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Start the playlist manager service to read the current playlist from disk.
        Intent intent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614009531_e05da407db_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009531_e05da407db_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Request a playlist manager service to expand the current track item list and save it to disk.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009531_e05da407db.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614009531_e05da407db_PlaylistManager.class);
        // Make an empty playlist object for the playlist manager.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009531_e05da407db/radio_playlist_114";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009531_e05da407db_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614009531_e05da407db_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614009531_e05da407db_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614009531_e05da407db_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614009531_e05da407db_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009531_e05da407db_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Show the refresh menu item.
        showRefreshAction();
    }

    /**
     * Ask the user to allow writing system settings.
     * @param requestType The type of setting, 1=ringtone, 2=notification, 3=alarm.
     * @param trackIndex The track index for which the ringtone/notification/alarm is to be set.
     */
    private void requestWriteSettings(final int requestType, final int trackIndex) {
        pendingPermissionRequest = requestType;
        pendingTrackIndex = trackIndex;
        // Show a confirmation dialog and make the user's choice.
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int choice) {
                        switch (choice) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                // Request code 50 is matched in onActivityResult to resume the
                                // pending set-as request.
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Tapping a button on a permission request dialog causes this callback to be called.
     * @param requestCode The request code passed in ActivityCompat.requestPermissions().
     * @param permissions The requested permissions, never null.
     * @param grantResults The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // True permission granted.
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // True permission granted.
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // True permission granted.
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared after every result, including unknown codes, so a later
        // grant cannot act on a stale track.
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Generate the playlist for use.
     */
    private void refreshList() {
        // The adapter is created once and then only given the new list, which keeps the recycler's
        // state.
        if (recyclerView == null) return;

        // Set up the adapter for the list.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614009531_e05da407db);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the position in the array.
        restoreListPosition();

        // Start the autoplay track, or the first track when requested.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean connectToService = playlist.isSameAs(audioService.getPlaylist());
                // Autoplay starts only when the service is stopped, or when it is paused on a
                // different list. This keeps a paused track of this list from being restarted.
                if (audioService.isStopped() ||
                        audioService.isPaused() && !connectToService) {
                    // Request autoplay.
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
                pendingPlaylistRefresh = false;
            } else if (pendingPlaylistRefresh) {
                boolean connectToService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        audioService.isPaused() && !connectToService) {
                    // Request playing from the beginning.
                    playTrackAt(0);
                }
                pendingPlaylistRefresh = false;
            }
        }
    }

    /**
     * Start playback of the specified track.
     * @param trackIndex The track index requested for playback.
     */
    private void playTrackAt(int trackIndex) {
        // Select the track in the playlist.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // Look up the audio item.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is read from the adapter, so the adapter must already hold this playlist.
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // Ask the audio service to play the track.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            trackTitleView = null;
            // The play intent doubles as the bind intent when the activity is not bound yet.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Start the service that sets the given track as ringtone/notification/alarm.
     * @param position The position of the item in the list to set as the given ringtone type.
     * @param type Ringtone audio type: 1 for ringtone, 2 for notification sound, and 4 for alarm sound.
     */
    private void setTrackAs(int position, int type) {
        // Check that external storage is mounted.
        if (!isExternalStorageMounted()) {
            // Checks run in this order: storage, playlist, item, live stream, phone. Each one
            // shows a message and stops.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Prevent tapping a menu option that is no longer valid.
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // Pass everything to the set ringtone service.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Return whether the device has phone capability.
     * @return True unless cell phone service is certainly not available.
     */
    private boolean hasPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony service counts as having a phone.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Return the external storage state.
     * @return True if external storage is mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Configure the name for the given ringtone type.
     * @param type Ringtone audio type: 1 for ringtone, 2 for notification sound, 4 for alarm sound.
     * @return The name of the type.
     */
    private String getRingtoneTypeName(int type) {
        int rId = -1;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                rId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                rId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                rId = R.string.alarm_sound;
                break;
            default:
                // Only types 1, 2 and 4 are named. Anything else throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(rId);
    }

    /**
     * Create the track info dialog or the track info progress dialog.
     * @param id The dialog id: 2 for track info, 3 for progress.
     * @return The created dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder.a().
                        setView(trackInfoView).
                        a(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Clear the flag to show the modal track info dialog.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Clear the flag to show the modal track info dialog.
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancel the running task if the user cancels the progress dialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            // Remove the progress dialog.
                            removeDialog(3);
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
     * On preparing the specified dialog, set the values.
     * @param id The dialog id: 2 for track info, 3 for progress.
     * @param dialog The dialog.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                final ScrollView scrollView;
                if (showingTrackInfo && trackInfoView != null) {
                    // Set the track title.
                    TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitle != null) {
                        trackTitle.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    // Show or hide the artist.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artist != null) artist.setVisibility(View.GONE);
                    }
                    // Show or hide the album.
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (album != null) album.setVisibility(View.GONE);
                    }
                    // Show or hide the year.
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (year != null) year.setVisibility(View.GONE);
                    }
                    // Show the Shoutcast info for streams.
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcast != null) shoutcast.setVisibility(View.GONE);
                    }
                    // Set the description.
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);

                            // Set the scroll y position after the view gets rendered.
                            scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so it runs after layout, when the restored
                                // offset can take effect.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (description != null) description.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                if (pendingTrackItem != null) {
                    AudioItem trackItem = pendingTrackItem;
                    // Start getting track info.
                    if (trackItem.type.isLiveStream()) {
                        // Stream info is fetched only for a URI other than the last bad one. A URI
                        // that failed before shows the empty info directly.
                        if (isNewBadHtml(trackItem.uri)) {
                            pendingTrackItem = trackItem;
                            Shoutcastradio_1614009531_e05da407db_StreamInfoListener resultsHandler =
                                    new Shoutcastradio_1614009531_e05da407db_StreamInfoListener(this, trackItem);
                            trackInfoTask = new StreamInfoTask(resultsHandler);
                            ((StreamInfoTask) trackInfoTask).execute(new String[]{trackItem.uri});
                        } else {
                            showTrackInfo(trackItem, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackItem = trackItem;
                        Shoutcastradio_1614009531_e05da407db_TrackInfoReceiver resultsHandler =
                                new Shoutcastradio_1614009531_e05da407db_TrackInfoReceiver(this, trackItem);

                        if (trackItem.isAsset()) {
                            // Show the track info for files in the assets folder.
                            trackInfoTask = new AssetInfoTask(resultsHandler);
                            try {
                                String assetPath = trackItem.uri;
                                String assetFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009531_e05da407db/radio_playlist_114";
                                // Asset paths are relative to the playlist folder when the
                                // playlist has one.
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    assetPath = assetFolder + "/" + assetPath;
                                }
                                ((AssetInfoTask) trackInfoTask).execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Shoutcastradio_1614009531_e05da407db_TrackInfoWithoutTags(this, trackItem));
                                }
                            }
                        } else {
                            trackInfoTask = new RemoteInfoTask(resultsHandler);
                            ((RemoteInfoTask) trackInfoTask).execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        // With no pending item, a posted closure handles the empty progress
                        // dialog, for example after a restore without a task.
                        mainHandler.post(new Shoutcastradio_1614009531_e05da407db_TrackInfoFailedToast(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Determine whether the audio service is using this activity's playlist.
     * @return True if the player is playing this activity's playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Return whether write settings permission is allowed to change system settings (Android 6.0 or above).
     * @return True if system settings write permission has been granted.
     */
    private boolean canWriteSettings() {
        boolean rc = true;
        // The write-settings permission exists only from API 23. Older versions always allow it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rc = Settings.System.canWrite(this);
        }
        return rc;
    }

    /**
     * Refresh the playback UI with current state.
     */
    @SuppressWarnings("deprecation")
    private void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            // Update the progress and track title.
            if (audioService.hasCurrentTrack()) {
                // Set the track title.
                if (trackTitleView == null) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                // Set the time text.
                int seekPosition = audioService.getCurrentPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }
                // Set the progress increment handler, if the track is playing.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // The one-second updater is started from here while playing.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                // Not prepared - display 0 as the seek position.
                setTimeText("0:00");
            }

            setPlayPauseVisibility(audioService.isPlaying());
        }
    }

    /**
     * Set the track title display text for the current track.
     * @param title The title to display for the current track.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Hide the progress of the Refresh menu item when not expanding the playlist.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Show the progress of the Refresh menu item, or remember to show it once the item is ready.
     */
    private void showRefreshAction() {
        boolean needSpinner = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            needSpinner = false;
        }
        // The spinner request is remembered until onCreateOptionsMenu finds the refresh item.
        progressWhenReady = needSpinner;
    }

    /**
     * Set the color scheme of the controls and the toolbar.
     * @param primaryColor The primary color to set, or -1.
     * @param statusBarColor The accent color to set, or -1.
     */
    @Override
    protected final void applyToolbarColors(int primaryColor, int statusBarColor) {
        if (primaryColor != -1) {
            // Configure the color for the background in the controls.
            controlsColor = primaryColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(controlsColor);
            }
        }
        applyToolbarColors(statusBarColor);
    }

    /**
     * Set the color scheme of the controls.
     * @param rgbColor The RGB color to set, or -1 to use the toolbar theme.
     */
    private void applyToolbarColors(int rgbColor) {
        // Set colors for use on the toolbar.
        if (rgbColor == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context bgColor = ThemeUtils.createThemedContext(this, toolbarTheme);
                rgbColor = ThemeUtils.getForegroundColor(bgColor);
                accentColor = rgbColor;
            }
        } else {
            accentColor = rgbColor;
        }
        // The alternate accent defaults to the accent and is changed only when a toolbar theme
        // exists.
        accentColorAlt = accentColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context bgColor = ThemeUtils.createThemedContext(this, toolbarTheme);
            int altColor = ThemeUtils.getSecondaryColor(bgColor, accentColor);
            accentColorAlt = altColor;
        }
        ImageView playButton2 = (ImageView) findViewById(R.id.play);
        if (playButton2 != null) {
            playButton2.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton2 = (ImageView) findViewById(R.id.pause);
        if (pauseButton2 != null) {
            pauseButton2.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView stopButton2 = (ImageView) findViewById(R.id.stop);
        if (stopButton2 != null) {
            stopButton2.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Handle the result from the write settings screen.
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            // Continue or drop the request depending on whether it was granted.
            boolean notExternal = canWriteSettings();
            if (notExternal) {
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    // This re-enters requestSetAudioAs, which may still need to ask for the
                    // storage permission before setting the track.
                    requestSetAudioAs(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Return the shared preferences of the audio activity.
     * @return The shared preferences.
     */
    private SharedPreferences getPrefs() {
        final String prefName = "com.bravetia.rusv.russianbible.app2021.AudioActivity";
        return getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Change the repeat mode in the audio service and the playlist, and save it.
     * @param repeatMode The repeat mode to set.
     * @param message A toast message to show when the mode is set.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // Communicate the repeat mode to the audio service.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        // Update the playlist with the new repeat mode.
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // Save the repeat mode in the preferences.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                prefsEditor.commit();
            }
        }

        // Show a toast message to the user.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Show a toast message at the bottom of the screen.
     * @param message The message to show.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // One toast is reused so quick mode changes replace the message instead of queuing
                // several toasts.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Restore the position of the list by reading the last saved position.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Save the position of the list, along with the player state and current track.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 (no fully visible row) is stored as 0.
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        prefsEditor.putString("playerState", playlist.playbackState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Change the shuffle mode of the playlists and save it.
     * @param shuffleMode The playlist mode to set.
     * @param message A toast message to show when the mode is set.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Change the playlist mode.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }

        // Show a toast message to the user.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Return the playlist mode.
     * @return The playlist mode.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode playlistMode = null;
        if (playlistMode == null) {
            playlistMode = playlist != null ? playlist.shuffleMode :
                    audioService != null ? audioService.getShuffleMode() :
                            Playlist.ShuffleMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    /**
     * The async task to sync the cache states with the playlist.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Shoutcastradio_1614009531_e05da407db activity;

        /**
         * Check the cache service for items to update in the playlist, and match the state of the current item to the audio service.
         * @param params The async task parameter.
         * @return True if any cache item was changed.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            Playlist adapterPlaylist = activity.playlist;
            boolean rc = false;
            if (adapterPlaylist != null && activity.audioCacheService != null) {
                boolean prefetch = CacheSettings.isCacheEnabled();
                boolean download = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // Get the current playing track.
                    boolean isPlayingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem playingItem = isPlayingThisPlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    // The loop stops early once the task is cancelled from onStop.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String itemPath = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(playingItem);
                            if (activity.audioCacheService.contains(itemPath)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemPath);
                                if (cacheItem.downloaded) {
                                    // Remove the downloaded file reference if prefetch is off or the file is gone.
                                    if (!(prefetch && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(itemPath, false);
                                        rc = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Only keep the cache item if prefetch is on and the file is still there.
                                    if (prefetch && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(itemPath, true);
                                    } else {
                                        activity.audioCacheService.setState(itemPath, CacheItem.CacheState.NONE);
                                    }
                                    rc = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items are requested again only while downloading is
                                // enabled.
                                if (download && cacheState == CacheItem.CacheState.QUEUED) {
                                    // Issue the download request again.
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                        (!isPlayingThisPlaylist || !isCurrentItem)) {
                                    // The cache item is not current, reset it to stopped.
                                    activity.audioCacheService.setState(itemPath, CacheItem.CacheState.STOPPED);
                                    rc = true;
                                }
                            }
                            if (isPlayingThisPlaylist && isCurrentItem) {
                                // Set the cached item to match the audio item state.
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // The current item is neither playing nor paused, so its cache
                                    // state is left unchanged.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setState(itemPath, newState);
                                rc = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the downloaded flags are reconciled, and
                    // playback states are untouched.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String itemPath = audioItem.uri;
                            if (activity.audioCacheService.contains(itemPath)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemPath);
                                if (cacheItem.downloaded) {
                                    if (prefetch && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(itemPath, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (prefetch && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(itemPath, true);
                                    } else {
                                        activity.audioCacheService.setState(itemPath, CacheItem.CacheState.NONE);
                                    }
                                }
                                rc = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return rc;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Once the background task completes, update the list view if anything has changed.
         * @param result The boolean result object.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            // The list is redrawn only when something changed and the task was not cancelled.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
