/*
 * Shows a list of radio and audio tracks and drives playback through a bound AudioService, sending
 * it play, pause, stop, previous and next actions as service intents. The playlist comes either
 * from resource arrays at once or from the PlaylistManager service, which loads, expands or saves
 * it and reports back by local broadcasts to PlaylistManagerReceiver. AudioServiceReceiver turns
 * playback broadcasts into the title, elapsed time, blinking pause indicator and play/pause
 * buttons. Long-pressing a track opens a context menu whose group id selects an action and whose
 * item id carries the row position, leading to sharing, the info dialogs, sound setting or cache
 * work. onCreate builds the views and starts the playlist load, onStart binds the service and
 * registers the receivers, and onStop saves, unbinds and unregisters again.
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
 * The activity is its own click listener for the playback buttons and its own track click and
 * context menu listener for PlaylistAdapter, which setupAdapter passes `this` for.
 */
public class Shoutcastradio_1614007612_a0bc323d5c extends AndromoActivity implements
        View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance of this screen; shouldShowAds asks it whether ads are on for the
     * key "none".
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();
    /**
     * Created in onCreate; restoreListScroll and saveListScroll use it to keep the first fully
     * visible row across visits.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * The list shown on screen. PlaylistManagerReceiver swaps in a new instance after a load or an
     * expand, and onServiceConnected may replace it with the service's own instance when both
     * describe the same list, so the list and the service then share one current index.
     */
    private Playlist playlist;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private View trackInfoView;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, so it can be
     * saved in onSaveInstanceState and compared against the no_track string by the receivers.
     */
    private String statusText;
    /**
     * Non-null only while the options menu keeps its refresh item; start and stop of the spinner
     * go through it, and a null value makes startRefreshSpinner defer the spinner through
     * progressPending.
     */
    private MenuItem refreshMenuItem;
    private boolean retainingInstance;
    // indicates whether or not the loading is in progress and remote refresh action should be spinning
    private boolean progressPending;
    // indicates whether or not refresh action is present
    private boolean refreshPending;
    /**
     * Set in onCreate from Playlist.isExpandable. When true the playlist is managed by
     * PlaylistManager: it is loaded at start, saved in onStop and reloaded or expanded in
     * onRestart; when false it is built straight from resources.
     */
    private boolean playlistExpandable;
    /**
     * Starting value only; applyThemeColors, which onCreate calls, overwrites it with the theme
     * foreground colour or the given colour before any view is tinted.
     */
    private int themeColor = -536870913;
    /**
     * Obtained first thing in onCreate after super, because onStart registers all three receivers
     * through it and onStop unregisters them.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * A running cache sync is cancelled and dropped in onStop so it does not touch the activity
     * while stopped.
     */
    private CacheSyncTask cacheSyncTask;
    private PlaylistManagerReceiver playlistReceiver;
    private PlaylistLoader cacheHandle;
    private int themeColorAccent = -536870913;
    /**
     * Background of the music controls bar, taken from the toolbar accent in applyToolbarColors.
     */
    private int controlsBackgroundColor;
    /**
     * True between onServiceConnected and onStop or a disconnect; onStop only unbinds when it is
     * set, and playTrackAt binds again when it is clear.
     */
    private boolean serviceBound = false;
    /**
     * Marks that a bind has been asked for but may not have completed; onStart checks it together
     * with serviceBound so a second bind is not requested while the first is pending.
     */
    private boolean serviceBinding = false;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy; nearly every caller
     * checks it for null because it is unset until the connection arrives.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * These five switches decide which items onCreateTrackContextMenu adds and which actions
     * onContextItemSelected and onCreateOptionsMenu honour; with the values here the sound items
     * are left out while sharing is offered in the menu and as a toolbar action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Current contents of the vars for elements within the track info layout.
     * They will be restored after rotation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog; read from its ScrollView in onSaveInstanceState,
     * restored in onCreate and applied again in onPrepareDialog, and reset to 0 whenever new info
     * is prepared.
     */
    int trackInfoScrollY;
    /**
     * Holds audio item which has been used to fetch track info.
     */
    AudioItem pendingItem;
    /**
     * Holds track info loader task
     */
    TrackInfoTask infoTask;
    /**
     * Index of the title used for sharing when no track text is available; resolved in onCreate.
     */
    int fallbackTitleIndex = -1;
    /**
     * When set, the first track is played once the service connects or the adapter is set up; both
     * places clear it after use.
     */
    private boolean autoPlayPending;
    /**
     * Sound kind waiting for permissions, 1 ringtone, 2 notification, 3 alarm, or -1 for none; it
     * also serves as the request code given to requestPermissions so onRequestPermissionsResult
     * can map the answer back.
     */
    private int pendingPermissionType = -1;
    /**
     * Playlist position of the track waiting to be set as a sound, or -1; cleared together with
     * pendingPermissionType whenever a permission step is refused, cancelled or finished.
     */
    private int pendingPermissionIndex = -1;
    /**
     * Overwritten in onStart from PodcastPreferences each time the screen becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast so a quick run of mode changes replaces the text shown
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Visibility to apply on the next blink tick; visibilityToggler flips it after each tick.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Handler bound to the thread that creates the activity, the UI thread; the info task
     * callbacks post through it so dialog work runs there.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;
    /** Index of playlist item to play after start. -1 indicates that no track has been chosen. */
    private int autoPlayTrack = -1;
    /**
     * Stream address for which no track info is fetched; restored after rotation.
     */
    volatile String lastBadUrl;
    /**
     * Handles the bind to AudioService: it refreshes the controls, then reconciles the service's
     * playlist with this screen's, and finally honours a pending auto-play request.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a ServiceBinder; the reference it holds can yield null, which the
            // checks below allow for.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            updatePlaybackUi();
            // A service paused on this playlist is shown by blinking the elapsed time, the same
            // cue the Paused broadcast gives.
            if (audioService != null && isPlaybackOfPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // A service with no tracks is handed this playlist with auto-play turned off, so
                // binding alone never starts sound.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // If the service already holds an equivalent list, its instance is adopted so
                    // the list rows follow its current track and state; a different list is left
                    // in the service untouched, so playback started from another screen keeps
                    // running.
                    if (playlist.isSameAs(audioPlaylist)) {
                        playlist = audioPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                // An explicit track index wins over the generic request to play from the start;
                // both flags are cleared so a later reconnect does not restart playback.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else {
                    if (autoPlayPending) {
                        playTrackAt(0);
                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference stays until onDestroy, so code
            // guarded by a null check still reaches the old object.
            serviceBound = false;
        }
    };
    /**
     * Connection for AudioCacheService; once connected the cache service is told its current data
     * file and merges in this screen's own cache file.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName("audio_cache.dat");
            // Merges the per-screen cache file into the cache service and loads it, so cached
            // track states from this screen are known to the service.
            cacheService.mergeAndLoad("Shoutcastradio_1614007612_a0bc323d5c_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the cache service also drops the loader handle tied to it.
            cacheBound = false;
            cacheHandle = null;
        }
    };
    /**
     * Blinks the elapsed time while paused: each tick applies timeBlinkVisible and then inverts
     * it, so the text alternates between visible and invisible until stopTimeBlink shows it again.
     */
    private BlinkTimer visibilityToggler = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Self-rescheduling progress poll: each run reads the service position, updates the seek bar
     * and time text, and posts itself again 1000 ms later only while the service is playing, so
     * the chain ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has no position; the time then reads
                    // "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // The runnable is posted on the seek bar when there is one, otherwise on the
                    // time view; onStop removes it from the time view.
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
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Brings the title, elapsed time, progress polling and play/pause buttons in line with the
     * service, doing nothing unless the service is bound and playing this screen's playlist.
     */
    private void updatePlaybackUi() {
        if (audioService == null || !isPlaybackOfPlaylist()) {
            return;
        }
        if (audioService.hasCurrentTrack()) {
            // The title is rewritten only when the cached view was dropped, which playTrackAt and
            // onStop do; setTrackTitle then looks the view up again.
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int startPosition = audioService.getCurrentPosition();
            if (startPosition != -1) {
                setTimeText(TimeFormatter.format(startPosition));
            } else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                if (currentTimeView != null) {
                    // Removing before posting keeps a single polling chain; without it each call
                    // would add another runnable that reschedules itself every second.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        } else {
            // No current track in the service, so the time is reset.
            setTimeText("0:00");
        }
        // Passing the playing state lets updatePlayPauseButtons show exactly one of the two
        // buttons.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Asks PlaylistManager to write the playlist to this screen's JSON file. The playlist is
     * handed over through setCurrentPlaylist before the service is started so the service finds it
     * when it handles the SAVE action.
     */
    private void savePlaylist() {
        Intent save = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.class);
        save.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007612_a0bc323d5c_playlist.json");
        Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    /**
     * Builds share text for one item: the title, then album, artist and year in parentheses when
     * any are present, then the URI when the item allows sharing it; with no title the URI alone
     * is used. The result is always passed through the listening_to string resource, even when the
     * text part is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                text = item.title;
                boolean hasAlbum = (item.album != null && item.album.length() > 0);
                boolean hasArtist = (item.artist != null && item.artist.length() > 0);
                boolean hasYear = (item.year != null && item.year.length() > 0);
                // append album / artist / year in parentheses, if any
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += item.album;
                        if (hasArtist) {
                            text += ", " + item.artist;
                        }
                        if (hasYear) {
                            text += ", " + item.year;
                        }
                    } else if (hasArtist) {
                        text += item.artist;
                        if (hasYear) {
                            text += ", " + item.year;
                        }
                    } else if (hasYear) {
                        text += item.year;
                    }
                    text += ")";
                }
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks PlaylistManager to load the saved playlist file, passing the accepted age of the saved
     * copy in milliseconds; callers pass 86400000, one day, or 0 when the track info dialog is to
     * be restored. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent load = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.class);
        load.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007612_a0bc323d5c_playlist.json");
        load.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(load);
    }

    /**
     * Called by PlaylistAdapter with the row position; a negative position, as a row that is no
     * longer bound would give, is ignored.
     */
    @Override
    public void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getString(R.string.Shoutcastradio_1614007612_a0bc323d5c_activity_title);
    }

    /**
     * Builds the long-press menu for one row. Each item's group id names the action (6 info, 1
     * ringtone, 2 notification sound, 3 alarm sound, 4 share) and its item id is the row position,
     * which onContextItemSelected reads back; an invalid position gives an empty menu.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                // Info is offered only when the row has an item; otherwise a generic header is
                // shown and the remaining items may still be added.
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item also needs hasTelephony, because a device without a phone has no
            // ringtone to set.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            // Without a bound service the play button does nothing.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // The playlist's current index is sent, or 0 when there is no playlist, so the
                // first track plays if nothing was chosen.
                int position = (playlist != null ? playlist.getCurrentIndex() : 0);
                play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                // start playback with current song, or play first track if none selected
                startService(play);
                getEventName();
                getString(R.string.Shoutcastradio_1614007612_a0bc323d5c_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pause);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stop);
            }
        } else if (id == R.id.prev) {
            // When the service plays some other list, previous and next only move the highlighted
            // row and redraw the list without starting playback.
            if (isPlaybackOfPlaylist()) {
                Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prev);
            } else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlaybackOfPlaylist()) {
                Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(next);
            } else {
                if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // A missing playlist counts as OFF, so the cycle is OFF to ONE_TRACK to ALL_TRACKS and
            // back to OFF, each step with its own toast.
            Playlist.RepeatMode repeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeat) {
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
     * A receiver to receive events from audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Broadcasts are dropped unless the service is playing this screen's playlist. The STATE
         * extra must name an AudioService.PlaybackState constant, because it is parsed with
         * valueOf.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaybackOfPlaylist()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // While a track prepares, the title is taken from the service, the pause
                    // button is already shown and the time starts from "0:00".
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // On stop the title is blanked unless it already shows the no_track
                        // message, which is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    // Pausing shows the play button and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so row indicators follow the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is updated only when one has been found; the time text is updated
                // either way.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track message; a non-empty text is replaced by a
                // blank title while the service is stopped and the title is not already no_track,
                // so a stopped player does not show stale track text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Error messages from the service replace the title; a missing message leaves the
                // title as it was.
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * A receiver to receive events from audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This default implementation is empty
        }
    }

    /**
     * A receiver to receive events from ringtone service.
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
     * A receiver to refresh playlist after loading or expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Reacts to PlaylistManager results: a loaded or expanded list replaces this screen's
         * list, a missing saved list triggers an expand, and an expand error stops the refresh
         * spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Worked out before the playlist is replaced: true when the service has no playlist or
            // holds one equivalent to the list shown before this broadcast.
            final boolean isCurrentPlaylistForService
                    = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Shuffle is read from the old list before it is replaced so the user's choice
                // survives a reload; repeat is reset to OFF.
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                // The manager passes the result through its static current playlist rather than
                // the intent; a null result leaves the screen unchanged.
                Playlist expandedPlaylist = Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    // A freshly loaded list is written back to the file straight away.
                    savePlaylist();
                    if (isCurrentPlaylistForService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlaybackOfPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy, so the list is rebuilt from resources through an expand.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist expandedPlaylist = Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    // Unlike the load branch there is no savePlaylist here, because expandPlaylist
                    // asked the manager to save after expanding.
                    if (isCurrentPlaylistForService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops even when the manager returned no playlist.
                stopRefreshSpinner();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (name != null) {
                    // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING has an
                    // effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(name);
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

    /**
     * Keeps the service playlist and its current track in step with the given playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.ensureInitialized();
                if (!oldPlaylist.isEqualTo((Object) playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int trackIndex = oldPlaylist.getCurrentIndex();
                    // The old index is trusted only when it is set and still points at the item
                    // the service is playing; otherwise the item is searched for. For example, a
                    // track at index 2 in the old list and index 4 in the new one makes index 4
                    // current.
                    if (trackIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A search that finds nothing gives -1, which is not valid, so the new list
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copying the playback state lets the rows of the new list show the same state as
                // the service.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // Reached whenever the service has no list or the lists match, so the service then
            // plays from the new instance.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614007612_a0bc323d5c_activity_title);
    }

    /**
     * Called when a track info task finishes. The task and pending item are cleared at once; on
     * the UI thread the progress dialog is removed, the fields are filled, the scroll is reset and
     * the info dialog is shown.
     */
    private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog rather than dismiss, so the next request for dialog 3 builds a
                    // fresh progress dialog.
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadUrl(item.uri);
                }
            });
        }
    }

    /**
     * Static entry that forwards a finished stream info lookup to prepareTrackInfo on the given
     * activity.
     */
    static void showStreamInfo(Shoutcastradio_1614007612_a0bc323d5c activity, AudioItem item, ShoutcastInfo info) {
        activity.prepareTrackInfo(item, info);
    }

    /**
     * Fills the dialog fields. With stream info the title gets the current song after a blank
     * line, for example "Radio\n\nArtist - Song", and the stream block lists online status,
     * listeners, peak, maximum and bitrate, one per line. Artist, album and year are cleared here,
     * so those sections stay hidden.
     */
    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcast;
        // Compared by reference with ShoutcastInfo.empty(), so only that placeholder instance
        // counts as having no info.
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            shoutcast = new StringBuilder()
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
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Applies the shuffle mode to this screen's list and to whatever list the service holds,
     * stores the mode name under PLAYLIST_MODE in the player settings, and shows the message when
     * one is given.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences settings = getPlayerPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern for repeat: the service, the local list and the REPEAT_MODE setting are
     * updated, then the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences settings = getPlayerPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * Builds and shows a confirmation dialog for the permission steps; the callers' click
     * listeners switch on BUTTON_POSITIVE and BUTTON_NEGATIVE, and their cancel listener clears
     * the pending permission.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(clickListener)
                .b(clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows the pause button while playing and the play button otherwise, with the hidden one set
     * GONE; playing counts only when it concerns this screen's playlist. Buttons are looked up
     * lazily because onStop drops cached views.
     */
    private void updatePlayPauseButtons(boolean show) {
        boolean isPlaying = show && isPlaybackOfPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * True only when the cache service is connected, the path is non-empty and the file resolved
     * by the cache service exists on disk.
     */
    private boolean cachedFileExists(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * True for any non-null URL that differs from lastBadUrl; while lastBadUrl is null every
     * non-null URL counts as new.
     */
    private boolean isNewBadUrl(String url) {
        return url != null && !url.equals(lastBadUrl);
    }

    /**
     * Second step of setting a sound: records the kind and position, then asks for storage
     * permission if it is missing, first with a rationale dialog when Android suggests one. When
     * it is already granted the sound is set at once and the pending values are cleared.
     */
    private void ensureStoragePermission(int type, int pos) {
        pendingPermissionType = type;
        pendingPermissionIndex = pos;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button goes on to the system request; any
                                // other answer drops the pending request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614007612_a0bc323d5c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Shoutcastradio_1614007612_a0bc323d5c.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType);
            }
        } else {
            // Type 1, 2 and 3 map to ringtone, notification and alarm; any other value does
            // nothing.
            switch (pendingPermissionType) {
                case 1:
                    setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * Empty or null messages are ignored.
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
     * Handles the actions of the track context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateTrackContextMenu; -1 means no
        // position and goes to the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        AudioItem audioItem;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // Setting a sound needs the system settings write right first; once granted,
                    // ensureStoragePermission handles the storage step.
                    if (canWriteSettings()) {
                        ensureStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (shareMenuEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = buildNowPlayingText(audioItem);
                            // Fallback when the built text is empty, using the label chosen by
                            // fallbackTitleIndex.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        TrackLabels.getLabel(this, fallbackTitleIndex));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, text);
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
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    if ((audioItem = playlist.getItem(position)) != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null && (audioItem = playlist.getItem(position)) != null) {
                    // Only downloadable, non-live items are downloaded and played.
                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code so a new one does not
                        // replace an earlier play or load intent that is still waiting.
                        int requestCode = IdGenerator.next();
                        Playlist items = playlist;
                        String title = audioItem.title;
                        Intent play = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                        play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (items != null) {
                            play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", items.id);
                        }
                        play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }
                        // The play intent carries a pending load intent for this screen's playlist
                        // file, so the service can have the list loaded when the download
                        // finishes.
                        Intent load = Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614007612_a0bc323d5c_playlist.json");
                        int loadRequestCode = IdGenerator.next();
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, loadRequestCode, load, 0);
                        play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, play, 0);
                        if (playPendingIntent != null) {
                            // With a connected cache service the download is started directly;
                            // otherwise AudioCacheService is started with a DOWNLOAD intent that
                            // carries the same autoplay intent.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent download = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(download);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1614007612_a0bc323d5c_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null && (audioItem = playlist.getItem(position)) != null) {
                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        Intent download;
                        if (cacheService == null) {
                            download = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                        } else {
                            cacheService.download(audioItem.uri);
                            // Leaves the switch at once, so the startService below never runs with
                            // the unassigned intent.
                            break;
                        }
                        startService(download);
                    }
                }
                break;
            case 13:
                if (playlist != null && cacheService != null && (audioItem = playlist.getItem(position)) != null) {
                    cacheService.cancelDownload(audioItem.uri);
                }
                break;
            case 14:
            case 15:
                playTrackAt(position);
                getEventName();
                getString(R.string.Shoutcastradio_1614007612_a0bc323d5c_activity_title);
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when this row is the current track of the list the
                    // service plays.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pause);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stop);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean audioChanged = false;
                    // Resetting a row's progress stops playback first when it is the current
                    // track; otherwise it only zeroes the saved position, which needs the cache
                    // service. The list is redrawn when anything changed.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        audioChanged = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            audioChanged = true;
                        }
                    }
                    if (audioChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null && (audioItem = playlist.getItem(position)) != null) {
                    if (cacheService == null) {
                        // Without a connected cache service the deletion is requested through an
                        // intent; with one it is done directly.
                        Intent delete = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        delete.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                        startService(delete);
                    } else {
                        cacheService.delete(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports true, even when its guard skipped the action.
        return true;
    }

    /**
     * A background task that synchronizes cache with playlist.
     */
    final class CacheSyncTask extends AsyncTask<Void, String, Boolean> {

        /**
         * Activity whose fields the task reads; it must be set before execute, and the loop reads
         * the playlist and services from the background thread.
         */
        Shoutcastradio_1614007612_a0bc323d5c activity;

        /**
         * Reconciles cache entries with the playlist: downloaded flags are checked against the
         * files on disk, stale DOWNLOADED states are fixed, queued items are downloaded when
         * auto-download is on, and the service's current item gets its playing, streaming or
         * paused state while other items lose theirs. Without the service only the file checks
         * run. Returns whether any entry changed.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Playlist current = activity.playlist;
            boolean updated = false;
            if (current != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list a placeholder item stands in for the
                    // current one, and isCurrentPlaylist is false, so the state update at the end
                    // of the loop is skipped.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        String url = audioItem.uri;
                        boolean sameAsCurrent = audioItem.isSameAs(currentItem);
                        if (activity.cacheService.contains(url)) {
                            CacheItem cacheItem = activity.cacheService.getItem(url);
                            if (cacheItem.downloaded) {
                                // With caching off fileExists is false, so every downloaded flag
                                // is cleared.
                                boolean fileExists = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                if (!fileExists) {
                                    activity.cacheService.setDownloaded(url, false);
                                    updated = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A DOWNLOADED state without the flag becomes downloaded when the
                                // file is there and NONE when it is not.
                                boolean fileExists = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                if (fileExists) {
                                    activity.cacheService.setDownloaded(url, true);
                                } else {
                                    activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                            CacheItem.CacheState itemState = cacheItem.state;
                            if (queueEnabled && itemState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.download(audioItem.uri);
                                }
                            } else if (itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) {
                                // A row left marked playing or streaming is set to STOPPED unless
                                // it is the service's current track of this list.
                                if (!isCurrentPlaylist || !sameAsCurrent) {
                                    activity.cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The service's current track of this list gets STREAMING or PLAYING while
                        // playing and PAUSED while paused; a stopped service leaves its state as
                        // it is.
                        if (isCurrentPlaylist && sameAsCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setState(url, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setState(url, CacheItem.CacheState.PLAYING);
                                }
                                updated = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(url, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        String url = audioItem.uri;
                        if (activity.cacheService.contains(url)) {
                            CacheItem cacheItem = activity.cacheService.getItem(url);
                            if (cacheItem.downloaded) {
                                boolean fileExists = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                if (!fileExists) {
                                    activity.cacheService.setDownloaded(url, false);
                                } else {
                                    // Entries that need no change skip the update flag through
                                    // continue.
                                    continue;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = cacheEnabled && activity.cachedFileExists(cacheItem.fileName);
                                if (fileExists) {
                                    activity.cacheService.setDownloaded(url, true);
                                } else {
                                    activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }
                            updated = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return updated;
        }

        /**
         * The list is redrawn only when something changed and the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Boolean updated) {
            if (isCancelled()) {
                return;
            }
            if (updated && activity.recyclerView != null) {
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

    /**
     * Request code 50 is the system write settings screen opened by
     * requestWriteSettingsPermission; if the right is now granted the storage step follows,
     * otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionIndex != -1) {
                    ensureStoragePermission(pendingPermissionType, pendingPermissionIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request codes 1 to 3 are the sound kinds sent by ensureStoragePermission; a grant applies
     * the sound, and the pending values are cleared in every case, including a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Records the pending sound and asks the user to open the system screen that grants this app
     * the right to write system settings; the result returns to onActivityResult with code 50.
     */
    private void requestWriteSettingsPermission(int type, int pos) {
        pendingPermissionType = type;
        pendingPermissionIndex = pos;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent permissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                permissionIntent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(permissionIntent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                    }
                });
    }

    /**
     * Looks up the time view lazily, as onStop does not keep it.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Makes the position current, hands the playlist to the service and starts playback at that
     * index. The item is taken from the adapter, so nothing happens when the row has no item or
     * the service is unbound.
     */
    private void playTrackAt(int position) {
        // assign and sync playlist to service
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // recyclerView is set in onCreate; this cast expects a PlaylistAdapter as set by
        // setupAdapter.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                startService(play);
                // Dropping the cached title view lets updatePlaybackUi write the new track's
                // title.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    // Binding with the play intent covers the case where the bind was lost;
                    // otherwise the UI is refreshed at once.
                    bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Checks in order that external storage is mounted, that there is a playlist and an item at
     * the position, that the item is not a live stream, and that a ringtone is not being set on a
     * device without telephony; then SetRingtoneService gets the item, the asset folder and the
     * sound type.
     */
    private void setTrackAsSound(int pos, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, describeRingtoneType(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtone.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        setRingtone.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, describeRingtoneType(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is set before the view lookup so the text is kept for saving even when the view
     * is missing.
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
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException, and callers pass only those three.
     */
    private String describeRingtoneType(int type) {
        int stringId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * Stops blinking and leaves the time visible; nothing happens when the time view is not
     * cached.
     */
    private void stopTimeBlink() {
        if (visibilityToggler != null && currentTimeView != null) {
            visibilityToggler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startTimeBlink() {
        if (visibilityToggler != null) {
            visibilityToggler.start();
        }
    }

    /**
     * Zeroes the seek bar, looked up lazily, and the time text.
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

    /**
     * Returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Builds a playlist with this screen's asset folder, modes and owner, publishes it to
     * PlaylistManager, and starts the EXPAND action with the resource ids of the track files,
     * titles, descriptions and types. The manager saves after expanding and answers with
     * PLAYLIST_EXPANDED or ERROR, which stop the spinner started here.
     */
    private void expandPlaylist() {
        Intent expand = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614007612_a0bc323d5c/radio_playlist_84";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        // Shuffle is carried over from the current list; repeat starts OFF, as after a load.
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.setCurrentPlaylist(builder.build());
        expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614007612_a0bc323d5c_track_files);
        expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614007612_a0bc323d5c_track_titles);
        expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614007612_a0bc323d5c_track_descriptions);
        expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614007612_a0bc323d5c_track_types);
        expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007612_a0bc323d5c_playlist.json");
        expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use or swaps its data, restores the scroll, then honours
     * auto-play. A requested track plays when the service is stopped, or paused on another list; a
     * pending start plays track 0 under the same rule. Without a bound service nothing is played
     * and the request waits for onServiceConnected.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614007612_a0bc323d5c));
        } else {
            // update adapter's data set
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylistForService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylistForService)) {
                    playTrackAt(autoPlayTrack);
                }
                // The track request is spent even if the service was busy, so it is not retried
                // later.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isCurrentPlaylistForService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylistForService)) {
                    playTrackAt(0);
                }
            } else {
                // Nothing was requested, so autoPlayPending is left untouched.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Private preferences holding the shuffle and repeat settings written by setPlaylistMode and
     * setRepeatMode.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Shuffle mode comes from this screen's list if there is one, else from the service, else
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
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
     * Scrolls to the saved first row; 0 when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no fully visible row) stored as 0, plus the
     * list's playback state and current track.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
    }

    /**
     * True only when the service is bound and holds a list equivalent to this screen's.
     */
    private boolean isPlaybackOfPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 the right is granted at install, so only newer versions check
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.System.canWrite(this);
    }

    /**
     * A missing telephony service counts as having telephony; only a phone type of NONE counts as
     * none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the managed dialogs: 2 shows the track info layout and clears showingTrackInfo when
     * closed or cancelled; 3 is the indeterminate progress shown while info loads, and cancelling
     * it stops the info task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progress;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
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
            case 3:
                progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            // Removed rather than dismissed so that the next showDialog(3) creates
                            // it again and onPrepareDialog starts a new task.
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
        if (id == 2 && showingTrackInfo && trackInfoView != null) {
            TextView textView;
            View artistHeading, artistLine;
            // title
            if ((textView = (TextView) trackInfoView.findViewById(R.id.title_text)) != null) {
                // An empty title falls back to the track_has_no_title text.
                textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
            }
            // artist
            artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            artistLine = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            View albumHeading, albumLine;
            // album
            albumHeading = trackInfoView.findViewById(R.id.album_heading);
            albumLine = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            // year
            View trackInfoHeading, trackInfoLine;
            trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
            trackInfoLine = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (trackInfoHeading != null) {
                    trackInfoHeading.setVisibility(View.VISIBLE);
                }
                if (trackInfoLine != null) {
                    trackInfoLine.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (trackInfoHeading != null) {
                    trackInfoHeading.setVisibility(View.GONE);
                }
                if (trackInfoLine != null) {
                    trackInfoLine.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            // shoutcast
            View shoutcastHeading, shoutcastLine;
            shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            // description
            View descriptionHeading, descriptionLine;
            descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            descriptionLine = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the saved scroll is applied after the dialog has been laid
                        // out.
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
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // start loading track info for the selected item
            if (pendingItem != null) {
                AudioItem item = pendingItem;
                if (item.type.isLiveStream()) {
                    // Live streams are fetched only for a URL other than lastBadUrl; that URL gets
                    // empty stream info at once.
                    if (isNewBadUrl(item.uri)) {
                        pendingItem = item;
                        TrackListenerAdapter listener = new TrackListenerAdapter(this, item);
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else {
                        prepareTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoLoadedTask listener = new TrackInfoLoadedTask(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        infoTask = assetTask;
                        try {
                            String filename;
                            // Path of the asset: with folder "a/b" and uri "x.mp3" it is
                            // "a/b/x.mp3"; an empty folder gives "x.mp3"; without a playlist this
                            // screen's fixed folder is used.
                            if (playlist == null) {
                                filename = "Shoutcastradio_1614007612_a0bc323d5c/radio_playlist_84/" + item.uri;
                            } else if (playlist.assetFolder == null || "".equals(playlist.assetFolder)) {
                                filename = item.uri;
                            } else {
                                filename = playlist.assetFolder + "/" + item.uri;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(filename);
                            assetTask.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Shoutcastradio_1614007612_a0bc323d5c_TrackInfoWithoutTags(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                        infoTask = remoteTask;
                        remoteTask.execute(new String[]{item.uri});
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new Shoutcastradio_1614007612_a0bc323d5c_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", lastBadUrl);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", refreshPending);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListScroll();
        // Cleared here and set again in onRetainCustomNonConfigurationInstance when the activity
        // is recreated for a configuration change.
        retainingInstance = false;
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (visibilityToggler != null) {
            visibilityToggler.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // skip saving playlist if still saving/expanding
        if (playlistExpandable
                && !Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action with PLAYER_TYPE 3 is the intent passed to bindService.
            Intent bindIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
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
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007612_a0bc323d5c.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Applies the toolbar colors to the playback controls.
     */
    @Override
    protected void applyToolbarColors(int accent, int text) {
        if (accent != -1) {
            controlsBackgroundColor = accent;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(text);
    }

    /**
     * Picks the tint colour, either the toolbar theme's foreground colour when accent is -1 and
     * the theme attribute resolves, or the given colour, and applies it to the play, pause and
     * stop icons and the title and time text.
     */
    private void applyThemeColors(int accent) {
        if (accent == -1) {
            int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (id != 0) {
                themeColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, id));
            }
        } else {
            themeColor = accent;
        }
        themeColorAccent = themeColor;
        int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (id != 0) {
            // The secondary colour is derived from the toolbar theme with the chosen colour as
            // input.
            themeColorAccent = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, id), themeColor);
        }
        ImageView imagesView;
        imagesView = (ImageView) findViewById(R.id.play);
        if (imagesView != null) {
            imagesView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        imagesView = (ImageView) findViewById(R.id.pause);
        if (imagesView != null) {
            imagesView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        imagesView = (ImageView) findViewById(R.id.stop);
        if (imagesView != null) {
            imagesView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns arrays of class names of compatible activities.
     */
    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns an identifier of this activity.
     */
    @Override
    protected String getActivityTypeName() {
        return "Radio";
    }

    /**
     * Returns true if this activity must display an ad.
     */
    @Override
    protected boolean shouldShowAds() {
        // Decided by the shared AdHelper for the key "none".
        return adController.isEnabled(this, "none");
    }

    /**
     * Specify layout to use
     */
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * After acquiring layout, views will be obtained and configured here
     */
    @Override
    public void loadAds() {
        super.loadAds();
        // load content ad into corresponding layout
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // set activity title at the toolbar
        setActivityTitle(R.string.Shoutcastradio_1614007612_a0bc323d5c_activity_title);

        // inflate layout for music controls, it's a fixed layout so it will be inflated at start
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the stub's own id, so findViewById(R.id.music_controls) still finds
            // the inflated controls.
            stub.setInflatedId(View.NO_ID);
            // If inflating the controls stub yields nothing, the stub is hidden.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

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

        // top level list
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // recyclerView is used without a null check, so audio_main must contain the recycler view.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (fallbackTitleIndex == -1) {
            fallbackTitleIndex = TrackLabels.getDefaultIndex(this);
        }

        boolean showTrackInfo;

        // restore from bundle
        if (savedInstanceState != null) {
            showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showTrackInfo;
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            // track info
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means info was still loading, which also counts as showing
            // track info for the load below.
            if (pendingItem != null) {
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
            // action bar
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showTrackInfo = false;
        }
        Intent intent = getIntent();
        // Launch extras are read only on first creation, so a rotation does not trigger auto-play
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Load playlist content
        if (!Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007612_a0bc323d5c_track_types, R.array.Shoutcastradio_1614007612_a0bc323d5c_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // Zero maximum age while the info dialog is shown or pending, otherwise one day.
                loadPlaylist(showTrackInfo || showingTrackInfo ? 0L : 86400000L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614007612_a0bc323d5c/radio_playlist_84";
                // Not managed by PlaylistManager: the list is built from the four resource arrays
                // here and shown at once.
                builder = builder.loadFromResources(this, R.array.Shoutcastradio_1614007612_a0bc323d5c_track_files,
                        R.array.Shoutcastradio_1614007612_a0bc323d5c_track_titles, R.array.Shoutcastradio_1614007612_a0bc323d5c_track_descriptions,
                        R.array.Shoutcastradio_1614007612_a0bc323d5c_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaybackMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                setupAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start during a running load the flags are worked out again; after
                // recreation they came from the bundle.
                refreshPending = playlistExpandable =
                        Playlist.isExpandable(this, R.array.Shoutcastradio_1614007612_a0bc323d5c_track_types, R.array.Shoutcastradio_1614007612_a0bc323d5c_track_files);
            }
            if (Shoutcastradio_1614007612_a0bc323d5c_PlaylistManager.isExpanding(this)) {
                // The menu may not exist yet, so startRefreshSpinner may only record
                // progressPending.
                startRefreshSpinner();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // load content ad into corresponding layout
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        applyThemeColors(-1);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share: {
                Intent share;
                String nowPlayingText = "";

                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null
                            && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        // The no_track text is not shared as a title; only the URI may then be
                        // used.
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        nowPlayingText = buildNowPlayingText(audioItem);
                    }
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to,
                            TrackLabels.getLabel(this, fallbackTitleIndex));
                }
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(share);
                break;
            }
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                saveListScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614007612_a0bc323d5c_activity_title);
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                handled = false;
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                handled = false;
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                handled = false;
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                break;
            }
            default:
                handled = false;
                break;
        }
        // An unhandled item is passed to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * With the refresh item present its action view is expanded now; otherwise progressPending
     * records the request, which onCreateOptionsMenu picks up and onSaveInstanceState keeps across
     * recreation.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Collapses the action view if present and clears a deferred request, so a later menu creation
     * does not start the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }
}
