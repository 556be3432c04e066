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
import android.support.v4.view.MenuItemCompat;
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

import com.bravetia.rusv.russianbible.app2021.AudioService.PlaybackState;
import com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState;
import com.bravetia.rusv.russianbible.app2021.Playlist.AdvanceReason;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistSource;
import com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode;
import com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements the view click listener for the control buttons and the adapter's track click and
 * track menu callbacks, so PlaylistAdapter reports row taps and context-menu creation back here
 * with a track index. The playlist field is replaced as a whole whenever the playlist manager
 * reports a load or an expansion.
 */
public class Shoutcastradio_1614009767_b3ca27f81e extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Background pass that checks every playlist entry known to the cache service against the
     * files on disk and, when the audio service is bound, against the live playback state.
     * doInBackground runs off the UI thread and returns a Boolean that tells whether any cache
     * entry was rewritten. onPostExecute then runs on the UI thread and redraws the list only in
     * that case.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist, cache service, audio service and list view are read. It must be
         * assigned before execute, because every access goes through it without a null check.
         */
        Shoutcastradio_1614009767_b3ca27f81e owner;

        @Override
        protected final Object doInBackground(Object[] objectArr) {
            Playlist playlist = owner.playlist;
            boolean changed = false;
            // Nothing is done without both a playlist and a bound cache service. The result then
            // stays false and no redraw follows.
            if (playlist != null && owner.cacheService != null) {
                // Both settings are read once per run, so a change made while the pass runs is
                // picked up only by the next pass.
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (owner.audioService != null) {
                    // The service's current item is used only when the service plays this same
                    // playlist; otherwise AudioItem.empty() is compared instead.
                    boolean isSamePlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    AudioItem currentItem = isSamePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = owner.playlist.size();
                    changed = false;
                    // isCancelled is checked before each item, so a cancelled task stops between
                    // items rather than finishing the whole list.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = owner.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            boolean isCurrentTrack = audioItem.isSameAs(currentItem);
                            if (owner.cacheService.contains(url)) {
                                CacheItem cacheItem = owner.cacheService.getItem(url);
                                // An entry flagged as downloaded is demoted when caching is off or
                                // its file is gone. For example, if storage is cleared, the entry
                                // keeps downloaded=true with no file behind it, so the flag is
                                // cleared and the row redraws.
                                if (cacheItem.downloaded) {
                                    if (!(cacheEnabled && owner.isCachedFileAvailable(cacheItem.fileName))) {
                                        owner.cacheService.setDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    if (cacheEnabled && owner.isCachedFileAvailable(cacheItem.fileName)) {
                                        owner.cacheService.setDownloaded(url, true);
                                    } else {
                                        owner.cacheService.setState(url, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheState cacheState = cacheItem.state;
                                // With auto-download on, a QUEUED entry starts downloading here,
                                // but only for a downloadable item that is not a live stream.
                                // Starting a download does not set changed, so on its own it
                                // causes no redraw.
                                if (autoDownload && cacheState == CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        owner.cacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrentTrack)) {
                                    // A PLAYING or STREAMING marker left on a track that is no
                                    // longer the service's current track of this playlist is reset
                                    // to STOPPED, so an old row does not keep an active marker.
                                    owner.cacheService.setState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // For the track the service is on, the cache state follows the
                            // service: STREAMING or PLAYING while it plays, PAUSED while it is
                            // paused. This step runs even when contains did not report the url.
                            if (isSamePlaylist && isCurrentTrack) {
                                AudioCacheService cacheService;
                                CacheState newState;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        cacheService = owner.cacheService;
                                        newState = CacheState.STREAMING;
                                    } else {
                                        cacheService = owner.cacheService;
                                        newState = CacheState.PLAYING;
                                    }
                                } else {
                                    if (!owner.audioService.isPaused()) {
                                        // Neither playing nor paused, for example stopped or
                                        // preparing: the entry's state is left alone and changed
                                        // is not set for this item.
                                        continue;
                                    }
                                    cacheService = owner.cacheService;
                                    newState = CacheState.PAUSED;
                                }
                                cacheService.setState(url, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service, only the check of files against flags runs.
                    // Playback markers and auto-download are left untouched.
                    int count = owner.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = owner.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            if (owner.cacheService.contains(url)) {
                                CacheItem cacheItem = owner.cacheService.getItem(url);
                                if (cacheItem.downloaded) {
                                    if (cacheEnabled && owner.isCachedFileAvailable(cacheItem.fileName)) {
                                        // Flagged as downloaded, with its file present and caching
                                        // on: the entry is already consistent, so it is skipped
                                        // without touching changed.
                                        continue;
                                    }
                                    owner.cacheService.setDownloaded(url, false);
                                } else {
                                    if (cacheItem.state != CacheState.DOWNLOADED) {
                                        // An unflagged entry in any state other than DOWNLOADED is
                                        // left alone.
                                        continue;
                                    }
                                    if (cacheEnabled && owner.isCachedFileAvailable(cacheItem.fileName)) {
                                        owner.cacheService.setDownloaded(url, true);
                                    } else {
                                        owner.cacheService.setState(url, CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService cacheService = owner.cacheService;
            }
            // Boxed to a Boolean because of the Object return type; onPostExecute casts it back.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean bool = (Boolean) obj;
            // Redraws only when the pass changed at least one entry, and only while the list view
            // exists.
            if (!isCancelled() && bool && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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
     * Receives the audio service's local broadcasts; it is registered in onStart and removed in
     * onStop. Every broadcast is dropped unless the service is playing this activity's playlist,
     * so events for another screen's playlist do not touch these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // The state extra must name a PlaybackState constant; Enum.valueOf throws on null
                // or on an unknown name.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing shows the pause button at once and restarts the elapsed
                        // display at 0:00, so a newly chosen track does not show the previous
                        // track's position.
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // Stopped clears the title, unless the title already shows the no-track
                        // text, which is kept.
                        if ((statusText != null) &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing goes through refreshPlaybackState, which also restarts the
                        // one-second position polling.
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        // Paused leaves the position where it is and blinks the elapsed time until
                        // a later state stops the blink.
                        startTimeBlink();
                        break;

                    default:
                        break;
                }

                // Every state change redraws the rows so the per-track indicators follow.
                // recyclerView is set in onCreate, before any receiver is registered.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A position update moves the seek bar when it exists and always updates the
                    // elapsed-time text. A missing extra defaults to 0.
                    int position = intent
                            .getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent
                        .getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent
                        .getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Non-empty text replaces the title, except that while the service is stopped the
                // title is blanked instead, unless it shows the no-track text. Null or empty text
                // shows the no-track string. Example: the text Song arrives after a stop while the
                // title reads Old, so the title becomes empty.
                if ((text != null) && (text.length() != 0)) {
                    if ((audioService != null) &&
                            (audioService.getPlaybackState() == PlaybackState.Stopped) &&
                            (statusText != null) &&
                            !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            // Only the ERROR broadcast passes this test; a TRACK_CHANGED broadcast ends here
            // without any action. A non-null error message replaces the title.
            if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Handles the playlist manager service's replies to the LOAD, EXPAND and SAVE requests that
     * requestPlaylistLoad, expandPlaylist and requestPlaylistSave send.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed against the old playlist before it is replaced. It is true when the
                // service has no playlist yet or already holds one matching this screen; in that
                // case the service gets the new instance below.
                boolean isPlaying = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));

                RepeatMode playlistRepeatMode = RepeatMode.OFF;
                // getPlaylistMode reads the playlist field, so calling it before the swap carries
                // the current shuffle mode over to the new list. Repeat is reset to OFF on every
                // load.
                ShuffleMode playlistShuffleMode = getPlaylistMode();

                // The manager passes the loaded list through its static current-playlist slot, not
                // in the intent. A null there leaves the screen unchanged.
                Playlist incomingPlaylist = Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.getCurrentPlaylist();
                if (incomingPlaylist != null) {
                    playlist = incomingPlaylist;
                    playlist.repeatMode = playlistRepeatMode;
                    playlist.shuffleMode = playlistShuffleMode;
                    // syncServicePlaylist runs before the adapter refresh. When the service holds
                    // the same playlist, its current index and playback state are copied onto the
                    // new list before the rows are drawn. The refreshed list is then written back
                    // with a save request.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    requestPlaylistSave();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    // A paused service gets its blinking time back after the reload, as the Paused
                    // broadcast would have started it.
                    if ((audioService != null) && isPlayingThisPlaylist() &&
                            (audioService.getPlaybackState() == PlaybackState.Paused)) {
                        startTimeBlink();
                    }
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No stored playlist could be loaded, so the list is built from scratch by an
                // expansion, which also shows the refresh spinner.
                expandPlaylist();
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Handled like PLAYLIST_LOADED, but without the save request, since the expand
                // intent already sets the save-after-expanding flag, and without the playback
                // refresh. The spinner is hidden even when no playlist arrived.
                boolean isPlaying = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));

                RepeatMode playlistRepeatMode = RepeatMode.OFF;
                ShuffleMode playlistShuffleMode = getPlaylistMode();

                Playlist incomingPlaylist = Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.getCurrentPlaylist();
                if (incomingPlaylist != null) {
                    playlist = incomingPlaylist;
                    playlist.repeatMode = playlistRepeatMode;
                    playlist.shuffleMode = playlistShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
                return;
            }
            // Only the manager's ERROR broadcast passes this test; PLAYLIST_SAVED ends here
            // without any action. The status extra must name a PlaylistStatus constant, because
            // valueOf throws otherwise. Only ERROR_EXPANDING is acted on, by hiding the spinner.
            if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent
                        .getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
                    switch (statusEnum) {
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
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending sound assignment. It lies outside the range 1 to 3 used for the sound request types.
     */
    private static final int MODIFY_AUDIO_SETTINGS_REQUEST_CODE = 50;

    private static boolean enabled = true;
    private static AdHelper adHelper = new AdHelper();

    private final static int REQUEST_CODE_NONE = -1;
    private final static int REQUEST_CODE_RINGTONE = 1;
    private final static int REQUEST_CODE_NOTIFICATION_SOUND = 2;
    private final static int REQUEST_CODE_ALARM_SOUND = 3;
    /**
     * pendingRequestType and pendingTrackIndex carry one set-as-sound request across the
     * write-settings screen and the storage permission prompt. Each way out, whether granted,
     * denied or cancelled, resets them to REQUEST_CODE_NONE and NO_TRACK.
     */
    private int pendingRequestType = REQUEST_CODE_NONE;

    private final static int NO_TRACK = -1;
    private int pendingTrackIndex = NO_TRACK;

    /**
     * Index passed to TrackLabels for the fallback share text. -1 means unset; onCreate replaces
     * it with TrackLabels.getDefaultIndex.
     */
    int labelId = -1;

    private PlayerType playerType = PlayerType.STREAM;
    private String statusText;
    private Toast toast = null;

    private int toolbarColor = -536870913;

    private int accentColor = -536870913;

    private int backgroundColor;

    /**
     * Contents of the track info dialog (id 2) and its description scroll offset. setTrackInfo
     * writes them, onPrepareDialog reads them, and onSaveInstanceState carries them so the dialog
     * survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * trackInfoItem is the item whose info is being fetched while the progress dialog (id 3) is
     * up; a non-null value is saved, so a recreated activity knows a fetch was under way.
     * trackInfoTask is the running fetch, cancelled from the progress dialog or in onDestroy.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a live stream's uri by differsFromLastHtml to decide whether a stream info
     * fetch starts. It is saved and restored with the instance state.
     */
    volatile String lastBadHtml;

    private AudioCacheService cacheService;
    private AudioService audioService;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private PlaylistLoader playlistLoader;
    private Playlist playlist;

    /**
     * serviceBound is true from onServiceConnected until onStop or a disconnect. serviceBinding
     * marks a bind already requested, so onStart does not call bindService again while one is
     * pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, -1 for none. Whichever of
     * refreshPlaylistView and onServiceConnected first runs with a bound service consumes it, and
     * it takes precedence over playFirstPending.
     */
    private int autoPlayTrack = -1;
    private boolean playFirstPending;
    private boolean retainingInstance;

    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private CacheSyncTask cacheSyncTask;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private boolean timeBlinkOn = false;
    private View trackInfoView;

    private MenuItem refreshItem;
    /**
     * progressWhenReady remembers a spinner request made before the options menu existed, and
     * onCreateOptionsMenu carries it out. needRefreshAction decides whether the refresh item stays
     * in the menu at all.
     */
    private boolean progressWhenReady;
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is meant to be visible. The dialog's click and cancel
     * listeners clear it, and onPrepareDialog fills nothing while it is false.
     */
    boolean showingTrackInfo;

    /**
     * Created during construction on the UI thread, so posting to it moves the results of
     * background info fetches back onto that thread.
     */
    private final Handler handler = new Handler();

    /**
     * True when the resource arrays describe a playlist the manager service can expand. Such a
     * playlist is loaded, refreshed and saved through that service instead of being built once in
     * onCreate.
     */
    private boolean playlistExpandable;

    private int initialRotation = -1;

    /**
     * Connection to AudioService. onStart or playTrack issues the bind, and onStop releases it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // The binder is cast to ServiceBinder and the service object is taken from its
            // reference; this works only for a service in the same process.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // The service may already be playing or paused from an earlier visit, so the controls
            // and the blink are brought up to date at once instead of waiting for the next
            // broadcast.
            refreshPlaybackState();

            if ((audioService != null) && isPlayingThisPlaylist()
                    && (audioService.getPlaybackState() == PlaybackState.Paused)) {
                startTimeBlink();
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    // When the service already holds this same playlist, the activity adopts the
                    // service's instance, so the current index and playback state shown are the
                    // ones actually playing. A different non-empty playlist in the service is left
                    // alone.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // A service with no playlist, or an empty one, is given this screen's list
                    // without starting playback.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A pending launch-time autoplay wins over playFirstPending. Each flag is cleared
                // once it has been acted on, so the request runs only once even if the service
                // reconnects.
                if (autoPlayTrack >= 0) {
                    // Autoplay the track that was passed in
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstPending = false;
                    return;
                }
                if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. playTrack checks it and binds again on the next track
            // request.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // Cache service binding: the service is pointed at its shared cache file name, then
            // this screen's own cache file is merged into it and loaded.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614009767_b3ca27f81e_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            playlistLoader = null;
        }
    };

    /**
     * Each tick toggles the elapsed-time view between visible and invisible, which is how a paused
     * track is shown. stopTimeBlink ends the blinking and forces the view visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                // timeBlinkOn holds the state for the next tick. Starting from false, the first
                // tick hides the text and sets the flag to true; the second tick shows the text
                // again.
                if (timeBlinkOn) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Polls the service position once a second while it plays. It posts itself again with
     * postDelayed only while isPlaying is true, so the chain ends by itself on pause or stop.
     * refreshPlaybackState removes pending copies before posting, so chains do not pile up.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    // A position of -1 means the service has none. The text then reads 0:00, while
                    // the raw -1 still goes to the seek bar.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Shoutcastradio_1614009767_b3ca27f81e.this.progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar, only the elapsed text is updated, and the next run is posted
                // through the time view instead.
                int seekPosition = audioService.getCurrentPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(Shoutcastradio_1614009767_b3ca27f81e.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Static entry point through which other classes can deliver fetched stream info to the
     * private showTrackInfo.
     */
    static void showStreamInfo(Shoutcastradio_1614009767_b3ca27f81e activity, AudioItem item,
            ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * From API 23 on, writing system settings needs the user's explicit grant, checked with
     * Settings.System.canWrite. Earlier versions grant it through the manifest permission, so the
     * method returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(Shoutcastradio_1614009767_b3ca27f81e.this);
        } else {
            return true;
        }
    }

    /**
     * True only for a non-null value that differs from lastBadHtml. For a live stream, this
     * decides between starting a stream info fetch and opening the dialog with empty info.
     */
    private boolean differsFromLastHtml(String description) {
        return ((description != null) && !description.equals(lastBadHtml));
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the path the cache
     * service builds from it exists on disk. A missing service and an empty name both count as not
     * available.
     */
    private boolean isCachedFileAvailable(String path) {
        return (cacheService != null) && (path != null) && (path.length() > 0)
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * Second step of setting a system sound, after write-settings access. With storage permission
     * already granted it acts at once. Otherwise it asks for the permission and returns with the
     * pending request kept, so onRequestPermissionsResult can finish it, using the request code as
     * the sound type.
     */
    private void ensureStoragePermission(int requestCode, int trackIndex) {
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog explains the request first. Only its positive choice asks
                // the system, with the pending type as the request code.
                showChoiceDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat
                                                .requestPermissions(
                                                        Shoutcastradio_1614009767_b3ca27f81e.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = REQUEST_CODE_NONE;
                                        pendingTrackIndex = NO_TRACK;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestType = REQUEST_CODE_NONE;
                                pendingTrackIndex = NO_TRACK;
                            }
                        });
                return;
            } else {
                // No rationale is needed, so the system prompt appears at once with requestCode,
                // and the answer arrives in onRequestPermissionsResult.
                ActivityCompat
                        .requestPermissions(Shoutcastradio_1614009767_b3ca27f81e.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);
                return;
            }
        } else {
            // Permission already granted: the request code selects the RingtoneManager type. For
            // example, REQUEST_CODE_NOTIFICATION_SOUND (2) maps to TYPE_NOTIFICATION; any other
            // code does nothing.
            switch (requestCode) {
                case REQUEST_CODE_RINGTONE:
                    setAsSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_NOTIFICATION_SOUND:
                    setAsSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_ALARM_SOUND:
                    setAsSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
        }

        // Reached only on the granted path. The request paths above return early, so the pending
        // values outlive the prompt.
        pendingRequestType = REQUEST_CODE_NONE;
        pendingTrackIndex = NO_TRACK;
    }

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its user-facing label for the error toasts. Any other type
     * throws IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getSoundTypeName(int soundType) {
        int nameRes = 0;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameRes = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                nameRes = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                nameRes = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(nameRes);
    }

    /**
     * Decides whether the device can take a ringtone: any phone type other than PHONE_TYPE_NONE
     * means yes, and a device reporting NONE gets false. Without a TelephonyManager, the method
     * returns true.
     */
    private boolean hasPhoneService() {
        boolean result = false;

        TelephonyManager manager;
        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int type = manager.getPhoneType();
            result = (type != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            result = true;
        }

        return result;
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports MEDIA_MOUNTED_READ_ONLY and is
        // treated as unavailable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * False until the service is bound and while no playlist is set. Otherwise Playlist.isSameAs
     * decides whether the playlists match, not object identity.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) &&
                (playlist != null) &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Brings the title, elapsed time, polling and buttons in line with the service, but only when
     * the service plays this playlist. For another playlist nothing is touched, and the controls
     * keep what they last showed.
     */
    private void refreshPlaybackState() {
        if (audioService == null) {
            return;
        }

        // Only show playback state if it's for this playlist
        if (isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // A null trackTitleView also marks that the title needs reloading. playTrack and
                // onStop clear it, so the now-playing text is fetched only then, and setTrackTitle
                // looks the view up again.
                if (trackTitleView == null) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }

                int seekPosition = audioService.getCurrentPosition();
                String positionStr = "0:00";
                if (seekPosition != -1) {
                    positionStr = TimeFormatter.format(seekPosition);
                }
                setTimeText(positionStr);

                // Removing before posting keeps a single polling chain even when this runs
                // repeatedly, for example on every Playing broadcast.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Scrolls to the index saved by saveScrollPosition in this activity's own preferences, or to
     * the top when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored. RecyclerView.NO_POSITION, meaning no row is
            // fully visible, is saved as 0. The playback state name and current track index are
            // written next to it.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Asks the playlist manager service to load the stored playlist file; maxAgeMillis is passed
     * through unchanged, and the usual value is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms.
     * PlaylistManagerReceiver handles the replies.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent broadcastIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.class);
        broadcastIntent
                .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614009767_b3ca27f81e_playlist.json");
        broadcastIntent
                .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillis);
        startService(broadcastIntent);
    }

    private void requestPlaylistSave() {
        Intent broadcastIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.class);
        broadcastIntent
                .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614009767_b3ca27f81e_playlist.json");

        // The playlist travels through the manager's static slot, so it is put there before the
        // service is started to read it.
        Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(broadcastIntent);
    }

    /**
     * Rebuilds the playlist through the manager service from the resource arrays. A playlist built
     * without loading the arrays, carrying the folder, source, modes and owner class, goes into
     * the manager's slot first. The array ids and the save-after-expanding flag then go into the
     * intent. The EXPANDED or ERROR_EXPANDING broadcast, or onStop, hides the spinner shown here.
     */
    private void expandPlaylist() {
        Intent broadcastIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009767_b3ca27f81e/radio_playlist_123";
        builder.source = PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.setCurrentPlaylist(builder.build());

        broadcastIntent
                .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Shoutcastradio_1614009767_b3ca27f81e_track_files);
        broadcastIntent
                .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Shoutcastradio_1614009767_b3ca27f81e_track_titles);
        broadcastIntent
                .putExtra(
                        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Shoutcastradio_1614009767_b3ca27f81e_track_descriptions);
        broadcastIntent
                .putExtra(
                        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Shoutcastradio_1614009767_b3ca27f81e_track_types);
        broadcastIntent
                .putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614009767_b3ca27f81e_playlist.json");
        broadcastIntent
                .putExtra(
                        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                        true);
        startService(broadcastIntent);

        showRefreshAction();
    }

    /**
     * Creates the adapter on first use and afterwards swaps the playlist into it. It then restores
     * the scroll position and runs any pending autoplay once the service is bound.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614009767_b3ca27f81e));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if ((playlist != null) && (audioService != null)) {
            boolean isSamePlaylist = false;

            // Pending autoplay starts only when the service is stopped, or paused on a different
            // playlist. A paused track of this playlist, or anything playing, keeps running, yet
            // autoPlayTrack is consumed either way.
            if (autoPlayTrack >= 0) {
                isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) ||
                        ((audioService.isPaused()) && !isSamePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playFirstPending) {
                isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) ||
                        ((audioService.isPaused()) && !isSamePlaylist)) {
                    playTrack(0);
                }
            } else {
                // Nothing is pending, so it returns early. Without a playlist or a bound service,
                // the pending values stay for onServiceConnected.
                return;
            }

            playFirstPending = false;
        }
    }

    /**
     * First step of setting a system sound when canWriteSettings is false: a dialog explains the
     * need, then the system write-settings screen for this app opens. onActivityResult finishes
     * the pending request under MODIFY_AUDIO_SETTINGS_REQUEST_CODE.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;

        showChoiceDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri
                                        .parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent,
                                        MODIFY_AUDIO_SETTINGS_REQUEST_CODE);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = REQUEST_CODE_NONE;
                                pendingTrackIndex = NO_TRACK;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = REQUEST_CODE_NONE;
                        pendingTrackIndex = NO_TRACK;
                    }
                });
    }

    /**
     * Final step, after the permissions: checks the request, then hands the item, the playlist's
     * asset folder and the sound type to SetRingtoneService. Each failed check shows a long toast
     * instead: no mounted storage, no playlist, an invalid index, a live stream, or a ringtone on
     * a device without phone service.
     */
    private void setAsSystemSound(int index, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(index)) ? playlist
                        .getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(
                                Shoutcastradio_1614009767_b3ca27f81e.this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(soundType)),
                                duration).show();
                    } else {
                        if (!hasPhoneService() &&
                                (soundType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast
                                    .makeText(
                                            this,
                                            R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(
                                    Shoutcastradio_1614009767_b3ca27f81e.this,
                                    SetRingtoneService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.assetFolder);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);
                            startService(intent);
                        }
                    }
                } else {
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(Shoutcastradio_1614009767_b3ca27f81e.this,
                            R.string.error_could_not_get_selected_item,
                            duration).show();
                }
            } else {
                int duration = Toast.LENGTH_LONG;
                Toast.makeText(Shoutcastradio_1614009767_b3ca27f81e.this,
                        R.string.error_no_playlist, duration).show();
            }
        } else {
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(
                    Shoutcastradio_1614009767_b3ca27f81e.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)), duration).show();
        }
    }

    /**
     * Applies a shuffle mode to this screen's playlist and to the service's playlist, which may be
     * a different object, then stores the mode name under PLAYLIST_MODE in the shared audio
     * preferences. A null or empty toastText applies the mode silently, as the options-menu items
     * do.
     */
    private void setPlaylistMode(ShuffleMode mode, String toastText) {
        ShuffleMode playlistShuffleMode = mode;

        if (playlist != null) {
            playlist.shuffleMode = playlistShuffleMode;
        }

        Playlist servicePlaylist = (audioService != null) ?
                audioService.getPlaylist() :
                null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = playlistShuffleMode;
        }

        SharedPreferences preferences = getActivityPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        playlistShuffleMode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern for the repeat mode: the service is told through setRepeatMode, the local
     * playlist is updated, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        RepeatMode playlistRepeatMode = mode;

        if (audioService != null) {
            audioService.setRepeatMode(playlistRepeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = playlistRepeatMode;
        }

        SharedPreferences preferences = getActivityPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        playlistRepeatMode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    private void showChoiceDialog(String messageText,
                                  DialogInterface.OnClickListener onClickListener,
                                  DialogInterface.OnCancelListener onCancelListener) {
        // The callers' click listeners branch on the which value and treat anything but
        // BUTTON_POSITIVE as a refusal. The cancel listener covers other ways of dismissing the
        // dialog; both reset the pending request.
        new AlertDialog.Builder(
                Shoutcastradio_1614009767_b3ca27f81e.this).setMessage(messageText)
                .a(onClickListener).b(onClickListener).setOnCancelListener(
                        onCancelListener).create().show();
    }

    /**
     * If the menu is not built yet, the request is remembered in progressWhenReady and carried out
     * by onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        boolean startLater;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startLater = false;
        } else {
            startLater = true;
        }
        progressWhenReady = startLater;
    }

    private void hideRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        progressWhenReady = false;
    }

    /**
     * One Toast is reused, so repeated taps on shuffle or repeat replace its text rather than
     * queueing several toasts. Null or empty messages are ignored.
     */
    private void showToast(final String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                int duration = Toast.LENGTH_SHORT;
                toast = Toast.makeText(Shoutcastradio_1614009767_b3ca27f81e.this, "",
                        duration);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Play and pause swap visibility: pause shows only while the service plays this playlist and
     * play shows otherwise, so a service playing another screen's list still shows play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = (playing && isPlayingThisPlaylist());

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
     * Shared preferences file for the shuffle and repeat settings, separate from the per-activity
     * file that holds the scroll position.
     */
    private SharedPreferences getActivityPreferences() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Picks the current shuffle mode: the local playlist's, else the service's, else SEQUENTIAL
     * when neither exists.
     */
    private ShuffleMode getPlaylistMode() {
        ShuffleMode playlistShuffleMode = null;

        if (playlistShuffleMode == null) {
            if (playlist != null) {
                playlistShuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playlistShuffleMode = audioService.getShuffleMode();
            } else {
                playlistShuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistShuffleMode;
    }

    private void startTimeBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Stopping also forces the time visible, since a blink can end on its hidden phase.
     */
    private void stopTimeBlink() {
        if ((blinkTimer != null) && (timeCurrentView != null)) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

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
     * Hands a newly loaded or expanded playlist to the service while keeping the service's
     * playback position. If the service holds a playlist that differs in content and is not the
     * same playlist, the service is left alone. For the same playlist, the service's current item
     * is located in the new list, and that index and the playback state are copied over before the
     * service gets the new list.
     */
    private void syncServicePlaylist(Playlist incomingPlaylist) {
        if ((audioService != null) && (incomingPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // Compared with the playlist field, which both callers have already set to
                // incomingPlaylist. Equal content skips the index search, and only the playback
                // state is copied.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(incomingPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's index is trusted only when it points at the item the
                    // service reports as current. Example: with index -1 and current item X found
                    // at position 5 of the new list, 5 is used. If both indexOf and indexOfUri
                    // miss, the result is -1, which isValidIndex rejects, so the new list keeps
                    // its own index.
                    if ((index == -1) ||
                            !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = incomingPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = incomingPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (incomingPlaylist.isValidIndex(index)) {
                        incomingPlaylist.setCurrentIndex(index);
                    }
                }
                incomingPlaylist.playbackState = audioService.getPlaybackState();
            }
            // Also reached when the service had no playlist; the new list is then simply
            // installed.
            audioService.setPlaylist(incomingPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Starts the given track. The local current index moves first; then, only if the adapter has
     * an item at that index and the service is bound, the playlist goes to the service and a play
     * intent with TRACK_INDEX is started. Without a service, only the highlighted index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached view makes the next refreshPlaybackState reload the now-playing
            // title for the new track.
            trackTitleView = null;
            // If the connection was lost, the same intent is used to bind again, and
            // onServiceConnected refreshes the controls instead.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackState();
        }
    }

    /**
     * statusText holds the last title shown. The receivers compare it with the no-track text, and
     * it is saved with the instance state.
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

    private void setTimeText(String title) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(title);
        }
    }

    /**
     * Colours the control icons and texts. A theme of -1 means no colour was given: the foreground
     * colour of the theme that toolbar_theme references is used, and if that attribute is unset,
     * toolbarColor keeps its previous value. accentColor is then taken from the same theme through
     * getSecondaryColor, with toolbarColor passed in.
     */
    private void applyThemeColors(int theme) {
        int id;

        id = R.attr.toolbar_theme;
        if (theme == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, id);
            if (themeId != 0) {
                theme = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeId));
                toolbarColor = theme;
            }
        } else {
            toolbarColor = theme;
        }

        accentColor = toolbarColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, id);
        if (themeId != 0) {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), toolbarColor);
        }

        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds the share text for an item: the title with any artist, album and year in parentheses,
     * plus the uri when hasShareableUri is true, all wrapped in the listening_to format. Example:
     * title Song, artist A, no album, year 1999 and a shareable uri u give Song (A, 1999) u.
     */
    private String formatTrackLabel(AudioItem item) {
        String str = "";

        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;

                String artist = item.artist;
                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = true;
                }

                String album = item.album;
                if ((album != null) && (album.length() > 0)) {
                    hasAlbum = true;
                }

                String year = item.year;
                if ((year != null) && (year.length() > 0)) {
                    hasYear = true;
                }

                // The parts join with ", " in artist, album, year order; with only a year the
                // result is, for example, Song (1999).
                if (hasArtist || hasAlbum || hasYear) {
                    str = title + " (";
                    if (hasArtist) {
                        str += artist;
                        if (hasAlbum) {
                            str += ", " + album;
                        }
                        if (hasYear) {
                            str += ", " + year;
                        }
                    } else if (hasAlbum) {
                        str += album;
                        if (hasYear) {
                            str += ", " + year;
                        }
                    } else if (hasYear) {
                        str += year;
                    }
                    str += ")";
                } else {
                    str = title;
                }

                if (item.hasShareableUri()) {
                    if (str.length() > 0) {
                        str += " ";
                    }
                    str += item.uri;
                }
            } else {
                // Without a title, the uri alone is used; with neither, the format gets an empty
                // string.
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    str = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, str);
    }

    /**
     * Fills the dialog fields for one item. With stream info, the stream's song title goes under
     * the item title after a blank line, and a status block lists online state, current and unique
     * listeners, peak, maximum and bitrate, one per line. Null, or the ShoutcastInfo.empty() value
     * compared by reference, gives the title alone. Artist, album and year are always blanked, so
     * onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        if ((info != null) && (info != ShoutcastInfo.empty())) {
            String newline = System.getProperty("line.separator");

            // Example: item title Morning and song title Hymn give Morning, two line separators,
            // then Hymn. An empty song title leaves Morning alone.
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + newline + newline + info.getSongTitle()
                    : item.title;

            // A streamStatus of 0 reads as offline, and any other value as online.
            shoutcastText = new StringBuilder()
                    // status (online/offline)
                    .append(getString(info.streamStatus != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(newline)
                    // current, unique listeners
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)))
                    .append(newline)
                    // peak listeners
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(newline)
                    // maximum listeners
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(newline)
                    // bit rate
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Called when a fetch finishes, possibly off the UI thread, so the dialog work is posted to
     * the handler. Clearing trackInfoTask and trackInfoItem first marks the fetch as done, so the
     * cancel listener and onSaveInstanceState no longer treat it as running.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog (id 3) is removed, not just dismissed, before the info
                    // dialog (id 2) opens with its scroll reset to the top.
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * The menu group ids are the case labels handled by onContextItemSelected, and the item ids
     * carry the track index; for example, group 4 with id 7 shares track 7. An invalid index adds
     * nothing.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both its flag and a phone-capable device. The notification,
            // alarm and share entries depend only on their flags.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, trackIndex, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, trackIndex, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, trackIndex, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, trackIndex, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void onTrackClick(int trackIndex) {
        // A negative index is ignored.
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        getEventName();
        getString(R.string.Shoutcastradio_1614009767_b3ca27f81e_activity_title);
    }

    @Override
    public final String[] getActivityClassNames() {
        int id = R.array.activity_000_classes;
        return getResources().getStringArray(id);
    }

    @Override
    protected final void applyToolbarColors(int toolbar_color, int accent_color) {
        int layoutId;
        // A toolbar colour of -1 leaves the controls background as it was; any other value is
        // stored and painted. accent_color then goes to applyThemeColors, where -1 again means
        // taking the colour from the theme.
        if (toolbar_color != -1) {
            backgroundColor = toolbar_color;
            layoutId = R.id.music_controls;
            LinearLayout musicControls = (LinearLayout) findViewById(layoutId);
            if (musicControls != null) {
                musicControls.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColors(accent_color);
    }

    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1614009767_b3ca27f81e_activity_title);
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
     * Return from the write-settings screen: if access is now granted and a request is pending, it
     * moves on to the storage permission step; if not, the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MODIFY_AUDIO_SETTINGS_REQUEST_CODE:
                if (canWriteSettings()) {
                    if ((pendingRequestType != REQUEST_CODE_NONE) &&
                            (pendingTrackIndex != NO_TRACK)) {
                        ensureStoragePermission(pendingRequestType,
                                pendingTrackIndex);
                    }
                } else {
                    pendingRequestType = REQUEST_CODE_NONE;
                    pendingTrackIndex = NO_TRACK;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Control buttons. Play hands this playlist to the service and plays its current index, while
     * pause and stop are forwarded to the service. Previous and next go to the service when it
     * plays this playlist; otherwise they only move the local current index and redraw, without
     * starting playback.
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
                    // Without a playlist, the request asks for index 0.
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1614009767_b3ca27f81e_activity_title);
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(
                                (Shoutcastradio_1614009767_b3ca27f81e.this),
                                R.string.error_no_playlist, duration)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(
                                (Shoutcastradio_1614009767_b3ca27f81e.this),
                                R.string.error_no_playlist, duration)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, with a
                // toast naming the new mode.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist,
                // the cycle starts from OFF.
                switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids hold the track index set in onCreateTrackContextMenu, and -1 goes to the
     * superclass. Groups 1 to 3 set system sounds through the write-settings and storage steps, 4
     * shares, 6 shows track info, and 11 to 19 handle caching and playback of one track.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(REQUEST_CODE_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(REQUEST_CODE_RINGTONE,
                                index);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(
                                REQUEST_CODE_NOTIFICATION_SOUND, index);
                    } else {
                        requestWriteSettingsPermission(
                                REQUEST_CODE_NOTIFICATION_SOUND, index);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(REQUEST_CODE_ALARM_SOUND, index);
                    } else {
                        requestWriteSettingsPermission(REQUEST_CODE_ALARM_SOUND,
                                index);
                    }
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String message = formatTrackLabel(audioItem);
                            // An empty label falls back to the listening_to text built from
                            // TrackLabels.
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to,
                                        TrackLabels.getLabel(this, labelId));
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            int duration = Toast.LENGTH_LONG;
                            Toast.makeText((this),
                                    R.string.error_could_not_get_selected_item,
                                    duration).show();
                        }
                    } else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText((this), R.string.error_no_playlist,
                                duration).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            // Download, then play: a play intent for AudioService is wrapped in a PendingIntent
            // and handed to the cache download as its follow-up. Only a downloadable item that is
            // not a live stream qualifies.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if ((audioItem != null) && audioItem.isDownloadable() &&
                            !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh IdGenerator number as its request code.
                        // The system hands back an existing PendingIntent for an equal request
                        // code and a matching intent, so distinct codes keep two queued downloads
                        // from sharing one follow-up.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;

                        Intent playIntent = new Intent(
                                "com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.getActionPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }

                        // The play intent also carries a second PendingIntent, holding the
                        // manager's load request for this screen's playlist file, next to the
                        // playlist id and the manager's action prefix.
                        Intent loadIntent = Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1614009767_b3ca27f81e_playlist.json");
                        playIntent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this,
                                        IdGenerator.next(), loadIntent, 0));

                        PendingIntent followUpAction = PendingIntent
                                .getService(this, requestCode,
                                        playIntent, 0);

                        if (followUpAction != null) {
                            // With a bound cache service the call goes to it directly; otherwise
                            // the DOWNLOAD action is sent to AudioCacheService by intent, with the
                            // same uri, autoplay flag and follow-up.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false,
                                        true, followUpAction);
                            } else {
                                Intent intent = new Intent(
                                        "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                        audioItem.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                                        true);
                                intent.putExtra(
                                        "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                                        followUpAction);
                                this.startService(intent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1614009767_b3ca27f81e_activity_title);
                        } else {
                            int duration = Toast.LENGTH_LONG;
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    duration).show();
                        }
                    }
                }
                break;

            // Download only, with autoplay off, under the same rule: downloadable and not a live
            // stream.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if ((audioItem != null) && audioItem.isDownloadable() &&
                            !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                    audioItem.uri);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;

            // Cancelling needs a bound cache service; without one the request is ignored.
            case 13:
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Groups 14 and 15 both play the track.
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getString(R.string.Shoutcastradio_1614009767_b3ca27f81e_activity_title);
                break;

            // Pause (group 16) and stop (group 17) act only when the chosen row is the current
            // track of the playlist the service is playing. Picks on any other row are ignored.
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isSamePlaylist = playlist.isSameAs(audioService
                                .getPlaylist());
                        if (isSamePlaylist && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isSamePlaylist = playlist.isSameAs(audioService
                                .getPlaylist());
                        if (isSamePlaylist && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            // Group 18 rewinds. For the current track of the playing playlist, playback stops and
            // the cached progress is set to 0; for any other row only the progress is reset, which
            // needs the cache service. The list redraws when either happened.
            case 18:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isSamePlaylist = playlist.isSameAs(audioService
                                .getPlaylist());
                        boolean isPlaying = false;
                        if (isSamePlaylist && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            isPlaying = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            isPlaying = true;
                        }

                        if (isPlaying) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            // Deletes the cached copy, directly or through the DELETE intent when the cache
            // service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                    audioItem.uri);
                            this.startService(intent);
                        }
                    }
                }
                break;

            // Track info: the item is remembered and the progress dialog is shown; onPrepareDialog
            // for id 3 starts the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Builds the controls and the list, restores the saved dialog and menu state, then gets the
     * playlist. If the manager is already loading or expanding, its broadcast will deliver the
     * list. An expandable playlist is requested through requestPlaylistLoad; otherwise the list is
     * built right here from the four resource arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        int titleResId = R.string.Shoutcastradio_1614009767_b3ca27f81e_activity_title;
        setActivityTitle(titleResId);

        // The controls area is a ViewStub replaced by the radio_controls layout; if inflation
        // yields nothing, the stub is hidden.
        ViewStub musicControlsStub =
                (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated view under the stub's id, so the later music_controls
            // lookups find the inflated layout.
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        int id;

        // Play, pause and stop report to onClick; the null checks allow a layout that lacks one of
        // the buttons.
        if (playButton == null) {
            id = R.id.play;
            playButton = (ImageButton) findViewById(id);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            id = R.id.pause;
            pauseButton = (ImageButton) findViewById(id);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            id = R.id.stop;
            stopButton = (ImageButton) findViewById(id);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        boolean restoredTrackInfo = false;
        id = R.id.recycler;
        recyclerView = (RecyclerView) findViewById(id);
        // recyclerView must exist: it is used here and in the receivers without a check.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (labelId == -1) {
            labelId = TrackLabels.getDefaultIndex(this);
        }

        // After recreation, the dialog texts, lastBadHtml, the title and the menu flags come back
        // from the bundle. restoredTrackInfo records that a track info fetch was under way.
        if (savedInstanceState != null) {
            boolean b;
            b = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = b;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoredTrackInfo = true;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The launch intent's autoplay index is read only on a fresh start, so a rotation does not
        // play the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstPending = false;

        // While the manager is busy, no new request is sent. On a fresh start, the expandable flag
        // and the refresh item are recomputed from the arrays; after recreation, the restored
        // values are kept. The spinner is shown only during an expansion.
        if (Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                int trackTypesRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_types;
                int trackFilesRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_files;
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, trackTypesRes,
                        trackFilesRes);
            }
            if (Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        } else {
            int trackTypesRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_types;
            int trackFilesRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_files;
            playlistExpandable = Playlist.isExpandable(this, trackTypesRes,
                    trackFilesRes);

            if (playlistExpandable) {
                needRefreshAction = true;
                // The stored playlist may be up to one day old, 1000 * 60 * 60 * 24 = 86,400,000
                // ms. 0 is passed instead while the track info dialog is showing or a fetch was
                // restored.
                long maxAge = (!showingTrackInfo && !restoredTrackInfo) ?
                        (1000L * 60 * 60 * 24) :
                        0L;
                requestPlaylistLoad(maxAge);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009767_b3ca27f81e/radio_playlist_123";

                int playlistFilesRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_files;
                int playlistTitlesRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_titles;
                int playlistDescriptionsRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_descriptions;
                int playlistTypesRes = R.array.Shoutcastradio_1614009767_b3ca27f81e_track_types;
                // A playlist that cannot be expanded is built at once from the file, title,
                // description and type arrays under the fixed asset folder, with the mode from
                // getPlaylistMode and repeat OFF.
                PlaylistBuilder trackBuilder = builder.loadFromResources(
                        this, playlistFilesRes, playlistTitlesRes,
                        playlistDescriptionsRes, playlistTypesRes);
                trackBuilder.source = PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getPlaylistMode();
                trackBuilder.repeatMode = RepeatMode.OFF;
                trackBuilder.ownerClassName = this.getClass().getName();
                playlist = trackBuilder.build();

                refreshPlaylistView();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs: id 2 is the track info dialog and id 3 the indeterminate progress shown
     * while info is fetched. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        int resId = 0;

        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its text and scroll views.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.a();
                builder.setView(trackInfoView);

                DialogInterface.OnClickListener clickListener;
                // Both this click listener and the cancel listener below clear showingTrackInfo,
                // so a dismissed dialog is not shown again after recreation.
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                };
                builder.a(clickListener);

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };
                builder.setOnCancelListener(cancelListener);
                dialog = builder.create();
                break;

            case 3:
                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                resId = R.string.getting_track_info;
                String msg = getString(resId);
                progressDialog.setMessage(msg);
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and removes the dialog, so a
                // later request builds a new one. With no task running, the cancel has no further
                // effect.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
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
     * Fills a managed dialog each time it is shown. For id 2, the text fields are copied into the
     * inflated view; for id 3, the fetch for trackInfoItem starts, chosen by the item's type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        int tvId = 0;
        int viewId = 0;

        switch (id) {
            case 2:
                // Nothing is filled when the dialog is not meant to be visible or its view was
                // never inflated.
                if (!showingTrackInfo || (trackInfoView == null)) {
                    return;
                }

                TextView textView;

                tvId = R.id.title_text;
                textView = (TextView) trackInfoView.findViewById(tvId);
                if (textView != null) {
                    String text = null;
                    // An empty title shows the track_has_no_title text instead.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        text = trackInfoTitle;
                    } else {
                        int resId = R.string.track_has_no_title;
                        text = getString(resId);
                    }
                    textView.setText(text);
                }

                View separatorView = null;
                tvId = R.id.artist_heading;
                viewId = R.id.artist_line;
                separatorView = trackInfoView.findViewById(tvId);
                View separatorView2 = trackInfoView.findViewById(viewId);
                int textId = R.id.artist_text;
                textView = (TextView) trackInfoView.findViewById(textId);
                // Each optional section, made of a heading, a separator line and a text, is shown
                // only when its text is non-empty and set to GONE otherwise. The same pattern
                // repeats for album, year, stream info and description.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tvId = R.id.album_heading;
                viewId = R.id.album_line;
                separatorView = trackInfoView.findViewById(tvId);
                separatorView2 = trackInfoView.findViewById(viewId);
                textId = R.id.album_text;
                textView = (TextView) trackInfoView.findViewById(textId);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tvId = R.id.year_heading;
                viewId = R.id.year_line;
                separatorView = trackInfoView.findViewById(tvId);
                separatorView2 = trackInfoView.findViewById(viewId);
                textId = R.id.year_text;
                textView = (TextView) trackInfoView.findViewById(textId);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tvId = R.id.shoutcast_heading;
                viewId = R.id.shoutcast_line;
                separatorView = trackInfoView.findViewById(tvId);
                separatorView2 = trackInfoView.findViewById(viewId);
                textId = R.id.shoutcast_text;
                textView = (TextView) trackInfoView.findViewById(textId);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tvId = R.id.description_heading;
                viewId = R.id.description_line;
                separatorView = trackInfoView.findViewById(tvId);
                separatorView2 = trackInfoView.findViewById(viewId);
                textId = R.id.description_text;
                textView = (TextView) trackInfoView.findViewById(textId);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        viewId = R.id.scrollview;
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(viewId);
                        if (scrollView != null) {
                            // The saved scroll offset is applied in a posted runnable, after the
                            // newly set description has been laid out, so the offset can reach
                            // into it.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (separatorView2 != null) {
                        separatorView2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live stream: a stream info task starts unless the uri equals
                        // lastBadHtml, in which case the dialog opens at once with empty stream
                        // info.
                        if (differsFromLastHtml(item.uri)) {
                            trackInfoItem = item;
                            Shoutcastradio_1614009767_b3ca27f81e_StreamInfoListener listener =
                                    new Shoutcastradio_1614009767_b3ca27f81e_StreamInfoListener(this, item);
                            StreamInfoTask infoTask = new StreamInfoTask(listener);
                            trackInfoTask = infoTask;
                            infoTask.execute(new String[]{ item.uri });
                            return;
                        }
                        showTrackInfo(item, ShoutcastInfo.empty());
                        return;
                    }
                    trackInfoItem = item;
                    Shoutcastradio_1614009767_b3ca27f81e_TrackInfoReceiver listener =
                            new Shoutcastradio_1614009767_b3ca27f81e_TrackInfoReceiver(this, item);
                    // Asset item: the file is opened from the asset folder, which is the
                    // playlist's or, with no playlist, the fixed default; for example, folder F
                    // and uri a.mp3 give F/a.mp3. An empty folder leaves the uri alone.
                    if (item.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(listener);
                        trackInfoTask = infoTask;
                        try {
                            String url = item.uri;
                            String assetFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009767_b3ca27f81e/radio_playlist_123";
                            String path = ((assetFolder != null) && !"".equals(assetFolder))
                                    ? assetFolder + "/" + url
                                    : url;
                            infoTask.execute(new AssetFileDescriptor[]{ this.getAssets().openFd(path) });
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614009767_b3ca27f81e_TrackInfoWithoutTags(this, item));
                            }
                            return;
                        }
                    }
                    // Any other item is fetched remotely from its uri.
                    RemoteInfoTask infoTask = new RemoteInfoTask(listener);
                    trackInfoTask = infoTask;
                    infoTask.execute(new String[]{ item.uri });
                    return;
                }
                // No item to fetch: a failure toast is posted instead.
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614009767_b3ca27f81e_TrackInfoFailedToast(this));
                }
                break;

            default:
                break;
        }
    }

    /**
     * share becomes an always-visible action with its icon, or is removed when sharing is off.
     * refresh stays only when needRefreshAction is set, and a spinner request made before the menu
     * existed is carried out here.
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
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch so its result does not reach a destroyed activity, and drops
     * the service reference.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // goto_current_track always answers with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            // Refresh saves the scroll position first, so refreshPlaylistView can restore it when
            // the expanded list arrives.
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614009767_b3ca27f81e_activity_title);
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;

            case R.id.share:
                String message = "";
                // The share text prefers the service's now-playing text, unless that is the
                // no-track text, plus the current item's uri when it is shareable. Without a
                // current service track it uses the label of the playlist's current item, and as a
                // last resort the TrackLabels text.
                if ((audioService != null) && audioService.hasCurrentTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0) &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if ((audioItem != null) && audioItem.hasShareableUri()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                } else if ((playlist != null) &&
                        (playlist.getCurrentIndex() != -1)) {
                    message = formatTrackLabel(playlist.getCurrentItem());
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, labelId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);
                break;

            // The shuffle items apply the mode but leave result false, so the superclass also
            // receives them.
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            default:
                result = false;
                break;
        }

        // The superclass is consulted only when result is false.
        return (result || super.onOptionsItemSelected(item));
    }

    /**
     * The scroll position and the playback snapshot are stored each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Permission answer for a sound request: the request code is the sound type from
     * ensureStoragePermission, and the pending track index names the track. A denied or empty
     * result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_RINGTONE: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSystemSound(pendingTrackIndex,
                            RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_CODE_NOTIFICATION_SOUND: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSystemSound(pendingTrackIndex,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_CODE_ALARM_SOUND: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSystemSound(pendingTrackIndex,
                            RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }

        // The pending values are cleared for every request code, granted or not.
        pendingRequestType = REQUEST_CODE_NONE;
        pendingTrackIndex = NO_TRACK;
    }

    /**
     * Coming back from the background with an expandable playlist: status EXPANDED runs a new
     * expansion, and SAVED reloads the stored file with the one-day maximum age. Other states are
     * left alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(1000L * 60 * 60 * 24);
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
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info dialog state. The scroll offset is read from the live view and written
     * only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Refreshes the player-type preference, binds the audio service unless a bind is done or
     * pending, and registers each of the three local receivers once; onStop releases all of them.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            // The bind intent uses the START action with the player-type extra; BIND_AUTO_CREATE
            // creates the service if it is not running.
            audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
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

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009767_b3ca27f81e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes the controls now in case the service is already bound; otherwise
        // onServiceConnected does it.
        refreshPlaybackState();
    }

    /**
     * The reverse of onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache pass, unbinds, unregisters the receivers, stops blinking and
     * polling, and forgets cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1614009767_b3ca27f81e_PlaylistManager.isSavingOrExpanding(this)) {
            requestPlaylistSave();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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
        stopTimeBlink();
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Nulling these forces new lookups next time, and a null trackTitleView also makes
        // refreshPlaybackState reload the title.
        trackTitleView = null;
        seekBar = null;

        // Collapses the spinner and drops any pending spinner request.
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
