/*
 * Runs a radio-style audio screen that lists a playlist in a RecyclerView, drives playback through
 * a bound AudioService and keeps its controls current from local broadcasts. The playlist is
 * either built in onCreate from resource arrays or, when Playlist.isExpandable says so, requested
 * from the playlist manager service with LOAD or EXPAND intents whose results come back as
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcasts. onStart binds the service and registers the
 * receivers and onStop undoes both, so service and view fields can be null at many points.
 * Track-info dialogs are filled by background lookups that report back through showTrackInfo, and
 * ringtone actions pass through a write-settings and storage-permission chain held in
 * pendingRequestType and pendingTrackIndex.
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
 * Serves as click listener for the control buttons and as the adapter's track click and track menu
 * listener, so row taps reach onTrackClick and row long-presses reach onCreateTrackContextMenu and
 * then onContextItemSelected.
 */
public class Shoutcastradio_1614009418_1b7b6b8633 extends AndromoActivity
        implements android.view.View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    /**
     * Maximum age handed to the playlist manager with a LOAD request; 86,400,000 ms is one day.
     * onCreate passes 0 instead when a track-info dialog was showing or being fetched before
     * recreation, and onRestart passes this value when the manager reports SAVED.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Keys under which setPlaylistMode and setRepeatMode write the chosen mode's enum name into
     * the PRIVATE_PREF preferences file.
     */
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Name of the preferences file opened by getAudioPreferences; this is a separate file from the
     * activity's own getPreferences file that holds the list scroll position.
     */
    private static final String PRIVATE_PREF = "com.bravetia.rusv.russianbible.app2021.AudioActivity";
    /**
     * Keys in the activity's getPreferences file: saveListScroll writes the first fully visible
     * row, the playlist's playback state name and its current index, while restoreListScroll reads
     * back only the row.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Bundle keys written by onSaveInstanceState and read in onCreate so a recreated activity can
     * reopen the track-info dialog with the same text and scroll offset, or restart a lookup that
     * was still running.
     */
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_FETCHING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";

    /**
     * Intent extras read in onCreate only on a fresh start; EXTRA_AUTOPLAY_TRACK names a track
     * index to play once the service is known, -1 when absent.
     */
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    /**
     * Bundle keys for the refresh-menu flags and the visible title, so after rotation the options
     * menu is rebuilt the same way and the title appears before the service reconnects.
     */
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_PROGRESS_ANIMATING = "StartProgressWhenActionReady";
    private static final String STATE_STATUS_TEXT = "StatusText";
    /**
     * Dialog ids for showDialog and removeDialog; the info dialog shows gathered metadata, the
     * wait dialog shows a spinner while onPrepareDialog starts the lookup.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int WAIT_FOR_SHOUTCAST_DIALOG = 3;

    private static boolean enabledByDefault = true;
    /**
     * Shared by all instances; shouldShowAds asks it whether ads are enabled for this screen.
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();
    private int statusBarColor;
    private String currentTitle;
    /**
     * Filled from the binder in audioConnection and cleared only in onDestroy, so it stays set
     * across onStop and onStart; it is null before the first bind completes, and most uses check
     * it first.
     */
    private AudioService audioService;
    /**
     * Receivers created and registered with broadcastManager in onStart only while the field is
     * null, and unregistered and nulled in onStop, so each is registered once per visible period.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheSyncTask;
    /**
     * Root view of the info dialog, inflated once in onCreateDialog; onPrepareDialog fills its
     * sections and onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's description, saved across recreation and reapplied
     * through a post in onPrepareDialog; showTrackInfo resets it to 0 so a newly fetched item
     * opens at the top.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the info dialog's sections, set by setTrackInfo and saved in the bundle; a
     * null or empty value hides the whole section when the dialog is prepared.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before the wait dialog opens, saved as a parcelable,
     * and cleared once showTrackInfo runs or the wait dialog is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Current lookup task; cancelled from the wait dialog's cancel listener and in onDestroy, and
     * cleared in showTrackInfo.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a live stream's uri by isNewBadHtml; when they match, the stream lookup is
     * skipped. Marked volatile so a read on any thread sees the latest write.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist comes from the playlist manager; it decides whether onRestart reloads
     * and onStop saves, and it survives recreation through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Read by audioConnection and refreshList, which play track 0 when it is set and then clear
     * it; onCreate starts it at false.
     */
    private boolean autoPlayPending;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh entry whose action view carries the progress animation; null whenever the menu has
     * not been built or has no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when an animation was requested before refreshMenuItem existed; onCreateOptionsMenu
     * starts the animation once the item is there, and the flag is kept across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; only set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog should be visible; onPrepareDialog fills the view only when it is
     * set, and both dismiss paths clear it.
     */
    boolean showingTrackInfo;
    /**
     * The playlist this screen shows. audioConnection may replace it with the service's own
     * instance when isSameAs matches, after which both sides share one object and its current
     * index.
     */
    private Playlist playlist;
    private PlaylistLoader boundHelper;
    /**
     * Control views found lazily by id; seekBar and trackTitleView are dropped in onStop and
     * looked up again on their next use.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Index passed to TrackLabels.getLabel for the fallback share text; onCreate fills it from
     * TrackLabels.getDefaultIndex when it is still -1.
     */
    int currentIndex = -1;
    /**
     * A ringtone request held across the settings screen and the permission dialog; the type
     * doubles as the permission request code. resetAutoPlayState puts both back to -1.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reusable toast, so a quick series of mode changes replaces the shown text instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    /**
     * Colors written by applyThemeColors; accentColor keeps this initial value when the theme has
     * no toolbar_theme attribute and no color was passed in.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * serviceBound follows the connection callbacks; bindRequested keeps onStart from binding
     * twice while a bind is still pending, and onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Decide which entries onCreateTrackContextMenu adds and whether onContextItemSelected acts on
     * them; the ringtone entry also needs hasPhone.
     */
    private boolean showOptionRingtone = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;
    /**
     * Phase of the blink, flipped on every BlinkTimer tick.
     */
    private boolean timeTextVisible = false;
    /**
     * Created with the activity on the main thread; lookups post dialog work through it so
     * removeDialog and showDialog run there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track requested through EXTRA_AUTOPLAY_TRACK, or -1; whichever of audioConnection and
     * refreshList first has both service and playlist plays it and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Binding callback for AudioService. On connect it stores the service, syncs controls,
     * restarts blinking for a paused session, agrees on one playlist object with the service and
     * plays any pending auto-play track.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The service instance is taken from the binder's serviceReference; if that yields
            // null, the later checks on audioService skip the playlist work.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            // Controls are synced first so a session that was running before this bind shows its
            // title, position and play or pause button straight away.
            updatePlaybackUi();
            // A paused session restarts the blinking time here, because the Paused broadcast could
            // have arrived while this activity had no receiver registered.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                if (blinker != null)
                {
                    blinker.start();
                }
            }
            // Playlist agreement needs both a playlist and the service; a playlist still on its
            // way from the manager is handled later by PlaylistManagerReceiver.
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // When the service already holds an equivalent playlist, the activity adopts
                    // the service's instance so current index and playback state are shared, and
                    // the adapter is pointed at it; auto-play is switched off.
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    // A service with no playlist or an empty one receives this screen's playlist,
                    // with auto-play off so nothing starts on its own.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track named by the launch intent takes precedence over autoPlayPending; both
                // are cleared so refreshList does not play again, and the return skips the track-0
                // case.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    /**
     * Binding callback for AudioCacheService; on connect it stores the service, calls
     * setCurrentName with the shared cache file name and then mergeAndLoad with this screen's own
     * cache file name.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009418_1b7b6b8633_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Loss of the cache service also drops boundHelper.
            cacheServiceBound = false;
            boundHelper = null;
        }
    };

    // Toggles the time text on and off while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // Ticks before the time view has been looked up do nothing; the flag flips after the
            // visibility is applied, so successive ticks alternate VISIBLE and INVISIBLE.
            if (currentTimeView != null)
            {
                if (timeTextVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeTextVisible = !timeTextVisible;
            }
        }
    });

    /**
     * Polls the service every second while it plays, copying the position into the seek bar and
     * time text. It reposts itself only while isPlaying is true, so the loop ends by itself on
     * pause or stop.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getCurrentPosition();
                    // -1 means the service has no position; the text then reads 0:00 instead of a
                    // formatted time.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text updates, and the repost goes through
                // currentTimeView.
                int position = audioService.getCurrentPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Brings title, time and play or pause buttons in line with the service, but only when the
     * service holds this screen's playlist; for another playlist's session the controls are left
     * as they are.
     */
    private void updatePlaybackUi()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is set only while the view has not been looked up, which is the state
                // after onStop or playTrack drops it, so a fresh start or new track shows the
                // service's now-playing text.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getCurrentPosition();
                setTimeText(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");
                // Any queued poll is removed before the new post, so repeated calls keep a single
                // one-second loop.
                if (audioService.isPlaying() && currentTimeView != null)
                {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Background pass over the playlist that reconciles AudioCacheService entries with files on
     * disk and with what the service is playing. It returns Boolean true when any entry was
     * changed so onPostExecute can redraw the list, reads the activity's fields from the worker
     * thread, and checks isCancelled between items; onStop cancels it.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1614009418_1b7b6b8633 activity;

        @Override
        protected final Object doInBackground(Object... params)
        {
            boolean changed = false;
            // With no playlist or no cache service nothing is examined and the result is false.
            if (activity.playlist != null && activity.audioCacheService != null)
            {
                boolean cacheVisible = CacheSettings.isCacheEnabled();
                boolean autoCache = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    // The current item only counts when the service plays this playlist; otherwise
                    // each item is compared with AudioItem.empty().
                    boolean playlistMatches =
                            activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = playlistMatches ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); ++i)
                    {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (null == audioItem)
                        {
                            continue;
                        }
                        String uri = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // The downloaded flag is checked against the file: a flagged entry is
                            // unflagged when caching is off or the file is gone, and an unflagged
                            // entry in state DOWNLOADED is flagged when the file exists, otherwise
                            // reset to NONE. Example: flag false, state DOWNLOADED, cache on and
                            // file present gives setDownloaded(true).
                            if (cacheItem.downloaded)
                            {
                                if (!(cacheVisible && activity.cacheFileExists(cacheItem.fileName)))
                                {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (cacheVisible && activity.cacheFileExists(cacheItem.fileName))
                                {
                                    activity.audioCacheService.setDownloaded(uri, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto-download on, a QUEUED item that is downloadable and not a
                            // live stream starts downloading; otherwise a PLAYING or STREAMING
                            // mark on an item that is not the service's current one becomes
                            // STOPPED.
                            if (autoCache && state == CacheItem.CacheState.QUEUED)
                            {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                                {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            }
                            else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!playlistMatches || !isCurrentItem))
                            {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item is marked STREAMING, PLAYING or PAUSED to
                        // match the service; when the service is neither playing nor paused,
                        // continue leaves the entry as it was.
                        if (playlistMatches && isCurrentItem)
                        {
                            CacheItem.CacheState newState;
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    newState = CacheItem.CacheState.STREAMING;
                                }
                                else
                                {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            }
                            else
                            {
                                if (!activity.audioService.isPaused())
                                {
                                    continue;
                                }
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            activity.audioCacheService.setState(uri, newState);
                            changed = true;
                        }
                    }
                }
                else
                {
                    // No audio service
                    int playlistSize = activity.playlist.size();
                    // Without the service only the downloaded-flag check runs; items missing from
                    // the cache are skipped and playback marks are left alone.
                    for (int i = 0; i < playlistSize && !isCancelled(); ++i)
                    {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (null == audioItem)
                        {
                            continue;
                        }
                        String uri = audioItem.uri;
                        if (!activity.audioCacheService.contains(uri))
                        {
                            continue;
                        }
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if (cacheItem.downloaded)
                        {
                            if (cacheVisible && activity.cacheFileExists(cacheItem.fileName))
                            {
                                continue;
                            }
                            activity.audioCacheService.setDownloaded(uri, false);
                        }
                        else
                        {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                            {
                                continue;
                            }
                            if (cacheVisible && activity.cacheFileExists(cacheItem.fileName))
                            {
                                activity.audioCacheService.setDownloaded(uri, true);
                            }
                            else
                            {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            // A cancelled task or a missing list skips the redraw; otherwise the adapter is told
            // the whole data set changed when any entry was updated.
            if (!isCancelled() && changed && null != activity.recyclerView)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Handles the playlist manager's replies. LOADED and EXPANDED both adopt
     * PlaylistManager.getCurrentPlaylist(), apply the current repeat and shuffle modes, sync the
     * service and rebind the adapter; LOADED also saves and updates controls, EXPANDED also stops
     * the animation, and NOT_LOADED falls back to an EXPAND request.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action))
            {
                // Decided before the playlist field is replaced: true when the service has no
                // playlist or holds one equivalent to the old list, in which case the service is
                // switched to the new list below.
                boolean playing =
                        audioService != null
                                && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // The modes are read before the swap because getPlaylistMode reads the shuffle
                // mode from the current playlist field.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // After a load the playlist is written back through the manager, which also
                    // makes it the manager's current playlist.
                    sharePlaylistSave();
                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // A paused session restarts the blink, as in audioConnection, since the
                    // controls were just rebuilt for the new list.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                    }
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action))
            {
                // No stored playlist could be loaded, so it is rebuilt from the resource arrays;
                // expandPlaylist also starts the refresh animation.
                expandPlaylist();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action))
            {
                boolean playing =
                        audioService != null
                                && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The animation stops even when no playlist came back.
                stopRefreshAnimation();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.ERROR"
                    .equals(action))
            {
                // The extra must hold a PlaylistStatus constant name, since valueOf rejects any
                // other string; only ERROR_EXPANDING acts here, by stopping the animation.
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    PlaylistStatus s = PlaylistStatus.valueOf(status);
                    switch (s)
                    {
                        default:
                        {
                            break;
                        }
                        case ERROR_EXPANDING:
                        {
                            stopRefreshAnimation();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's results; both actions are matched and no
     * further work is done for either.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
            {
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
     * Reacts to AudioService broadcasts. Every broadcast is dropped unless the service holds this
     * screen's playlist, so another screen's session never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // The check runs before the action is read, so position and title updates from other
            // playlists are also dropped.
            if (!isPlayingThisPlaylist())
            {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant; valueOf rejects anything
                // else.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);
                switch (playbackState)
                {
                	default:
                	{
                		break;
                	}
                    // Preparing shows the new title, switches to the pause button, stops blinking
                    // and resets the position to zero before audio starts.
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        hideBlinkText();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    // Playing restarts the one-second poll through updatePlaybackUi and ends any
                    // blink left from a pause.
                    case Playing:
                    {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        hideBlinkText();
                        break;
                    }
                    // Paused keeps the position on screen and makes the time text blink.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                        break;
                    }
                    // Stopped looks the seek bar up again because onStop drops it, resets position
                    // and time, and blanks the title unless it already shows the no-track text.
                    case Stopped:
                    {
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        hideBlinkText();
                        if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    }
                }

                // The adapter is redrawn after every state change so its rows can reflect the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position extra defaults to 0 when absent; without a seek bar only the time
                // text changes.
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // An empty or missing text shows the no-track string. While stopped, any other
                // text is blanked unless the title already shows no-track. Example: stopped, title
                // 'Song A', new text 'Song B' gives an empty title.
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                if (null == nowPlayingText || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && currentTitle != null
                        && !currentTitle.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
            {
                // A missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (null != errorMessage)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    };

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
        return getString(R.string.Shoutcastradio_1614009418_1b7b6b8633_activity_title);
    }

    /**
     * Ads are shown when the shared AdHelper reports them enabled for the key "none".
     */
    @Override
    protected final boolean shouldShowAds()
    {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // Adds a banner into contentAdLayout after the base class loads its ads.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Builds the analytics event name: "Radio" lowercased plus "_event" gives "radio_event".
     */
    private static String eventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Builds the controls and list, restores dialog and menu state from the bundle, then picks the
     * playlist source. On the manager path playlist stays null and the list has no adapter until
     * PLAYLIST_LOADED arrives, so row taps and playTrack do nothing until then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614009418_1b7b6b8633_activity_title);
        // Inflates the radio control bar into the stub; the buttons looked up next exist only
        // after this.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (null != stub)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated layout keeps the ids of its own root.
            stub.setInflatedId(View.NO_ID);
            View contentView = stub.inflate();
            if (null == contentView)
            {
                stub.setVisibility(View.GONE);
            }
        }
        // Each button is wired to onClick only if the inflated layout contains it.
        if (this.playButton == null)
        {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null)
        {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null)
        {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null)
        {
            this.stopButton.setOnClickListener(this);
        }
        // The list's size does not depend on its contents, so fixed size is set; the layout
        // manager also serves saveListScroll and restoreListScroll.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // A default index is taken only while none has been set.
        if (-1 == this.currentIndex)
        {
            this.currentIndex = TrackLabels.getDefaultIndex(this);
        }
        boolean trackInfoRequested = false;
        // A pending lookup counts as a track-info request, which makes the expandable load below
        // use age 0 instead of one day.
        if (savedInstanceState != null)
        {
            this.showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            trackInfoRequested = this.showingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(STATE_FETCHING_TRACK_INFO);
            if (pendingTrackInfoItem != null)
            {
                trackInfoRequested = true;
            }
            this.trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            this.currentTitle = savedInstanceState.getString(STATE_STATUS_TEXT);

            // The saved title is shown at once, before the service reconnects and supplies its own
            // text.
            if (currentTitle != null)
            {
                setTrackTitle(currentTitle);
            }
            this.startProgressWhenActionReady = savedInstanceState.getBoolean(STATE_PROGRESS_ANIMATING);
            this.needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            this.playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so rotation does not replay the
        // launch track.
        if (intent != null && savedInstanceState == null)
        {
            this.autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }

        this.autoPlayPending = false;
        // When the manager is not already loading, the source is chosen: expandable playlists are
        // requested from the manager, others are built right here. Example: after rotation with
        // the info dialog open, maxAge is 0; on a plain launch it is DEFAULT_MAX_AGE_MILLISECS.
        if (!Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.isLoading(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614009418_1b7b6b8633_track_types,
                    R.array.Shoutcastradio_1614009418_1b7b6b8633_track_files);
            if (this.playlistExpandable)
            {
                this.needRefreshAction = true;
                long maxAge = (!showingTrackInfo && !trackInfoRequested ? DEFAULT_MAX_AGE_MILLISECS : 0L);
                loadPlaylist(maxAge);
            }
            else
            {
                // The resource playlist reads files, titles, descriptions and types from four
                // parallel arrays under the asset folder, with repeat forced OFF and shuffle from
                // getPlaylistMode; refreshList then attaches the adapter.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009418_1b7b6b8633/radio_playlist_110";
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614009418_1b7b6b8633_track_files,
                        R.array.Shoutcastradio_1614009418_1b7b6b8633_track_titles,
                        R.array.Shoutcastradio_1614009418_1b7b6b8633_track_descriptions,
                        R.array.Shoutcastradio_1614009418_1b7b6b8633_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                // The owner class name is set to this activity's class.
                resourceBuilder.ownerClassName = getClass().getName();
                this.playlist = resourceBuilder.build();

                refreshList();
            }
        }
        else
        {
            // A load is already under way: on a fresh start the flags are recomputed, after
            // recreation the bundle's values are kept, and a running expand resumes the refresh
            // animation.
            if (savedInstanceState == null)
            {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614009418_1b7b6b8633_track_types,
                        R.array.Shoutcastradio_1614009418_1b7b6b8633_track_files);
            }
            if (Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }
        // Volume keys on this screen adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // The rotation is stored only when a default display is available.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
        // -1 makes applyThemeColors take the accent from the toolbar theme and tint the controls.
        applyThemeColors(-1);
    }

    /**
     * Creates each dialog once; onPrepareDialog refills it on every showDialog. The info dialog's
     * button and cancel listeners both clear showingTrackInfo so a dismissed dialog is not
     * reopened after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case TRACK_INFO_DIALOG:
            {
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case WAIT_FOR_SHOUTCAST_DIALOG:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner cancels the lookup and drops the pending item;
                // removeDialog discards the dialog so the next request gets a new one and a new
                // lookup.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(WAIT_FOR_SHOUTCAST_DIALOG);
                        }
                    }
                });
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Private preferences file shared by the repeat and shuffle setters.
     */
    private SharedPreferences getAudioPreferences()
    {
        return this.getSharedPreferences(PRIVATE_PREF, MODE_PRIVATE);
    }

    /**
     * Shuffle mode comes from the playlist when there is one, otherwise from the service,
     * otherwise SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if (null == shuffleMode)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else
            {
                if (audioService != null)
                {
                    shuffleMode = audioService.getShuffleMode();
                }
                else
                {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Always OFF; each playlist adopted from the manager is given this repeat mode.
     */
    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Scrolls to the row stored by saveListScroll, or to the top when none was saved.
     */
    private void restoreListScroll()
    {
        final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (null != prefs)
        {
            int visibleIndex = prefs.getInt(PREF_LIST_INDEX, 0);
            if (this.layoutManager != null)
            {
                this.layoutManager.scrollToPosition(visibleIndex);
            }
        }
    }

    /**
     * Called from onPause and before a refresh. A -1 from findFirstCompletelyVisibleItemPosition,
     * as when no row is fully visible, is stored as 0; commit writes synchronously.
     */
    private void saveListScroll()
    {
        if (this.layoutManager != null)
        {
            int pos = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (-1 == pos)
            {
                pos = 0;
            }
            final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (null != prefs)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (null != editor)
                {
                    editor.putInt(PREF_LIST_INDEX, pos);
                    if (playlist != null)
                    {
                        editor.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist no older than
     * maxAgeMillis; the reply arrives as a broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009418_1b7b6b8633_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    // Keeps the service's playlist and current track in step with a newly loaded playlist
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing is done without the service or a new playlist.
        if (audioService != null && newPlaylist != null)
        {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null)
            {
                Playlist.ensureInitialized();
                // When the service's list is not isEqualTo the screen's current one, the new
                // list's current index is carried over from the service so the selected row stays
                // on the track being played.
                if (!serviceList.isEqualTo(playlist))
                {
                    // A service list that is not isSameAs the new playlist is left alone, and the
                    // method returns without handing the new list to the service.
                    if (!serviceList.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    int newTrackIndex = serviceList.getCurrentIndex();
                    // An unset index, or one pointing at another item than the service reports, is
                    // replaced by looking the service's item up in the new list, first by indexOf
                    // and then by uri. Example: the service plays uri U; if U sits at 2 in the new
                    // list, index 2 is selected.
                    if (newTrackIndex == -1
                            || !AudioItem.areSame(serviceList.getItem(newTrackIndex),
                            audioService.getCurrentItem()))
                    {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null)
                        {
                            newTrackIndex = newPlaylist.indexOf(serviceItem);
                            if (-1 == newTrackIndex)
                            {
                                newTrackIndex = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        }
                        else
                        {
                            newTrackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(newTrackIndex))
                    {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }
                // The new list takes the service's playback state whenever the service had a list.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // A service without a list simply receives the new playlist.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Binds to AudioService with BIND_AUTO_CREATE and registers the three receivers; the rest of
     * the setup waits for audioConnection.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The stored player type is reread on every start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binding happens once per start; bindRequested stays true until onStop unbinds.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (null != audioServiceReceiver)
            {
                this.broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (null == setRingtoneReceiver)
        {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (null != setRingtoneReceiver)
            {
                this.broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (null == playlistManagerReceiver)
        {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (null != playlistManagerReceiver)
            {
                this.broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // audioService is kept across onStop, so the controls can be refreshed before the new bind
        // completes.
        updatePlaybackUi();
    }

    /**
     * For expandable playlists, the manager's saved status is checked on return: EXPANDED triggers
     * a new expand and skips the load, SAVED triggers a load with the one-day age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (this.playlistExpandable)
        {
            AdLoader.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(DEFAULT_MAX_AGE_MILLISECS);
            }
        }
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache pass,
     * unbinds, unregisters the receivers, then stops blinking and polling.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (this.playlistExpandable)
        {
            if (!Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.isSaving(this))
            {
                sharePlaylistSave();
            }
        }
        // The cache pass is cancelled and dropped, so a late result cannot redraw a stopped
        // screen.
        if (null != cacheSyncTask)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested is cleared with serviceBound so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (null != audioServiceReceiver)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (null != setRingtoneReceiver)
        {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (null != playlistManagerReceiver)
        {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Blinking and polling start again when the service connects on the next start.
        hideBlinkText();
        if (null != currentTimeView)
        {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        // These views are looked up again on next use, which also lets updatePlaybackUi reset the
        // title on the next start.
        trackTitleView = null;
        seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * Hands the current playlist to the manager through setCurrentPlaylist, then starts a SAVE for
     * the JSON file; the intent itself carries only the file name.
     */
    private void sharePlaylistSave()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009418_1b7b6b8633_playlist.json");
        Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Records that the activity is retaining state across a configuration change; onPause clears
     * it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll position is saved every time the screen loses focus.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        this.saveListScroll();
        retaining = false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stores everything onCreate reads back. The description offset is taken from the live dialog
     * only while it shows; otherwise nothing is stored and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackInfoItem != null)
        {
            savedInstanceState.putParcelable(STATE_FETCHING_TRACK_INFO, pendingTrackInfoItem);
        }
        savedInstanceState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
        savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(STATE_PROGRESS_ANIMATING, startProgressWhenActionReady);
        savedInstanceState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATE_STATUS_TEXT, currentTitle);
    }

    /**
     * Runs on every showDialog. For the info dialog it fills each section from the trackInfo
     * fields; for the wait dialog it starts the lookup that fits the pending item: stream info for
     * live streams, embedded tags for assets, a remote task otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            default:
            {
                break;
            }
            case TRACK_INFO_DIALOG:
            {
                // The view is filled only while showingTrackInfo is set and the dialog view
                // exists.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        // A missing or empty title shows the no-title string.
                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section follows one rule: non-empty text shows heading, divider and
                    // text, while null or empty text sets all three to GONE so no gap is left.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The saved offset is applied in a post so it runs after the
                            // description has been laid out and its height is known.
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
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
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case WAIT_FOR_SHOUTCAST_DIALOG:
            {
                // The item was set by the context menu or restored from the bundle; without one a
                // failure toast is posted.
                final AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem != null)
                {
                    // Live streams: a uri equal to lastBadHtml skips the lookup and opens the
                    // dialog with empty stream info; otherwise a StreamInfoTask fetches the
                    // stream's details for this item.
                    if (audioItem.type.isLiveStream())
                    {
                        if (isNewBadHtml(audioItem.uri))
                        {
                            pendingTrackInfoItem = audioItem;
                            Shoutcastradio_1614009418_1b7b6b8633_StreamInfoListener onLoadedListener =
                                    new Shoutcastradio_1614009418_1b7b6b8633_StreamInfoListener(this, audioItem);
                            StreamInfoTask task = new StreamInfoTask(onLoadedListener);
                            this.trackInfoTask = task;
                            task.execute(new String[]{audioItem.uri});
                        }
                        else
                        {
                            showTrackInfo(audioItem, ShoutcastInfo.empty());
                        }
                        break;
                    }
                    pendingTrackInfoItem = audioItem;

                    Shoutcastradio_1614009418_1b7b6b8633_TrackInfoReceiver onAssetLoadedListener =
                            new Shoutcastradio_1614009418_1b7b6b8633_TrackInfoReceiver(this, audioItem);

                    // Asset paths are prefixed with the playlist's asset folder, or the default
                    // folder without a playlist. Example: uri a.mp3 becomes folder/a.mp3; an empty
                    // folder leaves the uri unchanged.
                    if (audioItem.isAsset())
                    {
                        final AssetInfoTask task = new AssetInfoTask(onAssetLoadedListener);
                        trackInfoTask = task;
                        try
                        {
                            String itemUri = audioItem.uri;
                            String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009418_1b7b6b8633/radio_playlist_110";
                            if (folder != null && !"".equals(folder))
                            {
                                itemUri = folder + "/" + itemUri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(itemUri);
                            task.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new Shoutcastradio_1614009418_1b7b6b8633_TrackInfoWithoutTags(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        // Other items are looked up remotely from their uri.
                        RemoteInfoTask task = new RemoteInfoTask(onAssetLoadedListener);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.uri});
                    }
                }
                else
                {
                    if (handler != null)
                    {
                        handler.post(new Shoutcastradio_1614009418_1b7b6b8633_TrackInfoFailedToast(this));
                    }
                }
                break;
            }
        }
    }

    /**
     * Static entry for lookup listeners to hand results to a given activity.
     */
    static void showStreamInfo(Shoutcastradio_1614009418_1b7b6b8633 activity, AudioItem item, ShoutcastInfo info)
    {
        activity.showTrackInfo(item, info);
    }

    /**
     * Clears the lookup fields at once, then on the main thread swaps the wait dialog for the info
     * dialog. showingTrackInfo must be set before showDialog because onPrepareDialog only fills
     * the view when it is true.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(WAIT_FOR_SHOUTCAST_DIALOG);
                    setTrackInfo(audioItem, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * With real stream info, the current song is appended to the title after a blank line and the
     * stream section lists status, listeners, peak, maximum and bitrate one per line. Example:
     * title 'Radio' with song 'Hymn' gives 'Radio', a blank line, 'Hymn'. Info equal by identity
     * to ShoutcastInfo.empty() gives the bare title and no stream section. Artist, album and year
     * are always cleared, which hides them.
     */
    private void setTrackInfo(AudioItem audioItem, ShoutcastInfo info)
    {
        if (info != null && info != ShoutcastInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : audioItem.title;
            // A streamStatus of 0 reads as offline, any other value as online.
            trackInfoShoutcast = getString(info.streamStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)
                    + lineSeparator
                    + getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.currentListeners),
                    Integer.valueOf(info.uniqueListeners))
                    + lineSeparator
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))
                    + lineSeparator
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))
                    + lineSeparator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
        }
        else
        {
            trackInfoTitle = audioItem.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * True when the uri is non-null and differs from lastBadHtml; a null uri is never new.
     */
    private boolean isNewBadHtml(String uri)
    {
        return (uri != null
                && (!uri.equals(lastBadHtml)));
    }

    /**
     * False without the cache service or with a null or empty name; otherwise asks the cache
     * service for the full path and checks it on disk.
     */
    private boolean cacheFileExists(String path)
    {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Applies the mode to the screen's and the service's playlist, which may be one object, stores
     * its name in preferences, then shows the message if there is one.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist serviceList = null;
        if (audioService != null)
        {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null)
        {
            serviceList.shuffleMode = shuffleMode;
        }
        final SharedPreferences prefs = this.getAudioPreferences();
        if (null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor)
            {
                editor.putString(PREF_SHUFFLE_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (null != message && message.length() > 0)
        {
            this.showToast(message);
        }
    }

    /**
     * Goes through the service's setRepeatMode rather than its playlist field, then updates the
     * screen's playlist, stores the name and shows the message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        final SharedPreferences prefs = this.getAudioPreferences();
        if (null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor)
            {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (null != message && message.length() > 0)
        {
            this.showToast(message);
        }
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The caller's listener gets the pressed button in which and switches on it; the cancel
     * listener covers a dismissal without a button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows share as an always-visible action with its icon, or removes it. The refresh item is
     * kept only while needRefreshAction is set, and a deferred animation is started now that the
     * item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareMenu)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (null != shareMenuItem)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != shareMenuItem)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class adds its own entries to the same menu.
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Items left unhandled fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId)
        {
            default:
                break;
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // Refresh saves the scroll position first so the rebuilt list returns to it, then
            // re-expands the playlist.
            case R.id.refresh:
                saveListScroll();
                expandPlaylist();
                eventName();
                getString(R.string.Shoutcastradio_1614009418_1b7b6b8633_activity_title);
                handled = true;
                break;
            case R.id.share:
                // Share text comes from the service's now-playing text plus a shareable uri, else
                // the playlist's current item, else TrackLabels. Example: playing 'Song' with
                // shareable uri U gives listening_to for 'Song' followed by a space and U.
                String text = "";
                if (audioService != null && audioService.hasCurrentTrack())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri())
                    {
                        if (text.length() > 0)
                        {
                            text += " ";
                        }
                        text += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    text = describeItem(playlist.getCurrentItem());
                }
                // An empty text falls back to the label for currentIndex.
                if (text.length() == 0)
                {
                    final String trackLabel = TrackLabels.getLabel(this, currentIndex);
                    text = getString(R.string.listening_to, trackLabel);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                this.startActivity(shareIntent);
                handled = true;
                break;
            // Repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            // handled stays false for the shuffle items, so the base class also receives them.
            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                break;
            }
            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                break;
            }
            // Stop goes to the service through its stop action and counts as handled even without
            // a service.
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
        }
        return (handled || super.onOptionsItemSelected(item));
    }

    /**
     * Cancels a running lookup and drops the service reference before the base teardown.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The title is stored even when the view cannot be found, so onSaveInstanceState still keeps
     * it.
     */
    private void setTrackTitle(String trackTitle)
    {
        this.currentTitle = trackTitle;
        if (null == trackTitleView)
        {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (null != trackTitleView)
        {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Shows exactly one of play and pause. playing needs both the argument and a service holding
     * this playlist, so another screen's session shows play here.
     */
    private void updatePlayPauseButtons(boolean playbackStarted)
    {
        boolean playing = playbackStarted && isPlayingThisPlaylist();

        if (null == playButton)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (null == pauseButton)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the time view; before it has been looked up the blinker is left running.
     */
    private void hideBlinkText()
    {
        if (null != this.blinker && null != this.currentTimeView)
        {
            blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the service exists and holds a playlist isSameAs this screen's; the playback state
     * itself is not checked.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before M no runtime grant exists for writing system settings, so the answer is true.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            canWrite = Settings.System.canWrite(this);
        }
        else
        {
            canWrite = true;
        }
        return canWrite;
    }

    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * A missing TelephonyManager counts as having a phone; otherwise any phone type other than
     * NONE does.
     */
    private boolean hasPhone()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (null == tm || TelephonyManager.PHONE_TYPE_NONE != tm.getPhoneType());
    }

    /**
     * Selects the index, hands the playlist to the service and sends a play intent for it. The
     * item is checked through the adapter, so nothing plays while the list has no adapter or the
     * service is missing. If not yet bound, it binds with the same intent and leaves the UI to
     * audioConnection.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = (adapter != null ? (AudioItem) adapter.getItem(index) : null);
        if (null != audioItem && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent serviceIntent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            this.startService(serviceIntent);
            // Dropping the title view makes the next updatePlaybackUi take the title from the
            // service.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Needs mounted external storage, a playlist, a valid index and a non-live item; a ringtone
     * also needs a phone, notification and alarm sounds do not. Each failure shows a toast with
     * the reason; success hands item, asset folder and type to SetRingtoneService.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        boolean mounted = isExternalStorageMounted();
        if (mounted)
        {
            if (playlist != null)
            {
                AudioItem audioItem = (playlist.isValidIndex(trackIndex)
                        ? playlist.getItem(trackIndex)
                        : null);
                if (null != audioItem)
                {
                    if (!audioItem.type.isLiveStream())
                    {
                        boolean hasPhone = this.hasPhone();
                        if (hasPhone || (RingtoneManager.TYPE_RINGTONE != ringtoneType))
                        {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(serviceIntent);
                        }
                        else
                        {
                            Toast.makeText(Shoutcastradio_1614009418_1b7b6b8633.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        String typeName = ringtoneTypeName(ringtoneType);
                        Toast.makeText(Shoutcastradio_1614009418_1b7b6b8633.this,
                                getString(R.string.unable_to_set_live_stream, typeName),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(Shoutcastradio_1614009418_1b7b6b8633.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(Shoutcastradio_1614009418_1b7b6b8633.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String typeName = ringtoneTypeName(ringtoneType);
            Toast.makeText(Shoutcastradio_1614009418_1b7b6b8633.this,
                    getString(R.string.unable_to_set_no_external_storage, typeName),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        int typeStringId;
        switch (ringtoneType)
        {
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            case RingtoneManager.TYPE_RINGTONE:
                typeStringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeStringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeStringId = R.string.alarm_sound;
                break;
        }
        return getString(typeStringId);
    }

    /**
     * Clears the pending ringtone request when the permission chain ends or is abandoned.
     */
    private void resetAutoPlayState()
    {
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Negative indices are ignored.
     */
    @Override
    public final void onTrackClick(int trackIndex)
    {
        if (trackIndex < 0)
        {
            return;
        }
        playTrack(trackIndex);
        eventName();
        getString(R.string.Shoutcastradio_1614009418_1b7b6b8633_activity_title);
    }

    /**
     * -1 means no primary color: the control bar keeps its background and only the accent tints
     * are reapplied.
     */
    @Override
    protected final void applyToolbarColors(int primaryColor, int accentColor)
    {
        if (primaryColor != -1)
        {
            this.statusBarColor = primaryColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (null != musicControls)
            {
                musicControls.setBackgroundColor(this.statusBarColor);
            }
        }
        applyThemeColors(accentColor);
    }

    /**
     * With -1 the accent is read from the toolbar theme's foreground when that attribute resolves;
     * otherwise the given color is used. toolbarColor is derived from the accent through the
     * theme's secondary color when possible. The accent tints play, pause and stop and colors the
     * title and time.
     */
    private void applyThemeColors(int accentColor)
    {
        if (accentColor == -1)
        {
            int accentId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (0 != accentId)
            {
                accentColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, accentId));
                this.accentColor = accentColor;
            }
        }
        else
        {
            this.accentColor = accentColor;
        }
        this.toolbarColor = this.accentColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (0 != themeId)
        {
            this.toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), this.accentColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (null != playButton)
        {
            playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (null != pauseButton)
        {
            pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (null != trackTitle)
        {
            trackTitle.setTextColor(this.accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (null != currentTime)
        {
            currentTime.setTextColor(this.accentColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (null != stopButton)
        {
            stopButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Play sends the current index, or 0 without a playlist, to the service. Prev and next go
     * through the service when it holds this playlist; otherwise they only move the playlist's
     * cursor and redraw, without starting playback.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    eventName();
                    getString(R.string.Shoutcastradio_1614009418_1b7b6b8633_activity_title);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // Only the service can move within a session of this playlist, so the request is
                // sent there.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null)
                {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null)
                {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle)
            {
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat)
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with a toast;
                // without a playlist the cycle starts from OFF.
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF)
                {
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

    /**
     * The item id carries the track position and the group id the action, as set by
     * onCreateTrackContextMenu. An id of -1 and unknown groups go to the base class; every other
     * path returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int menuTrackIndex = item.getItemId();
        if (-1 == menuTrackIndex)
        {
            return super.onContextItemSelected(item);
        }
        boolean logEvent = false;
        switch (item.getGroupId())
        {
            // Groups 1 to 3 set ringtone, notification or alarm sound; without write-settings
            // access the user is first sent to the settings screen, and both paths end in
            // setAsRingtone.
            case 1:
            {
                if (showOptionRingtone)
                {
                    if (canWriteSettings())
                    {
                        requestRingtonePermission(1, menuTrackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, menuTrackIndex);
                    }
                }
                break;
            }
            case 2:
            {
                if (showNotificationOption)
                {
                    if (canWriteSettings())
                    {
                        requestRingtonePermission(2, menuTrackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, menuTrackIndex);
                    }
                }
                break;
            }
            case 3:
            {
                if (showAlarmOption)
                {
                    if (canWriteSettings())
                    {
                        requestRingtonePermission(3, menuTrackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, menuTrackIndex);
                    }
                }
                break;
            }
            // A missing item or playlist shows a toast instead of sharing.
            case 4:
            {
                if (showShareOption)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(menuTrackIndex);
                        if (audioItem != null)
                        {
                            String text = describeItem(audioItem);
                            if (text.length() == 0)
                            {
                                final String trackLabel = TrackLabels.getLabel(this, currentIndex);
                                text = getString(R.string.listening_to, trackLabel);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else
                        {
                            Toast.makeText(Shoutcastradio_1614009418_1b7b6b8633.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(Shoutcastradio_1614009418_1b7b6b8633.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (null != shareIntent)
                    {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            }
            // Stores the item and opens the wait dialog; onPrepareDialog then starts the lookup.
            case 6:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(menuTrackIndex);
                    if (audioItem != null)
                    {
                        pendingTrackInfoItem = audioItem;
                        showDialog(WAIT_FOR_SHOUTCAST_DIALOG);
                    }
                }
                break;
            }
            // Download then play: builds a pending play intent carrying track, playlist id and a
            // pending reload intent, then asks the cache to download with it, directly when bound
            // or through a DOWNLOAD intent. Each PendingIntent gets its own IdGenerator code so
            // they do not replace each other.
            case 11:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(menuTrackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent serviceIntent =
                                new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                        null,
                                        this,
                                        AudioService.class);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", menuTrackIndex);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (null != currentPlaylist)
                        {
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.getActionPrefix());
                        if (null != title && !title.isEmpty())
                        {
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }
                        Intent playlistLoadIntent =
                                Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1614009418_1b7b6b8633_playlist.json");
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));
                        PendingIntent pendingIntent =
                                PendingIntent.getService(this,
                                        requestCode,
                                        serviceIntent,
                                        0);
                        if (null != pendingIntent)
                        {
                            if (null != audioCacheService)
                            {
                                audioCacheService.startDownload(audioItem.uri,
                                        false,
                                        true,
                                        pendingIntent);
                            }
                            else
                            {
                                Intent cacheIntent =
                                        new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                        audioItem.uri);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                                        true);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                this.startService(cacheIntent);
                            }
                            logEvent = true;
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download only, for downloadable non-live items, directly or through a DOWNLOAD
            // intent.
            case 12:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(menuTrackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        if (null == audioCacheService)
                        {
                            final Intent intent =
                                    new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                    audioItem.uri);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                                    false);
                            this.startService(intent);
                        }
                        else
                        {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling a download needs a bound cache service; otherwise nothing happens.
            case 13:
            {
                if (playlist != null && null != audioCacheService)
                {
                    AudioItem audioItem = playlist.getItem(menuTrackIndex);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Both groups play the chosen track.
            case 14:
            case 15:
            {
                playTrack(menuTrackIndex);
                logEvent = true;
                break;
            }
            // Pause and stop act only when this track is the current one in the service's copy of
            // this playlist.
            case 16:
            {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(menuTrackIndex))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null,
                            Shoutcastradio_1614009418_1b7b6b8633.this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }
            case 17:
            {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(menuTrackIndex))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            Shoutcastradio_1614009418_1b7b6b8633.this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }
            // Resets the saved progress to 0; if the track is the one playing, playback stops
            // first. The list redraws only when something changed.
            case 18:
            {
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuTrackIndex))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItemUri(menuTrackIndex), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getItemUri(menuTrackIndex), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the cached file, through a DELETE intent when the cache service is not
            // bound.
            case 19:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(menuTrackIndex);
                    if (audioItem != null)
                    {
                        if (null == audioCacheService)
                        {
                            Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            this.startService(cacheIntent);
                        }
                        else
                        {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Play and download-then-play actions build the event name.
        if (logEvent)
        {
            eventName();
            getString(R.string.Shoutcastradio_1614009418_1b7b6b8633_activity_title);
        }
        return true;
    }

    /**
     * Group ids name the action and the item id carries the position, which onContextItemSelected
     * reads back. Invalid positions get no entries; the info entry appears only when the item
     * exists.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showOptionRingtone && this.hasPhone())
            {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Formats share text as the title, then album, artist and year in parentheses when present,
     * then a shareable uri; without a title the uri alone is used. The result always passes
     * through listening_to. Example: title 'T', artist 'A', year '1990', no album, shareable uri U
     * gives listening_to of 'T (A, 1990) U'.
     */
    private String describeItem(AudioItem audioItem)
    {
        String idRes = "";
        if (null != audioItem)
        {
            String title = audioItem.title;
            if (null != title && title.length() > 0)
            {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear)
                {
                    idRes = title + " (";
                    if (hasAlbum)
                    {
                        idRes += album;
                        if (hasArtist)
                        {
                            idRes += ", " + artist;
                        }
                        if (hasYear)
                        {
                            idRes += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasArtist)
                        {
                            idRes += artist;
                            if (hasYear)
                            {
                                idRes += ", " + year;
                            }
                        }
                        else if (hasYear)
                        {
                            idRes += year;
                        }
                    }
                    idRes += ")";
                }
                else
                {
                    idRes = title;
                }
                if (audioItem.hasShareableUri())
                {
                    if (idRes.length() > 0)
                    {
                        idRes += " ";
                    }
                    idRes += audioItem.uri;
                }
            }
            else
            {
                String uri = audioItem.uri;
                if (null != uri && uri.length() > 0)
                {
                    idRes = audioItem.uri;
                }
            }
        }
        idRes = this.getString(R.string.listening_to, idRes);
        return idRes;
    }

    /**
     * Creates the adapter on first use or points it at the current playlist, restores the scroll,
     * then handles pending auto-play once the service is known. A requested track plays only when
     * the service is stopped, or paused on another playlist, and the request is cleared either
     * way.
     */
    private void refreshList()
    {
        if (null == recyclerView)
        {
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1614009418_1b7b6b8633);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        this.restoreListScroll();
        if (null != playlist && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                if (!autoPlayPending)
                {
                    return;
                }
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Request 50 is the write-settings screen from requestWriteSettingsPermission. If access now
     * exists and a request is pending, the storage permission step follows; otherwise the request
     * is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (50 == requestCode)
        {
            if (canWriteSettings())
            {
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                {
                    requestRingtonePermission(pendingRequestType, pendingTrackIndex);
                }
            }
            else
            {
                resetAutoPlayState();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1 to 3 are the ringtone kinds used as request codes; a grant runs setAsRingtone for
     * the stored track. The pending request is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        resetAutoPlayState();
    }

    /**
     * Gives the manager a playlist built from a builder holding only this screen's folder, source
     * and modes, then asks it to rebuild from the resource arrays and save the result;
     * PLAYLIST_EXPANDED delivers it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009418_1b7b6b8633/radio_playlist_110";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614009418_1b7b6b8633_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614009418_1b7b6b8633_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614009418_1b7b6b8633_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614009418_1b7b6b8633_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614009418_1b7b6b8633_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        startRefreshAnimation();
    }

    // Without a refresh item yet, the animation starts once the options menu is created
    private void startRefreshAnimation()
    {
        boolean startLater;
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startLater = false;
        }
        else
        {
            startLater = true;
        }
        startProgressWhenActionReady = startLater;
    }

    /**
     * Also cancels a deferred start.
     */
    private void stopRefreshAnimation()
    {
        if (null != refreshMenuItem)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Stores the request, then checks storage write access. If missing, it either explains first
     * when a rationale is due or asks directly, using the type as request code so
     * onRequestPermissionsResult picks the ringtone kind. If granted, it sets the sound at once
     * and clears the request.
     */
    private void requestRingtonePermission(final int type, int trackIndex)
    {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    default:
                                    {
                                        resetAutoPlayState();
                                        break;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614009418_1b7b6b8633.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    {
                                        resetAutoPlayState();
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {

                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                resetAutoPlayState();
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else
        {
            switch (type)
            {
                case 1:
                {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2:
                {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3:
                {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            resetAutoPlayState();
        }
    }

    /**
     * Asks for confirmation, then opens the system write-settings screen for this package with
     * request code 50; declining or cancelling clears the request.
     */
    private void requestWriteSettingsPermission(final int type, int trackIndex)
    {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                        switch (which)
                        {
                            default:
                            {
                                resetAutoPlayState();
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent requestIntent =
                                        new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                requestIntent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(requestIntent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                                resetAutoPlayState();
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        resetAutoPlayState();
                    }
                });
    }

    /**
     * The time view is looked up lazily; without it the text is dropped.
     */
    private void setTimeText(String text)
    {
        if (null == this.currentTimeView)
        {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (null != this.currentTimeView)
        {
            this.currentTimeView.setText(text);
        }
    }

}
