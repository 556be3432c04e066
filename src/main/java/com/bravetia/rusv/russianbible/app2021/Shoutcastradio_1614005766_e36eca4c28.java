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
 * One listener serves the transport buttons (onClick) and the track list adapter. The adapter
 * calls back with a row index on tap (onTrackClick) and when building a row's context menu
 * (onCreateTrackContextMenu); that index is the position in the current playlist.
 */
public class Shoutcastradio_1614005766_e36eca4c28 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    // Keeps cache entries in line with the playlist and the current playback state.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Activity whose playlist, audio service and cache service the task reads from its
         * background thread. doInBackground dereferences it with no null check, so it has to be
         * assigned before execute is called.
         */
        Shoutcastradio_1614005766_e36eca4c28 owner;

        /**
         * Walks the playlist and brings each cached entry's flags in line with the disk and the
         * player, returning true when it wrote any change. With the audio service present it also
         * marks the current row PLAYING, STREAMING or PAUSED and moves stale playing rows to
         * STOPPED; without the service only the downloaded flag is reconciled. Returns false when
         * the playlist or the cache service is missing.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            Playlist ownerPlaylist = this.owner.playlist;
            boolean changed = false;
            if (ownerPlaylist != null && this.owner.cacheService != null) {
                // Both settings are read once per run, so a change made during the walk takes
                // effect on the next run.
                boolean enabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (this.owner.audioService != null) {
                    // Playback state only applies to rows when the service is playing this very
                    // playlist. Otherwise each row is compared with AudioItem.empty(), and the
                    // usePlaying guards below keep any row from being marked as playing.
                    boolean usePlaying = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
                    AudioItem currentItem = usePlaying ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.owner.playlist.size();
                    changed = false;
                    // isCancelled is checked on every item, so cancel(true) from onStop ends the
                    // walk at the next row instead of finishing the list.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlaying = item.isSameAs(currentItem);
                            if (this.owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.owner.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // A downloaded flag survives only while caching is enabled and
                                    // the file is still on disk. For example, turning the cache
                                    // off clears the flag on each downloaded entry even though the
                                    // files remain.
                                    if (!(enabled && this.owner.cachedFileExists(cacheItem.fileName))) {
                                        this.owner.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enabled && this.owner.cachedFileExists(cacheItem.fileName)) {
                                        this.owner.cacheService.setDownloaded(uri, true);
                                    } else {
                                        this.owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state comes from the entry fetched at the top of this
                                // iteration, so it is the value read before the writes above.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading only when auto-download is on,
                                // and not for live streams or items that can't be downloaded.
                                // Starting a download does not set changed, so the list isn't
                                // redrawn for it.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.owner.cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!usePlaying || !isPlaying)) {
                                    this.owner.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row takes its state from the service: STREAMING or
                            // PLAYING while playing, PAUSED when paused. When the service is
                            // stopped the row's state is left as it was.
                            if (usePlaying && isPlaying) {
                                if (this.owner.audioService.isPlaying()) {
                                    this.owner.cacheService.setState(uri, this.owner.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    changed = true;
                                } else if (this.owner.audioService.isPaused()) {
                                    this.owner.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = this.owner.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (this.owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.owner.cacheService.getItem(uri);
                                // Same downloaded-flag reconciliation as above but with no
                                // playback states; continue skips the change mark when the entry
                                // is already consistent.
                                if (cacheItem.downloaded) {
                                    if (enabled && this.owner.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.owner.cacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (enabled && this.owner.cachedFileExists(cacheItem.fileName)) {
                                        this.owner.cacheService.setDownloaded(uri, true);
                                    } else {
                                        this.owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.owner.playlist != null) {
                AudioCacheService audioCacheService = this.owner.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Runs on the UI thread. The whole adapter is refreshed, and only when the walk wrote
            // something and wasn't cancelled, so idle runs don't redraw the list.
            if (!isCancelled() && changed && this.owner.trackList != null) {
                RecyclerView.Adapter adapter = this.owner.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Turns the audio service's local broadcasts into UI updates. State changes drive the buttons,
     * title and time blink; position updates drive the seek bar and elapsed time; error broadcasts
     * replace the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is dropped while the service works on a different playlist, so
            // another screen's playback doesn't show up here.
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold an exact PlaybackState constant name. Enum.valueOf
                // throws on a null or unknown name, and that exception would escape onReceive.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing: the title comes from the service, the pause button is shown at
                    // once, and the time and seek bar restart at 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updateControlButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updateControlButtons(false);
                        stopTimeBlink();
                        // On stop the title is blanked, unless it is the "no track" text, which is
                        // kept.
                        if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackState restarts the one-second progress ticker; the blink
                        // is stopped so the time stays visible.
                        refreshPlaybackState();
                        updateControlButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        updateControlButtons(false);
                        // Paused: the play button returns and the elapsed time blinks until the
                        // next state change.
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                // trackList is assigned in onCreate, which runs before onStart registers this
                // receiver. Redrawing all rows lets each one pick up the new state.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra serves as both the seek bar progress and the elapsed
                    // time, so the two stay in the same units; a missing extra reads as 0.
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setElapsedText(formatPosition(seekPosition));
                    return;
                }
                int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                setElapsedText(formatPosition(seekPosition));
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the "no track" string. Non-empty text is blanked
                // when the service is stopped and the title already shows something other than "no
                // track", so a stopped player doesn't display a track name.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTitleText(text);
                return;
            }
            // Of the remaining actions only ERROR changes the screen: its message, when present,
            // replaces the title. TRACK_CHANGED and unknown actions do nothing here.
            if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String errMsg = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errMsg != null) {
                    setTitleText(errMsg);
                }
            }
        }
    }

    /**
     * Receives the playlist manager's results. A loaded or expanded playlist replaces the current
     * one and is handed to the service, a failed load falls back to expanding from resources, and
     * an expand error stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when the service has no
                // playlist or holds one that is the same as the old one here, so the service is
                // switched to the new list only when it was idle or already on this screen's list.
                boolean usePlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // Repeat is reset to OFF on load. The shuffle mode is taken from the old playlist
                // (or the service, or SEQUENTIAL), so a user's shuffle choice survives the reload.
                Playlist.RepeatMode rpt = defaultRepeatMode();
                Playlist.ShuffleMode order = getPlayOrder();
                Playlist pl2 = Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.getCurrentPlaylist();
                if (pl2 != null) {
                    playlist = pl2;
                    playlist.repeatMode = rpt;
                    playlist.shuffleMode = order;
                    // attachPlaylistToService carries the service's current track index and
                    // playback state into the new object before the list is redrawn.
                    attachPlaylistToService(playlist);
                    refreshTrackList();
                    // The loaded playlist, with the modes just applied, is written straight back
                    // to the JSON file.
                    savePlaylistFile();
                    if (usePlaying) {
                        audioService.setPlaylist(playlist);
                        // The same player type value, 3, is set everywhere this activity hands a
                        // playlist to the service.
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    // Restarts the pause blink when the service is paused on this playlist,
                    // matching what onServiceConnected does after binding.
                    if (audioService != null && isPlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When loading reports failure, the playlist is rebuilt from the resource arrays
                // through the manager instead.
                expandPlaylist();
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED, with two differences. Nothing is saved here,
                // because expandPlaylist already asks the manager to save after expanding. The
                // spinner is stopped even when no playlist came back.
                boolean usePlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode rpt = defaultRepeatMode();
                Playlist.ShuffleMode order = getPlayOrder();
                Playlist pl2 = Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.getCurrentPlaylist();
                if (pl2 != null) {
                    playlist = pl2;
                    playlist.repeatMode = rpt;
                    playlist.shuffleMode = order;
                    attachPlaylistToService(playlist);
                    refreshTrackList();
                    if (usePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshSpin();
                return;
            }
            if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant, because valueOf throws
                // otherwise. Only ERROR_EXPANDING has an effect: it stops the spinner started by
                // expandPlaylist.
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus pls = PlaylistStatus.valueOf(status);
                    switch (pls) {
                        case ERROR_EXPANDING:
                            stopRefreshSpin();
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
            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    private static boolean verbose = true;
    /**
     * Shared by all instances; shouldShowAds asks it whether ads are enabled.
     */
    private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();
    private int headerColor;
    /**
     * Last text put on the title view. It is saved to and restored from instance state under
     * StatusText, and compared with the "no track" string when deciding whether to blank the
     * title.
     */
    private String trackTitleText;
    /**
     * Set when the playback service connects and cleared in onDestroy.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Set when cacheConnection connects. Code paths that find it null send intents to
     * AudioCacheService instead.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background cache sync task; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Contents and scroll position of the track info dialog (id 2). They are kept in fields so
     * onPrepareDialog can refill the dialog and instance state can carry them across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info dialog is being prepared. It is set before showDialog(3), parcelled into
     * instance state, and cleared once the info is shown or the progress dialog is cancelled.
     */
    AudioItem pendingItem;
    /**
     * Running info lookup; it is cancelled when the progress dialog is cancelled or the activity
     * is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Saved to and restored from instance state. isNewErrorHtml treats a URI equal to it as not
     * new, which sends that live stream straight to an info dialog with no lookup.
     */
    volatile String lastErrorHtml;
    /**
     * True when the playlist comes from the playlist manager rather than being built in place. It
     * decides whether onRestart and onStop talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next playlist attach starts track 0; it is cleared once acted on.
     */
    private boolean autoPlayPending;
    private boolean retainingConfig;
    protected RecyclerView trackList;
    protected LinearLayoutManager trackLayoutManager;
    private MenuItem refreshMenuItem;
    /**
     * True while a spinner start is owed to a menu item that doesn't exist yet;
     * onCreateOptionsMenu starts the spinner once the item is created.
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open. Closing or cancelling the dialog clears it, and it
     * decides whether onPrepareDialog fills the view.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private PlaylistLoader trackInfoDialog;
    /**
     * Looked up only in resetSeekBar and dropped in onStop. While it is null, position updates
     * change only the elapsed text.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Stays -1 until onCreate picks the default from TrackLabels; used for the fallback share
     * label.
     */
    int themeIndex = -1;
    /**
     * Pending set-as-sound request: type 1 is ringtone, 2 notification, 3 alarm, and -1 none. The
     * type doubles as the permission request code, so onRequestPermissionsResult can tell the
     * three apart; pendingTrackIndex holds the playlist row.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the controls, replaced by applyToolbarTheme from the toolbar theme; secondaryColor
     * is derived from it.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true from connection until onStop. bindRequested keeps onStart and playTrack
     * from binding a second time while a connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the matching context-menu entries and their handlers in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareVisible = true;
    /**
     * Visibility to apply on the next blink tick; each tick flips it.
     */
    private boolean timeShown = false;
    /**
     * Created on the thread that builds the activity, so posted work runs there; it moves info
     * results onto the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, or -1 for none. It is consumed by
     * onServiceConnected or refreshTrackList, whichever first finds both the playlist and the
     * service present.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder localBinder) {
            // The binder is cast to ServiceBinder. serviceReference.get() can yield null, and the
            // later steps check audioService for that.
            audioService = (AudioService) ((ServiceBinder) localBinder).serviceReference.get();
            serviceBound = true;
            refreshPlaybackState();
            if (audioService != null && isPlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            // Syncs the two playlists. If the service already plays a non-empty list that is the
            // same as this one, the activity adopts the service's object so indexes and state
            // agree. If the service has no list or an empty one, this list is handed over. A
            // different non-empty list is left alone.
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                if (pl != null && pl.size() != 0) {
                    if (playlist.isSameAs(pl)) {
                        playlist = pl;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter pa = (PlaylistAdapter) trackList.getAdapter();
                        if (pa != null) {
                            pa.setPlaylist(pl);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track requested by the launch intent wins over the generic pending autoplay.
                // Both flags are cleared, so autoplay happens once, and only when a playlist
                // exists here and the service came up.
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
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder localBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) localBinder).serviceReference.get();
            cacheBound = true;
            // Selects the shared cache index file, then merges this screen's own cache file into
            // it and loads the result.
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614005766_e36eca4c28_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackInfoDialog = null;
        }
    };
    // Toggles the elapsed time view while playback is paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // With timeShown starting false, the first tick hides the time and sets timeShown, and
            // the next tick shows it again, so the time flashes at the BlinkTimer's rate.
            // stopTimeBlink forces it visible afterwards.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeShown ? View.VISIBLE : View.INVISIBLE);
                timeShown = !timeShown;
            }
        }
    });
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            // Polls the service position once per second, and a position of -1 shows 0:00. The
            // ticker re-posts itself only while the service is playing, so pausing or stopping
            // ends it after the next tick.
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setElapsedText(formatPosition(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setElapsedText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posted on the seek bar when there is one, otherwise on the time view;
                        // onStop removes callbacks only from the time view.
                        seekBar.postDelayed(Shoutcastradio_1614005766_e36eca4c28.this.progressTicker, 1000L);
                    }
                    return;
                }
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    setElapsedText(formatPosition(pos));
                } else {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(Shoutcastradio_1614005766_e36eca4c28.this.progressTicker, 1000L);
                }
            }
        }
    };

    /**
     * Static entry point the stream info listener classes use to hand results back to the
     * activity.
     */
    static void showStreamInfo(Shoutcastradio_1614005766_e36eca4c28 activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    private void savePlaylistFile() {
        // The playlist is published through the manager's static setter before the service starts,
        // so the SAVE intent only carries the file name.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005766_e36eca4c28_playlist.json");
        Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    private boolean isNewErrorHtml(String html) {
        // True for any non-null string that differs from lastErrorHtml; null is never new.
        return html != null && !html.equals(this.lastErrorHtml);
    }

    private boolean cachedFileExists(String path) {
        // False when the cache service is missing or the name is null or empty; otherwise the name
        // is resolved through the cache service and checked on disk.
        return this.cacheService != null && path != null && path.length() > 0 && new File(this.cacheService.getFilePath(path)).exists();
    }

    /**
     * Hands a loaded playlist to the service without losing the track it is on. When the service's
     * list differs from this screen's but is the same playlist as the loaded one, the current
     * track is located in the loaded list. The service list's own index is used if its item still
     * matches; otherwise the loaded list is searched by item, then by URI. Example: the service is
     * on X at index 4 and the loaded list has X at 2, so index 2 is set. Unrelated lists are not
     * attached.
     */
    private void attachPlaylistToService(Playlist loaded) {
        if (this.audioService != null && loaded != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.ensureInitialized();
                if (!current.isEqualTo((Object) this.playlist)) {
                    // The service is on some other playlist; returning here leaves its playback
                    // untouched.
                    if (!current.isSameAs(loaded)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service list's index is reused on the loaded list only while it still
                    // points at the current item; otherwise the loaded list is searched.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = loaded.indexOf(item);
                            if (index == -1) {
                                index = loaded.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the loaded list's current index as
                    // it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state, so rows and buttons drawn from the loaded
                // list show it.
                loaded.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(loaded);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Writes the shuffle mode to both this playlist and the service's, then stores its enum name
     * under PLAYLIST_MODE. The toast is optional and skipped for null or empty text.
     */
    private void setPlayOrder(Playlist.ShuffleMode order, String toast) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = order;
        }
        Playlist pl = null;
        if (this.audioService != null) {
            pl = this.audioService.getPlaylist();
        }
        if (pl != null) {
            pl.shuffleMode = order;
        }
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", order.name());
                // commit writes synchronously on the calling thread.
                edit.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Same pattern as setPlayOrder, except the service gets the repeat mode through setRepeatMode
     * rather than a field write; the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is created lazily and reused, so quick successive messages replace the
            // text instead of queuing several toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private boolean isPlaylistActive() {
        // True only when the service and the playlist both exist and the service's playlist is the
        // same as this one. Most UI updates driven by the service are gated on it.
        return (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist())) ? false : true;
    }

    private SharedPreferences getAudioPrefs() {
        // A preference file under a fixed shared name, separate from the activity's own
        // preferences that hold the list scroll.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    private void restoreListScroll() {
        // Activity-private preferences; with no saved value the list scrolls to the top.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.trackLayoutManager != null) {
                this.trackLayoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListScroll() {
        if (this.trackLayoutManager != null) {
            // -1 means no row is completely visible, for example a row taller than the list; it is
            // saved as 0.
            int firstVisible = this.trackLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        // Also records the playlist's playback state name and current index next
                        // to the scroll position.
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Treated as having telephony when the service is missing; PHONE_TYPE_NONE means none, which
     * blocks ringtones.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private void startRefreshSpin() {
        // With the menu item present the spinner starts now and nothing is owed. Otherwise
        // refreshSpinning remembers to start it when onCreateOptionsMenu creates the item.
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.refreshSpinning = false;
            return;
        }
        this.refreshSpinning = true;
    }

    private void stopRefreshSpin() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshSpinning = false;
    }

    private void startTimeBlink() {
        if (this.timeBlinker != null) {
            this.timeBlinker.start();
        }
    }

    private void stopTimeBlink() {
        // Runs only once the time view is known; forcing it VISIBLE undoes a blink that stopped on
        // the hidden phase.
        if (this.timeBlinker != null && this.currentTimeView != null) {
            this.timeBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void resetSeekBar() {
        // Looked up lazily here; onStop clears it again.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }

    /**
     * Records the request first, so the permission result or the rationale dialog can resume or
     * cancel it. Without storage permission it asks and returns, and onRequestPermissionsResult
     * then calls setAsSound. With permission it sets the sound at once and clears the pending
     * request. Type 1 maps to ringtone, 2 to notification and 3 to alarm; any other type does
     * nothing.
     */
    private void requestStorageThenSet(int requestType, int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // A rationale dialog comes first when the system asks for one; only the positive
            // button goes on to request the permission, with the request type as its request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showChoiceDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1614005766_e36eca4c28.this.pendingRequestType = -1;
                                Shoutcastradio_1614005766_e36eca4c28.this.pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending request type is passed as the request code, which
                                // onRequestPermissionsResult switches on.
                                ActivityCompat.requestPermissions(Shoutcastradio_1614005766_e36eca4c28.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1614005766_e36eca4c28.this.pendingRequestType);
                                return;
                            default:
                                Shoutcastradio_1614005766_e36eca4c28.this.pendingRequestType = -1;
                                Shoutcastradio_1614005766_e36eca4c28.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1614005766_e36eca4c28.this.pendingRequestType = -1;
                        Shoutcastradio_1614005766_e36eca4c28.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            return;
        }
        switch (requestType) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Always shows the explanation dialog first. The positive button opens the system screen where
     * the user grants write-settings for this package, with request code 50; onActivityResult then
     * checks the grant and moves on to the storage step. Any other outcome clears the pending
     * request.
     */
    private void requestWriteSettingsThenSet(int requestType, int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        showChoiceDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1614005766_e36eca4c28.this.pendingRequestType = -1;
                        Shoutcastradio_1614005766_e36eca4c28.this.pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        Shoutcastradio_1614005766_e36eca4c28.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1614005766_e36eca4c28.this.pendingRequestType = -1;
                        Shoutcastradio_1614005766_e36eca4c28.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1614005766_e36eca4c28.this.pendingRequestType = -1;
                Shoutcastradio_1614005766_e36eca4c28.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for ringtones, that the device has a phone radio. Each
     * failure shows a long toast and stops. When all pass, SetRingtoneService gets the item, the
     * asset folder and the RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem desired;
                if (this.playlist.isValidIndex(trackIndex)) {
                    desired = this.playlist.getItem(trackIndex);
                } else {
                    desired = null;
                }
                if (desired != null) {
                    if (desired.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Ringtones need telephony; notification and alarm sounds are still allowed on
                    // devices without a phone radio.
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", desired);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onTrackClick(int trackIndex) {
        // Negative indexes from the adapter are ignored.
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        getEventName();
        getString(R.string.Shoutcastradio_1614005766_e36eca4c28_activity_title);
    }

    private void setTitleText(String text) {
        // The text is kept even when the view isn't found, so it can be saved in instance state
        // and shown later.
        this.trackTitleText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    private void setElapsedText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Sets the playlist's current index before checking the row, then starts playback only when
     * the adapter has an item at that index and the service is connected. The play intent carries
     * the index. The title view reference is dropped so that refreshPlaybackState, which sets the
     * title only when that reference is null, takes the new title from the service.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter audioListAdapter = (PlaylistAdapter) this.trackList.getAdapter();
        if ((audioListAdapter != null ? (AudioItem) audioListAdapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(intent);
            this.trackTitleView = null;
            // When not bound, the same intent is used to bind with BIND_AUTO_CREATE;
            // onServiceConnected then refreshes the state, so that step isn't done here.
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(intent, this.playbackConnection, 1);
                return;
            }
            refreshPlaybackState();
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll and applies any pending autoplay. Once the service exists, the autoplay
     * request is consumed whether or not it started a track, so it can't fire twice.
     */
    private void refreshTrackList() {
        if (this.trackList == null) {
            return;
        }
        if (this.trackList.getAdapter() == null) {
            this.trackList.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1614005766_e36eca4c28));
        } else {
            PlaylistAdapter audioListAdapter = (PlaylistAdapter) this.trackList.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(this.playlist);
            }
        }
        restoreListScroll();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                // sameFolder tells whether the service already holds this playlist; a paused
                // session on it is left paused instead of being restarted.
                boolean sameFolder = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Autoplay only starts a track if the player is stopped, or
                // is paused on a different playlist.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !sameFolder) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // With no launch track and no pending autoplay there is nothing more to do, and
                // autoPlayPending keeps its value.
                if (!this.autoPlayPending) {
                    return;
                }
                boolean sameFolder = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !sameFolder) {
                    playTrack(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    /**
     * Precedence is this playlist's shuffle mode, then the service's, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode playOrder = null;
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                playOrder = this.audioService.getShuffleMode();
            } else {
                playOrder = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Playlists built or loaded by this activity start with repeat OFF.
     */
    private static Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Publishes a playlist shell (asset folder, modes, owner class) through the manager's static
     * setter. It then asks the manager to fill the shell from the four resource arrays and save it
     * to the JSON file afterwards. The refresh spinner runs until PLAYLIST_EXPANDED, an
     * ERROR_EXPANDING status or onStop.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614005766_e36eca4c28/radio_playlist_71";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlayOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614005766_e36eca4c28_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614005766_e36eca4c28_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614005766_e36eca4c28_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614005766_e36eca4c28_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005766_e36eca4c28_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpin();
    }

    /**
     * Accepts only the three RingtoneManager types used by the set-as-sound flow; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    private static String formatPosition(int time) {
        return TimeFormatter.format(time);
    }

    private boolean canWriteSystemSettings() {
        // Write-settings became a separate runtime grant in API 23; on older versions it is
        // treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    @Override
    protected final void applyToolbarColors(int header, int toolbar) {
        // A header of -1 leaves the control bar's background unchanged; the toolbar color is
        // applied either way.
        if (header != -1) {
            this.headerColor = header;
            LinearLayout ctrl = (LinearLayout) findViewById(R.id.music_controls);
            if (ctrl != null) {
                ctrl.setBackgroundColor(this.headerColor);
            }
        }
        applyToolbarTheme(toolbar);
    }

    private void applyToolbarTheme(int color) {
        // -1 asks for the foreground color of the toolbar theme. If the theme attribute is
        // missing, primaryColor keeps its previous value. secondaryColor starts from primaryColor
        // and is refined from the same theme.
        if (color == -1) {
            int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeRes));
                this.primaryColor = color;
            }
        } else {
            this.primaryColor = color;
        }
        this.secondaryColor = this.primaryColor;
        int secondaryRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (secondaryRes != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, secondaryRes), this.primaryColor);
        }
        // The tint goes to the play, pause and stop buttons and to the title and time texts, each
        // only when that view exists in the inflated layout.
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }
        iv = (ImageView) findViewById(R.id.stop);
        if (iv != null) {
            iv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds and shows a new dialog on every call. The cancel listener handles a dialog that is
     * cancelled instead of answered with a button.
     */
    private void showChoiceDialog(String messageText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // The same listener is given to both dialog buttons, so onClick tells them apart by the
        // button code.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(messageText).a(onClickListener).b(onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    private void updateControlButtons(boolean playing) {
        // Pause is shown in place of play only while playing and while this screen's playlist is
        // the service's; otherwise play is shown. If the pause button can't be found, the method
        // stops after updating play.
        boolean p = playing && isPlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (p) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton == null) {
            return;
        }
        if (p) {
            this.pauseButton.setVisibility(View.VISIBLE);
        } else {
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    private void refreshPlaybackState() {
        // Does nothing unless the service holds this playlist. The title is taken from the service
        // only when the cached title view has been dropped, as playTrack and onStop do; a -1
        // position shows 0:00. Earlier ticker posts are removed before re-posting, so repeated
        // calls keep a single ticker.
        if (this.audioService != null && isPlaylistActive()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTitleText(this.audioService.getNowPlayingText());
                }
                int pos = this.audioService.getCurrentPosition();
                setElapsedText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.removeCallbacks(this.progressTicker);
                    this.currentTimeView.postDelayed(this.progressTicker, 1000L);
                }
            } else {
                setElapsedText("0:00");
            }
            updateControlButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Builds the share text for a track. Example: title Song, no album, artist Band and year 1999
     * give "Song (Band, 1999)", and a shareable URI is appended after a space. With no title the
     * URI alone is used, and with neither the inner text is empty. The result is wrapped in the
     * listening_to string.
     */
    private String buildListeningText(AudioItem track) {
        String item = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String albumName = track.album;
                String artistName = track.artist;
                String trackYear = track.year;
                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasArtist = artistName != null && artistName.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    item = title + " (";
                    if (hasAlbum) {
                        item = item + albumName;
                        if (hasArtist) {
                            item = item + ", " + artistName;
                        }
                        if (hasYear) {
                            item = item + ", " + trackYear;
                        }
                    } else if (hasArtist) {
                        item = item + artistName;
                        if (hasYear) {
                            item = item + ", " + trackYear;
                        }
                    } else if (hasYear) {
                        item = item + trackYear;
                    }
                    item = item + ")";
                } else {
                    item = title;
                }
                if (track.hasShareableUri()) {
                    if (item.length() > 0) {
                        item = item + " ";
                    }
                    item = item + track.uri;
                }
            } else {
                String link = track.uri;
                if (link != null && link.length() > 0) {
                    item = track.uri;
                }
            }
        }
        return getString(R.string.listening_to, item);
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing the maximum accepted age. Callers
     * pass 86400000 ms, which is 24 hours, or 0; PlaylistManagerReceiver handles the outcome.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005766_e36eca4c28_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Info listeners call this with a lookup result, so the dialog work is posted to uiHandler.
     * The posted work closes the progress dialog (3), fills the info fields, resets the scroll to
     * the top and shows the info dialog (2).
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        // The lookup is over, so the task and the pending item are released before the post.
        this.trackInfoTask = null;
        this.pendingItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1614005766_e36eca4c28.this.removeDialog(3);
                    applyTrackInfo(item, info);
                    Shoutcastradio_1614005766_e36eca4c28.this.trackInfoScrollY = 0;
                    Shoutcastradio_1614005766_e36eca4c28.this.showingTrackInfo = true;
                    Shoutcastradio_1614005766_e36eca4c28.this.showDialog(2);
                    isNewErrorHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the info fields. Stream info that isn't the shared empty value puts the song title
     * under the track title after a blank line. It also adds lines for status, listeners, peak,
     * maximum and bitrate. Artist, album and year are blanked, so those sections are hidden; the
     * description comes from the item.
     */
    private void applyTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        // Compared by identity with the empty() instance, so a different object holding empty
        // values still counts as real info.
        if (info != null && info != ShoutcastInfo.empty()) {
            String NL = System.getProperty("line.separator");
            this.trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + NL + NL + info.getSongTitle() : item.title;
            shoutcastText = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + NL
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + NL
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + NL
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + NL
                    + getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        // Group ids encode the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share), and
        // the item id is the track index; onContextItemSelected reads both back. An invalid index
        // gets no entries, and a null item gets the sound and share entries but no info entry.
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && hasTelephony()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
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
        return getString(R.string.Shoutcastradio_1614005766_e36eca4c28_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return helper.isEnabled(this, "none");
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 50 is the write-settings screen opened by requestWriteSettingsThenSet. On
        // return the grant is checked again. If it is granted and a request is still pending, the
        // flow moves to the storage step; otherwise the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSystemSettings()) {
                if (this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
                    requestStorageThenSet(this.pendingRequestType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Play hands this playlist to the service and plays the current index, or 0 when there is
        // no playlist. Prev and next go through the service when it holds this playlist. Shuffle
        // toggles between two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
        // each with a toast.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614005766_e36eca4c28_activity_title);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service isn't on this playlist, or isn't connected, prev and next only
                // move this list's selection and redraw, leaving the service's playback alone.
                if (isPlaylistActive()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    RecyclerView.Adapter ta = this.trackList.getAdapter();
                    if (ta != null) {
                        ta.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter ta = this.trackList.getAdapter();
                    if (ta != null) {
                        ta.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlayOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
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
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index set when the menu was built; -1 means the item didn't
        // come from a track menu and goes to the base class.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Info remembers the track and shows the progress dialog; onPrepareDialog starts the
        // lookup.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem selectedItem = this.playlist.getItem(index);
                if (selectedItem != null) {
                    this.pendingItem = selectedItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1:
                // Each sound entry checks the write-settings grant first and storage after it; the
                // pending request carries the type and index across the dialogs.
                if (this.ringtoneAllowed) {
                    if (canWriteSystemSettings()) {
                        requestStorageThenSet(1, index);
                    } else {
                        requestWriteSettingsThenSet(1, index);
                    }
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSystemSettings()) {
                        requestStorageThenSet(2, index);
                    } else {
                        requestWriteSettingsThenSet(2, index);
                    }
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSystemSettings()) {
                        requestStorageThenSet(3, index);
                    } else {
                        requestWriteSettingsThenSet(3, index);
                    }
                }
                break;
            case 4:
                if (this.shareAllowed) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null) {
                            String text = buildListeningText(selectedItem);
                            // An empty share text falls back to "listening to" plus the label for
                            // themeIndex.
                            String chooserText = text.length() == 0
                                    ? getString(R.string.listening_to, TrackLabels.getLabel(this, this.themeIndex)) : text;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", chooserText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Download-then-play. A play intent for this track and playlist, which also carries a
            // PendingIntent that reloads the saved playlist, is wrapped in a PendingIntent and
            // passed to the download. The bound cache service is used when present, otherwise an
            // intent to AudioCacheService. Live streams and items that can't be downloaded are
            // ignored.
            case 11:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // Separate request codes from IdGenerator keep each PendingIntent from
                        // matching an earlier one built from an equal intent.
                        int downloadRequestId = IdGenerator.next();
                        Playlist pl = this.playlist;
                        String label = selectedItem.title;
                        Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (pl != null) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", pl.id);
                        }
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.getActionPrefix());
                        if (label != null && !label.isEmpty()) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", label);
                        }
                        Intent loadIntent = Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.newLoadIntent(this, "Shoutcastradio_1614005766_e36eca4c28_playlist.json");
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoPlay = PendingIntent.getService(this, downloadRequestId, playIntent, 0);
                        if (autoPlay != null) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(selectedItem.uri, false, true, autoPlay);
                            } else {
                                Intent intent2 = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                                intent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                intent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlay);
                                startService(intent2);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1614005766_e36eca4c28_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // A plain download with no autoplay, through the cache service or, when it's absent,
            // through an intent.
            case 12:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        if (this.cacheService == null) {
                            Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            this.cacheService.download(selectedItem.uri);
                        }
                    }
                }
                break;
            // Cancel works only through a connected cache service; without one this entry does
            // nothing.
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null) {
                        this.cacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getString(R.string.Shoutcastradio_1614005766_e36eca4c28_activity_title);
                break;
            // Pause (16) and stop (17) act only when the row is the current track of the playlist
            // the service is playing.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Resets a track's saved progress to 0; if it is the track playing here, playback is
            // stopped first. For other rows nothing changes without a cache service, and the list
            // is redrawn only when something was updated.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean updated = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stopPlayback();
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
                        }
                        updated = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
                        updated = true;
                    }
                    if (updated) {
                        RecyclerView.Adapter ta = this.trackList.getAdapter();
                        if (ta != null) {
                            ta.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, through the cache service when connected, otherwise through
            // a DELETE intent.
            case 19:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null) {
                        if (this.cacheService == null) {
                            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        } else {
                            this.cacheService.delete(selectedItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Each handled group reports the item as consumed, even when its permission or null checks
        // led to no action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The broadcast manager must exist before onStart registers receivers,
        // the controls stub is inflated before the buttons are looked up, and trackList is set
        // before any playlist code touches it.
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614005766_e36eca4c28_activity_title);
        ViewStub stubCtrl = (ViewStub) findViewById(R.id.music_controls);
        if (stubCtrl != null) {
            stubCtrl.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated layout's own root ID.
            stubCtrl.setInflatedId(View.NO_ID);
            if (stubCtrl.inflate() == null) {
                stubCtrl.setVisibility(View.GONE);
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
        this.trackList = (RecyclerView) findViewById(R.id.recycler);
        this.trackList.setHasFixedSize(true);
        this.trackLayoutManager = new LinearLayoutManager(this);
        this.trackList.setLayoutManager(this.trackLayoutManager);
        if (this.themeIndex == -1) {
            this.themeIndex = TrackLabels.getDefaultIndex(this);
        }
        boolean hasPendingInfoTrack;
        // Restores the info dialog contents, the title text and the menu flags. A saved pending
        // item also counts as an open info dialog when the playlist load age is chosen below.
        if (savedInstanceState != null) {
            hasPendingInfoTrack = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = hasPendingInfoTrack;
            this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                hasPendingInfoTrack = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.trackTitleText = savedInstanceState.getString("StatusText");
            if (this.trackTitleText != null) {
                setTitleText(this.trackTitleText);
            }
            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            hasPendingInfoTrack = false;
        }
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity doesn't autoplay
        // again.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file, with a
        // one-day maximum age or 0 when an info dialog is open or pending; otherwise the playlist
        // is built at once from the resource arrays. When the manager is busy, the flags are
        // recomputed on a fresh start, the spinner resumes for an expand in progress, and the
        // result arrives by broadcast.
        if (!Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614005766_e36eca4c28_track_types, R.array.Shoutcastradio_1614005766_e36eca4c28_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylistFile(!this.showingTrackInfo && !hasPendingInfoTrack ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614005766_e36eca4c28/radio_playlist_71";
                builder = builder.loadFromResources(this, R.array.Shoutcastradio_1614005766_e36eca4c28_track_files, R.array.Shoutcastradio_1614005766_e36eca4c28_track_titles, R.array.Shoutcastradio_1614005766_e36eca4c28_track_descriptions, R.array.Shoutcastradio_1614005766_e36eca4c28_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlayOrder();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                this.playlist = builder.build();
                refreshTrackList();
            }
        } else {
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614005766_e36eca4c28_track_types, R.array.Shoutcastradio_1614005766_e36eca4c28_track_files);
            }
            if (Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.isExpanding(this)) {
                startRefreshSpin();
            }
        }
        // Volume keys control playback volume here.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            this.displayRotation = disp.getRotation();
        }
        // -1 takes the control tint from the toolbar theme.
        applyToolbarTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is the track info view, inflated anew each time the dialog is created. Dialog 3
        // is an indeterminate progress dialog shown while info is fetched; cancelling it cancels a
        // running lookup and removes the dialog so it is rebuilt next time.
        Dialog alert;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                alert = new android.support.v7.app.AlertDialog.Builder(this).a().setView(this.trackInfoView).a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Closing the info dialog with its button clears showingTrackInfo, as
                        // cancelling it does.
                        Shoutcastradio_1614005766_e36eca4c28.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1614005766_e36eca4c28.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog alert2 = new ProgressDialog(this);
                alert = alert2;
                alert2.setMessage(getString(R.string.getting_track_info));
                alert2.setIndeterminate(true);
                alert2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Shoutcastradio_1614005766_e36eca4c28.this.trackInfoTask != null) {
                            Shoutcastradio_1614005766_e36eca4c28.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1614005766_e36eca4c28.this.trackInfoTask = null;
                            Shoutcastradio_1614005766_e36eca4c28.this.pendingItem = null;
                            Shoutcastradio_1614005766_e36eca4c28.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                alert = super.onCreateDialog(id);
                break;
        }
        return alert;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is kept as an always-visible action (value 2 is SHOW_AS_ACTION_ALWAYS)
        // with its icon, or removed when sharing is hidden.
        if (this.shareVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(2);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(2);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists, and a spin owed from earlier
        // (refreshSpinning) starts now that the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                startRefreshSpin();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels any info lookup and stops the blink before the base class tears down.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.timeBlinker != null) {
            this.timeBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            // Refresh saves the scroll position first, so refreshTrackList can restore it when the
            // expanded playlist arrives.
            case R.id.refresh:
                saveListScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614005766_e36eca4c28_activity_title);
                result = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            case R.id.share: {
                // Share text prefers the service's current track: its now-playing text, unless
                // that is the "no track" text, plus a shareable URI. Without a current track it
                // uses this playlist's current item, and as a last resort the theme label.
                String text = "";
                if (this.audioService != null && this.audioService.hasCurrentTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem track = this.audioService.getCurrentItem();
                    if (track != null && track.hasShareableUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + track.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = buildListeningText(this.playlist.getCurrentItem());
                }
                String chooserText = text.length() == 0
                        ? getString(R.string.listening_to, TrackLabels.getLabel(this, this.themeIndex)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", chooserText);
                startActivity(intent);
                result = true;
                break;
            }
            // The shuffle items return false, so the base class also sees them.
            case R.id.shuffle_mode_off:
                setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(Playlist.ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                result = true;
                break;
            default:
                result = false;
                break;
        }
        // Items that weren't handled, or whose case returned false, go to the base class.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position, playback state name and current index are saved each time the
        // screen leaves the foreground.
        saveListScroll();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Refills dialog 2 from the info fields. Each section (artist, album, year, stream,
        // description) has a heading, a rule and a text, and it is shown only when its text is
        // non-empty. A missing title shows the "no title" text.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View labelView = this.trackInfoView.findViewById(R.id.artist_heading);
                View ruleView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView contentView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (contentView != null) {
                        contentView.setText(this.trackInfoArtist);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
                labelView = this.trackInfoView.findViewById(R.id.album_heading);
                ruleView = this.trackInfoView.findViewById(R.id.album_line);
                contentView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (contentView != null) {
                        contentView.setText(this.trackInfoAlbum);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
                labelView = this.trackInfoView.findViewById(R.id.year_heading);
                ruleView = this.trackInfoView.findViewById(R.id.year_line);
                contentView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (contentView != null) {
                        contentView.setText(this.trackInfoYear);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
                labelView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                ruleView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                contentView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (contentView != null) {
                        contentView.setText(this.trackInfoShoutcast);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
                labelView = this.trackInfoView.findViewById(R.id.description_heading);
                ruleView = this.trackInfoView.findViewById(R.id.description_line);
                contentView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (contentView != null) {
                        contentView.setText(this.trackInfoDescription);
                        contentView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so that it runs after the new text has been
                            // laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1614005766_e36eca4c28.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup for pendingItem. Live streams use StreamInfoTask, unless
            // their URI equals lastErrorHtml, in which case the info dialog opens with empty
            // stream info. Assets are read through an AssetFileDescriptor under the playlist's
            // asset folder, and other items use RemoteInfoTask. The listener objects deliver the
            // results.
            AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewErrorHtml(item.uri)) {
                        this.pendingItem = item;
                        Shoutcastradio_1614005766_e36eca4c28_StreamInfoListener listener = new Shoutcastradio_1614005766_e36eca4c28_StreamInfoListener(this, item);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                this.pendingItem = item;
                Shoutcastradio_1614005766_e36eca4c28_TrackInfoReceiver listener = new Shoutcastradio_1614005766_e36eca4c28_TrackInfoReceiver(this, item);
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    this.trackInfoTask = task;
                    try {
                        String trackLink = item.uri;
                        String trackFolder = this.playlist != null ? this.playlist.assetFolder : "Shoutcastradio_1614005766_e36eca4c28/radio_playlist_71";
                        // Example: folder a/b with URI t.mp3 opens a/b/t.mp3; with a null or empty
                        // folder the URI is opened as given.
                        String trackPath = trackFolder != null && !"".equals(trackFolder) ? trackFolder + "/" + trackLink : trackLink;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(trackPath)});
                        return;
                    } catch (IOException e) {
                        // When the asset can't be opened, the lookup is dropped and a runnable
                        // that shows the info without tags is posted.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingItem = null;
                        if (this.uiHandler != null) {
                            this.uiHandler.post(new Shoutcastradio_1614005766_e36eca4c28_TrackInfoWithoutTags(this, item));
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(listener);
                this.trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, a failure toast is posted instead.
            if (this.uiHandler != null) {
                this.uiHandler.post(new Shoutcastradio_1614005766_e36eca4c28_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the pending request types 1, 2 and 3, and a denial or an empty
        // result does nothing. The pending request is cleared in every case, including unknown
        // codes passed to the base class.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status expands the
        // playlist again, and a SAVED status reloads the file with a one-day maximum age; any
        // other status leaves the playlist as is.
        if (this.playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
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
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores everything onCreate restores, plus the current scroll of the open info dialog.
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.trackTitleText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action and BIND_AUTO_CREATE. bindRequested keeps a second onStart
        // from binding again before the connection arrives.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(startIntent, this.playbackConnection, 1);
        }
        // Each receiver is registered once per start and unregistered in onStop, so updates reach
        // the screen only while it is visible.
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
            IntentFilter setRingtoneFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, setRingtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter loadPlaylistFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadPlaylistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            loadPlaylistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_SAVED");
            loadPlaylistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            loadPlaylistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.broadcast.ERROR");
            loadPlaylistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, loadPlaylistFilter);
            }
        }
        // Brings the controls up to date right away when the service is already connected.
        refreshPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop, unless the manager is already saving or
        // expanding.
        if (this.playlistExpandable && !Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // Unbinding resets both flags so the next onStart binds again; audioService keeps its
        // reference until onDestroy.
        if (this.serviceBound) {
            unbindService(this.playbackConnection);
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
            this.currentTimeView.removeCallbacks(this.progressTicker);
        }
        // The cached views are dropped so they are looked up again on the next start; a null title
        // view also lets the title be re-read from the service.
        this.trackTitleView = null;
        this.seekBar = null;
        // Collapses the spinner and clears any spin still owed.
        stopRefreshSpin();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
