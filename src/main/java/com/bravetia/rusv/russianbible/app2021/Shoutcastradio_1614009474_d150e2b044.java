/*
 * Runs a radio-style playlist screen. It builds or loads a playlist of audio items, shows it in a
 * RecyclerView, and forwards play, pause, stop, previous and next to a bound AudioService as
 * start-service intents. onStart binds the audio service and registers three local broadcast
 * receivers, and onStop unbinds and unregisters them, so playback and playlist broadcasts only
 * update the UI between those two calls. Loading and expanding the playlist happen in a separate
 * playlist manager service, which reports back by broadcast; PlaylistManagerReceiver then installs
 * the new playlist, syncs it into the audio service and rebinds the adapter. Track details come
 * from background tasks that start when the progress dialog (id 3) is prepared, and they appear in
 * the info dialog (id 2).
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
 * The activity is its own click listener for the control buttons and the adapter's track-click and
 * context-menu listener. All input from the controls and from list rows therefore arrives in
 * methods of this class, which read and change the shared fields below.
 */
public class Shoutcastradio_1614009474_d150e2b044 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    private static boolean sAutoStart = true;
    /**
     * Static, so every instance of this screen shares one ad helper; shouldShowAds asks it with
     * the key "none".
     */
    private static AndromoActivity.AdHelper sAdHelper = new AndromoActivity.AdHelper();

    // State
    volatile String lastBadHtml;
    /**
     * -1 means unset, and onCreate replaces it with TrackLabels' default index. It is only read as
     * the label source for the share-text fallback in the options and context menus.
     */
    int currentTrackIndex = -1;

    // Current track info
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's ScrollView. onSaveInstanceState saves it, onPrepareDialog
     * applies it through a posted scrollTo, and showTrackInfo resets it to 0 for each newly
     * fetched track.
     */
    int trackInfoScrollY;
    /**
     * setTrackInfo fills these info fields and onSaveInstanceState and onCreate carry them across
     * recreation. When the dialog is prepared, a null or empty field hides its heading, divider
     * line and text view.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Holds the multi-line stream status block built from a ShoutcastInfo, or an empty string when
     * no stream info was available.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Pending track info
    AudioItem pendingTrackItem;

    /**
     * Used by saveScrollPosition and restoreScrollPosition to read and set the first visible row.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * The running info fetch. It is kept so that cancelling the progress dialog or destroying the
     * activity can cancel it; showTrackInfo clears it once results arrive.
     */
    TrackInfoTask trackInfoTask;

    // Services
    private AudioCacheService audioCacheService;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so after onStop it
     * may still refer to the service while serviceBound is false. Callers check it for null before
     * use.
     */
    private AudioService audioService;

    // For refresh functionality
    private boolean needRefreshAction;
    /**
     * Set when a refresh animation is requested before the options menu exists.
     * onCreateOptionsMenu then starts the animation, and the value is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Null when the menu has not been created yet or has no refresh action; startRefreshAnimation
     * and stopRefreshAnimation act only when it is set.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand. It
     * decides whether onCreate loads a saved playlist, whether onStop saves it and whether
     * onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * When set, track 0 is played once both the playlist and the service are available;
     * onServiceConnected and setupAdapter clear it after trying.
     */
    private boolean autoPlayPending;
    /**
     * Track index from the "AutoPlayTrack" extra of the launching intent, with -1 meaning none.
     * Whichever of onServiceConnected and setupAdapter first finds both the playlist and the
     * service consumes it, so it plays at most once.
     */
    private int autoPlayTrack = -1;

    /**
     * Each flag gates both the context-menu entry for that sound type and the handling of that
     * entry when it is selected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;

    // Cache sync
    private CacheSyncTask cacheSyncTask;

    // Receivers
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Non-null exactly between registration in onStart and unregistration in onStop; the null
     * checks in onStart keep a receiver from being registered twice.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    // Broadcasts
    private LocalBroadcastManager broadcastManager;

    // Visual indicators
    private TextView trackTitleView;
    /**
     * Looked up lazily by setTimeText. It is also the view that progressUpdater posts on and the
     * target of the blink timer.
     */
    private TextView currentTimeView;
    /**
     * Only resetProgress looks this up. While it is null, progressUpdater and the POSITION_CHANGED
     * branch update the time text alone, and onStop clears it.
     */
    private SeekBar seekBar;
    /**
     * The three control buttons are found by id in onCreate. updatePlayPauseButtons keeps exactly
     * one of play and pause visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Inflated each time dialog 2 is created. onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position from it.
     */
    private View trackInfoView;

    // Permission check requests
    private int permissionRequestCode = -1;
    /**
     * Together with permissionRequestCode, records which sound action (1 ringtone, 2 notification,
     * 3 alarm) and which track are waiting on a permission. Both are -1 when nothing is pending,
     * and they are reset after every grant, denial or dismissal.
     */
    private int pendingTrackIndex = -1;

    // Audio player
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused by showToast, so a new message replaces the one showing instead of
     * queueing behind it.
     */
    private Toast toast = null;

    // Theme colors
    private int backgroundColor;
    /**
     * Default tint, replaced by applyThemeColor during onCreate and again whenever the toolbar
     * colours are applied.
     */
    private int textColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;

    // Service connections
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is requested, so onStart does not bind a second time before the
     * connection callback arrives. It is cleared only in onStop, together with serviceBound.
     */
    private boolean serviceBinding = false;
    private boolean cacheServiceBound;

    private PlaylistLoader trackInfoDialogState;

    // Permission options
    private boolean canShareTrack = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action stays in the options menu.
     */
    private boolean canShareMenu = true;

    /**
     * The last text passed to setTrackTitle. It is saved across recreation and compared against
     * the no_track string before the title is blanked.
     */
    private String statusText;

    // Whether the blinking time text is shown on the next tick
    private boolean textVisible = false;

    /**
     * Created while the activity is being constructed, so it posts to the main thread; background
     * info callbacks use it to run dialog work there.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    protected boolean configChanging;

    // Service connection
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to ServiceBinder and the service comes from its serviceReference.
            // get() may return null, which is why the steps below check audioService again.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;

            isRadio();
            updatePlaybackUi();

            // On reconnecting to a service that is paused on this playlist, the elapsed time
            // resumes blinking.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Reconciles the two playlists. If the service holds none, or an empty one, it takes
            // ours. If it holds the same playlist, the activity adopts the service's instance, so
            // both share one current index and playback state, and the adapter is pointed at it.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);

                    audioService.playerType = 3;
                    audioService.setAutoPlay(usesCache());
                }
                else if (playlist.isSameAs(servicePlaylist)) {
                    // From here on, activity and service refer to one Playlist object, so index
                    // changes made by either one are seen by the other.
                    playlist = servicePlaylist;

                    audioService.playerType = 3;
                    audioService.setAutoPlay(usesCache());
                    usesCache();

                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }

                usesCache();

                // A requested track takes precedence over the generic autoPlayPending flag. Both
                // are cleared here, so the auto-play runs once, even if setupAdapter later finds
                // the service too.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;

                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrack(0);

                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cache service's current file name is set to the shared "audio_cache.dat" before
            // this activity's own cache file is merged in and loaded.
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheServiceBound = true;

            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009474_d150e2b044_cache.dat");
            usesCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            // The loader state is dropped when the cache service goes away.
            trackInfoDialogState = null;
            usesCache();
        }
    };

    /**
     * Each run toggles the visibility of the elapsed-time view, which makes it blink while
     * playback is paused. Starting from textVisible false, the first tick hides the view and the
     * next shows it. stopBlinking forces the view visible again.
     */
    private BlinkTimer hideTextTask = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(textVisible ? View.VISIBLE : View.INVISIBLE);

                textVisible = !textVisible;
            }
        }
    });

    // Updates the seek bar and the elapsed time once a second while playing.
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            // The updater reposts itself every 1000 ms only while the service reports playing, so
            // the chain ends on its own after a pause or a stop. A position of -1 means the
            // position is unknown and is shown as "0:00".
            if (audioService != null) {
                if (seekBar != null) {
                    int msec = audioService.getCurrentPosition();
                    if (msec != -1) {
                        seekBar.setProgress(msec);
                        setTimeText(formatPosition(msec));
                    }
                    else {
                        seekBar.setProgress(msec);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }

                // Without a seek bar only the time text is updated, and the next tick is posted on
                // the time view instead.
                isRadio();

                int msec = audioService.getCurrentPosition();
                if (msec != -1) {
                    setTimeText(formatPosition(msec));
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The title comes from the same string resource that getActivityTitle returns.
        setActivityTitle(R.string.Shoutcastradio_1614009474_d150e2b044_activity_title);

        // Inflate the radio controls
        ViewStub music_controls = (ViewStub)findViewById(R.id.music_controls);
        // The radio control layout is inflated into the stub. An inflated id of View.NO_ID keeps
        // the stub's own id off the inflated view.
        if (music_controls != null) {
            music_controls.setLayoutResource(R.layout.radio_controls);
            music_controls.setInflatedId(View.NO_ID);

            View controls = music_controls.inflate();

            // If inflation produced no view, the stub is hidden so it takes no space.
            if (controls == null)
                music_controls.setVisibility(View.GONE);
        }

        // The buttons are null on first creation, so each one is found by id and wired to onClick;
        // a layout without one of them is tolerated.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // Set up the recycler view
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // The RecyclerView's size does not depend on the adapter's contents, so item changes need
        // no relayout of the list itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Only the first onCreate sees -1 here; the default comes from TrackLabels.
        if (currentTrackIndex == -1)
            currentTrackIndex = TrackLabels.getDefaultIndex(this);

        // Restore state
        boolean restoringTrackInfo;
        // restoringTrackInfo becomes true if the info dialog was showing or an info fetch was in
        // progress, which the saved "GettingTrackInfo" item shows. Further down it removes the age
        // limit on loading the saved playlist.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // This key must match the one written in onSaveInstanceState; both use "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                restoringTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Puts the last status text back right away instead of waiting for the service to send
            // it again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so recreating the activity after
        // rotation does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // The playlist may not have been loaded or expanded yet.
        if (!Shoutcastradio_1614009474_d150e2b044_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is decided from the track types and files arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009474_d150e2b044_track_types,
                    R.array.Shoutcastradio_1614009474_d150e2b044_track_files);

            // If the playlist is expandable, we should load it. If it isn't, just set
            // it up from the resources.
            if (playlistExpandable) {
                // When restoring track info, any saved playlist is accepted; otherwise
                // it must be at most a day old.
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000L is 86,400,000 ms, one day; the long literal makes the final
                // product a long. The result comes back as a PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED broadcast.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
            }
            else {
                Playlist.PlaylistBuilder builder;

                // Load the playlist now
                builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009474_d150e2b044/radio_playlist_112";
                builder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009474_d150e2b044_track_files,
                        R.array.Shoutcastradio_1614009474_d150e2b044_track_titles, R.array.Shoutcastradio_1614009474_d150e2b044_track_descriptions,
                        R.array.Shoutcastradio_1614009474_d150e2b044_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                // On a fresh start both playlist and audioService are still null here, so
                // getPlaylistMode returns SEQUENTIAL.
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                // The playlist is built straight from the resource arrays, with assets under the
                // given folder, repeat off and this class recorded as owner, and the adapter is
                // set up at once.
                playlist = builder.build();

                setupAdapter();
            }
        }
        else {
            // The manager is busy, so the playlist will arrive by broadcast. On a fresh start,
            // expandability and the need for a refresh action are recomputed. If an expansion is
            // running, the refresh animation is requested, and it is deferred through
            // startProgressWhenReady because the menu does not exist yet.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009474_d150e2b044_track_types,
                        R.array.Shoutcastradio_1614009474_d150e2b044_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1614009474_d150e2b044_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Remember the current display rotation
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        // The display's rotation at creation is kept in displayRotation.
        if (d != null)
            displayRotation = d.getRotation();

        // -1 tells applyThemeColor to take the text colour from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * With -1, the text colour becomes the toolbar theme's foreground colour, but only when the
     * theme attribute resolves to a non-zero id; otherwise the previous textColor stays. Any other
     * value is used directly. The accent colour is then derived as the theme's secondary colour,
     * falling back to textColor. The play, pause and stop icons are tinted with SRC_IN, and the
     * title and time text take the text colour.
     */
    private void applyThemeColor(int color) {
        // Get text color from theme
        if (color == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                Context themeContext = ThemeUtils.createThemedContext(this, themeId);
                int tc = ThemeUtils.getForegroundColor(themeContext);
                textColor = tc;
            }
        }
        else {
            textColor = color;
        }

        accentColor = textColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            Context themeContext = ThemeUtils.createThemedContext(this, themeId);
            int ac = ThemeUtils.getSecondaryColor(themeContext, textColor);
            accentColor = ac;
        }

        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        TextView title = (TextView)findViewById(R.id.track_title);
        if (title != null)
            title.setTextColor(textColor);

        TextView time = (TextView)findViewById(R.id.time_current);
        if (time != null)
            time.setTextColor(textColor);

        ImageView stop = (ImageView)findViewById(R.id.stop);
        if (stop != null)
            stop.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected final void applyToolbarColors(int color, int accentColor) {
        // -1 leaves the background colour as it is. The accentColor argument is passed on as the
        // text colour, so -1 there makes applyThemeColor read the theme.
        if (color != -1) {
            backgroundColor = color;

            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(backgroundColor);
        }

        applyThemeColor(accentColor);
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
        return getString(R.string.Shoutcastradio_1614009474_d150e2b044_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Whether ads show is decided by the shared helper for the key "none".
        return sAdHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The banner is loaded into contentAdLayout again after the base class has loaded its ads.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service unless already bound or binding.
        if ((!serviceBound) && (!serviceBinding)) {
            serviceBinding = true;

            // The START action carries player type 3. BIND_AUTO_CREATE creates the service if
            // needed, and the binder arrives later in audioConnection.onServiceConnected.
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for audio service broadcasts
        if (audioServiceReceiver == null) {
            // Five playback actions with the default category. Registration goes through
            // LocalBroadcastManager, so only broadcasts sent inside this process reach the
            // receiver.
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            // Results reported by SetRingtoneService after setAsSound starts it.
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter;

            // Load, not-loaded, saved, expanded and error reports from this screen's playlist
            // manager.
            intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }

        // Refreshes the controls at once if a service reference from an earlier connection is
        // still held; otherwise the connection callback refreshes them.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unless the manager is already saving or expanding, an expandable playlist is saved on
        // every stop, so onRestart or a later onCreate can load it.
        if (playlistExpandable) {
            // Save the playlist unless the manager is already saving or expanding it.
            if (!Shoutcastradio_1614009474_d150e2b044_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds only once connected. Both flags are cleared so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // updatePlaybackUi sets the title only while trackTitleView is null, so clearing it here
        // makes the next update after a restart write the title again.
        trackTitleView = null;
        seekBar = null;

        // Blinking and polling start again when the service reconnects on the next start.
        stopBlinking();
        if (currentTimeView != null)
            currentTimeView.removeCallbacks(progressUpdater);

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // The task is cancelled with interruption before the activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores the first fully visible row, the playback state and the current track in the
        // activity's preferences.
        saveScrollPosition();
        configChanging = false;
    }

    @Override
    protected void onUserLeaveHint(){}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is under way; onPause clears the flag afterwards.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed. The manager's saved status chooses the step:
        // after EXPANDED the playlist is expanded again, which also saves it; after SAVED it is
        // loaded with the one-day age limit; any other status does nothing.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009474_d150e2b044_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(24 * 60 * 60 * 1000L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only while a fetch is in progress, so onCreate can treat its presence as an
        // interrupted info request.
        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only while the info dialog is showing; otherwise the
        // field keeps its last value.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When sharing is allowed, the share item is pinned as an always-visible action with a
        // share icon; otherwise it is removed from the menu.
        if (canShareMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only when needRefreshAction is true, and its reference is kept
        // so the refresh animation can expand and collapse it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Start the animation now if a refresh began before the menu existed.
            if (startProgressWhenReady)
                startRefreshAnimation();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class's createOptionsMenu adds its own items and decides the return value.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true. Others, including both shuffle items, which never set
        // handled, go on to the base class.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This screen has no notion of a current list track, so the action only shows a
                // message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // Save current scroll position and refresh the playlist.
                saveScrollPosition();
                // A manual refresh always expands again from the resource arrays; the playlist
                // arrives later through PLAYLIST_EXPANDED.
                expandPlaylist();

                getEventName();
                getString(R.string.Shoutcastradio_1614009474_d150e2b044_activity_title);

                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Without a loaded playlist the repeat items are left unhandled and go to the base
                // class.
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            // The text is built from the service's now-playing text, skipping the no_track
            // placeholder, followed by a space and the item's URI when it is shareable. Without a
            // current service track, the playlist's current item is described instead. If nothing
            // produced text, the current track label is used, and the result is sent as a
            // plain-text ACTION_SEND.
            case R.id.share:
                String text = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        text = getString(R.string.listening_to, title);

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (text.length() > 0)
                            text += " ";
                        text += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    text = buildNowPlayingText(audioItem);
                }

                if (text.length() == 0)
                    text = getString(R.string.listening_to, TrackLabels.getLabel(this, currentTrackIndex));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);

                handled = true;
                break;

            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }

                handled = true;
                break;
        }

        if (handled)
            return handled;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 50 is the request code that checkWriteSettingsPermission uses when it opens the system
        // write-settings screen. If the permission is now granted and a sound action is pending,
        // the chain continues with the storage permission; otherwise the pending action is
        // dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingTrackIndex != -1)
                    checkStoragePermission(permissionRequestCode, pendingTrackIndex);
            }
            else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // The info dialog's content view is inflated on each creation and kept in
            // trackInfoView for onPrepareDialog. Both the button and cancelling clear
            // showingTrackInfo, so a later recreation does not reopen it.
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                // An indeterminate progress dialog. Cancelling it cancels the running fetch, drops
                // the pending item and removes the dialog, so the next showDialog(3) creates it
                // afresh and runs onPrepareDialog again.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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
    protected void onPrepareDialog(final int id, Dialog d) {
        super.onPrepareDialog(id, d);

        switch (id) {
            case 2:
                // The fields are filled only while showingTrackInfo is true. Each of the five
                // sections (title aside) is shown only when its text is non-empty, and its
                // heading, divider and text are hidden together otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // An empty or null title shows the track_has_no_title string instead.
                        title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The scroll position is restored after the view has been laid out.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                // Preparing the progress dialog is what starts the fetch, so showDialog(3) both
                // shows progress and starts the work. A live stream goes to StreamInfoTask, an
                // asset to AssetInfoTask and anything else to RemoteInfoTask. Each callback object
                // gets this activity and the item.
                AudioItem af = pendingTrackItem;
                if (af != null) {
                    if (af.type.isLiveStream()) {
                        // A stream URI equal to lastBadHtml skips the network fetch and shows the
                        // dialog at once with empty stream info.
                        if (isNewHtml(af.uri)) {
                            pendingTrackItem = af;

                            Shoutcastradio_1614009474_d150e2b044_StreamInfoListener callbacks =
                                    new Shoutcastradio_1614009474_d150e2b044_StreamInfoListener(this, af);
                            StreamInfoTask task = new StreamInfoTask(callbacks);
                            trackInfoTask = task;
                            task.execute(new String[]{af.uri});
                        } else {
                            // This HTML is already known to hold no track information.
                            showTrackInfo(af, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackItem = af;

                        Shoutcastradio_1614009474_d150e2b044_TrackInfoReceiver callbacks =
                                new Shoutcastradio_1614009474_d150e2b044_TrackInfoReceiver(this, af);

                        if (af.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callbacks);
                            trackInfoTask = task;

                            try {
                                String fileName = af.uri;
                                // The asset path is the folder and the URI joined by a slash; with
                                // folder "F" and URI "a.mp3" the task opens "F/a.mp3". An empty or
                                // null folder leaves the URI alone.
                                String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009474_d150e2b044/radio_playlist_112";
                                if (folder != null && !"".equals(folder))
                                    fileName = folder + "/" + fileName;

                                AssetFileDescriptor fileDescriptor = getAssets().openFd(fileName);
                                task.execute(new AssetFileDescriptor[]{fileDescriptor});
                            }
                            catch (IOException e) {
                                e.printStackTrace();

                                trackInfoTask = null;
                                pendingTrackItem = null;

                                if (handler != null) {
                                    handler.post(new Shoutcastradio_1614009474_d150e2b044_TrackInfoWithoutTags(this, af));
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(callbacks);
                            trackInfoTask = task;
                            task.execute(new String[]{af.uri});
                        }
                    }
                } else {
                    // With no pending item, a runnable that shows a failure message is posted
                    // instead of starting a fetch.
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1614009474_d150e2b044_TrackInfoFailedToast(this));
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 map to ringtone, notification and alarm, matching the codes
        // checkStoragePermission requests with. A denial, or an empty result array from an
        // interrupted request, does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending pair is reset after every result, including codes passed on to the base
        // class.
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {
                // Hands this playlist to the service and sends play for the playlist's current
                // index, or 0 when there is no playlist, with player type 3.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);

                    audioService.playerType = 3;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1614009474_d150e2b044_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // If the service is playing this playlist it moves to the previous track.
                // Otherwise only the local selection moves and the list is redrawn, and with no
                // playlist a message is shown. The next button below follows the same three cases.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // getPlaylistMode prefers the playlist's own mode, so the toggle flips the mode
                // that is actually in effect and shows the matching message.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    String description = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(shuffleMode, description);
                }
                else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    String description = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(shuffleMode, description);
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // mode counts as OFF, so the first tap selects ONE_TRACK.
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
    }

    @Override
    public final void onTrackClick(int track) {
        // Negative positions, which the adapter can report for rows no longer bound, are ignored.
        if (track < 0)
            return;

        playTrack(track);

        getEventName();
        getString(R.string.Shoutcastradio_1614009474_d150e2b044_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int track) {
        // Each menu item's id is the track index and its group id is the action code;
        // onContextItemSelected decodes both. The ringtone entry also needs a device with phone
        // service.
        if (playlist != null && playlist.isValidIndex(track)) {
            AudioItem audioItem = playlist.getItem(track);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);

                // Track information
                menu.add(6, track, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (canSetRingtone && hasPhoneService())
                menu.add(1, track, 0, R.string.audio_context_menu_ringtone);

            if (canSetNotificationSound)
                menu.add(2, track, 0, R.string.audio_context_menu_notification_sound);

            if (canSetAlarmSound)
                menu.add(3, track, 0, R.string.audio_context_menu_alarm_sound);

            if (canShareTrack)
                menu.add(4, track, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An item id of -1 carries no track and goes straight to the base class.
        int track = item.getItemId();
        if (track != -1) {
            int groupId = item.getGroupId();

            // Stores the item and shows the progress dialog; onPrepareDialog for id 3 starts the
            // actual fetch.
            if (groupId == 6) {
                // Show track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(track);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                return true;
            }

            Intent intent = null;
            boolean playlistChanged = false;
            AudioItem audioItem;

            // Setting a sound goes through a permission chain. If the app may not write system
            // settings, the user is sent to the settings screen and onActivityResult continues;
            // otherwise the storage permission is checked, and setAsSound finally runs with the
            // stored track.
            switch (groupId) {
                case 1:
                    if (canSetRingtone) {
                        if (canWriteSettings())
                            checkStoragePermission(1, track);
                        else
                            checkWriteSettingsPermission(1, track);
                    }
                    break;

                case 2:
                    if (canSetNotificationSound) {
                        if (canWriteSettings())
                            checkStoragePermission(2, track);
                        else
                            checkWriteSettingsPermission(2, track);
                    }
                    break;

                case 3:
                    if (canSetAlarmSound) {
                        if (canWriteSettings())
                            checkStoragePermission(3, track);
                        else
                            checkWriteSettingsPermission(3, track);
                    }
                    break;

                case 4:
                    // Shares the description of the selected row rather than the now-playing
                    // track. A missing item or missing playlist shows an error message instead.
                    if (canShareTrack) {
                        if (playlist != null) {
                            audioItem = playlist.getItem(track);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to,
                                            TrackLabels.getLabel(this, currentTrackIndex));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                // Builds a PendingIntent that plays this track in the audio service. It carries
                // the playlist id, the manager's action prefix, the title and a nested
                // PendingIntent that reloads the saved playlist file. The download is started
                // through the bound cache service, or through a DOWNLOAD intent when it is not
                // bound, with the play intent as its autoplay intent. Fresh request codes from
                // IdGenerator keep each PendingIntent from matching and replacing an earlier one.
                case 11:
                    // Cache and play
                    if (playlist != null) {
                        audioItem = playlist.getItem(track);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {

                            int requestCode = IdGenerator.next();
                            Playlist usePlaylist = playlist;
                            String title = audioItem.title;

                            Intent resultIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                    null, this, AudioService.class);
                            resultIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", track);
                            resultIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (usePlaylist != null)
                                resultIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                        usePlaylist.id);

                            resultIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1614009474_d150e2b044_PlaylistManager.getActionPrefix());

                            if (title != null && !title.isEmpty())
                                resultIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);

                            Intent playlistLoadIntent = Shoutcastradio_1614009474_d150e2b044_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1614009474_d150e2b044_playlist.json");
                            resultIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));

                            PendingIntent playPendingIntent = PendingIntent
                                    .getService(this, requestCode, resultIntent, 0);

                            if (playPendingIntent != null) {
                                if (audioCacheService != null)
                                    audioCacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
                                else {
                                    intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                                            playPendingIntent);
                                    startService(intent);
                                }

                                getEventName();
                                getString(R.string.Shoutcastradio_1614009474_d150e2b044_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Downloads the track without playing it. Live streams and items that are not
                // downloadable are skipped.
                case 12:
                    // Cache
                    if (playlist != null) {
                        audioItem = playlist.getItem(track);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(intent);
                            } else
                                audioCacheService.download(audioItem.uri);
                        }
                    }
                    break;

                // Cancelling only works while the cache service is bound; otherwise the selection
                // does nothing.
                case 13:
                    // Cancel caching
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(track);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.uri);
                    }
                    break;

                case 14:
                case 15:
                    playTrack(track);

                    getEventName();
                    getString(R.string.Shoutcastradio_1614009474_d150e2b044_activity_title);
                    break;

                // Pause and stop act only when the service is on this playlist and the selected
                // row is its current track, and auto-play is turned off first.
                case 16:
                    // Pause
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 17:
                    // Stop
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                // When the selected track is the one playing, playback is stopped and its cache
                // progress reset. Otherwise only the progress is reset, and only while the cache
                // service is bound. The list is redrawn whenever something changed.
                case 18:
                    // Stop caching
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();

                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItemUri(track), 0);
                            playlistChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(track), 0);
                            playlistChanged = true;
                        }

                        if (playlistChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Deleting goes through the bound cache service, or through a DELETE intent to
                // start it when it is not bound.
                case 19:
                    // Remove from cache
                    if (playlist != null) {
                        audioItem = playlist.getItem(track);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else
                                audioCacheService.delete(audioItem.uri);
                        }
                    }
                    break;

                default:
                    // Unknown group ids go to the base class; every handled group returns true
                    // below.
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * With title "T", artist "A", no album and year "Y", the body is "T (A, Y)"; with none of the
     * three details it is just "T". A shareable URI is added after a space. An item without a
     * title falls back to its URI, and a null item gives an empty body. The result is always
     * wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";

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
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum)
                            details += ", " + album;
                        if (hasYear)
                            details += ", " + year;
                    }
                    else if (hasAlbum) {
                        details += album;
                        if (hasYear)
                            details += ", " + year;
                    }
                    else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }

                text = audioItem.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            }
            else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0)
                    text = audioItem.uri;
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * The view is looked up on first use; the call is silently ignored if the layout has no time
     * view.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is recorded even when the view is missing, so it can still be saved and
        // compared.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * May be called from background fetch callbacks. The fetch state is cleared at once, and the
     * UI work is posted to the main thread: the progress dialog is removed, the fields are filled,
     * the scroll is reset and the info dialog is shown.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(audioItem, shoutcastInfo);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Static entry point through which the stream-info listener reaches the private showTrackInfo.
     */
    static void showStreamInfo(Shoutcastradio_1614009474_d150e2b044 activity, AudioItem audioItem,
            ShoutcastInfo shoutcastInfo) {
        activity.showTrackInfo(audioItem, shoutcastInfo);
    }

    private void setTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        String shoutcastText;

        // Null, or the very instance returned by ShoutcastInfo.empty() (compared by reference),
        // counts as no stream info. In that case only the item title and description are shown.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String newLine = System.getProperty("line.separator");

            // A non-empty song title is added below the item title after two line separators.
            trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0
                    ? audioItem.title + newLine + newLine + shoutcastInfo.getSongTitle()
                    : audioItem.title;

            // The status block has five lines: online or offline by streamStatus being non-zero,
            // then current and unique listeners, peak listeners, maximum listeners and bitrate,
            // each taken from the ShoutcastInfo.
            shoutcastText = getString(shoutcastInfo.streamStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + newLine +
                    getString(R.string.metadata_current_listeners,
                            shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newLine +
                    getString(R.string.metadata_peak_listeners,
                            shoutcastInfo.peakListeners) + newLine +
                    getString(R.string.metadata_max_listeners,
                            shoutcastInfo.maxListeners) + newLine +
                    getString(R.string.metadata_bitrate,
                            shoutcastInfo.bitrate);
        }
        else {
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are always emptied, so their dialog sections stay hidden for this
        // screen.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    private boolean isNewHtml(String uri) {
        // A null URI is never new; any other URI is new unless it equals lastBadHtml.
        return uri != null && !uri.equals(lastBadHtml);
    }

    private boolean isCachedFilePresent(String fileName) {
        // Needs a bound cache service and a non-empty name, and then checks that the file exists
        // at the path the service reports for it.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    private static String formatPosition(int msec) {
        return TimeFormatter.format(msec);
    }

    /**
     * One listener serves both dialog buttons and tells them apart by its which argument. The
     * cancel listener covers dismissal by back or by tapping outside.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener
            , DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(onClickListener)
                .b(onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    private void showToast(String text) {
        // Null or empty text is ignored; otherwise the shared Toast is created once and has its
        // text replaced.
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The request is recorded first. Without the storage permission, either a rationale dialog
     * asks first or the permission is requested directly with requestCodeIn as the request code,
     * so onRequestPermissionsResult can map the answer back to a sound type. With the permission
     * already held, the sound is set at once and the pending pair is cleared.
     */
    private void checkStoragePermission(final int requestCodeIn, final int trackIndexIn) {
        permissionRequestCode = requestCodeIn;
        pendingTrackIndex = trackIndexIn;

        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String message = getString(R.string.file_save_permission_request);

                showConfirmDialog(message, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // The stored permissionRequestCode, set to requestCodeIn above,
                                // becomes the request code.
                                ActivityCompat.requestPermissions(Shoutcastradio_1614009474_d150e2b044.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            default:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { permission }, requestCodeIn);
            }
        }
        else {
            switch (requestCodeIn) {
                case 1:
                    setAsSound(trackIndexIn, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsSound(trackIndexIn, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsSound(trackIndexIn, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            permissionRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    private boolean canWriteSettings() {
        // Before API 23 no separate grant exists, so writing settings counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        else
            return true;
    }

    /**
     * Records the pending action, then asks the user. On confirmation it opens the system screen
     * for this package with request code 50, and the flow continues in onActivityResult.
     */
    private void checkWriteSettingsPermission(final int requestCodeIn, final int trackIndexIn) {
        permissionRequestCode = requestCodeIn;
        pendingTrackIndex = trackIndexIn;

        String message = getString(R.string.write_settings_permission_request);

        showConfirmDialog(message, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        break;

                    default:
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value. Every call in this class passes one of the three constants.
     */
    private String getSoundTypeName(int type) {
        int nameId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(nameId);
    }

    /**
     * The checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream, and, for ringtones only, phone service present. Each failure shows its own
     * message. On success the item, asset folder and type go to SetRingtoneService, which reports
     * back through the broadcasts SetRingtoneReceiver listens for.
     */
    private void setAsSound(int track, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(track)) {
                    audioItem = playlist.getItem(track);
                }

                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // A ringtone cannot be set on a device without phone service.
                        if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * The index is set on the playlist first, but playback needs both an adapter item at that
     * position and a service reference. The service gets this playlist with auto-play off and a
     * play intent for the track. Clearing trackTitleView makes the next UI update write the new
     * title.
     */
    private void playTrack(int track) {
        if (playlist != null)
            playlist.setCurrentIndex(track);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(track) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", track);
            startService(intent);

            trackTitleView = null;

            // While not bound, the same play intent is also used to bind, and the connection
            // callback then refreshes the UI.
            if (!serviceBound) {
                serviceBinding = true;

                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
                updatePlaybackUi();
        }
    }

    private void updatePlaybackUi() {
        // Nothing changes unless the service is on this playlist. Without a current track only the
        // time resets to "0:00". In both cases the play/pause buttons follow the service's playing
        // state.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int msec = audioService.getCurrentPosition();
                if (msec != -1)
                    setTimeText(TimeFormatter.format(msec));
                else
                    setTimeText("0:00");

                // This posts a further update tick. Earlier ticks are removed first, so repeated
                // calls run one updater chain.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
            else
                setTimeText("0:00");

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private static String getEventName() {
        // Always evaluates to "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    private static boolean hasSeekBar() {
        return false;
    }

    private static boolean isRadio() {
        return true;
    }

    private static boolean showsNowPlayingText() {
        return true;
    }

    private static boolean usesCache() {
        return false;
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private void startBlinking() {
        if (hideTextTask != null) {
            hideTextTask.start();
        }
    }

    private void stopBlinking() {
        // Stopping needs the time view, because the view is forced visible afterwards so it is not
        // left hidden mid-blink.
        if (hideTextTask != null && currentTimeView != null) {
            hideTextTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up if needed and zeroed, and the time text reset to "0:00".
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    private boolean isPlayingThisPlaylist() {
        // Compares with Playlist.isSameAs, so a reloaded copy of the same playlist still counts as
        // playing this playlist.
        return (audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist()));
    }

    // Hands the loaded playlist to the audio service, keeping the current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Callers assign the new playlist to the field first, so the isEqualTo check compares
        // against it. If the service holds a different playlist that is not the same as the new
        // one, the method returns without handing it over. Otherwise the service's current index
        // is kept when it still points at the playing item; if not, the item is found in the new
        // playlist by identity, then by URI. The service's playback state is copied before the
        // service takes the new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;

                    int index = servicePlaylist.getCurrentIndex();
                    // For example, if the service's index 2 still holds the item being played,
                    // index 2 is kept; if the items differ, the new playlist is searched, and an
                    // item not found leaves index -1, which is not applied.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }

                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The manager is seeded with an empty playlist that carries this screen's asset folder, modes
     * and owner. It gets the ids of the four resource arrays and a target file name. The result
     * arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both stop the refresh
     * animation started here.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614009474_d150e2b044_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009474_d150e2b044/radio_playlist_112";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1614009474_d150e2b044_PlaylistManager.setCurrentPlaylist(builder.build());

        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614009474_d150e2b044_track_files);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614009474_d150e2b044_track_titles);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614009474_d150e2b044_track_descriptions);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614009474_d150e2b044_track_types);

        // The playlist is saved after it is expanded.
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009474_d150e2b044_playlist.json");
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(expandIntent);

        startRefreshAnimation();
    }

    /**
     * Asks the manager to read the saved playlist file if it is no older than maxAgeMillis. The
     * answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614009474_d150e2b044_PlaylistManager.class);
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009474_d150e2b044_playlist.json");
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);

        startService(loadIntent);
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614009474_d150e2b044_PlaylistManager.class);
        saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009474_d150e2b044_playlist.json");

        // The manager saves whatever playlist it holds, so this activity's playlist is handed to
        // it before the save intent goes out.
        Shoutcastradio_1614009474_d150e2b044_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * The first call creates the adapter with this activity as all three listeners; later calls
     * only swap in the current playlist. The saved scroll row is then restored.
     */
    private void setupAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614009474_d150e2b044);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreScrollPosition();

        // Handle auto play if necessary
        if (playlist == null || audioService == null)
            return;

        // Auto-play runs only when the service is stopped, or paused on another playlist, so a
        // pause on this playlist is not overridden. autoPlayTrack is cleared whether or not it
        // played, while the early return above leaves both requests in place for
        // onServiceConnected.
        if (autoPlayTrack >= 0) {
            boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                playTrack(autoPlayTrack);
            autoPlayTrack = -1;
        }
        else if (autoPlayPending) {
            boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                playTrack(0);
        }

        autoPlayPending = false;
    }

    private void startRefreshAnimation() {
        // With the menu not yet built, the request is remembered in startProgressWhenReady and
        // onCreateOptionsMenu starts the animation.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    private SharedPreferences getPreferences5() {
        // A preferences file named for the audio activity, holding PLAYLIST_MODE and REPEAT_MODE;
        // the scroll state goes to the per-activity preferences instead.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String description) {
        // The mode is set on both the activity's and the service's playlist, which may be the same
        // object. Its name is committed to preferences, and a message is shown when a description
        // is given.
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;

        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = shuffleMode;

        SharedPreferences prefs = getPreferences5();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (description != null && description.length() > 0)
            showToast(description);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String description) {
        // The same pattern for repeat: the service, the local playlist and the preferences are
        // each updated, and a message is shown when given.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences prefs = getPreferences5();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (description != null && description.length() > 0)
            showToast(description);
    }

    private void saveScrollPosition() {
        if (layoutManager == null)
            return;

        // -1, when no row is fully visible or the list is empty, is stored as row 0.
        int top = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (top == -1)
            top = 0;

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", top);

                if (playlist != null) {
                    // The playback state and current index are stored next to the scroll row only
                    // when a playlist exists.
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    private void restoreScrollPosition() {
        // Row 0 is used when nothing was saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int top = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(top);
        }
    }

    /**
     * The mode comes from the playlist first, then from the service, and is SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else {
                if (audioService != null)
                    shuffleMode = audioService.getShuffleMode();
                else
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private boolean hasPhoneService() {
        // A missing TelephonyManager counts as having phone service. A phone type of
        // PHONE_TYPE_NONE, as on devices without a phone radio, does not.
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (manager == null)
            return true;
        int phoneType = manager.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only while the service plays this playlist; in every other case play is
        // shown. Exactly one of the two buttons is visible.
        boolean showPause = (playing && isPlayingThisPlaylist());

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    private static boolean isExternalStorageMounted() {
        // True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as not
        // mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The current screen handles five manager reports: loaded, not loaded, saved, expanded
            // and error.
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // isPlaying is computed before the playlist is replaced, so it compares the
                // service's playlist with the old one.
                boolean isPlaying = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist)));

                // Get playlist params
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                // The shuffle mode is read before the field is replaced, so the user's current
                // mode carries over to the loaded playlist; repeat resets to the default OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1614009474_d150e2b044_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Syncs the service, rebuilds the adapter and then saves the loaded playlist
                    // back through the manager.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    savePlaylist();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    hasSeekBar();
                    isRadio();
                    updatePlaybackUi();

                    // As on connecting, a paused service on this playlist makes the elapsed time
                    // blink.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }

                    usesCache();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist exists, so it is rebuilt from the resource arrays, and
                // that also saves it.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the load branch, except there is no save here, since the expansion
                // was already asked to save, and the refresh animation ends.
                boolean isPlaying = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist)));

                // Get playlist params
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1614009474_d150e2b044_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    setupAdapter();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    usesCache();
                }

                stopRefreshAnimation();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.broadcast.ERROR".equals(action)) {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (name != null) {
                    // valueOf throws IllegalArgumentException if the status extra does not name a
                    // PlaylistStatus constant. Only ERROR_EXPANDING stops the refresh animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(name);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            usesCache();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored entirely while the service plays another playlist, so this
            // screen's controls only reflect its own playlist.
            String action = intent.getAction();

            // If we aren’t playing the same playlist, don’t process the broadcast.
            if (!isPlayingThisPlaylist())
                return;

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState constant, since valueOf throws on
                // anything else.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the new title and the pause button, stops any blink and
                    // zeroes the progress.
                    case Preparing:
                        // Set the track title
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Stopped zeroes progress, shows play and stops blinking. The title is blanked
                    // unless it already reads no_track.
                    case Stopped:
                        resetProgress();

                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // Clear the track title unless it’s already “No track”
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // updatePlaybackUi posts a fresh updater tick here, so the once-a-second time
                    // updates resume.
                    case Playing:
                        hasSeekBar();
                        isRadio();
                        updatePlaybackUi();

                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // The updater chain ends by itself because isPlaying is now false, and the
                    // time blinks instead.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Force an update of the list
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text follows each reported position, and so does the seek bar when one
                // exists; a missing extra counts as position 0.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);

                    setTimeText(formatPosition(position));
                } else {
                    isRadio();

                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION",
                            0);
                    setTimeText(formatPosition(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();

                String text = intent
                        .getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no_track string. While the service is stopped, incoming
                // text is blanked unless the title already reads no_track; for example, after a
                // stop a late metadata update leaves the title empty.
                if (text == null || text.length() == 0)
                    text = getString(R.string.no_track);
                else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            text = "";
                    }
                }

                setTrackTitle(text);
            } else if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED reaches this point without any action. For ERROR, a non-null
                // message replaces the track title.
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reconciles the cache service's records with the files on disk and with the track being
     * played, working through its activity field from a background thread. It returns whether any
     * record changed.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1614009474_d150e2b044 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;

            // Needs both a playlist and a bound cache service; otherwise nothing is checked and
            // false is returned.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean prefsAutoCache = CacheSettings.isCacheEnabled();
                boolean prefsQueueing = CacheSettings.isAutoDownloadEnabled();

                // With a service reference, each item is handled in three steps. The downloaded
                // flag is cleared when caching is disabled or the file is gone, and a DOWNLOADED
                // state without the flag becomes flagged or resets to NONE. Queued items are
                // re-downloaded when auto-download is on. PLAYING or STREAMING marks on tracks
                // that are not playing become STOPPED.
                if (activity.audioService != null) {
                    boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentAudioItem = playingThisPlaylist
                            ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int n = activity.playlist.size();
                    for (int i = 0; i < n; i++) {
                        // The cancel check runs before each item, so onStop's cancel(true) ends
                        // the loop early.
                        if (isCancelled())
                            break;

                        AudioItem th = activity.playlist.getItem(i);
                        if (th == null)
                            continue;

                        String track = th.uri;

                        boolean isCurrentlyPlayingTrack = th.isSameAs(currentAudioItem);

                        if (activity.audioCacheService.contains(track)) {
                            CacheItem item = activity.audioCacheService.getItem(track);

                            if (item.downloaded) {
                                // A flagged download stays flagged only if caching is enabled and
                                // its file still exists.
                                if (!(prefsAutoCache && activity.isCachedFilePresent(item.fileName))) {
                                    activity.audioCacheService.setDownloaded(track, false);
                                    changed = true;
                                }
                            }
                            else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (prefsAutoCache && activity.isCachedFilePresent(item.fileName)) {
                                    activity.audioCacheService.setDownloaded(track, true);
                                } else {
                                    activity.audioCacheService.setState(track, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState state = item.state;
                            if (prefsQueueing && state == CacheItem.CacheState.QUEUED) {
                                if (th.isDownloadable() && !th.type.isLiveStream())
                                    activity.audioCacheService.download(th.uri);
                            }
                            else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!playingThisPlaylist || !isCurrentlyPlayingTrack)) {
                                activity.audioCacheService.setState(track, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The track being played is marked STREAMING or PLAYING while playing, and
                        // PAUSED while paused.
                        if (playingThisPlaylist && isCurrentlyPlayingTrack) {
                            // This is the currently playing track
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming())
                                    activity.audioCacheService.setState(track, CacheItem.CacheState.STREAMING);
                                else
                                    activity.audioCacheService.setState(track, CacheItem.CacheState.PLAYING);

                                changed = true;
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(track, CacheItem.CacheState.PAUSED);

                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without a service reference only the downloaded flags and DOWNLOADED states
                    // are reconciled; playback marks are left as they are.
                    int n = activity.playlist.size();
                    for (int i = 0; i < n; i++) {
                        if (isCancelled())
                            break;

                        AudioItem th = activity.playlist.getItem(i);
                        if (th == null)
                            continue;

                        String track = th.uri;

                        if (activity.audioCacheService.contains(track)) {
                            CacheItem item = activity.audioCacheService.getItem(track);

                            if (item.downloaded) {
                                if (prefsAutoCache && activity.isCachedFilePresent(item.fileName))
                                    continue;

                                activity.audioCacheService.setDownloaded(track, false);
                            }
                            else {
                                if (item.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;

                                if (prefsAutoCache && activity.isCachedFilePresent(item.fileName)) {
                                    activity.audioCacheService.setDownloaded(track, true);
                                } else {
                                    activity.audioCacheService.setState(track, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // false when nothing changed, or when the playlist or cache service was missing.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;

            // The list is redrawn only if the task was not cancelled and some cache record
            // changed.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
