/*
 * Shows a playlist of audio tracks and live streams in a RecyclerView and drives playback through
 * a bound AudioService, sending it play, pause, stop, previous and next as service intents and
 * following its state through local broadcasts. The playlist is either built at once from resource
 * arrays or, when expandable, loaded, expanded and saved by the playlist manager service, whose
 * results come back as PLAYLIST_* broadcasts and replace the playlist field. The playlist,
 * audioService and the pending-permission pair are shared by the callbacks, receivers and menus.
 * onStart binds the service and registers the receivers, and onStop saves, unbinds, unregisters
 * and stops the timers. Track-info dialogs are filled by background fetch tasks, and tracks can be
 * set as system sounds once the settings and storage permissions are granted.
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

/**
 * Acts as the click listener for the control buttons and as the adapter's track-click and
 * track-menu listener, so a row tap arrives at onTrackClick and a long press at
 * onCreateTrackContextMenu.
 */
public class Shoutcastradio_1614009496_3447498f8c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of this activity asks the same AdHelper whether ads are shown.
     */
    private static AdHelper adController = new AdHelper();
    /**
     * Background colour for the music_controls layout, set only when applyToolbarColors receives a
     * dominant colour other than -1.
     */
    private int controlsColor;
    /**
     * Last text passed to setTitleText. It is saved in the bundle and compared with the no_track
     * string to decide whether a stopped state blanks the title.
     */
    private String statusText;
    /**
     * Obtained from the binder in onServiceConnected and cleared in onDestroy. Nearly every path
     * null-checks it because playback can be requested before the connection arrives.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Set only when cacheConnection connects. Each download, delete and cancel path checks it and,
     * when it is null, starts AudioCacheService with an intent instead of calling it.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background reconciliation of cache records. It is cancelled in onStop so it does not outlive
     * the visible activity.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState and reapplied by a
     * posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings are the text for dialog 2. fillTrackInfo writes them, the bundle
     * keeps them across recreation, and onPrepareDialog hides each section whose string is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is saved as GettingTrackInfo, so after recreation a
     * non-null value means the fetch was interrupted, and onCreate treats it like an open info
     * dialog.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info fetch. Cancelling the progress dialog or destroying the activity cancels it
     * with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI that the live-stream branch of onPrepareDialog compares with; a stream whose URI equals
     * it gets empty info without a fetch. Being volatile, a write from one thread is seen by reads
     * on another.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist goes through the manager service instead of the resource builder. It
     * decides whether onStop saves and onRestart reloads or expands.
     */
    private boolean playlistExpandable;
    /**
     * When set and no autoPlayTrack is waiting, the service connection or populateList starts
     * track 0. Both clear it after use.
     */
    private boolean autoPlayPending;
    /**
     * Set while the framework retains a non-configuration instance and cleared again in onPause.
     */
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The menu's refresh item, or null when the menu has not been built or has no refresh action.
     * startRefreshAnimation falls back to the progressAnimating flag while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh animation was asked for before the menu existed. onCreateOptionsMenu
     * starts the animation when it sees the flag, and the flag survives recreation through the
     * bundle.
     */
    private boolean progressAnimating;
    /**
     * Keeps the refresh item in the options menu. It is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog should be on screen. The dialog's dismiss and cancel
     * listeners clear it, and it is saved so a recreated activity can tell.
     */
    boolean showingTrackInfo;
    /**
     * Current playlist. It may be swapped for the service's instance when both name the same
     * playlist, or for the manager's playlist after a load or expand.
     */
    private Playlist playlist;
    private PlaylistLoader boundHelper;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Index passed to TrackLabels.getLabel when a share has no other text. It defaults from
     * TrackLabels.getDefaultIndex on the first onCreate.
     */
    int currentIndex = -1;
    /**
     * Together with pendingTrackIndex, remembers which sound type (1 ringtone, 2 notification, 3
     * alarm) and which track wait on a permission flow. Both go back to -1 once the flow finishes
     * or is refused.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing behind it.
     */
    private Toast toast = null;
    /**
     * Replaced in onCreate by applyAccentColor(-1) when the theme has a toolbar_theme attribute.
     */
    private int accentColor = 0xdfffffff;
    private int toolbarColor = 0xdfffffff;
    /**
     * With bindRequested, lets onStart issue at most one bindService until onStop unbinds;
     * bindRequested covers the gap before onServiceConnected sets serviceBound.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries in the menus. The
     * context-item handlers check them again, so hiding an entry also disables its action.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareContextMenu = true;
    private boolean showShareMenu = true;
    /**
     * Flipped on each blink tick so the time text alternates between shown and hidden.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Built during field initialisation on the thread that creates the activity, so runnables
     * posted to it run there and may touch views and dialogs.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. Whichever of
     * onServiceConnected and populateList runs with both playlist and service present consumes it
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Connection to AudioService. On connect it reconciles the playlists of the activity and the
     * service, then performs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            // The service comes through the binder's serviceReference, so it can be null; the
            // checks below allow for that.
            audioService = (AudioService) serviceBinder.serviceReference.get();
            serviceBound = true;

            // Runs before the playlist reconciliation; it returns early unless the service already
            // plays this playlist.
            updatePlaybackUi();

            // Blinking was stopped in onStop, so a service that is still paused on this playlist
            // restarts it here.
            if (audioService != null && isPlayingThisPlaylist()) {
                AudioService.PlaybackState playerState = audioService.getPlaybackState();
                if (playerState == AudioService.PlaybackState.Paused) {
                    startTitleBlink();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no tracks takes this playlist without starting playback. A
                // service already holding the same playlist keeps its own instance, which both
                // sides then share so the current index and state agree, and the adapter is
                // repointed to it.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // An explicit auto-play track wins over autoPlayPending; the return stops track 0
                // from also being started.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }

                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            cacheService = (AudioCacheService) serviceBinder.serviceReference.get();
            cacheBound = true;

            // Sets the cache's current file name, then passes this screen's own cache file to
            // mergeAndLoad.
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614009496_3447498f8c_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // boundHelper is dropped together with the cache connection.
            boundHelper = null;
        }
    };
    /**
     * Used while paused: each tick toggles the visibility of the current-time text so the stopped
     * position flashes. It does nothing until timeCurrentView has been looked up.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * Polls the service position once a second and reschedules itself only while isPlaying() is
     * true, so polling stops by itself on pause or stop. A position of -1 shows 0:00. It posts on
     * the seek bar when there is one and on the time view otherwise.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                } else {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Syncs title, time and buttons with the service, but only when the service plays this
     * playlist. The title is rewritten only when trackTitleView is null, which playTrack and
     * onStop force.
     */
    private void updatePlaybackUi() {
        if (audioService == null || !isPlayingThisPlaylist()) {
            return;
        }

        if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
                setTitleText(audioService.getNowPlayingText());
            }

            int position = audioService.getCurrentPosition();
            // -1 means the service has no position; for example 75000 becomes whatever
            // TimeFormatter makes of 75 seconds, and -1 becomes 0:00.
            setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

            if (audioService.isPlaying()) {
                if (timeCurrentView != null) {
                    // Removing before posting keeps a single pending poll, however often this
                    // method runs.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        } else {
            setTimeText("0:00");
        }

        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Static entry point that hands fetched stream info to the private showTrackInfo of the given
     * activity.
     */
    static void showStreamInfo(Shoutcastradio_1614009496_3447498f8c activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    @Override
    public void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) from a row that is being
        // removed, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);

        getEventName();
        getString(R.string.Shoutcastradio_1614009496_3447498f8c_activity_title);
    }

    @Override
    protected void applyToolbarColors(int dominantColor, int accentColor) {
        // -1 means no dominant colour, and the controls keep their current background. The accent
        // colour is applied in every case.
        if (dominantColor != -1) {
            controlsColor = dominantColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsColor);
            }
        }
        applyAccentColor(accentColor);
    }

    @Override
    protected String getActivityTypeName() {
        return "Radio";
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614009496_3447498f8c_activity_title);
    }

    @Override
    protected boolean shouldShowAds() {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);
    }

    /**
     * The code 50 is the one requestWriteSettingsPermission uses. The result code is ignored, and
     * canWriteSettings is queried again instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50: returning from the system "modify system settings" screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Storage permission comes next only when both halves of the pending request
                // survived; otherwise the pair is cleared.
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int viewId = view.getId();

        // Play hands this playlist to the service and starts the playlist's current index, or 0
        // with no playlist; player type 3 goes both on the service field and in the intent.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int currentTrackPos = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", currentTrackPos);
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(playIntent);

                getEventName();
                getString(R.string.Shoutcastradio_1614009496_3447498f8c_activity_title);
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (viewId == R.id.prev) {
            // When the service plays this playlist it moves the track itself. Otherwise only the
            // local selection moves and the list is redrawn, without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.moveToPrevious();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Two-way toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
            // The mode is read from the playlist, then the service, then defaults to SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = getDefaultShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode counts
            // as OFF, so the first tap still sets ONE_TRACK on the service and in preferences.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first; it is expected to set the content view, since the
        // findViewById calls below rely on the layout.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614009496_3447498f8c_activity_title);

        ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
        if (playerControls != null) {
            // The stub is swapped for radio_controls. With NO_ID as the inflated id, the inflated
            // root keeps whatever id its own layout gives it.
            playerControls.setLayoutResource(R.layout.radio_controls);
            playerControls.setInflatedId(View.NO_ID);
            if (playerControls.inflate() == null) {
                playerControls.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only if not already cached, and this activity becomes its click
        // listener, so onClick sees play, pause and stop.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // This local shadows the field. It also turns true when a fetch was pending, which the
        // load call below uses to pick its max age.
        boolean showingTrackInfo = false;

        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }

        // Restores dialog, fetch and refresh state, and puts the saved status text back into the
        // title at once.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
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
            if (statusText != null) {
                setTitleText(statusText);
            }

            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a rotation does not auto-play the track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is not already loading, an expandable playlist is requested with a
        // 86,400,000 ms (24 h) max age, or 0 while the info dialog was open or pending. A fixed
        // playlist is built from the resource arrays and shown at once.
        if (!Shoutcastradio_1614009496_3447498f8c_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009496_3447498f8c_track_types, R.array.Shoutcastradio_1614009496_3447498f8c_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!this.showingTrackInfo && !showingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009496_3447498f8c/radio_playlist_113";
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009496_3447498f8c_track_files, R.array.Shoutcastradio_1614009496_3447498f8c_track_titles,
                        R.array.Shoutcastradio_1614009496_3447498f8c_track_descriptions, R.array.Shoutcastradio_1614009496_3447498f8c_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getDefaultShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                populateList();
            }
        } else {
            // The manager is already busy and will report through a broadcast. The flags are
            // recomputed only on a fresh start, because a restored bundle already holds them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009496_3447498f8c_track_types, R.array.Shoutcastradio_1614009496_3447498f8c_track_files);
            }

            if (Shoutcastradio_1614009496_3447498f8c_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyAccentColor to take the foreground colour from the toolbar theme.
        applyAccentColor(-1);
    }

    /**
     * Managed dialogs: this builds dialog 2 (track info) and dialog 3 (progress while info loads)
     * once, and onPrepareDialog refreshes them each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // track info
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder a1 = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Dismissing or cancelling clears the flag, so a later recreation
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = a1.create();
                break;
            }

            // progress while the track info is fetched
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress stops the fetch and removes the dialog, so the
                        // next showDialog(3) creates a fresh one and onPrepareDialog starts a new
                        // fetch. Without a running task the cancel only closes the dialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        // Nothing is added for an out-of-range index. The group id of each entry encodes its
        // action and the item id carries the track index; onContextItemSelected decodes both.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }

        AudioItem audioItem = playlist.getItem(index);

        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs telephony, because setTrackAsSound refuses a ringtone on a
        // device without a phone.
        if (showRingtoneOption && hasTelephony()) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationOption) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmOption) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareContextMenu) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Removes share or refresh when they do not apply, and starts a refresh animation that was
     * asked for before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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

        // The inflater and menu go on to the base class's createOptionsMenu, whose result is
        // returned.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // A running fetch is cancelled so its callback does not reach a destroyed activity; the
        // service reference is dropped as well.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The item id is the track index, set in onCreateTrackContextMenu; -1 and unknown groups go to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        AudioItem audioItem;

        switch (item.getGroupId()) {
            // set as ringtone
            case 1: {
                // Sound entries need two grants on newer releases: writing system settings first,
                // then external storage. requestWriteSettingsPermission returns through
                // onActivityResult into requestStoragePermission.
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            }

            // set as notification sound
            case 2: {
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            }

            // set as alarm sound
            case 3: {
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            }

            // share
            case 4: {
                if (showShareContextMenu) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = buildNowPlayingText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                            }
                            // The text is shared as plain text through the system chooser.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
            }

            // track info
            case 6: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item is parked and dialog 3 shown; onPrepareDialog(3) then picks the
                        // fetcher and starts it.
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }

            // download, then play
            case 11: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    // Only downloadable items that are not live streams can be downloaded; other
                    // items fall through with nothing done.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from IdGenerator, so the
                        // platform does not match it with an earlier PendingIntent of the same
                        // action and reuse that one's extras.
                        int autoPlayRequestCode = IdGenerator.next();

                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;

                        Intent autoPlayIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        autoPlayIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                        autoPlayIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

                        if (currentPlaylist != null) {
                            autoPlayIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        // The intent carries the track index, player type, playlist id, manager
                        // prefix, the title when not empty, and a PendingIntent that loads the
                        // saved playlist file.
                        autoPlayIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009496_3447498f8c_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            autoPlayIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }

                        Intent playlistLoadIntent = Shoutcastradio_1614009496_3447498f8c_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614009496_3447498f8c_playlist.json");
                        autoPlayIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));

                        PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, autoPlayRequestCode, autoPlayIntent, 0);
                        // Without a PendingIntent the download is not started, and the item counts
                        // as handled.
                        if (autoPlayPendingIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }

                        // A bound cache service is called directly; otherwise a DOWNLOAD intent
                        // with the same URI, auto-play flag and PendingIntent is sent to
                        // AudioCacheService.
                        if (cacheService != null) {
                            cacheService.startDownload(audioItem.uri, false, true, autoPlayPendingIntent);
                        } else {
                            Intent queueIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                            queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);

                            startService(queueIntent);
                        }

                        getEventName();
                        getString(R.string.Shoutcastradio_1614009496_3447498f8c_activity_title);
                    }
                }
                break;
            }

            // download
            case 12: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Download without auto-play, by direct call when the cache is bound and
                        // by intent when it is not.
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);

                            startService(downloadIntent);
                        } else {
                            cacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            }

            // stop download
            case 13: {
                // Cancelling needs the bound cache service; no intent is sent when it is missing.
                if (playlist != null && cacheService != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }

            // play
            case 14:
            // Both groups start the chosen track.
            case 15: {
                playTrack(position);

                getEventName();
                getString(R.string.Shoutcastradio_1614009496_3447498f8c_activity_title);
                break;
            }

            // pause
            case 16: {
                // Pause acts only when the service plays this playlist and the chosen row is its
                // current track; other rows are ignored.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }

            // stop
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }

            // remove from cache, stopping playback first when it is the current track
            case 18: {
                // Resets the item's cache progress to 0. When the row is the track now playing,
                // playback stops first. The list is redrawn only if something changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(position), 0);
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
            }

            // delete download
            case 19: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Like a download, a delete goes straight to a bound cache service or by
                        // intent when none is bound.
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);

                            startService(deleteIntent);
                        } else {
                            cacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Items that set success return true here; the shuffle items leave it false and also reach the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        String text;
        String shareText = "";

        boolean success = false;

        switch (item.getItemId()) {
            case R.id.share:
                // Share text is built from what the service plays, for example listening_to with
                // "Song" plus a space and the item's URI when it can be shared. Without a current
                // track it falls back to the playlist's selected item, then to the label for
                // currentIndex.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    text = audioService.getNowPlayingText();
                    if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, text);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                success = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                success = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    success = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    success = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    success = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                success = true;
                break;

            // The scroll position is saved before expanding, so populateList can restore it when
            // the expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();

                getEventName();
                getString(R.string.Shoutcastradio_1614009496_3447498f8c_activity_title);
                success = true;
                break;

            default:
                break;
        }

        if (success) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scroll position, playback state and current index are written on every pause.
        saveListPosition();

        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each optional section (artist, album, year, stream details, description) is shown only
        // when its string is non-empty. For example, an empty artist hides its heading, rule and
        // text.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // restore the scroll position once the dialog is laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Picks a fetcher by item type. A live stream uses StreamInfoTask unless its URI
            // equals lastBadHtml, which shows empty info at once. An asset uses AssetInfoTask on
            // an opened file descriptor. Anything else uses RemoteInfoTask with the URI.
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (differsFromLastBadHtml(audioItem.uri)) {
                        pendingTrackItem = audioItem;
                        Shoutcastradio_1614009496_3447498f8c_StreamInfoListener callback = new Shoutcastradio_1614009496_3447498f8c_StreamInfoListener(this, audioItem);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                pendingTrackItem = audioItem;
                Shoutcastradio_1614009496_3447498f8c_TrackInfoReceiver callback = new Shoutcastradio_1614009496_3447498f8c_TrackInfoReceiver(this, audioItem);
                if (audioItem.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    trackInfoTask = task;
                    try {
                        String path = audioItem.uri;
                        String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009496_3447498f8c/radio_playlist_113";
                        // The asset path is folder plus a slash plus the item URI, for example
                        // "music" and "a.mp3" give "music/a.mp3"; a null or empty folder leaves
                        // the URI as it is.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        // When the asset cannot be opened, the pending state is cleared and the
                        // no-tags fallback is posted, so the progress dialog is not left waiting.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Shoutcastradio_1614009496_3447498f8c_TrackInfoWithoutTags(this, audioItem));
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(callback);
                trackInfoTask = task;
                task.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item, as when the dialog was shown with nothing to fetch, only a
            // failure toast is posted.
            if (mainHandler != null) {
                mainHandler.post(new Shoutcastradio_1614009496_3447498f8c_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code equals the pending sound type, set by requestStoragePermission. A grant
        // applies the remembered track, and every outcome clears the pending pair.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                // If request is cancelled, the result arrays are empty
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only managed playlists are refreshed. An EXPANDED status rebuilds from the sources; a
        // SAVED one reloads with the 24 h max age.
        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus playlistStatus = Shoutcastradio_1614009496_3447498f8c_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records that the framework is keeping this instance's state across a configuration
        // change.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The parcelled item lets onCreate see that a fetch was interrupted.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken from the live view only while the dialog is open; otherwise
        // the last stored value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is refreshed on every start, because it can change in preferences while
        // the screen is hidden.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding auto-creates the service, and the START intent tells it the player type.
        // bindRequested stops a second onStart from binding again before the connection comes
        // back.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startAudioIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            startAudioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(startAudioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if not already present, and onStop unregisters and
        // nulls it, so start-stop cycles never register twice.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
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
            IntentFilter playlistFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Shows the state right away when the service is still bound; otherwise the connection
        // callback does it.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A managed playlist is saved unless a save is already running.
        if (playlistExpandable && !Shoutcastradio_1614009496_3447498f8c_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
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
        stopTitleBlink();
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Nulling these forces fresh lookups; the null title view also makes updatePlaybackUi
        // rewrite the title next time.
        trackTitleView = null;
        seekBar = null;

        // Stops a refresh animation that may still be running, since broadcasts arriving after
        // onStop are no longer received.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the share line for a track. For example, title "T" with album "A" and year "Y" gives
     * "T (A, Y)", title "T" with artist "R" gives "T (R)", a shareable URI is appended after a
     * space, and a track without a title uses its URI. The result is always formatted into
     * listening_to.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";

        if (audioItem != null) {
            String title = audioItem.title;
            String album = audioItem.album;
            String artist = audioItem.artist;
            String year = audioItem.year;

            if (title != null && title.length() > 0) {
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    String albumInfo = title + " (";
                    if (hasAlbum) {
                        albumInfo += album;
                        if (hasArtist) {
                            albumInfo += ", " + artist;
                        }
                        if (hasYear) {
                            albumInfo += ", " + year;
                        }
                    } else if (hasArtist) {
                        albumInfo += artist;
                        if (hasYear) {
                            albumInfo += ", " + year;
                        }
                    } else if (hasYear) {
                        albumInfo += year;
                    }
                    albumInfo += ")";
                    title = albumInfo;
                }
                if (audioItem.hasShareableUri()) {
                    String podcastName = audioItem.uri;

                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += podcastName;
                }
                text = title;
            } else {
                String path = audioItem.uri;
                if (path != null && path.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * The playlist is published through setCurrentPlaylist before the SAVE intent starts, and the
     * file name goes in the intent.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009496_3447498f8c_PlaylistManager.class);
        saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009496_3447498f8c_playlist.json");
        Shoutcastradio_1614009496_3447498f8c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Fetch callbacks arrive through here. Clearing the task and pending item first stops a
     * recreation from starting the fetch again, and the dialog work is posted to the main handler
     * so it runs on the activity's thread.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog goes and the info dialog opens scrolled to the top.
                    removeDialog(3);
                    fillTrackInfo(audioItem, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadHtml(audioItem.uri);
                }
            });
        }
    }

    private void fillTrackInfo(AudioItem audioItem, ShoutcastInfo info) {
        String shoutcastText;
        // The empty() result is compared by identity. Real info puts the song title two line
        // separators under the item title, and lists online or offline (streamStatus != 0 means
        // online), current and unique listeners, peak, maximum and bitrate on separate lines.
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : audioItem.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.streamStatus != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are always emptied here, so onPrepareDialog hides those sections
        // for any fetched info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing and this playlist is
     * the service's, so playing=true on another playlist still shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False for a null or empty name or without a cache service; otherwise the name is resolved by
     * the cache service and checked on disk.
     */
    private boolean cacheFileExists(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * True for any non-null URL other than lastBadHtml; a null URL counts as matching.
     */
    private boolean differsFromLastBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    // Carries the current selection over to a freshly loaded playlist and hands it to the audio service.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // Work is needed only when the service's playlist differs from the current local
                // one. If the service's playlist is not the same as the new one either, the
                // service is left alone.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if its item is the one playing.
                    // Otherwise the playing item is looked up in the new playlist, first as an
                    // item, then by URI, and -1 if it is absent.
                    int selectedIndex = servicePlaylist.getCurrentIndex();
                    if (selectedIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            selectedIndex = newPlaylist.indexOf(currentItem);
                            if (selectedIndex == -1) {
                                selectedIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(selectedIndex)) {
                        newPlaylist.setCurrentIndex(selectedIndex);
                    }
                }
                // The new playlist takes the service's playback state, so rows show the right
                // icons after the swap.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Follows service broadcasts while the service plays this playlist and drops all others.
     * STATE_CHANGED must name a PlaybackState constant, since valueOf rejects any other string,
     * null included.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(stateName);

                switch (playerState) {
                    // Preparing shows pause, stops blinking and resets the position to zero before
                    // audio starts.
                    case Preparing: {
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();

                        if (seekBar != null) seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    }
                    // A stop clears the title unless it shows no_track, leaving an idle screen
                    // blank instead of naming the last track.
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }

                        break;
                    }
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;
                    }
                    default:
                        break;
                }

                // Every state change redraws the list, so the playing row's indicator follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the seek bar when there is one and always updates the time text.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    String time = TimeFormatter.format(seekPosition);
                    setTimeText(time);
                } else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    String time = TimeFormatter.format(seekPosition);
                    setTimeText(time);
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. While the service is stopped, a real title is
                // blanked when the current status is something other than no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTitleText(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTitleText(message);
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
     * Applies results from the playlist manager: a loaded or expanded playlist replaces the local
     * one, a load miss starts an expand, and an expand error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced. It is true when the service has
                // no playlist or shares the old one, and it stays false without a service, which
                // keeps the setPlaylist call below from running on null.
                boolean samePlaylist = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    samePlaylist = servicePlaylist == null || servicePlaylist.isSameAs(playlist);
                }

                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                // Read from the old playlist before the swap, so the user's shuffle choice carries
                // over; repeat always resets to OFF.
                Playlist.ShuffleMode shuffleMode = getDefaultShuffleMode();

                Playlist currentPlaylist = Shoutcastradio_1614009496_3447498f8c_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    populateList();
                    // A freshly loaded playlist is saved again, so the stored file matches the
                    // modes just applied.
                    savePlaylist();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()) {
                        AudioService.PlaybackState playerState = audioService.getPlaybackState();
                        if (playerState == AudioService.PlaybackState.Paused) {
                            startTitleBlink();
                        }
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A load miss falls back to building the playlist from its sources.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean samePlaylist = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    samePlaylist = servicePlaylist == null || servicePlaylist.isSameAs(playlist);
                }

                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getDefaultShuffleMode();

                Playlist currentPlaylist = Shoutcastradio_1614009496_3447498f8c_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    // No save here, because the expand request already asked for
                    // SAVE_AFTER_EXPANDING; the refresh animation stops whether or not a playlist
                    // arrived.
                    populateList();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusName == null) {
                    return;
                }

                // The status name must name a PlaylistStatus constant; only ERROR_EXPANDING is
                // acted on.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                        stopRefreshAnimation();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * In the background, reconciles each item's cache record with the files on disk and with the
     * player, and returns whether anything changed. activity must be assigned before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1614009496_3447498f8c activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // isCancelled is checked before each item, so a cancel in onStop ends the loop
                    // at the next item.
                    for (int j = 0; j < count && !isCancelled(); j++) {
                        AudioItem audioItem = activity.playlist.getItem(j);
                        if (audioItem != null) {
                            String path = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);

                            if (activity.cacheService.isCached(path)) {
                                CacheItem cacheItem = activity.cacheService.getItem(path);
                                // A record marked downloaded whose file is gone, or with caching
                                // disabled, is unmarked. A DOWNLOADED state without the flag is
                                // flagged when the file exists and reset to NONE when it does not.
                                if (cacheItem.downloaded) {
                                    boolean isCached = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);
                                    if (!isCached) {
                                        activity.cacheService.setDownloaded(path, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);
                                    if (isCached) {
                                        activity.cacheService.setDownloaded(path, true);
                                    } else {
                                        activity.cacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a queued downloadable item that is not a
                                // stream is downloaded. A PLAYING or STREAMING record that is not
                                // the current track of this playlist becomes STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.cacheService.download(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isCurrent)) {
                                    activity.cacheService.setState(path, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (samePlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(path, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(path, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(path, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; player states are left as they
                    // are.
                    int count = activity.playlist.size();
                    for (int j = 0; j < count && !isCancelled(); j++) {
                        AudioItem audioItem = activity.playlist.getItem(j);
                        if (audioItem != null) {
                            String path = audioItem.uri;
                            if (activity.cacheService.isCached(path)) {
                                CacheItem cacheItem = activity.cacheService.getItem(path);
                                if (cacheItem.downloaded) {
                                    boolean isCached = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);
                                    if (!isCached) {
                                        activity.cacheService.setDownloaded(path, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);
                                    if (isCached) {
                                        activity.cacheService.setDownloaded(path, true);
                                    } else {
                                        activity.cacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;

            // A cancelled task or an unchanged cache leaves the list as it is.
            if ((!isCancelled()) && (changed) && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Seeds the manager with an empty playlist carrying the asset folder, modes and owner, then
     * asks it to fill that from the four resource arrays and save to the JSON file. The result
     * arrives as PLAYLIST_EXPANDED, and the refresh animation runs until then.
     */
    void expandPlaylist() {
        final Intent playlistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009496_3447498f8c_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009496_3447498f8c/radio_playlist_113";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getDefaultShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1614009496_3447498f8c_PlaylistManager.setCurrentPlaylist(builder.build());
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009496_3447498f8c_track_files);
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009496_3447498f8c_track_titles);
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009496_3447498f8c_track_descriptions);
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009496_3447498f8c_track_types);
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009496_3447498f8c_playlist.json");
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(playlistIntent);

        startRefreshAnimation();
    }

    /**
     * Asks the manager for the saved file, accepting it only up to the given age. The answer
     * arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an expand.
     */
    void loadPlaylist(long maxAgeMillisecs) {
        final Intent playlistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009496_3447498f8c_PlaylistManager.class);
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009496_3447498f8c_playlist.json");
        playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(playlistIntent);
    }

    /**
     * -1 takes the accent from the toolbar theme's foreground; without that theme attribute the
     * previous accent stays. toolbarColor becomes the theme's secondary colour for the accent, and
     * the accent tints play, pause, stop and the title and time text.
     */
    private void applyAccentColor(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                Context themeStyle = ThemeUtils.createThemedContext(this, themeResId);
                color = ThemeUtils.getForegroundColor(themeStyle);
                this.accentColor = color;
            }
        } else {
            this.accentColor = color;
        }

        this.toolbarColor = this.accentColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            Context themeStyle = ThemeUtils.createThemedContext(this, themeResId);
            this.toolbarColor = ThemeUtils.getSecondaryColor(themeStyle, this.accentColor);
        }

        ImageView imageView;

        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Precedence: the local playlist's mode, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getDefaultShuffleMode() {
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
     * Applies the mode to both the local and the service playlist and stores its enum name under
     * PLAYLIST_MODE. commit writes synchronously, and a null or empty message shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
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
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Always OFF, so a loaded or expanded playlist starts without repeat whatever REPEAT_MODE
     * holds.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Sets the mode on the service and the local playlist, then stores its enum name under
     * REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Selects the track, then starts it only when the adapter has an item at that position and the
     * service exists; otherwise only the selection changes. When not bound, it also binds with the
     * play intent and leaves the UI update to onServiceConnected.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Forces updatePlaybackUi to take the new now-playing text.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    private void setTitleText(String text) {
        // Stored even when the view is missing, so the text survives in the bundle.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void setTimeText(String text) {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Also looks up the seek bar, which onStop clears.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void startTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    private void stopTitleBlink() {
        if (titleBlinker != null && timeCurrentView != null) {
            // Stopping puts the time text back on screen, so a pause never leaves it hidden. It
            // acts only once the view has been looked up.
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the menu ready, the refresh item's action view is expanded. Otherwise progressAnimating
     * records the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // the menu is not created yet; start once it is
            pending = true;
        }
        progressAnimating = pending;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressAnimating = false;
    }

    /**
     * Gives "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * A named preferences file for the shuffle and repeat modes, separate from the per-activity
     * file used by saveListPosition.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Remembers the request. Confirming opens the system's modify-settings screen for this package
     * with request code 50, which onActivityResult resumes; refusing or cancelling clears the
     * pair.
     */
    private void requestWriteSettingsPermission(int requestType, int position) {
        pendingRequestType = requestType;
        pendingTrackIndex = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                permissionIntent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(permissionIntent, 50);
                                break;
                            }
                            default: {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Three paths: explain first when the platform suggests it, request directly otherwise, or
     * apply at once when already granted. The request code is the sound type, so
     * onRequestPermissionsResult knows which sound to set.
     */
    private void requestStoragePermission(int requestType, int position) {
        pendingRequestType = requestType;
        pendingTrackIndex = position;

        // Check write permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614009496_3447498f8c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    }
                                    default: {
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        } else {
            // Permission has already been granted
            switch (requestType) {
                case 1: {
                    setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case 2: {
                    setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case 3: {
                    setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                }

                default:
                    break;
            }

            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The same listener goes to a and b; the listeners here act only on BUTTON_POSITIVE and treat
     * any other which value as a refusal.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * telephony for ringtones. Each failure shows a toast and returns, and only then does
     * SetRingtoneService get the item, folder and type.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = null;
        if (playlist.isValidIndex(trackIndex)) {
            audioItem = playlist.getItem(trackIndex);
        }

        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony()) {
            if (soundType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
        }

        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
        setRingtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
        setRingtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
        setRingtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(setRingtoneIntent);
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony, so ringtone entries stay available.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private boolean canWriteSettings() {
        // Below API 23 writing system settings has no runtime check, so the answer is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private boolean isPlayingThisPlaylist() {
        // Compares playlist identity, not instance, through isSameAs.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }

            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
        }
        // Only the three RingtoneManager types used in this class have names; any other value
        // throws.
        throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
    }

    void saveListPosition() {
        if (layoutManager != null) {
            // Saves the first fully visible row, or 0 when none is; the player state name and
            // current index are stored with it.
            int firstTrackInView = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstTrackInView == RecyclerView.NO_POSITION) {
                firstTrackInView = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", firstTrackInView);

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
     * Scrolls back to the saved row, 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

    }

    /**
     * Creates the adapter the first time and repoints it afterwards, then restores the scroll.
     * Auto-play starts only if the service is stopped, or paused on another playlist; for example
     * autoPlayTrack 2 with the service paused on this playlist plays nothing but is still
     * consumed.
     */
    private void populateList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009496_3447498f8c));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist == null || audioService == null) {
            return;
        }

        boolean samePlaylist;

        if (autoPlayTrack >= 0) {
            samePlaylist = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && (!samePlaylist))) {
                playTrack(autoPlayTrack);
            }

            autoPlayTrack = -1;
        } else {
            // Without a pending auto-play, nothing else happens here.
            if (!autoPlayPending) {
                return;
            }

            samePlaylist = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && (!samePlaylist))) {
                playTrack(0);
            }
        }

        autoPlayPending = false;
    }
}
