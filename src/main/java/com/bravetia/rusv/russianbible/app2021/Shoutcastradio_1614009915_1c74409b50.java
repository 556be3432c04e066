/*
 * An Android activity that lists a radio playlist and drives its playback through a bound
 * AudioService. The playlist is built straight from resource arrays, or, when it is expandable, a
 * PlaylistManager service loads, expands and saves it and replies through local broadcasts handled
 * by PlaylistManagerReceiver. onStart binds the audio service and registers three local receivers.
 * The service connection then reconciles the activity's playlist with the service's copy and runs
 * any pending auto-play, and onStop saves, unbinds and unregisters in turn. Most handlers share
 * the playlist and audioService fields, and buttons, menus and context menus become intents to the
 * audio, cache and ringtone services.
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
 * Implements the button click listener plus the adapter's row-click and row-context-menu
 * callbacks, which is why setupAdapter passes this instance to PlaylistAdapter three times.
 */
public class Shoutcastradio_1614009915_1c74409b50 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Managed dialog ids: DIALOG_TRACK_INFO shows fetched details, and DIALOG_GETTING_TRACK_INFO
     * is the progress dialog whose preparation starts the fetch. onCreateDialog and
     * onPrepareDialog handle both.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Launch intent extra read only on a fresh start in onCreate. A value of 0 or more becomes
     * autoPlayTrack and is played once, when the service connects or the adapter is set up.
     */
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    /**
     * Asset folder for bundled tracks. It becomes the playlist's asset folder and is the fallback
     * folder when an asset is opened for track info.
     */
    private static final String PLAYLIST_PATH = "Shoutcastradio_1614009915_1c74409b50/radio_playlist_128";
    /**
     * File name the PlaylistManager loads and saves the playlist under; it is also named in the
     * pending load intent built for download-then-play.
     */
    private static final String STATIC_PLAYLIST = "Shoutcastradio_1614009915_1c74409b50_playlist.json";

    private static boolean sAutoPlayEnabled = true;
    /**
     * Keys for the instance-state bundle, written in onSaveInstanceState and read back in
     * onCreate, so the two sides must use the same constants.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD_HTML = "LastBad7Html";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String PLIYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Keys in the per-activity preferences. saveScrollPosition writes all three, and
     * restoreScrollPosition reads the list index.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Static, so one ad helper is shared by every instance of this activity; shouldShowAds queries
     * it with the key "none".
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();
    /**
     * Index passed to TrackLabels.getLabel for the fallback share text. -1 means not chosen yet,
     * and onCreate replaces it with the default index.
     */
    int themeIndex = -1;
    /**
     * Request codes for the three ways a track can become a system sound. The same code travels
     * through the storage permission request and selects the RingtoneManager type when the result
     * returns.
     */
    private static final int SET_RINGTONE_PERMISSIONS_REQUEST = 1;
    private static final int SET_NOTIFICATION_SOUND_PERMISSIONS_REQUEST = 2;
    private static final int SET_ALARM_SOUND_PERMISSIONS_REQUEST = 3;
    /**
     * Request code for the system write-settings screen. It differs from 1 to 3, so
     * onActivityResult can tell this result apart.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST = 50;
    /**
     * Request code and playlist position kept while a permission step is outstanding, so the
     * asynchronous answer can resume the right action. -1 in either means nothing is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionType = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused toast. showToast replaces its text, so quick successive messages do not stack up.
     */
    private Toast statusToast = null;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
     */
    private boolean retainedInstance;
    /**
     * True when the refresh spinner was asked for before the options menu existed.
     * onCreateOptionsMenu starts it once refreshMenuItem is found, and the flag survives
     * recreation through the bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the PlaylistManager builds the playlist from the resource arrays. It decides whether
     * onCreate loads from file, whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistIsExpandable;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Menu item whose action view shows refresh progress. It is null until the menu is created, or
     * when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Views looked up lazily with findViewById. onStop resets trackTitleView and seekBar to null.
     * playTrack also resets trackTitleView, so updatePlaybackUi rewrites the title.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Background colour last applied to the controls bar by applyToolbarColors.
     */
    private int controlsBackgroundColor;
    private int toolbarColor = -536870913;
    private int toolbarTextColor = -536870913;
    /**
     * Request to start track 0 once both playlist and service are available. onCreate sets it
     * false, and it is cleared after each auto-play attempt.
     */
    private boolean needsAutoPlay;
    /**
     * Track from the launch intent to play once. -1 means none, and when both are set it takes
     * precedence over needsAutoPlay.
     */
    private int autoPlayTrack = -1;
    /**
     * Last text put into the title view. It is kept so it can be saved across recreation and
     * compared with the no-track message.
     */
    private String statusText;
    /**
     * The activity's playlist. After onServiceConnected it may be the very instance the service
     * holds, so index and mode changes made here then reach playback directly.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private PlaylistLoader progressTracker;
    /**
     * Created along with the activity on the main thread, so runnables posted to it from fetch
     * callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    private AudioService audioService;
    /**
     * serviceBound is true from onServiceConnected until unbinding. bindRequested stops onStart
     * from binding again while a connection is pending. onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu, all starting false. onCreateTrackContextMenu adds the
     * matching entry, and onContextItemSelected acts on it, only when its switch is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * showShareOption adds the share entry to the track context menu. showShareAction keeps share
     * in the options menu as an always-visible action.
     */
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Flips on each blink tick: when true, the next tick shows the time, and when false it hides
     * it.
     */
    private boolean timeVisibleToggle = false;
    /**
     * Local broadcast receivers registered in onStart, then unregistered and set to null in
     * onStop. The null checks keep each one registered at most once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cache service reference and bound flag, set by cacheServiceConnection. Several cache actions
     * fall back to sending intents when the reference is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Background reconciliation task, cancelled and dropped in onStop.
     */
    private PlaylistCacheTask playlistCacheTask;
    /**
     * View of the track info dialog. It is inflated in onCreateDialog and read by onPrepareDialog
     * and onSaveInstanceState.
     */
    View trackInfoView;
    /**
     * Track info dialog state. fillTrackInfo fills the strings, onPrepareDialog shows them, and
     * they are saved in the bundle so the dialog can be rebuilt after recreation; trackInfoScrollY
     * restores the scroll offset.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is non-null from the context menu choice until the
     * result is shown or the fetch is cancelled, and is saved in the bundle so onCreate knows a
     * fetch was under way.
     */
    AudioItem gettingTrackInfo;
    /**
     * Running fetch task, cancelled from the progress dialog and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI compared by differsFromLastBad; a live stream whose URI matches it gets no stream fetch.
     * It is volatile, so reads see the latest write from any thread.
     */
    volatile String lastBadHtml;

    /**
     * Connection to AudioService. On connect it refreshes the controls, restarts blinking for a
     * paused track, reconciles the two playlists, and only then runs the pending auto-play, so the
     * track plays from the playlist the service has just been given.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder holds a reference to the service. The audioService null checks below
            // cover the case where that reference yields null.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;

            updatePlaybackUi();
            // Resumes the paused-time blink that onStop stopped.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Three cases. If the service's playlist is non-empty and the same as ours, its copy
            // is adopted. If it is non-empty but different, both are left alone. If it is null or
            // empty, the service gets ours; for example, with ours at 10 tracks the service then
            // holds those 10.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        // The service is playing the same playlist, so use its copy.
                        playlist = servicePlaylist;
                        // Same player type value 3 that onStart puts in the bind intent. Service
                        // auto-play is switched off each time the activity adopts or hands over a
                        // playlist.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // The adapter must also point at the adopted instance, otherwise its rows
                        // would reflect the old playlist's current index.
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist yet.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // The intent's track is consumed here, and needsAutoPlay is cleared too, so it
                // plays once; otherwise a pending needsAutoPlay starts track 0. For example,
                // autoPlayTrack 3 plays track 3, then becomes -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsAutoPlay = false;
                    return;
                }
                if (needsAutoPlay) {
                    playTrack(0);
                    needsAutoPlay = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last reference.
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. On connect it selects the working cache file, then merges
     * the cache file named after this activity into it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009915_1c74409b50_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            progressTracker = null;
        }
    };

    /**
     * Background pass that reconciles each playlist item's cache entry with the files on disk and
     * with what the audio service is playing. It returns whether anything changed, so
     * onPostExecute can refresh the list. The activity field must be set before execute, because
     * every step dereferences it.
     */
    final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean> {
        Shoutcastradio_1614009915_1c74409b50 activity;

        /**
         * isCancelled is checked on every item, so cancel(true) in onStop ends the walk early.
         * With caching off, a set downloaded flag is always cleared, because cachedFileExists is
         * consulted only when caching is on.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With the service bound, the pass also handles queued downloads and playing
                // states; the else branch only repairs the downloaded flag.
                if (activity.audioService != null) {
                    boolean playlistIsPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // isCurrentItem matters only together with playlistIsPlaying, so the empty
                    // item used while another playlist plays never triggers the mirroring below.
                    AudioItem playingItem = playlistIsPlaying ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            String fileName = playlistItem.uri;
                            boolean isCurrentItem = playlistItem.isSameAs(playingItem);

                            if (activity.audioCacheService.contains(fileName)) {
                                CacheItem item = activity.audioCacheService.getItem(fileName);
                                // A set flag with caching off or the file missing gets cleared. A
                                // DOWNLOADED state without the flag gets the flag when the file
                                // exists, else falls back to NONE. For example, flag true and file
                                // deleted calls setDownloaded(false) and sets changed.
                                if (item.downloaded) {
                                    if (!(cachingEnabled && activity.cachedFileExists(item.fileName))) {
                                        activity.audioCacheService.setDownloaded(fileName, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.cachedFileExists(item.fileName)) {
                                        activity.audioCacheService.setDownloaded(fileName, true);
                                    } else {
                                        activity.audioCacheService.setState(fileName, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = item.state;
                                // Queued items start downloading when auto-download is on, except
                                // live streams and items that are not downloadable.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(playlistItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && (!playlistIsPlaying || !isCurrentItem)) {
                                    activity.audioCacheService.setState(fileName, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // Mirror the playback state of the current item into the cache.
                            if (playlistIsPlaying && isCurrentItem) {
                                // Playing splits into STREAMING or PLAYING by isStreaming, and a
                                // paused service gives PAUSED. Any other service state leaves the
                                // entry as set above.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(fileName,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(fileName,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(fileName,
                                            CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // The audio service is not bound.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            String fileName = playlistItem.uri;
                            if (activity.audioCacheService.contains(fileName)) {
                                CacheItem item = activity.audioCacheService.getItem(fileName);
                                // Same flag repair as the bound branch. A downloaded entry whose
                                // file is present with caching on is skipped; every other entry it
                                // touches sets changed.
                                if (item.downloaded) {
                                    if (cachingEnabled && activity.cachedFileExists(item.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(fileName, false);
                                } else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cachedFileExists(item.fileName)) {
                                        activity.audioCacheService.setDownloaded(fileName, true);
                                    } else {
                                        activity.audioCacheService.setState(fileName,
                                                CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws the whole list only when the pass changed something
         * and was not cancelled.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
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

    // Toggles the visibility of the current time while playback is paused.
    private BlinkTimer blinkAnimator = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeVisibleToggle) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisibleToggle = !timeVisibleToggle;
            }
        }
    });

    /**
     * Shows the service position and reschedules itself one second later only while isPlaying is
     * true, so pausing or stopping ends the loop. A position of -1 shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Syncs title, time and play/pause buttons with the service, but only while it plays this
     * playlist; otherwise the controls stay as they are. The title is rewritten only when
     * trackTitleView is null, which holds after playTrack and after onStop.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getCurrentPosition();
                setCurrentTime(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing before posting keeps a single polling loop when this runs again
                    // during playback.
                    currentTimeView.removeCallbacks(progressRunnable);
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            setPlayPauseVisibility(audioService.isPlaying());
        }
    }

    // Called by the track info callbacks once the info is available.
    static void showStreamInfo(Shoutcastradio_1614009915_1c74409b50 activity, AudioItem item,
            ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * Clears the fetch state at once, then posts the dialog work to the main handler so it runs on
     * the UI thread. The progress dialog is removed rather than dismissed, so the next fetch
     * recreates it, and the scroll offset resets so a new result opens at the top.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Builds the dialog texts. A non-empty result, compared by reference with
     * ShoutcastInfo.empty(), adds the song title after a blank line and lists status, listeners,
     * peak, maximum and bitrate one per line. For example, title "Radio" and song "Hymn" give
     * "Radio", two line separators, then "Hymn".
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        String audioInfo;
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            audioInfo = new StringBuilder()
                    .append(getString(info.streamStatus != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.currentListeners, info.uniqueListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            audioInfo = "";
        }
        trackInfoShoutcast = audioInfo;
        // Artist, album and year are cleared, so onPrepareDialog hides those sections for these
        // items.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Shows a support AlertDialog with the message. The single click listener tells buttons apart
     * by its which argument, and the cancel listener covers dismissal without a button.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(msg)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Named preferences file holding the shuffle and repeat modes, separate from the per-activity
     * preferences used for the scroll position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Shows exactly one of play and pause. The playing flag is forced false while the service is
     * busy with another playlist, so this screen then offers play.
     */
    private void setPlayPauseVisibility(boolean playing) {
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The playlist is handed over through the manager's static setter before the SAVE intent
     * starts, so it is in place when the service handles the request. The reply is the
     * PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614009915_1c74409b50_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", STATIC_PLAYLIST);
        Shoutcastradio_1614009915_1c74409b50_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Share text for an item: the title, then album, artist and year in parentheses joined by
     * commas with empty parts skipped, then the URI if shareable. For example, title "Song", album
     * "A", empty artist and year "1999" give "Song (A, 1999)". The result is wrapped in
     * listening_to; a null item gives it with an empty title.
     */
    private String buildTrackLabel(final AudioItem item) {
        String title = "";
        if (item != null) {
            String s = item.title;
            if (s != null && s.length() > 0) {
                title = s;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", ";
                            title += artist;
                        }
                        if (hasYear) {
                            title += ", ";
                            title += year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", ";
                            title += year;
                        }
                    } else {
                        title += year;
                    }
                    title += ")";
                }

                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else {
                // An item without a title uses its URI even when hasShareableUri is false.
                s = item.uri;
                if (s != null && s.length() > 0) {
                    title = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Asks the PlaylistManager to load the saved playlist file, passing the maximum acceptable age
     * in milliseconds; onCreate and onRestart pass one day (86,400,000 ms) or 0. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long expiresWithinMilliseconds) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614009915_1c74409b50_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", STATIC_PLAYLIST);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
                expiresWithinMilliseconds);
        startService(intent);
    }

    /**
     * Sets the shuffle mode on both the activity's playlist and the service's, which can be
     * separate objects, then persists it with commit, which writes synchronously. A null or empty
     * message shows no toast, which is how the options menu calls it.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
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
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service receives the mode through
     * setRepeatMode rather than through its playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Builds "radio_event" from its parts: "Radio" lowercased, an underscore, then "event".
     */
    private static String getAnalyticsEvent() {
        String header = "event";
        String radio = "Radio";
        return radio.toLowerCase() + "_" + header;
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays. A skeleton playlist with folder,
     * source, modes and owner goes into the manager's static slot first. The EXPAND intent names
     * the four arrays and asks for a save afterwards, and the refresh spinner starts;
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614009915_1c74409b50_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = PLAYLIST_PATH;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        // Keeps the current shuffle choice, while repeat resets to OFF.
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009915_1c74409b50_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614009915_1c74409b50_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614009915_1c74409b50_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614009915_1c74409b50_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614009915_1c74409b50_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", STATIC_PLAYLIST);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Looks the time view up on first use and does nothing when the layout has no such view.
     */
    private void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Falls back in order: the activity's playlist, then the service's shuffle mode, then
     * SEQUENTIAL. For example, with no playlist and no service the result is SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its place. If the service's
     * playlist is neither equal to the activity's nor the same as the new one, it returns and the
     * service is untouched. Otherwise the current index carries over, the service's playback state
     * is copied, and the new playlist replaces the service's.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only while its item matches the service's
                    // current item. Otherwise that item is searched in the new playlist, first as
                    // an item and then by URI. For example, index -1 with the current item's URI
                    // at position 6 gives index 6.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new playlist, such as -1, leaves its
                    // current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // Also reached when the service has no playlist, so such a service simply adopts the
            // new one.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Returns false without touching the disk when the cache service is unbound or the path is
     * null or empty; otherwise it checks the file at the path the cache service resolves.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    private void startBlinking() {
        if (blinkAnimator != null) {
            blinkAnimator.start();
        }
    }

    /**
     * Stopping also forces the time visible, so a blink does not leave it hidden; nothing happens
     * before the time view has been looked up.
     */
    private void stopBlinking() {
        if (blinkAnimator != null && currentTimeView != null) {
            blinkAnimator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the seek bar and the time, looking both views up on first use.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Negative positions, such as RecyclerView's NO_POSITION, are ignored.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getString(R.string.Shoutcastradio_1614009915_1c74409b50_activity_title);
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
        return getString(R.string.Shoutcastradio_1614009915_1c74409b50_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adController.isEnabled(this, "none");
    }

    /**
     * onCreate uses the recycler view from this layout without a null check, so the layout must
     * provide it, along with the music_controls stub.
     */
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
     * Builds the screen, restores saved state and obtains the playlist. A fresh start reads the
     * launch intent, while a recreated activity restores dialog and refresh state from the bundle.
     * The playlist is built here when it is not expandable; otherwise it is requested from the
     * PlaylistManager and arrives later through PlaylistManagerReceiver.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Obtained here, before onStart registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614009915_1c74409b50_activity_title);
        // Fills the controls area with the radio controls layout. setInflatedId(View.NO_ID) lets
        // the inflated root keep the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Each control button routes to onClick, which dispatches on the view id.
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
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeIndex == -1) {
            themeIndex = TrackLabels.getDefaultIndex(this);
        }
        boolean restoringTrackInfo;
        // restoringTrackInfo is true when the info dialog was showing or a fetch was under way; it
        // makes the later load pass a max age of 0 instead of one day.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = bundle.getString(LAST_BAD_HTML);
            gettingTrackInfo = (AudioItem) bundle.getParcelable(GETTING_TRACK_INFO);
            if (gettingTrackInfo != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = bundle.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = bundle.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = bundle.getString(TRACK_INFO_ARTIST);
            trackInfoYear = bundle.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = bundle.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = bundle.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = bundle.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = bundle.getString(STATUS_TEXT);
            // The saved title text is put back at once; a null value leaves the view as inflated.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = bundle.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = bundle.getBoolean(NEED_REFRESH_ACTION);
            playlistIsExpandable = bundle.getBoolean(PLIYLIST_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not auto-play
        // the track again.
        if (intent != null && bundle == null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        needsAutoPlay = false;
        // While the manager is already loading, the activity waits for its broadcast instead of
        // starting a second load.
        if (!Shoutcastradio_1614009915_1c74409b50_PlaylistManager.isLoading(this)) {
            // isExpandable inspects the type and file arrays. An expandable playlist is loaded
            // from the saved file; otherwise it is built from the arrays here and the adapter is
            // set up at once.
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614009915_1c74409b50_track_types,
                    R.array.Shoutcastradio_1614009915_1c74409b50_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = PLAYLIST_PATH;
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614009915_1c74409b50_track_files,
                        R.array.Shoutcastradio_1614009915_1c74409b50_track_titles,
                        R.array.Shoutcastradio_1614009915_1c74409b50_track_descriptions,
                        R.array.Shoutcastradio_1614009915_1c74409b50_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                setupAdapter();
            }
        } else {
            if (bundle == null) {
                // Only a fresh start recomputes these flags; a recreated activity keeps the values
                // restored from the bundle.
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614009915_1c74409b50_track_types,
                        R.array.Shoutcastradio_1614009915_1c74409b50_track_files);
            }
            // An expansion already under way shows the spinner, or marks it pending if the menu
            // does not exist yet.
            if (Shoutcastradio_1614009915_1c74409b50_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // -1 tells applyThemeColors to derive the colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * The share item becomes an always-visible action with its icon, or is removed. The refresh
     * item is kept only when needRefreshAction is set, and it starts the spinner that
     * startRefreshProgress could not start before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem itemShare = menu.findItem(R.id.share);
            if (itemShare != null) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (itemShare != null) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any running fetch and drops the service reference. Unbinding happens in onStop, not
     * here.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Menu dispatch. Unhandled cases, and the shuffle items, also reach the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Always shows the no-current-track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so setupAdapter can restore it when the
                // expanded playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614009915_1c74409b50_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Share text priority: the service's now-playing text, unless it is the no-track
            // message, plus a shareable URI; else the label of the playlist's current item; else
            // the theme label. For example, now-playing "Song" without a shareable URI gives
            // listening_to filled with "Song".
            case R.id.share:
                String title = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(
                                    getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem itemShare = audioService.getCurrentItem();
                    if (itemShare != null && itemShare.hasShareableUri()) {
                        if (title.length() > 0) {
                            title += " ";
                        }
                        title += itemShare.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        title = buildTrackLabel(playlist.getCurrentItem());
                    }
                }
                if (title.length() == 0) {
                    title = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                // Shuffle is set without a toast, and handled stays false, so the base class also
                // sees the item.
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // Stop reaches the service as an intent, while the activity stays bound.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Runs the sound assignment once storage permission is held. The request code and position are
     * stored first, so a later grant can resume. If the permission is already granted, the
     * matching RingtoneManager type is applied at once and the pending values clear. Otherwise a
     * rationale dialog or the system request follows, and the answer lands in
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission(final int requestCode, int soundType) {
        pendingPermissionRequest = requestCode;
        pendingPermissionType = soundType;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                   Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRequest = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener permissionRequestListener =
                        new DialogInterface.OnClickListener() {
                            // The positive button requests the permission with the stored request
                            // code; negative or any other button clears the pending values.
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionType = -1;
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1614009915_1c74409b50.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        return;
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionType = -1;
                                        return;
                                }
                            }
                        };
                DialogInterface.OnCancelListener permissionRequestCancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                            }
                        };
                showConfirmDialog(permissionRequest, permissionRequestListener,
                        permissionRequestCancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);
            }
        } else {
            switch (requestCode) {
                case SET_RINGTONE_PERMISSIONS_REQUEST:
                    setAsSound(soundType, RingtoneManager.TYPE_RINGTONE);
                    break;
                case SET_NOTIFICATION_SOUND_PERMISSIONS_REQUEST:
                    setAsSound(soundType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case SET_ALARM_SOUND_PERMISSIONS_REQUEST:
                    setAsSound(soundType, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionRequest = -1;
            pendingPermissionType = -1;
        }
    }

    /**
     * Maps the request code to a RingtoneManager type and applies it to the stored position when
     * the first result is a grant; an empty result array counts as a denial. Pending values clear
     * whatever the outcome, and unknown codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case SET_RINGTONE_PERMISSIONS_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case SET_NOTIFICATION_SOUND_PERMISSIONS_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case SET_ALARM_SOUND_PERMISSIONS_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
    }

    /**
     * Expands the refresh item's action view to show progress. If the menu item does not exist
     * yet, startProgressWhenReady is set, so onCreateOptionsMenu starts it later.
     */
    private void startRefreshProgress()
    {
        boolean b = false;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            b = true;
        }
        startProgressWhenReady = !b;
    }

    /**
     * Collapses the progress view and clears any pending start, so a later menu creation does not
     * restart it.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * True only when the service is bound and holds a playlist that isSameAs the activity's.
     * AudioServiceReceiver ignores every broadcast unless it holds, and several UI updates check
     * it too.
     */
    boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist
                .isSameAs(audioService.getPlaylist());
    }

    /**
     * Binds the audio service once per start and registers the three local receivers. The bind
     * intent carries the START action and player type 3, and BIND_AUTO_CREATE creates the service
     * if needed. updatePlaybackUi runs at the end for the case where the service is already bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound) {
            // bindRequested stops a second bind while the first connection is still pending.
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null,
                        this, AudioService.class);
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each filter lists the actions its receiver compares against.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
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
            IntentFilter intentFilter =
                    new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Scrolls to the index saved by saveScrollPosition, or to the top when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Saves the first fully visible row (0 when none is), plus the playlist's playback state name
     * and current index, to the per-activity preferences with a synchronous commit.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(PREF_LIST_INDEX, pos);
                    if (playlist != null) {
                        editor.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Plays a row. The activity's playlist moves its current index first, so the list reflects the
     * choice even without a service. With an item and a service, the playlist goes to the service
     * and a play intent carries the index. trackTitleView is cleared so updatePlaybackUi rewrites
     * the title. If unbound, the same intent is used to bind, and the UI update waits for
     * onServiceConnected.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent nowPlayingIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            nowPlayingIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(nowPlayingIntent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(nowPlayingIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Dispatches the control buttons by view id.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEvent();
                    getString(R.string.Shoutcastradio_1614009915_1c74409b50_activity_title);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service while it plays this playlist; otherwise only
                // the activity's playlist cursor moves and the list is redrawn.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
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
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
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
            } else if (viewId == R.id.indicator_shuffle) {
                // Toggles shuffle and shows a toast naming the new state.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, treating a missing
                // playlist as OFF.
                Playlist.RepeatMode repeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeat) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the scroll position each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainedInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, and cancels the cache pass. It unbinds and resets bindRequested so the next
     * onStart binds again, and unregisters and nulls the receivers so onStart registers them
     * again. It then stops blinking and polling and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Shoutcastradio_1614009915_1c74409b50_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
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

        // Blinking and polling start again when the service connects on the next start.
        stopBlinking();
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressRunnable);
        }

        // Cleared so they are looked up again, and so updatePlaybackUi rewrites the title after
        // the next start.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /**
     * Reuses one toast, so a new message replaces the text of the one on screen; empty messages
     * are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Records the text in statusText even when the view is missing, so it is still saved in the
     * bundle.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reacts to the audio service's local broadcasts, but only while the service plays this
     * playlist; broadcasts about any other playlist are dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress;
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws for a null or unknown state string.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // While preparing, pause is shown and the time resets to 0:00, with the title
                    // taken from the service.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // On stop, the title is blanked unless it shows the no-track message.
                    case Stopped:
                        resetProgress();
                        setPlayPauseVisibility(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(
                                        getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // updatePlaybackUi also restarts the one-second position polling.
                    case Playing:
                        updatePlaybackUi();
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayPauseVisibility(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after each state change, so the per-row indicators follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (seekBar != null) {
                    // A missing seek position extra reads as 0.
                    progress = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    progress = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(progress));
                }
                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Empty text becomes the no-track message. While the service is stopped, new text
                // instead blanks a title that is not already that message. For example, stopped
                // with title "Song" and text "Next" gives an empty title.
                String s = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                if (s == null || s.length() == 0) {
                    s = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    s = "";
                }
                setTrackTitle(s);
            } else if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED ends without effect. A null error
                // message leaves the title unchanged.
                String errorMessage = intent
                        .getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the ringtone service's result broadcasts; both outcomes are ignored.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // NOP
            } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
                // NOP
            }
        }
    }

    /**
     * Handles the PlaylistManager's replies. LOADED and EXPANDED both replace the activity's
     * playlist with the manager's static one and resync the service and the list. NOT_LOADED falls
     * back to expansion, SAVED needs nothing, and ERROR stops the spinner after a failed
     * expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist is replaced: the service takes the new playlist
                // when it has none or holds the activity's old one. This local shadows the
                // needsAutoPlay field, which stays untouched.
                boolean needsAutoPlay = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist()
                            .isSameAs(playlist)) {
                        needsAutoPlay = true;
                    }
                }

                // Repeat is forced to OFF, while getPlaylistMode still reads the old playlist, so
                // the user's shuffle choice survives the reload.
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist playlist = Shoutcastradio_1614009915_1c74409b50_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1614009915_1c74409b50.this.playlist = playlist;
                    Shoutcastradio_1614009915_1c74409b50.this.playlist.repeatMode = repeat;
                    Shoutcastradio_1614009915_1c74409b50.this.playlist.shuffleMode = shuffle;

                    // The service is synced first, then the list is rebuilt around the new
                    // playlist, then the loaded playlist is saved back through the manager.
                    syncServicePlaylist(Shoutcastradio_1614009915_1c74409b50.this.playlist);
                    setupAdapter();
                    savePlaylist();

                    // When so decided above, the service is handed the new playlist again after
                    // syncing.
                    if (needsAutoPlay) {
                        audioService.setPlaylist(Shoutcastradio_1614009915_1c74409b50.this.playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();

                    // Restarts the paused-time blink, as the service connection does.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A failed load falls back to expanding from the resource arrays, which also
                // starts the spinner.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean needsAutoPlay = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist()
                            .isSameAs(playlist)) {
                        needsAutoPlay = true;
                    }
                }

                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist playlist = Shoutcastradio_1614009915_1c74409b50_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1614009915_1c74409b50.this.playlist = playlist;
                    Shoutcastradio_1614009915_1c74409b50.this.playlist.repeatMode = repeat;
                    Shoutcastradio_1614009915_1c74409b50.this.playlist.shuffleMode = shuffle;

                    syncServicePlaylist(Shoutcastradio_1614009915_1c74409b50.this.playlist);
                    // No save here, because expandPlaylist asked the manager to save after
                    // expanding.
                    setupAdapter();

                    if (needsAutoPlay) {
                        audioService.setPlaylist(Shoutcastradio_1614009915_1c74409b50.this.playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner stops even when the manager returned no playlist.
                stopRefreshProgress();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009915_1c74409b50.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for an unknown status string; only ERROR_EXPANDING is acted
                    // on.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * saved scroll. With playlist and service present it runs auto-play: the intent's track, else
     * track 0 if needsAutoPlay is set, each only when the service is stopped, or paused on another
     * playlist. For example, autoPlayTrack 2 while another playlist plays starts nothing, yet
     * still resets autoPlayTrack to -1.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1614009915_1c74409b50));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused()
                    && !playingThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!needsAutoPlay) {
                    return;
                }
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused()
                    && !playingThisPlaylist)) {
                    playTrack(0);
                }
            }
            needsAutoPlay = false;
        }
    }

    /**
     * A colour of -1 keeps the current controls background, while the text colours are reapplied
     * on every call.
     */
    @Override
    protected final void applyToolbarColors(int color, int textColor) {
        if (color != -1) {
            controlsBackgroundColor = color;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(textColor);
    }

    /**
     * Picks the icon and text colour: -1 derives it from the toolbar theme's foreground colour,
     * and any other value is used as given. It then tints the play, pause and stop icons and
     * colours the title and time. With -1 and no theme attribute, toolbarColor keeps its previous
     * value.
     */
    private void applyThemeColors(int textColor) {
        if (textColor == -1) {
            int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                textColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeRes));
                toolbarColor = textColor;
            }
        } else {
            toolbarColor = textColor;
        }
        toolbarTextColor = toolbarColor;
        int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            // toolbarTextColor is derived from the theme's secondary colour against toolbarColor.
            toolbarTextColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeRes),
                    toolbarColor);
        }

        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null) {
            playImageView
                    .setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(toolbarColor,
                    PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(toolbarColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(toolbarColor);
        }
        ImageView stopImageView = (ImageView) findViewById(R.id.stop);
        if (stopImageView != null) {
            stopImageView.setColorFilter(toolbarColor,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Adds entries for a valid row. The group id names the action (1 ringtone, 2 notification, 3
     * alarm, 4 share, 6 info), and the item id carries the position that onContextItemSelected
     * reads back. Without an item, only the generic header is set and no info entry is added.
     */
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item == null) {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            } else {
                String trackTitle = item.title;
                menu.setHeaderTitle(trackTitle);
                menu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            }

            // The ringtone entry also requires telephony hardware.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Settings.System.canWrite exists from API level M; earlier versions always report true here.
     */
    private boolean canWriteSettings() {
        boolean   canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid item, not a live stream,
     * and telephony for a ringtone; the first failure shows a toast. Otherwise it starts
     * SetRingtoneService with the item, asset folder and RingtoneManager type, which reports back
     * through the SetRingtoneReceiver actions. soundType holds the playlist position chosen in the
     * context menu.
     */
    private void setAsSound(int soundType, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                AudioItem item = playlist.isValidIndex(soundType)
                        ? playlist.getItem(soundType) : null;
                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                } else if (item.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                            getSoundTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && ringtoneType ==
                        RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                            playlist.assetFolder);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);
                }
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Reports true unless the phone type is PHONE_TYPE_NONE; a missing TelephonyManager also
     * counts as telephony.
     */
    private boolean hasTelephony() {
        boolean   hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = false;
        }
        return hasTelephony;
    }

    /**
     * Label for the failure toasts. Any type other than the three RingtoneManager types throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int selectedRingtoneType) {
        switch (selectedRingtoneType) {
            case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
            default: throw new IllegalArgumentException("Invalid type: " + selectedRingtoneType);
        }
    }

    /**
     * Dispatches on the group id, with the item id as the playlist position; -1 and unknown groups
     * go to the base class. Every handled group returns true, even when nothing was done.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int selectedIndex = item.getItemId();
        if (selectedIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Each sound entry first needs write-settings access, then storage permission. The
            // first missing one is requested, and the chain resumes through onActivityResult and
            // onRequestPermissionsResult.
            case 1: // Set as ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(SET_RINGTONE_PERMISSIONS_REQUEST, selectedIndex);
                    } else {
                        requestWriteSettingsPermission(SET_RINGTONE_PERMISSIONS_REQUEST, selectedIndex);
                    }
                }
                break;
            case 2: // Set as notification sound
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(SET_NOTIFICATION_SOUND_PERMISSIONS_REQUEST, selectedIndex);
                    } else {
                        requestWriteSettingsPermission(SET_NOTIFICATION_SOUND_PERMISSIONS_REQUEST, selectedIndex);
                    }
                }
                break;
            case 3: // Set as alarm sound
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(SET_ALARM_SOUND_PERMISSIONS_REQUEST, selectedIndex);
                    } else {
                        requestWriteSettingsPermission(SET_ALARM_SOUND_PERMISSIONS_REQUEST, selectedIndex);
                    }
                }
                break;
            // Shares the row's label, or the theme label when that is empty.
            case 4:
                if (showShareOption) {
                    Intent intent = null;
                    if (playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        AudioItem trackItem = playlist.getItem(selectedIndex);
                        if (trackItem == null) {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            String title = buildTrackLabel(trackItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Stores the item and shows the progress dialog; onPrepareDialog then starts the
            // fetch.
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(selectedIndex);
                    if (trackItem != null) {
                        gettingTrackInfo = trackItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Downloads the item and plays it afterwards. The play intent carries position, player
            // type, playlist id, manager action prefix, title, and a PendingIntent that reloads
            // the saved playlist; it is wrapped in a PendingIntent with its own IdGenerator
            // request code. A bound cache service gets it directly; otherwise a DOWNLOAD intent
            // with AUTOPLAY set carries it.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestId = IdGenerator.next();
                        PendingIntent autoPlayIntent = null;
                        Intent autoPlayIntent2 = null;
                        String title = audioItem.title;
                        autoPlayIntent2 = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this,
                                AudioService.class);
                        autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", selectedIndex);
                        autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                    playlist.id);
                        }
                        autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614009915_1c74409b50_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }
                        Intent loadIntent;
                        loadIntent = Shoutcastradio_1614009915_1c74409b50_PlaylistManager.newLoadIntent(this,
                                STATIC_PLAYLIST);
                        PendingIntent playlistLoadIntent =
                                PendingIntent.getService(this,
                                        IdGenerator.next(),
                                        loadIntent,
                                        0);
                        autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                playlistLoadIntent);
                        autoPlayIntent = PendingIntent.getService(this, requestId,
                                autoPlayIntent2, 0);
                        if (autoPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                autoPlayIntent2 = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                        audioItem.uri);
                                autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                autoPlayIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                                        autoPlayIntent);
                                startService(autoPlayIntent2);
                            }
                            getAnalyticsEvent();
                            getString(R.string.Shoutcastradio_1614009915_1c74409b50_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, skipping live streams and items that are not downloadable. Without a
            // bound cache service, a DOWNLOAD intent with AUTOPLAY false is sent.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        Intent cacheIntent;
                        if (audioCacheService == null) {
                            cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                    audioItem.uri);
                            cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both groups play the row.
            case 14:
            case 15:
                playTrack(selectedIndex);
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614009915_1c74409b50_activity_title);
                break;
            // Pause and stop act only on the row that is the current track of the playlist the
            // service is playing.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(selectedIndex);
                    if (isCurrentTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(selectedIndex);
                    if (isCurrentTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;
            // Resets the row's saved playback progress to 0. On the current track, playback stops
            // first; on other rows progress resets only with a bound cache service. The list is
            // redrawn when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean dataChanged = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(selectedIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
                        }
                        dataChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
                        dataChanged = true;
                    }
                    if (dataChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file, directly or through a DELETE intent when the cache service
            // is unbound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                    audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Saves the track-info and refresh state that onCreate restores. The scroll offset is read
     * from the live dialog view and written only while the dialog is showing; otherwise onCreate
     * reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfo != null) {
            outState.putParcelable(GETTING_TRACK_INFO, gettingTrackInfo);
        }
        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLIYLIST_EXPANDABLE, playlistIsExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; null gives false. For example,
     * lastBadHtml null and URI "x" give true.
     */
    private boolean differsFromLastBad(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * For an expandable playlist, a restart refreshes ads and acts on the manager's recorded
     * status. EXPANDED re-expands, SAVED loads the file with a one-day limit (1000 × 60 × 60 × 24
     * = 86,400,000 ms), and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009915_1c74409b50_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    /**
     * Runs each time a managed dialog is shown. For track info it fills each section from the
     * saved strings, hiding the heading, divider and text of empty ones. For the progress dialog
     * it starts the fetch for gettingTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView trackTitleView;
                    View heading;
                    View line;
                    TextView textView;
                    // An empty or missing title shows the no-title string.
                    trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitleView != null) {
                        trackTitleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The saved offset is applied in a posted runnable, so it runs after
                            // layout. It is restored only when a description is shown.
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Live streams use StreamInfoTask, unless the URI matches lastBadHtml, in which
                // case empty info is shown at once. Other items read tags from the asset or from
                // the remote URI. The listener objects hold the activity and the item and report
                // back through it.
                final AudioItem trackItem = gettingTrackInfo;
                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        if (differsFromLastBad(trackItem.uri)) {
                            gettingTrackInfo = trackItem;
                            Shoutcastradio_1614009915_1c74409b50_StreamInfoListener streamListener =
                                    new Shoutcastradio_1614009915_1c74409b50_StreamInfoListener(this, trackItem);
                            StreamInfoTask task = new StreamInfoTask(streamListener);
                            trackInfoTask = task;
                            task.execute(new String[]{trackItem.uri});
                        } else {
                            showTrackInfo(trackItem, ShoutcastInfo.empty());
                        }
                    } else {
                        gettingTrackInfo = trackItem;
                        Shoutcastradio_1614009915_1c74409b50_TrackInfoReceiver detailsListener =
                                new Shoutcastradio_1614009915_1c74409b50_TrackInfoReceiver(this, trackItem);
                        if (trackItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(detailsListener);
                            trackInfoTask = task;
                            try {
                                String fileName = trackItem.uri;
                                // For example, folder "F" and file "a.mp3" give "F/a.mp3"; an
                                // empty or null folder uses the file name alone.
                                String folder = playlist != null ? playlist.assetFolder : PLAYLIST_PATH;
                                String path = folder != null && !"".equals(folder)
                                        ? folder + "/" + fileName : fileName;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // the item goes to a runnable posted on the main handler instead.
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfo = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Shoutcastradio_1614009915_1c74409b50_TrackInfoWithoutTags(this, trackItem));
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(detailsListener);
                            trackInfoTask = task;
                            task.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    // With no item to fetch, a runnable holding the activity is posted on the main
                    // handler.
                    if (mainHandler != null) {
                        mainHandler.post(new Shoutcastradio_1614009915_1c74409b50_TrackInfoFailedToast(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates each managed dialog once; later shows reuse it until removeDialog discards it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .a()
                    .setView(trackInfoView)
                    .a(new DialogInterface.OnClickListener() {
                        // Closing the dialog, by its button or by cancelling, clears
                        // showingTrackInfo, so it is not saved as showing.
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the task and removes the dialog, so the next request builds a
                // fresh one. With no task running, the cancel changes nothing here.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * Stores the pending action, then explains the need. On the positive button it opens the
     * system write-settings screen for this app's package, and the answer returns through
     * onActivityResult with WRITE_SETTINGS_PERMISSION_REQUEST.
     */
    private void requestWriteSettingsPermission(int requestCode, int soundType) {
        pendingPermissionRequest = requestCode;
        pendingPermissionType = soundType;
        String permissionRequest = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener permissionRequestListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST);
                                return;
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                                return;
                        }
                    }
                };
        DialogInterface.OnCancelListener permissionRequestCancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                    }
                };
        showConfirmDialog(permissionRequest, permissionRequestListener,
                permissionRequestCancelListener);
    }

    /**
     * After the write-settings screen, a granted permission resumes the stored action at the
     * storage permission step, and a refusal clears it. Other results only reach the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingPermissionType != -1) {
                    ensureStoragePermission(pendingPermissionRequest, pendingPermissionType);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
