/*
 * Runs a radio-style player screen: a list of playlist tracks with play, pause and stop controls,
 * where playback happens in a bound AudioService and downloaded tracks are tracked by a bound
 * AudioCacheService. onCreate inflates the controls and either builds the playlist from resource
 * arrays or asks the PlaylistManager service to load or expand it. onStart then binds the audio
 * service and registers local broadcast receivers, and onStop saves, unbinds and unregisters in
 * turn. When the service holds the same playlist, the activity adopts the service's instance so
 * both work on one current index. Broadcasts from the service and the manager drive the title,
 * time text, seek bar, buttons and refresh spinner, while menu actions, permission requests and
 * track info dialogs pass their state through pending fields that are cleared once each request
 * ends.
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

public class Shoutcastradio_1614008106_059d3aeea0 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    // Saved instance state keys
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Key for the Parcelable pendingTrackInfoItem; onSaveInstanceState writes it only while a
     * lookup is pending, and onCreate treats its presence as a track info request still in
     * progress.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD_HTML = "LastBad7Html";
    /**
     * Keeps progressPending across recreation so a refresh spinner requested before the options
     * menu existed can still be started by onCreateOptionsMenu.
     */
    private static final String PROGRESS_PENDING = "StartProgressWhenActionReady";
    /**
     * Keeps refreshPending, which decides whether onCreateOptionsMenu keeps or removes the refresh
     * item.
     */
    private static final String REFRESH_PENDING = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds the matching dialog, and
     * onPrepareDialog fills the info view or starts the lookup each time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;

    // Context menu groups
    private static final int SET_RINGTONE_GROUP = 1;
    private static final int SET_NOTIFICATION_GROUP = 2;
    private static final int SET_ALARM_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    /**
     * Each context menu entry is added with one of these values as its group and the track index
     * as its item id, so onContextItemSelected switches on the group and reads the index back from
     * getItemId.
     */
    private static final int TRACK_INFO_GROUP = 6;
    private static final int DOWNLOAD_GROUP = 11;
    private static final int QUEUE_GROUP = 12;
    private static final int PIN_GROUP = 13;
    private static final int PLAY_GROUP = 14;
    private static final int PLAY_ALL_TRACKS_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_GROUP = 17;
    private static final int DELETE_GROUP = 18;
    private static final int DELETE_FILE_GROUP = 19;

    private static boolean firstRun = true;

    /**
     * Static, so one gate is shared by every instance of this activity; shouldShowAds queries it.
     */
    private static AndromoActivity.AdHelper adGate = new AndromoActivity.AdHelper();

    /**
     * Background color of the music controls bar, taken from the primary color in
     * applyToolbarColors whenever that color is not -1.
     */
    private int controlsBackgroundColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
     * under STATUS_TEXT and compared against the no_track string to decide whether a stopped
     * player should blank the title.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Set by audioCacheConnection when the cache service binds; while it is null, cache actions
     * fall back to sending intents to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info ScrollView; captured in onSaveInstanceState,
     * reapplied by onPrepareDialog and reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are written by fillStreamTrackInfo and read by onPrepareDialog; a null
     * or empty value hides the heading, divider and text of that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is under way: set when the track info menu entry is chosen, and
     * cleared by showTrackInfo, by a cancel of the progress dialog, by a failed asset open and by
     * onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info lookup, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile, so a write from any thread is seen by the next isNewBadHtml check; a URL equal to
     * this value skips the stream lookup.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist the PlaylistManager must expand; it
     * selects loading from file over building in place, and makes onStop save and onRestart
     * reload.
     */
    private boolean playlistExpandable;

    // Flag to only auto-play for an Intent once on first startup
    private boolean autoPlayPending;

    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item of the options menu, or null while the menu has not been created or the item
     * was removed; the spinner methods act on it only when present.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner start was requested while refreshMenuItem was null; onCreateOptionsMenu
     * starts the spinner once the item exists.
     */
    private boolean progressPending;
    private boolean refreshPending;
    /**
     * True while the track info dialog is meant to be visible; onPrepareDialog fills the view only
     * when it is set, and the dialog's button and cancel listeners clear it.
     */
    boolean showingTrackInfo;
    /**
     * The activity's playlist. When the service already holds an equivalent list, the activity
     * switches to the service's instance, so shuffle, repeat and current index changes made on
     * either side land on one object.
     */
    private Playlist playlist;
    private PlaylistLoader pendingCacheAction;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate replaces it with TrackLabels' default index; the share actions use it to
     * pick the fallback label.
     */
    int playerType = -1;

    // Items we use to track current permission request.
    private int pendingPermissionType = -1;
    /**
     * -1 means no request is pending. Both fields are stored before a permission flow starts and
     * read back when the asynchronous answer arrives in onRequestPermissionsResult or
     * onActivityResult.
     */
    private int pendingTrackIndex = -1;

    private PlayerType preferredPlayer = PlayerType.STREAM;

    /**
     * One Toast created lazily and reused, so successive shuffle and repeat prompts update the
     * same toast instead of creating new ones.
     */
    private Toast toast = null;

    // Toolbar colors
    private int toolbarColor = -536870913;
    private int toolbarAccentColor = -536870913;

    /**
     * serviceBound follows the connection callbacks, while bindRequested keeps onStart from
     * issuing another bindService once one has been issued; onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    // Track actions
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean contextShareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Current phase of the pause blink; each blinker tick applies it to the time text and then
     * flips it.
     */
    private boolean textBlinkVisible = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread even when lookup callbacks come from elsewhere.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none; consumed once by
     * the service connection or by setupPlaylistList, whichever first runs with both a playlist
     * and a service.
     */
    private int autoPlayTrackIndex = -1;

    // Intent keys and extra keys
    private static final String AUDIO_SERVICE_ACTION_PLAY_TRACK
            = "com.bravetia.rusv.russianbible.app2021.audio.action.PLAY";
    private static final String AUDIO_PREFERENCES = "com.bravetia.rusv.russianbible.app2021.AudioActivity";
    private static final String AUDIO_EXTRA_TRACK_INDEX
            = "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX";
    private static final String AUDIO_EXTRA_PLAYER_TYPE
            = "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE";
    private static final String AUDIO_EXTRA_PLAYLIST_ID
            = "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID";
    private static final String AUDIO_EXTRA_TITLE
            = "com.bravetia.rusv.russianbible.app2021.extra.TITLE";
    private static final String AUDIO_EXTRA_PLAYLIST_MANAGER_PREFIX
            = "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX";
    private static final String AUDIO_EXTRA_PLAYLIST_LOAD_INTENT
            = "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT";

    /**
     * File name the PlaylistManager uses for this activity's playlist in load, save and expand
     * requests, and in the reload intent attached to downloads.
     */
    static final String Shoutcastradio_1614008106_059d3aeea0_PLAYLIST_FILE
            = "Shoutcastradio_1614008106_059d3aeea0_playlist.json";

    /**
     * Also used as request codes for requestPermissions, so onRequestPermissionsResult can map
     * each answer back to its sound type.
     */
    private static final int PERMISSION_TYPE_RINGTONE = 1;
    private static final int PERMISSION_TYPE_NOTIFICATION = 2;
    private static final int PERMISSION_TYPE_ALARM = 3;

    /**
     * Binding callbacks for AudioService; onServiceConnected runs after bindService from onStart
     * or from playTrack.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The binder holds a reference to the service and get() can return null, which is why
            // the later steps check audioService again.
            audioService = (AudioService)((ServiceBinder)iBinder).serviceReference.get();
            serviceBound = true;

            // Refreshes first, so the title, time and buttons match the service before any
            // playlist swap or auto-play.
            refreshPlaybackState();
            // A service already paused on this playlist gets the blinking time text at once, as a
            // Paused broadcast would have given.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist == null || audioService == null) {
                return;
            }

            // Three cases: the service has no list or an empty one and receives ours; the service
            // holds an equivalent list, and the activity adopts that instance and points the
            // adapter at it; or the service is on another playlist and is left alone.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Send service our playlist
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
            } else if (playlist.isSameAs(servicePlaylist)) {
                // Link separately-loaded playlists
                playlist = servicePlaylist;
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Handle auto-play if requested
            if (autoPlayTrackIndex >= 0) {
                playTrack(autoPlayTrackIndex);
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                playTrack(0);
                autoPlayPending = false;
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName)
        {
            // Only the flag is reset here; the audioService reference is dropped in onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // Sets the shared cache file name first, then merges in and loads this activity's own
            // cache file through the freshly bound service.
            audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614008106_059d3aeea0_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // The pending loader is cleared together with the flag when the connection drops.
            cacheBound = false;
            pendingCacheAction = null;
        }
    };

    // Toggles the current time text while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // The time view is looked up lazily by setCurrentTimeText, so early ticks can still
            // find it null.
            if (currentTimeView == null) {
                return;
            }

            if (textBlinkVisible) {
                currentTimeView.setVisibility(View.VISIBLE);
            } else {
                currentTimeView.setVisibility(View.INVISIBLE);
            }

            textBlinkVisible = !textBlinkVisible;
        }
    });

    /**
     * Self-rescheduling updater: each run copies the service position into the seek bar and time
     * text, then posts itself again after 1000 ms only while the service still plays, so stopping
     * playback ends the chain.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, and the time text shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Without a seek bar only the time text is updated, and the next run is posted
                    // on the time view instead.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Brings the title, time text and play/pause buttons in line with the service; it does nothing
     * unless the service exists and holds this activity's playlist.
     */
    private void refreshPlaybackState()
    {
        if (audioService == null || !isPlayingThisPlaylist()) {
            return;
        }

        if (audioService.hasCurrentTrack()) {
            // playTrack and onStop set trackTitleView to null, so the title is re-read from the
            // service only after one of them.
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getCurrentPosition();
            String currentTime;
            if (position != -1) {
                currentTime = TimeFormatter.format(position);
            } else {
                currentTime = "0:00";
            }
            setCurrentTimeText(currentTime);

            if (audioService.isPlaying() && currentTimeView != null) {
                // Removing any queued updater before posting keeps a single update chain even when
                // this method runs several times in a row.
                currentTimeView.removeCallbacks(progressUpdater);
                currentTimeView.postDelayed(progressUpdater, 1000);
            }
        } else {
            setCurrentTimeText("0:00");
        }
        // Last step, so the buttons follow the service's own playing flag once the text is set.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * These static helpers each reset one field of the given activity and return the value just
     * stored, so a call can be used as an expression.
     */
    static PlaylistLoader clearPlaylistLoader(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.pendingCacheAction = null;
        return null;
    }

    /**
     * The playlist travels through the manager's static setLoadedPlaylist slot and is placed there
     * before the service is started; the intent itself carries only the SAVE action and the file
     * name.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                Shoutcastradio_1614008106_059d3aeea0_PLAYLIST_FILE);
        Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share line for one item. With title "Song", no album, artist "Band" and year
     * "1999" the inner text is "Song (Band, 1999)", and a shareable URI is appended after a space.
     * An item without a title contributes just its URI, and a null item an empty string; either
     * way the text goes through the listening_to format.
     */
    private String formatNowPlaying(AudioItem item)
    {
        String format = "";

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Parentheses appear only when at least one of album, artist or year is present,
                // joined by ", " in that order.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " " + item.uri;
                    } else {
                        title += item.uri;
                    }
                }

                format = title;
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    format = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, format);
    }

    /**
     * Asks the PlaylistManager to load the saved file with the given age limit in milliseconds;
     * the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                Shoutcastradio_1614008106_059d3aeea0_PLAYLIST_FILE);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Final step of every info lookup. The task and pending item are cleared at once, while the
     * dialog work is posted to the handler so it runs on the UI thread: the progress dialog is
     * removed, the fields are filled, the scroll is reset and the info dialog is shown.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(DIALOG_GETTING_INFO);
                    fillStreamTrackInfo(Shoutcastradio_1614008106_059d3aeea0.this, item, info);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, then stores the mode name under PLAYLIST_MODE with a synchronous commit. A
     * null or empty prompt, as the options menu passes, changes the mode without a toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String prompt)
    {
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

        SharedPreferences settings = loadAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service is told through setRepeatMode, the local
     * playlist field is set, and the name is persisted under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String prompt)
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences settings = loadAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    /**
     * Fills the dialog fields for a live stream. ShoutcastInfo.empty() is compared by identity, so
     * the shared empty instance and null both produce just the item title and no stream section.
     */
    static void fillStreamTrackInfo(Shoutcastradio_1614008106_059d3aeea0 activity, AudioItem item,
                            ShoutcastInfo info)
    {
        String shoutcast;
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title the info title becomes the item title, a blank line, then the
            // song, for example "Radio One", an empty line, then "Some Song".
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.title + lineSeparator
                        + lineSeparator
                        + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.title;
            }
            // Five lines joined by the platform line separator: online or offline status from
            // streamStatus, current and unique listeners, peak, maximum and bitrate.
            shoutcast = activity.getString(info.streamStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)
                    + lineSeparator
                    + activity.getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners)
                    + lineSeparator
                    + activity.getString(R.string.metadata_peak_listeners,
                    info.peakListeners)
                    + lineSeparator
                    + activity.getString(R.string.metadata_max_listeners,
                    info.maxListeners)
                    + lineSeparator
                    + activity.getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            activity.trackInfoTitle = item.title;
            shoutcast = "";
        }

        activity.trackInfoShoutcast = shoutcast;
        // Stream items never carry artist, album or year here, so those dialog sections are hidden
        // for them.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.description;
    }

    /**
     * Yes/no dialog whose one click listener is passed to both builder calls; the listeners given
     * here tell the buttons apart by the which argument. The cancel listener covers a dialog
     * dismissed by back or an outside touch.
     */
    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener onListener,
                                   DialogInterface.OnCancelListener onCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(prompt)
                .a(onListener)
                .b(onListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * Exactly one of play and pause is visible. Playing counts only when the service holds this
     * activity's playlist, so a service playing another list shows the play button here.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        isPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * False when no cache service is bound or the path is null or empty; otherwise the service
     * maps the cache file name to a path and that file's existence decides.
     */
    static boolean hasCachedFile(Shoutcastradio_1614008106_059d3aeea0 activity, String path)
    {
        return activity.audioCacheService != null && path != null && path.length() > 0
                && new File(activity.audioCacheService.getFilePath(path)).exists();
    }

    /**
     * True for a non-null URL that differs from lastBadHtml. A null URL gives false, so
     * onPrepareDialog shows empty stream info rather than starting a fetch.
     */
    private boolean isNewBadHtml(String url)
    {
        return url != null && url.equals(lastBadHtml) == false;
    }

    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * First step of setting a sound. The pending fields are stored before anything else because
     * the answer arrives later in onRequestPermissionsResult. Without the permission the user may
     * first see an explanation dialog; with it, setAsSound runs at once and the pending fields are
     * cleared.
     */
    private void requestStoragePermission(int type, int trackIndex)
    {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String prompt = getString(R.string.file_save_permission_request);
                showConfirmDialog(prompt,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // Accepting requests the permission with the stored type as
                                // request code; declining, any other button or a cancel drops the
                                // pending request.
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1614008106_059d3aeea0.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission is already granted, so use it
            switch (type) {
                case PERMISSION_TYPE_RINGTONE:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_TYPE_NOTIFICATION:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_TYPE_ALARM:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // Reached with or without a matching case, so a type outside the three constants just
            // clears the request.
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Static entry point to the private showTrackInfo, taking the activity explicitly.
     */
    static void showStreamInfo(Shoutcastradio_1614008106_059d3aeea0 activity, AudioItem item,
                            ShoutcastInfo info)
    {
        activity.showTrackInfo(item, info);
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track
    static void passPlaylistToService(Shoutcastradio_1614008106_059d3aeea0 activity, Playlist playlist)
    {
        // Nothing to do without a bound service or a playlist.
        if (activity.audioService == null || playlist == null) {
            return;
        }

        // When the service's list differs from the activity's, the hand-over continues only if it
        // is the same playlist as the new one; otherwise the service keeps its other playlist
        // untouched.
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.ensureInitialized();
            if (!servicePlaylist.isEqualTo((Object)activity.playlist)) {
                if (!servicePlaylist.isSameAs(playlist)) {
                    return;
                }
                // The current index is carried over from the service. If the service's index is -1
                // or its item there no longer matches the playing item, the playing item is
                // searched in the new list, first by item and then by URI. Example: the service
                // index is 4 but the playing track sits at 2 in the new list, so 2 is used.
                int currentIndex = servicePlaylist.getCurrentIndex();
                if (currentIndex == -1 || !AudioItem.areSame(
                        servicePlaylist.getItem(currentIndex),
                        activity.audioService.getCurrentItem())) {
                    AudioItem serviceCurrent = activity.audioService.getCurrentItem();
                    if (serviceCurrent != null) {
                        currentIndex = playlist.indexOf(serviceCurrent);
                        if (currentIndex == -1) {
                            currentIndex = playlist.indexOfUri(serviceCurrent.uri);
                        }
                    } else {
                        currentIndex = -1;
                    }
                }
                // An item not found leaves -1, which fails isValidIndex and keeps the new list's
                // own index.
                if (playlist.isValidIndex(currentIndex)) {
                    playlist.setCurrentIndex(currentIndex);
                }
            }
            // Copying the state keeps the new list's playback state in step with what the service
            // is doing.
            playlist.playbackState = activity.audioService.getPlaybackState();
        }
        // This runs even when the service had no playlist, so a fresh load always reaches the
        // service. Callers can then compare against audioService.getPlaylist() again.
        activity.audioService.setPlaylist(playlist);
        // The same player type value 3 that every hand-over in this activity sets.
        activity.audioService.playerType = 3;
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "" , Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Picks the control color and tints the play, pause and stop icons and the title and time text
     * with it. primaryColor -1 means read the foreground color of the toolbar_theme attribute's
     * theme; when that theme id is 0 the previous toolbarColor stays.
     */
    private void applyThemeColors(int primaryColor)
    {
        if (primaryColor == -1) {
            int themeID = ThemeUtils.getAttributeResourceId(this,
                    R.attr.toolbar_theme);
            if (themeID != 0) {
                toolbarColor = ThemeUtils.getForegroundColor(
                        ThemeUtils.createThemedContext(this, themeID));
            }
        } else {
            toolbarColor = primaryColor;
        }

        // The accent starts equal to the main color and is replaced by the theme's secondary color
        // only when toolbar_theme resolves.
        toolbarAccentColor = toolbarColor; // color accents match primary color

        // But get them from theme if available
        int themeID = ThemeUtils.getAttributeResourceId(this,
                R.attr.toolbar_theme);
        if (themeID != 0) {
            toolbarAccentColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.createThemedContext(this, themeID),
                    toolbarColor);
        }

        ImageView playIcon = (ImageView)findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(toolbarColor);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(toolbarColor);
        }
        ImageView stopIcon = (ImageView)findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called when write-settings access is missing. The pending type and index are stored, and
     * accepting opens the system write-settings screen for this package with request code 50;
     * onActivityResult continues with the storage step if access was granted.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex)
    {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;

        String prompt = getString(R.string.write_settings_permission_request);
        showConfirmDialog(prompt, new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + "com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Looks the time view up lazily and caches it; without the view the text is dropped.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Starts one track through the service. The index is set on the local playlist first, the item
     * is fetched through the adapter, and a missing item ends the call. With a service, the
     * playlist is handed over and a play intent carrying the track index is sent.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? (AudioItem)adapter.getItem(trackIndex)
                : null;
        if (item == null) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
            intent.putExtra(AUDIO_EXTRA_TRACK_INDEX, trackIndex);
            startService(intent);

            // Clearing the view reference makes the next refreshPlaybackState re-read the now
            // playing text from the service.
            trackTitleView = null;

            // If the service is not bound yet, the same intent is used to bind and
            // onServiceConnected does the refresh; otherwise the refresh happens now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and telephony for ringtones. Passing all of them starts SetRingtoneService with the item,
     * the asset folder and the sound type; each failure shows a long toast naming the problem.
     */
    private void setAsSound(final int trackIndex, final int soundType)
    {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex)
                        ? playlist.getItem(trackIndex)
                        : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String text
                                = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType));
                        Toast.makeText(Shoutcastradio_1614008106_059d3aeea0.this, text,
                                Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(Shoutcastradio_1614008106_059d3aeea0.this,
                                SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                                playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                        startService(intent);
                    } else {
                        Toast.makeText(Shoutcastradio_1614008106_059d3aeea0.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1614008106_059d3aeea0.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Shoutcastradio_1614008106_059d3aeea0.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType));
            Toast.makeText(Shoutcastradio_1614008106_059d3aeea0.this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text survives in saved state and
     * is applied once the view is found.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Same pattern as clearPlaylistLoader, for the pending permission type.
     */
    static int clearPendingRequestType(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.pendingPermissionType = -1;
        return -1;
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException, and setAsSound is called only with those three.
     */
    private String getSoundTypeName(int type)
    {
        int id = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(id);
    }

    static int clearPendingTrackIndex(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.pendingTrackIndex = -1;
        return -1;
    }

    static int resetTrackInfoScroll(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearTrackInfoItem(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.pendingTrackInfoItem = null;
        return null;
    }

    static TrackInfoTask clearTrackInfoTask(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.trackInfoTask = null;
        return null;
    }

    static boolean access$5100()
    {
        return false;
    }

    static boolean access$5400()
    {
        return true;
    }

    static boolean access$5700()
    {
        return true;
    }

    static boolean access$5800()
    {
        return false;
    }

    static Playlist.RepeatMode access$6000()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Stops the blink and forces the time text visible, so it is not left hidden mid-blink;
     * without the time view nothing changes.
     */
    static void stopTimeBlinking(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        if (activity.blinker != null && activity.currentTimeView != null) {
            activity.blinker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds "radio_event" from the type name.
     */
    private static String getEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Publishes a playlist shell with the asset folder, automatic source, current shuffle mode,
     * repeat off and owner class through setLoadedPlaylist, then asks the manager to expand it
     * from the four resource arrays and save the result to the playlist file. The spinner started
     * here stops on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.class);

        Playlist.PlaylistBuilder builder
                = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008106_059d3aeea0/radio_playlist_92";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        // getPlaylistMode reads the current playlist first, so a refresh keeps the user's shuffle
        // choice.
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.setLoadedPlaylist(builder.build());

        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614008106_059d3aeea0_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614008106_059d3aeea0_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614008106_059d3aeea0_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614008106_059d3aeea0_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                Shoutcastradio_1614008106_059d3aeea0_PLAYLIST_FILE);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Returns the seek bar and time text to zero, looking the seek bar up if needed.
     */
    static void resetSeekProgress(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * Binds the playlist to the list: the first call creates the adapter with this activity, which
     * implements both adapter listener interfaces, and later calls swap the playlist inside the
     * existing adapter. The saved scroll position is restored before auto-play is considered.
     */
    private void setupPlaylistList()
    {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614008106_059d3aeea0));
        } else {
            PlaylistAdapter adapter
                    = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist == null || audioService == null) {
            return;
        }

        // Handle auto-play if requested
        if (autoPlayTrackIndex >= 0) {
            // Auto-play does not interrupt the service: it starts only when the service is
            // stopped, or paused on a different playlist. When the service is playing, or paused
            // on this list, nothing starts, yet the request is still consumed.
            boolean samePlaylist = playlist.isSameAs(
                    audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !samePlaylist)) {
                playTrack(autoPlayTrackIndex);
            }
            autoPlayTrackIndex = -1;
        } else if (autoPlayPending)  {
            boolean samePlaylist = playlist.isSameAs(
                    audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !samePlaylist)) {
                playTrack(0);
            }
        } else {
            return;
        }

        autoPlayPending = false;
    }

    /**
     * Private preferences file named after the audio activity, shared by the shuffle and repeat
     * settings.
     */
    private SharedPreferences loadAudioPreferences()
    {
        return getSharedPreferences(AUDIO_PREFERENCES,
                Context.MODE_PRIVATE);
    }

    /**
     * Order of preference: the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode playlistMode = null;

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            }
            else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    static void startTimeBlinking(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        if (activity.blinker != null) {
            activity.blinker.start();
        }
    }

    /**
     * Reads listIndex from this activity's own preferences, which are separate from the audio
     * preferences file; a missing value scrolls to 0.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) stored as 0, plus the
     * playlist's playback state name and current index. Runs from onPause and before a refresh so
     * the list reopens at the same place.
     */
    private void saveScrollPosition()
    {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) { listIndex = 0; }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState",
                                playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Gatekeeper for most UI reactions: the service must exist and hold a playlist that isSameAs
     * this activity's.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below API 23 there is no runtime check, so writing is assumed allowed; from API 23
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.System.canWrite(this);
    }

    /**
     * A null TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    static int clearAutoPlayTrack(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.autoPlayTrackIndex = -1;
        return -1;
    }

    /**
     * With a menu item the action view is expanded now; without one the request is remembered in
     * progressPending for onCreateOptionsMenu.
     */
    private void startRefreshSpinner()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * progressPending is cleared even without a menu item, so a remembered request is dropped too.
     */
    private void stopRefreshSpinner()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    static boolean clearAutoPlayPending(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        activity.autoPlayPending = false;
        return false;
    }

    // Interfaces...

    @Override
    public final void onTrackClick(int trackIndex)
    {
        // Negative indexes from the adapter are ignored; any other index starts that track.
        if (trackIndex < 0) {
            return;
        }

        playTrack(trackIndex);
        getEventName();
        getString(R.string.Shoutcastradio_1614008106_059d3aeea0_activity_title);
    }

    /**
     * Primary color -1 leaves the controls background unchanged; the dark color goes to
     * applyThemeColors, where -1 means fall back to the theme.
     */
    @Override
    protected final void applyToolbarColors(int primaryColor, int darkColor)
    {
        if (primaryColor != -1) {
            controlsBackgroundColor = primaryColor;
            LinearLayout controls
                    = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(darkColor);
    }

    /**
     * Builds the long-press menu for one track. The header shows the item title, with a track info
     * entry, or a generic title when the item is null; the ringtone entry also needs telephony.
     * Every entry carries the track index as its item id, and an invalid index yields an empty
     * menu.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index)
    {
        if (playlist == null || playlist.isValidIndex(index) == false) {
            return;
        }

        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(TRACK_INFO_GROUP, index, Menu.NONE,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(SET_RINGTONE_GROUP, index, Menu.NONE,
                    R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(SET_NOTIFICATION_GROUP, index, Menu.NONE,
                    R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(SET_ALARM_GROUP, index, Menu.NONE,
                    R.string.audio_context_menu_alarm_sound);
        }
        if (contextShareEnabled) {
            menu.add(SHARE_GROUP, index, Menu.NONE,
                    R.string.audio_context_menu_share);
        }
    }

    // Activity overrides...

    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614008106_059d3aeea0_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads a banner into contentAdLayout after the base class has run.
     */
    @Override
    public final void loadAds()
    {
        super.loadAds();
        LinearLayout adLayout
                = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * access was granted and a request is still pending, the flow continues with the storage
     * permission step; otherwise the pending request is dropped. The base class sees every result
     * too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                        requestStoragePermission(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control bar and indicator buttons by view id; a null view is ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }

        int iconID = view.getId();
        if (iconID == R.id.play) {
            // Play hands this playlist to the service and starts it at the playlist's current
            // index, or at 0 without a playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                intent.putExtra(AUDIO_EXTRA_TRACK_INDEX,
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra(AUDIO_EXTRA_PLAYER_TYPE, 3);
                startService(intent);

                getEventName();
                getString(R.string.Shoutcastradio_1614008106_059d3aeea0_activity_title);
            }
        } else if (iconID == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                        null, Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                startService(intent);
            }
        } else if (iconID == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                startService(intent);
            }
        } else if (iconID == R.id.prev) {
            // Previous and next go through the service only when it holds this playlist; otherwise
            // just the local index moves and the list is redrawn, without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                        null, Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter
                            = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (iconID == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter
                            = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (iconID == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (iconID == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist the
            // mode counts as OFF, so ONE_TRACK is applied.
            Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes context menu choices by group, using the item id as the track index; an id of -1 and
     * unknown groups go to the base class. Handled groups return true even when their guard skips
     * the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = item.getItemId();

        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Only stores the item and shows the progress dialog; onPrepareDialog starts the
            // lookup.
            case TRACK_INFO_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_INFO);
                    }
                }
                break;
            // Resets the item's cache progress to 0. If the row is the service's current track on
            // this playlist, playback is stopped first, and the list is redrawn even without a
            // cache service.
            case DELETE_GROUP:
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist = playlist.isSameAs(
                            audioService.getPlaylist());
                    boolean itemPlaying = isCurrentPlaylist && playlist.isCurrentIndex(index);
                    boolean itemDeleted = false;
                    if (itemPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();

                        if (audioCacheService != null) {
                            String url = playlist.getItemUri(index);
                            audioCacheService.setProgress(url, 0);
                        }

                        itemDeleted = true;
                    } else {
                        if (audioCacheService != null) {
                            String url = playlist.getItemUri(index);
                            audioCacheService.setProgress(url, 0);
                            itemDeleted = true;
                        }
                    }
                    if (itemDeleted) {
                        RecyclerView.Adapter adapter
                                = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Acts only on downloadable items that are not live streams.
            case DOWNLOAD_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        // Download to the cache, then start playing it
                        int requestCode = IdGenerator.next();

                        Playlist servicePlaylist = playlist;
                        String itemTitle = audioItem.title;

                        // Play intent for AudioService carrying the track index, player type,
                        // playlist id, manager prefix and, when present, the title; it is later
                        // wrapped in a PendingIntent and given to the cache download as its
                        // autoplay intent.
                        Intent intent = new Intent(AUDIO_SERVICE_ACTION_PLAY_TRACK,
                                null, Shoutcastradio_1614008106_059d3aeea0.this, AudioService.class);
                        intent.putExtra(AUDIO_EXTRA_TRACK_INDEX, index);
                        intent.putExtra(AUDIO_EXTRA_PLAYER_TYPE, 3);

                        if (servicePlaylist != null) {
                            intent.putExtra(AUDIO_EXTRA_PLAYLIST_ID, servicePlaylist.id);
                        }
                        intent.putExtra(AUDIO_EXTRA_PLAYLIST_MANAGER_PREFIX,
                                Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.getPrefix());
                        if (itemTitle != null && !itemTitle.isEmpty()) {
                            intent.putExtra(AUDIO_EXTRA_TITLE, itemTitle);
                        }

                        // Get playlist shortly after we start playing
                        Intent loadIntent
                                = Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.createLoadIntent(
                                        this, Shoutcastradio_1614008106_059d3aeea0_PLAYLIST_FILE);
                        // A second PendingIntent with a load request for this playlist file rides
                        // inside the play intent. Each PendingIntent gets a fresh request code
                        // from IdGenerator because intents differing only in extras match, and
                        // with flags 0 a match would return an existing PendingIntent with its old
                        // extras.
                        PendingIntent loadPlaylistIntent
                                = PendingIntent.getService(this,
                                IdGenerator.next(), loadIntent, 0);
                        intent.putExtra(AUDIO_EXTRA_PLAYLIST_LOAD_INTENT, loadPlaylistIntent);

                        PendingIntent playIntent = PendingIntent.getService(this,
                                requestCode, intent, 0);
                        if (playIntent != null) {
                            // With the cache service bound the download starts directly; otherwise
                            // a DOWNLOAD intent with autoplay true carries the same PendingIntent
                            // to AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false,
                                        true, playIntent);
                            } else {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playIntent);
                                startService(intent);
                            }

                            getEventName();
                            getString(R.string.Shoutcastradio_1614008106_059d3aeea0_activity_title);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case PLAY_ALL_TRACKS_GROUP:
            case PLAY_GROUP:
                playTrack(index);
                getEventName();
                getString(R.string.Shoutcastradio_1614008106_059d3aeea0_activity_title);
                break;
            // Pause and stop act only on the row that is the service's current track on this
            // playlist; other rows are ignored.
            case PAUSE_GROUP:
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist = playlist.isSameAs(
                            audioService.getPlaylist());
                    boolean canModify = isCurrentPlaylist && playlist.isCurrentIndex(index);
                    if (canModify) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case STOP_GROUP:
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist = playlist.isSameAs(
                            audioService.getPlaylist());
                    boolean canModify = isCurrentPlaylist && playlist.isCurrentIndex(index);
                    if (canModify) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(),
                                null, Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Queues a download without autoplay for downloadable items that are not live streams,
            // through the bound service or a DOWNLOAD intent.
            case QUEUE_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancels any download of the item's URI; requires the bound cache service.
            case PIN_GROUP:
                if (audioCacheService != null && playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Removes the cached file through the bound service or a DELETE intent.
            case DELETE_FILE_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            // Shares the formatted now playing line for the row as plain text; a missing playlist
            // or item shows an error toast instead.
            case SHARE_GROUP:
                if (contextShareEnabled) {
                    Intent shareIntent = null;
                    String audioText;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(index);
                        if (shareItem != null) {
                            audioText = formatNowPlaying(shareItem);

                            if (audioText.length() == 0) {
                                audioText = getString(R.string.listening_to,
                                        TrackLabels.getLabel(this, playerType));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, audioText);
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
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Two-step permission flow: without write-settings access the user is sent to the
            // settings screen first, which leads into the storage permission request; with access,
            // the storage request runs directly.
            case SET_RINGTONE_GROUP:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_TYPE_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_TYPE_RINGTONE, index);
                    }
                }
                break;
            case SET_NOTIFICATION_GROUP:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_TYPE_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_TYPE_NOTIFICATION, index);
                    }
                }
                break;
            case SET_ALARM_GROUP:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_TYPE_ALARM, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_TYPE_ALARM, index);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets up the screen in order: controls, list, restored state, launch intent, then the
     * playlist source, volume stream, ads, display rotation and colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614008106_059d3aeea0_activity_title);

        // Inflate the music player controls
        ViewStub controlView = (ViewStub)findViewById(R.id.music_controls);
        // The stub is replaced by radio_controls; NO_ID leaves the inflated view with the id from
        // its own layout.
        if (controlView != null) {
            controlView.setLayoutResource(R.layout.radio_controls);
            controlView.setInflatedId(View.NO_ID);
            View preview = controlView.inflate();
            if (preview == null) {
                controlView.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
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

        // setHasFixedSize lets the RecyclerView skip measuring itself again when the adapter's
        // contents change.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (playerType == -1) {
            playerType = TrackLabels.getDefaultIndex(this);
        }

        boolean trackInfoPending;
        // trackInfoPending becomes true when the info dialog was open or a lookup was in progress;
        // it later forces a zero max age on the playlist load.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription
                    = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY
                    = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING);
            refreshPending = savedInstanceState.getBoolean(REFRESH_PENDING);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }

        // Check for an Intent asking to auto-play a track
        Intent intent = getIntent();
        // The AutoPlayTrack extra is read only on first creation, so recreating the activity after
        // a rotation does not replay the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Only an explicit index from the intent can trigger auto-play; the plain pending flag
        // starts out false.
        autoPlayPending = false;

        // While the manager is idle, an expandable playlist is loaded from its saved file with max
        // age 86400000 ms, or 0 when track info is open or pending; a fixed playlist is built in
        // place from the four resource arrays and bound to the list.
        if (!Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614008106_059d3aeea0_track_types, R.array.Shoutcastradio_1614008106_059d3aeea0_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Create playlist here
                Playlist.PlaylistBuilder playlistBuilder
                        = new Playlist.PlaylistBuilder(this);
                playlistBuilder.assetFolder = "Shoutcastradio_1614008106_059d3aeea0/radio_playlist_92";
                playlistBuilder = playlistBuilder.loadFromResources(this,
                        R.array.Shoutcastradio_1614008106_059d3aeea0_track_files,
                        R.array.Shoutcastradio_1614008106_059d3aeea0_track_titles,
                        R.array.Shoutcastradio_1614008106_059d3aeea0_track_descriptions,
                        R.array.Shoutcastradio_1614008106_059d3aeea0_track_types);

                playlistBuilder.source
                        = Playlist.PlaylistSource.AUTOMATIC;
                playlistBuilder.shuffleMode
                        = getPlaylistMode();
                playlistBuilder.repeatMode
                        = Playlist.RepeatMode.OFF;
                playlistBuilder.ownerClassName = getClass().getName();

                playlist = playlistBuilder.build();
                setupPlaylistList();
            }
        } else {
            // While the manager is busy its result will arrive as a broadcast. The flags are
            // recomputed only on first creation, since a restore brings them from the bundle, and
            // an expansion in progress shows the spinner.
            if (savedInstanceState == null) {
                refreshPending = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614008106_059d3aeea0_track_types, R.array.Shoutcastradio_1614008106_059d3aeea0_track_files);
            }
            if (Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout
                = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);

        WindowManager wm
                = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the color from toolbar_theme.
        applyThemeColors(-1);
    }

    /**
     * Creates the managed dialogs. The info dialog's inflated view is kept in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach its fields and scroll view.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener()
                            {
                                @Override
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    showingTrackInfo = false;
                                }
                            })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public final void onCancel(DialogInterface dialog)
                                {
                                    showingTrackInfo = false;
                                }
                            })
                        .create();
            // Indeterminate progress dialog. Cancelling it cancels the task with interruption,
            // drops the pending item and removes the dialog, so the next showDialog builds a fresh
            // one; with no task running, the cancel changes nothing here.
            case DIALOG_GETTING_INFO:
                ProgressDialog gettingInfoDialog
                        = new ProgressDialog(this);
                gettingInfoDialog.setMessage(getString(R.string.getting_track_info));
                gettingInfoDialog.setIndeterminate(true);
                gettingInfoDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                if (trackInfoTask != null) {
                                    // Cancel without confirmation
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackInfoItem = null;
                                    removeDialog(DIALOG_GETTING_INFO);
                                }
                            }
                        });
                return gettingInfoDialog;
        }

        return super.onCreateDialog(id);
    }

    /**
     * The share item is forced onto the action bar with its icon when sharing is enabled and
     * removed otherwise. The refresh item is kept only when refreshPending is set, and a spinner
     * requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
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

        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any running info lookup and stops the blink; unbinding and receiver removal already
     * happen in onStop.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }

    /**
     * Repeat items need a playlist to count as handled. Shuffle items apply the mode but leave
     * handled false, so the base class also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        Playlist.ShuffleMode shuffleMode
                = Playlist.ShuffleMode.SEQUENTIAL;

        switch (item.getItemId()) {
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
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

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The scroll position is saved before expanding so the rebuilt list can return to it.
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614008106_059d3aeea0_activity_title);
                handled = true;
                break;

            // Share text prefers the service's now playing text, ignored when empty or equal to
            // no_track, plus a shareable URI; without a current service track it uses the
            // playlist's current item; the last fallback is the listening_to line with the player
            // type label.
            case R.id.share:
                String extra = "";

                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        extra = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (extra.length() > 0) {
                            extra += " ";
                        }
                        extra += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    extra = formatNowPlaying(playlist.getCurrentItem());
                }

                if (extra.length() == 0) {
                    extra = getString(R.string.listening_to,
                            TrackLabels.getLabel(this, playerType));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, extra);
                startActivity(shareIntent);

                handled = true;
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, Shoutcastradio_1614008106_059d3aeea0.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }

        return handled
                ? handled
                : super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the screen leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveScrollPosition();

        retainingConfig = false;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog it fills the view from the
     * trackInfo fields; for the progress dialog it starts the lookup that ends in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Skipped when the dialog is not meant to be visible or its view was never inflated.
            if (showingTrackInfo && trackInfoView != null) {
                // --- Title
                TextView titleText = (TextView)trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    String title = trackInfoTitle;
                    // A null or empty title shows the track_has_no_title string.
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleText.setText(title);
                }

                // --- Artist
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView
                        .findViewById(R.id.artist_text);

                // Every section (artist, album, year, stream details, description) follows one
                // rule: heading, divider line and text are all visible when the value is
                // non-empty, and all gone otherwise.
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

                // --- Album
                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView
                        .findViewById(R.id.album_text);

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

                // --- Year
                View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = trackInfoView
                        .findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView
                        .findViewById(R.id.year_text);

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

                // --- Shoutcast Details
                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView
                        .findViewById(R.id.shoutcast_text);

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

                // --- Description
                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView
                        .findViewById(R.id.description_text);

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

                        // Restore the saved scroll position
                        final ScrollView scrollView = (ScrollView)trackInfoView
                                .findViewById(R.id.scrollview);
                        // Posted so the scroll applies after the dialog's content has been laid
                        // out; before layout there is no content height to scroll within. The
                        // offset is restored only when a description is shown.
                        if (scrollView != null) {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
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
        } else if (id == DIALOG_GETTING_INFO) {
            // Picks the lookup by item kind: live streams fetch stream info unless the URL matches
            // lastBadHtml, assets read tags from the asset file, and other items are read
            // remotely. Each task reports through a callback object bound to this activity and
            // item.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (isNewBadHtml(audioItem.uri)) {
                        pendingTrackInfoItem = audioItem;
                        Shoutcastradio_1614008106_059d3aeea0_StreamInfoListener callback
                                = new Shoutcastradio_1614008106_059d3aeea0_StreamInfoListener(this, audioItem);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                    } else {
                        // A URL already recorded as bad skips the fetch and shows the dialog with
                        // empty stream info.
                        showTrackInfo(audioItem, ShoutcastInfo.empty());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    Shoutcastradio_1614008106_059d3aeea0_TrackInfoReceiver callback
                            = new Shoutcastradio_1614008106_059d3aeea0_TrackInfoReceiver(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            String assetFile = audioItem.uri;
                            // Asset paths get the playlist's asset folder as prefix when one is
                            // set; folder "a/b" and URI "x.mp3" give "a/b/x.mp3".
                            if (playlist != null) {
                                String folder = playlist.assetFolder;
                                if (folder != null && !"".equals(folder)) {
                                    assetFile = folder + "/" + assetFile;
                                }
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFile)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An asset that cannot be opened clears the lookup state and posts a
                            // runnable that shows the info without tags.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614008106_059d3aeea0_TrackInfoWithoutTags(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                // Without a pending item a runnable showing a failure toast is posted.
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614008106_059d3aeea0_TrackInfoFailedToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes are the PERMISSION_TYPE values. A grant calls setAsSound with the stored index
     * for the matching sound type; a denial or an empty result array drops the request. Both
     * pending fields are cleared after every result, so each request is used once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case PERMISSION_TYPE_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            case PERMISSION_TYPE_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            case PERMISSION_TYPE_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;

            default:
                // For custom permission requests
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When a stopped screen with an expandable playlist returns, ads are refreshed and the list is
     * brought up to date: an EXPANDED status expands again, a SAVED status reloads the file with
     * max age 86400000 ms, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores the info lookup and dialog state, the refresh flags and the status text. The pending
     * item is written only when set, so an absent key restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        savedInstanceState.putString(LAST_BAD_HTML, lastBadHtml);

        // Save track info state
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live ScrollView only while the dialog is showing;
        // otherwise TRACK_INFO_SCROLL_Y is absent and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Save refresh state
        savedInstanceState.putBoolean(PROGRESS_PENDING, progressPending);
        savedInstanceState.putBoolean(REFRESH_PENDING, refreshPending);
        savedInstanceState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);

        // Save other state
        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service and registers the three local broadcast receivers each time the
     * screen starts; onStop undoes both.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        preferredPlayer = PodcastPreferences.getPlayerType(Shoutcastradio_1614008106_059d3aeea0.this);

        // Bind to Service
        if(!serviceBound && !bindRequested) {
            // The START intent carries player type 3; bindRequested marks the bind as issued until
            // onStop resets it.
            bindRequested = true;

            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START",
                    null, Shoutcastradio_1614008106_059d3aeea0.this, AudioService.class);
            intent.putExtra(AUDIO_EXTRA_PLAYER_TYPE, 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null, and onStop unregisters and nulls
        // it, keeping registration balanced across start and stop cycles.
        if (audioServiceReceiver == null) {
            IntentFilter receiverFilter
                    = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            receiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                        receiverFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringFilter
                    = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            ringFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            ringFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver,
                        ringFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter managerFilter
                    = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver,
                        managerFilter);
            }
        }

        // If the service is not connected yet this returns at once, and onServiceConnected repeats
        // the refresh.
        refreshPlaybackState();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds, unregisters the receivers, stops the progress updater and drops cached
     * views so they are looked up again.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable
                && !Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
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

        if (currentTimeView != null) {
            // Ends the progress chain while the screen is not visible; refreshPlaybackState
            // restarts it.
            currentTimeView.removeCallbacks(progressUpdater);
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives the PlaylistManager's results and makes a loaded or expanded list the activity's
     * playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist field is replaced: true when the service exists and
                // either has no playlist or holds one that isSameAs the current list. A service on
                // another playlist gives false and is not handed the new list here.
                boolean playAfterLoad = !(audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode
                        = Playlist.RepeatMode.OFF;
                // Also read before the swap, so shuffle comes from the previous playlist, the
                // service, or SEQUENTIAL; repeat is reset to OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist managerPlaylist
                        = Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.getLoadedPlaylist();

                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The hand-over runs before the list is rebound, so the service's current
                    // index is copied into the new list first; the list is then bound and written
                    // back to file.
                    passPlaylistToService(Shoutcastradio_1614008106_059d3aeea0.this, playlist);

                    setupPlaylistList();
                    savePlaylist();

                    if (playAfterLoad) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackState();

                    // A service paused on the new list starts the blinking time text.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // If the playlist is expired, expand it again
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Expansion follows the same hand-over as a load, without a save here since the
                // expand request already asks the manager to save; the spinner stops whether or
                // not a playlist arrived.
                boolean playAfterLoad = !(audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode
                        = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist managerPlaylist
                        = Shoutcastradio_1614008106_059d3aeea0_PlaylistManager.getLoadedPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    passPlaylistToService(Shoutcastradio_1614008106_059d3aeea0.this, playlist);

                    setupPlaylistList();

                    if (playAfterLoad) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshSpinner();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Do nothing
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008106_059d3aeea0.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status name is parsed with valueOf, which throws for an unknown name; only
                // ERROR_EXPANDING changes anything, by stopping the spinner.
                String statusString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status
                            = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Mirrors the audio service's broadcasts in the controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                // If we're not currently using this service, ignore
                // all of its broadcasts
                return;
            }

            // Preparing shows the title and the pause button and zeroes the progress; Stopped
            // zeroes the progress, shows play and blanks the title; Playing refreshes from the
            // service, which restarts the progress updater; Paused shows play and starts the
            // blink. The list is redrawn after every state.
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra(AUDIO_EXTRA_PLAYER_TYPE, 0);

                switch (AudioService.PlaybackState.valueOf(state)) {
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
                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it shows something other than no_track,
                        // so a no_track text stays in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        refreshPlaybackState();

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

                    default:
                        break;
                }

                RecyclerView.Adapter adapter
                        = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position extra, 0 when absent, moves the seek bar when one is present
                // and is formatted into the time text either way.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. While stopped, new text blanks the title unless it
                // currently shows no_track; a stopped player showing "Song A" that receives "Song
                // B" ends with an empty title.
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // An error message, when present, replaces the title.
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Background reconciliation of cache entries with the files on disk and with the service's
     * playback; it returns whether any entry changed, and onPostExecute then redraws the list. The
     * activity field has no initializer and must be assigned before execute.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        Shoutcastradio_1614008106_059d3aeea0 activity;

        @Override
        protected final Boolean doInBackground(Void[] params)
        {
            Playlist activityPlaylist = activity.playlist;
            boolean changed = false;

            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if (activityPlaylist != null && activity.audioCacheService != null) {
                // With caching disabled requireFile is false, so every fileExists below is false
                // and every entry marked downloaded is reset.
                boolean requireFile = CacheSettings.isCacheEnabled();
                boolean autoDownloadQueued = CacheSettings.isAutoDownloadEnabled();
                int size;
                AudioItem item;
                String url;
                AudioItem currentItem;
                CacheItem cacheItem;
                CacheItem.CacheState cacheState;

                boolean samePlaylist;
                // With a service the loop also fixes playing states; without one only the file
                // checks run.
                if (activity.audioService != null) {
                    samePlaylist = activity.playlist.isSameAs(
                            activity.audioService.getPlaylist());
                    // When the service is on another playlist samePlaylist is false, so
                    // samePlaylist && sameTrack below is false for every item.
                    currentItem = samePlaylist
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    size = activity.playlist.size();
                    // isCancelled is checked per item, so a cancel from onStop ends the loop
                    // between items.
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        item = activity.playlist.getItem(i);
                        if (item != null) {
                            url = item.uri;
                            boolean sameTrack
                                    = item.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(url)) {
                                // This item is in cache
                                // Update pinned status
                                cacheItem = activity.audioCacheService.getItem(url);
                                // An entry flagged downloaded whose file is gone loses the flag.
                                // An entry in the DOWNLOADED state without the flag gets the flag
                                // when the file exists and NONE otherwise; both count as a change.
                                if (cacheItem.downloaded) {
                                    // Check if this file is still there
                                    boolean fileExists = requireFile
                                            && hasCachedFile(activity, cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.audioCacheService.setDownloaded(url,
                                                false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Check if this file is still there
                                    boolean fileExists = requireFile
                                            && hasCachedFile(activity, cacheItem.fileName);
                                    if (fileExists) {
                                        activity.audioCacheService.setDownloaded(url,
                                                true);
                                    } else {
                                        activity.audioCacheService.setState(url,
                                                CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                cacheState = cacheItem.state;
                                // With auto download on, queued downloadable items that are not
                                // streams are started; otherwise an entry in PLAYING or STREAMING
                                // that is not the service's current track on this list is set to
                                // STOPPED.
                                if (autoDownloadQueued
                                        && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable()
                                            && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)
                                        && !(samePlaylist && sameTrack)) {
                                    activity.audioCacheService.setState(url,
                                            CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track gets STREAMING or PLAYING while playing,
                            // PAUSED when paused, and keeps its state when stopped.
                            if (samePlaylist && sameTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheState
                                                = CacheItem.CacheState.STREAMING;
                                        activity.audioCacheService.setState(url, cacheState);
                                        changed = true;
                                    } else {
                                        cacheState
                                                = CacheItem.CacheState.PLAYING;
                                        activity.audioCacheService.setState(url, cacheState);
                                        changed = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    cacheState = CacheItem.CacheState.PAUSED;
                                    activity.audioCacheService.setState(url, cacheState);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Same file checks as above, with no playback state changes.
                    size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        item = activity.playlist.getItem(i);
                        if (item != null) {
                            url = item.uri;
                            if (activity.audioCacheService.contains(url)) {
                                // This item is in cache
                                // Update pinned status
                                cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.downloaded) {
                                    // Check if this file is still there
                                    boolean fileExists = requireFile
                                            && hasCachedFile(activity, cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.audioCacheService.setDownloaded(url,
                                                false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Check if this file is still there
                                    boolean fileExists = requireFile
                                            && hasCachedFile(activity, cacheItem.fileName);
                                    if (fileExists) {
                                        activity.audioCacheService.setDownloaded(url,
                                                true);
                                    } else {
                                        activity.audioCacheService.setState(url,
                                                CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Boolean changed)
        {
            // Skips the redraw after a cancel or when nothing changed.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter
                        = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
