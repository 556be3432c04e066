/*
 * Shows a list of audio streams in a RecyclerView and drives playback through a bound
 * AudioService, sending it intents for play, pause, stop, previous and next. The playlist is built
 * straight from resource arrays, or, when it is expandable, comes from a playlist manager service
 * that loads, expands and saves it and reports back through local broadcasts handled by
 * PlaylistManagerReceiver. AudioServiceReceiver copies the service's state, position and
 * now-playing text into the controls, but only while isPlayingThisPlaylist holds. The service
 * binding and the receivers are set up in onStart and released in onStop. Context menu entries
 * lead to a track info dialog, sharing, cache actions, and a permission chain that ends in
 * setAsSound.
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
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

/**
 * Activity that shows a list of radio streams in a RecyclerView and controls
 * playback through the AudioService.
 */
public class Shoutcastradio_1614008359_10bcd637bd extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Sound kinds handed to SetRingtoneService under RINGTONE_TYPE and turned into display names
     * by getSoundTypeName, which throws for any other value. They are not the same numbers as the
     * REQUEST_ codes below, so checkStoragePermissionForRingtone and onRequestPermissionsResult
     * translate between them: for example REQUEST_ALARM_SOUND (3) becomes SOUNDTYPE_ALARM (4).
     */
    private static final int SOUNDTYPE_RINGTONE = 1;
    private static final int SOUNDTYPE_NOTIFICATION = 2;
    private static final int SOUNDTYPE_ALARM = 4;

    // request codes used for the storage permission, one per context menu group
    private static final int REQUEST_RINGTONE = 1;
    /**
     * These values are also passed as the requestCode of ActivityCompat.requestPermissions, by way
     * of pendingPermissionType, so onRequestPermissionsResult dispatches on them. The
     * write-settings screen uses REQUEST_WRITE_SETTINGS_PERMISSION instead, and its result comes
     * back through onActivityResult.
     */
    private static final int REQUEST_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_ALARM_SOUND = 3;

    /**
     * Ids for the managed dialogs. onCreateDialog builds each dialog the first time its id is
     * shown, and onPrepareDialog runs on every showDialog call. For DIALOG_GET_INFO_PROGRESS that
     * prepare step is what starts the info loader.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_INFO_PROGRESS = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult uses it to resume a
     * pending ringtone request.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    static private boolean sRememberPosition = true;
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    /**
     * -1 means no label index has been chosen yet. onCreate replaces it with
     * TrackLabels.getDefaultIndex, and the share paths use it to pick a fallback label when there
     * is no track text.
     */
    int themeIndex = -1;

    /**
     * Last controls background colour passed to applyToolbarColors; a value of -1 there leaves
     * this field unchanged.
     */
    private int controlsBackgroundColor;
    /**
     * A REQUEST_ code and a playlist index, held while a permission rationale, the system settings
     * screen or a permission prompt is open. Every path that finishes or abandons the chain resets
     * both to -1, and onActivityResult only resumes when neither is -1.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Replaced in onStart with the value read from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast object kept for showToast, which changes its text and shows it again rather than
     * building a new toast per message.
     */
    private Toast toast = null;
    /**
     * Starting values only; applyThemeColor, called at the end of onCreate, overwrites both.
     */
    private int themeColor = -536870913;
    private int themeAccentColor = -536870913;

    /**
     * serviceBound becomes true in onServiceConnected. serviceBinding is set as soon as
     * bindService is requested. onStart checks both so it does not bind a second time while a
     * connection is pending, and onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
     */
    private boolean retainedForConfigChange;
    /**
     * These flags gate both the context menu entries and their handlers in onContextItemSelected.
     * With the values set here, the menu offers only track info and share.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Text shown by the track info dialog. It is filled by showTrackInfo, saved in
     * onSaveInstanceState and restored in onCreate, so the dialog can be rebuilt after the
     * activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * True when the resource playlist has to go through the playlist manager. It decides whether
     * onCreate loads a saved list, whether onRestart reloads, and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * When set, the first track is played as soon as both the service and the playlist are
     * available, in onServiceConnected or in refreshTrackList. Both places clear it after use.
     */
    private boolean autoPlayPending;
    /**
     * Visibility the blinker applies on its next tick; it flips after each tick.
     */
    private boolean titleVisible = false;
    /**
     * Last text passed to setTrackTitle, kept even if the title view is missing. It is saved
     * across recreation, and the Stopped and now-playing-text paths compare it against the
     * no_track string.
     */
    private String statusText;
    /**
     * Views looked up lazily with findViewById and cached. onStop clears trackTitleView and
     * seekBar so they are fetched again the next time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView timeCurrentView;
    /**
     * True while the track info dialog should be visible. Either way of dismissing the dialog
     * clears it, and onCreate uses it to ask for a fresh playlist load.
     */
    boolean showingTrackInfo;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, or null when the options menu does not include it;
     * startRefreshAnimation and stopRefreshAnimation do nothing to the UI while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * The list shown by the adapter. It may be replaced by the service's own instance in
     * onServiceConnected, or by the manager's result in PlaylistManagerReceiver.
     */
    private Playlist playlist;
    private AudioService audioService;
    private PlaylistLoader cacheSession;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistCacheTask cacheTask;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Handler created with the activity on the main thread. showTrackInfo and the info error paths
     * post their dialog work through it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Screen rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Set from the "AutoPlayTrack" extra only on a fresh start, not on recreation. It is reset to
     * -1 once consumed, so a track plays at most once per launch.
     */
    private int autoPlayTrack = -1;  // track index to play automatically

    /**
     * Brings cache entries for the playlist's tracks into line with files on disk and with the
     * service's playback state, off the main thread. The activity field must be assigned before
     * execute, because doInBackground reads the playlist, the cache service and the audio service
     * through it.
     */
    final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean> {
        Shoutcastradio_1614008359_10bcd637bd activity;

        @Override
        protected void onCancelled() {
            return;
        }

        @Override
        protected final Boolean doInBackground(Void... unused) {
            // Becomes true whenever any cache entry is changed, and that is what makes
            // onPostExecute redraw the list.
            boolean cacheNeedsUpdate = false;
            // Without a playlist or a cache service there is nothing to reconcile, and the task
            // returns false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cache_enabled = CacheSettings.isCacheEnabled();
                boolean download = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service is busy with another playlist, current_track is
                    // AudioItem.empty() instead of the service's item. That keeps a track from a
                    // different list from being treated as the one playing here.
                    boolean playing_this = activity.isPlayingThisPlaylist();
                    AudioItem current_track = playing_this ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int N = activity.playlist.size();
                    for (int i = 0; i < N; i++) {
                        // Checked once per item, so cancel(true) from onStop ends the loop between
                        // tracks. AsyncTask then calls onCancelled instead of onPostExecute.
                        if (isCancelled())
                            return cacheNeedsUpdate;
                        AudioItem current = activity.playlist.getItem(i);
                        if (current == null)
                            continue;
                        String uri = current.uri;
                        boolean current_playing = current.isSameAs(current_track);
                        // Only uris the cache already knows are reconciled against files. Unknown
                        // uris can still get a playback state from the block further down.
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem item = activity.audioCacheService.getItem(uri);
                            // The downloaded flag survives only if caching is enabled and the
                            // named file exists. For example, a cached file deleted outside the
                            // app clears the flag here.
                            if (item.downloaded) {
                                boolean keep = false;
                                if (cache_enabled && activity.audioCacheService != null) {
                                    if (item.fileName != null && item.fileName.length() > 0) {
                                        String path = activity.audioCacheService.getFilePath(item.fileName);
                                        File cached_file = new File(path);
                                        if (cached_file.exists())
                                            keep = true;
                                    }
                                }
                                if (!keep) {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    cacheNeedsUpdate = true;
                                }
                            } else {
                                // An entry marked DOWNLOADED but without the downloaded flag gets
                                // the flag back if its file exists, or is reset to NONE otherwise.
                                // Both cases count as a change.
                                if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean keep = false;
                                    if (cache_enabled && activity.audioCacheService != null) {
                                        if (item.fileName != null && item.fileName.length() > 0) {
                                            String path = activity.audioCacheService.getFilePath(item.fileName);
                                            File cached_file = new File(path);
                                            if (cached_file.exists())
                                                keep = true;
                                        }
                                    }
                                    if (keep)
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    else
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    cacheNeedsUpdate = true;
                                }
                            }
                            // QUEUED entries start downloading only when auto-download is on and
                            // the track is downloadable and not a live stream. PLAYING or
                            // STREAMING entries are set to STOPPED unless they are the service's
                            // current track in this playlist.
                            CacheItem.CacheState state = item.state;
                            if (download && state == CacheItem.CacheState.QUEUED) {
                                if (current.isDownloadable() && !current.type.isLiveStream())
                                    activity.audioCacheService.download(current.uri);
                            } else if (state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) {
                                if (!playing_this || !current_playing) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    cacheNeedsUpdate = true;
                                }
                            }
                        }
                        // The track the service is playing from this playlist is marked STREAMING
                        // or PLAYING, depending on isStreaming, or PAUSED. Any other service state
                        // leaves its entry as it is.
                        if (playing_this && current_playing) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming())
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                else
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                cacheNeedsUpdate = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                cacheNeedsUpdate = true;
                            }
                        }
                    }
                } else {
                    // With no audio service bound, only the file checks run; no playback states
                    // are written.
                    int N = activity.playlist.size();
                    for (int i = 0; i < N; i++) {
                        if (isCancelled())
                            return cacheNeedsUpdate;
                        AudioItem current = activity.playlist.getItem(i);
                        if (current == null)
                            continue;
                        String uri = current.uri;
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem item = activity.audioCacheService.getItem(uri);
                            if (item.downloaded) {
                                boolean keep = false;
                                if (cache_enabled && activity.audioCacheService != null) {
                                    if (item.fileName != null && item.fileName.length() > 0) {
                                        String path = activity.audioCacheService.getFilePath(item.fileName);
                                        File cached_file = new File(path);
                                        if (cached_file.exists())
                                            keep = true;
                                    }
                                }
                                if (!keep) {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    cacheNeedsUpdate = true;
                                }
                            } else {
                                if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean keep = false;
                                    if (cache_enabled && activity.audioCacheService != null) {
                                        if (item.fileName != null && item.fileName.length() > 0) {
                                            String path = activity.audioCacheService.getFilePath(item.fileName);
                                            File cached_file = new File(path);
                                            if (cached_file.exists())
                                                keep = true;
                                        }
                                    }
                                    if (keep)
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    else
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    cacheNeedsUpdate = true;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(cacheNeedsUpdate);
        }

        @Override
        protected final void onPostExecute(Boolean cacheNeedsUpdate) {
            // Nothing is redrawn when the task was cancelled or no entry changed.
            if (isCancelled() || !cacheNeedsUpdate.booleanValue())
                return;
            // Update the track list if something has changed
            if (activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    // Class for interacting with the main interface of the service
    private ServiceConnection playlistConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The service object comes from the binder's serviceReference and may be null, so
            // every use below checks audioService first.
            ServiceBinder binder = (ServiceBinder) rawBinder;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            // Refreshes the controls right after binding; updatePlaybackUi itself returns early
            // unless the service holds this playlist.
            updatePlaybackUi();
            // A service that is already paused on this playlist starts the time display blinking,
            // just as a Paused broadcast would.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (titleBlinker != null)
                    titleBlinker.start();
            }
            if (playlist != null && audioService != null) {
                Playlist compare = audioService.getPlaylist();
                // Three outcomes. If the service has no playlist or an empty one, it is given
                // ours. If it holds one that isSameAs ours, the activity adopts the service's
                // instance so both share one object and the list shows its current index. If it
                // holds a different playlist, it is left alone.
                if (compare == null || compare.size() == 0) {
                    // The player is not currently managing a playlist, so set ours
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(compare)) {
                    // The service holds a copy of this playlist, so use it
                    playlist = compare;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // Update the list view, if there is one
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(compare);
                }
                // A pending autoplay is consumed once both the service and the playlist exist. For
                // example, AutoPlayTrack=2 plays index 2 here and resets autoPlayTrack to -1;
                // otherwise autoPlayPending plays index 0.
                if (autoPlayTrack >= 0) {
                    // Start playing the specified track
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // Start playing the first track
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            ServiceBinder binder = (ServiceBinder) rawBinder;
            // Once connected, the cache service is told which data files to use: setCurrentName is
            // called before mergeAndLoad, which is given this activity's own cache file.
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            // Start loading the data files for the audio cache
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614008359_10bcd637bd_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // cacheSession is dropped along with the connection.
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Each tick flips timeCurrentView between visible and invisible. It is started when playback
     * pauses and stopped on Playing, Stopped and Preparing, which also set the view back to
     * VISIBLE so it is not left hidden.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

	/**
	 * Reads the service position, where -1 means unknown and shows "0:00", and reposts itself
	 * every 1000 ms only while isPlaying. The chain therefore ends by itself once playback stops.
	 * It posts on the seek bar when there is one, otherwise on timeCurrentView, and onStop removes
	 * it from timeCurrentView.
	 */
	private Runnable progressUpdater = new Runnable() {
        @Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
						timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

    /**
     * True only for a non-null string that differs from lastHtml. For example, with lastHtml null,
     * any uri gives true. onPrepareDialog uses it to decide whether to fetch live stream info or
     * to show empty info.
     */
    private boolean isHtmlChanged(String html) {
        return (html != null && !html.equals(lastHtml));
    }

    /**
     * Static entry point for callers that hold only an activity reference; showTrackInfo does its
     * UI work through mainHandler.
     */
    static void showStreamInfo(Shoutcastradio_1614008359_10bcd637bd activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    @Override
    public final void onTrackClick(int item) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (!(item < 0)) {
            playTrack(item);
            getEventName();
            getString(R.string.Shoutcastradio_1614008359_10bcd637bd_activity_title);
        }
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // The menu group id encodes the action and the item id carries the list position;
        // onContextItemSelected reads both back. The info entry needs a real item, and the
        // ringtone entry also needs telephony support.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem current = playlist.getItem(position);
            if (current != null) {
                menu.setHeaderTitle(current.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public void onClick(View view) {
        // All buttons share this listener and are told apart by view id.
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play gives the playlist to the service again and plays the playlist's current
                // index, or index 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(i);
                getEventName();
                getString(R.string.Shoutcastradio_1614008359_10bcd637bd_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service when it is playing this playlist. Otherwise
            // only the local current index moves and the list is redrawn; with no playlist a toast
            // is shown.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.moveToPrevious();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles shuffle. Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist the mode counts
            // as OFF, so the first tap selects ONE_TRACK.
            Playlist.RepeatMode repeat_mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeat_mode) {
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
     * Moves the playlist to trackIndex, then asks the service to play it. When the service is not
     * bound yet, the play intent is also used to bind, and the UI refresh happens later in
     * onServiceConnected.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = (AudioItem) ((PlaylistAdapter) adapter).getItem(trackIndex);
        // Returns without touching the service if there is no adapter or the adapter has no item
        // at that index. The playlist index has already been changed by then.
        if (item == null) return;
        if (audioService != null) {
            // Start by making sure the correct playlist is loaded for playing
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // Start playing the selected track
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
            startService(i);
            trackTitleView = null;  // will need to update it
            // serviceBinding is set before bindService so onStart will not start a second bind
            // while this one is pending.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, playlistConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Brings the title, the time and the play/pause buttons in line with the service, but only for
     * this playlist. The title is refreshed only when trackTitleView is null, which playTrack and
     * onStop arrange.
     */
    private void updatePlaybackUi() {
        if (audioService == null || !isPlayingThisPlaylist())
            return;
        if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());
            int position = audioService.getCurrentPosition();
            if (position != -1) {
                setTimeText(TimeFormatter.format(position));
            } else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying() && timeCurrentView != null) {
                // Removing the updater before posting it keeps a single one-second chain running,
                // instead of one extra chain per call.
                timeCurrentView.removeCallbacks(progressUpdater);
                timeCurrentView.postDelayed(progressUpdater, 1000);
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    private void setTimeText(String text) {
        // The view is looked up lazily; if the layout has no time_current view the call does
        // nothing.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Play and pause are shown one at a time. Pause appears only while the service is playing
        // this playlist; for example, playback of another station leaves play visible here.
        boolean playlist_active = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playlist_active)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playlist_active)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only update the UI when this playlist is playing
            String action = intent.getAction();
            // Broadcasts are ignored while the service is busy with another playlist, so another
            // list's state does not reach these controls.
            if (!isPlayingThisPlaylist())
                return;

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state_name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState, and NullPointerException when the STATE extra is missing.
                AudioService.PlaybackState new_state = AudioService.PlaybackState.valueOf(state_name);
                switch (new_state) {
                    case Playing:
                        {
                            updatePlaybackUi();
                            updatePlayPauseButtons(true);
                            if (titleBlinker != null && timeCurrentView != null) {
                                titleBlinker.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null)
                            titleBlinker.start();
                        break;
                    // Stopped resets the seek bar and the time. A title other than the no_track
                    // text is cleared, and the no_track text is left showing.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing shows the new track's text and the pause button before Playing
                    // arrives, and resets the progress.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // After any state change the whole list is redrawn so each row reflects the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as position 0, so the display shows "0:00".
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track string. While the service is stopped
                // and statusText holds anything other than no_track, the incoming text is replaced
                // by "", which blanks the title.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    // Don't override the Finished/Stopped/etc. status message if it's there
                    if (statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                String msg = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (msg != null)
                    setTrackTitle(msg);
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Checked against the old playlist, before it is replaced: the service gets the
                // new list only if it had none or was holding the same one. A service playing
                // another playlist keeps it.
                boolean need_to_update_player = false;
                if (audioService != null) {
                    need_to_update_player = (audioService.getPlaylist() == null ||
                                             audioService.getPlaylist().isSameAs(playlist) );
                }
                // Repeat is reset to OFF on every load, while shuffle is carried over from
                // getPlaylistMode. That still reads the old playlist, because playlist has not
                // been replaced yet.
                Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle_mode = getPlaylistMode();
                Playlist new_list = Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.getCurrentPlaylist();
                if (new_list != null) {
                    // Order matters: the field is replaced first, then switchPlaylists can carry
                    // the service's current track into it, refreshTrackList shows it, and
                    // savePlaylist hands it back to the manager.
                    playlist = new_list;
                    playlist.repeatMode = (repeat_mode);
                    playlist.shuffleMode = (shuffle_mode);
                    switchPlaylists(new_list);
                    refreshTrackList();
                    savePlaylist();
                    // need_to_update_player can only be true when audioService was non-null above.
                    if (need_to_update_player) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null)
                            titleBlinker.start();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved list usable, the playlist is expanded from the resource arrays
                // instead.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handover as for a load, but nothing is saved here, because expandPlaylist
                // already asks the manager to save after expanding. The refresh spinner stops even
                // when no playlist came back.
                boolean need_to_update_player = false;
                if (audioService != null) {
                    need_to_update_player = (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSameAs(playlist) );
                }
                Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle_mode = getPlaylistMode();
                Playlist new_list = Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.getCurrentPlaylist();
                if (new_list != null) {
                    playlist = new_list;  // update to the new playlist
                    playlist.repeatMode = (repeat_mode);
                    playlist.shuffleMode = (shuffle_mode);
                    switchPlaylists(new_list);
                    refreshTrackList();
                    if (need_to_update_player) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra uses a key outside the activity-specific prefix. Only
                // ERROR_EXPANDING has an effect, which is stopping the spinner; valueOf throws for
                // an unknown status name.
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlist_status = PlaylistStatus.valueOf(status);
                    switch (playlist_status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The info task currently running, if any. It is cancelled when the progress dialog is
     * cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Track whose info is being fetched. It is saved as a Parcelable, and on recreation it makes
     * the progress dialog's prepare step start the fetch again.
     */
    AudioItem pendingTrackItem;

    /**
     * Compared by isHtmlChanged and carried across recreation under the "LastBad7Html" key.
     */
    volatile String lastHtml;

    /**
     * Scroll offset of the info dialog. It is read from the live view when state is saved and
     * applied again after layout in onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * Content view of the info dialog, inflated once in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int itemid = item.getItemId();
        // An item id of -1 carries no list position, so the base class handles it.
        if (itemid == -1)
            return super.onContextItemSelected(item);

        switch(item.getGroupId())
        {
            // Ringtone, notification and alarm follow the same chain. If writing system settings
            // is not allowed yet, the user is sent to the settings screen first, and
            // onActivityResult resumes with the storage permission check.
            case 1:  // set as ringtone
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        checkStoragePermissionForRingtone(REQUEST_RINGTONE, itemid);
                    } else {
                        checkWriteSettingsPermission(REQUEST_RINGTONE, itemid);
                    }
                }
                break;
            case 2:  // set as notification sound
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        checkStoragePermissionForRingtone(REQUEST_NOTIFICATION_SOUND, itemid);
                    } else {
                        checkWriteSettingsPermission(REQUEST_NOTIFICATION_SOUND, itemid);
                    }
                }
                break;
            case 3:  // set as alarm sound
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        checkStoragePermissionForRingtone(REQUEST_ALARM_SOUND, itemid);
                    } else {
                        checkWriteSettingsPermission(REQUEST_ALARM_SOUND, itemid);
                    }
                }
                break;
            case 4:  // share
                if (shareAllowed) {
                    // The share text is built from the selected row, not from the service's
                    // current track. When it comes out empty, the fallback uses the label for
                    // themeIndex.
                    Intent share_intent = null;
                    int error_message = 0;
                    if (playlist != null) {
                        AudioItem current = playlist.getItem(itemid);
                        if (current != null) {
                            String text = buildNowPlayingText(current);

                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        TrackLabels.getLabel(this, themeIndex));
                            }
                            share_intent = new Intent(Intent.ACTION_SEND);
                            share_intent.setType("text/plain");
                            share_intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else error_message = R.string.error_could_not_get_selected_item;
                    } else error_message = R.string.error_no_playlist;
                    if (share_intent != null) {
                        startActivity(share_intent);
                    } else {
                        Toast.makeText(this, error_message, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Only the item is stored here; the fetch itself starts in onPrepareDialog when the
            // progress dialog is shown.
            case 6:  // info
                if (playlist != null) {
                    AudioItem current = playlist.getItem(itemid);
                    if (current != null) {
                        pendingTrackItem = current;
                        showDialog(DIALOG_GET_INFO_PROGRESS);
                    }
                }
                break;
            // Download and play. It builds a PendingIntent that asks AudioService to play this
            // index, carrying the playlist id, the manager prefix, the title and a nested
            // PendingIntent that reloads the saved playlist. The cache service is given it to fire
            // after downloading. Separate IdGenerator request codes keep the two PendingIntents
            // apart. Live streams and items that cannot be downloaded are consumed without any
            // action.
            case 11:  // download and play
                {
                    if (playlist == null)
                        return true;
                    AudioItem current = playlist.getItem(itemid);
                    if (current == null || !current.isDownloadable() || current.type.isLiveStream())
                        return true;
                    // Download the track into the cache and play it when done
                    int pending_id = IdGenerator.next();
                    Playlist current_playlist = playlist;
                    final String title = current.title;
                    final int fileRes = itemid;
                    Intent play_track = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                    play_track.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", fileRes);
                    play_track.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    if (current_playlist != null)
                        play_track.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", current_playlist.id);
                    play_track.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.getPrefix());
                    if (title != null && !title.isEmpty())
                        play_track.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                    Intent load_playlist = Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.createLoadIntent(this,
                            "Shoutcastradio_1614008359_10bcd637bd_playlist.json");
                    play_track.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, IdGenerator.next(), load_playlist, 0));
                    PendingIntent play_track_intent = PendingIntent.getService(this, pending_id, play_track, 0);
                    if (play_track_intent != null) {
                        // A bound cache service is called directly; otherwise the same request
                        // goes out as a DOWNLOAD intent with AUTOPLAY true.
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(current.uri, false, true, play_track_intent);
                        } else {
                            Intent download_intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            download_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", current.uri);
                            download_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                            download_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", play_track_intent);
                            startService(download_intent);
                        }
                        getEventName();
                        getString(R.string.Shoutcastradio_1614008359_10bcd637bd_activity_title);
                    } else {
                        Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Cache only: the same download as above but without playback, falling back to a
            // DOWNLOAD intent with AUTOPLAY false when the cache service is not bound.
            case 12:  // cache
                {
                    if (playlist == null)
                        break;
                    AudioItem current = playlist.getItem(itemid);
                    if (current == null || !current.isDownloadable() || current.type.isLiveStream())
                        break;
                    if (audioCacheService == null) {
                        Intent download_intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        download_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", current.uri);
                        download_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                        startService(download_intent);
                    } else {
                        audioCacheService.download(current.uri);
                    }
                }
                break;
            case 13:  // uncache
                {
                    // Cancelling a download needs a bound cache service; there is no intent
                    // fallback here.
                    if (playlist == null || audioCacheService == null)
                        break;
                    AudioItem current = playlist.getItem(itemid);
                    if (current == null)
                        break;
                    audioCacheService.cancelDownload(current.uri);
                }
                break;
            case 14:  // play
            case 15:  // play
            {
                playTrack(itemid);
                getEventName();
                getString(R.string.Shoutcastradio_1614008359_10bcd637bd_activity_title);
            }
                break;
            // Pause and stop act only when the service is holding this playlist and the selected
            // row is its current index. For example, pausing row 3 while row 1 plays does nothing.
            case 16:  // pause
                if (audioService != null && playlist != null) {
                    boolean playing_this = playlist.isSameAs(audioService.getPlaylist());
                    if (playing_this && playlist.isCurrentIndex(itemid)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            case 17:  // stop
                if (audioService != null && playlist != null) {
                    boolean playing_this = playlist.isSameAs(audioService.getPlaylist());
                    if (playing_this && playlist.isCurrentIndex(itemid)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            // Stops playback first if the row is the service's current track, then resets the
            // cached progress to 0. is_current_track becomes true whenever the cache service is
            // bound, and that is what triggers the redraw.
            case 18:  // remove from cache
                if (audioService != null && playlist != null) {
                    boolean is_current_track = false;
                    boolean playing_this = playlist.isSameAs(audioService.getPlaylist());
                    if (playing_this && playlist.isCurrentIndex(itemid)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItemUri(itemid), 0);
                        is_current_track = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemid), 0);
                            is_current_track = true;
                        }
                    }
                    if (is_current_track) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:  // delete cached file
                {
                    if (playlist == null)
                        break;
                    AudioItem current = playlist.getItem(itemid);
                    if (current == null)
                        break;
                    // Deletion goes through a DELETE intent when the cache service is not bound.
                    if (audioCacheService == null) {
                        Intent delete_intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        delete_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", current.uri);
                        startService(delete_intent);
                    } else {
                        audioCacheService.delete(current.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every recognised group reports the item as handled, including groups whose action did
        // nothing.
        return true;
    }

    @Override
    public void onCreate(Bundle savedState) {
        // setContentLayout is expected to have set audio_main before the findViewById calls below.
        super.onCreate(savedState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614008359_10bcd637bd_activity_title);

        // Load the controls view stub
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub is inflated before the buttons are looked up, because play, pause and
        // stop live in radio_controls; if inflating returns null the stub area is hidden.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null)
                controlsStub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // The layout must contain R.id.recycler; it is used on the next line without a null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1)
            themeIndex = TrackLabels.getDefaultIndex(this);

        // The keys read here must match the ones written in onSaveInstanceState.
        boolean restoreTrackInfo = false;
        Bundle restored = savedState;
        if (restored != null) {
            restoreTrackInfo = restored.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoreTrackInfo;
            lastHtml = restored.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) restored.getParcelable("GettingTrackInfo");
            // A fetch still in progress counts as showing info, which sets the playlist load's
            // maximum age to 0 further down.
            if (pendingTrackItem != null) restoreTrackInfo = true;
            trackInfoTitle = restored.getString("TrackInfoTitle");
            trackInfoAlbum = restored.getString("TrackInfoAlbum");
            trackInfoArtist = restored.getString("TrackInfoArtist");
            trackInfoYear = restored.getString("TrackInfoYear");
            trackInfoShoutcast = restored.getString("TrackInfoShoutcast");
            trackInfoDescription = restored.getString("TrackInfoDescription");
            trackInfoScrollY = restored.getInt("TrackInfoScrollY", 0);
            statusText = restored.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            // A refresh started before the menu existed is resumed by onCreateOptionsMenu through
            // this flag.
            refreshAnimating = restored.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = restored.getBoolean("NeedRefreshAction");
            playlistExpandable = restored.getBoolean("PlaylistIsExpandable");
        }

        // Check if there is already a loaded playlist and whether it needs
        // to be expanded
        Intent from_intent = getIntent();
        // Autoplay is read only on a fresh start, so recreation after a rotation does not start
        // the track again.
        if (from_intent != null && savedState == null) {
            int track_index = from_intent.getIntExtra("AutoPlayTrack", -1);
            from_intent.getBooleanExtra("fromNotification", false);
            autoPlayTrack = track_index;
        }
        autoPlayPending = false;

        // If the manager is idle, an expandable list is loaded from the saved JSON file, accepting
        // files up to 24 h old (24*60*60*1000 = 86,400,000 ms), or 0 when the info dialog is being
        // restored. A list that cannot expand is built directly from the resource arrays and shown
        // at once.
        if (!Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.isLoadingOrExpanding(this)) {
            int track_source_types_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_types;
            int types_id = track_source_types_id;
            int track_source_files_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_files;
            playlistExpandable = Playlist.isExpandable(this, types_id, track_source_files_array_res_id);
            if (playlistExpandable) {
                needRefreshAction = true;
                long max_age = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoreTrackInfo) max_age = 0;
                loadPlaylist(max_age);
            } else {
                int tracks_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_files;
                int titles_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_titles;
                int descriptions_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_descriptions;
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The name must match the one used in expandPlaylist. isSameAs comparisons
                // then treat built and expanded lists as the same playlist.
                builder.assetFolder = "Shoutcastradio_1614008359_10bcd637bd/radio_playlist_99";
                // The builder reads files, titles, descriptions and types from the parallel
                // resource arrays.
                Playlist.PlaylistBuilder track_builder = builder.loadFromResources(this, tracks_array_res_id,
                        titles_array_res_id, descriptions_array_res_id, types_id);
                track_builder.source = Playlist.PlaylistSource.AUTOMATIC;
                track_builder.shuffleMode = getPlaylistMode();
                track_builder.repeatMode = Playlist.RepeatMode.OFF;
                track_builder.ownerClassName = getClass().getName();
                playlist = track_builder.build();
                refreshTrackList();
            }
        } else {
            // While the manager is busy, the activity only works out the flags on a fresh start
            // and waits for the manager's broadcast to deliver the list. The spinner runs if an
            // expansion is in progress.
            if (savedState == null)
                needRefreshAction = playlistExpandable = (Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614008359_10bcd637bd_track_types,
                        R.array.Shoutcastradio_1614008359_10bcd637bd_track_files));
            if (Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            int orientation_index = display.getRotation();
            displayRotation = orientation_index;
        }

        // -1 means the colour comes from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * The playlist is first handed to the manager through its static setCurrentPlaylist, so the
     * SAVE request started next has something to write to the named JSON file.
     */
    private void savePlaylist() {
        // Save the playlist through the playlist manager
        String filename = "Shoutcastradio_1614008359_10bcd637bd_playlist.json";
        Intent saving_intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.class);
        saving_intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saving_intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is pinned to the app bar with its own icon, or removed entirely when
        // shareMenuVisible is false.
        if (shareMenuVisible) {
            MenuItem menu_item = menu.findItem(R.id.share);
            if (menu_item != null) {
                menu_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menu_item != null) {
                    menu_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu_item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Show the refresh action only when the playlist needs it
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    private boolean refreshAnimating;
    private boolean needRefreshAction;
    /**
     * Expands the refresh item's action view. refreshAnimating stays true only when the item did
     * not exist yet. For example, called from onCreate it gives true; onCreateOptionsMenu then
     * calls again, expands the item and sets it back to false.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        refreshAnimating = (refreshMenuItem == null);
    }

    /**
     * Collapses the action view if there is one and always clears the deferred flag.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshAnimating = false;
    }

    /**
     * Creates the adapter the first time and afterwards only swaps the playlist in. It then
     * restores the saved scroll position and consumes any pending autoplay.
     */
    private void refreshTrackList() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614008359_10bcd637bd));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Autoplay starts only when the service is stopped, or paused on a different playlist,
            // so it never interrupts something already playing. autoPlayTrack is cleared even when
            // nothing was started.
            if (autoPlayTrack >= 0) {
                // Start playing the specified track
                boolean same_playlist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !same_playlist) ) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                // Start playing the first track
                boolean same_playlist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !same_playlist) ) {
                    playTrack(0);
                }
            } else {
                // Nothing was pending, so autoPlayPending is left untouched. When the service is
                // not bound yet, both autoplay fields survive for onServiceConnected.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Clears the loader state, then on the main handler fills the trackInfo fields from the item
     * and the stream info and shows the info dialog. With info missing, or identical to
     * ShoutcastInfo.empty(), only the title and the description are filled.
     */
    private void showTrackInfo(final AudioItem current_track, final ShoutcastInfo info) {
        trackInfoLoader = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_INFO_PROGRESS);
                    trackInfoTitle = current_track.title;
                    String shoutcastText = "";
                    // The comparison with ShoutcastInfo.empty() is by reference, so only that
                    // exact object counts as no info.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String line_separator = System.getProperty("line.separator");
                        String streamTitle = info.getSongTitle();
                        // A stream title is added under the item title after a blank line. For
                        // example, "Radio X" and "Song" give "Radio X", a blank line, then "Song".
                        if (streamTitle.length() > 0)
                            trackInfoTitle = current_track.title + line_separator +
                                    line_separator + streamTitle;
                        // A non-zero streamStatus shows the online text. The lines that follow
                        // give current and unique listeners, then peak, maximum and bitrate.
                        shoutcastText = getString(info.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) +
                                line_separator +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
                                line_separator +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                line_separator +
                                getString(R.string.metadata_max_listeners, info.maxListeners) +
                                line_separator +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are emptied so onPrepareDialog hides those sections
                    // for stream info.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = current_track.description;
                    // New info always opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isHtmlChanged(current_track.uri);
                }
            });
        }
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty, adds the uri when
     * it is shareable, and wraps the result in the listening_to string. For example, title "Song",
     * no album, artist "Band" and year "1999" give "Song (Band, 1999)".
     */
    private String buildNowPlayingText(AudioItem current_track) {
        String title_text = "";
        if (current_track != null) {
            String text = current_track.title;
            if (text != null &&
                    text.length() > 0) {
                String album = current_track.album;
                String artist = current_track.artist;
                String year = current_track.year;
                boolean has_album = (album != null && album.length() > 0);
                boolean has_artist = (artist != null && artist.length() > 0);
                boolean has_year = (year != null && year.length() > 0);
                if (has_album || has_artist || has_year) {
                    text += " (";
                    if (has_album) {
                        text += album;
                        if (has_artist)
                            text += ", " + artist;
                        if (has_year)
                            text += ", " + year;
                    } else if (has_artist) {
                        text += artist;
                        if (has_year)
                            text += ", " + year;
                    } else if (has_year) {
                        text += year;
                    }
                    text += ")";
                }
                title_text = text;
                // Append the link of the track if it has one
                if (current_track.hasShareableUri()) {
                    if (title_text.length() > 0)
                        title_text += " ";
                    title_text += current_track.uri;
                }
            } else {
                // No title text so use the link text, if there is any
                String description_text = current_track.uri;
                if (description_text != null && description_text.length() > 0)
                    title_text = current_track.uri;
            }
        }
        // The result is always wrapped in listening_to, even when title_text is still empty.
        return getString(R.string.listening_to, title_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share:
                {
                    // Share prefers the service's now-playing text, unless it equals no_track, and
                    // adds the current item's uri when it is shareable. Without a current service
                    // track it uses the playlist's current item, and the TrackLabels label is the
                    // last fallback.
                    String text = "";
                    if (audioService != null && audioService.hasCurrentTrack()) {
                        String now_playing_text = audioService.getNowPlayingText();
                        if (now_playing_text != null &&
                                now_playing_text.length() > 0) {
                            if (!now_playing_text.equals(
                                    getString(R.string.no_track))) {
                                text = getString(R.string.listening_to,
                                        now_playing_text);
                            }
                        }
                        AudioItem current_track = audioService.getCurrentItem();
                        if (current_track != null &&
                                current_track.hasShareableUri()) {
                            if (text.length() > 0)
                                text += " ";
                            text += current_track.uri;
                        }
                    } else if (playlist != null) {
                        int current_index = playlist.getCurrentIndex();
                        if (current_index != -1) {
                            AudioItem current = playlist.getCurrentItem();
                            text = buildNowPlayingText(current);
                        }
                    }

                    if (text.length() == 0) {
                        text = getString(R.string.listening_to,
                                TrackLabels.getLabel(this, themeIndex));
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(intent);
                    handled = true;
                }
                break;
            case R.id.refresh:  // re-expand the playlist
                // The scroll position is saved first so refreshTrackList can restore it once the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614008359_10bcd637bd_activity_title);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The shuffle items leave handled false, so the base class also receives them after
            // the mode has been set.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Repeat items count as handled only when there is a playlist.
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
        }
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode current_mode = null;
        if (current_mode == null) {
            // Precedence: the activity's playlist, then the service's shuffle mode, then
            // SEQUENTIAL when neither exists.
            if (playlist != null) {
                current_mode = playlist.shuffleMode;
            } else if (audioService != null) {
                current_mode = audioService.getShuffleMode();
            } else {
                current_mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return current_mode;
    }

    private void saveListPosition() {
        if (layoutManager == null)
            return;
        // Stores the first fully visible row, with NO_POSITION treated as 0, along with the
        // playlist's state and current index, in preferences private to this activity. commit
        // writes synchronously.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION)
            index = 0;
        SharedPreferences settings = getPreferences(0);
        if (settings == null)
            return;
        SharedPreferences.Editor prefs_editor = settings.edit();
        if (prefs_editor == null)
            return;
        prefs_editor.putInt("listIndex", index);
        if (playlist != null) {
            prefs_editor.putString("playerState", playlist.playbackState.name());
            prefs_editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        prefs_editor.commit();
    }

    private void restoreListPosition() {
        // Scrolls back to the row stored by saveListPosition, or to row 0 if none was stored.
        SharedPreferences settings = getPreferences(0);
        if (settings == null)
            return;
        int index = settings.getInt("listIndex", 0);
        if (layoutManager != null)
            layoutManager.scrollToPosition(index);
    }

    private SharedPreferences getPlayerPrefs() {
        // A preference file shared under a fixed name, holding PLAYLIST_MODE and REQUEST_MODE
        // values written by the two setters below.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Applies the shuffle mode and saves it in the player preferences.
     *
     * @param new_mode  new mode for setting in the playlist
     */
    private void setShuffleMode(Playlist.ShuffleMode new_mode, String status_message) {
        // Sets the mode on both the activity's playlist and the service's playlist, which may be
        // the same object, then stores its name. A null or empty status_message shows no toast.
        if (playlist != null)
            playlist.shuffleMode = (new_mode);
        if (audioService != null) {
            Playlist playlist = audioService.getPlaylist();
            if (playlist != null) {
                playlist.shuffleMode = (new_mode);
            }
        }

        // Save the shuffle mode to the player preferences
        SharedPreferences settings = getPlayerPrefs();
        if (settings != null) {
            SharedPreferences.Editor settings_editor = settings.edit();
            if (settings_editor != null) {
                settings_editor.putString("PLAYLIST_MODE", new_mode.name());
                settings_editor.commit();
            }
        }

        if (status_message != null && status_message.length() > 0)
            showToast(status_message);
    }

    /**
     * Applies the repeat mode and saves it in the player preferences.
     *
     * @param new_mode  new mode for setting in the audio service
     */
    private void setRepeatMode(Playlist.RepeatMode new_mode, String status_message) {
        // Repeat goes through the service's setter, while shuffle above writes the playlist field
        // directly. Both persist the enum name to the player preferences.
        if (audioService != null)
            audioService.setRepeatMode(new_mode);
        if (playlist != null)
            playlist.repeatMode = (new_mode);

        // Save the repeat mode to the player preferences
        SharedPreferences settings = getPlayerPrefs();
        if (settings != null) {
            SharedPreferences.Editor settings_editor = settings.edit();
            if (settings_editor != null) {
                settings_editor.putString("REPEAT_MODE", new_mode.name());
                settings_editor.commit();
            }
        }

        if (status_message != null && status_message.length() > 0)
            showToast(status_message);
    }

    private void showToast(String message) {
        // Empty or null messages are ignored; the one Toast is created on first use.
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        // Callers pass a click listener that switches on the which value, plus a cancel listener;
        // both of their listeners reset the pending permission state when the user declines.
        new AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. EXPANDED re-runs the expansion,
        // SAVED reloads with the 24 h limit, and any other manager status leaves the list alone.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long max_age = 24 * 60 * 60 * 1000;
                loadPlaylist(max_age);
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
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Keys mirror the ones read back in onCreate. The scroll offset is written only while the
        // info dialog is up and its view exists.
        if (pendingTrackItem != null)
            savedState.putParcelable("GettingTrackInfo", pendingTrackItem);
        savedState.putString("LastBad7Html", lastHtml);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on each start, so a preference change takes effect the next time the screen is
        // shown.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with a START intent only if no bind is complete or pending; the connection
        // callback finishes the setup.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            i.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(i, playlistConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so each start registers it exactly once.
        if (audioReceiver == null) {
            IntentFilter intent_filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intent_filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, intent_filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter intent_filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intent_filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, intent_filter);
        }

        if (playlistReceiver == null) {
            IntentFilter intent_filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent_filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.broadcast.ERROR");
            intent_filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, intent_filter);
        }

        // Brings the controls up to date with a service that may already be bound.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding, which avoids a second write to the same file.
        boolean need_to_save = false;
        if (playlistExpandable) {
            need_to_save = !Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.isSavingOrExpanding(this);
            if (need_to_save) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Close our connection to the audio service
        if (serviceBound) {
            unbindService(playlistConnection);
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

        // Stops the one-second progress chain while the screen is not visible.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // The cached views are dropped so updatePlaybackUi fetches the title again on the next
        // start. Stopping the spinner also clears refreshAnimating.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is stored on every pause, so restoreListPosition finds it after a
        // restart.
        saveListPosition();
        retainedForConfigChange = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDestroy() {
        // A fetch still running is cancelled and the references to the item and the service are
        // dropped. The blinker stops so it no longer touches views.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Each section (artist, album, year, stream info, description) shows its heading,
            // divider and text when the value is non-empty and hides all three otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    String text = trackInfoTitle;
                    if (text == null || text.length() == 0)
                        text = getString(R.string.track_has_no_title);
                    title.setText(text);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artist != null) artist.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (album != null) album.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (year != null) year.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcast != null) shoutcast.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the text has been laid out;
                            // scrolling right away could be cut short by the old content height.
                            // Only the description branch restores the offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (description != null) description.setVisibility(View.GONE);
                }
            }
            break;
        case DIALOG_GET_INFO_PROGRESS:
            // Chooses the loader by item type. Non-live assets are read through a file descriptor
            // with AssetInfoTask, other non-live items through RemoteInfoTask on the uri, and live
            // streams through StreamInfoTask when isHtmlChanged holds, or with empty info
            // otherwise.
            AudioItem current_track = pendingTrackItem;
            if (current_track != null) {
                if (!current_track.type.isLiveStream()) {
                    pendingTrackItem = current_track;
                    InfoLoadCallback callback =
                            new InfoLoadCallback(this, current_track);
                    if (current_track.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(callback);
                        trackInfoLoader = loader;
                        try {
                            String current_path = current_track.uri;
                            // The asset path is folder, "/", then the item's uri; the fixed folder
                            // is used when there is no playlist, and an empty folder leaves the
                            // uri unchanged.
                            String directory = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614008359_10bcd637bd/radio_playlist_99";
                            if (directory != null && !"".equals(directory))
                                current_path = directory + "/" + current_path;
                            loader.execute(getAssets().openFd(current_path));
                        } catch(IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ItemDisplayTask(this, current_track));
                            }
                        }
                    } else {
                        RemoteInfoTask loader = new RemoteInfoTask(callback);
                        trackInfoLoader = loader;
                        loader.execute(current_track.uri);
                    }
                } else {
                    if (isHtmlChanged(current_track.uri)) {
                        pendingTrackItem = current_track;
                        ItemInfoCallback callback =
                                new ItemInfoCallback(this, current_track);
                        StreamInfoTask loader = new StreamInfoTask(callback);
                        trackInfoLoader = loader;
                        loader.execute(current_track.uri);
                    } else {
                        ShoutcastInfo dummy_info = ShoutcastInfo.empty();
                        showTrackInfo(current_track, dummy_info);
                    }
                }
            } else {
                // With no pending item an ErrorToastTask is posted instead of starting a load.
                if (mainHandler != null)
                    mainHandler.post(new ErrorToastTask(this));
            }
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {
        case DIALOG_TRACK_INFO:
            // The view is inflated once and kept in trackInfoView so onPrepareDialog can fill it
            // each time the dialog is shown.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return (new AlertDialog.Builder(this))
                    .a()
                    .setView(trackInfoView)
                    .a(new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Both the button and cancelling clear showingTrackInfo, so the dialog
                            // is not reopened after recreation.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener () {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();

        case DIALOG_GET_INFO_PROGRESS:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling cancels the running loader and removes the dialog, so the next
                    // showDialog builds it again and onPrepareDialog starts a fresh load.
                    if (trackInfoLoader != null) {
                        trackInfoLoader.cancel(true);
                        trackInfoLoader = null;
                        pendingTrackItem = null;
                        removeDialog(DIALOG_GET_INFO_PROGRESS);
                    }
                }
            });
            return dialog;
        }
        return super.onCreateDialog(dialogId);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected final void applyToolbarColors(int controls_color, int progress_color) {
        // -1 keeps the current controls background. The progress colour is passed on to
        // applyThemeColor, where -1 means use the toolbar theme.
        if (controls_color != -1) {
            controlsBackgroundColor = controls_color;
            LinearLayout controls_layout = (LinearLayout) findViewById(R.id.music_controls);
            if (controls_layout != null)
                controls_layout.setBackgroundColor(controlsBackgroundColor);
        }
        applyThemeColor(progress_color);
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
        return getString(R.string.Shoutcastradio_1614008359_10bcd637bd_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Whether ads are shown is decided by the shared helper, asked with the "none" key.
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

    private void applyThemeColor(int theme_color) {
        // themeColor is the given colour, or the toolbar theme's foreground when -1 is passed and
        // the attribute resolves. The accent is derived from it when the theme exists and equals
        // it otherwise. The play, pause and stop icons and the title and time text are then
        // tinted.
        if (theme_color == -1) {
            int theme_resource_id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme_resource_id != 0) {
                themeColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, theme_resource_id));
            }
        } else {
            themeColor = theme_color;
        }
        themeAccentColor = themeColor;
        int theme_resource_id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (theme_resource_id != 0) {
            themeAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, theme_resource_id), themeColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(themeColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(themeColor);
        }
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when there is no title view, so it can still be saved and
        // compared later.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Records the pending request and shows a rationale. The positive button opens the system
     * write-settings screen for this package, and the result returns to onActivityResult; any
     * other button or a cancel clears the pending state.
     */
    private void checkWriteSettingsPermission(int soundtype, int trackindex) {
        pendingPermissionType = soundtype;
        pendingTrackIndex = trackindex;
        String rationale = getString(R.string.write_settings_permission_request);
        showConfirmDialog(rationale, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int wich) {
                switch (wich) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Before API 23 (M) writing system settings needs no runtime grant, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Three paths. If storage permission is missing and a rationale is due, a dialog is shown
     * first. If it is missing without a rationale, the permission is requested directly. If it is
     * already granted, the sound is set at once and the pending state cleared.
     */
    private void checkStoragePermissionForRingtone(int soundtype, int trackindex) {
        pendingPermissionType = soundtype;
        pendingTrackIndex = trackindex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                showConfirmDialog(rationale, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int wich) {
                        switch (wich) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //  prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008359_10bcd637bd.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                //  Request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
            }
        } else {
            // Permission has already been granted
            switch (soundtype) {
                case REQUEST_RINGTONE:
                    setAsSound(trackindex, SOUNDTYPE_RINGTONE);
                    break;
                case REQUEST_NOTIFICATION_SOUND:
                    setAsSound(trackindex, SOUNDTYPE_NOTIFICATION);
                    break;
                case REQUEST_ALARM_SOUND:
                    setAsSound(trackindex, SOUNDTYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE:
                // Only the first grant result is checked, since only one permission is requested.
                // A denied or empty result sets nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingTrackIndex, SOUNDTYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingTrackIndex, SOUNDTYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingTrackIndex, SOUNDTYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending state is cleared after every result, including codes passed on to the base
        // class.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            // If writing settings is now allowed and a request is still pending, the chain
            // continues with the storage check; otherwise the pending state is dropped.
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    checkStoragePermissionForRingtone(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Counts as supporting telephony unless TelephonyManager reports PHONE_TYPE_NONE; a
        // missing TelephonyManager also gives true.
        boolean devicesupport = true;
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            //this device does not support telephony
            devicesupport = false;
        }
        return devicesupport;
    }

    private void setAsSound(int trackindex, int soundtype) {
        // Checks in order: external storage mounted, a playlist present, a valid index, not a live
        // stream, and, for ringtones only, telephony support. Each failure shows its own toast;
        // success sends the item, the asset folder and the sound type to SetRingtoneService.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem current = null;
                if (playlist.isValidIndex(trackindex))
                    current = playlist.getItem(trackindex);
                if (current != null) {
                    if (current.type.isLiveStream()) {
                        int message = R.string.unable_to_set_live_stream;
                        Toast.makeText(this, getString(message, getSoundTypeName(soundtype)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (hasTelephony() || soundtype != SOUNDTYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", current);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundtype);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            int message = R.string.unable_to_set_no_external_storage;
            Toast.makeText(this, getString(message, getSoundTypeName(soundtype)), Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int soundtype) {
        int resid = 0;
        // Only the three SOUNDTYPE_ constants have names; any other value throws
        // IllegalArgumentException.
        switch (soundtype) {
            case SOUNDTYPE_RINGTONE:
                resid = R.string.ringtone;
                break;
            case SOUNDTYPE_NOTIFICATION:
                resid = R.string.notification_sound;
                break;
            case SOUNDTYPE_ALARM:
                resid = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundtype);
        }
        return getString(resid);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void loadPlaylist(long max_age_millisecs) {
        // Use the playlist manager to load the saved playlist
        Intent load_playlist = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.class);
        // The manager reads the named JSON file, subject to the maximum age, and answers with
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        load_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008359_10bcd637bd_playlist.json");
        load_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", max_age_millisecs);
        startService(load_playlist);
    }

    private void expandPlaylist() {
        // Use the playlist manager service to expand the list of tracks
        Intent expand_playlist = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008359_10bcd637bd.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.class);
        // Seeds the manager with an empty playlist carrying the asset folder, the modes and the
        // owner class. Then it asks the manager to expand the resource arrays into it and save to
        // the same JSON file used by loadPlaylist and savePlaylist.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008359_10bcd637bd/radio_playlist_99";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614008359_10bcd637bd_PlaylistManager.setCurrentPlaylist(builder.build());
        int tracks_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_files;
        int titles_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_titles;
        int descriptions_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_descriptions;
        int types_array_res_id = R.array.Shoutcastradio_1614008359_10bcd637bd_track_types;
        expand_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", tracks_array_res_id);
        expand_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", titles_array_res_id);
        expand_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptions_array_res_id);
        expand_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", types_array_res_id);
        expand_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008359_10bcd637bd_playlist.json");
        expand_playlist.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand_playlist);
        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
        startRefreshAnimation();
    }

    /**
     * Hands the new playlist to the player service, keeping the current track
     * when the service is playing the same list.
     */
    private void switchPlaylists(Playlist new_playlist) {
        if (audioService != null && new_playlist != null) {
            Playlist audio_playlist = audioService.getPlaylist();
            if (audio_playlist != null) {
                Playlist.ensureInitialized();
                // Callers have already set playlist to new_playlist. If the service's list differs
                // from it but isSameAs it, the current track is carried over. A service holding an
                // unrelated list keeps it, and the method returns before setPlaylist.
                if (!audio_playlist.isEqualTo((Object) playlist)) {
                    if (!audio_playlist.isSameAs(new_playlist))
                        return;
                    int track_index = audio_playlist.getCurrentIndex();
                    // The old index is kept if it still points at the service's current item.
                    // Otherwise the item is searched in the new list by identity and then by uri;
                    // for example, a stream that moved from index 2 to 5 is found at 5.
                    if (track_index == -1 || !AudioItem.areSame(audio_playlist.getItem(track_index), audioService.getCurrentItem())) {
                        AudioItem current_audio = audioService.getCurrentItem();
                        if (current_audio != null) {
                            track_index = new_playlist.indexOf(current_audio);
                            if (track_index == -1)
                                track_index = new_playlist.indexOfUri(current_audio.uri);
                        } else {
                            track_index = -1;
                        }
                    }
                    if (new_playlist.isValidIndex(track_index))
                        new_playlist.setCurrentIndex(track_index);
                }
                // The playback state is copied so the new list's rows show what the service is
                // doing.
                new_playlist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(new_playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * Always returns "radio_event".
     */
    private static String getEventName() {
        return ("Radio".toLowerCase() + "_event");
    }

    private boolean isPlayingThisPlaylist() {
        // Two lists count as the same by isSameAs, not by reference. This is false whenever
        // the service or the playlist is missing.
        return (audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }
}
