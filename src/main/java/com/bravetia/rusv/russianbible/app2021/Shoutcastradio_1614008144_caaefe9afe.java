/*
 * Shows a list of radio stations or tracks and drives playback through a bound audio service. The
 * playlist comes either from resource arrays built in place or from a separate playlist-manager
 * service, which hands the list back through its static current-playlist slot and announces
 * results with local broadcasts. Broadcasts from the audio service update the play/pause buttons,
 * the title, the elapsed time and a paused-state blink, but only while the service holds this
 * screen's playlist. The `playlist` field and the `audioService` reference are the shared state
 * nearly every method checks. onStart binds the service and registers the receivers, and onStop
 * saves, unbinds and unregisters in turn, so each visible period starts from a fresh binding.
 */
package com.bravetia.rusv.russianbible.app2021;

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
import android.support.v4.view.MenuItemCompat;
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
 * Acts as the click listener for the transport buttons and as the row click and row context-menu
 * listener that refreshPlaylistView passes to its PlaylistAdapter.
 */
public class Shoutcastradio_1614008144_caaefe9afe extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Registered in onStart on the local broadcast manager for the audio service's state,
     * position, now-playing-text, track and error actions, and unregistered in onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While the service is working through some other playlist, its broadcasts must not
            // touch this screen's buttons, title or time text, so every action is dropped here.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws if this extra is absent or is not the exact name of a
                // PlaybackState constant, so the sender must put the constant's name.
                String stateValue = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateValue)) {
                    case Preparing:
                        // Preparing passes true to the button update, so the pause button shows
                        // while the track loads. The seek bar and time text restart from zero.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // When stopping, the title is blanked unless it already shows the no-track
                        // text, so that placeholder stays visible.
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (trackTitle != null && !trackTitle.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // syncPlaybackState reposts the once-a-second progress updater, which lets
                        // the time text run again after a pause.
                        syncPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after each state change so the playlist can reflect the current
                // track's new state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when absent. It feeds both the seek bar and
                    // the formatted time.
                    int value = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(value);
                    setCurrentTimeText(TimeFormatter.format(value));
                    return;
                }
                int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                setCurrentTimeText(TimeFormatter.format(seekPosition));
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty or null text becomes the no-track string. A real text is blanked when
                // the service is stopped and the title shows something other than the placeholder,
                // which matches the Stopped branch of the state handling.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && trackTitle != null && !trackTitle.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
                return;
            }
            // The two tests together match only the ERROR action, so TRACK_CHANGED reaches no
            // branch. A present error message replaces the title.
            if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist-manager service's replies. Each reply carries no playlist itself; the
     * list is read from the manager's static current-playlist slot.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so the test compares the service's list
                // against the old playlist. The service gets the new one only if it had none or
                // was holding the old one.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // getPlaylistMode still sees the old playlist at this point, so the previous
                // shuffle choice carries over to the loaded list. Repeat always restarts at OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // When the manager has no playlist, nothing changes. The method still returns,
                    // so no expansion is attempted for this action.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The field already points at the loaded list here, so attachPlaylistToService
                    // compares the service's list against the new list in both of its checks.
                    attachPlaylistToService(playlist);
                    refreshPlaylistView();
                    // The loaded list is written straight back to the same JSON file through the
                    // manager, with the modes just applied.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackState();
                    // A paused session of this playlist resumes the blinking time text that the
                    // new list view would otherwise not show.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With nothing loaded from the file, the list is rebuilt from the resource arrays.
                // That answer comes back as PLAYLIST_EXPANDED.
                expandPlaylist();
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as for a loaded list, but no save here, because expandPlaylist
                // already asked the manager to save after expanding.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshPlaylistView();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner is hidden even when the manager has no expanded list, so a failed
                // expansion does not leave it running.
                hideRefreshProgress();
                return;
            }
            // As with the audio receiver, the combined test matches only the ERROR action. Of the
            // error statuses, only a failed expansion affects this screen, by stopping the
            // spinner.
            if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // An unknown status name makes valueOf throw, so the manager's status extra
                    // must be a PlaylistStatus constant name.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Brings the cache service's records for each playlist item in line with the files on disk and
     * with the player's state, off the main thread. It returns a Boolean saying whether any record
     * changed, and onPostExecute redraws the list only in that case. The `activity` field is set
     * by no constructor and is dereferenced at once, so it must be assigned before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1614008144_caaefe9afe activity;

        CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object... objects) {
            Playlist currentPlaylist = activity.playlist;
            boolean updated = false;
            // Nothing can be checked without both a playlist and a bound cache service. The result
            // then stays false.
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean downloadsEnabled = CacheSettings.isAutoDownloadEnabled();
                // With an audio service, the records also follow the player's state. Without one,
                // only the downloaded flags are checked against the files.
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, an empty item stands in for the current
                    // one. The player-state checks below also require samePlaylist.
                    AudioItem nowPlaying = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    updated = false;
                    // isCancelled is tested on every pass, so onStop's cancel(true) ends a long
                    // list early. The partial result is then dropped by onPostExecute.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isNowPlaying = item.isSameAs(nowPlaying);
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A record flagged downloaded keeps the flag only if caching is on
                                // and its file exists. Example: caching turned off, so the flag is
                                // cleared and `updated` becomes true.
                                if (cacheItem.downloaded) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState curState = cacheItem.state;
                                // Queued items start downloading when automatic downloads are on,
                                // except live streams and items that are not downloadable.
                                if (downloadsEnabled && curState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if ((curState == CacheItem.CacheState.PLAYING || curState == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isNowPlaying)) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                            // The current item mirrors the player: STREAMING or PLAYING while
                            // playing, PAUSED when paused. A stopped player leaves its record
                            // unchanged through the continue.
                            if (samePlaylist && isNowPlaying) {
                                CacheItem.CacheState playerStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        playerStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playerStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    playerStatus = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setState(uri, playerStatus);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service, only the downloaded-flag reconciliation from the
                    // first branch runs. Items whose flag and state already agree skip the update
                    // count through the continue statements.
                    int trackCount = activity.playlist.size();
                    updated = false;
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                updated = true;
                            }
                        }
                    }
                }
            }
            // Autoboxed to Boolean; onPostExecute casts it back.
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean updated = (Boolean) obj;
            // Cancelled runs and runs that changed nothing leave the list alone.
            if (!isCancelled() && updated && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private static boolean sEnabled = true;
    /**
     * Consulted by shouldShowAds.
     */
    private static AndromoActivity.AdHelper sHelper = new AndromoActivity.AdHelper();
    /**
     * Set by applyToolbarColors and painted onto the music controls bar.
     */
    private int backgroundColor;
    /**
     * The item whose details are being fetched for the info dialog. It is saved under
     * "GettingTrackInfo" so a rebuilt activity can resume the fetch, and is cleared once
     * showTrackInfo runs or the fetch is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * These strings are the track-info dialog's contents. showTrackInfo fills them,
     * onPrepareDialog shows them, and they survive recreation through the saved state.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoShoutcast;
    String trackInfoTitle;
    String trackInfoYear;
    /**
     * The fetch in progress. It is cancelled by the progress dialog's cancel and by onDestroy.
     */
    TrackInfoTask trackInfoTask;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    private LocalBroadcastManager broadcastManager;
    private MenuItem refreshItem;
    /**
     * True when the resource arrays describe a list the manager must expand. It decides between
     * loading through the manager and building the list directly.
     */
    private boolean playlistExpandable;
    /**
     * Remembers that the spinner should run once the refresh menu item exists, since the menu may
     * be created after the expansion starts.
     */
    private boolean refreshPending;
    protected LinearLayoutManager layoutManager;
    /**
     * Keeps the refresh item in the options menu; otherwise onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    private Playlist playlist;
    private PlaylistLoader playlistTask;
    /**
     * The ringtone request waiting on a permission: type 1, 2 or 3 as in the context-menu groups,
     * plus the track position. -1 in either field means nothing is pending.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private View trackInfoView;
    private boolean retainedForConfigChange;
    /**
     * When true, refreshPlaylistView or the service connection starts the first track.
     */
    private boolean autoPlayPending;
    /**
     * Track position taken from the launching intent's "AutoPlayTrack" extra. It is used once and
     * reset to -1.
     */
    private int autoPlayTrackIndex = -1;
    private Toast toast = null;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * isNewHtml compares a stream URI with this value. A live stream whose URI matches it gets its
     * info dialog without a fetch.
     */
    volatile String lastBadHtml;
    /**
     * Stays -1 until onCreate takes the default index from TrackLabels. Its label makes the
     * fallback share text.
     */
    int stationId = -1;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    protected RecyclerView playlistView;
    /**
     * bindRequested blocks a second bindService while a connection is pending. onStop resets both
     * flags so onStart binds again.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private AudioService audioService;
    private ImageButton stopButton;
    /**
     * These three flags start false, so the context menu offers no ringtone, notification or alarm
     * items unless they are changed.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * Binding callbacks for the audio service, used by onStart and playTrack.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The service is read through the binder's reference, so audioService may still be
            // null afterwards. The checks that follow allow for that.
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            syncPlaybackState();
            if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                // If the service already holds a non-empty copy of this list, its instance is
                // adopted so that both sides share one object and its current index and state. A
                // different non-empty list is left in place, and an empty or absent one is
                // replaced by this list.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An index from the launching intent wins over the generic first-track request.
                // Both are cleared so auto-play fires once.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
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
        public final void onServiceDisconnected(ComponentName componentName) {
            // The service reference is kept, so code after a disconnect still sees the last
            // service object.
            serviceBound = false;
        }
    };
    /**
     * cacheService stays null until this runs, so the cache menu actions fall back to starting
     * AudioCacheService with an intent.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            // The shared cache name is set before mergeAndLoad reads this screen's own cache file.
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614008144_caaefe9afe_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            // A disconnect also drops any playlist loader reference.
            playlistTask = null;
        }
    };
    /**
     * Each tick flips the time text between visible and invisible, giving the paused blink.
     * stopBlinking forces it back to visible.
     */
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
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
    private String trackTitle;
    private boolean textBlinkVisible = false;
    private final Handler mainHandler = new Handler();
    private int rotation = -1;
    /**
     * Refreshes the seek bar and time text, then reposts itself every 1000 ms while the service
     * reports playing. Once playback stops, the chain ends by itself.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            int position;
            if (audioService != null) {
                if (seekBar != null) {
                    position = audioService.getCurrentPosition();
                    // A position of -1 means the player has none, and the text shows "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // With no seek bar on this layout, the time text alone is updated and carries the
                // reposting.
                position = audioService.getCurrentPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Lets code outside this class reach the private showTrackInfo once stream details arrive.
     */
    static void showStreamInfo(Shoutcastradio_1614008144_caaefe9afe activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * Pulls the UI up to the service's current state: title, time text, progress chain and
     * buttons. It acts only while the service holds this playlist.
     */
    private void syncPlaybackState() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is only re-read when the cached view reference is null. playTrack and
                // onStop clear that reference, so a new track or a return to the screen refreshes
                // it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentTime = audioService.getCurrentPosition();
                setCurrentTimeText(currentTime != -1 ? TimeFormatter.format(currentTime) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Any queued run of the updater is removed before a new one is posted, so the
                    // once-a-second chain does not double up.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Writes the playlist to its JSON file through the manager service. The list travels through
     * the manager's static slot, so it must be published before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008144_caaefe9afe_playlist.json");
        Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share sentence for an item. A non-empty title gets an optional parenthesis of
     * artist, album and year: title "Dawn" with artist "Ana" and year "1999" gives "Dawn (Ana,
     * 1999)", and album "Live" alone gives "Dawn (Live)". A shareable URI is appended after a
     * space. An item without a title falls back to its URI, and a null item yields an empty
     * station part. The result is always passed through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String stationName = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String titleArt = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    titleArt = titleArt + " (";
                    if (hasArtist) {
                        titleArt = titleArt + artist;
                        if (hasAlbum) {
                            titleArt = titleArt + ", " + album;
                        }
                        if (hasYear) {
                            titleArt = titleArt + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            titleArt = titleArt + year;
                        }
                    } else {
                        titleArt = titleArt + album;
                        if (hasYear) {
                            titleArt = titleArt + ", " + year;
                        }
                    }
                    titleArt = titleArt + ")";
                }
                boolean hasStation = item.hasShareableUri();
                if (hasStation) {
                    if (titleArt.length() > 0) {
                        titleArt = titleArt + " ";
                    }
                    stationName = titleArt + item.uri;
                } else {
                    stationName = titleArt;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                stationName = item.uri;
            }
        }
        return getString(R.string.listening_to, stationName);
    }

    /**
     * Asks the manager to load the saved JSON list if it is no older than maxAge milliseconds.
     * onCreate and onRestart pass one day (86400000), or 0 when restoring the track-info dialog.
     * The receiver registered in onStart handles the LOADED and NOT_LOADED replies.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008144_caaefe9afe_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Fetch listeners may call this off the main thread, so the dialog work is posted to the main
     * handler. The task and pending item are cleared first so a rotation does not restart a
     * finished fetch.
     */
    private void showTrackInfo(AudioItem item, ShoutcastInfo info) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.mainHandler != null) {
            final AudioItem audioItem = item;
            final ShoutcastInfo audioInfo = info;
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing the progress dialog discards it, so the next request builds a fresh
                    // one.
                    removeDialog(3);
                    String text = "";
                    // ShoutcastInfo.empty() is compared by reference, so only that shared
                    // instance, or null, counts as having no stream data.
                    if (audioInfo == null || audioInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = audioItem.title;
                    } else {
                        String separator = System.getProperty("line.separator");
                        // When a song is playing, it goes under the station name after a blank
                        // line. The listener section lists status, current and unique listeners,
                        // peak, maximum and bitrate, one per line.
                        if (audioInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + separator + separator + audioInfo.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        text = getString(audioInfo.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + getString(R.string.metadata_current_listeners, Integer.valueOf(audioInfo.currentListeners), Integer.valueOf(audioInfo.uniqueListeners)) + separator + getString(R.string.metadata_peak_listeners, Integer.valueOf(audioInfo.peakListeners)) + separator + getString(R.string.metadata_max_listeners, Integer.valueOf(audioInfo.maxListeners)) + separator + getString(R.string.metadata_bitrate, Integer.valueOf(audioInfo.bitrate));
                    }
                    trackInfoShoutcast = text;
                    // Artist, album and year are blanked here, so onPrepareDialog hides those
                    // sections for this dialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog(2) creates the dialog on first use and then calls
                    // onPrepareDialog, which reads the fields set above.
                    showDialog(2);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service, the playlist and the preferences under
     * "REPEAT_MODE". A null or empty message keeps it silent, as the options menu does.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes the preference synchronously before returning.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The shuffle mode is set on this screen's list and, separately, on the service's list, since
     * the two need not be the same object. It is then stored under "PLAYLIST_MODE".
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Callers give one click listener that switches on the button id it receives, plus a cancel
     * listener that clears their pending state.
     */
    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(prompt).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playback is running and the service holds this
        // playlist. Otherwise the play button shows.
        boolean filter = playing && isPlayingThisPlaylist();
        if (this.playButton == null) {
            // Buttons are looked up lazily, so this works before or without the controls stub
            // being found in onCreate.
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (filter) {
                // Exactly one of play and pause takes up space.
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (filter) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty file names, or no bound cache service, count as unavailable. Otherwise the
     * answer is whether the cache path exists on disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Null gives false. Any URI other than the last bad one gives true.
     */
    private boolean isNewHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(this.lastBadHtml);
    }

    /** Hands the given playlist to the audio service, keeping the service's current track selected. */
    private void attachPlaylistToService(Playlist newPlaylist) {
        // The service keeps its own list and returns early when that list is neither equal to the
        // current field nor the same list as the new one. Otherwise the current track is carried
        // over: the service's index is kept if it still points at the service's current item, else
        // the item is looked up in the new list by item and then by URI. Example: the current item
        // sits at index 4 in the old list and at 2 in the reloaded one, so the new list's current
        // index becomes 2.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem curItem = this.audioService.getCurrentItem();
                        if (curItem != null) {
                            index = newPlaylist.indexOf(curItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(curItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index the new list cannot hold, including -1 from a failed lookup, leaves
                    // the new list's current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state so its rows draw the right
                // state.
                newPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * One Toast is reused, so quick repeated taps replace the shown text instead of queueing
     * several toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Second step of setting a sound: needs write access to external storage. The type and
     * position are stored first because the dialog callbacks and onRequestPermissionsResult read
     * them from the fields. Type 1, 2 or 3 selects ringtone, notification or alarm and also serves
     * as the permission request code.
     */
    private void checkStoragePermissionAndSet(int type, final int index) {
        this.pendingRequestType = type;
        this.pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, the explanation dialog runs first. Its
            // positive button makes the real request using the stored type as the request code.
            // The negative button, any other button, or a cancel clears the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008144_caaefe9afe.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestType);
                                return;
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // Without a rationale to show, the request goes out at once. The result comes back to
            // onRequestPermissionsResult under this same code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Permission already granted: the sound is set now and the pending pair cleared.
        switch (type) {
            case 1:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * First step of setting a sound when the system setting is not writable. The positive choice
     * opens the system write-settings screen for this package with request code 50, and
     * onActivityResult resumes from the stored pair.
     */
    private void requestWriteSettingsPermission(int type, final int index) {
        this.pendingRequestType = type;
        this.pendingTrackIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Silent when the layout has no time text.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Passing -1 takes the primary color from the toolbar theme's foreground. The secondary color
     * comes from that theme when one exists, else it equals the primary. Only the primary tints
     * the play, pause and stop icons and the title and time text.
     */
    private void applyThemeColor(int primary) {
        if (primary == -1) {
            int themeToolbar = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeToolbar != 0) {
                this.primaryColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeToolbar));
            }
        } else {
            this.primaryColor = primary;
        }
        this.secondaryColor = this.primaryColor;
        int themeToolbar2 = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeToolbar2 != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeToolbar2), this.primaryColor);
        }
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView iv2 = (ImageView) findViewById(R.id.pause);
        if (iv2 != null) {
            iv2.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }
        TextView tv2 = (TextView) findViewById(R.id.time_current);
        if (tv2 != null) {
            tv2.setTextColor(this.primaryColor);
        }
        ImageView iv3 = (ImageView) findViewById(R.id.stop);
        if (iv3 != null) {
            iv3.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The text is kept in trackTitle even when the view is absent, because the receivers compare
     * it and it is saved as "StatusText".
     */
    private void setTrackTitle(String title) {
        this.trackTitle = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Marks the track current, hands the whole list to the service and sends a play request
     * carrying the index. The item is read through the adapter, so the list view must exist, and
     * nothing is sent without an item or a service.
     */
    private void playTrack(int index) {
        AudioItem audioItem;
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.playlistView.getAdapter();
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(index);
        } else {
            audioItem = null;
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes syncPlaybackState re-read the now-playing text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // If not yet bound, the play intent also binds; flag 1 is BIND_AUTO_CREATE. The
                // connection callback then syncs the screen, so this returns early.
                bindService(intent, this.audioConnection, 1);
                return;
            }
            syncPlaybackState();
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * phone service for a ringtone. The first failure shows a long toast. Otherwise
     * SetRingtoneService gets the item, the asset folder and the ringtone type.
     */
    private void setRingtone(int index, int type) {
        if (checkExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types used here and throws for any other, so callers
     * must not pass other values.
     */
    private String getRingtoneTypeName(int type) {
        int resourceId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resourceId);
    }

    private void stopBlinking() {
        if (this.blinkController != null && this.currentTimeView != null) {
            this.blinkController.stop();
            // Forcing the time text visible keeps it from staying hidden when the blink stops
            // mid-cycle.
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }

    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    private static String eventTag() {
        // Gives "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as a row without an adapter position, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        eventTag();
        getString(R.string.Shoutcastradio_1614008144_caaefe9afe_activity_title);
    }

    @Override
    protected final void applyToolbarColors(int background, int primary) {
        // A background of -1 leaves the controls bar as it is. The primary value goes on to
        // applyThemeColor, where -1 means the theme default.
        if (background != -1) {
            this.backgroundColor = background;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColor(primary);
    }

    /**
     * Rebuilds the list from resources through the manager. An empty playlist carrying the asset
     * folder, modes and owner is published first, and the intent names the resource arrays for
     * files, titles, descriptions and types and asks for a save afterwards. The spinner runs until
     * PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008144_caaefe9afe/radio_playlist_93";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008144_caaefe9afe_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008144_caaefe9afe_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008144_caaefe9afe_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008144_caaefe9afe_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008144_caaefe9afe_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    /**
     * The adapter is created on the first call, with this activity as context and both row
     * listeners; later calls only swap in the current playlist. The saved scroll position is then
     * restored.
     */
    private void refreshPlaylistView() {
        if (this.playlistView != null) {
            if (this.playlistView.getAdapter() == null) {
                this.playlistView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1614008144_caaefe9afe));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            restoreListPosition();
            if (this.playlist != null && this.audioService != null) {
                if (this.autoPlayTrackIndex >= 0) {
                    boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                    // Auto-play starts only when the service is stopped, or paused on a different
                    // list, so a paused session of this list is not restarted. The index request
                    // is consumed whether or not it played.
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                        playTrack(this.autoPlayTrackIndex);
                    }
                    this.autoPlayTrackIndex = -1;
                } else if (!this.autoPlayPending) {
                    return;
                } else {
                    boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                        playTrack(0);
                    }
                }
                this.autoPlayPending = false;
            }
        }
    }

    /**
     * Named preferences holding the repeat and shuffle choices.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Shuffle mode comes from the playlist if any, then from the service, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        if (mode != null) {
            return mode;
        }
        if (this.playlist != null) {
            return this.playlist.shuffleMode;
        }
        if (this.audioService != null) {
            return this.audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    private void restoreListPosition() {
        // getPreferences(0) is this activity's private preferences file. A missing entry scrolls
        // to the top.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int curPos = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(curPos);
            }
        }
    }

    private void saveListPosition() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible and is stored as 0. The playback state and current
            // track go in the same commit.
            int curPos = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (curPos == -1) {
                curPos = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", curPos);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // The match uses Playlist.isSameAs rather than object identity, so a reloaded copy of the
        // same list still counts.
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 there is no runtime check for writing system settings, so it counts
        // as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean hasPhoneService() {
        TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager counts as having phone service. PHONE_TYPE_NONE means the
        // device has no phone radio.
        return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean checkExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it records the
     * request so onCreateOptionsMenu can replay it.
     */
    private void showRefreshProgress() {
        boolean pending = true;
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        }
        this.refreshPending = pending;
    }

    private void hideRefreshProgress() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshPending = false;
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614008144_caaefe9afe_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads show when the shared helper enables them for this activity with the "none" key.
        return sHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The base class loads its ads first, then a banner goes into contentAdLayout.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the return from the write-settings screen. If the setting is now writable and
        // a request is pending, the flow moves on to the storage permission. If still refused, the
        // pending pair is dropped. Every code still reaches super.
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (!(this.pendingRequestType == -1 || this.pendingTrackIndex == -1)) {
                        checkStoragePermissionAndSet(this.pendingRequestType, this.pendingTrackIndex);
                        break;
                    }
                } else {
                    this.pendingRequestType = -1;
                    this.pendingTrackIndex = -1;
                    break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.indicator_repeat:
                    // A missing playlist counts as OFF. Taps cycle OFF, then ONE_TRACK, then
                    // ALL_TRACKS, then back to OFF, each with a toast.
                    switch (this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                case R.id.indicator_shuffle:
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }
                case R.id.next:
                    // While the service plays this list, the service skips tracks. Otherwise only
                    // the list's current marker moves and the rows redraw, with no sound started.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.play:
                    // Play hands the list to the service and plays its current index, or index 0
                    // when there is no playlist.
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 3;
                        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        int trackIndex = 0;
                        if (this.playlist != null) {
                            trackIndex = this.playlist.getCurrentIndex();
                        }
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        startService(intent);
                        eventTag();
                        getString(R.string.Shoutcastradio_1614008144_caaefe9afe_activity_title);
                        return;
                    }
                    return;
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.moveToPrevious();
                        RecyclerView.Adapter adapter2 = this.playlistView.getAdapter();
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The group id encodes the action (6 info, 1 to 3 the sound types, 4 share) and the item id
     * carries the track position. onContextItemSelected reads both back. Nothing is added for a
     * position outside the playlist.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShareOption) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Reads the track position from the item id and dispatches on the group id. Item id -1 goes
     * straight to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Track info only records the item and opens the progress dialog. onPrepareDialog for id 3
        // starts the actual fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem2 = this.playlist.getItem(trackIndex);
                if (audioItem2 != null) {
                    this.pendingTrackInfoItem = audioItem2;
                    showDialog(3);
                }
            }
            return true;
        }
        boolean logEvent = false;
        switch (groupId) {
            case 1:
                if (this.ringtoneMenuEnabled) {
                    // Setting a sound needs two grants: the system write-settings permission
                    // first, then storage access.
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(1, trackIndex);
                        break;
                    }
                    requestWriteSettingsPermission(1, trackIndex);
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(2, trackIndex);
                        break;
                    }
                    requestWriteSettingsPermission(2, trackIndex);
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(3, trackIndex);
                        break;
                    }
                    requestWriteSettingsPermission(3, trackIndex);
                }
                break;
            case 4:
                if (this.showShareOption) {
                    Intent intent2 = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String shareText2 = buildNowPlayingText(audioItem);
                            // Falls back to the station label when the built text is empty.
                            if (shareText2.length() == 0) {
                                shareText2 = getString(R.string.listening_to, TrackLabels.getLabel(this, this.stationId));
                            }
                            intent2 = new Intent("android.intent.action.SEND");
                            intent2.setType("text/plain");
                            intent2.putExtra("android.intent.extra.TEXT", shareText2);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent2 != null) {
                        startActivity(intent2);
                    }
                }
                break;
            // Downloads the track and plays it afterwards. The play request travels as a
            // PendingIntent that also carries a PendingIntent for reloading the list from its JSON
            // file, so the service can restore the playlist. Each PendingIntent gets a fresh
            // IdGenerator request code so it is not merged with an earlier one built from an equal
            // intent.
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem3 = this.playlist.getItem(trackIndex);
                    if (audioItem3 != null && audioItem3.isDownloadable() && !audioItem3.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist playlist2 = this.playlist;
                        String trackTitle2 = audioItem3.title;
                        Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (playlist2 != null) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlist2.id);
                        }
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.getActionPrefix());
                        if (trackTitle2 != null && !trackTitle2.isEmpty()) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", trackTitle2);
                        }
                        Intent loadIntent = Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614008144_caaefe9afe_playlist.json");
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // With a bound cache service the download starts directly. Otherwise
                            // the cache service is started with a DOWNLOAD intent carrying the
                            // same auto-play request.
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(audioItem3.uri, false, true, playPendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem3.uri);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(cacheIntent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem4 = this.playlist.getItem(trackIndex);
                    if (audioItem4 != null && audioItem4.isDownloadable() && !audioItem4.type.isLiveStream()) {
                        // Download only, with auto-play off. An unbound cache service is reached
                        // by intent.
                        if (this.cacheService == null) {
                            Intent cacheIntent2 = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem4.uri);
                            cacheIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(cacheIntent2);
                        } else {
                            this.cacheService.download(audioItem4.uri);
                        }
                    }
                }
                break;
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem audioItem5 = this.playlist.getItem(trackIndex);
                    if (audioItem5 != null) {
                        this.cacheService.cancelDownload(audioItem5.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(trackIndex);
                logEvent = true;
                break;
            // Pause and stop act only when this track is the service's current item in this list.
            case 16:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Resets the track's saved position to 0, stopping playback first if it is the current
            // track, then redraws the rows.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean isNowPlayingItem = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                    boolean playlistUpdated = false;
                    if (isNowPlayingItem) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stopPlayback();
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getItemUri(trackIndex), 0);
                        }
                        playlistUpdated = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getItemUri(trackIndex), 0);
                        playlistUpdated = true;
                    }
                    if (playlistUpdated) {
                        RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem6 = this.playlist.getItem(trackIndex);
                    if (audioItem6 != null) {
                        if (this.cacheService == null) {
                            Intent cacheIntent3 = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent3.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem6.uri);
                            startService(cacheIntent3);
                        } else {
                            this.cacheService.delete(audioItem6.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Both calls below return values that are not kept.
        if (logEvent) {
            eventTag();
            getString(R.string.Shoutcastradio_1614008144_caaefe9afe_activity_title);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614008144_caaefe9afe_activity_title);
        // Inflates the radio controls into the music_controls stub and hides the stub if inflation
        // gives no view.
        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.radio_controls);
            // An inflated id of View.NO_ID keeps the inflated controls' own id, so lookups such as
            // R.id.music_controls still find them.
            vs.setInflatedId(View.NO_ID);
            if (vs.inflate() == null) {
                vs.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        // The recycler view must exist in audio_main, since it is used without a null check here
        // and in later methods.
        this.playlistView = (RecyclerView) findViewById(R.id.recycler);
        this.playlistView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.playlistView.setLayoutManager(this.layoutManager);
        if (this.stationId == -1) {
            this.stationId = TrackLabels.getDefaultIndex(this);
        }
        boolean gettingTrackInfo = false;
        // Restores the dialog and status state saved by onSaveInstanceState. The keys must match
        // there, including "LastBad7Html".
        if (savedInstanceState != null) {
            boolean z = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = z;
            gettingTrackInfo = z;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.trackTitle = savedInstanceState.getString("StatusText");
            if (this.trackTitle != null) {
                setTrackTitle(this.trackTitle);
            }
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent startingIntent = getIntent();
        // Auto-play is read only on a fresh start, so recreating the activity does not replay the
        // launch request.
        if (startingIntent != null && savedInstanceState == null) {
            this.autoPlayTrackIndex = startingIntent.getIntExtra("AutoPlayTrack", -1);
            startingIntent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // If the manager is not already busy, an expandable list is loaded from its saved file
        // with a one-day maximum age, or 0 while track info is restored. A plain list is built
        // from the resource arrays at once. If the manager is busy, a fresh start only recomputes
        // the flags, and a running expansion restores the spinner.
        if (!Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008144_caaefe9afe_track_types, R.array.Shoutcastradio_1614008144_caaefe9afe_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge = 86400000L;
                if (this.showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614008144_caaefe9afe/radio_playlist_93";
                Playlist.PlaylistBuilder staticPlaylistBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614008144_caaefe9afe_track_files, R.array.Shoutcastradio_1614008144_caaefe9afe_track_titles, R.array.Shoutcastradio_1614008144_caaefe9afe_track_descriptions, R.array.Shoutcastradio_1614008144_caaefe9afe_track_types);
                staticPlaylistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                staticPlaylistBuilder.shuffleMode = getPlaylistMode();
                staticPlaylistBuilder.repeatMode = Playlist.RepeatMode.OFF;
                staticPlaylistBuilder.ownerClassName = getClass().getName();
                this.playlist = staticPlaylistBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008144_caaefe9afe_track_types, R.array.Shoutcastradio_1614008144_caaefe9afe_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys control playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The display rotation is recorded once at creation.
            this.rotation = display.getRotation();
        }
        // -1 makes applyThemeColor take the colors from the toolbar theme.
        applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch (i) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(this.trackInfoView).a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog dialog2 = new ProgressDialog(this);
                dialog = dialog2;
                dialog2.setMessage(getString(R.string.getting_track_info));
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog aborts the fetch and removes the dialog,
                        // so the next request recreates it. With no task running, cancelling does
                        // nothing more.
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
                dialog = super.onCreateDialog(i);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, keeping share in the action bar.
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needed, and a spinner requested before the menu
        // existed starts now. Otherwise the reference is cleared so showRefreshProgress defers.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Stops the track-info fetch and the blink timer, and drops the service reference, before the
     * base teardown.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.blinkController != null) {
            this.blinkController.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        String shareText = "";
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll position and then re-expands the list from resources.
                saveListPosition();
                expandPlaylist();
                eventTag();
                getString(R.string.Shoutcastradio_1614008144_caaefe9afe_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.share:
                // Share prefers the service's current track, with its URI appended when it is
                // shareable. Next comes the playlist's current item, and last the station label.
                if (this.audioService != null && this.audioService.hasCurrentTrack()) {
                    String trackName = this.audioService.getNowPlayingText();
                    String nowPlayingText = "";
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackName);
                    }
                    AudioItem curItem = this.audioService.getCurrentItem();
                    if (curItem != null && curItem.hasShareableUri()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + curItem.uri;
                    }
                    shareText = nowPlayingText;
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, this.stationId));
                }
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(share);
                handled = true;
                break;
            // The shuffle items leave handled false, so the base class also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position and playback state are saved on every pause.
        saveListPosition();
        this.retainedForConfigChange = false;
    }

    /**
     * For dialog 2, each section's heading, divider and text are hidden when its string is empty
     * and shown with the value otherwise. For dialog 3, the fetch that fits the item is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (title != null) {
                title.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
            }
            View artistHeader = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artist = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                if (artistHeader != null) {
                    artistHeader.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artist != null) {
                    artist.setVisibility(View.GONE);
                }
            } else {
                if (artistHeader != null) {
                    artistHeader.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artist != null) {
                    artist.setText(this.trackInfoArtist);
                    artist.setVisibility(View.VISIBLE);
                }
            }
            View albumHeader = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView album = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                if (albumHeader != null) {
                    albumHeader.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (album != null) {
                    album.setVisibility(View.GONE);
                }
            } else {
                if (albumHeader != null) {
                    albumHeader.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (album != null) {
                    album.setText(this.trackInfoAlbum);
                    album.setVisibility(View.VISIBLE);
                }
            }
            View yearHeader = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView year = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                if (yearHeader != null) {
                    yearHeader.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (year != null) {
                    year.setVisibility(View.GONE);
                }
            } else {
                if (yearHeader != null) {
                    yearHeader.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (year != null) {
                    year.setText(this.trackInfoYear);
                    year.setVisibility(View.VISIBLE);
                }
            }
            View shoutCastHeader = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutCastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutCast = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                if (shoutCastHeader != null) {
                    shoutCastHeader.setVisibility(View.GONE);
                }
                if (shoutCastLine != null) {
                    shoutCastLine.setVisibility(View.GONE);
                }
                if (shoutCast != null) {
                    shoutCast.setVisibility(View.GONE);
                }
            } else {
                if (shoutCastHeader != null) {
                    shoutCastHeader.setVisibility(View.VISIBLE);
                }
                if (shoutCastLine != null) {
                    shoutCastLine.setVisibility(View.VISIBLE);
                }
                if (shoutCast != null) {
                    shoutCast.setText(this.trackInfoShoutcast);
                    shoutCast.setVisibility(View.VISIBLE);
                }
            }
            View descHeader = this.trackInfoView.findViewById(R.id.description_heading);
            View descLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView desc = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                if (descHeader != null) {
                    descHeader.setVisibility(View.GONE);
                }
                if (descLine != null) {
                    descLine.setVisibility(View.GONE);
                }
                if (desc != null) {
                    desc.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            if (descHeader != null) {
                descHeader.setVisibility(View.VISIBLE);
            }
            if (descLine != null) {
                descLine.setVisibility(View.VISIBLE);
            }
            if (desc != null) {
                desc.setText(this.trackInfoDescription);
                desc.setVisibility(View.VISIBLE);
                final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // Posted so the scroll runs after the dialog has laid out its text. It
                    // restores the offset saved across recreation.
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            scrollView.scrollTo(0, trackInfoScrollY);
                        }
                    });
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem != null) {
                // Live streams fetch stream details unless their URI matches lastBadHtml, in which
                // case the dialog opens with empty stream info.
                if (audioItem.type.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        this.pendingTrackInfoItem = audioItem;
                        Shoutcastradio_1614008144_caaefe9afe_StreamInfoListener streamListener = new Shoutcastradio_1614008144_caaefe9afe_StreamInfoListener(this, audioItem);
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                this.pendingTrackInfoItem = audioItem;
                Shoutcastradio_1614008144_caaefe9afe_TrackInfoReceiver infoListener = new Shoutcastradio_1614008144_caaefe9afe_TrackInfoReceiver(this, audioItem);
                // Asset tracks are read from the asset folder. Example: folder
                // "x/radio_playlist_93" and file "a.mp3" give "x/radio_playlist_93/a.mp3", and an
                // empty folder leaves "a.mp3". Other items are fetched by URI.
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    this.trackInfoTask = assetTask;
                    try {
                        String fileName = audioItem.uri;
                        String path = this.playlist != null ? this.playlist.assetFolder : "Shoutcastradio_1614008144_caaefe9afe/radio_playlist_93";
                        String assetPath = path != null && !"".equals(path) ? path + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.mainHandler != null) {
                            this.mainHandler.post(new Shoutcastradio_1614008144_caaefe9afe_TrackInfoWithoutTags(this, audioItem));
                        }
                        return;
                    }
                }
                RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);
                this.trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no item to look up, a failure toast is posted instead.
            if (this.mainHandler != null) {
                this.mainHandler.post(new Shoutcastradio_1614008144_caaefe9afe_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the types stored by checkStoragePermissionAndSet. Each reads the
        // track position from pendingTrackIndex. A denial does nothing.
        switch (requestCode) {
            case 1:
                // Request codes 1 to 3 map to ringtone types 1, 2 and 4, as in
                // checkStoragePermissionAndSet.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared after every result, including codes passed to the base
        // class.
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are reloaded. An EXPANDED status expands again, and a SAVED status
        // reloads the file with a one-day maximum age.
        if (this.playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.readStatus(this);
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
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept for a configuration change. onPause clears it.
        this.retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The info dialog's scroll offset is captured only while it is showing.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.trackTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read on every start.
        this.streamType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while one is pending. The START intent carries the
        // same player type value used in every hand-over to the service.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, 1);
        }
        // Each receiver is registered at most once per start, and onStop nulls them so the next
        // start registers them again. LocalBroadcastManager delivers only broadcasts sent within
        // this app's process.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008144_caaefe9afe.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter3);
            }
        }
        // Brings the UI up to date in case the service is already bound.
        syncPlaybackState();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves an expandable list unless the manager is already saving or expanding.
        if (this.playlistExpandable && !Shoutcastradio_1614008144_caaefe9afe_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancels the cache sync so it stops between items. Its result is then ignored.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            // Unbinding resets both flags so onStart binds again. The audioService reference
            // itself is kept until onDestroy.
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.currentTimeView != null) {
            // Stops the once-a-second progress updates.
            this.currentTimeView.removeCallbacks(this.progressUpdater);
        }
        // The cached title view and seek bar are dropped so they are looked up again next time.
        // The spinner is hidden.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
    }
}
