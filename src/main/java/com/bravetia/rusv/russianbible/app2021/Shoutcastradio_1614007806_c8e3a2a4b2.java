/*
 * Shows a radio playlist and controls its playback through a bound audio service. onCreate builds
 * the playlist from resource arrays or asks a playlist manager service to load or expand it, and
 * the manager's reply arrives as a local broadcast for PlaylistManagerReceiver. onStart binds the
 * audio service and registers receivers; the connection callback reconciles the service's playlist
 * with this one, and AudioServiceReceiver keeps the title, time text and buttons in step with
 * playback. Context-menu choices go to the audio service, a cache service, a ringtone service or
 * track-info tasks that fill a dialog. onStop saves the playlist, unbinds and unregisters.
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

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1614007806_c8e3a2a4b2 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Bundle keys shared by onSaveInstanceState, which writes them, and onCreate, which reads them
     * back. Both sides must use the same constant for each value. A missing key comes back as
     * null, false or the given default of 0, so a first launch and a restore without a track-info
     * dialog both start from empty fields.
     */
    private static final String INSTANCE_STATUS_TEXT = "StatusText";
    private static final String INSTANCE_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String INSTANCE_SHOWING_INFO = "ShowingTrackInfo";
    private static final String INSTANCE_INFO_TITLE = "TrackInfoTitle";
    private static final String INSTANCE_INFO_ALBUM = "TrackInfoAlbum";
    private static final String INSTANCE_INFO_ARTIST = "TrackInfoArtist";
    private static final String INSTANCE_INFO_YEAR = "TrackInfoYear";
    private static final String INSTANCE_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String INSTANCE_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String INSTANCE_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String INSTANCE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String INSTANCE_LAST_BAD_HTML_STREAM_ID = "LastBad7Html";
    private static final String INSTANCE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String INSTANCE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * PLAYLIST_KEY joins the root and the path with a slash, giving
     * "Shoutcastradio_1614007806_c8e3a2a4b2/radio_playlist_88". It is used as the playlist's asset
     * folder and as the fallback folder when opening asset tracks. PLAYLIST_FILENAME is the file
     * the playlist manager is told to load and save.
     */
    private final static String PLAYLIST_PATH = "radio_playlist_88";
    private final static String PLAYLIST_KEY_ROOT = "Shoutcastradio_1614007806_c8e3a2a4b2";
    private final static String PLAYLIST_KEY = PLAYLIST_KEY_ROOT + "/" + PLAYLIST_PATH;
    private final static String PLAYLIST_FILENAME = PLAYLIST_KEY_ROOT + "_playlist.json";
    /**
     * The data file name is handed to the cache service with setCurrentName before the index file
     * is passed to mergeAndLoad, in cacheConnection.
     */
    private final static String AUDIO_CACHE_DATA_FILENAME = "audio_cache.dat";
    private final static String AUDIO_CACHE_INDEX_FILENAME = PLAYLIST_KEY_ROOT + "_cache.dat";

    /**
     * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog. REQUEST_WRITE_SETTINGS is
     * the request code that onActivityResult matches after the system write-settings screen
     * closes.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_WORKER = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Context-menu group ids: the group says which action was picked and the item id carries the
     * track position. The ringtone, notification and alarm groups (1, 2, 3) double as permission
     * request codes, so onRequestPermissionsResult switches on these same values and sends any
     * other code to the superclass.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY2 = 15;
    private static final int MENU_GROUP_PLAY_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_QUEUE = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * Static, so one AdHelper serves every instance of this activity; shouldShowAds queries it.
     */
    private static boolean firstLaunch = true;
    private static AdHelper adHelper = new AdHelper();

    private int controlsColor;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and reapplied in onCreate, and
     * AudioServiceReceiver compares it with the no-track string before it blanks the title.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Set and cleared by cacheConnection. cacheService itself stays assigned after a disconnect.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheTask;
    /**
     * Inflated view of the track-info dialog. onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Content of the track-info dialog. setShoutcastTrackInfo or the result callbacks fill these
     * fields, and they are saved and restored so a recreated activity can show the dialog again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. A non-null value restored in onCreate marks a fetch in
     * progress, and onPrepareDialog reads it to choose the fetch task.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Stream id that isNewBadHtml compares against. It is volatile, so reads on any thread see the
     * latest write.
     */
    volatile String lastBadHtml;
    /**
     * playlistExpandable is true when the playlist must come from the playlist manager rather than
     * straight from resources. playlistRefreshPending asks refreshList or the connection callback
     * to start track 0 once both the playlist and the service are present.
     */
    private boolean playlistExpandable;
    private boolean playlistRefreshPending;
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * progressStartPending remembers that the refresh progress should show once the options menu
     * exists. needRefreshAction decides whether the refresh item stays in the menu at all.
     */
    private boolean progressStartPending;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    private PlaylistLoader boundHelper;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate replaces it with TrackLabels.getDefaultIndex. It only chooses the fallback
     * label for share text.
     */
    int currentIndex = -1;
    /**
     * -1 means no permission flow is pending. Both fields are set before a permission dialog or
     * request and reset to -1 once it is answered or cancelled.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Overwritten in onStart from PodcastPreferences, so this initial value only holds before the
     * first onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;
    /**
     * Placeholder colors that applyThemeColors replaces. If the theme attribute is missing and -1
     * is passed, accentColor keeps its previous value.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * bindRequested stops onStart from calling bindService again while a bind is still pending.
     * onStop clears both flags after unbinding, so the next onStart binds afresh.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context-menu entries onCreateTrackContextMenu adds.
     * onContextItemSelected checks them again before acting.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareContextOption = true;
    private boolean showShareMenu = true;
    /**
     * Flipped by each blinkHelper tick to alternate the time text's visibility.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created with the thread that builds the activity, so runnables posted to it run on the main
     * thread. The track-info code posts dialog work through it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * displayRotation is recorded once in onCreate. autoPlayTrack comes from the launch intent,
     * where -1 means none; it is consumed once, either by the connection callback or by
     * refreshList.
     */
    private int displayRotation = -1;
    private int autoPlayTrack = -1;

    /**
     * Receives the audio service when the bind completes. It reconciles that service's playlist
     * with this activity's playlist and then starts any track that was requested before the
     * service was available.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service is read from the binder's serviceReference. The steps below still check
            // audioService for null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            // Updates the title, time and buttons from the service before any playlist swap, so
            // the screen reflects a track that is already playing.
            refreshPlaybackState();
            // Paused on this playlist: stop blinking so the time text holds steady.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                stopTimeBlink();
            }
            // If the service holds a non-empty playlist that isSameAs this one, the activity
            // adopts the service's instance so both share the current index and state. If the
            // service has no playlist or an empty one, this playlist is handed over. If the
            // service holds a different non-empty playlist, neither side changes.
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A requested track wins over a pending refresh. The return and the cleared flag
                // stop track 0 from also being started.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playlistRefreshPending = false;
                    return;
                }
                // A refresh was waiting for the service, so playback starts from the first track.
                if (playlistRefreshPending) {
                    playTrack(0);
                    playlistRefreshPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService still refers to the old object until
            // onDestroy nulls it.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The current data file name is set before mergeAndLoad reads the index file.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName(AUDIO_CACHE_DATA_FILENAME);
            cacheService.mergeAndLoad(AUDIO_CACHE_INDEX_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Drops the playlist helper along with the cache binding.
            boundHelper = null;
        }
    };

    // Toggles the visibility of the current time text on each tick.
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                // The flag is applied first and flipped afterwards, so when it starts false the
                // first tick hides the time and the next shows it.
                if (titleBlinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                }
                else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it plays. It reposts itself only while isPlaying is
     * true, so pausing or stopping ends the loop. A position of -1 means no position, and the time
     * text shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // With a seek bar the next poll is posted on the seek bar; otherwise it is
                        // posted on the time view below.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Same update without a seek bar: only the time text changes.
                final int position = audioService.getCurrentPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Obtained here so the receivers registered in onStart have a manager to register with.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614007806_c8e3a2a4b2_activity_title);

        // Replaces the music_controls stub with the radio_controls layout. With the inflated id
        // set to View.NO_ID, the inflated view keeps whatever id its own layout gives it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons may be absent if the stub was missing, so each lookup is null-checked before
        // a listener is set.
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

        // No null check: the content layout must contain the recycler view.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }
        
        // loading becomes true when a track-info fetch was in progress at save time. It then
        // selects a max age of 0 for the playlist load below.
        boolean loading = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(INSTANCE_SHOWING_INFO);
            lastBadHtml = savedInstanceState.getString(INSTANCE_LAST_BAD_HTML_STREAM_ID);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(INSTANCE_GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                loading = true;
            }
            trackInfoTitle = savedInstanceState.getString(INSTANCE_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(INSTANCE_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(INSTANCE_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(INSTANCE_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(INSTANCE_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(INSTANCE_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(INSTANCE_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(INSTANCE_STATUS_TEXT);
            // setTrackTitle also writes statusText back, so the restored title is saved again on
            // the next save.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressStartPending = savedInstanceState.getBoolean(INSTANCE_START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(INSTANCE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(INSTANCE_PLAYLIST_EXPANDABLE);
        }

        final Intent extras = getIntent();
        // Extras are read only on a fresh start, so a recreated activity does not replay the
        // auto-play request.
        if (extras != null && savedInstanceState == null) {
            autoPlayTrack = extras.getIntExtra("AutoPlayTrack", -1);
            extras.getBooleanExtra("fromNotification", false);
        }

        // Starts false on every creation; nothing is restored for it.
        playlistRefreshPending = false;
        // If the playlist manager is idle, this decides how to get the playlist. If it is busy,
        // the playlist arrives later through PlaylistManagerReceiver.
        if (!Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.isLoadingOrExpanding(this)) {
            // Playlist manager is idle: check whether the playlist is expandable.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_types,
                    R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A track-info fetch or dialog in progress gives a max age of 0; otherwise
                // 86,400,000 ms, one day, is passed to the manager.
                final long maxAge = (loading || showingTrackInfo) ?
                        0 : 86400000L;
                loadPlaylist(maxAge);
            }
            else {
                // Don't need to worry about expanding.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = PLAYLIST_KEY;
                final Playlist.PlaylistBuilder trackBuilder = builder
                        .loadFromResources(this,
                                R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_files,
                                R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_titles,
                                R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_descriptions,
                                R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getPlayMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.ownerClassName = getClass().getName();
                playlist = trackBuilder.build();
                refreshList();
            }
        }
        else {
            // On recreation the two flags come from the bundle. On a fresh start they are
            // recomputed, and the refresh item is shown exactly when the playlist is expandable.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_types,
                        R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_files);
            }
            // An expansion already running shows its progress; if the menu does not exist yet, the
            // flag is kept until it does.
            if (Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the accent color from the toolbar theme.
        applyThemeColors(-1);
    }

	/**
	 * A named preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is separate from the
	 * activity's own getPreferences file used for list position.
	 */
	private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }
    
    /**
     * Resolves the shuffle mode in this order: this playlist, then the bound service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayMode() {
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
     * Attaches or updates the adapter, scrolls to the saved row, and starts playback when a track
     * was requested or a refresh is pending and the service is ready. If the service is not bound
     * yet, autoPlayTrack and playlistRefreshPending stay set for the connection callback.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        
        // The adapter is created once; later calls only swap in the new playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614007806_c8e3a2a4b2));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Start playing the list if a track was requested or a refresh is pending.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean differentPlaylist = !playlist.isSameAs(audioService.getPlaylist());
                // By precedence this reads isStopped() || (isPaused() && !differentPlaylist): a
                // service that is starting always plays the requested track, while a paused one
                // plays it only when it holds this same playlist.
                if (audioService.isStopped() || audioService.isPaused() && !differentPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else {
                // No request and no pending refresh: return, leaving the flag untouched.
                if (!playlistRefreshPending) {
                    return;
                }
                final boolean differentPlaylist = !playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !differentPlaylist) {
                    playTrack(0);
                }
            }
            // Cleared once the service is present, whether or not a track was started.
            playlistRefreshPending = false;
        }
    }

    /**
     * True only when a service is bound, a playlist exists and the service's playlist isSameAs
     * this one. Most UI updates from the service are gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Stores the first fully visible row, or 0 if no row is fully visible. When a playlist exists
     * it also stores the playback state name and the current track index. commit writes
     * synchronously before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Scrolls to the stored row, defaulting to 0, so the list reopens where it was left.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list position each time the screen leaves the foreground. retainingInstance is
        // reset here and set again by onRetainCustomNonConfigurationInstance.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Starts the playlist manager with a LOAD action for PLAYLIST_FILENAME and the given max age
     * in milliseconds. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, because the two can be
     * different objects, then persists it. Callers pass null from the options menu to stay silent
     * and a string from the shuffle button to show a toast.
     */
    private void setPlayMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        final Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
        }

        // Write SHUFFLE state to prefs.
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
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
     * Applies the repeat mode through the service's setter and on this playlist, then stores its
     * name under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // Write REPEAT state to prefs.
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Returns OFF in every case. Playlists adopted by PlaylistManagerReceiver therefore start with
     * repeat off, whatever REPEAT_MODE holds.
     */
    private static Playlist.RepeatMode repeatModeFromPrefs() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Reuses one Toast instance and updates its text for each message. Null or empty messages are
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
     * Makes position the current index, looks up its item through the adapter, and asks the
     * service to play that index. Nothing is sent unless both the item and the service exist. If
     * the service is not bound, the same play intent is used to bind it.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }

        if (item != null && audioService != null) {
            // The service is given this playlist before the play intent, so the index in the
            // intent refers to this list.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached view makes refreshPlaybackState write the service's now-playing
            // text again, and setTrackTitle looks the view up afresh.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Copies the service's title, position and play state to the controls, but only when the
     * service plays this playlist. The one-second poller is removed before it is reposted, so
     * repeated calls keep a single chain running.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int position = audioService.getCurrentPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows pause only while playing this playlist; otherwise shows play. At most one of the two
     * is visible. The early return after showing pause skips hiding it.
     */
    private void updatePlayPauseButtons(boolean playing) {
        final boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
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

    /**
     * Starts the blink timer and makes the time visible at once, so the cycle begins from a shown
     * state.
     */
    private void startTimeBlink() {
        if (blinkHelper != null && timeCurrentView != null) {
            blinkHelper.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void stopTimeBlink() {
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
    }

    /**
     * Looks up the seek bar if needed, then sets the progress to 0 and the time text to 0:00.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the file at the
     * service's path for it exists.
     */
    private boolean cacheFileExists(String localPath) {
        return cacheService != null && localPath != null && localPath.length() > 0
                && new File(cacheService.getFilePath(localPath)).exists();
    }

    // Applies a newly loaded playlist to the audio service, keeping its current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Returns without touching the service if the service has a playlist that is neither equal
        // to the current one nor the same as the new one. Otherwise the new playlist gets the
        // service's current track and playback state, and the service takes it over.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Runs before isEqualTo.
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only while it still points at the service's
                    // current item. Otherwise the item is searched in the new list, first as an
                    // item and then by URI. Example: if the current item sat at index 4 and
                    // appears at index 6 in the reloaded list, indexOf gives 6 and the new
                    // playlist's current index becomes 6.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Resumes from this playlist's current index, or from 0 when there is no
                    // playlist.
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    eventKey();
                    getString(R.string.Shoutcastradio_1614007806_c8e3a2a4b2_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // While the service plays this list, it handles the move. Otherwise the move is
                // only local until playback starts.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle) {
                final Playlist.ShuffleMode mode = getPlayMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlayMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlayMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // With no playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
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
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);
        eventKey();
        getString(R.string.Shoutcastradio_1614007806_c8e3a2a4b2_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneOption && hasPhone()) {
                menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (showNotificationOption) {
                menu.add(MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmOption) {
                menu.add(MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareContextOption) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only a reported PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhone() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Before Android M there is no runtime write-settings check, so the answer is true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Stores the pending request and asks the user to open the system write-settings screen for
     * this package. A positive answer launches that screen with REQUEST_WRITE_SETTINGS, and
     * onActivityResult resumes the flow. Negative and cancel clear the pending values.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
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
     * Second step of setting a sound: it needs external-storage write permission. If the
     * permission is missing, it shows a rationale dialog or requests it directly, using the menu
     * group as the request code so onRequestPermissionsResult can finish the job with
     * pendingTrackIndex. If it is already granted, the sound is applied at once and the pending
     * values are cleared.
     */
    private void checkRingtonePermission(final int requestType, final int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads the field at click time, which still holds
                                        // requestType unless something reset it in between.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614007806_c8e3a2a4b2.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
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
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        }
        else {
            switch (requestType) {
                case MENU_GROUP_RINGTONE:
                {
                    playRingtoneOrSetting(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case MENU_GROUP_NOTIFICATION:
                {
                    playRingtoneOrSetting(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case MENU_GROUP_ALARM:
                {
                    playRingtoneOrSetting(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    private void playRingtoneOrSetting(final int trackIndex, final int type) {
        // Refuses when external storage is not mounted, when there is no playlist or no item at
        // the index, or when the item is a live stream. A ringtone is also refused on a device
        // without phone service. Otherwise SetRingtoneService receives the item, the asset folder
        // and the type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // Don't allow a ringtone for live items.
                final AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Ringtone requires phone service; alarm/notification should be OK.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case MENU_GROUP_TRACK_INFO:
                // Remembers the item and shows the progress dialog; onPrepareDialog starts the
                // matching fetch task.
                if (playlist != null) {
                    AudioItem aitem = playlist.getItem(id);
                    if (aitem != null) {
                        pendingTrackItem = aitem;
                        showDialog(DIALOG_TRACK_INFO_WORKER);
                    }
                }
                break;
            case MENU_GROUP_RINGTONE:
                if (showRingtoneOption) {
                    // On Android M and later, write-settings access comes first, then storage
                    // permission; both paths end in playRingtoneOrSetting.
                    if (canWriteSettings()) {
                        checkRingtonePermission(MENU_GROUP_RINGTONE, id);
                    }
                    else {
                        requestWriteSettingsPermission(MENU_GROUP_RINGTONE, id);
                    }
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(MENU_GROUP_NOTIFICATION, id);
                    }
                    else {
                        requestWriteSettingsPermission(MENU_GROUP_NOTIFICATION, id);
                    }
                }
                break;
            case MENU_GROUP_ALARM:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(MENU_GROUP_ALARM, id);
                    }
                    else {
                        requestWriteSettingsPermission(MENU_GROUP_ALARM, id);
                    }
                }
                break;
            case MENU_GROUP_SHARE:
                if (showShareContextOption) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem aitem = playlist.getItem(id);
                        if (aitem != null) {
                            // The share text is the track description built by
                            // buildNowPlayingText; if that is empty, the default track label is
                            // used.
                            String nowPlayingText = buildNowPlayingText(aitem);

                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case MENU_GROUP_PLAY:
            case MENU_GROUP_PLAY2:
                playTrack(id);
                eventKey();
                getString(R.string.Shoutcastradio_1614007806_c8e3a2a4b2_activity_title);
                break;
            case MENU_GROUP_PLAY_PAUSE:
            {
                // Pause and stop act only when the menu's track is the current track of the
                // playlist the service is playing.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case MENU_GROUP_STOP:
            {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case MENU_GROUP_QUEUE:
                // Resets the track's cached progress to 0. If it is the service's current track,
                // playback is stopped first. The list is redrawn when anything changed.
                boolean refresh = false;
                if (audioService != null && playlist != null) {
                    final boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (isPlaylist && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                        }
                        refresh = true;
                    }
                    else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case MENU_GROUP_DELETE:
                if (playlist != null) {
                    AudioItem aitem = playlist.getItem(id);
                    if (aitem != null) {
                        // A bound cache service is called directly; otherwise the request goes to
                        // it as a DELETE intent with the URI.
                        if (cacheService != null) {
                            cacheService.delete(aitem.uri);
                        }
                        else {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", aitem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem aitem = playlist.getItem(id);
                    // Live streams and items that are not downloadable are skipped without any
                    // message.
                    if (aitem != null && aitem.isDownloadable() && !aitem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(aitem.uri);
                        }
                        else {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", aitem.uri);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem aitem = playlist.getItem(id);
                    // Builds a play intent for this track and wraps it in a PendingIntent for the
                    // cache service to fire once the download finishes. Each PendingIntent gets a
                    // fresh IdGenerator request code. PendingIntents with equal intents and the
                    // same request code are matched by the system regardless of extras, so fresh
                    // codes keep the track index and playlist extras from being lost to an older
                    // one.
                    if (aitem != null && aitem.isDownloadable() && !aitem.type.isLiveStream()) {
                        final int playIntentId = IdGenerator.next();
                        final Playlist theCurrentPlaylist = playlist;
                        final String title = aitem.title;

                        final Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", id);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (theCurrentPlaylist != null) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", theCurrentPlaylist.id);
                        }
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }

                        // A second PendingIntent that reloads PLAYLIST_FILENAME travels inside the
                        // play intent.
                        final Intent loadIntent = Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        final PendingIntent pendingIntent = PendingIntent.getService(this, playIntentId, playIntent, 0);
                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.startDownload(aitem.uri, false, true, pendingIntent);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", aitem.uri);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            eventKey();
                            getString(R.string.Shoutcastradio_1614007806_c8e3a2a4b2_activity_title);
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case MENU_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && cacheService != null) {
                    AudioItem aitem = playlist.getItem(id);
                    if (aitem != null) {
                        cacheService.cancelDownload(aitem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Always yields "radio_event".
     */
    private static String eventKey() {
        return "Radio".toLowerCase() + "_" + "event";
    }

    /**
     * Maps a RingtoneManager type to its label. Alarm is checked first, then ringtone and
     * notification; any other type throws IllegalArgumentException, for example "Invalid type: 7".
     */
    private String ringtoneTypeLabel(int type) {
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
        }
        else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Formats a track for sharing inside the listening_to string. With title "Song", artist "A"
     * and year "1999" it gives "Song (A, 1999)"; with only album "B" it gives "Song (B)"; with no
     * details it gives just "Song". A shareable URI is appended after a space. Without a title the
     * URI alone is used, and with neither the text inside the string is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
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
                    }
                    else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    }
                    else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                nowPlayingText = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved in the
     * bundle.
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
     * Finds the time view lazily, because onStop clears cached views and the controls may not
     * exist.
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
     * color -1 means take the foreground color from the toolbar theme; any other value is used as
     * the accent. toolbarColor is derived from the theme's secondary color with the accent as
     * fallback. The accent then tints the play, pause and stop icons with SRC_IN and colors the
     * title and time text.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            // Use theme accent color.
            final int thisResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (thisResId != 0) {
                final Context themeColor = ThemeUtils.createThemedContext(this, thisResId);
                accentColor = ThemeUtils.getForegroundColor(themeColor);
            }
        }
        else {
            accentColor = color;
        }
        toolbarColor = accentColor;
        final int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            final Context themeColor = ThemeUtils.createThemedContext(this, resId);
            toolbarColor = ThemeUtils.getSecondaryColor(themeColor, accentColor);
        }

        final ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(accentColor);
        }
        final ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected final void applyToolbarColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            controlsColor = backgroundColor;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

	@Override
	protected final String getActivityTypeName() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1614007806_c8e3a2a4b2_activity_title);
	}

    @Override
    public final String[] getActivityClassNames() {
        // Class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Delegates to the shared AdHelper with the key "none".
        return adHelper.isEnabled(this, "none");
    }

	@Override
	protected final void setContentLayout() {
        // The layout must provide the recycler view, which onCreate uses without a null check. The
        // other views it looks up are optional.
        setContentView(R.layout.audio_main);
	}

    @Override
    public final void loadAds() {
        // Calls super first, then fills the contentAdLayout banner, as onCreate does.
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    checkRingtonePermission(pendingRequestType, pendingTrackIndex);
                }
            }
            else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MENU_GROUP_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    playRingtoneOrSetting(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    playRingtoneOrSetting(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_GROUP_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    playRingtoneOrSetting(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_TRACK_INFO:
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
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
				})
				.create();
        	break;
        case DIALOG_TRACK_INFO_WORKER:
	        ProgressDialog pd = new ProgressDialog(this);
	        dialog = pd;
	        pd.setMessage(getString(R.string.getting_track_info));
	        pd.setIndeterminate(true);
	        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                // Only a running task is cancelled; without one, the progress dialog closes
	                // and pendingTrackItem stays set.
	                if (trackInfoTask != null) {
	                	trackInfoTask.cancel(true);
	                	trackInfoTask = null;
	                	pendingTrackItem = null;
	                	removeDialog(DIALOG_TRACK_INFO_WORKER);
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

        if (id == DIALOG_TRACK_INFO) {
        	// Filled only while showingTrackInfo is set and the view exists.
        	if (showingTrackInfo && trackInfoView != null) {
        		// Title.
	        	TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	        	if (textView != null) {
	        		textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
	        				trackInfoTitle : getString(R.string.track_has_no_title));
	        	}

	        	// Track info.
	        	View heading = trackInfoView.findViewById(R.id.artist_heading);
	        	View line = trackInfoView.findViewById(R.id.artist_line);
	        	textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	        	if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	        	else {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
		        		textView.setText(trackInfoArtist);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	
	        	heading = trackInfoView.findViewById(R.id.album_heading);
	        	line = trackInfoView.findViewById(R.id.album_line);
	        	textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	        	else {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
		        		textView.setText(trackInfoAlbum);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	
	        	heading = trackInfoView.findViewById(R.id.year_heading);
	        	line = trackInfoView.findViewById(R.id.year_line);
	        	textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear == null || trackInfoYear.length() <= 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	        	else {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
		        		textView.setText(trackInfoYear);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	
	        	heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	line = trackInfoView.findViewById(R.id.shoutcast_line);
	        	textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	        	else {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
		        		textView.setText(trackInfoShoutcast);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	
	        	heading = trackInfoView.findViewById(R.id.description_heading);
	        	line = trackInfoView.findViewById(R.id.description_line);
	        	textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	        	if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	        	else {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
		        		textView.setText(trackInfoDescription);
	        			textView.setVisibility(View.VISIBLE);
	                	// Scroll position is restored only in the description branch, posted so it
	                	// runs after the text is laid out.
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
	        	}
        	}
        }
        else if (id == DIALOG_TRACK_INFO_WORKER) {
        	final AudioItem item = pendingTrackItem;
        	if (item != null) {
	        	if (item.type.isLiveStream()) {
        			// A stream whose URI equals lastBadHtml skips the network task and opens the
        			// dialog with empty stream info.
        			if (isNewBadHtml(item.uri)) {
			        	pendingTrackItem = item;
	        			final Shoutcastradio_1614007806_c8e3a2a4b2_StreamInfoListener resultCallback =
	        					new Shoutcastradio_1614007806_c8e3a2a4b2_StreamInfoListener(this, item);
	        			final StreamInfoTask task = new StreamInfoTask(resultCallback);
	        			trackInfoTask = task;
	        			task.execute(new String[]{item.uri});
	        		}
	        		else {
	        			showTrackInfoDialog(item, ShoutcastInfo.empty());
	        		}
	        	}
	        	else {
		        	pendingTrackItem = item;
		        	final Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoReceiver resultCallback =
		        			new Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoReceiver(this, item);
		        	// Asset tracks are opened relative to the playlist's asset folder, or
		        	// PLAYLIST_KEY when there is no playlist. For example, "a.mp3" becomes
		        	// "Shoutcastradio_1614007806_c8e3a2a4b2/radio_playlist_88/a.mp3".
		        	if (item.isAsset()) {
				        final AssetInfoTask task = new AssetInfoTask(resultCallback);
				        trackInfoTask = task;
				        try {
			        		String fname = item.uri;
			        		final String folder = playlist != null ? playlist.assetFolder : PLAYLIST_KEY;
			                if (folder != null && !"".equals(folder)) {
			                	fname = folder + "/" + fname;
			                }
				        	task.execute(new AssetFileDescriptor[]{getAssets().openFd(fname)});
				        } catch (IOException e) {
				        	e.printStackTrace();
				        	trackInfoTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {
					            mainHandler.post(new Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoWithoutTags(this, item));
				        	}
				        }
		        	}
		        	else {
				        final RemoteInfoTask task = new RemoteInfoTask(resultCallback);
				        trackInfoTask = task;
		        		task.execute(new String[]{item.uri});
		        	}
	        	}
        	}
        	else {
        		// With no pending item, a failure message runnable is posted.
        		if (mainHandler != null) {
	            	mainHandler.post(new Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoFailedToast(this));
        		}
        	}
        }
    }

    /**
     * True for any non-null id that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null id counts as new.
     */
    private boolean isNewBadHtml(String streamId) {
        return (streamId != null && !streamId.equals(lastBadHtml));
    }

    /**
     * Static entry point that shows the dialog on the activity passed in, for callers that hold an
     * activity reference.
     */
    static void showStreamInfo(Shoutcastradio_1614007806_c8e3a2a4b2 activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfoDialog(item, info);
    }

    /**
     * Clears the fetch state at once, then on the main thread closes the progress dialog, fills
     * the fields, resets the scroll and shows the info dialog.
     */
    private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (mainHandler != null) {
            mainHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_WORKER);
					setShoutcastTrackInfo(item, info);
		        	trackInfoScrollY = 0;
		        	showingTrackInfo = true;
		        	showDialog(DIALOG_TRACK_INFO);
		        	isNewBadHtml(item.uri);
				}
	        });
        }
    }

    private void setShoutcastTrackInfo(AudioItem item, ShoutcastInfo info) {
		// Only a non-null info object other than the shared ShoutcastInfo.empty() instance
		// (compared by reference) adds stream details. The song title is appended after two line
		// separators when it is non-empty. The status text has five lines: online or offline,
		// current and unique listeners, peak, maximum and bitrate. Artist, album and year are
		// always cleared, and the description comes from the item.
		String newline = System.getProperty("line.separator");
		if (info != null && info != ShoutcastInfo.empty()) {
			trackInfoTitle = info.getSongTitle().length() > 0 ?
					(item.title + newline + newline + info.getSongTitle()) : item.title;
			trackInfoShoutcast =
					getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
					getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + newline +
					getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + newline +
					getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + newline +
					getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
		}
		else {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument, as the callers'
     * switches do.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it sets
     * progressStartPending so onCreateOptionsMenu shows the progress later. The flag is also saved
     * across recreation.
     */
    private void showRefreshAction() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        else {
            // Refresh menu item not created yet; set flag so it displays when ready.
            pending = true;
        }
        progressStartPending = pending;
    }

    /**
     * Collapses the refresh item if present and clears the pending flag in every case.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressStartPending = false;
    }

    /**
     * Asks the playlist manager to expand the playlist from the resource arrays and save the
     * result to PLAYLIST_FILENAME, then shows the refresh progress. An empty template playlist
     * carrying this screen's folder, modes and owner class is stored in the manager before the
     * service starts. The answer arrives as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Shoutcastradio_1614007806_c8e3a2a4b2.this);
        builder.assetFolder = PLAYLIST_KEY;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlayMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614007806_c8e3a2a4b2_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Stores the current playlist in the manager, then starts a SAVE to PLAYLIST_FILENAME; the
     * manager reports back with PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    public
    @Override
    boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        final int id = item.getItemId();
        switch (id) {
            case R.id.refresh: {
                // The list position is saved before expansion so refreshList can scroll back to it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                eventKey();
                getString(R.string.Shoutcastradio_1614007806_c8e3a2a4b2_activity_title);
                handled = true;
                break;
            }
            case R.id.share: {
                handled = true;
                String nowPlayingText = "";
                // Share text prefers the service's now-playing text, unless it is the no-track
                // string, plus a shareable URI. Without a current service track it uses this
                // playlist's current item. If both yield nothing, the default track label is used.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    final String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_off: {
                final Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlayMode(mode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                final Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setPlayMode(mode, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                handled = true;
                // Always shows the no-current-track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    public
    @Override
    boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public
    @Override
    boolean onCreateOptionsMenu(final Menu menu) {
        // The share item is either pinned to the action bar with its icon or removed. The refresh
        // item is kept only when needRefreshAction is set, and any pending progress is shown now
        // that the item exists. When it is removed, refreshMenuItem is nulled so showRefreshAction
        // falls back to the pending flag.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStartPending) {
                showRefreshAction();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            final PlaylistStatus status = Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable(INSTANCE_GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putString(INSTANCE_LAST_BAD_HTML_STREAM_ID, lastBadHtml);
        outState.putBoolean(INSTANCE_SHOWING_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	View detailsView = trackInfoView.findViewById(R.id.scrollview);
        	if (detailsView != null) {
        		trackInfoScrollY = detailsView.getScrollY();
        		outState.putInt(INSTANCE_INFO_SCROLL_Y, trackInfoScrollY);
        	}
        }
        outState.putString(INSTANCE_INFO_TITLE, trackInfoTitle);
        outState.putString(INSTANCE_INFO_ALBUM, trackInfoAlbum);
        outState.putString(INSTANCE_INFO_ARTIST, trackInfoArtist);
        outState.putString(INSTANCE_INFO_YEAR, trackInfoYear);
        outState.putString(INSTANCE_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(INSTANCE_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(INSTANCE_START_PROGRESS, progressStartPending);
        outState.putBoolean(INSTANCE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(INSTANCE_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(INSTANCE_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackState();
    }

    @Override
    public void onStop() {
    	super.onStop();
        // An expandable playlist is saved only while the manager is idle, so a running load or
        // expansion is not overwritten.
        if (playlistExpandable && !Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.isLoadingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds only what was bound and resets both flags so onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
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
        // Stops the one-second poller, which would otherwise keep running against a stopped
        // screen.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts. Its body
     * compares the action and changes no state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the playlist manager's results. A loaded or expanded playlist replaces this one with
     * the stored repeat and current shuffle modes, is reconciled with the service and is shown. A
     * missing saved playlist triggers an expansion. An ERROR with status ERROR_EXPANDING hides the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced, because it compares the service's
                // playlist with the old one. The service takes the new list only if it has none or
                // is playing the old one.
                boolean applyToService = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    applyToService = false;
                }
                final Playlist.RepeatMode repeatMode = repeatModeFromPrefs();
                final Playlist.ShuffleMode shuffleMode = getPlayMode();
                final Playlist loaded = Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // The freshly loaded playlist is written back to the file at once.
                    savePlaylist();
                    if (applyToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        stopTimeBlink();
                    }
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean applyToService = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    applyToService = false;
                }
                final Playlist.RepeatMode repeatMode = repeatModeFromPrefs();
                final Playlist.ShuffleMode shuffleMode = getPlayMode();
                final Playlist loaded = Shoutcastradio_1614007806_c8e3a2a4b2_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (applyToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
                return;
            }
            // The condition reduces to the action being ERROR, so PLAYLIST_SAVED is ignored. A
            // status that does not name a PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007806_c8e3a2a4b2.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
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
     * Takes no action for any broadcast it receives.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors audio-service broadcasts on the controls. Every broadcast is dropped unless the
     * service is playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must name an AudioService.PlaybackState constant for valueOf to
                // succeed.
                final String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(status)) {
                    // Preparing shows the new title, the pause button and a blinking 0:00. Stopped
                    // resets the seek bar, shows play and blanks any title other than the no-track
                    // text. Playing restarts the poller through refreshPlaybackState. Paused shows
                    // play and stops the blink.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        startTimeBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        break;
                    }
                    default:
                        break;
                }

                // Every state change redraws the list so each row reflects the new state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra reads as 0.
                    final int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    final int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track string. A non-empty text is blanked while the
                // service is stopped and the title already holds something other than no-track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            // The condition reduces to the action being ERROR; TRACK_CHANGED gets no handling. A
            // non-null error message replaces the title.
            if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String alertMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (alertMessage != null) {
                    setTrackTitle(alertMessage);
                }
            }
        }
    }

    // Reconciles the cache service's item states with the playlist and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * The task reads everything through this reference, so it must be set before execute.
         */
        Shoutcastradio_1614007806_c8e3a2a4b2 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            final Playlist playlist = activity.playlist;
            boolean modified = false;
            if (playlist != null && activity.cacheService != null) {
                final boolean useFiles = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    final boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When another playlist is playing, AudioItem.empty() stands in as the current
                    // item, so no track here is treated as current.
                    final AudioItem currentItem =
                            playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int length = activity.playlist.size();
                    modified = false;
                    for (int index = 0; index < length && !isCancelled(); index++) {
                        final AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean currentTrack = item.isSameAs(currentItem);
                            if (activity.cacheService.contains(uri)) {
                                final CacheItem cacheItem = activity.cacheService.getItem(uri);

                                if (cacheItem.downloaded) {
                                    // A downloaded record keeps its flag only while caching is
                                    // enabled and its file exists. For example, a deleted file
                                    // turns the flag off.
                                    if (!(useFiles && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        modified = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useFiles && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }

                                final CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                        (!playingThisPlaylist || !currentTrack)) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // The current track is marked STREAMING or PLAYING while playing and
                            // PAUSED while paused. In any other state the continue skips it
                            // without setting modified.
                            if (playingThisPlaylist && currentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                modified = true;
                            }
                        }
                    }
                }
                else {
                    // Without a service only the downloaded flag and file checks run; the continue
                    // statements skip items that need no change.
                    final int length = activity.playlist.size();
                    modified = false;
                    for (int index = 0; index < length && !isCancelled(); index++) {
                        final AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            final String uri = item.uri;
                            if (activity.cacheService.contains(uri)) {
                                final CacheItem cacheItem = activity.cacheService.getItem(uri);

                                if (cacheItem.downloaded) {
                                    if (useFiles && activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (useFiles && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return modified;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (!isCancelled() && (Boolean) result && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
