/*
 * Runs a radio playlist screen: it shows the playlist in a RecyclerView through PlaylistAdapter
 * and drives playback by binding to AudioService and sending it action intents. onStart binds the
 * service and registers three local broadcast receivers, and onStop undoes both, so state,
 * position and title updates reach the controls only in between. Expandable playlists are loaded,
 * saved and expanded by a PlaylistManager service whose broadcasts replace the playlist and push
 * it into AudioService. Track context menus lead to ringtone, share, download and track info
 * actions; a lookup shows dialog 3 while its task runs and dialog 2 with the results.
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

public class Shoutcastradio_1614007766_e25d2e4af0
        extends AndromoActivity
        implements View.OnClickListener,
            PlaylistAdapter.TrackClickListener,
            PlaylistAdapter.TrackMenuListener {

    /**
     * Last text given to setTrackTitle. It is kept even when no title view exists, saved under
     * "StatusText" and restored through setTrackTitle in onCreate; the Stopped state and the
     * now-playing text handler compare it with the no_track string before blanking the title, and
     * a null value makes both skip the blanking.
     */
    private String statusText;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set back to null in onStop, so a second onStart without an onStop in
     * between cannot register a duplicate. All three go through localBroadcastManager, so only
     * broadcasts sent inside this app process through LocalBroadcastManager reach them.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Playlist shown in the list. For a fixed list onCreate builds it from resources; for an
     * expandable one it stays null until PlaylistManagerReceiver takes the manager's current
     * playlist on a LOADED or EXPANDED broadcast. onServiceConnected may also replace it with the
     * service's own object when isSameAs holds. Most handlers check it for null because of that
     * gap.
     */
    private Playlist playlist;

    private AudioService audioService;
    /**
     * serviceBound becomes true only in onServiceConnected. bindRequested marks a bind that has
     * been asked for, so onStart does not call bindService again while the connection is pending;
     * onStop clears both after unbindService, and playTrack sets bindRequested when it binds on
     * its own.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Binder callbacks for AudioService. On connect the service is taken from the binder's
     * serviceReference, the controls are refreshed, and the two playlists are reconciled: a
     * service with no playlist or an empty one is given this screen's playlist with autoplay off;
     * a service holding one that isSameAs the local list is adopted instead, so the field, the
     * adapter and the service share one object. A non-empty, different service playlist is left
     * untouched. Pending starts run last, after the playlist is in place.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            audioService = (AudioService) sb.serviceReference.get();
            serviceBound = true;

            refreshPlaybackUi();

            // A service already paused on this playlist gets the same blinking elapsed time that
            // the Paused state broadcast starts in AudioServiceReceiver, so the screen shows the
            // paused look right after binding.
            boolean activelyPlaying = audioService != null && isPlayingCurrentPlaylist();
            if (activelyPlaying) {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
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

                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Pending starts run only once both playlist and service exist. autoPlayTrack,
                // read from the launch intent, takes precedence over expandPending; each is reset
                // right after use, so a later reconnect through onStart does not start the track
                // again. Example: AutoPlayTrack 2 plays index 2 and leaves autoPlayTrack at -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    expandPending = false;
                }
                else if (expandPending) {
                    playTrack(0);
                    expandPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Binder callbacks for AudioCacheService. On connect the service is told to use
     * "audio_cache.dat" as its current file and to merge in this screen's own cache file; a
     * non-null audioCacheService then lets the context menu call the service directly instead of
     * sending intents. On disconnect metadataTask is dropped along with the flag.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) sb.serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614007766_e25d2e4af0_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            metadataTask = null;
        }
    };

    /**
     * Index handed to TrackLabels for the fallback share text; -1 means not chosen yet, and
     * onCreate replaces it with TrackLabels.getDefaultIndex before anything reads it.
     */
    int currentIndex = -1;

    private static boolean firstLaunch = true;

    private int primaryColor = -536870913;

    private int controlsColor;

    private int secondaryColor = -536870913;

    private boolean playlistExpandable;

    private boolean expandPending;

    private boolean retainingInstance;

    /**
     * Permission flow state: the action waiting for a grant (1 ringtone, 2 notification sound, 3
     * alarm, as requestWriteStoragePermission maps them) and the track it applies to; -1 in either
     * means nothing pending. The negative and cancel paths of both prompt dialogs,
     * onRequestPermissionsResult and a failed write-settings return reset both to -1, and
     * onActivityResult continues only when both are set.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * Remembers that the refresh item's action view should be expanded while the menu does not
     * exist yet. collapseRefreshAction sets it when refreshItem is null and onCreateOptionsMenu
     * replays the request once the item is found; expandRefreshAction clears it. It is saved
     * across recreation.
     */
    private boolean startProgressWhenReady;

    /**
     * True when the playlist is expandable; onCreateOptionsMenu keeps the refresh item only while
     * this is set, and the value is saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Track info dialog state. trackInfoRequested says dialog 2 should be filled from the info
     * strings. infoItemTitle, infoArtist and infoAlbum fill their rows, infoTitle fills the year
     * row, infoDetails the shoutcast row and infoItemUrl the description row. trackInfoScrollY is
     * the dialog's scroll offset. gettingTrackInfoItem and trackInfoTask describe the lookup
     * running behind dialog 3, and streamErrorUrl is the URI isNewBadHtml compares live items
     * against. onSaveInstanceState writes all of them except the task.
     */
    boolean trackInfoRequested;
    String infoItemTitle;
    String infoAlbum;
    String infoArtist;
    String infoTitle;
    String infoDetails;
    String infoItemUrl;
    int trackInfoScrollY;
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    volatile String streamErrorUrl;

    /**
     * Refresh menu item found in onCreateOptionsMenu. It is null before the menu exists and after
     * the refresh item has been removed, and both refresh action helpers only touch it when it is
     * set.
     */
    private MenuItem refreshItem;

    /**
     * Switches for the track context menu and its handlers. Only share starts enabled; the
     * ringtone, notification and alarm entries are added in onCreateTrackContextMenu and acted on
     * in onContextItemSelected only when their flag is true, and shareMenuEnabled decides whether
     * the toolbar share item stays.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareContextAllowed = true;
    private boolean shareMenuEnabled = true;

    private SeekBar seekBar;
    private TextView currentTimeView;

    private PlaylistLoader metadataTask;

    /**
     * Created by the no-argument constructor during field initialisation, so it posts to the
     * looper of the thread that builds the activity. prepareTrackInfo and the track info error
     * paths post through it, which defers their dialog changes until the current callback, such as
     * onPrepareDialog, has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Visibility the next blink tick applies; each tick flips it, so the time view alternates
     * between visible and invisible while the timer runs. Stopping the timer does not reset it,
     * which is why the Stopped, Playing and Preparing handlers set the view visible explicitly.
     */
    private boolean textBlinkVisible = false;

    // Toggles the elapsed time on and off while playback is paused.
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Does nothing until setTimeText has looked up the time view.
            if (currentTimeView != null) {
                if (textBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });

    private int rotation = -1;

    /**
     * Track index to start automatically, read from the "AutoPlayTrack" extra only on a fresh
     * launch; -1 means none. Whichever of onServiceConnected and setupAdapter finds both playlist
     * and service ready first consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Static, so one AdHelper is shared by every instance of this activity and outlives
     * recreation; shouldShowAds asks it with the "none" key.
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

    /**
     * Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored; any other
     * position goes to playTrack, which also checks that the adapter has an item there.
     */
    @Override
    public void onTrackClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1614007766_e25d2e4af0_activity_title);
    }

    /**
     * Lower-cases the fixed activity type name and appends "_event", always giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * A primary value of -1 leaves controlsColor and the controls bar unchanged; any other value
     * is stored and painted on the music_controls layout if it exists. The secondary value always
     * goes on to applyThemeColors, where -1 means take the colour from the toolbar theme.
     */
    @Override
    protected final void applyToolbarColors(int primary, int secondary) {
        if (primary != -1) {
            controlsColor = primary;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColors(secondary);
    }

    /**
     * Chooses the tint for the playback controls. An explicit colour is used as is; -1 takes the
     * foreground colour of the toolbar theme, and when the theme attribute is missing (id 0)
     * primaryColor keeps its previous value. secondaryColor is derived from the theme and
     * primaryColor, falling back to primaryColor itself, but only primaryColor is applied: as tint
     * on play, pause and stop, as text colour on title and time. Views missing from the layout are
     * skipped.
     */
    private void applyThemeColors(int color) {

        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context toolbarColor = ThemeUtils.createThemedContext(this, toolbarTheme);
                color = ThemeUtils.getForegroundColor(toolbarColor);
                primaryColor = color;
            }
        }
        else {
            primaryColor = color;
        }

        secondaryColor = primaryColor;

        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context toolbarColor = ThemeUtils.createThemedContext(this, toolbarTheme);
            secondaryColor = ThemeUtils.getSecondaryColor(toolbarColor, primaryColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }

        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(primaryColor);
        }

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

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
        return getString(R.string.Shoutcastradio_1614007766_e25d2e4af0_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the controls, list and playlist. A saved bundle restores the track info state,
     * status text and menu flags, while a fresh launch reads the autoplay extra. The playlist then
     * comes from one of three paths: a manager already loading or expanding (no new request, its
     * broadcast brings the list), an expandable playlist (a load request to the manager), or a
     * fixed playlist built from resource arrays and shown at once. Finally the music stream is
     * tied to the volume keys, the banner ad loaded and the controls tinted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614007766_e25d2e4af0_activity_title);

        // The radio_controls layout replaces the stub; with NO_ID as inflated id the new root
        // keeps the id its own layout gives it instead of taking one from the stub.
        ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            musicStub.setLayoutResource(R.layout.radio_controls);
            musicStub.setInflatedId(View.NO_ID);
            View inflated = musicStub.inflate();
            if (inflated == null) {
                musicStub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only while its field is null, and each one present gets this
        // activity as click listener; onClick tells them apart by view id.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so it can
        // update rows without a full layout pass of the container.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }

        // restoringTrackInfo is true when dialog 2 was showing or a lookup item was saved; an
        // expandable playlist is then loaded with a maximum age of 0 further down.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoRequested = restoringTrackInfo;
            // streamErrorUrl travels under the key "LastBad7Html", the same key
            // onSaveInstanceState writes; a different key on either side would drop the value
            // without any error.
            streamErrorUrl = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            infoItemTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            // The saved keys and fields do not match by name: "TrackInfoYear" restores infoTitle,
            // "TrackInfoShoutcast" infoDetails and "TrackInfoDescription" infoItemUrl.
            // onSaveInstanceState uses the same pairs, so any rename must change both sides.
            infoTitle = savedInstanceState.getString("TrackInfoYear");
            infoDetails = savedInstanceState.getString("TrackInfoShoutcast");
            infoItemUrl = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Going through setTrackTitle repaints the title view and keeps statusText set; a null
            // saved text leaves the title view as the layout has it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Autoplay is read only when there is no saved state, so recreating the activity after
        // rotation does not start the track a second time.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // expandPending is cleared before any playlist path runs. When the manager is already
        // loading or expanding, no request is sent: on a fresh launch the expandable flag is
        // worked out from the resource arrays, on recreation the saved flags stay, and a running
        // expand puts the refresh action into its expanded state, or remembers that for the menu.
        expandPending = false;
        if (Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007766_e25d2e4af0_track_types,
                                                                    R.array.Shoutcastradio_1614007766_e25d2e4af0_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.isExpanding(this)) {
                collapseRefreshAction();
            }
        }
        else {
            // Expandable playlists are loaded by the manager with a maximum age of 86400000 ms,
            // that is 24 hours, or 0 when track info was showing or being looked up before
            // recreation. The list arrives later through PlaylistManagerReceiver, so the adapter
            // is not set up here.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007766_e25d2e4af0_track_types,
                    R.array.Shoutcastradio_1614007766_e25d2e4af0_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 86400000L;
                if (trackInfoRequested || restoringTrackInfo) {
                    maxAgeMillis = 0L;
                }
                loadPlaylist(maxAgeMillis);
            }
            else {
                // A fixed playlist is built directly from the track file, title, description and
                // type arrays in the given asset folder. At this point both playlist and
                // audioService are still null, so getPlaylistMode yields SEQUENTIAL, and repeat
                // always starts OFF. setupAdapter then shows it; its autoplay part waits for the
                // service.
                Playlist.PlaylistBuilder builder
                        = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614007766_e25d2e4af0/radio_playlist_87";
                Playlist.PlaylistBuilder trackBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614007766_e25d2e4af0_track_files,
                        R.array.Shoutcastradio_1614007766_e25d2e4af0_track_titles,
                        R.array.Shoutcastradio_1614007766_e25d2e4af0_track_descriptions,
                        R.array.Shoutcastradio_1614007766_e25d2e4af0_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getPlaylistMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.ownerClassName = getClass().getName();
                playlist = trackBuilder.build();
                setupAdapter();
            }
        }

        // Volume keys adjust the music stream while this screen is in front, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            rotation = d.getRotation();
        }

        // Tints the controls from the toolbar theme, now that the inflated controls exist.
        applyThemeColors(-1);
    }

    /**
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react to a restart. The ad banner is refreshed and the
        // manager's stored status decides the next step: EXPANDED re-runs the expand, SAVED loads
        // the saved file with the 86400000 ms limit, and any other status does nothing.
        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            }
            else if (status == PlaylistStatus.SAVED) {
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

    /**
     * Marks that this instance is kept across a configuration change; onPause sets the flag back
     * to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Asks the PlaylistManager service to expand the playlist and save it afterwards. A builder
     * without tracks seeds the manager's current playlist with this screen's asset folder, shuffle
     * mode, repeat OFF and owner class, and the intent carries the resource ids of the four track
     * arrays plus the JSON file name. The refresh action is put into its expanded state;
     * PlaylistManagerReceiver collapses it on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614007766_e25d2e4af0/radio_playlist_87";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614007766_e25d2e4af0_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614007766_e25d2e4af0_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614007766_e25d2e4af0_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614007766_e25d2e4af0_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007766_e25d2e4af0_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        collapseRefreshAction();
    }

    /**
     * Saves the list scroll row and the playlist's playback state and current index every time the
     * screen leaves the foreground, so setupAdapter can scroll back after a reload or recreation.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveScrollPosition();

        retainingInstance = false;
    }

    /**
     * Reads the player type preference, binds AudioService, registers the three receivers and
     * refreshes the controls. The bind uses the START action with player type 3 and
     * BIND_AUTO_CREATE, so the service is created if it does not run yet; the connection arrives
     * asynchronously, which is why refreshPlaybackUi runs again in onServiceConnected and the call
     * here only acts when a service is already known.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read on every start, before binding, so a change made
        // while the screen was hidden applies when it returns.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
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

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop, skipping the save while the manager is
        // already saving or expanding. Afterwards cache syncing is cancelled, the audio service
        // unbound with both bind flags reset, all receivers unregistered, progress callbacks
        // removed, the cached title and seek bar views dropped for a fresh lookup, and the refresh
        // action collapsed.
        boolean livePlaylist = playlistExpandable;
        if (livePlaylist && !Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.isSavingOrExpanding(this)) {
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

        // progressUpdater reposts itself on either the seek bar or the time view, so it is removed
        // from both.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        if (seekBar != null) {
            seekBar.removeCallbacks(progressUpdater);
        }

        trackTitleView = null;
        seekBar = null;

        expandRefreshAction();
    }

    /**
     * Cancels a running track info task and forgets its item, stops the blink timer and drops the
     * service reference before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    /**
     * Expands the refresh item's action view. When the menu has not been built yet,
     * startProgressWhenReady stays true so onCreateOptionsMenu can call this again once
     * refreshItem exists; when the item exists the flag becomes false because the request has been
     * applied.
     */
    private void collapseRefreshAction() {
        boolean start = true;

        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            start = false;
        }

        startProgressWhenReady = start;
    }

    /**
     * Collapses the refresh item's action view if it exists and always clears
     * startProgressWhenReady, so a menu built later does not expand the item again.
     */
    private void expandRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Reloads the content banner each time the base class loads ads, in addition to the load in
     * onCreate.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, contentAdLayout);
    }

    /**
     * Inflates the radio menu. With sharing enabled the share item is pinned to the toolbar with
     * its icon, otherwise removed. The refresh item stays only when needRefreshAction is set; if
     * an expand was asked for before the menu existed, it is applied now. createOptionsMenu from
     * the base class decides the return value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {

            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        } else {

            menu.removeItem(R.id.share);

        }

        if (needRefreshAction) {

            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                collapseRefreshAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches control bar clicks by view id. Play gives the service this playlist and starts
     * the play action at the playlist's current index, or 0 without a playlist; pause and stop
     * only send their actions, and all three are skipped silently without a service. Previous and
     * next go through the service only when it holds this playlist; otherwise they move the local
     * selection and redraw the list, or toast when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getString(R.string.Shoutcastradio_1614007766_e25d2e4af0_activity_title);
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
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles: SEQUENTIAL turns into SHUFFLE, and any other mode turns into
            // SEQUENTIAL, each with its own toast.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
            // each step. Without a playlist the current mode counts as OFF, so the first tap
            // always requests ONE_TRACK.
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
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu item id carries the playlist position and the group id the action, as
        // onCreateTrackContextMenu adds them; an id of -1 goes straight to the base class. Each
        // handled group returns true even when a disabled flag, a missing playlist or a missing
        // service stops it from doing anything, so the click is not passed on.
        int index = item.getItemId();

        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {

            case 1: {

                // Groups 1 to 3 share one permission chain: without the write-settings grant the
                // user is first sent to the system settings screen, and
                // requestWriteStoragePermission then checks storage access before setAsRingtone
                // runs. The group number travels along as the pending request type.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestWriteStoragePermission(1, index);
                    }
                    else {
                        requestWriteSettingsPermission(1, index);
                    }
                }

                return true;
            }

            case 2: {

                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestWriteStoragePermission(2, index);
                    }
                    else {
                        requestWriteSettingsPermission(2, index);
                    }
                }

                return true;
            }

            case 3: {

                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestWriteStoragePermission(3, index);
                    }
                    else {
                        requestWriteSettingsPermission(3, index);
                    }
                }

                return true;
            }

            case 4: {

                // Shares buildNowPlayingText of the chosen item as plain text through ACTION_SEND,
                // started directly without a chooser. A missing item or missing playlist shows a
                // toast instead and no intent is started.
                if (!shareContextAllowed) return true;

                Intent intent = null;

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null) {

                        String msg = buildNowPlayingText(audioItem);

                        if (msg.length() == 0) {
                            msg = getString(R.string.listening_to,
                                    TrackLabels.getLabel(this, currentIndex));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, msg);

                    } else {

                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();

                    }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();

                }

                if (intent != null) {
                    startActivity(intent);
                }

                return true;
            }

            // Remembers the item and shows dialog 3; onPrepareDialog then starts the lookup for
            // gettingTrackInfoItem, so the field must be set before showDialog is called.
            case 6: {

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null) {
                        gettingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }

                return true;
            }

            // Only a downloadable item that is not a live stream is handled. A PLAY intent for
            // AudioService with the track index, player type, playlist id, the manager's action
            // prefix, the title when present and a pending load intent for the saved playlist file
            // is wrapped as a PendingIntent and handed to the cache service as the autoplay
            // trigger, through a direct call when the service is bound or a DOWNLOAD intent
            // otherwise. A null PendingIntent shows the unable_to_start_audio_service toast; other
            // items are ignored without a message.
            case 11: { // download and play

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        boolean streaming = audioItem.type.isLiveStream();
                        if (audioItem.isDownloadable() && !streaming) {

                            // Request codes come from IdGenerator because PendingIntent.getService
                            // with flags 0 returns an existing matching PendingIntent with its old
                            // extras; differing codes keep the load intent and each track's play
                            // intent apart.
                            int requestCode = IdGenerator.next();

                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                    null, this, AudioService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614007766_e25d2e4af0_playlist.json");
                            PendingIntent pending = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", pending);
                            PendingIntent autoplay = PendingIntent.getService(this, requestCode, intent, 0);

                            if (autoplay != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, autoplay);
                                }
                                else {
                                    Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);

                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                            audioItem.uri);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoplay);

                                    startService(cacheIntent);
                                }
                                getEventName();
                                getString(R.string.Shoutcastradio_1614007766_e25d2e4af0_activity_title);
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }

                return true;
            }

            // Queues a download without autoplay for a downloadable non-live item: directly when
            // the cache service is bound, otherwise through a DOWNLOAD intent with AUTOPLAY false.
            // Other items are ignored.
            case 12: { // queue download

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null) {

                        boolean streaming = audioItem.type.isLiveStream();
                        if (audioItem.isDownloadable() && !streaming) {

                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            }
                            else {
                                Intent intent = null;
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }

                return true;
            }

            // Cancelling a download needs the bound cache service; with none the request is
            // dropped without a message.
            case 13: {

                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null) {

                        audioCacheService.cancelDownload(audioItem.uri);

                    }
                }

                return true;
            }

            // Both groups start the track at the given position through playTrack.
            case 14:
            case 15: {

                playTrack(index);
                getEventName();
                getString(R.string.Shoutcastradio_1614007766_e25d2e4af0_activity_title);

                return true;
            }

            // Pause acts only when the service holds this playlist and the chosen row is its
            // current track; for any other row nothing is sent. Autoplay is turned off before the
            // pause action goes out.
            case 16: {
                boolean paused = false;
                Intent intent = null;

                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                paused = true;
                                intent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                            }
                        }
                    }
                }

                if (paused) {
                    startService(intent);
                }

                return true;
            }

            // Stop follows the same rule as pause: only the current track of the playlist the
            // service holds can be stopped from its row, with autoplay turned off first.
            case 17: {
                boolean stopped = false;
                Intent intent = null;

                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                stopped = true;
                                intent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                            }
                        }
                    }
                }

                if (stopped) {
                    startService(intent);
                }

                return true;
            }

            // Needs the audio service. On the current track of the playlist the service holds,
            // playback stops at once and the item's cached progress returns to 0; on any other row
            // only the cached progress is reset, and only while the cache service is bound. The
            // list redraws when either happened.
            case 18: { // cancel

                boolean cancelled = false;

                if (audioService != null) {
                    if (playlist != null) {
                        boolean currentTrack = playlist.isSameAs(audioService.getPlaylist());
                        if (currentTrack && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }

                            cancelled = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                String uri = playlist.getItemUri(index);
                                audioCacheService.setProgress(uri, 0);
                                cancelled = true;
                            }
                        }

                        if (cancelled) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                return true;
            }

            // Deletes the cached copy of the item, directly through the bound cache service or
            // else through a DELETE intent carrying the item's URI.
            case 19: {

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null) {

                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        }
                        else {
                            Intent intent = null;
                            intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }

                    }
                }

                return true;
            }

        }

        return super.onContextItemSelected(item);
    }

    /**
     * handled decides between returning true and passing the item to the base class. The shuffle
     * items pass a null status, so no toast appears, and leave handled false; the repeat items
     * count as handled only when a playlist exists, and goto_current_track only ever reports that
     * there is no current track.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        String status = null;

        switch (item.getItemId()) {

            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, status);
                break;
            }

            case R.id.shuffle_mode_on:
            {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, status);
                break;
            }

            case R.id.repeat_mode_off:
            {
                if (playlist != null) {
                    handled = true;
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, status);
                }

                break;
            }

            case R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    handled = true;
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, status);
                }
                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null) {
                    handled = true;
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, status);
                }
                break;
            }

            // Prefers the service's track: its now-playing text, unless empty or equal to
            // no_track, becomes the listening_to message and a shareable item URI is appended
            // after a space. Without a current service track the playlist's current item goes
            // through buildNowPlayingText. An empty result falls back to listening_to with the
            // default track label; the send intent is started without a chooser.
            case R.id.share: {

                Intent intent = null;

                String msg = "";

                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += audioItem.uri;
                    }
                }
                else {
                    if (playlist != null) {
                        if (playlist.getCurrentIndex() != -1) {
                            AudioItem audioItem = playlist.getCurrentItem();
                            msg = buildNowPlayingText(audioItem);
                        }
                    }
                }

                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to,
                            TrackLabels.getLabel(this, currentIndex));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);

                startActivity(intent);

                handled = true;
                break;
            }

            // The scroll row is saved first so setupAdapter can restore it when the expanded
            // playlist arrives.
            case R.id.refresh:
            {
                saveScrollPosition();
                startPlaylistExpand();
                getEventName();
                getString(R.string.Shoutcastradio_1614007766_e25d2e4af0_activity_title);
                handled = true;
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            }

            default: {
                break;
            }
        }

        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Syncs title, time and buttons with the service, but only when the service holds this
     * screen's playlist; otherwise nothing changes. The title is written only while trackTitleView
     * has not been looked up, which is why playTrack and onStop clear that field. While the
     * service plays, progressUpdater is removed and reposted one second ahead so only one update
     * chain runs.
     */
    private void refreshPlaybackUi() {
        boolean activelyPlaying = audioService != null
                && isPlayingCurrentPlaylist();
        if (activelyPlaying) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                int pos = audioService.getCurrentPosition();
                String timeStr = "0:00";
                // A position of -1 means none and shows 0:00; any other value is formatted by
                // TimeFormatter.
                if (pos != -1) {
                    timeStr = TimeFormatter.format(pos);
                }
                setTimeText(timeStr);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The time view is looked up lazily and the text is dropped if the layout has none.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated before the view check, so the text is kept for saving and later
     * comparisons even when no title view exists.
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
     * One Toast is reused, so quick mode changes replace the shown text rather than queueing a
     * toast each; null or empty messages show nothing.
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
     * Updates the time once, plus the seek bar when it is known, and reposts itself 1000 ms later
     * only while the service reports playing, so the chain ends on its own after pause or stop.
     * With no service it stops at once. The repost goes to whichever view was used, which is why
     * onStop removes the callback from both.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService == null) return;

            int pos;
            String position;
            if (seekBar != null) {
                pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    position = TimeFormatter.format(pos);
                    setTimeText(position);
                } else {
                    seekBar.setProgress(pos);
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    position = TimeFormatter.format(pos);
                    setTimeText(position);
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Shows pause and hides play only when playing is true and the service holds this playlist;
     * every other case shows play and hides pause. Example: a service playing a different playlist
     * passes playing=true, but isPlayingCurrentPlaylist is false, so play stays visible. Buttons
     * are looked up lazily and skipped when absent.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playingCurrentList = false;
        if (playing) {
            playingCurrentList = isPlayingCurrentPlaylist();
        }

        boolean playButtonVisible = true;
        if (playingCurrentList) {
            playButtonVisible = false;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playButtonVisible) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }

        boolean pauseButtonVisible = false;
        if (playingCurrentList) {
            pauseButtonVisible = true;
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (pauseButtonVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Managed dialogs are built once per id and reused by showDialog until removeDialog discards
     * them; each removeDialog(3) in the track info paths therefore makes the next request build a
     * fresh dialog. Dialog 3 is an indeterminate progress dialog, and unknown ids go to the base
     * class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling dialog 3 cancels the lookup task, forgets the item and discards the
                // dialog; if no task is set, the cancel only dismisses the dialog and keeps it for
                // reuse.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            // Dialog 2 shows the collected track info. Dismissing it either way clears
            // trackInfoRequested, so it is not restored after rotation.
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated layout is kept in trackInfoView so onPrepareDialog can fill its
                // rows and onSaveInstanceState can read its scroll offset.
                trackInfoView = inflater
                        .inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                trackInfoRequested = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                trackInfoRequested = false;
                            }
                        })
                        .create();
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Runs before every showing of a managed dialog. For dialog 3 it starts the lookup that suits
     * the remembered item; for dialog 2 it copies the info strings into the view, where every row
     * with a null or empty value has its heading, line and text hidden and every filled row is
     * shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View view = null;
        View heading = null;
        View line = null;
        TextView tv = null;
        switch (id) {
            case 3: {
                AudioItem item = gettingTrackInfoItem;
                if (item != null) {

                    // For live items, station info is fetched only when the URI differs from
                    // streamErrorUrl. Otherwise the dialog opens with empty station info.
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            gettingTrackInfoItem = item;
                            Shoutcastradio_1614007766_e25d2e4af0_StreamInfoListener callback =
                                    new Shoutcastradio_1614007766_e25d2e4af0_StreamInfoListener(this, item);
                            // The task is kept in trackInfoTask so cancelling dialog 3 or
                            // destroying the activity can cancel it; gettingTrackInfoItem is kept
                            // for onSaveInstanceState.
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                        else {
                            // With the empty info, prepareTrackInfo fills dialog 2 with the item's
                            // title and URI only and an empty shoutcast row.
                            prepareTrackInfo(item, ShoutcastInfo.empty());
                        }
                    }
                    else {

                        gettingTrackInfoItem = item;

                        Shoutcastradio_1614007766_e25d2e4af0_TrackInfoReceiver callback =
                                new Shoutcastradio_1614007766_e25d2e4af0_TrackInfoReceiver(this, item);

                        // Bundled assets are opened under the playlist's asset folder, or the
                        // default folder when there is no playlist; a null or empty folder uses
                        // the URI as the whole path. Example: URI "intro.mp3" with the default
                        // folder opens
                        // "Shoutcastradio_1614007766_e25d2e4af0/radio_playlist_87/intro.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);

                            trackInfoTask = assetTask;

                            try {
                                String path = item.uri;
                                String folder = playlist != null ? playlist.assetFolder
                                        : "Shoutcastradio_1614007766_e25d2e4af0/radio_playlist_87";
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(path);
                                assetTask.execute(new AssetFileDescriptor[]{fd});
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, the lookup state is cleared and
                                // the Shoutcastradio_1614007766_e25d2e4af0_TrackInfoWithoutTags
                                // runnable is posted in place of a task; posting runs it after
                                // this prepare call has returned.
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Shoutcastradio_1614007766_e25d2e4af0_TrackInfoWithoutTags(this, item));
                                }
                            }
                        }
                        else {
                            // Any other non-live item is looked up remotely by its URI.
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);

                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    // Without a remembered item no lookup starts; the TrackInfoFailedToast
                    // runnable is posted so it runs after this prepare call has returned.
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1614007766_e25d2e4af0_TrackInfoFailedToast(this));
                    }
                }
                break;
            }


            case 2: {
                // Dialog 2 is filled only while trackInfoRequested is set and the view exists;
                // otherwise it shows whatever its views held before. A null or empty title shows
                // the track_has_no_title text.
                if (trackInfoRequested && trackInfoView != null) {

                    view = trackInfoView;

                    TextView title = (TextView) view.findViewById(R.id.title_text);
                    if (title != null) {
                        String s = infoItemTitle;
                        if (s == null || s.length() <= 0) {
                            s = getString(R.string.track_has_no_title);
                        }
                        title.setText(s);
                    }

                    heading = view.findViewById(R.id.artist_heading);
                    line = view.findViewById(R.id.artist_line);
                    tv = (TextView) view.findViewById(R.id.artist_text);
                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = view.findViewById(R.id.album_heading);
                    line = view.findViewById(R.id.album_line);
                    tv = (TextView) view.findViewById(R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = view.findViewById(R.id.year_heading);
                    line = view.findViewById(R.id.year_line);
                    tv = (TextView) view.findViewById(R.id.year_text);
                    // The year row shows infoTitle, which holds the value saved and restored as
                    // "TrackInfoYear".
                    if (infoTitle != null && infoTitle.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoTitle);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = view.findViewById(R.id.shoutcast_heading);
                    line = view.findViewById(R.id.shoutcast_line);
                    tv = (TextView) view.findViewById(R.id.shoutcast_text);
                    // The shoutcast row shows infoDetails, the status, listener and bitrate lines
                    // prepareTrackInfo builds for live items.
                    if (infoDetails != null && infoDetails.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoDetails);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = view.findViewById(R.id.description_heading);
                    line = view.findViewById(R.id.description_line);
                    tv = (TextView) view.findViewById(R.id.description_text);
                    // The description row shows infoItemUrl; prepareTrackInfo puts the item's URI
                    // there for live items.
                    if (infoItemUrl != null && infoItemUrl.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoItemUrl);
                            tv.setVisibility(View.VISIBLE);

                            final ScrollView scrollview = (ScrollView) view.findViewById(R.id.scrollview);
                            if (scrollview != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out; ScrollView clamps scrollTo to the current content height,
                                // so an earlier call could land short. trackInfoScrollY is read
                                // when the post runs, and only dialogs with a description restore
                                // their scroll.
                                scrollview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollview.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            }

            default:{
                break;
            }
        }
    }

    /**
     * Shows a one-off alert with the message. The same retryListener object is handed to both a
     * and b, so it must tell the cases apart by its which argument, as both permission prompts do;
     * cancelling the dialog goes to cancelListener.
     */
    private void setTrackTitleDialogs(String message, DialogInterface.OnClickListener retryListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(retryListener)
                .b(retryListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Package-level static route into the private prepareTrackInfo, so a callback class outside
     * this one can hand in a stream info result together with its item.
     */
    static void showStreamInfo(Shoutcastradio_1614007766_e25d2e4af0 activity, AudioItem item, ShoutcastInfo info) {
        activity.prepareTrackInfo(item, info);
    }

    /**
     * Static entry points so the info-task callbacks can reset the private dialog state: 4500 the
     * info dialog's scroll position, 4700 the item being looked up, 4900 the finished task.
     */
    static void resetTrackInfoScroll(Shoutcastradio_1614007766_e25d2e4af0 activity) {
        activity.trackInfoScrollY = 0;
    }

    static void clearTrackInfoItem(Shoutcastradio_1614007766_e25d2e4af0 activity) {
        activity.gettingTrackInfoItem = null;
    }

    static void clearTrackInfoTask(Shoutcastradio_1614007766_e25d2e4af0 activity) {
        activity.trackInfoTask = null;
    }

    /**
     * Clears the lookup state at once, then on the handler closes dialog 3, fills the info strings
     * and opens dialog 2. With real info the title gains the song title and infoDetails lists
     * status, current and unique listeners, peak, maximum and bitrate, one line each; a null info
     * or the object ShoutcastInfo.empty() returns leaves only the item title and an empty
     * shoutcast row. Artist, album and year are always blanked and the description row gets the
     * item URI.
     */
    private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    if (info != null && info != ShoutcastInfo.empty()) {
                        String nl = System.getProperty("line.separator");
                        String title = item.title;
                        // Example: item "Radio One" with song title "Hymn" becomes "Radio One",
                        // two line separators, then "Hymn"; an empty song title leaves the item
                        // title as it is.
                        if (info.getSongTitle().length() > 0) {
                            title = title + nl + nl + info.getSongTitle();
                        }
                        String listeners =
                                getString(info.streamStatus !=
                                        0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                        nl +
                                        getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
                                        nl +
                                        getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                        nl +
                                        getString(R.string.metadata_max_listeners, info.maxListeners) +
                                        nl +
                                        getString(R.string.metadata_bitrate, info.bitrate);

                        infoItemTitle = title;
                        infoDetails = listeners;
                    } else {
                        infoItemTitle = item.title;
                        infoDetails = "";
                    }
                    infoArtist = "";
                    infoAlbum = "";
                    infoTitle = "";
                    infoItemUrl = item.uri;
                    trackInfoScrollY = 0;
                    // trackInfoRequested is set before showDialog(2) because onPrepareDialog fills
                    // the view only while it is true; the scroll offset was reset just before so
                    // the new text starts at the top.
                    trackInfoRequested = true;
                    showDialog(2);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Builds the share text for a track from its title, artist, album, year and stream address.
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
                // Details go in parentheses, joined by ", ", in the order artist, album, year.
                // Examples: title "Song", artist "A", year "1999" gives "Song (A, 1999)"; album
                // "B" alone gives "Song (B)"; no details leave "Song".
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
                // A shareable URI is appended after a space; an item without a title falls back to
                // its URI alone. The result is always wrapped in the listening_to string, so even
                // a null item yields that text with an empty argument.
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

    /**
     * Entries are added only for a valid position. Each item's group id names the action and its
     * item id the position, which onContextItemSelected reads back. Track info needs an existing
     * item; ringtone also needs a phone radio, and notification, alarm and share need only their
     * allow flags.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {

        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasCellularPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareContextAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing maxAgeMillis as
     * the allowed age; PlaylistManagerReceiver handles the outcome, and PLAYLIST_NOT_LOADED leads
     * to an expand.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.action.LOAD",
                null, this,
                Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007766_e25d2e4af0_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist does not travel in the intent: it is handed to the manager through
     * setCurrentPlaylist before the SAVE request starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.action.SAVE",
                null, this,
                Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007766_e25d2e4af0_playlist.json");

        Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Preference file for the shuffle and repeat choices, stored under PLAYLIST_MODE and
     * REPEAT_MODE. Its name is fixed, so any code opening the same name reads and overwrites these
     * values.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Takes the shuffle mode from the local playlist first, then from the service, and falls back
     * to SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Scrolls to the row saveScrollPosition stored, or row 0 when nothing was saved. Both use
     * getPreferences, the activity's own file, not getPrefs.
     */
    private void restoreScrollPosition() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Records the first completely visible row, turning -1 (no row fully visible) into 0, and,
     * with a playlist, its playback state and current index. commit writes synchronously, so the
     * values are on disk before onPause returns.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int scrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollIndex == -1) {
                scrollIndex = 0;
            }
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollIndex);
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
     * Creates the PlaylistAdapter on first use or gives the existing one the new playlist, then
     * restores the scroll row. With service and playlist present, a pending autoplay track plays
     * when the service is stopped, or paused on a different playlist, and is consumed either way;
     * without autoplay, expandPending applies the same rule to track 0. A service that is neither
     * stopped nor paused is left alone.
     */
    private void setupAdapter() {
        if (recyclerView == null) return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        PlaylistAdapter playlistAdapter = null;

        if (adapter == null) {
            playlistAdapter = new PlaylistAdapter(this, this, this,
                                                  playlist, R.layout.audio_list_row_shoutcastradio_1614007766_e25d2e4af0);
            recyclerView.setAdapter(playlistAdapter);
        }
        else {
            playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (audioService == null || playlist == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            boolean trackMatches = playlist.isSameAs(audioService.getPlaylist());

            // Example: with the service paused on this same playlist the autoplay index is dropped
            // and playback stays paused; paused on another playlist, the index plays.
            if (audioService.isStopped()) {
                playTrack(autoPlayTrack);
            }
            else if (audioService.isPaused()) {
                if (!trackMatches) {
                    playTrack(autoPlayTrack);
                }
            }

            autoPlayTrack = -1;
        }
        else {
            if (!expandPending) {
                return;
            }

            boolean trackMatches = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isStopped()) {
                playTrack(0);
            }
            else if (audioService.isPaused()) {
                if (!trackMatches) {
                    playTrack(0);
                }
            }
        }

        expandPending = false;
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
     */
    private void syncServicePlaylist(Playlist loaded) {
        // Pushes a loaded playlist into the service. A service holding a playlist that is neither
        // equal to the local one nor the same as loaded is left alone and the method returns.
        // Otherwise the service's current index is carried over, re-found by item and then by URI
        // when it no longer matches the playing item, the service's playback state is copied, and
        // loaded becomes the service's playlist. A service with no playlist simply receives
        // loaded.
        if (audioService == null || loaded == null) {
            return;
        }

        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.ensureInitialized();
            if (!servicePlaylist.isEqualTo(playlist)) {
                if (!servicePlaylist.isSameAs(loaded)) {
                    return;
                }

                int currentIndex = servicePlaylist.getCurrentIndex();
                // Example: the service list's index 4 no longer holds the item being played; if
                // that item sits at 2 in loaded, loaded's index becomes 2. If it is found neither
                // by item nor by URI, -1 fails isValidIndex and loaded keeps its own index.
                if (currentIndex == -1
                        || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null) {
                        currentIndex = loaded.indexOf(current);
                        if (currentIndex == -1) {
                            currentIndex = loaded.indexOfUri(current.uri);
                        }
                    } else {
                        currentIndex = -1;
                    }
                }
                if (loaded.isValidIndex(currentIndex)) {
                    loaded.setCurrentIndex(currentIndex);
                }
            }
            loaded.playbackState = audioService.getPlaybackState();
        }

        audioService.setPlaylist(loaded);
        audioService.playerType = 3;
    }

    private CacheSyncTask cacheSyncTask;

    /**
     * True only with a service whose playlist isSameAs this screen's; it does not ask whether
     * audio is playing, so a paused or stopped service on this playlist also counts.
     */
    private boolean isPlayingCurrentPlaylist() {
        if (audioService != null && playlist != null) {
            return playlist.isSameAs(audioService.getPlaylist());
        }
        else {
            return false;
        }
    }

    /**
     * Reconciles the cache entries of the playlist's tracks with the files on disk and the playback state.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist, services and list the task works on; it must be set before
         * execute, because doInBackground reads it directly.
         */
        Shoutcastradio_1614007766_e25d2e4af0 activity;

        @Override
        protected void onCancelled() {

        }

        /**
         * Walks every playlist item until cancelled and returns whether any cache entry changed.
         * With the audio service it also stops stale PLAYING or STREAMING entries, starts queued
         * downloads when auto-download is on, and writes the live state for the item the service
         * plays; without it, only the downloaded flags are checked against files on disk. Nothing
         * happens without both playlist and cache service.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            boolean changed = false;

            if (activity.playlist != null && activity.audioCacheService != null) {

                boolean keepCache = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean currentTrack = activity.playlist.isSameAs(activity.audioService.getPlaylist());

                    AudioItem current = currentTrack ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();

                    int size = activity.playlist.size();

                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean trackMatches = item.isSameAs(current);

                            if (activity.audioCacheService.contains(uri)) {

                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean residentFile = false;
                                    // With caching disabled keepCache is false, so every
                                    // downloaded entry counts as having no file and loses its
                                    // downloaded flag.
                                    if (keepCache) {
                                        if (activity.audioCacheService != null) {
                                            String filePath = cacheItem.fileName;
                                            if (filePath != null && filePath.length() > 0) {
                                                String path = activity.audioCacheService.getFilePath(filePath);
                                                if (new File(path).exists()) {
                                                    residentFile = true;
                                                }
                                            }
                                        }
                                    }
                                    if (!residentFile) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                    boolean residentFile = false;
                                    if (keepCache) {
                                        if (activity.audioCacheService != null) {
                                            String filePath = cacheItem.fileName;
                                            if (filePath != null && filePath.length() > 0) {
                                                String path = activity.audioCacheService.getFilePath(filePath);
                                                if (new File(path).exists()) {
                                                    residentFile = true;
                                                }
                                            }
                                        }
                                    }
                                    if (residentFile) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Only the entry of the item the service plays from this playlist
                                // may stay PLAYING or STREAMING; any other such entry becomes
                                // STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) {
                                    if (!currentTrack || !trackMatches) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // Playing maps to STREAMING or PLAYING, paused to PAUSED, and any
                            // other service state leaves the entry as it is.
                            if (currentTrack && trackMatches) {
                                CacheItem.CacheState state = CacheItem.CacheState.NONE;
                                boolean sync = true;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                else {
                                    sync = false;
                                }
                                if (sync) {
                                    activity.audioCacheService.setState(uri, state);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without the audio service only the file checks run; playback states are left
                    // as they are.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.contains(uri)) {

                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean residentFile = false;
                                    if (keepCache) {
                                        if (activity.audioCacheService != null) {
                                            String filePath = cacheItem.fileName;
                                            if (filePath != null && filePath.length() > 0) {
                                                String path = activity.audioCacheService.getFilePath(filePath);
                                                if (new File(path).exists()) {
                                                    residentFile = true;
                                                }
                                            }
                                        }
                                    }
                                    if (!residentFile) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                    boolean residentFile = false;
                                    if (keepCache) {
                                        if (activity.audioCacheService != null) {
                                            String filePath = cacheItem.fileName;
                                            if (filePath != null && filePath.length() > 0) {
                                                String path = activity.audioCacheService.getFilePath(filePath);
                                                if (new File(path).exists()) {
                                                    residentFile = true;
                                                }
                                            }
                                        }
                                    }
                                    if (residentFile) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        /**
         * Redraws the list only when something changed and the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Object o) {
            boolean changed = (Boolean) o;
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Sets the playlist's current index, then fetches the item from the adapter and returns if
     * there is none. With a service it hands over the playlist with autoplay off, starts the play
     * action for that index and clears trackTitleView so refreshPlaybackUi writes a new title. If
     * not bound, it binds with the same intent and onServiceConnected refreshes the controls;
     * without a service nothing plays.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ?
                (AudioItem) adapter.getItem(index) : null;

        if (item == null) {
            return;
        }

        if (audioService != null) {

           audioService.setPlaylist(playlist);
           audioService.playerType = 3;
           audioService.setAutoPlay(false);

           Intent intent = new Intent(audioService.getPlayAction(), null,
                                       this, audioService.getClass());
           intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);

           startService(intent);

           trackTitleView = null;

           if (!serviceBound) {
               bindRequested = true;
               bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
           }
           else {
               refreshPlaybackUi();
           }
        }
    }

    /**
     * Sets the mode on both the local and the service playlist, as they need not be the same
     * object, stores its name as PLAYLIST_MODE and toasts a non-empty status.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String status) {

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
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

        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    /**
     * The service gets the mode through its setRepeatMode, the local playlist by direct
     * assignment; the name is stored as REPEAT_MODE and a non-empty status is toasted.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String status) {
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

        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * a phone radio when the type is a ringtone; each failure shows its own toast and stops. The
     * work runs in SetRingtoneService with the item, asset folder and ringtone type.
     */
    private void setAsRingtone(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;

            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }

            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!hasCellularPhone()) {
                    if (type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                startService(serviceIntent);
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type) {

        int nameId = 0;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                nameId = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                nameId = R.string.notification_sound;
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                nameId = R.string.alarm_sound;
                break;
            }

            default: {

                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));

            }
        }

        return getString(nameId);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * WRITE_SETTINGS has no runtime check before Android M, so it counts as granted there; from M
     * on Settings.System.canWrite answers.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Stores the pending request, then asks the user. BUTTON_POSITIVE opens the system
     * write-settings screen for this package with request code 50, which onActivityResult uses to
     * continue; any other button or a cancel clears the pending request.
     */
    private void requestWriteSettingsPermission(int requestType, int track) {
        this.pendingPermissionType = requestType;
        this.pendingTrackIndex = track;

        setTrackTitleDialogs(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }

                            default: {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * With storage access already granted, runs setAsRingtone for the type (1 ringtone, 2
     * notification, 3 alarm) at once and clears the pending request. Otherwise it asks for
     * WRITE_EXTERNAL_STORAGE with the request type as request code, first through an explanation
     * dialog when Android says a rationale should be shown; onRequestPermissionsResult then
     * finishes.
     */
    private void requestWriteStoragePermission(int requestType, int trackIndex) {
        this.pendingPermissionType = requestType;
        this.pendingTrackIndex = trackIndex;

        // Both the explanation dialog and the direct request use the pending type as request code,
        // so onRequestPermissionsResult can tell ringtone, notification and alarm apart.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                setTrackTitleDialogs(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614007766_e25d2e4af0.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }

                                    default: {
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);

                // The result of the permission request is handled by a callback,
                // onRequestPermissionsResult.

            }
        }
        else {
            switch (requestType) {
                case 1: {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case 2: {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case 3: {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code is the pending type, so 1, 2 and 3 map back to ringtone, notification
        // and alarm. An empty result array, which an interrupted request can return, counts as
        // denied. The pending state is cleared for every code, including ones passed to the base
        // class.
        switch (requestCode) {

            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Returns false for a null URI or one equal to streamErrorUrl.
     */
    private boolean isNewBadHtml(String uri) {
        boolean isNew = true;
        if (uri == null || uri.equals(streamErrorUrl)) {
            isNew = false;
        }
        return isNew;
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int,
     *      android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the return from the write-settings screen. resultCode is not read; the grant
        // is checked again through canWriteSettings, and the storage step continues only when a
        // request is still pending, otherwise the pending state is dropped.
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                        requestWriteStoragePermission(pendingPermissionType, pendingTrackIndex);
                    }
                }
                else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves what onCreate reads back: the pending lookup item, streamErrorUrl, the dialog 2 flag
     * and strings, the menu flags and the status text. While dialog 2 is up its current scroll is
     * read from the view into trackInfoScrollY, so a recreated dialog with a description scrolls
     * back there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", streamErrorUrl);

        outState.putBoolean("ShowingTrackInfo", trackInfoRequested);

        if (trackInfoRequested && trackInfoView != null) {

            View svField = trackInfoView.findViewById(R.id.scrollview);
            if (svField != null) {
                int scrollY = svField.getScrollY();
                trackInfoScrollY = scrollY;
                outState.putInt("TrackInfoScrollY", scrollY);
            }

        }

        outState.putString("TrackInfoTitle", infoItemTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoTitle);
        outState.putString("TrackInfoShoutcast", infoDetails);
        outState.putString("TrackInfoDescription", infoItemUrl);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Drops every broadcast unless the service holds this screen's playlist. STATE_CHANGED updates
     * buttons, time, blink and title per state and then redraws the list; POSITION_CHANGED moves
     * the seek bar, when known, and the time; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows
     * its message as title; TRACK_CHANGED has no effect.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            final boolean activelyPlaying = isPlayingCurrentPlaylist();

            if (!activelyPlaying) return;

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {

                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                int playerType = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws for a missing or unknown STATE extra, so senders must always
                // include a valid PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null && currentTimeView != null) {
                            blinkHelper.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Stopped blanks the title unless it already reads no_track; a null
                        // statusText is left as is.
                        String currentText = statusText;
                        if (currentText != null) {
                            String noTrack = getString(R.string.no_track);
                            if (!currentText.equals(noTrack)) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    }

                    // Paused shows the play button and starts the time blinking; Playing and
                    // Preparing stop the blink and set the time visible, so it is not left hidden
                    // halfway through a blink.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    }

                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkHelper != null && currentTimeView != null) {
                            blinkHelper.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkHelper != null && currentTimeView != null) {
                            blinkHelper.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }

                    default: {
                        break;
                    }
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is assigned only by the Stopped branch above and cleared in onStop, so
                // without it only the time text moves.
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
                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text that arrives while the service is
                // stopped blanks the title instead, unless the title already reads no_track,
                // matching the Stopped handling.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        String currentText = statusText;
                        if (currentText != null) {
                            String noTrack = getString(R.string.no_track);
                            if (!currentText.equals(noTrack)) {
                                text = "";
                            }
                        }
                    }
                }
                setTrackTitle(text);
                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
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
     * Reacts to the manager's results. LOADED and EXPANDED both adopt the manager's current
     * playlist with repeat OFF and the previous shuffle mode, sync it into the service and rebuild
     * the adapter; LOADED also saves it, refreshes the controls and restarts the blink when
     * paused. NOT_LOADED starts an expand, and an ERROR carrying ERROR_EXPANDING collapses the
     * refresh action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // updateService is worked out before the playlist is replaced: the service is
                // updated only when it exists and has no playlist or one that isSameAs the old
                // local playlist.
                boolean updateService = true;

                if (audioService == null) {
                    updateService = false;
                } else {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        if (!servicePlaylist.isSameAs(playlist)) {
                            updateService = false;
                        }
                    }
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // getPlaylistMode still sees the old local playlist here, so the new playlist
                // inherits its shuffle mode; repeat always restarts OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist thePlaylist = Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.getCurrentPlaylist();

                if (thePlaylist != null) {

                    playlist = thePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupAdapter();
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();

                    boolean activelyPlaying = audioService != null && isPlayingCurrentPlaylist();
                    if (activelyPlaying) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinkHelper != null) {
                                blinkHelper.start();
                            }
                        }
                    }
                }

                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                startPlaylistExpand();

                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean updateService = true;

                if (audioService == null) {
                    updateService = false;
                } else {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        if (!servicePlaylist.isSameAs(playlist)) {
                            updateService = false;
                        }
                    }
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist thePlaylist = Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.getCurrentPlaylist();

                if (thePlaylist != null) {

                    playlist = thePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupAdapter();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                }

                // The refresh action is collapsed even when the manager had no playlist to hand
                // over.
                expandRefreshAction();

                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.ERROR".equals(action)) {

                String actionStatus = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");

                if (actionStatus != null) {
                    // PlaylistStatus.valueOf throws for an unknown status name; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(actionStatus);

                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            expandRefreshAction();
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

}
