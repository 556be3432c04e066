/*
 * Runs a radio-style player screen that shows a playlist in a RecyclerView and drives a bound
 * AudioService with play, pause, stop, next and previous intents. The playlist is either built at
 * once from resource arrays or loaded, expanded and saved by a playlist manager service that
 * answers through local broadcasts. PlaylistManagerReceiver swaps in each new playlist and syncs
 * it into the audio service, while AudioServiceReceiver and a once-a-second position poll keep the
 * title, time, seek bar and buttons current. The service binding and receivers are set up in
 * onStart and removed in onStop. Context menu choices open track info dialogs, share tracks,
 * manage cached downloads or set a track as a system sound after permission checks.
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
 * The activity is its own click listener for the control buttons and its own track click and
 * context menu listener for PlaylistAdapter, which is why refreshList passes this three times when
 * it creates the adapter.
 */
public class Shoutcastradio_1614009558_70b1a8f37b extends AndromoActivity implements
        View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    static private boolean sFirstRun = true;
    /**
     * One helper is shared by every instance of this activity; shouldShowAds asks it with the key
     * "none".
     */
    static private AndromoActivity.AdHelper sHelper = new AndromoActivity.AdHelper();
    /**
     * Index passed to TrackLabels when a share message falls back to a generic label; stays -1
     * until onCreate fills in the default index.
     */
    int themeId = -1;
    /**
     * Toolbar color from applyToolbarColors, also used as the background of the music controls
     * row.
     */
    private int primaryColor;
    private View trackInfoView;
    private TextView trackTitleView;
    /**
     * Receivers are non-null only while registered: onStart creates and registers them when null,
     * and onStop unregisters and nulls them, so each start registers exactly one of each.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * On connection this takes the service object, refreshes the controls, and then reconciles
     * which playlist the service holds before any pending autoplay runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder hands back a reference that can be empty, so audioService may still be
            // null; every later step here checks for that.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // refreshPlayerState does nothing unless the service is already playing this playlist,
            // so on a fresh bind it usually returns without touching the views.
            refreshPlayerState();
            // onStop stops the blinking, so a track left paused on this playlist starts blinking
            // again when the screen comes back.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }
            // Three outcomes: the service has a non-empty playlist that isSameAs ours, and its
            // instance is adopted so both share one current index and state; it has a non-empty
            // different playlist, which is left in place; or it has none, and ours is handed over.
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    if (playlist.isSameAs(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // The adapter is pointed at the adopted instance so its rows reflect the
                        // service's current index rather than the stale copy.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track requested by the launch intent wins over autoStartPending; both are
                // cleared so the request runs once. For example AutoPlayTrack=2 plays index 2,
                // sets the field back to -1, and the return skips the start-at-zero branch.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoStartPending = false;
                    return;
                }
                // autoStartPending starts playback from the first track, then clears itself so a
                // later reconnect does not restart playback.
                if (autoStartPending) {
                    playTrack(0);
                    autoStartPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy,
            // which is why playTrack can see a non-null service while unbound.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service; once connected it names the active cache file and then
     * merges in this activity's own cache file, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009558_70b1a8f37b_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Losing the cache service also drops the playlist loader reference held in
            // playlistAdapter.
            playlistAdapter = null;
        }
    };
    /**
     * serviceBound is true only between connection and onStop or disconnection, while
     * bindRequested stops onStart from issuing a second bindService before the first connection
     * arrives; onStop clears both.
     */
    private boolean serviceBound;
    private boolean bindRequested;
    /**
     * Set when the system retains a non-configuration instance, and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Last text put in the title view; saved across recreation and compared with the no_track
     * string to decide whether a stopped player should blank the title.
     */
    private String statusText;
    /**
     * These info strings are the content of the track info dialog: setTrackInfo fills them,
     * onPrepareDialog reads them, and they are saved and restored so the dialog survives
     * recreation.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * True while the track info dialog is open; its button and cancel listeners clear it, and
     * onCreate uses it to choose the playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog, read from its ScrollView when state is saved and reapplied
     * after the dialog is laid out.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched; non-null means the progress dialog is in flight, and it is
     * saved as a parcelable so onCreate knows a lookup was pending.
     */
    AudioItem pendingInfoItem;
    /**
     * Running info lookup, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URI compared by isNewBadHtml; a live stream whose URI equals it skips the network
     * lookup and shows info without stream metadata.
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps the refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist comes from the manager service rather than being built at once, which
     * turns on save in onStop and load or expand in onRestart.
     */
    private boolean playlistExpandable;
    private boolean autoStartPending;
    private Playlist playlist;
    private PlaylistLoader playlistAdapter;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Background cache check; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheTask;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * pendingType and pendingIndex carry a set-as-sound request across permission dialogs and the
     * system settings screen; -1 in either means nothing is pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Player type from PodcastPreferences, reread on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused so a new mode message replaces the text of the previous one instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Defaults that applyThemeColors overwrites once it can resolve the toolbar theme.
     */
    private int accentColor = 0xDFFFFFFF;
    private int textColor = 0xDFFFFFFF;
    /**
     * Feature switches: the sound entries start off and sharing starts on; they decide which
     * context menu entries are added and whether their handlers act.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareOptionEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * The visibility the next blink tick applies to the time text.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity on the UI thread, so runnables posted to it run on that thread and
     * may touch views.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index requested through the launch intent's AutoPlayTrack extra; -1 means none.
     */
    private int autoPlayTrack = -1;
    // Toggles the visibility of the current time text while paused.
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                // Starting from false, the first tick hides the time and flips the flag, the next
                // shows it, and so on, giving an on-off blink at the BlinkTimer's rate.
                if (titleBlinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * Polls the service position and reschedules itself 1000 ms later only while the service
     * reports playing, so a pause or stop ends the chain after one last update.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            // Without a seek bar only the time text is updated and the next tick is posted on the
            // time view instead of the seek bar.
            if (seekBar == null) {
                int position = audioService.getCurrentPosition();
                // A position of -1 means the service has none, and the text falls back to "0:00".
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
                return;
            }
            int position = audioService.getCurrentPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setTimeText(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                // The repost sits on whichever view exists, so removeCallbacks must target the
                // same view to cancel it.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public final String[] getActivityClassNames() {return getResources().getStringArray(R.array.activity_000_classes);}

    @Override
    protected final String getActivityTypeName() {return "Radio";}

    @Override
    protected final String getActivityTitle() {return getString(R.string.Shoutcastradio_1614009558_70b1a8f37b_activity_title);}

    /**
     * Ads are shown when the shared helper reports them enabled for this activity.
     */
    @Override
    protected final boolean shouldShowAds() {return sHelper.isEnabled(this, "none");}

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A color of -1 leaves the controls background unchanged; the text color argument becomes the
     * accent passed to applyThemeColors, and it shadows the textColor field inside this method.
     */
    @Override
    protected final void applyToolbarColors(int color, int textColor) {
        if (color != -1) {
            primaryColor = color;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(primaryColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    public final void loadAds() {
        // The base class loads its ads first, then a banner goes into the content ad layout.
        super.loadAds();

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.readStatus(this);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPrepareDialog(int dialog, Dialog instance) {
        super.onPrepareDialog(dialog, instance);
        switch (dialog) {
            case 2: {
                // Dialog 2 is the track info view; each section below has a heading, a divider
                // line and a text, and the three are shown together only when that field has text,
                // otherwise all three are GONE.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or null title falls back to the track_has_no_title string
                        // instead of leaving the header blank.
                        titleText.setText(infoTitle != null && infoTitle.length() > 0 ? infoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // When the fields come from setTrackInfo, artist, album and year are empty
                    // strings, so these three sections are hidden and only title, stream metadata
                    // and description can show.
                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(infoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(infoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (infoYear != null && infoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(infoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (infoShoutcast != null && infoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(infoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (infoDescription != null && infoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(infoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text has been laid
                            // out; scrolling at once would clamp to the old content height and
                            // lose the restored offset.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                return;
            }
            // Dialog 2 is the progress dialog, and showing it starts the lookup for
            // pendingInfoItem; results come back through the listener classes, which end in
            // prepareTrackInfo.
            case 3: {
                final AudioItem info = pendingInfoItem;
                if (info != null) {
                    // Live streams are asked for stream metadata only when their URI differs from
                    // lastBadHtml; a matching or null URI shows the dialog at once with empty
                    // metadata.
                    if (info.type.isLiveStream()) {
                        if (isNewBadHtml(info.uri)) {
                            pendingInfoItem = info;
                            Shoutcastradio_1614009558_70b1a8f37b_StreamInfoListener callback = new Shoutcastradio_1614009558_70b1a8f37b_StreamInfoListener(this, info);
                            StreamInfoTask task = new StreamInfoTask(callback);
                            infoTask = task;
                            task.execute(new String[]{info.uri});
                        } else {
                            prepareTrackInfo(info, ShoutcastInfo.empty());
                        }
                        return;
                    }
                    pendingInfoItem = info;
                    Shoutcastradio_1614009558_70b1a8f37b_TrackInfoReceiver callback = new Shoutcastradio_1614009558_70b1a8f37b_TrackInfoReceiver(this, info);
                    // Bundled assets are read through a file descriptor from the AssetManager, and
                    // anything else is fetched by URI in RemoteInfoTask.
                    if (info.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String uri = info.uri;
                            String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009558_70b1a8f37b/radio_playlist_115";
                            // The asset path joins folder and URI with a slash, so folder F and
                            // URI a.mp3 give F/a.mp3; a null or empty folder leaves the URI alone,
                            // and with no playlist a fixed folder name is used.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614009558_70b1a8f37b_TrackInfoWithoutTags(this, info));
                            }
                        }
                        return;
                    }
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoTask = task;
                    task.execute(new String[]{info.uri});
                    return;
                }
                // With no item to look up, a failure toast is posted instead of starting a task.
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614009558_70b1a8f37b_TrackInfoFailedToast(this));
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int dialog) {
        switch (dialog) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // Both closing paths clear showingTrackInfo so saved state does
                                // not reopen the dialog after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(android.content.DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            case 3: {
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling stops the lookup and removes the dialog so the next request builds a
                // fresh one; with no task running the cancel leaves state alone.
                dlg.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dlg;
            }
            default: {
                return super.onCreateDialog(dialog);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614009558_70b1a8f37b_activity_title);

        // Inflate the radio player controls.
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated layout keeps its own root id instead of taking the
            // stub's id.
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                // Don't show any part of the controls.
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Hook up control buttons.
        if (playButton == null) {
            // Each button is looked up only when not already known and hooked up only when
            // present, so a layout without one of them still works.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Setup the recycler view.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Item changes do not resize the list view, which lets RecyclerView skip a full relayout
        // on adapter updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = TrackLabels.getDefaultIndex(this);
        }

        // True when the info dialog was open or a lookup was pending before recreation; the
        // playlist load then passes a maximum age of 0 instead of 24 hours.
        boolean wasShowingInfo = false;
        if (savedInstanceState != null) {
            // Restore activity state.
            wasShowingInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // The last stream address that returned an unusable page.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                wasShowingInfo = true;
            }

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Get status text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Get refresh button state.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Read the track to play automatically, if any.
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a rotation does not replay the autoplay
        // request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Load the playlist.
        autoStartPending = false;
        // When the manager is already loading or expanding, no new request is sent; the result
        // reaches PlaylistManagerReceiver once the receivers are registered in onStart.
        if (!Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_types, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_files);
            if (playlistExpandable) {
                // Playlist can be expanded, so load any saved state.
                needRefreshAction = true;
                // For example a fresh start with no info dialog loads the saved playlist with a
                // 24-hour maximum age, while a recreation with the dialog open passes 0.
                loadPlaylist(!showingTrackInfo && !wasShowingInfo ? 86400000L : 0L);
            } else {
                // The playlist does not need to be expanded, so just build the track list.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009558_70b1a8f37b/radio_playlist_115";
                // The four resource arrays are files, titles, descriptions and track types, read
                // in parallel to form the tracks.
                Playlist.PlaylistBuilder tracksBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_files, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_titles, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_descriptions, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getPlaylistMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.ownerClassName = getClass().getName();
                playlist = tracksBuilder.build();

                // Refresh the list to display the tracks.
                refreshList();
            }
        } else {
            // On a fresh start the expandable flags are recomputed here because no saved bundle
            // supplied them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_types, R.array.Shoutcastradio_1614009558_70b1a8f37b_track_files);
            }
            // If expansion is under way, the spinner is requested now; it is remembered until the
            // menu item exists.
            if (Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream on this screen even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);

        // Save the current rotation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to derive the accent from the toolbar theme.
        applyThemeColors(-1);
    }

    private void setTrackTitle(String title) {
        // Storing the text first means it survives recreation even when the view cannot be found.
        statusText = title;
        // The cached view is cleared by onStop and playTrack, so it is looked up again here when
        // needed.
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceStartIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            serviceStartIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
            // then finishes the setup.
            this.bindService(serviceStartIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Create and register the receiver.
        if (audioReceiver == null) {
            // The audio filter also lists TRACK_CHANGED, which AudioServiceReceiver receives but
            // does not act on.
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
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

        // Create and register the ringtone receiver.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Create and register the playlist manager receiver.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlayerState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the scroll position.
        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel any background activity.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from the service. This does not stop the service.
        if (serviceBound) {
            // Unbinding leaves a started service running, and clearing both flags lets the next
            // onStart bind again.
            this.unbindService(audioConnection);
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
        stopTitleBlink();
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Dropping the cached title view makes the next refreshPlayerState rewrite the title from
        // the service, since it sets the title only when this view is null.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read live from its ScrollView so a rotation keeps the
        // reading position.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", infoTitle);
        savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
        savedInstanceState.putString("TrackInfoArtist", infoArtist);
        savedInstanceState.putString("TrackInfoYear", infoYear);
        savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", infoDescription);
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
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_off: {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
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
            // The message comes from the service's current track when it has one and its text is
            // not the no_track placeholder, with a shareable URI appended; otherwise from the
            // playlist's current item; an empty result falls back to the generic label.
            case R.id.share: {
                String message = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        // A space separates title and URI only when a title was added, so a track
                        // without text shares just its URI.
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeTrack(playlist.getCurrentItem());
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, themeId));
                }

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first so the list returns to the same place after
                // the expanded playlist replaces it.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614009558_70b1a8f37b_activity_title);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    // The stop request is sent as a service start with the service's own stop
                    // action, which works as long as a service object is known.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                // Track info: the item is parked in pendingInfoItem and the progress dialog is
                // shown, whose onPrepareDialog starts the lookup.
                case 6: {
                    if (playlist != null) {
                        AudioItem info = playlist.getItem(position);
                        if (info != null) {
                            pendingInfoItem = info;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Sound groups 1 to 3: when system settings are writable the storage permission is
                // checked next; otherwise the user is first sent to the write-settings screen and
                // onActivityResult resumes the request.
                case 1: {
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                }
                // Shares one track: describeTrack builds the text, and missing items or playlists
                // give an error toast instead of a share sheet.
                case 4: {
                    if (shareOptionEnabled) {
                        Intent newIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, themeId));
                                }
                                newIntent = new Intent(android.content.Intent.ACTION_SEND);
                                newIntent.setType("text/plain");
                                newIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (newIntent != null) {
                            startActivity(newIntent);
                        }
                    }
                    break;
                }
                // Download-then-play for non-stream downloadable tracks: a play PendingIntent
                // carrying index, player type, playlist id, manager key prefix and title is handed
                // to the cache service, which fires it when the download is done.
                case 11: {
                    // Download the track, then play it from the cache.
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                            // Fresh request codes from IdGenerator keep these PendingIntents from
                            // matching and replacing earlier ones created with the same code.
                            int requestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = trackItem.title;
                            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.getKeyPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                            }
                            // A nested PendingIntent that loads the saved playlist file rides
                            // along with the play intent.
                            Intent loadIntent = Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614009558_70b1a8f37b_playlist.json");
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent intent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (intent != null) {
                                // A bound cache service is called directly; otherwise the same
                                // request is sent as a DOWNLOAD start intent with autoplay on.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(trackItem.uri, false, true, intent);
                                } else {
                                    Intent cacheServiceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                                    cacheServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    cacheServiceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", intent);
                                    startService(cacheServiceIntent);
                                }
                                getAnalyticsEvent();
                                getString(R.string.Shoutcastradio_1614009558_70b1a8f37b_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Download only, with autoplay off, for downloadable tracks that are not live
                // streams.
                case 12: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                            Intent intent;
                            if (audioCacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.download(trackItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Cancelling a download needs the bound cache service; without it the choice does
                // nothing.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;
                }
                case 14:
                case 15: {
                    playTrack(position);
                    getAnalyticsEvent();
                    getString(R.string.Shoutcastradio_1614009558_70b1a8f37b_activity_title);
                    break;
                }
                // Pause and stop act only when the service holds this playlist and the chosen
                // position is its current track; other rows are ignored.
                case 16: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // Resets the track's stored progress to 0; when it is the track playing from this
                // playlist, playback is stopped first. Any change refreshes the rows so their
                // progress display updates.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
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
                // Deletes the cached file directly when bound, or through a DELETE start intent to
                // the cache service otherwise.
                case 19: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            Intent intent;
                            if (audioCacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteFile(trackItem.uri);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION for a row that is being removed,
        // are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEvent();
        getString(R.string.Shoutcastradio_1614009558_70b1a8f37b_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int info) {
        if (playlist != null && playlist.isValidIndex(info)) {
            AudioItem audioItem = playlist.getItem(info);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, info, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check setAsSound repeats.
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, info, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareOptionEnabled) {
                menu.add(4, info, 0, R.string.audio_context_menu_share);
            }
        }
    }

    private static String getAnalyticsEvent() {
        // Returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    private static boolean isExternalStorageMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    private boolean isPhoneDevice() {
        // A missing TelephonyManager counts as a phone; PHONE_TYPE_NONE marks a device without
        // voice telephony.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private boolean canWriteSettings() {
        // Before API 23 writing system settings is granted with the app install, so the check
        // reports true.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void setAsSound(int info, int type) {
        // Checks run in order: external storage mounted, a playlist present, a valid index, not a
        // live stream, and a phone for ringtones; the first failure shows a toast and stops.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(info)) {
            item = playlist.getItem(info);
        }

        if (item != null) {
            // Live streams can't be set as sounds.
            if (item.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                return;
            }

            // Only set as ringtone on phone devices.
            if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            // Start the ringtone service.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }

    private String soundTypeName(int type) {
        // Maps a RingtoneManager type to its display name; any other value throws
        // IllegalArgumentException, and the callers here pass only these three types.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.play: {
                // Start the audio service, if necessary, and play.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEvent();
                    getString(R.string.Shoutcastradio_1614009558_70b1a8f37b_activity_title);
                }
                return;
            }
            case R.id.pause: {
                // Send a pause request, if connected to the service.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return;
            }
            case R.id.stop: {
                // Send a stop request, if connected to the service.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return;
            }
            case R.id.prev: {
                // While the service holds this playlist it moves the track itself; otherwise the
                // local playlist moves and the list redraws so the highlighted row follows.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                    return;
                }

                if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case R.id.indicator_shuffle: {
                // Toggles between sequential and shuffle, showing a toast that names the new
                // state.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.next: {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                    return;
                }

                if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case R.id.indicator_repeat: {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
                // the mode counts as OFF, so the first tap selects ONE_TRACK.
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                return;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE with a
     * synchronous commit, and shows the message when there is one.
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

    /**
     * The same mode is set on both our playlist and the service's, which may be one shared object,
     * and is stored under PLAYLIST_MODE.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = getPrefs();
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

    private SharedPreferences getPrefs() {
        // Private preferences file holding the repeat and shuffle mode names.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Precedence is the local playlist, then the service, then SEQUENTIAL; stored preferences are
     * not consulted here.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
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

    private void showToast(String message) {
        // Empty or null messages are ignored instead of showing a blank toast.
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

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // The same listener goes to both the builder's a and b calls, so it tells the buttons
        // apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    private void updatePlayPauseButtons(boolean updateButtons) {
        // Pause shows only when asked and the service holds this playlist; for example
        // updateButtons true while the service plays another playlist still shows Play.
        final boolean playerActive = updateButtons && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playerActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playerActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isNewBadHtml(String uri) {
        // A null URI counts as not new, so a stream with no URI skips the metadata lookup.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Builds Title (Artist, Album, Year) with missing parts dropped, adds a shareable URI after a
     * space, falls back to the URI when there is no title, and wraps the result in the
     * listening_to string.
     */
    private String describeTrack(AudioItem item) {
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
                // For example album A and year 1999 without an artist give T (A, 1999); only a
                // year gives T (1999); none of the three leaves T alone.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details += year;
                        }
                    } else {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    title = details + ")";
                }
                text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    private void prepareTrackInfo(final AudioItem info, final ShoutcastInfo sc) {
        // The in-flight state is cleared at once so a late cancel of the progress dialog finds no
        // task to cancel.
        infoTask = null;
        pendingInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancel the progress dialog (might not be showing).
                    removeDialog(3);
                    setTrackInfo(info, sc);
                    // A new track starts its info at the top instead of reusing the last saved
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(info.uri);
                }
            });
        }
    }

    /**
     * Static entry point that lets other classes in the package reach the private prepareTrackInfo
     * with a given activity.
     */
    static void showStreamInfo(Shoutcastradio_1614009558_70b1a8f37b activity, AudioItem info, ShoutcastInfo sc) {
        activity.prepareTrackInfo(info, sc);
    }

    private void setTrackInfo(AudioItem info, ShoutcastInfo sc) {
        String shoutcast;
        // sc is compared by reference with ShoutcastInfo.empty(), so only a distinct metadata
        // object fills the stream section.
        if (sc != null && sc != ShoutcastInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            // For example title Station and song Tune give Station, two line separators, then
            // Tune; an empty song title leaves just Station.
            infoTitle = sc.getSongTitle().length() > 0 ? info.title + newLine + newLine + sc.getSongTitle() : info.title;
            // The stream section lists online status, current and unique listeners, peak
            // listeners, maximum listeners and bitrate, one per line with no trailing separator.
            shoutcast = new StringBuilder()
                    .append(getString(sc.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newLine)
                    .append(getString(R.string.metadata_current_listeners, sc.currentListeners, sc.uniqueListeners)).append(newLine)
                    .append(getString(R.string.metadata_peak_listeners, sc.peakListeners)).append(newLine)
                    .append(getString(R.string.metadata_max_listeners, sc.maxListeners)).append(newLine)
                    .append(getString(R.string.metadata_bitrate, sc.bitrate)).toString();
        } else {
            infoTitle = info.title;
            shoutcast = "";
        }
        infoShoutcast = shoutcast;
        // Clearing artist, album and year hides those sections in the info dialog.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = info.description;
    }

    private boolean isPlayingThisPlaylist() {
        // True only when the service is known, we have a playlist, and the service's playlist
        // isSameAs ours.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private void playTrack(int position) {
        // The index is moved even when playback cannot start, so the highlighted row still
        // changes.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        // Playback starts only when the adapter has an item at the position and a service object
        // is known.
        AudioItem info = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (info != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view lets refreshPlayerState write the new track's text.
            trackTitleView = null;
            // After a disconnect the old service object is still held, so the play intent also
            // rebinds and refreshes once the connection arrives.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerState();
        }
    }

    private void refreshList() {
        // Creates the adapter on first use and otherwise gives it the new playlist, then restores
        // the saved scroll position and handles any pending autoplay.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009558_70b1a8f37b));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Autoplay fires when the service is stopped, or paused on a different playlist; a
                // pause on this same playlist is left as it is. The request is cleared either way.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoStartPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            autoStartPending = false;
        }
    }

    private void restoreScrollPosition() {
        // Activity-private preferences hold listIndex, defaulting to the first row.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, which is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        // The playlist's playback state name and current index are stored with the
                        // scroll position.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void savePlaylist() {
        // The playlist goes to the manager through a static setter and the intent carries only the
        // file name; the manager replies with PLAYLIST_SAVED.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009558_70b1a8f37b_playlist.json");
        Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void loadPlaylist(long maxAgeMillis) {
        // The maximum age goes to the manager, which answers with PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED; the latter triggers expandPlaylist in the receiver.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009558_70b1a8f37b_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void expandPlaylist() {
        // An empty template playlist with folder, source and modes goes to the manager with the
        // resource array ids, and SAVE_AFTER_EXPANDING asks it to save the result; the spinner
        // runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009558_70b1a8f37b/radio_playlist_115";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009558_70b1a8f37b_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009558_70b1a8f37b_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009558_70b1a8f37b_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009558_70b1a8f37b_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009558_70b1a8f37b_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    // Keeps the current track and player state when the service gets the new playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's playlist equals the current one, its index needs no repair;
                // otherwise the service must already hold a playlist isSameAs the new one, or
                // nothing changes.
                if (!audioServicePlaylist.isEqualTo((Object) playlist)) {
                    if (!audioServicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int currentIndex = audioServicePlaylist.getCurrentIndex();
                    // The service's index is kept only if its item still matches the service's
                    // current item; otherwise the current item is searched for in the new
                    // playlist, first as an item and then by URI.
                    if (currentIndex == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        // Find the current track in the new playlist.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // For example a track at index 4 in the old list and 6 in the new one gives 6;
                    // -1 or an out-of-range index leaves the new playlist's index alone.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The playback state is copied so the new playlist reports the same playing or
                // paused state as the service.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void setTimeText(String text) {
        // The time view is looked up lazily because the layout comes from an inflated stub.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void resetSeekBar() {
        // The seek bar field is set only here, so the position poll uses it after the first stop
        // reset.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void startTitleBlink() {
        // The blinker is started only from the paused paths; stopTitleBlink ends it.
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    private void stopTitleBlink() {
        // The time text is made visible again so a stop mid-blink does not leave it hidden.
        if (titleBlinker != null && timeCurrentView != null) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isCachedFile(String localPath) {
        // The cache service resolves the stored name to a path, and the file must exist on disk.
        return audioCacheService != null && localPath != null && localPath.length() > 0 &&
                new File(audioCacheService.getFilePath(localPath)).exists();
    }

    private void applyThemeColors(int accentColor) {
        // -1 derives the accent from the toolbar theme's foreground color; when that theme
        // attribute is missing (0) the previous accent stays.
        if (accentColor == -1) {
            // Pick an accent color that suits the toolbar theme.
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                accentColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, theme));
                this.accentColor = accentColor;
            }
        } else {
            this.accentColor = accentColor;
        }

        // textColor starts as the accent and becomes the theme's secondary color when the toolbar
        // theme resolves.
        textColor = this.accentColor;

        // Pick good text color.
        int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            textColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, theme), this.accentColor);
        }

        // Play, pause and stop icons are tinted with SRC_IN, and the title and time text take the
        // accent color.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView text = (TextView)findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(this.accentColor);
        }

        text = (TextView)findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(this.accentColor);
        }

        imageView = (ImageView)findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        // Request codes are the sound types 1 to 3, since requestRingtonePermission passes its
        // type as the code; a grant runs setAsSound with the pending index.
        switch (requestCode) {
            case 1: {
                // If the request was canceled, the results array is empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Always clear any pending state.
        pendingType = -1;
        pendingIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the code requestWriteSettingsPermission uses for the settings screen; on return,
        // writable settings continue to the storage permission step, otherwise the pending request
        // is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingIndex != -1) {
                    requestRingtonePermission(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestRingtonePermission(int ringtoneType, final int index) {
        // The pending fields are set first so the asynchronous permission result or dialog can
        // resume this request.
        pendingType = ringtoneType;
        pendingIndex = index;
        // Three paths: permission held, so act at once and clear the pending fields; a rationale
        // is due, so explain first and request with pendingType as the code; otherwise request
        // directly with the type as the code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed, then ask again.
                showConfirmDialog(getString(R.string.file_save_permission_request), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1614009558_70b1a8f37b.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                        }
                    }
                }, new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Always clear any pending state.
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneType);
            }
        } else {
            // Permission has already been granted.
            switch (ringtoneType) {
                case 1: {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            pendingType = -1;
            pendingIndex = -1;
        }
    }

    private void requestWriteSettingsPermission(int ringtoneType, final int index) {
        // Records the request, then explains and opens the system page for this package's
        // write-settings permission; onActivityResult resumes it.
        pendingType = ringtoneType;
        pendingIndex = index;

        // Explain why the permission is needed, then open the system settings.
        showConfirmDialog(getString(R.string.write_settings_permission_request), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                        }
                    }
                }, new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Always clear any pending state.
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    private void refreshPlayerState() {
        // Acts only when the service holds this playlist; the time text is set from the current
        // position, or "0:00" when the service has none.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) { // Cleared when a new track is started.
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int curTime = audioService.getCurrentPosition();
                setTimeText(curTime != -1 ? TimeFormatter.format(curTime) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing before posting keeps a single polling chain; two chains would
                    // update twice a second.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // Buttons follow the service's playing state, so a paused track shows Play.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void stopRefreshSpinner() {
        // Collapses the refresh item's action view and clears the pending spin flag.
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        refreshSpinning = false;
    }

    private void startRefreshSpinner() {
        // With the menu item present its action view expands now; otherwise the request is
        // remembered for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Background check that brings cache records in line with files on disk and with what the
     * service is playing; the activity field must be set before execute, and the result is a
     * Boolean saying whether rows need redrawing.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1614009558_70b1a8f37b activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Assume we don't have to refresh the playlist.
            boolean dataChanged = false;

            // With no playlist or cache service there is nothing to check, and the result is
            // false.
            if (activity.playlist == null || activity.audioCacheService == null) {
                return dataChanged;
            }

            boolean allowDownloads = CacheSettings.isCacheEnabled();
            boolean allowQueueAdds = CacheSettings.isAutoDownloadEnabled();

            // Validate the cache state of each track.
            if (activity.audioService != null) {
                boolean isThisPlayer = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the service plays another playlist, an empty item stands in as current so
                // no row matches it.
                AudioItem currentItem = isThisPlayer ? activity.audioService.getCurrentItem() : AudioItem.empty();

                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String uri = item.uri;
                    boolean isCurrentItem = item.isSameAs(currentItem);

                    // A downloaded flag without an existing file, or with caching off, is cleared;
                    // a DOWNLOADED state without the flag gets the flag when the file exists and
                    // falls back to NONE otherwise.
                    if (activity.audioCacheService.contains(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if (cacheItem.downloaded) {
                            if (!(allowDownloads && activity.isCachedFile(cacheItem.fileName))) {
                                // Clear state, no file to point to.
                                activity.audioCacheService.setDownloaded(uri, false);
                                dataChanged = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            if (allowDownloads && activity.isCachedFile(cacheItem.fileName)) {
                                activity.audioCacheService.setDownloaded(uri, true);
                            } else {
                                // Clear state, no file to point to.
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                            }
                            dataChanged = true;
                        }

                        CacheItem.CacheState state = cacheItem.state;
                        // With auto-download on, queued downloadable non-stream tracks are
                        // started; rows left in PLAYING or STREAMING that are not the current
                        // track become STOPPED.
                        if (allowQueueAdds && state == CacheItem.CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.type.isLiveStream()) {
                                activity.audioCacheService.download(item.uri);
                            }
                        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                && (!isThisPlayer || !isCurrentItem)) {
                            // No longer playing this item.
                            activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                            dataChanged = true;
                        }
                    }

                    // The current track mirrors the service: STREAMING or PLAYING while playing,
                    // PAUSED while paused; any other state leaves its record alone.
                    if (isThisPlayer && isCurrentItem) {
                        CacheItem.CacheState playState;
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                playState = CacheItem.CacheState.STREAMING;
                            } else {
                                playState = CacheItem.CacheState.PLAYING;
                            }
                        } else {
                            if (!activity.audioService.isPaused()) {
                                continue;
                            }
                            playState = CacheItem.CacheState.PAUSED;
                        }
                        activity.audioCacheService.setState(uri, playState);
                        dataChanged = true;
                    }
                }
            } else {
                // Without the service only the downloaded flag and state are reconciled, with no
                // playback states.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String uri = item.uri;
                    if (activity.audioCacheService.contains(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if (cacheItem.downloaded) {
                            if (allowDownloads && activity.isCachedFile(cacheItem.fileName)) {
                                continue;
                            }
                            // Clear state, no file to point to.
                            activity.audioCacheService.setDownloaded(uri, false);
                        } else {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            if (allowDownloads && activity.isCachedFile(cacheItem.fileName)) {
                                activity.audioCacheService.setDownloaded(uri, true);
                            } else {
                                // Clear state, no file to point to.
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                            }
                        }
                        dataChanged = true;
                    }
                }
            }

            return dataChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean dataChanged = (Boolean) result;
            // Rows are redrawn only when the task finished uncancelled and reported a change.
            if (!isCancelled() && dataChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies the manager's replies: a loaded or expanded playlist replaces the current one, a
     * missing saved playlist triggers expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service is known and
                // either has no playlist or holds one isSameAs the current one.
                boolean updateService = !(audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // getPlaylistMode still reads the old playlist here, so shuffle carries over to
                // the loaded one while repeat is reset to OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // The loaded playlist is saved back through the manager after it is shown.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlayerState();
                    // A track paused on the loaded playlist starts blinking again.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, without the extra save, since the expand request
                // already asked the manager to save after expanding.
                boolean updateService = !(audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshSpinner();
                return;
            }
            // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING is acted
            // on, by stopping the spinner.
            if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshSpinner();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Updates the controls from service broadcasts, ignoring every broadcast while the service
         * holds another playlist.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts while another playlist is playing.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title and a zeroed time; Stopped resets the seek bar and
                // blanks the title unless it is the placeholder; Playing restarts polling; Paused
                // shows Play and starts blinking.
                switch (AudioService.PlaybackState.valueOf(stateExtra)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        refreshPlayerState();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // After any state change the rows are redrawn so each row's play-state display
                // matches the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0, so a broadcast without it shows "0:00".
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string; while the service is stopped, new text
                // is replaced by an empty string unless the title already shows the placeholder or
                // was never set.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Error messages are shown in the title line; a missing message leaves the title
                // unchanged.
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

}
