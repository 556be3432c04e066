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

public class Shoutcastradio_1614009717_6a4b595020 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean debugEnabled = true;
    /**
     * Prefix of the asset folder, playlist file name, cache file name and the PlaylistManager
     * command and broadcast action strings below, which ties all of them to this class's name.
     */
    private static final String MAGICKEY_PREFIX = "Shoutcastradio_1614009717_6a4b595020";
    /**
     * Asset folder given to every playlist built here, and the base path used when opening an
     * asset track for its info while no playlist is loaded.
     */
    private static final String PLAYLIST_ID = MAGICKEY_PREFIX + "/radio_playlist_121";
    /**
     * File name the PlaylistManager service is told to load from, save to and save into after
     * expanding; the same name is used for all three so a saved playlist is the one later loaded.
     */
    private static final String PLAYLIST_FILENAME = MAGICKEY_PREFIX + "_playlist.json";
    /**
     * On cache service connection the cache is merged and loaded from CACHE_FILENAME, while
     * AUDIOCACHE_FILENAME is set as its current name.
     */
    private static final String CACHE_FILENAME = MAGICKEY_PREFIX + "_cache.dat";
    private static final String AUDIOCACHE_FILENAME = "audio_cache.dat";
    /**
     * These three values serve both as pendingPermissionType and as the request code passed to
     * requestPermissions, so onRequestPermissionsResult can tell from the code alone which sound
     * type to set.
     */
    private static final int STORAGE_PERMISSION_RINGTONE = 1;
    private static final int STORAGE_PERMISSION_NOTIFICATION_SOUND = 2;
    private static final int STORAGE_PERMISSION_ALARM_SOUND = 3;
    /**
     * Request code of the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone or sound request.
     */
    private static final int MANAGE_WRITE_SETTINGS = 50;
    /**
     * Keys in the activity's private preferences written by saveScrollPosition;
     * restoreScrollPosition reads back only the list index.
     */
    private static final String PREF_LISTINDEX = "listIndex";
    private static final String PREF_PLAYERSTATE = "playerState";
    private static final String PREF_CURRENTTRACK = "currentTrack";
    private static final String KEY_TITLE = "com.bravetia.rusv.russianbible.app2021.extra.TITLE";
    private static final String KEY_TRACK_INDEX = "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX";
    private static final String KEY_PLAYER_TYPE = "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE";
    private static final String KEY_FROM_NOTIFICATION = "fromNotification";
    private static final String KEY_AUTOPLAY_TRACK = "AutoPlayTrack";
    /**
     * Actions of intents started on the PlaylistManager service; replies arrive as local
     * broadcasts whose actions are PLAYLIST_BROADCAST_PREFIX followed by a suffix such as
     * PLAYLIST_LOADED, which onStart registers for.
     */
    private static final String CMD_EXPAND = "com.bravetia.rusv.russianbible.app2021." + MAGICKEY_PREFIX + ".PlaylistManager.action.EXPAND";
    private static final String CMD_SAVE = "com.bravetia.rusv.russianbible.app2021." + MAGICKEY_PREFIX + ".PlaylistManager.action.SAVE";
    private static final String CMD_LOAD = "com.bravetia.rusv.russianbible.app2021." + MAGICKEY_PREFIX + ".PlaylistManager.action.LOAD";
    private static final String PLAYLIST_BROADCAST_PREFIX = "com.bravetia.rusv.russianbible.app2021." + MAGICKEY_PREFIX + ".PlaylistManager.broadcast.";
    /**
     * Extra keys carried by the PlaylistManager intents: the playlist file, the four resource
     * array ids used for expansion, the save-after-expanding flag and the maximum age passed on
     * load.
     */
    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    private static final String KEY_FROM_URI = "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI";
    private static final String KEY_AUTOPLAY = "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY";
    private static final String KEY_AUTOPLAY_INTENT = "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT";

    /**
     * Lower-cases the type name and appends a suffix, giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    private int backgroundColor;
    /**
     * Stays -1 until onCreate picks the default from TrackLabels; the share actions use it to get
     * a fallback label when no now-playing text can be built.
     */
    int themeIndex = -1;
    private PlaylistLoader pendingLoader;
    private LocalBroadcastManager localBroadcastManager;
    private boolean cacheServiceBound;

    private String statusText;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Toast toast = null;

    /**
     * Starting colour kept until applyThemeColors finds one, either passed in or read from the
     * toolbar theme; applyThemeColors then derives toolbarAccentColor from it.
     */
    private int toolbarColor = -536870913;
    private int toolbarAccentColor = -536870913;

    /**
     * serviceBound is true only between onServiceConnected and unbind or disconnect; bindRequested
     * stays true from the bindService call onward so onStart does not bind twice while a
     * connection is still pending, and onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * The three sound flags start false, so the ringtone, notification and alarm entries are
     * neither added to the context menu nor acted on unless set true; sharing is on by default in
     * both the options and context menus.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareOptionVisible = true;
    private boolean contextShareEnabled = true;

    /**
     * Flipped on each blinker tick; the tick shows the time view when it is true and hides it when
     * false.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation read once in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Layout of the track info dialog, inflated when dialog 2 is first created and filled from the
     * trackInfo fields in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Contents of the track info dialog; they are saved in the instance state bundle so the dialog
     * can be refilled after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info is being fetched while the progress dialog is up; saved in the bundle so a
     * recreated activity still has it when the progress dialog is prepared again.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream URL in isNewBadHtml; when the URL equals it, the stream-info fetch is
     * skipped and an empty ShoutcastInfo is shown instead. Declared volatile so a write from
     * another thread is seen by the UI thread.
     */
    volatile String lastBad7Html;

    /**
     * playlistIsExpandable chooses the PlaylistManager path over building from resources;
     * needRefreshAction keeps the refresh menu item; progressStartPending records that the refresh
     * progress should show once the menu exists. All three survive recreation through the bundle.
     */
    private boolean playlistIsExpandable;
    private boolean startPlaybackPending;
    /**
     * Set while the activity is being retained for a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingInstance;
    private boolean progressStartPending;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * The activity's playlist; after the service connects it may be the very same object as the
     * service's playlist, so index and state changes through either are shared.
     */
    private Playlist playlist;


    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background cache reconciliation task, cancelled in onStop if still set.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * True while the track info dialog is meant to be shown; cleared when the dialog is closed or
     * cancelled, and used in onCreate to pick the load age.
     */
    boolean showingTrackInfo;

    /**
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Track to start once both the playlist and the service are ready; read from the launch intent
     * on a fresh start and reset to -1 after the first attempt to play it.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Receives the playback service binder; everything that needs a live service (adopting
     * playlists, pending autoplay, blinking while paused) is done here because the service may
     * connect after onCreate and onStart have already run.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds the service through a reference, so get() may return null; the code
            // below checks audioService before using it, and updatePlaybackUi checks it too.
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceReference.get();
            serviceBound = true;
            updatePlaybackUi();

            // Starts the blinker when the screen comes back to paused playback of this playlist,
            // matching what the Paused broadcast does while the activity is running.
            if (audioService != null && isPlaylistActive()) {
                AudioService.PlaybackState playerState = audioService.getPlaybackState();

                if (playerState == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {

                Playlist servicePlaylist = audioService.getPlaylist();

                // An empty service takes this playlist; a service already holding the same
                // playlist is kept and its instance adopted here and in the adapter, so the list
                // shows the service's current index and state. A service playing some other
                // playlist is left untouched.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit autoplay index wins over a generic start request; both are cleared
                // after one attempt so a reconnect does not restart playback.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    startPlaybackPending = false;
                }
                else {
                    if (startPlaybackPending) {
                        playTrack(0);
                        startPlaybackPending = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * When bound, hands the cache service its current name and merges and loads the stored cache
     * file; pendingLoader is cleared on disconnect.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentName(AUDIOCACHE_FILENAME);
            audioCacheService.mergeAndLoad(CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingLoader = null;
        }
    };

    // Toggles the elapsed time view to make it blink while paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick alternates the elapsed time view between visible and invisible, so a
            // steady tick rate makes the time flash while playback is paused.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service for the playback position and shows it, then reposts itself after 1000 ms
     * only while the service reports playing, so the chain ends by itself on pause or stop and
     * updatePlaybackUi restarts it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();

                    // A position of -1 means the service has none; the seek bar is still given
                    // that value but the text falls back to "0:00".
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }

                // Without a seek bar the same update goes to the time text only, and the repost
                // uses the time view as its handler.
                int seekPosition = audioService.getCurrentPosition();

                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    @Override
    protected void setContentLayout() {
        setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.audio_main);
    }

    @Override
    protected boolean shouldShowAds() {
        // Ads depend on adHelper's check for this activity with the fixed argument "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    public void loadAds() {
        // Lets the base class load first, then loads a banner into the content ad layout.
        super.loadAds();
        final LinearLayout adLayout = (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);
    }


    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614009717_6a4b595020_activity_title);
    }

    @Override
    protected String getActivityTypeName() {
        return "Radio";
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(com.bravetia.rusv.russianbible.app2021.R.array.activity_000_classes);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void applyToolbarColors(int colorBackground, int colorAccent) {

        if (colorBackground != -1) {
            backgroundColor = colorBackground;
            LinearLayout musicControls = (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColors(colorAccent);
    }

    /**
     * Resolves the foreground colour (passed in, or read from the toolbar theme when -1) and the
     * accent derived from it, then tints the play, pause and stop icons and colours the title and
     * time text. For example, passing -1 with no toolbar theme attribute leaves toolbarColor at
     * its starting value.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            // Theme resource 0 means the attribute is missing, in which case toolbarColor is left
            // unchanged.
            int themeResId = ThemeUtils.getAttributeResourceId(this, com.bravetia.rusv.russianbible.app2021.R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeResId));
                toolbarColor = color;
            }
        }
        else {
            toolbarColor = color;
        }

        toolbarAccentColor = toolbarColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, com.bravetia.rusv.russianbible.app2021.R.attr.toolbar_theme);
        if (themeResId != 0) {
            toolbarAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeResId), toolbarColor);
        }

        ImageView playView = (ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        if (playView != null) {
            playView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(toolbarColor);
        }
        TextView timeView = (TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(toolbarColor);
        }
        ImageView stopView = (ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009717_6a4b595020_activity_title);

        // The controls are swapped in from a ViewStub; setting NO_ID as the inflated id keeps the
        // id from the inflated layout itself. A stub missing from the layout is simply skipped.
        ViewStub stub = (ViewStub) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.bravetia.rusv.russianbible.app2021.R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only if not already known; each one that exists gets this activity
        // as its click listener.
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

        boolean restoringTrackInfo;

        // restoringTrackInfo is true when the info dialog was showing or its info was still being
        // fetched; it forces a zero maximum age on the playlist load below.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBad7Html = bundle.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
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
            // The saved title is shown again at once, before the service reconnects and reports
            // its own text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressStartPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not replay an
        // autoplay request that was already handled.
        if (intent != null && bundle == null) {
            autoPlayTrackIndex = intent.getIntExtra(KEY_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra(KEY_FROM_NOTIFICATION, false);
        }

        startPlaybackPending = false;

        // When the manager is not already loading, the playlist source is decided now; otherwise a
        // load started earlier is still running and its broadcast will deliver the playlist.
        if (!Shoutcastradio_1614009717_6a4b595020_PlaylistManager.isBusyLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_types,
                    com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Asks the manager to load the saved playlist file with a maximum age of 86400000
                // ms, or with 0 when the track info dialog is showing or being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // using the stored shuffle mode and repeat off, and shown straight away.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = PLAYLIST_ID;
                Playlist.PlaylistBuilder filledBuilder = builder.loadFromResources(this,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_files,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_titles,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_descriptions,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_types);
                filledBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                filledBuilder.shuffleMode = getPlaylistMode();
                filledBuilder.repeatMode = Playlist.RepeatMode.OFF;
                filledBuilder.ownerClassName = getClass().getName();
                playlist = filledBuilder.build();
                refreshAdapter();
            }
        }
        else {
            // While the manager is busy, the expandable flags are worked out only on a fresh
            // start, since a recreated activity already has them from the bundle.
            if (bundle == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_types,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_files);
            }

            // If the running job is an expansion, the refresh progress is shown, or marked pending
            // until the menu exists.
            if (Shoutcastradio_1614009717_6a4b595020_PlaylistManager.isExpanding(this)) {
                startRefreshAction();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }

        // Passing -1 makes the icons and text take their colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Fills the trackInfo fields from the item and any stream status, then shows dialog 2 in place
     * of the progress dialog. The work is posted to the handler, which was created with the
     * activity on the main thread, so the dialog calls run there whatever thread reports the
     * result.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    // Stream status is used only when info is present and is not the empty
                    // instance; otherwise only the item title and description are shown.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");

                        // With a song title the dialog title becomes the item title, a blank line,
                        // then the song; for example "Station" and "Song" give "Station", an empty
                        // line, "Song".
                        if (shoutcastInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title +
                                    lineSeparator +
                                    lineSeparator +
                                    shoutcastInfo.getSongTitle();
                        }
                        else {
                            trackInfoTitle = item.title;
                        }

                        // Builds five lines joined by the line separator: online or offline
                        // (online when streamStatus is nonzero), current and unique listeners,
                        // peak listeners, max listeners and bitrate.
                        trackInfoShoutcast = getString(shoutcastInfo.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) +
                                lineSeparator +
                                getString(R.string.metadata_current_listeners,
                                        shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) +
                                lineSeparator +
                                getString(R.string.metadata_peak_listeners,
                                        shoutcastInfo.peakListeners) +
                                lineSeparator +
                                getString(R.string.metadata_max_listeners,
                                        shoutcastInfo.maxListeners) +
                                lineSeparator +
                                getString(R.string.metadata_bitrate,
                                        shoutcastInfo.bitrate);
                    }
                    else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always blank for this screen, so onPrepareDialog
                    // hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Scroll is reset to the top for freshly fetched info; only a restored dialog
                    // reuses a saved scroll offset.
                    showDialog(2);
                }
            });
        }
    }

    /**
     * Static entry point through which the stream info listener hands its result back to the
     * activity.
     */
    static void showStreamInfo(Shoutcastradio_1614009717_6a4b595020 activity, AudioItem item, ShoutcastInfo shoutcastInfo) {
        activity.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public void onTrackClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        final String eventLabel = getString(R.string.Shoutcastradio_1614009717_6a4b595020_activity_title);

    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, as reported by hasTelephony.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_alarm_sound);
            }

            if (contextShareEnabled) {
                menu.add(4, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Refreshes the title, elapsed time, progress polling and play/pause buttons from the service,
     * but only when the service is playing this activity's playlist.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                // A null title view means the title has not been set since playTrack or onStop
                // cleared the reference, so it is taken from the service now.
                if (trackTitleView == null) {
                    String currentTrack = audioService.getNowPlayingText();
                    setTrackTitle(currentTrack);
                }

                int seekPosition = audioService.getCurrentPosition();
                String elapsedText;

                if (seekPosition != -1) {
                    elapsedText = TimeFormatter.format(seekPosition);
                }
                else {
                    elapsedText = "0:00";
                }

                setTimeText(elapsedText);

                // Removing before posting keeps a single polling chain running even when this
                // method is called repeatedly.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void savePlaylist() {
        // The playlist is handed over through the manager's static setter before the save service
        // starts, so it must be set first for the service to find it.
        final Intent saveIntent = new Intent(CMD_SAVE, null, this, Shoutcastradio_1614009717_6a4b595020_PlaylistManager.class);
        saveIntent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        Shoutcastradio_1614009717_6a4b595020_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds share text from an item. A title with extras becomes "title (artist, album, year)",
     * listing only the parts present; for example title "Hymn", no artist, album "Psalms", year
     * "1999" gives "Hymn (Psalms, 1999)". A shareable uri is appended after a space.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";

        if (audioItem != null) {
            String title = audioItem.title;

            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    String parenthetical = title + " (";

                    if (haveArtist) {
                        parenthetical += artist;

                        if (haveAlbum) {
                            parenthetical += ", " + album;
                        }

                        if (haveYear) {
                            parenthetical += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        parenthetical += album;

                        if (haveYear) {
                            parenthetical += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        parenthetical += year;
                    }

                    parenthetical += ")";
                    title = parenthetical;
                }

                if (audioItem.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += audioItem.uri;
                }

                nowPlaying = title;
            }
            else {
                String audioTitle = audioItem.uri;

                if (audioTitle != null && audioTitle.length() > 0) {
                    nowPlaying = audioItem.uri;
                }
            }
        }

        // The result is always wrapped in the listening_to format, even when empty, so it is never
        // zero length and a caller's length check on it does not trigger.
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Starts the manager's load command for the playlist file with the given maximum age; the
     * outcome arrives later as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        Intent intent = new Intent(Shoutcastradio_1614009717_6a4b595020.CMD_LOAD, null, this, Shoutcastradio_1614009717_6a4b595020_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Applies the mode to this playlist and to the service's playlist (which may be the same
     * object), stores its name under PLAYLIST_MODE and toasts the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Same pattern as setShuffleMode, but the service is told through setRepeatMode and the name
     * is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Reuses one Toast so rapid calls replace the shown text instead of stacking several toasts;
     * null or empty messages are ignored.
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
     * The same listener is attached through both builder calls, and it tells the buttons apart by
     * the which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener decisionListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .a(decisionListener)
                .b(decisionListener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * Sound type and track position waiting on a permission or settings result; -1 in either means
     * nothing is pending, and every outcome path resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionPosition = -1;


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2: // Track info dialog
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated without a parent because the dialog supplies its own window.
                trackInfoView = factory.inflate(com.bravetia.rusv.russianbible.app2021.R.layout.audio_track_info, null);
                AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this)
                        .a()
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
                        });
                dialog = infoBuilder.create();
                break;
            case 3: // "Getting track info" progress dialog
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // Cancelling the progress dialog stops the fetch and forgets its item so a
                        // late result is not shown; removeDialog drops the cached dialog so the
                        // next showDialog(3) creates it anew.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The "Track info" dialog, populate it with the track info
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.title_text);

                if (text != null) {
                    // An empty or missing title falls back to the track_has_no_title string.
                    text.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View textHeader = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_heading);
                View textSpacer = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.VISIBLE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.GONE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textHeader = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_heading);
                textSpacer = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_line);
                text = (TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.VISIBLE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.GONE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textHeader = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_heading);
                textSpacer = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_line);
                text = (TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.VISIBLE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.GONE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textHeader = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_heading);
                textSpacer = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.VISIBLE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.GONE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textHeader = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_heading);
                textSpacer = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_line);
                text = (TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.VISIBLE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // Scrolling is posted so it runs after the description text has been laid
                        // out; scrolling at once would be clamped against the old content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (textHeader != null) {
                        textHeader.setVisibility(View.GONE);
                    }

                    if (textSpacer != null) {
                        textSpacer.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // The "Getting track info" dialog, fetch the info for the pending item in the background
            AudioItem itemToQuery = pendingTrackInfoItem;

            if (itemToQuery != null) {
                // Live streams are queried for stream status; other items are read for their tags,
                // either from an asset file or from their uri.
                boolean isStreaming = itemToQuery.type.isLiveStream();

                if (isStreaming) {
                    String streamUrl = itemToQuery.uri;

                    // A stream whose URL matches lastBad7Html (or is null) skips the network query
                    // and shows the item with empty stream info.
                    if (isNewBadHtml(streamUrl)) {
                        pendingTrackInfoItem = itemToQuery;
                        Shoutcastradio_1614009717_6a4b595020_StreamInfoListener callback = new Shoutcastradio_1614009717_6a4b595020_StreamInfoListener(this, itemToQuery);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(streamUrl);
                    }
                    else {
                        showTrackInfo(itemToQuery, ShoutcastInfo.empty());
                    }
                }
                else {
                    pendingTrackInfoItem = itemToQuery;
                    Shoutcastradio_1614009717_6a4b595020_TrackInfoReceiver callback = new Shoutcastradio_1614009717_6a4b595020_TrackInfoReceiver(this, itemToQuery);

                    // Asset paths are prefixed with the playlist's asset folder, or with
                    // PLAYLIST_ID when no playlist is loaded; for example folder "f" and uri
                    // "a.mp3" open "f/a.mp3". An empty folder leaves the uri as it is.
                    if (itemToQuery.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(callback);
                        trackInfoTask = infoTask;

                        try {
                            String assetPath = itemToQuery.uri;
                            String basePath = playlist != null ? playlist.assetFolder : PLAYLIST_ID;

                            if (basePath != null && !"".equals(basePath)) {
                                assetPath = basePath + "/" + assetPath;
                            }

                            AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
                            infoTask.execute(assetFd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614009717_6a4b595020_TrackInfoWithoutTags(this, itemToQuery));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask infoTask = new RemoteInfoTask(callback);
                        trackInfoTask = infoTask;
                        String assetPath = itemToQuery.uri;
                        infoTask.execute(assetPath);
                    }
                }
            }
            else if (handler != null) {
                handler.post(new Shoutcastradio_1614009717_6a4b595020_TrackInfoFailedToast(this));
            }
        }
    }

    /**
     * True only for a non-null URL that differs from lastBad7Html.
     */
    private boolean isNewBadHtml(String html) {
        return (html != null && !html.equals(lastBad7Html));
    }

    /**
     * Records the request, then either asks for external storage write permission (explaining
     * first when Android suggests a rationale) or, if already granted, sets the sound at once. The
     * type value doubles as the request code so the result callback can finish the job.
     */
    private void requestStoragePermissionAndSet(int type, int trackIndex) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        pendingPermissionType = type;
        pendingPermissionPosition = trackIndex;
        int permissionState = ContextCompat.checkSelfPermission(this, permission);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog's positive button goes on to request the permission; negative
            // or cancel drop the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(
                        getString(com.bravetia.rusv.russianbible.app2021.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614009717_6a4b595020.this,
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionPosition = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(Shoutcastradio_1614009717_6a4b595020.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType);
            }
        }
        else {
            // Maps the request type to the RingtoneManager type; an unknown type sets nothing but
            // still clears the pending values.
            switch (type) {
                case STORAGE_PERMISSION_RINGTONE:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case STORAGE_PERMISSION_NOTIFICATION_SOUND:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case STORAGE_PERMISSION_ALARM_SOUND:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionPosition = -1;
        }
    }

    private boolean canWriteSettings() {
        // The Settings.System.canWrite() method, was added in version 23
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Asks the user, through a confirmation dialog, to allow this app to modify system settings;
     * agreeing opens the system screen for this package with request code MANAGE_WRITE_SETTINGS,
     * and onActivityResult resumes the pending request.
     */
    private void onToolbarColorChanged(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingPermissionPosition = trackIndex;
        showConfirmDialog(
                getString(com.bravetia.rusv.russianbible.app2021.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, MANAGE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionPosition = -1;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        switch (requestCode) {
            case MANAGE_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionPosition != -1) {
                        requestStoragePermissionAndSet(pendingPermissionType, pendingPermissionPosition);
                    }
                }
                else {
                    pendingPermissionType = -1;
                    pendingPermissionPosition = -1;
                }

                break;
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case STORAGE_PERMISSION_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingPermissionPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case STORAGE_PERMISSION_NOTIFICATION_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingPermissionPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case STORAGE_PERMISSION_ALARM_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingPermissionPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Pending values are cleared after any result, including codes handled by the base class.
        pendingPermissionType = -1;
        pendingPermissionPosition = -1;
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while playing this activity's own playlist; any other case
        // shows play, so another playlist playing in the service still leaves play available here.
        boolean updatePlay = playing && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton)this.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        }

        if (playButton != null) {

            if (updatePlay) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)this.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        }
        if (pauseButton != null) {
            if (updatePlay) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is present, the name is non-empty and the file at the
     * service's path exists on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the service's
     * current track. When the service holds another instance of the same playlist, the current
     * track is found again in the loaded one by item, then by uri; for example a current item at
     * index 4 that moved to index 2 becomes index 2.
     */
    private void applyLoadedPlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist currentServicePlaylist = audioService.getPlaylist();

            if (currentServicePlaylist != null) {
                Playlist.ensureInitialized();

                // If the service is playing an item from the loaded playlist, keep the same
                // item current in the loaded playlist.
                if (!currentServicePlaylist.isEqualTo((Object) playlist)) {
                    if (!currentServicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }

                    int trackIndex = currentServicePlaylist.getCurrentIndex();

                    // Find the currently playing item in the loaded playlist
                    if (trackIndex == -1 || !AudioItem.areSame(currentServicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem previousAudioItem = audioService.getCurrentItem();

                        if (previousAudioItem != null) {
                            trackIndex = loadedPlaylist.indexOf(previousAudioItem);

                            // Fall back to matching the current audio item using the playable url.
                            if (trackIndex == -1) {
                                trackIndex = loadedPlaylist.indexOfUri(previousAudioItem.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }

                    // Nothing is set when the item cannot be found, leaving the loaded playlist at
                    // its own index.
                    if (loadedPlaylist.isValidIndex(trackIndex)) {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The loaded playlist takes the service's playback state so the list can show it
                // as playing or paused.
                loadedPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    private void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Moves the playlist to the index and, when both the adapter item and the service exist, gives
     * the service this playlist and starts its play action for that index. Without a service
     * nothing plays.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(KEY_TRACK_INDEX, trackIndex);
            startService(intent);
            // Clearing the title view makes the next updatePlaybackUi fetch the now-playing text
            // from the service.
            trackTitleView = null;

            // If not yet bound, the play intent itself is used to bind; onServiceConnected then
            // refreshes the UI.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Starts SetRingtoneService for a stored track once storage is mounted, the playlist and item
     * exist and the item is not a live stream. A ringtone also needs a phone radio; notification
     * and alarm sounds do not. Each failing check shows its own long toast.
     */
    private void setAsRingtoneOrSound(int trackIndex, int soundType) {
        if (isExternalStorageMounted()) {
            final Playlist currentPlaylist = playlist;

            if (currentPlaylist != null) {
                AudioItem audioItem = null;

                if (currentPlaylist.isValidIndex(trackIndex)) {
                    audioItem = currentPlaylist.getItem(trackIndex);
                }

                if (audioItem != null) {

                    if (audioItem.type.isLiveStream()) {
                        String typeName = getSoundTypeName(soundType);
                        Toast toast  = Toast.makeText(this, getString(com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                    else {
                        Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                else {
                    Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else {
                Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else {
            String typeName = getSoundTypeName(soundType);
            Toast toast  = Toast.makeText(this, getString(com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void setTrackTitle(String trackTitle) {
        // statusText keeps the text even when no title view exists, so it is saved in the bundle
        // and compared by the broadcast handlers.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int messageId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                messageId = com.bravetia.rusv.russianbible.app2021.R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                messageId = com.bravetia.rusv.russianbible.app2021.R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                messageId = com.bravetia.rusv.russianbible.app2021.R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return getString(messageId);
    }

    /**
     * Hands an empty playlist with the screen's asset folder, shuffle mode and repeat off to the
     * manager, then starts the expand command with the four resource array ids and
     * save-after-expanding set. The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast,
     * which stops the refresh progress started here.
     */
    private void expandPlaylist() {
        String prefix = Shoutcastradio_1614009717_6a4b595020.CMD_EXPAND;
        final Intent expandIntent = new Intent(prefix, null, getApplicationContext(), Shoutcastradio_1614009717_6a4b595020_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Playlist prePopulatedPlaylist = builder.build();
        Shoutcastradio_1614009717_6a4b595020_PlaylistManager.setCurrentPlaylist(prePopulatedPlaylist);

        expandIntent.putExtra(EXTRA_FILES_RES_ID, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_files);
        expandIntent.putExtra(EXTRA_TITLES_RES_ID, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_titles);
        expandIntent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_descriptions);
        expandIntent.putExtra(EXTRA_TRACK_TYPES_RES_ID, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009717_6a4b595020_track_types);
        expandIntent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        expandIntent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(expandIntent);
        startRefreshAction();
    }


    /**
     * Creates the adapter on first use, otherwise swaps in the current playlist, then restores the
     * saved scroll position and carries out any pending autoplay.
     */
    private void refreshAdapter() {

        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, com.bravetia.rusv.russianbible.app2021.R.layout.audio_list_row_shoutcastradio_1614009717_6a4b595020);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {

            if (autoPlayTrackIndex >= 0) {
                boolean playlistAlreadyActive = playlist.isSameAs(audioService.getPlaylist());

                // Playback starts only when the service is stopped, or paused on a different
                // playlist, so paused playback of this same playlist is not restarted.
                if (audioService.isStopped() ||
                        audioService.isPaused() && !playlistAlreadyActive) {
                    playTrack(autoPlayTrackIndex);
                }

                autoPlayTrackIndex = -1;
                startPlaybackPending = false;
            }
            else if (startPlaybackPending) {
                boolean playlistAlreadyActive = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        audioService.isPaused() && !playlistAlreadyActive) {
                    playTrack(0);
                }

                startPlaybackPending = false;
            }
        }
    }

    /**
     * Shared preferences file holding the shuffle and repeat mode names; the scroll position uses
     * the activity's own preferences instead.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The mode comes from the activity playlist, else from the service, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Scrolls to the stored first visible row, or row 0 when none was stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(PREF_LISTINDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row (0 when none is fully visible), plus the playlist's
     * playback state name and current index when a playlist exists.
     */
    private void saveScrollPosition() {
        if (layoutManager != null)
        {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == LinearLayoutManager.NO_POSITION)
                index = 0;
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt(PREF_LISTINDEX, index);
                    if (playlist != null)
                    {
                        editor.putString(PREF_PLAYERSTATE, playlist.playbackState.name());
                        editor.putInt(PREF_CURRENTTRACK,playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();

        // An item id of -1 carries no position, so the base class handles it.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        // Starts the info flow: the pending item is read by onPrepareDialog(3), which launches the
        // fetch task.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);

                if (audioItem != null) {
                    pendingTrackInfoItem = audioItem;
                    showDialog(3);
                }
            }

            return true;
        }

        // Each sound group sets the sound straight away when settings are writable, or asks for
        // write-settings access first; the menu is consumed even when the flag is off.
        switch (groupId) {
            case 1:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(STORAGE_PERMISSION_RINGTONE, itemId);
                    }
                    else {
                        onToolbarColorChanged(STORAGE_PERMISSION_RINGTONE, itemId);
                    }
                }

                handled = true;
                break;
            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(STORAGE_PERMISSION_NOTIFICATION_SOUND, itemId);
                    }
                    else {
                        onToolbarColorChanged(STORAGE_PERMISSION_NOTIFICATION_SOUND, itemId);
                    }
                }

                handled = true;
                break;
            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(STORAGE_PERMISSION_ALARM_SOUND, itemId);
                    }
                    else {
                        onToolbarColorChanged(STORAGE_PERMISSION_ALARM_SOUND, itemId);
                    }
                }

                handled = true;
                break;
            // Shares a "listening to" text built from the selected item; when that text is empty
            // the theme label is used instead.
            case 4: {
                if (contextShareEnabled) {
                    String nowPlaying = "";

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);

                        if (audioItem != null) {
                            nowPlaying = buildNowPlayingText(audioItem);

                            if (nowPlaying.length() == 0) {
                                String audioTitle = TrackLabels.getLabel(this, themeIndex);
                                nowPlaying = getString(R.string.listening_to, audioTitle);
                            }

                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            startActivity(shareIntent);
                        }
                        else {
                            Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    else {
                        Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }

                handled = true;
                break;
            }
            default:
                switch (groupId) {
                    // Resets the track's saved progress to 0. If it is the current track of the
                    // active playlist, playback is stopped first; otherwise the reset needs the
                    // cache service. The list is refreshed only when something changed.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean playlistAlreadyActive = playlist.isSameAs(audioService.getPlaylist());
                            boolean doRefresh = false;

                            if (playlistAlreadyActive && playlist.isCurrentIndex(itemId)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stopPlayback();

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                                }

                                doRefresh = true;
                            }
                            else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                                    doRefresh = true;
                                }
                            }

                            if (doRefresh) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        handled = true;
                        break;
                    // Deletes the cached file through the bound cache service, or through a DELETE
                    // intent started on it when not bound.
                    case 19:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);

                            if (audioItem != null) {
                                if (audioCacheService == null) {
                                    Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra(KEY_FROM_URI, audioItem.uri);
                                    startService(cacheIntent);
                                }
                                else {
                                    audioCacheService.delete(audioItem.uri);
                                }
                            }
                        }
                        handled = true;
                        break;
                    // Cancelling a download needs the bound cache service; without it nothing
                    // happens.
                    case 13:
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(itemId);

                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }

                        handled = true;
                        break;
                    // Downloads a stored track and plays it afterwards: a play intent for this
                    // track, playlist and manager prefix is wrapped in a PendingIntent and given
                    // to the cache service, directly or through a DOWNLOAD intent.
                    case 11:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);

                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Fresh request codes from IdGenerator keep each PendingIntent
                                // distinct, since PendingIntents with the same code and an equal
                                // intent would be treated as one.
                                int intentId = IdGenerator.next();
                                Playlist playlistCopy = playlist;
                                String audioTitle = audioItem.title;
                                Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra(KEY_TRACK_INDEX, itemId);
                                playIntent.putExtra(KEY_PLAYER_TYPE, 3);

                                if (playlistCopy != null) {
                                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlistCopy.id);
                                }

                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009717_6a4b595020_PlaylistManager.getPrefix());

                                if (audioTitle != null && !audioTitle.isEmpty()) {
                                    playIntent.putExtra(KEY_TITLE, audioTitle);
                                }

                                Intent loadIntent = Shoutcastradio_1614009717_6a4b595020_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                                // A pending load command for the playlist file is attached to the
                                // play intent as an extra.
                                PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                                final PendingIntent pendingPlayIntent = PendingIntent.getService(this, intentId, playIntent, 0);

                                if (pendingPlayIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(audioItem.uri, false, true, pendingPlayIntent);
                                    }
                                    else {
                                        Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra(KEY_FROM_URI, audioItem.uri);
                                        cacheIntent.putExtra(KEY_AUTOPLAY, true);
                                        cacheIntent.putExtra(KEY_AUTOPLAY_INTENT, pendingPlayIntent);
                                        startService(cacheIntent);
                                    }
                                }
                                else {
                                    Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        handled = true;
                        break;
                    // Downloads without autoplay; live streams and non-downloadable items are
                    // skipped.
                    case 12:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);

                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra(KEY_FROM_URI, audioItem.uri);
                                    cacheIntent.putExtra(KEY_AUTOPLAY, false);
                                    startService(cacheIntent);
                                }
                                else {
                                    audioCacheService.download(audioItem.uri);
                                }
                            }
                        }

                        handled = true;
                        break;
                    // Both groups play the track at that position.
                    case 14:
                    case 15:
                        playTrack(itemId);
                        handled = true;
                        break;
                    // Pauses only when the item is the current track of the playlist the service
                    // is playing.
                    case 16:
                        if (audioService != null && playlist != null) {
                            boolean playlistAlreadyActive = playlist.isSameAs(audioService.getPlaylist());

                            if (playlistAlreadyActive && playlist.isCurrentIndex(itemId)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }

                        handled = true;
                        break;
                    // Stops only under the same condition as pause.
                    case 17:
                        if (audioService != null && playlist != null) {
                            boolean playlistAlreadyActive = playlist.isSameAs(audioService.getPlaylist());

                            if (playlistAlreadyActive && playlist.isCurrentIndex(itemId)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }

                        handled = true;
                        break;
                    default:
                        handled = super.onContextItemSelected(item);
                        break;
                }
            break;
        }

        return handled;
    }

    /**
     * True only when the service holds a playlist that isSameAs this activity's playlist.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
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

    /**
     * A device with no TelephonyManager is treated as having telephony; otherwise any phone type
     * other than NONE counts.
     */
    private boolean hasTelephony() {
        boolean unrestricted = true;
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        if (manager != null) {
            int phoneType = manager.getPhoneType();
            unrestricted = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }

        return unrestricted;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Turns PlaylistManager broadcasts into screen updates: a loaded or expanded playlist replaces
     * this one and is passed to the service, a missing file triggers expansion, and an expansion
     * error stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ((PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_LOADED").equals(action)) {
                // Worked out before the playlist is replaced: true when the service has no
                // playlist or the one this screen had, which decides below whether the service
                // takes the new one.
                boolean playlistIsActive = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read while the old playlist is still set, so the loaded playlist inherits the
                // old shuffle mode.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1614009717_6a4b595020_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyLoadedPlaylist(playlist);

                    // The adapter is refreshed before saving, and the save re-writes the loaded
                    // playlist through savePlaylist.
                    refreshAdapter();
                    savePlaylist();

                    if (playlistIsActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isPlaylistActive()) {
                        AudioService.PlaybackState playerState = audioService.getPlaybackState();

                        if (playerState == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            }
            else if ((PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED").equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt by expansion from the
                // resource arrays.
                expandPlaylist();
            }
            else if ((PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_EXPANDED").equals(action)) {
                boolean playlistIsActive = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1614009717_6a4b595020_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyLoadedPlaylist(playlist);

                    // No save here: the expand command was started with save-after-expanding set.
                    refreshAdapter();

                    if (playlistIsActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAction();
            }
            else if ((PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_SAVED").equals(action)) {
            }
            else if ((PLAYLIST_BROADCAST_PREFIX + "ERROR").equals(action)) {
                String playlistStatus = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");

                if (playlistStatus != null) {
                    // Enum.valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAction();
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

    /**
     * Applies playback broadcasts from the service, ignoring them all while the service plays a
     * playlist other than this one.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                int playerType = intent.getIntExtra(KEY_PLAYER_TYPE, 0);
                AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);

                // Playing shows pause and a steady time, Paused shows play and starts blinking,
                // Stopped resets the bar and time, and Preparing shows the new title with a zeroed
                // position.
                switch (playerState) {
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar is looked up lazily because onStop clears it.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(com.bravetia.rusv.russianbible.app2021.R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);

                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Clear the title unless it already shows the "no track" text
                        if (statusText != null && !statusText.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Pause is shown while preparing, so the user can stop a track that is still
                    // loading.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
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

                // Any state change refreshes the list so row indicators follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

                // An empty text shows the no_track string; while stopped, any other text clears
                // the title unless no_track is already shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track);
                }
                else if (audioService != null) {
                    AudioService.PlaybackState playerState = audioService.getPlaybackState();

                    if (playerState == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                setTrackTitle(nowPlayingText);
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Errors replace the title with their message; a missing message leaves the title
                // as it is.
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu, so an earlier call just records
     * progressStartPending and the menu code calls this again once the item is found.
     */
    private void startRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressStartPending = false;
        }
        else {
            progressStartPending = true;
        }
    }

    /**
     * Collapses the refresh item if present and clears the pending flag in every case.
     */
    private void stopRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressStartPending = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Binding uses the START action with player type 3, and BIND_AUTO_CREATE creates the
            // service if it is not running.
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra(KEY_PLAYER_TYPE, 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_LOADED");
            filter.addAction(PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
            filter.addAction(PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_SAVED");
            filter.addAction(PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
            filter.addAction(PLAYLIST_BROADCAST_PREFIX + "ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

            if (playlistIsExpandable && !Shoutcastradio_1614009717_6a4b595020_PlaylistManager.isBusySaving(this)) {
                savePlaylist();
            }

            if (cacheSyncTask != null) {
                cacheSyncTask.cancel(true);
                cacheSyncTask = null;
            }

            if (serviceBound) {
                unbindService(playbackConnection);
                serviceBound = false;
                bindRequested = false;
            }

          if (audioServiceReceiver != null) {
                localBroadcastManager.unregisterReceiver(audioServiceReceiver);
                audioServiceReceiver = null;
            }

            if (ringtoneReceiver != null) {
                localBroadcastManager.unregisterReceiver(ringtoneReceiver);
                ringtoneReceiver = null;
            }

            if (playlistManagerReceiver != null) {
                localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
                playlistManagerReceiver = null;
            }

            // Blinking and polling start again when the service connects on the next start.
            blinker.stop();
            if (currentTimeView != null) {
                currentTimeView.setVisibility(View.VISIBLE);
                currentTimeView.removeCallbacks(progressUpdater);
            }

            // Dropping the view references makes setTrackTitle and the Stopped handler look them
            // up again after a restart.
            trackTitleView = null;
            seekBar = null;
            stopRefreshAction();
        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(com.bravetia.rusv.russianbible.app2021.R.menu.radio_list_options_menu, menu);

            if (shareOptionVisible) {
                MenuItem shareItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.share);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    if (shareItem != null) {
                        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        shareItem.setIcon(com.bravetia.rusv.russianbible.app2021.R.drawable.ic_share_black_24dp);
                    }
                }
            } else {
                    menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.share);
                }

            if (needRefreshAction) {
                refreshMenuItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);

                if (progressStartPending)
                {
                    startRefreshAction();
                }
            } else {
                refreshMenuItem = null;
                menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
            }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final boolean want_options = super.onPrepareOptionsMenu(menu);
        final boolean want_values = false;
        return want_values | want_options;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;
        boolean handled = false;

        switch (itemId) {
            // Always answers with the no_current_track toast.
            case com.bravetia.rusv.russianbible.app2021.R.id.goto_current_track:
                Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                handled = true;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.refresh:
                // The list position is saved before expansion replaces the playlist and
                // refreshAdapter restores it.
                saveScrollPosition();
                expandPlaylist();
                handled = true;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            default:
                break;
            // Prefers the service's now-playing text (unless it is no_track) plus a shareable uri;
            // without a current track it uses the playlist's current item, and as a last resort
            // the theme label.
            case com.bravetia.rusv.russianbible.app2021.R.id.share: {
                String nowPlaying = "";

                if (audioService != null && audioService.hasCurrentTrack()) {
                    String audioTitle = audioService.getNowPlayingText();

                    if (audioTitle != null && audioTitle.length() > 0 &&
                            !audioTitle.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, audioTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }

                        nowPlaying += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlaying.length() == 0) {
                    String audioTitle = TrackLabels.getLabel(this, themeIndex);
                    nowPlaying = getString(R.string.listening_to, audioTitle);
                }

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);

                handled = true;
                break;
            }
            case com.bravetia.rusv.russianbible.app2021.R.id.stop:
            {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

                handled = true;
            }
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        final int clickedId = view.getId();

        if (clickedId == com.bravetia.rusv.russianbible.app2021.R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist the service is asked for index 0.
                intent.putExtra(KEY_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra(KEY_PLAYER_TYPE, 3);
                startService(intent);
                final String eventLabel = getString(R.string.Shoutcastradio_1614009717_6a4b595020_activity_title);
            }
        }
        else if (clickedId == com.bravetia.rusv.russianbible.app2021.R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        }
        else if (clickedId == com.bravetia.rusv.russianbible.app2021.R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        }
        else if (clickedId == com.bravetia.rusv.russianbible.app2021.R.id.prev) {
            if (isPlaylistActive()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            }
            else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if (clickedId == com.bravetia.rusv.russianbible.app2021.R.id.next) {
            if (isPlaylistActive()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            }
            else {
                if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast toast  = Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if (clickedId == com.bravetia.rusv.russianbible.app2021.R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getPlaylistMode();

            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                String toastMsg = getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_on);
                setShuffleMode(shuffleMode, toastMsg);
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                String toastMsg = getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_off);
                setShuffleMode(shuffleMode, toastMsg);
            }
        }
        else if (clickedId == com.bravetia.rusv.russianbible.app2021.R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
            // step; a missing playlist counts as OFF.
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

    @Override
    protected void onRestart() {
        super.onRestart();

            if (playlistIsExpandable) {
                AdLoader.refresh();
                PlaylistStatus playlistStatus = Shoutcastradio_1614009717_6a4b595020_PlaylistManager.readStatus(this);

                if (playlistStatus == PlaylistStatus.EXPANDED) {
                    expandPlaylist();
                }
                else if (playlistStatus == PlaylistStatus.SAVED) {
                    loadPlaylist(86400000L);
                }
            }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.scrollview);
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
        bundle.putBoolean("StartProgressWhenActionReady", progressStartPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Reconciles the cache service with the playlist off the UI thread: stale downloaded flags are
     * fixed against the files on disk, queued items are downloaded when auto-download is on, and
     * play states are synced with the player. The activity field must be set before execute, as
     * doInBackground reads everything through it.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1614009717_6a4b595020 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean updatedCache = false;
            Playlist playlist = activity.playlist;

            if (playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isActivePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // Outside the active playlist no item can be current, so an empty item is used
                    // for the comparison.
                    AudioItem currentItem = isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem != null) {
                            String audioUri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentItem);

                            if (activity.audioCacheService.contains(audioUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);

                                // A downloaded flag survives only when caching is on and the file
                                // exists; otherwise it is cleared.
                                if (cacheItem.downloaded) {
                                    boolean fileFound = cachingEnabled && activity.cachedFileExists(cacheItem.fileName);
                                    if (!fileFound) {
                                        activity.audioCacheService.setDownloaded(audioUri, false);
                                        updatedCache = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileFound = cachingEnabled && activity.cachedFileExists(cacheItem.fileName);
                                    if (fileFound) {
                                        activity.audioCacheService.setDownloaded(audioUri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                    }
                                    updatedCache = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Queued items download only when auto-download is on and the item
                                // is downloadable and not a live stream.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                }
                                else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!isActivePlaylist || !isCurrentItem) {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.STOPPED);
                                        updatedCache = true;
                                    }
                                }
                            }

                            // If this is the current audio item, sync its cache state with the player state
                            if (isActivePlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(audioUri, CacheItem.CacheState.PAUSED);
                                }
                                else {
                                    // When the player is neither playing nor paused the current
                                    // item's state is left as it is and nothing is counted as
                                    // changed.
                                    continue;
                                }

                                updatedCache = true;
                            }
                        }
                    }
                }
                else {
                    // Without a service, only the downloaded flags and states are reconciled,
                    // because play states cannot be checked.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem != null) {
                            String audioUri = audioItem.uri;

                            if (activity.audioCacheService.contains(audioUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);

                                if (cacheItem.downloaded) {
                                    boolean fileFound = cachingEnabled && activity.cachedFileExists(cacheItem.fileName);
                                    if (fileFound) {
                                        // A downloaded item whose file exists needs no change, so
                                        // the loop moves on without marking an update.
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(audioUri, false);
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileFound = cachingEnabled && activity.cachedFileExists(cacheItem.fileName);
                                    if (fileFound) {
                                        activity.audioCacheService.setDownloaded(audioUri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                else {
                                    continue;
                                }

                                updatedCache = true;
                            }
                        }
                    }
                }
            }

            return updatedCache;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The adapter is refreshed only when the task was not cancelled, something changed and
            // the list still exists.
            Boolean booleanResult = (Boolean)result;
            if (!isCancelled() && booleanResult && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
