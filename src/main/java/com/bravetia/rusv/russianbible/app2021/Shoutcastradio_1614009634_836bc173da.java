/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService,
 * reading per-track cache records from an AudioCacheService held through cacheConnection. The
 * playlist is either built straight from resource arrays in onCreate or, when it is expandable,
 * loaded or expanded by the PlaylistManager service, whose results arrive as local broadcasts
 * handled by PlaylistManagerReceiver. onStart binds the playback service and registers three local
 * receivers, and onStop undoes both, so broadcasts only reach the controls between those two
 * calls. When the playback service connects, its playlist is reconciled with this screen's
 * playlist and any queued auto-play runs. Track context menus lead to an info dialog filled by
 * background tasks, to sharing, to cache actions, and to ringtone setting gated by write-settings
 * and storage permissions that are tracked through a pending type and index pair.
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

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1614009634_836bc173da extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean autoResume = true;

    /**
     * Group ids for track context-menu items. onContextItemSelected switches on the group id and
     * reads the track index from the item id, so every action needs its own group value and the
     * item id is left free to carry the index.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
    private static final int MENU_GROUP_CACHE = 12;
    private static final int MENU_GROUP_CACHE_CANCEL = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_STREAM = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_CACHE_PRIORITY = 18;
    private static final int MENU_GROUP_CACHE_DELETE = 19;

    /**
     * Request codes for ActivityCompat.requestPermissions, also kept in pendingPermissionType.
     * Both requestStoragePermission and onRequestPermissionsResult map them back to a
     * RingtoneManager type: 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM.
     */
    private static final int PERMISSION_RINGTONE = 1;
    private static final int PERMISSION_NOTIFICATION = 2;
    private static final int PERMISSION_ALARM = 3;

    /**
     * Ids of the managed dialogs. onCreateDialog builds each one once, and onPrepareDialog fills
     * it or starts its background work every time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen. onActivityResult matches it to resume a
     * pending ringtone request with the storage-permission step.
     */
    private static final int REQ_WRITE_SETTINGS = 50;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It is passed to loadPlaylist as
     * the maximum age of the saved playlist file.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;

    /**
     * File name the PlaylistManager is told to save to and load from. savePlaylist, loadPlaylist,
     * expandPlaylist and the cache-and-play load intent all pass this same name.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1614009634_836bc173da_playlist.json";
    /**
     * Asset folder set on every playlist this screen builds. onPrepareDialog also uses it to
     * resolve asset paths when there is no playlist.
     */
    private static final String PLAYLIST_NAME = "Shoutcastradio_1614009634_836bc173da/radio_playlist_118";
    /**
     * SharedPreferences file where setRepeatMode and setPlaybackOrder store the REPEAT_MODE and
     * PLAYLIST_MODE names. The list scroll position goes to getPreferences instead.
     */
    private static final String AUDIO_ACTIVITY_PREFERENCES = "com.bravetia.rusv.russianbible.app2021.AudioActivity";

    private ImageButton pauseButton;

    private int controlsBackgroundColor;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, stored even when the title view cannot be found. It is
     * saved and restored with the instance state, and it is compared with the no-track string to
     * decide whether a stop clears the title.
     */
    private String statusText;
    private SeekBar seekBar;

    private PlaylistLoader loadTask;
    private CacheSyncTask cacheTask;
    /**
     * True when a refresh started before the refresh menu item existed. onCreateOptionsMenu
     * restarts the spinner when it is set, and the flag survives recreation under
     * StartProgressWhenActionReady.
     */
    private boolean progressRunning;
    /**
     * Reused by showToast so that a new status message replaces the text of the visible toast
     * instead of queueing another one.
     */
    private Toast statusToast = null;
    /**
     * Tint for the control icons and texts. applyToolbarColor replaces the default with the
     * toolbar theme's foreground color or with a color passed in.
     */
    private int toolbarColor = 0xdfffffff;
    private int toolbarTextColor = 0xdfffffff;

    /**
     * serviceBound becomes true when playbackConnection connects. bindRequested keeps onStart from
     * issuing a second bindService while a bind is pending. onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioService audioService;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * URI compared by isNewHtml. A live stream whose URI equals it skips the metadata fetch and
     * shows the info dialog without stream data. It is saved and restored under the LastBad7Html
     * key.
     */
    volatile String lastBadHtml;

    /**
     * Reconciles this screen's playlist with the service's playlist once bound. If the service has
     * nothing queued it gets ours. If it already holds the same playlist, ours is replaced by the
     * service's instance, so the current index and playback state come from the service. Any
     * queued auto-play runs afterwards.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            // Restores the controls from the service right away. A track of this playlist that is
            // paused makes the time display blink, as the Paused broadcast would.
            refreshPlaybackUi();
            if (audioService != null && isPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service has no playlist or an empty one: hand it ours as player type 3 with
                // auto-play off, so binding alone never starts sound.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // The same playlist is already in the service: adopt the service's object and
                    // point the adapter at it as well, so rows, controls and the service all share
                    // one current index.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit AutoPlayTrack index from the launching intent takes precedence over
                // autoPlayPending, which plays track 0. Both are cleared so a later reconnect does
                // not replay anything. For example, AutoPlayTrack=4 plays index 4 and then resets
                // autoPlayTrack to -1. Nothing runs while playlist is still null.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Stores the cache service when it connects, then calls setCurrentName followed by
     * mergeAndLoad with this screen's own cache file name, in that order. On disconnect the flag
     * and loadTask are cleared.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheServiceBound = true;

            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009634_836bc173da_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            loadTask = null;
        }
    };

    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;


    private ImageButton stopButton;
    int themeIndex = -1;
    private boolean shareAllowed = true;

    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoTask trackInfoTask;
    int trackInfoScrollY;
    private View trackInfoView;
    AudioItem gettingTrackItem;
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    private boolean showShareAction = true;
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    protected LinearLayoutManager layoutManager;

    private boolean configRetained;
    private boolean autoPlayPending;
    private boolean timeVisible = false;
    /**
     * Each tick flips the time view between visible and invisible, so the time blinks while
     * playback is paused. stopBlinking stops the timer and forces the view visible again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeView != null) {
                timeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    protected RecyclerView recyclerView;
    /**
     * Created with the activity on the main thread. Runnables posted to it run there, so
     * showTrackInfo and the info-dialog fallbacks can touch views from callbacks that come from
     * any thread.
     */
    private final Handler handler = new Handler();
    private Playlist playlist;
    private TextView timeView;
    private ImageButton playButton;
    private static AndromoActivity.AdHelper adGate = new AndromoActivity.AdHelper();
    /**
     * Display rotation captured in onCreate; -1 means it was not read.
     */
    private int startRotation = -1;

    /**
     * Track index to auto-play, where -1 means none. It is read from the AutoPlayTrack extra on a
     * fresh start and consumed by playbackConnection or refreshPlaylistView, whichever runs first
     * with both a playlist and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Background pass that reconciles the cache service's per-URI records with the files on disk
     * and with what the playback service is doing. It returns whether any record changed, so
     * onPostExecute redraws the list at most once.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, because doInBackground dereferences it without a check.
         */
        Shoutcastradio_1614009634_836bc173da activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            // Needs both a playlist and a cache service. With a playback service it also syncs
            // playback states; without one it only reconciles the downloaded flag and the
            // DOWNLOADED state.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean autoCache = CacheSettings.isCacheEnabled();
                boolean prefetch = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Only the service's own playlist has a meaningful current item. For any other
                    // playlist AudioItem.empty() is used, so isSameAs matches no row and no row is
                    // treated as the track being played.
                    boolean isPlayingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isPlayingPlaylist
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String filePath = item.uri;
                            boolean isPlaylistTrack = item.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(filePath)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(filePath);
                                // A record marked downloaded keeps the flag only while caching is
                                // enabled and its file still exists. Otherwise the flag is cleared
                                // and the pass counts as changed.
                                if (cacheItem.downloaded) {
                                    boolean pinned = autoCache && isCachedFile(activity, cacheItem.fileName);
                                    if (!pinned) {
                                        activity.audioCacheService.setDownloaded(filePath, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A record in the DOWNLOADED state without the flag gets the
                                    // flag if caching is enabled and the file exists. Otherwise
                                    // its state is reset to NONE. Either way it counts as a
                                    // change.
                                    boolean pinned = autoCache && isCachedFile(activity, cacheItem.fileName);
                                    if (pinned) {
                                        activity.audioCacheService.setDownloaded(filePath, true);
                                    } else {
                                        activity.audioCacheService.setState(filePath, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED item that is downloadable and
                                // not a live stream starts downloading. A record still showing
                                // PLAYING or STREAMING for a track that is not the service's
                                // current one is moved to STOPPED.
                                if (prefetch && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingPlaylist || !isPlaylistTrack)) {
                                    activity.audioCacheService.setState(filePath, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track gets a state that mirrors the player:
                            // STREAMING or PLAYING while playing, PAUSED while paused. In any
                            // other player state, continue skips both the update and the change
                            // flag.
                            if (isPlayingPlaylist && isPlaylistTrack) {
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    state = activity.audioService.isStreaming()
                                            ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else continue;
                                activity.audioCacheService.setState(filePath, state);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a playback service, only the downloaded flag and state pair is
                    // reconciled, using the same rules as above. continue skips records that need
                    // no change, so they do not set changed.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String filePath = item.uri;
                            if (activity.audioCacheService.contains(filePath)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(filePath);
                                if (cacheItem.downloaded) {
                                    if (autoCache && isCachedFile(activity, cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(filePath, false);
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (autoCache && isCachedFile(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(filePath, true);
                                    } else {
                                        activity.audioCacheService.setState(filePath, CacheItem.CacheState.NONE);
                                    }
                                } else continue;
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // Autoboxed to Boolean; onPostExecute casts it back.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object arg) {
            Boolean changed = (Boolean) arg;
            // A cancelled pass, an unchanged result or a missing list leaves the rows as they are.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter a = activity.recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Polls the service position once per second while it plays. It updates the seek bar when
     * there is one, and always the time text. It reposts itself only while isPlaying is true, so a
     * pause or stop ends the loop. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * True for any non-null string other than lastBadHtml. A null URI yields false, so it never
     * starts a stream-info fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * True only when the cache service is set, the name is non-empty and a file exists at the path
     * the cache service gives for that name.
     */
    private static boolean isCachedFile(Shoutcastradio_1614009634_836bc173da activity, String path) {
        return activity.audioCacheService != null && path != null && path.length() > 0
                && new File(activity.audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Static entry point that takes the activity explicitly and delegates to showTrackInfo, which
     * posts the dialog work to the main thread.
     */
    static void showStreamInfo(Shoutcastradio_1614009634_836bc173da activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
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

    /**
     * Checks the request on the calling thread before handing it to SetRingtoneService. External
     * storage must be mounted, a playlist must exist, the index must resolve to an item, live
     * streams are refused, and the plain ringtone type is refused on devices without telephony.
     * Each failure shows a long toast that names the problem and the sound type.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String typeName = getRingtoneTypeName(ringtoneType);
                        String errorMessage = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // isPhoneDevice decides this, and a plain ringtone only makes sense where
                    // calls can arrive. Notification and alarm sounds are still allowed on other
                    // devices.
                    if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent ringtoneIntent;
                    // The service gets the item, the playlist's asset folder and the
                    // RingtoneManager type. SetRingtoneReceiver is registered for its RINGTONE_SET
                    // and ERROR broadcasts.
                    ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                    ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                            playlist.assetFolder);
                    ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);

                    startService(ringtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(ringtoneType);
            String errorMessage = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before Android 6.0 (API 23) system-settings access is granted at install time, so only M and
     * later ask Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            b = Settings.System.canWrite(this);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * A missing TelephonyManager counts as a phone. Only a device that reports PHONE_TYPE_NONE,
     * such as a Wi-Fi-only tablet, is excluded.
     */
    private boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Applies PlaylistManager results. LOADED and EXPANDED both adopt the manager's current
     * playlist with repeat forced OFF and the screen's shuffle mode, sync it to the service and
     * redraw the list. LOADED also saves it and refreshes the controls, while EXPANDED stops the
     * refresh spinner. NOT_LOADED falls back to expanding from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before playlist is replaced. The service takes the new playlist only if
                // it has none or is playing our old one, so playback of another playlist is not
                // taken over.
                boolean attachPlaylist = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read while playlist still refers to the old instance, so the user's shuffle
                // choice carries over to the new one.
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist loadedPlaylist = Shoutcastradio_1614009634_836bc173da_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylist();

                    if (attachPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();

                    if (audioService != null && isPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved playlist: rebuild it through expandPlaylist, which also starts
                // the refresh spinner.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean attachPlaylist = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist expandedPlaylist = Shoutcastradio_1614009634_836bc173da_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    if (attachPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshSpinner();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING has an effect here: it stops
                    // the spinner that expandPlaylist started.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
     * Mirrors playback-service broadcasts into the controls. It returns at once unless the service
     * is playing this screen's playlist, so events for another playlist never change this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistPlaying()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // The state extra must be an AudioService.PlaybackState name. valueOf throws on null or on
                // anything else.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is being prepared: show its title, switch to the pause button,
                    // stop any blinking and reset the position to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // The title is blanked only when it shows something other than the no-track
                    // text, so that text stays visible after a stop.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi restarts the one-second position poll that the pause
                        // or prepare step left stopped.
                        refreshPlaybackUi();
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

                // Every state change redraws all rows so they reflect the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string. Non-empty text is blanked while the
                // service is stopped and the title shows something else, which matches the Stopped
                // case above.
                if (s == null || s.length() == 0) {
                    s = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    s = "";
                }
                setTrackTitle(s);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * The intent carries only the file name, so the playlist is published through the manager's
     * static current-playlist slot before the SAVE action is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614009634_836bc173da_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1614009634_836bc173da_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands a freshly loaded playlist to the service, keeping the track it is currently on.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service holds something other than our current playlist object, it is
                // carried over only if it is the same playlist as newPlaylist. Otherwise the
                // method returns without touching the service.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Recovers the service's position. Its current index is kept if it still
                    // points at the service's current item; otherwise newPlaylist is searched by
                    // item and then by URI. For example, with index -1 and the current item's URI
                    // found at 5, newPlaylist is set to index 5. An index still at -1 is not
                    // applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied whenever it has a playlist, including
                // when that playlist is our current object.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // Reached whenever the service exists, including when it had no playlist, so a first
            // load attaches newPlaylist as player type 3.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Acts only while the service plays this playlist. The title is set only when the title view
     * is not cached, which playTrack arranges by clearing it. The position or 0:00 is shown, and
     * removeCallbacks before postDelayed keeps two position polls from running at once.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getCurrentPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        timeView.removeCallbacks(progressUpdater);
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void stopBlinking() {
        // Leaves the time view visible, so it does not stay hidden when blinking stops mid-cycle.
        if (blinkTimer != null && timeView != null) {
            blinkTimer.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reacquires the seek bar, which onStop drops, before resetting it and the time text to zero.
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
     * Shared test for most control decisions: the service exists, we have a playlist, and the
     * service's playlist isSameAs ours.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    @Override
    public final void onTrackClick(int position) {
        // A negative adapter position (RecyclerView.NO_POSITION is -1) is ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1614009634_836bc173da_activity_title);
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
        return getString(R.string.Shoutcastradio_1614009634_836bc173da_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads are shown only when the ad gate allows them for the "none" key.
        return adGate.isEnabled(this, "none");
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
     * Empty or null messages are dropped. Otherwise one lazily created short toast is retargeted
     * and shown.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614009634_836bc173da_activity_title);

        // Inflates the radio control bar into the stub. NO_ID keeps the inflated root's own id,
        // and the stub is hidden if inflation yields nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up once, and clicks on them go to this activity's onClick.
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

        boolean trackInfoPending;
        // Restores the info-dialog state. A non-null GettingTrackInfo item means a fetch was
        // running, which counts as pending info, so the playlist load below accepts no cached age.
        // The saved title is pushed back into the title view.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                trackInfoPending = true;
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
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Only a fresh launch reads AutoPlayTrack, so recreating the activity does not pick the
        // request up again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the manager is idle, an expandable playlist is loaded through it and a fixed one is
        // built straight from the resource arrays. If the manager is busy, only the flags are
        // restored and the spinner is shown during expansion, leaving the result to
        // PlaylistManagerReceiver.
        if (!Shoutcastradio_1614009634_836bc173da_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614009634_836bc173da_track_types,
                    R.array.Shoutcastradio_1614009634_836bc173da_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved playlist up to one day old is accepted. With the info dialog
                // showing or pending, 0 is passed as the maximum age.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? MILLISECS_PER_DAY : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = PLAYLIST_NAME;
                Playlist.PlaylistBuilder filledBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614009634_836bc173da_track_files,
                        R.array.Shoutcastradio_1614009634_836bc173da_track_titles,
                        R.array.Shoutcastradio_1614009634_836bc173da_track_descriptions,
                        R.array.Shoutcastradio_1614009634_836bc173da_track_types);
                // Built playlists start with repeat OFF and the current shuffle mode, and
                // ownerClassName records this activity's class.
                filledBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                filledBuilder.shuffleMode = getPlaybackOrder();
                filledBuilder.repeatMode = Playlist.RepeatMode.OFF;
                filledBuilder.ownerClassName = getClass().getName();
                playlist = filledBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614009634_836bc173da_track_types,
                        R.array.Shoutcastradio_1614009634_836bc173da_track_files);
            }
            if (Shoutcastradio_1614009634_836bc173da_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            startRotation = defaultDisplay.getRotation();
        }
        // -1 is 0xffffffff, which applyToolbarColor reads as "take the color from the toolbar
        // theme".
        applyToolbarColor(-1);
    }

    /**
     * Creates each managed dialog once; its contents are set in onPrepareDialog. Both ways of
     * closing the info dialog clear showingTrackInfo, so it is not reopened after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running info task and removes the
                // dialog, so the next request builds a new dialog and task. With no task running,
                // cancelling does nothing.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch so its callback cannot reach a destroyed activity, and drops the
        // service reference.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands our playlist to the service and sends its play action for the
                // playlist's current index (0 without a playlist) as player type 3. Without a
                // connected service the tap does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1614009634_836bc173da_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service.
                // Otherwise only the local current index moves and the rows are redrawn, without
                // starting playback.
                if (isPlaylistPlaying()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new mode.
                Playlist.ShuffleMode mode = getPlaybackOrder();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF. Without a playlist
                // it reads as OFF, so the first tap selects ONE_TRACK.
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

    /**
     * Sets the index locally. Then, only if the adapter yields an item and the service exists,
     * gives the service this playlist with auto-play off and sends PLAY for that index. If not
     * bound, it binds with the same intent and playbackConnection refreshes the controls on
     * connect; otherwise they are refreshed now.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);

            startService(playIntent);

            // Dropping the cached title view makes refreshPlaybackUi write the new track's title.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Shuffle mode used for playlists this screen builds or loads.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        // Uses the playlist's mode, then the service's, then SEQUENTIAL.
        Playlist.ShuffleMode playbackOrder = null;
        if (playbackOrder == null) {
            if (playlist != null) {
                playbackOrder = playlist.shuffleMode;
            } else if (audioService != null) {
                playbackOrder = audioService.getShuffleMode();
            } else {
                playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playbackOrder;
    }

    /**
     * Saves the list position on every pause. configRetained is reset here and set again by
     * onRetainCustomNonConfigurationInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListScroll();
        configRetained = false;
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
    }

    /**
     * Binds the playback service with a START intent unless a bind is pending, then registers each
     * of the three local receivers once. The null checks pair with onStop, which unregisters them
     * and sets them to null.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Does nothing until the service is connected, in which case playbackConnection performs
        // the refresh.
        refreshPlaybackUi();
    }

    @Override
    protected final void applyToolbarColors(int controlsColor, int backgroundColor) {
        // 0xffffffff (-1) means no controls color was given, so the current background is kept.
        if (controlsColor != 0xffffffff) {
            controlsBackgroundColor = controlsColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsBackgroundColor);
            }
        }

        applyToolbarColor(backgroundColor);
    }

    /**
     * White (-1) asks the toolbar theme for its foreground color and keeps the previous
     * toolbarColor when no theme is set; any other value is used as is. The result tints play,
     * pause, stop, the title and the time text.
     */
    private void applyToolbarColor(int background) {
        if (background == 0xffffffff) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                background = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeId));
                toolbarColor = background;
            }
        }
        else {
            toolbarColor = background;
        }
        toolbarTextColor = toolbarColor;
        int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            toolbarTextColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarThemeId), toolbarColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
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
     * Looks the time view up lazily, so it also works after onStop drops other cached views.
     */
    private void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the title can be saved and restored
     * later.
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
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache pass, unbinds, unregisters the receivers and stops the blink and the position
     * poll.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1614009634_836bc173da_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Blinking and polling start again when the service connects on the next start.
        stopBlinking();
        if (timeView != null) {
            timeView.removeCallbacks(progressUpdater);
        }

        // Cached views are dropped so the next start looks them up again, which also lets
        // refreshPlaybackUi rewrite the title.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    /**
     * For expandable playlists, reacts to what the manager finished while the screen was stopped:
     * EXPANDED starts an expansion, and SAVED reloads the file with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009634_836bc173da_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MILLISECS_PER_DAY);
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
     * Posts to the main-thread handler so it can be called from any thread. It clears the task
     * fields, removes the progress dialog, fills the info fields and shows the info dialog.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String metadata = "";
                    // ShoutcastInfo.empty() is compared by reference to mean no metadata. A
                    // non-empty song title is appended after two line breaks; with an empty song
                    // title, only item.title is shown.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String crlf = System.getProperty("line.separator");
                        String description = info.getSongTitle();
                        if (description.length() > 0) {
                            trackInfoTitle = item.title + crlf + crlf + description;
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero streamStatus shows online, zero shows offline. Then come
                        // current and unique listeners, peak, maximum and bitrate, one per line.
                        metadata = getString(info.streamStatus != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + crlf
                                + getString(R.string.metadata_current_listeners
                                , info.currentListeners, info.uniqueListeners) + crlf
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + crlf
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + crlf
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = metadata;
                    // Stream info has no artist, album or year, so onPrepareDialog hides those
                    // rows.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that this instance is being recreated for a configuration change; onPause clears
        // the flag.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog and title state under the keys onCreate reads. The scroll offset is read
     * from the open dialog, so it survives rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section of the info dialog (artist, album, year, stream data, description) is shown
        // only when its text is non-empty; heading, divider and text are shown or hidden together.
        // An empty title falls back to track_has_no_title.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View line;
                View heading;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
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

                        // Scroll restoration is posted so it runs after layout, when the
                        // description's height is known. It happens only when a description is
                        // shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Showing this dialog starts the fetch. A live stream uses StreamInfoTask unless its
            // URI equals lastBadHtml, in which case the info dialog opens without stream data.
            // Other tracks use AssetInfoTask for bundled assets and RemoteInfoTask for URIs, and
            // their results come back through the listener objects built here.
            AudioItem item = gettingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        gettingTrackItem = item;
                        Shoutcastradio_1614009634_836bc173da_StreamInfoListener callback =
                                new Shoutcastradio_1614009634_836bc173da_StreamInfoListener(this, item);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    gettingTrackItem = item;
                    Shoutcastradio_1614009634_836bc173da_TrackInfoReceiver callback =
                            new Shoutcastradio_1614009634_836bc173da_TrackInfoReceiver(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            String path = item.uri;
                            // The asset path is folder/uri, or just uri when the folder is null or
                            // empty. For example, folder music and uri a.mp3 give music/a.mp3.
                            String audioFolder = playlist != null ? playlist.assetFolder : PLAYLIST_NAME;
                            String assetPath = audioFolder != null && !"".equals(audioFolder)
                                    ? audioFolder + "/" + path : path;
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task fields are cleared and a
                            // runnable that shows the track without tags is posted.
                            e.printStackTrace();

                            trackInfoTask = null;
                            gettingTrackItem = null;

                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614009634_836bc173da_TrackInfoWithoutTags(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, a failure toast is posted instead.
                handler.post(new Shoutcastradio_1614009634_836bc173da_TrackInfoFailedToast(this));
            }
        }
    }

    /**
     * onClick is passed to the builder twice. The listeners given here act on BUTTON_POSITIVE and
     * treat any other which value as a refusal.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .a(onClick)
                .b(onClick)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    /**
     * Records the pending request. It then either asks for WRITE_EXTERNAL_STORAGE, after a
     * rationale dialog when the platform says one should be shown, or, if the permission is
     * already granted, runs the ringtone action at once and clears the pending pair. The request
     * code equals the PERMISSION_* type so the result can be mapped back.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        pendingPermissionType = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614009634_836bc173da.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType
                                        );
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType
                );
            }
        } else {
            switch (pendingPermissionType) {
                case PERMISSION_RINGTONE:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_NOTIFICATION:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_ALARM:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Explains the need, then opens the system write-settings screen for this package.
     * onActivityResult continues with the storage step if access was granted. Declining or
     * cancelling clears the pending pair.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingPermissionType = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, REQ_WRITE_SETTINGS);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // granted requires a non-empty result whose first entry is PERMISSION_GRANTED. The pending
        // pair is cleared in every case, including request codes passed on to the superclass.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case PERMISSION_RINGTONE:
                if (granted) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_NOTIFICATION:
                if (granted) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_ALARM:
                if (granted) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Only the three RingtoneManager types used in this class are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * The share item is pinned to the action bar on API 11 and later when sharing is shown. The
     * refresh item is kept only when needRefreshAction is set, and a refresh that started before
     * the menu existed gets its spinner now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                if (item != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.share: {
                // Share text prefers the service's now-playing title plus a shareable URI, then
                // the local current item, and finally a generic listening_to label from
                // TrackLabels.
                String listeningTo = "";

                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (listeningTo.length() > 0) {
                            listeningTo += " ";
                        }
                        listeningTo += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningTo = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to
                            , TrackLabels.getLabel(this, themeIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                saveListScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614009634_836bc173da_activity_title);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                // handled stays false for both shuffle items, so the superclass also receives them
                // after the mode changes.
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaybackOrder(shuffleMode, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaybackOrder(shuffleMode, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Applied to the service and to the local playlist, then stored by name. commit writes to disk
     * synchronously before the toast.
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
     * Both playlist objects are updated because the service may hold a different instance from
     * ours.
     */
    private void setPlaybackOrder(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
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

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Seeds the manager with a playlist carrying only this screen's settings (loadFromResources is
     * not called). It then asks the manager to expand from the four resource arrays and save to
     * PLAYLIST_FILENAME afterwards, and PlaylistManagerReceiver applies the result.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614009634_836bc173da_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = PLAYLIST_NAME;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009634_836bc173da_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614009634_836bc173da_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614009634_836bc173da_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614009634_836bc173da_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614009634_836bc173da_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the adapter on first use, otherwise swaps its playlist, and restores the saved top
     * row. A requested track is played only if the service is stopped, or paused on another
     * playlist. For example, with AutoPlayTrack=2 while the service actively plays another
     * playlist, nothing plays but the request is still cleared.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614009634_836bc173da));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private void saveListScroll() {
        if (layoutManager != null) {
            // -1 (no fully visible row) is stored as 0. The playback state name and current index
            // are stored alongside it.
            int topRow = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topRow == -1) {
                topRow = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", topRow);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to row 0 when nothing was saved.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * The manager accepts a saved playlist no older than maxAgeMillis. With 0 no saved age is
     * accepted; one day is used on a normal start.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009634_836bc173da.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614009634_836bc173da_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * If the refresh item exists, its action view is expanded and progressRunning becomes false.
     * Otherwise progressRunning stays true, so onCreateOptionsMenu starts the spinner once the
     * item exists.
     */
    private void startRefreshSpinner() {
        boolean playAnimation = true;
        if( refreshMenuItem != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            playAnimation= false;
        }
        progressRunning = playAnimation;
    }

    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * The item id carries the track index and the group id the action, which onContextItemSelected
     * decodes. Ringtone, notification and alarm entries appear only when their flags are set (all
     * start false), and the ringtone entry only on phones.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);

                menu.add(MENU_GROUP_TRACK_INFO, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhoneDevice()){
                menu.add(MENU_GROUP_RINGTONE, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed){
                menu.add(MENU_GROUP_NOTIFICATION, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed){
                menu.add(MENU_GROUP_ALARM, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed){
                menu.add(MENU_GROUP_SHARE, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();

        // An item id of -1 is not a track entry, so it goes to the superclass.
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        int id = item.getGroupId();
        switch (id) {
            case MENU_GROUP_RINGTONE: {
                if (ringtoneAllowed) {
                    // Write-settings access is checked first. With it, the storage-permission step
                    // follows; without it, the user is sent to the settings screen, and the
                    // storage step runs afterwards.
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_RINGTONE, trackIndex);
                    }
                }
                break;
            }
            case MENU_GROUP_NOTIFICATION: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_NOTIFICATION, trackIndex);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_NOTIFICATION, trackIndex);
                    }
                }
                break;
            }
            case MENU_GROUP_ALARM: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_ALARM, trackIndex);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_ALARM, trackIndex);
                    }
                }
                break;
            }
            case MENU_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    // Showing the progress dialog with gettingTrackItem set makes onPrepareDialog
                    // start the matching info task.
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        gettingTrackItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case MENU_GROUP_SHARE: {
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String listeningTo = buildNowPlayingText(audioItem);

                            if (listeningTo.length() == 0) {
                                listeningTo = getString(R.string.listening_to,
                                        TrackLabels.getLabel(Shoutcastradio_1614009634_836bc173da.this, themeIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            case MENU_GROUP_CACHE_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Builds a PLAY PendingIntent for the track, carrying the playlist id, the
                    // manager prefix, the title and a second PendingIntent that reloads the
                    // playlist. This is passed to the download as its auto-play action. Each
                    // PendingIntent gets a fresh IdGenerator request code so it does not replace
                    // an earlier one. Without a cache service, the same goes out as a DOWNLOAD
                    // intent.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this,
                                AudioService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614009634_836bc173da_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1614009634_836bc173da_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1614009634_836bc173da_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case MENU_GROUP_CACHE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            }
            case MENU_GROUP_CACHE_CANCEL: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case MENU_GROUP_PLAY:
            case MENU_GROUP_PLAY_STREAM: {
                playTrack(trackIndex);
                getEventName();
                getString(R.string.Shoutcastradio_1614009634_836bc173da_activity_title);
                break;
            }
            case MENU_GROUP_PAUSE: {
                // Pause and stop act only on the track the service is on within this playlist;
                // other rows are ignored.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }
            case MENU_GROUP_STOP: {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }
            case MENU_GROUP_CACHE_PRIORITY: {
                // Stops playback if the track is the current one, then resets its cache progress
                // to 0 and redraws the rows.
                if (audioService != null && playlist != null) {
                    boolean playlistChanged = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                        }
                        playlistChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                        playlistChanged = true;
                    }
                    if (playlistChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case MENU_GROUP_CACHE_DELETE: {
                // Deletes the track's cached copy directly, or through a DELETE intent when the
                // cache service is not held.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen resumes with the storage step only if access is
        // now granted and a request is still pending; otherwise the pending pair is cleared.
        if (requestCode == REQ_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The pause button is shown only while this screen's playlist is playing; in every other case
     * the play button is shown.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (isPlaying && isPlaylistPlaying()) {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds "title (album, artist, year)" using only the non-empty parts, then appends a
     * shareable URI after a space; with no title the URI alone is used. For example, title T,
     * album A and year 1999 give "T (A, 1999)". The result is always wrapped in listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    text = trackTitle + " (";
                    if (hasAlbum) {
                        text += album ;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                } else {
                    text = trackTitle;
                }
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    text = item.uri;
                }
            }
        }
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED; read-only or removed storage
     * fails the check.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }
}
