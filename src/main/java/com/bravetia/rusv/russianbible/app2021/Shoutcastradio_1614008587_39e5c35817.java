/*
 * Runs a radio-station playlist screen. It builds or loads a list of tracks, shows it in a
 * RecyclerView, and sends play, pause, stop, previous and next requests to a bound AudioService as
 * start intents. The service reports back through local broadcasts: AudioServiceReceiver turns
 * them into button, time and title updates, and PlaylistManagerReceiver swaps in playlists that
 * the playlist manager service loads or expands in the background. onStart binds the service and
 * registers the receivers, and onStop undoes both, so service events reach the screen only between
 * those calls. Per-track context-menu actions set sounds after permission checks, share a track,
 * manage cached downloads or fetch track info shown in dialogs 2 and 3.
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
 * The activity is its own click listener for the transport buttons and its own track click and
 * track menu listener. refreshPlaylistView passes this three times when it builds the
 * PlaylistAdapter, so rows report taps and menu requests straight back to onTrackClick and
 * onCreateTrackContextMenu.
 */
public class Shoutcastradio_1614008587_39e5c35817 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * onStop cancels this task and clears the field. onPostExecute checks isCancelled, so a
     * cancelled run never redraws the list.
     */
    private CacheSyncTask cacheTask;

    /**
     * Reconciles the cache service's per-track records with the files on disk and with the audio
     * service's live playback state. The work runs off the main thread. The task returns whether
     * any record was rewritten, so onPostExecute redraws the list at most once per run.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * doInBackground reads this field on its first line, so it must be set before execute is
         * called.
         */
        Shoutcastradio_1614008587_39e5c35817 activity;
        @Override
        protected final Object doInBackground(Object[] params) {
            // Set whenever a cache record is rewritten. It is returned boxed, so onPostExecute can
            // skip the redraw when nothing changed.
            boolean modified = false;
            // Without both a playlist and a cache service there is nothing to reconcile, and the
            // task returns false.
            if (activity.playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With a bound audio service the loop also copies playback state into the cache
                // records. Without one, the else branch runs only the file-existence checks.
                if (activity.audioService != null) {
                    // When the service is playing a different list, the current track is taken as
                    // AudioItem.empty() instead of the service's item. Rows of this list are then
                    // compared against that item and not against a track from another playlist.
                    boolean isPlayingCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentTrack = isPlayingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // isCancelled is checked before each item, so a cancel(true) from onStop ends
                    // the loop between items rather than only after the whole list.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentTrack);
                            // Only tracks the cache service already holds a record for get the
                            // file and queue checks. Every track still reaches the playback-state
                            // step further down.
                            if (activity.cacheService.contains(path)) {
                                CacheItem cacheItem = activity.cacheService.getItem(path);
                                if (cacheItem.downloaded) {
                                    // The long condition is true when the cached file is usable:
                                    // caching is enabled, the file name is non-empty, and the file
                                    // exists at getFilePath. A record flagged downloaded that
                                    // fails this test is unflagged. Example: the user clears
                                    // storage, the file is gone, the condition is false, and
                                    // downloaded becomes false.
                                    if (((!cacheEnabled || activity.cacheService == null || cacheItem.fileName == null || cacheItem.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) ? false : true) == false) {
                                        activity.cacheService.setDownloaded(path, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    if (((!cacheEnabled || activity.cacheService == null || cacheItem.fileName == null || cacheItem.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) ? false : true) != false) {
                                        activity.cacheService.setDownloaded(path, true);
                                    } else {
                                        activity.cacheService.setState(path, CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                CacheState state = cacheItem.state;
                                // A QUEUED track starts downloading only when auto-download is on,
                                // and then only if it is downloadable and not a live stream. Every
                                // other state, and QUEUED with auto-download off, goes to the
                                // stale-indicator check in the first branch.
                                if (!autoDownload || state != CacheState.QUEUED) {
                                    // A row still marked PLAYING or STREAMING that is no longer
                                    // the service's current track of this list is set to STOPPED.
                                    // This clears indicators left behind after playback moves to
                                    // another track or list.
                                    if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlayingCurrentPlaylist || !isCurrentTrack)) {
                                        activity.cacheService.setState(path, CacheState.STOPPED);
                                        modified = true;
                                    }
                                } else if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.cacheService.download(item.uri);
                                }
                            }
                            // The service's current track in this list takes its record state from
                            // the live service: STREAMING or PLAYING while playing, and PAUSED
                            // while paused. A stopped service leaves the record unchanged. This
                            // step runs whether or not the track had a cache record.
                            if (isPlayingCurrentPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(path, CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(path, CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(path, CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Same file checks as the branch above, with no playback-state step because no
                    // audio service is bound.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.cacheService.contains(path)) {
                                CacheItem cacheItem = activity.cacheService.getItem(path);
                                if (cacheItem.downloaded) {
                                    if (((!cacheEnabled || activity.cacheService == null || cacheItem.fileName == null || cacheItem.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) ? false : true) == false) {
                                        activity.cacheService.setDownloaded(path, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    if (((!cacheEnabled || activity.cacheService == null || cacheItem.fileName == null || cacheItem.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) ? false : true) != false) {
                                        activity.cacheService.setDownloaded(path, true);
                                    } else {
                                        activity.cacheService.setState(path, CacheState.NONE);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return Boolean.valueOf(modified);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread. The list is redrawn only when the task was not cancelled, a
            // record changed and the RecyclerView exists. notifyDataSetChanged rebinds every row,
            // because the task does not track which rows changed.
            if (!isCancelled() && ((Boolean) result).booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Receives the audio service's local broadcasts for the five actions registered in onStart.
     * Each action is ignored unless the service is playing this activity's playlist, so events
     * about another list never move these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1614008587_39e5c35817.this.isPlayingCurrentPlaylist()) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                // The state arrives as an enum constant name. PlaybackState.valueOf needs the
                // extra to hold an exact name, and throws for null or an unknown value.
                String playbackState = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(playbackState)) {
                    // Preparing shows the service's now-playing title and the pause button, starts
                    // the blinking time label, and resets the seek bar and time to zero for the
                    // new track.
                    case Preparing:
                        if (Shoutcastradio_1614008587_39e5c35817.this.audioService != null) {
                            Shoutcastradio_1614008587_39e5c35817.this.setTrackTitle(Shoutcastradio_1614008587_39e5c35817.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1614008587_39e5c35817.this.updatePlayPauseButtons(true);
                        if (Shoutcastradio_1614008587_39e5c35817.this.blinkController != null && Shoutcastradio_1614008587_39e5c35817.this.currentTimeView != null) {
                            Shoutcastradio_1614008587_39e5c35817.this.blinkController.start();
                            Shoutcastradio_1614008587_39e5c35817.this.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (Shoutcastradio_1614008587_39e5c35817.this.seekBar != null) {
                            Shoutcastradio_1614008587_39e5c35817.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1614008587_39e5c35817.this.setTimeText("0:00");
                        break;
                    // Playing refreshes the time and restarts the one-second progress poll through
                    // updatePlaybackUi, shows the pause button, and also starts the blink
                    // controller with the label made visible.
                    case Playing:
                        Shoutcastradio_1614008587_39e5c35817.this.updatePlaybackUi();
                        Shoutcastradio_1614008587_39e5c35817.this.updatePlayPauseButtons(true);
                        if (Shoutcastradio_1614008587_39e5c35817.this.blinkController != null && Shoutcastradio_1614008587_39e5c35817.this.currentTimeView != null) {
                            Shoutcastradio_1614008587_39e5c35817.this.blinkController.start();
                            Shoutcastradio_1614008587_39e5c35817.this.currentTimeView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    // Paused shows the play button and stops the blink controller.
                    case Paused:
                        Shoutcastradio_1614008587_39e5c35817.this.updatePlayPauseButtons(false);
                        if (Shoutcastradio_1614008587_39e5c35817.this.blinkController != null) {
                            Shoutcastradio_1614008587_39e5c35817.this.blinkController.stop();
                            break;
                        }
                        break;
                    // Stopped can arrive after onStop has cleared seekBar, so the view is looked
                    // up again before it is reset to zero.
                    case Stopped:
                        if (Shoutcastradio_1614008587_39e5c35817.this.seekBar == null) {
                            Shoutcastradio_1614008587_39e5c35817.this.seekBar = (SeekBar) Shoutcastradio_1614008587_39e5c35817.this.findViewById(R.id.seekbar);
                        }
                        if (Shoutcastradio_1614008587_39e5c35817.this.seekBar != null) {
                            Shoutcastradio_1614008587_39e5c35817.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1614008587_39e5c35817.this.setTimeText("0:00");
                        Shoutcastradio_1614008587_39e5c35817.this.updatePlayPauseButtons(false);
                        if (Shoutcastradio_1614008587_39e5c35817.this.blinkController != null && Shoutcastradio_1614008587_39e5c35817.this.currentTimeView != null) {
                            Shoutcastradio_1614008587_39e5c35817.this.blinkController.start();
                            Shoutcastradio_1614008587_39e5c35817.this.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already shows the no_track text, which is
                        // left as it is.
                        if (Shoutcastradio_1614008587_39e5c35817.this.statusText != null && !Shoutcastradio_1614008587_39e5c35817.this.statusText.equals(Shoutcastradio_1614008587_39e5c35817.this.getString(R.string.no_track))) {
                            Shoutcastradio_1614008587_39e5c35817.this.setTrackTitle("");
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // After any state change every row is rebound, so per-track play indicators follow
                // the new state. recyclerView is set in onCreate, which runs before onStart
                // registers this receiver.
                RecyclerView.Adapter adapter = Shoutcastradio_1614008587_39e5c35817.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0. The same value drives both the seek bar and
                // the formatted time label, so the two stay in step.
                int pos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                if (Shoutcastradio_1614008587_39e5c35817.this.seekBar != null) {
                    Shoutcastradio_1614008587_39e5c35817.this.seekBar.setProgress(pos);
                    Shoutcastradio_1614008587_39e5c35817.this.setTimeText(TimeFormatter.format(pos));
                    return;
                }
                Shoutcastradio_1614008587_39e5c35817.this.setTimeText(TimeFormatter.format(pos));
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text shows no_track. A non-empty text is blanked when the
                // service is stopped and the title is not already no_track, matching the Stopped
                // case above.
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Shoutcastradio_1614008587_39e5c35817.this.getString(R.string.no_track);
                } else if (Shoutcastradio_1614008587_39e5c35817.this.audioService != null && Shoutcastradio_1614008587_39e5c35817.this.audioService.getPlaybackState() == PlaybackState.Stopped && Shoutcastradio_1614008587_39e5c35817.this.statusText != null && !Shoutcastradio_1614008587_39e5c35817.this.statusText.equals(Shoutcastradio_1614008587_39e5c35817.this.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                Shoutcastradio_1614008587_39e5c35817.this.setTrackTitle(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else {
                // An error replaces the title with its message. A null message leaves the title as
                // it was.
                if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        Shoutcastradio_1614008587_39e5c35817.this.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Created and registered in onStart, and unregistered and cleared in onStop. The null check in
     * onStart keeps to one registration at a time.
     */
    private AudioServiceReceiver audioReceiver;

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

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Handles results from the playlist manager service. LOADED and EXPANDED install the playlist
     * the manager left in its static slot. NOT_LOADED starts an expansion, so a missing or stale
     * saved file leads to rebuilding from resources. An ERROR carrying ERROR_EXPANDING ends the
     * refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean restartPlayback;
            RepeatMode repeatMode;
            ShuffleMode shuffleMode;
            Playlist loadedPlaylist;
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // restartPlayback is computed before playlist is replaced. It is true when a
                // service is bound and it either has no playlist or is playing one that isSameAs
                // the old list. Example: the service plays this station's list and a refreshed
                // copy arrives, so restartPlayback is true and the service is pointed at the new
                // copy.
                restartPlayback = !(Shoutcastradio_1614008587_39e5c35817.this.audioService == null || (Shoutcastradio_1614008587_39e5c35817.this.audioService.getPlaylist() != null && !Shoutcastradio_1614008587_39e5c35817.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1614008587_39e5c35817.this.playlist)));
                // Repeat is reset to OFF on each load. Shuffle is carried over from the list being
                // replaced, or from the service, or is SEQUENTIAL when neither exists (see
                // getPlaybackMode).
                repeatMode = RepeatMode.OFF;
                shuffleMode = Shoutcastradio_1614008587_39e5c35817.this.getPlaybackMode();
                loadedPlaylist = Shoutcastradio_1614008587_39e5c35817_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1614008587_39e5c35817.this.playlist = loadedPlaylist;
                    Shoutcastradio_1614008587_39e5c35817.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1614008587_39e5c35817.this.playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs before the view refresh, so the loaded list takes
                    // its current index and playback state from the service when the service plays
                    // the same list. savePlaylist then writes that synced version back out.
                    Shoutcastradio_1614008587_39e5c35817.this.syncServicePlaylist(Shoutcastradio_1614008587_39e5c35817.this.playlist);
                    Shoutcastradio_1614008587_39e5c35817.this.refreshPlaylistView();
                    Shoutcastradio_1614008587_39e5c35817.this.savePlaylist();
                    if (restartPlayback) {
                        Shoutcastradio_1614008587_39e5c35817.this.audioService.setPlaylist(Shoutcastradio_1614008587_39e5c35817.this.playlist);
                        Shoutcastradio_1614008587_39e5c35817.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1614008587_39e5c35817.this.updatePlaybackUi();
                    // A paused service playing this list has its blink stopped, as in
                    // onServiceConnected, so the time label stays steady after the list is
                    // swapped.
                    if (Shoutcastradio_1614008587_39e5c35817.this.audioService != null && Shoutcastradio_1614008587_39e5c35817.this.isPlayingCurrentPlaylist() && Shoutcastradio_1614008587_39e5c35817.this.audioService.getPlaybackState() == PlaybackState.Paused && Shoutcastradio_1614008587_39e5c35817.this.blinkController != null) {
                        Shoutcastradio_1614008587_39e5c35817.this.blinkController.stop();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist was found, so the list is rebuilt from resources
                // through an expansion.
                Shoutcastradio_1614008587_39e5c35817.this.expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as the LOADED case, except that the list is not saved here, because
                // expandPlaylist asks the manager to save after expanding. The refresh animation
                // stops whether or not a playlist came back.
                restartPlayback = !(Shoutcastradio_1614008587_39e5c35817.this.audioService == null || (Shoutcastradio_1614008587_39e5c35817.this.audioService.getPlaylist() != null && !Shoutcastradio_1614008587_39e5c35817.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1614008587_39e5c35817.this.playlist)));
                repeatMode = RepeatMode.OFF;
                shuffleMode = Shoutcastradio_1614008587_39e5c35817.this.getPlaybackMode();
                loadedPlaylist = Shoutcastradio_1614008587_39e5c35817_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1614008587_39e5c35817.this.playlist = loadedPlaylist;
                    Shoutcastradio_1614008587_39e5c35817.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1614008587_39e5c35817.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1614008587_39e5c35817.this.syncServicePlaylist(Shoutcastradio_1614008587_39e5c35817.this.playlist);
                    Shoutcastradio_1614008587_39e5c35817.this.refreshPlaylistView();
                    if (restartPlayback) {
                        Shoutcastradio_1614008587_39e5c35817.this.audioService.setPlaylist(Shoutcastradio_1614008587_39e5c35817.this.playlist);
                        Shoutcastradio_1614008587_39e5c35817.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1614008587_39e5c35817.this.stopRefreshAnimation();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else {
                if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.ERROR".equals(action)) {
                    // The status extra holds a PlaylistStatus name. Only ERROR_EXPANDING has an
                    // effect: it ends the spinner started by expandPlaylist. A missing status does
                    // nothing.
                    String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        switch (PlaylistStatus.valueOf(status)) {
                            case ERROR_EXPANDING:
                                Shoutcastradio_1614008587_39e5c35817.this.stopRefreshAnimation();
                                return;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }

    private PlaylistManagerReceiver playlistReceiver;

    private static boolean sFirstRun = true;

    /**
     * Static, so every instance shares it. shouldShowAds asks it whether ads are enabled.
     */
    private static AndromoActivity.AdHelper sDialogHelper = new AndromoActivity.AdHelper();

    /**
     * The list shown on screen. It can be a different object from the service's playlist. isSameAs
     * decides whether the two count as the same list, and onServiceConnected adopts the service's
     * object when they do, so both then share one instance.
     */
    private Playlist playlist;

    private PlaylistLoader pendingLoader;

    /**
     * Index handed to TrackLabels for the station label used in fallback share text. It is -1
     * until onCreate fills in the default.
     */
    int stationIndex = -1;

    /**
     * The pending permission request type: 1 ringtone, 2 notification, 3 alarm, or -1 when none is
     * pending. It survives the trip through the rationale dialog and the write-settings screen,
     * and every outcome resets it to -1.
     */
    private int pendingPermissionType = -1;

    /**
     * Playlist position the pending permission request is for, or -1. It is set and cleared
     * together with pendingPermissionType.
     */
    private int pendingPermissionPosition = -1;

    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * One Toast is reused, so a new message replaces the text of the one already on screen instead
     * of queueing another toast.
     */
    private Toast toast = null;

    /**
     * Tint for the transport buttons, title and time label. applyThemeColors replaces it once the
     * theme or toolbar colour is known.
     */
    private int accentColor = -536870913;

    private int backgroundColor;

    /**
     * Derived from accentColor by applyThemeColors through the toolbar theme, and equal to
     * accentColor when that theme attribute is absent.
     */
    private int secondaryColor = -536870913;

    /**
     * True from onServiceConnected until disconnect or onStop. onStop unbinds only when it is set.
     */
    private boolean audioBound = false;

    private boolean cacheBound;

    private boolean retainedInstance;

    /**
     * Marks a bind already requested, so onStart does not request a second bind before the
     * connection arrives. onStop clears it together with audioBound.
     */
    private boolean bindPending = false;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private TextView currentTimeView;

    private SeekBar seekBar;

    private TextView trackTitleView;

    /**
     * Which per-track context-menu entries are offered. Ringtone, notification and alarm start
     * false, so those entries and their handlers stay inactive unless the flags change. Sharing
     * starts enabled.
     */
    private boolean ringtoneMenuEnabled = false;

    private boolean notificationMenuEnabled = false;

    private boolean alarmMenuEnabled = false;

    private boolean shareMenuEnabled = true;

    private boolean optionsShareVisible = true;

    /**
     * Content view of dialog 2. onCreateDialog inflates it, and onPrepareDialog fills it each time
     * the dialog is shown.
     */
    private View trackInfoView;

    /**
     * Saved scroll offset of the info dialog's description. It is restored after the text is laid
     * out.
     */
    int trackInfoScrollY;

    /**
     * The info dialog's title text, written by showTrackInfo. This field and the text fields below
     * are saved in the instance-state bundle, so a recreated activity reopens the dialog with the
     * same content.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * The last title passed to setTrackTitle. The receiver compares it with no_track, and it is
     * saved across recreation.
     */
    private String statusText;

    /**
     * Track whose info is being fetched while progress dialog 3 is up. It is saved in the bundle
     * so a recreated activity can reopen the dialog and fetch again.
     */
    AudioItem pendingTrackInfo;

    /**
     * The running info fetch. It is cancelled when progress dialog 3 is cancelled or the activity
     * is destroyed.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Compared with a live stream's URI in isNewBadHtml. A stream whose URI equals it is shown
     * without fetching stream data.
     */
    volatile String lastBadHtml;

    /**
     * Whether the track resources must be expanded by the manager service rather than built
     * directly in onCreate. It is saved across recreation.
     */
    private boolean playlistExpandable;

    private boolean autoPlayPending;

    /**
     * Keeps the refresh item in the options menu. It is set for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Records that the spinner should run once refreshItem exists. The field is saved in the
     * bundle, so a recreated activity resumes the spinner.
     */
    private boolean refreshAnimating;

    private MenuItem refreshItem;

    private boolean blinkVisible = false;

    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     * Info-fetch callbacks use it to show dialogs.
     */
    private final Handler mainHandler = new Handler();

    private LocalBroadcastManager broadcastManager;

    private int lastRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. It plays once both the
     * playlist and the service are ready, and is then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * True while dialog 2 is open. The dialog's button or a cancel clears it, and it is saved so
     * the dialog reopens after recreation.
     */
    boolean showingTrackInfo;

    // Toggles the elapsed-time label on and off while playback is paused or buffering.
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            TextView currentTime;
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTime = currentTimeView;
                } else {
                    currentTime = currentTimeView;
                }
                // Visibility follows blinkVisible before it flips, so successive ticks alternate
                // VISIBLE and INVISIBLE. INVISIBLE keeps the label's space, so the controls do not
                // shift while it blinks.
                currentTime.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second and copies its position into the seek bar and the time
     * label. It reschedules itself only while isPlaying is true, so a pause or stop ends the loop.
     * updatePlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            int position;
            if (audioService != null) {
                if (seekBar != null) {
                    position = audioService.getCurrentPosition();
                    // A position of -1 means the service has no position. The seek bar is given
                    // the same value and the label shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    position = audioService.getCurrentPosition();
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
     * Brings the controls in line with the service, but only when the service is playing this
     * playlist; otherwise nothing changes. It sets the time from the current position, restarts
     * the one-second poll while playing, and picks the play or pause button.
     */
    private void updatePlaybackUi() {
        boolean playing = false;
        if (!(this.audioService == null || !isPlayingCurrentPlaylist() || this.audioService == null)) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is fetched only when no title view is cached. playTrack and onStop
                // clear trackTitleView, so the title is refreshed after those calls.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getCurrentPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // Removing before posting keeps a single progress loop. Repeated calls would
                    // otherwise post parallel ticks that update the time more than once a second.
                    this.currentTimeView.removeCallbacks(this.progressUpdater);
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            if (this.audioService.isPlaying()) {
                playing = true;
            }
            updatePlayPauseButtons(playing);
        }
    }

    /**
     * Connection used to bind AudioService. The binder hands over the service object through
     * serviceReference. After connecting, the activity refreshes the controls, reconciles
     * playlists with the service and runs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            audioBound = true;
            updatePlaybackUi();
            // A paused service playing this list has its blink stopped, so a screen reopened
            // during a pause shows a steady time.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == PlaybackState.Paused && blinkController != null) {
                blinkController.stop();
            }
            // Playlist handoff. A service holding a non-empty list that isSameAs this one wins, so
            // the activity and the service share one object. A service with no list, or an empty
            // one, is given this activity's list. A non-empty list belonging to another playlist
            // is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the intent takes priority over autoPlayPending, which
                // plays track 0. Both are cleared so the request runs once. refreshPlaylistView
                // handles the same request when the playlist arrives after the service.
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
        public final void onServiceDisconnected(ComponentName componentName) {
            audioBound = false;
        }
    };

    /**
     * Connection for the cache service. On connect it names audio_cache.dat as the service's
     * current file and merges and loads this screen's own cache file. On disconnect the bound flag
     * and pendingLoader are cleared.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614008587_39e5c35817_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            pendingLoader = null;
        }
    };

    /**
     * Null until the connection callback runs, and null again after onDestroy. Callers check it
     * directly or go through isPlayingCurrentPlaylist, which returns false without it.
     */
    private AudioService audioService;

    /**
     * Set from the binder in cacheConnection. It stays null while no cache service is bound, and
     * the menu handlers then fall back to sending intents.
     */
    private AudioCacheService cacheService;

    /**
     * Hands the current playlist to the manager service through its static slot and asks the
     * service to write the JSON file. The slot is set before startService, so the list is already
     * in place when the service handles the command.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614008587_39e5c35817_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008587_39e5c35817_playlist.json");
        Shoutcastradio_1614008587_39e5c35817_PlaylistManager.setLoadedPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Builds share text from the title, then a parenthesised list of only the artist, album and
     * year that are present, then the URI when the item allows sharing it. Example: title Hymn,
     * album Psalms, no artist or year, and no shareable URI give listening_to formatted with "Hymn
     * (Psalms)". With no title, the URI alone is used.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String nowPlaying = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying = nowPlaying + " (";
                    if (hasArtist) {
                        nowPlaying = nowPlaying + artist;
                        if (hasAlbum) {
                            nowPlaying = nowPlaying + ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying = nowPlaying + album;
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying = nowPlaying + year;
                    }
                    nowPlaying = nowPlaying + ")";
                }
                // The title is non-empty in this branch, so a space always separates it from the
                // appended URI.
                if (item.hasShareableUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }
                    nowPlaying = nowPlaying + item.uri;
                }
                text = nowPlaying;
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * maxAge is the maximum age of the saved file in milliseconds. onCreate passes 86400000, which
     * is 24 hours, or 0 to force a fresh load.
     */
    private void loadPlaylist(long maxAge) {
        // The result comes back as a broadcast that PlaylistManagerReceiver handles under LOADED
        // or NOT_LOADED.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614008587_39e5c35817_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008587_39e5c35817_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Fills the track info fields and swaps progress dialog 3 for info dialog 2 on the main
     * thread. The task and the pending item are cleared first, so a later save or cancel no longer
     * refers to the finished fetch.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.trackInfoTask = null;
        this.pendingTrackInfo = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    String shoutcastText;
                    removeDialog(3);
                    // Without stream data only the title and description are shown. With it, the
                    // stream's song title is added after a blank line, and status, listener counts
                    // and bitrate lines fill the Shoutcast section. A nonzero streamStatus reads
                    // as online.
                    if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = audioItem.title;
                        shoutcastText = "";
                    } else {
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle() : audioItem.title;
                        int streamStatus = shoutcastInfo.streamStatus;
                        shoutcastText = getString(streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners)) + lineSeparator + getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)) + lineSeparator + getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)) + lineSeparator + getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are blanked on this path, so onPrepareDialog hides
                    // those three sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Static bridge to the private showTrackInfo, callable from outside the class with an activity
     * reference.
     */
    static void showStreamInfo(Shoutcastradio_1614008587_39e5c35817 activity, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        activity.showTrackInfo(audioItem, shoutcastInfo);
    }

    // Keeps the service's playlist and current track in step with a newly loaded playlist.
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Does nothing until a service is bound and a list is given. When the service has no list,
        // it simply receives the loaded one.
        if (this.audioService != null && loadedPlaylist != null) {
            Playlist existingPlaylist = this.audioService.getPlaylist();
            if (existingPlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's list is not equal to the current one but is the same list as
                // the loaded copy, the current track is carried over to the copy.
                if (!existingPlaylist.isEqualTo(this.playlist)) {
                    // The service is playing an unrelated list, so both that list and the loaded
                    // copy are left untouched.
                    if (!existingPlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the service's current
                    // item; otherwise the item is looked up in the copy, first by identity and
                    // then by URI. Example: item X was at 4 and moved to 6 in the copy, so indexOf
                    // finds 6 and the copy's current index becomes 6.
                    int index = existingPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(existingPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = loadedPlaylist.indexOf(current);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // Playback state is copied whenever the service had a list, including when the
                // lists were equal, so the new object reports the live state.
                loadedPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            // Reached unless the early return ran. The service is pointed at the loaded list even
            // when it had none before.
            this.audioService.setPlaylist(loadedPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * The mode goes to both this playlist and the service's playlist, then is stored under
     * PLAYLIST_MODE. commit() writes synchronously, so the value is stored before the toast
     * appears. A null or empty message means no toast.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        Playlist audioServicePlaylist;
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        if (this.audioService != null) {
            audioServicePlaylist = this.audioService.getPlaylist();
        } else {
            audioServicePlaylist = null;
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows setShuffleMode, but the service is told through setRepeatMode and the value is
     * stored under REPEAT_MODE. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One listener is passed to both builder calls. The callers' listeners switch on the which
        // argument to tell the buttons apart, and a cancel goes to cancelListener instead.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button is shown only when playing is true and the service is playing this
     * playlist. Otherwise the play button is shown. The two buttons are never both visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True for a non-null string that differs from lastBadHtml. While lastBadHtml is null, any
     * non-null URI counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Runs a sound request once write permission for external storage is held. Without it, the
     * user either gets an explanation dialog first or is asked directly, with the type used as the
     * request code so onRequestPermissionsResult knows which sound to set. Type and position are
     * stored first because the answer arrives in a later callback.
     */
    private void ensureStoragePermission(final int type, final int position) {
        this.pendingPermissionType = type;
        this.pendingPermissionPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Anything other than positive clears the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code comes from the field, which still holds this
                                // type, because only the negative, other-button and cancel paths
                                // reset it.
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008587_39e5c35817.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                return;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingPermissionPosition = -1;
                    }
                });
                return;
            }
            // No explanation is needed, so the system dialog is requested at once. The pending
            // pair stays set until onRequestPermissionsResult clears it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            return;
        }
        // Permission is already held, so the sound is set at once and the pending pair is cleared.
        // Types outside 1 to 3 only clear the pair.
        switch (type) {
            case 1:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionPosition = -1;
    }

    /**
     * Empty or null messages show nothing. The single Toast is created lazily and then re-texted.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * From Android M on, changing system sounds needs the write-settings grant, which is given on
     * a settings screen rather than in a runtime dialog. The positive button opens that screen for
     * this package with request code 50, and onActivityResult resumes with the stored type and
     * position.
     */
    private void requestWriteSettingsPermission(final int type, final int position) {
        this.pendingPermissionType = type;
        this.pendingPermissionPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingPermissionPosition = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingPermissionType = -1;
                pendingPermissionPosition = -1;
            }
        });
    }

    @Override
    protected final void applyToolbarColors(int backgroundColor, int themeColor) {
        // -1 means no background colour was given, and the controls keep their background. The
        // theme colour always goes on to applyThemeColors, where -1 means read it from the toolbar
        // theme.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColors(themeColor);
    }

    /**
     * Sets accent from the argument or from the toolbar theme's foreground, derives the secondary
     * colour from the theme, then tints play, pause, stop, title and time. With -1 and no theme
     * attribute, the previous accentColor is kept.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attr != 0) {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, attr));
                this.accentColor = color;
            }
        } else {
            this.accentColor = color;
        }
        this.secondaryColor = this.accentColor;
        int attr2 = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (attr2 != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, attr2), this.accentColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN paints the accent colour through the icon's alpha, so the glyph keeps its
            // shape and takes a single colour.
            playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.accentColor);
        }
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The view is looked up lazily because onStop does not keep it, and the layout may not contain
     * it. A missing view makes this a no-op.
     */
    private void setTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    @Override
    public final void onTrackClick(int trackIndex) {
        // A negative index means the tap did not map to a row and is ignored.
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        getEventName();
        getString(R.string.Shoutcastradio_1614008587_39e5c35817_activity_title);
    }

    /**
     * Builds the per-track menu. The group id names the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share), and the item id carries the track position, which
     * onContextItemSelected reads back. The ringtone entry also needs a telephony device.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Marks the track current, hands the playlist to the service and sends its play action with
     * the index. The service is started as well as bound, so it keeps running after onStop
     * unbinds. If not yet bound, the bind's connection callback updates the UI; otherwise the
     * update runs here.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem audioItem;
        if (playlistAdapter != null) {
            // The item comes from the adapter, so nothing plays until refreshPlaylistView has
            // installed one. A missing item or service makes the call only move the list's current
            // index.
            audioItem = (AudioItem) playlistAdapter.getItem(trackIndex);
        } else {
            audioItem = null;
        }
        if (audioItem != null && this.audioService != null) {
            Intent intent;
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi fetch the new now-playing
            // text.
            this.trackTitleView = null;
            if (!this.audioBound) {
                this.bindPending = true;
                // Flag 1 is BIND_AUTO_CREATE, which creates the service for the binding if it is
                // not running.
                bindService(intent, this.audioConnection, 1);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Checks in order: storage mounted, a playlist present, a valid item, not a live stream, and a
     * telephony device for the ringtone type. The first failure shows a long toast. On success the
     * item, asset folder and type go to SetRingtoneService.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * statusText is kept even when the view is missing, so comparisons and the saved state use the
     * last requested title.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    private String ringtoneTypeLabel(int type) {
        int resId;
        // Only the three RingtoneManager types are accepted. Any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the manager service to rebuild the playlist from the four resource arrays and to save
     * the result as JSON. A playlist built with the asset folder, source, modes and owner class
     * name goes into the manager's static slot before the service starts. The refresh animation
     * runs until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008587_39e5c35817_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008587_39e5c35817/radio_playlist_104";
        builder.source = PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614008587_39e5c35817_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008587_39e5c35817_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008587_39e5c35817_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008587_39e5c35817_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008587_39e5c35817_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008587_39e5c35817_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Installs or updates the adapter and scrolls to the saved row. When a service is bound it
     * runs any pending auto-play, but only if the service is stopped, or paused on a different
     * list, so a track already playing or paused on this list is not restarted. Example: launched
     * with AutoPlayTrack 2 and the service stopped, track 2 plays and autoPlayTrack returns to -1.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1614008587_39e5c35817));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            restoreScrollPosition();
            if (this.playlist != null && this.audioService != null) {
                boolean isSamePlaylist;
                if (this.autoPlayTrack >= 0) {
                    isSamePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                    this.autoPlayPending = false;
                    return;
                } else if (this.autoPlayPending) {
                    isSamePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(0);
                    }
                    this.autoPlayPending = false;
                }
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
        return getString(R.string.Shoutcastradio_1614008587_39e5c35817_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return sDialogHelper.isEnabled(this, "none");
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
        // Request 50 is the return from the write-settings screen. If the grant now holds and a
        // request is pending, the storage-permission step runs next; otherwise the pending request
        // is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermissionType != -1 && this.pendingPermissionPosition != -1) {
                    ensureStoragePermission(this.pendingPermissionType, this.pendingPermissionPosition);
                }
            } else {
                this.pendingPermissionType = -1;
                this.pendingPermissionPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the mode indicators. Play, pause and stop go to the
     * service as start intents. Previous and next go to the service only when it plays this list;
     * otherwise they move this list's cursor and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        boolean result = false;
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Play resumes from this list's current index, or from 0 when there is no list.
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getString(R.string.Shoutcastradio_1614008587_39e5c35817_activity_title);
            }
        } else if (view.getId() == R.id.pause) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (view.getId() == R.id.stop) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (view.getId() == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.moveToPrevious();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.moveToNext(AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.indicator_shuffle) {
            String string;
            // Shuffle flips SEQUENTIAL to SHUFFLE. Any other current mode, SHUFFLE included,
            // becomes SEQUENTIAL, and the toast reports the new state.
            ShuffleMode playbackMode = getPlaybackMode();
            if (playbackMode == ShuffleMode.SEQUENTIAL) {
                result = true;
            }
            if (result) {
                playbackMode = ShuffleMode.SHUFFLE;
            } else {
                playbackMode = ShuffleMode.SEQUENTIAL;
            }
            if (result) {
                string = getString(R.string.audio_shuffle_is_on);
            } else {
                string = getString(R.string.audio_shuffle_is_off);
            }
            setShuffleMode(playbackMode, string);
        } else if (view.getId() == R.id.indicator_repeat) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. With no playlist
            // the cycle starts from OFF.
            switch (this.playlist != null ? this.playlist.repeatMode : RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    return;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Before M the write-settings permission is granted at install, so this returns true. From M
     * on it is checked with Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(this);
    }

    /**
     * PHONE_TYPE_NONE means the device has no telephony. A missing TelephonyManager is counted as
     * having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the track position, and -1 goes to the superclass. Group 6 opens the info
        // progress dialog. The switch handles the other groups and may leave a service intent or
        // an event flag for the shared tail after it.
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            int groupId = menuItem.getGroupId();
            if (groupId != 6) {
                Intent shareIntent;
                Intent serviceIntent = null;
                boolean logEvent = false;
                AudioItem item;
                switch (groupId) {
                    case 1:
                        if (ringtoneMenuEnabled) {
                            // Sound actions first need the write-settings grant and then the
                            // storage permission. Each step stores the type and position for its
                            // own callback.
                            if (canWriteSettings()) {
                                ensureStoragePermission(1, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(1, itemId);
                        }
                        break;
                    case 2:
                        if (notificationMenuEnabled) {
                            if (canWriteSettings()) {
                                ensureStoragePermission(2, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(2, itemId);
                        }
                        break;
                    case 3:
                        if (alarmMenuEnabled) {
                            if (canWriteSettings()) {
                                ensureStoragePermission(3, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(3, itemId);
                        }
                        break;
                    case 4:
                        if (shareMenuEnabled) {
                            shareIntent = null;
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(itemId);
                                if (audioItem != null) {
                                    String subject = buildNowPlayingText(audioItem);
                                    // Falls back to the station label when the built text is
                                    // empty.
                                    if (subject.length() == 0) {
                                        subject = getString(R.string.listening_to, TrackLabels.getLabel(this, this.stationIndex));
                                    }
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break;
                    case 11:
                        if (this.playlist != null) {
                            item = this.playlist.getItem(itemId);
                            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                                // Download-and-play builds a PendingIntent that plays this track,
                                // carrying the playlist id, the manager's action prefix and a
                                // PendingIntent that reloads the saved playlist, and passes it
                                // with the download request. Each PendingIntent gets a fresh
                                // request code from IdGenerator, so one does not replace another
                                // whose intent matches.
                                int requestCode = IdGenerator.next();
                                Playlist playlist = this.playlist;
                                String title = item.title;
                                Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                                if (playlist != null) {
                                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlist.id);
                                }
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614008587_39e5c35817_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                                }
                                Intent loadIntent = Shoutcastradio_1614008587_39e5c35817_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614008587_39e5c35817_playlist.json");
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (autoplayIntent != null) {
                                    // A bound cache service is called directly. Otherwise the same
                                    // request goes to AudioCacheService as a DOWNLOAD intent.
                                    if (this.cacheService != null) {
                                        this.cacheService.startDownload(item.uri, false, true, autoplayIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
                                        downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoplayIntent);
                                        startService(downloadIntent);
                                    }
                                    logEvent = true;
                                    break;
                                }
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case 12:
                        if (this.playlist != null) {
                            item = this.playlist.getItem(itemId);
                            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                                // Without a bound cache service, the DOWNLOAD intent built here is
                                // sent by the shared startService call after the switch.
                                if (this.cacheService == null) {
                                    serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
                                    serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                    break;
                                }
                                this.cacheService.download(item.uri);
                            }
                        }
                        break;
                    case 13:
                        if (this.playlist != null && this.cacheService != null) {
                            item = this.playlist.getItem(itemId);
                            if (item != null) {
                                this.cacheService.cancelDownload(item.uri);
                            }
                        }
                        break;
                    case 14:
                    // Groups 14 and 15 both play the track and flag the event.
                    case 15:
                        playTrack(itemId);
                        logEvent = true;
                        break;
                    case 16:
                        // Pause acts only on this list's current track while the service plays
                        // this list. The intent is sent after the switch.
                        if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        }
                        break;
                    case 17:
                        // Stop follows the same rule as pause: only the current track of the list
                        // the service is playing.
                        if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        }
                        break;
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean adapterContentsChanged = false;
                            // Resets the track's saved progress to 0. If it is the current track
                            // of the playing list, playback is stopped first. Without a cache
                            // service, only that stop happens. The list is redrawn only when
                            // something changed.
                            if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                this.audioService.stopPlayback();
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getItemUri(itemId), 0);
                                }
                                adapterContentsChanged = true;
                            } else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getItemUri(itemId), 0);
                                adapterContentsChanged = true;
                            }
                            if (adapterContentsChanged) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        if (this.playlist != null) {
                            item = this.playlist.getItem(itemId);
                            if (item != null) {
                                // Delete goes through the bound cache service, or as a DELETE
                                // intent sent after the switch when none is bound.
                                if (this.cacheService == null) {
                                    serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
                                    break;
                                }
                                this.cacheService.delete(item.uri);
                            }
                        }
                        break;
                    default:
                        // Unknown groups go to the superclass and skip the shared tail.
                        return super.onContextItemSelected(menuItem);
                }
                if (serviceIntent != null) {
                    startService(serviceIntent);
                }
                if (logEvent) {
                    getEventName();
                    getString(R.string.Shoutcastradio_1614008587_39e5c35817_activity_title);
                }
            } else if (this.playlist != null) {
                AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    // The item is stored before showDialog, so onPrepareDialog for dialog 3 knows
                    // what to fetch.
                    this.pendingTrackInfo = item;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Order matters here. The controls stub is inflated before the buttons are looked up, the
     * RecyclerView and layout manager exist before any refreshPlaylistView, and the saved state is
     * read before deciding whether the playlist load may reuse the saved file.
     */
    @Override
    public void onCreate(Bundle bundle) {
        boolean trackInfo = false;
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614008587_39e5c35817_activity_title);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the root id from the radio_controls layout instead of assigning a new
            // one to the inflated view.
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (stationIndex == -1) {
            stationIndex = TrackLabels.getDefaultIndex(this);
        }
        if (bundle != null) {
            // A non-null bundle means the activity is being recreated. trackInfo becomes true if
            // the info dialog was open or a fetch was running, and it decides the load age below.
            trackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfo;
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingTrackInfo = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackInfo != null) {
                trackInfo = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh launch, so recreating the activity does not
        // replay the track.
        if (intent != null && bundle == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // If the manager is not already loading, the playlist is either requested from its saved
        // file (expandable case) or built directly from resources. If it is loading, the pending
        // load's broadcast is left to install the list, and only the flags and the spinner are set
        // here.
        if (!Shoutcastradio_1614008587_39e5c35817_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008587_39e5c35817_track_types, R.array.Shoutcastradio_1614008587_39e5c35817_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000L;
                // The zero age is chosen when an info dialog or a fetch is being restored.
                if (showingTrackInfo || trackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614008587_39e5c35817/radio_playlist_104";
                PlaylistBuilder resourceBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614008587_39e5c35817_track_files, R.array.Shoutcastradio_1614008587_39e5c35817_track_titles, R.array.Shoutcastradio_1614008587_39e5c35817_track_descriptions, R.array.Shoutcastradio_1614008587_39e5c35817_track_types);
                resourceBuilder.source = PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaybackMode();
                resourceBuilder.repeatMode = RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008587_39e5c35817_track_types, R.array.Shoutcastradio_1614008587_39e5c35817_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1614008587_39e5c35817_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The volume keys control playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to read the colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info from trackInfoView and clears showingTrackInfo when closed by its
     * button or cancelled. Dialog 3 is an indeterminate progress dialog; cancelling it stops the
     * running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog progressDialog;
        switch (i) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                progressDialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                progressDialog = new ProgressDialog(this);
                ((ProgressDialog) progressDialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) progressDialog).setIndeterminate(true);
                ((ProgressDialog) progressDialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfo = null;
                            // removeDialog discards the cached instance, so the next showDialog(3)
                            // builds a fresh one.
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                progressDialog = super.onCreateDialog(i);
                break;
        }
        return progressDialog;
    }

    /**
     * The share item is pinned to the action bar, since 2 is SHOW_AS_ACTION_ALWAYS. The refresh
     * item exists only when needRefreshAction is set. If a spinner was requested before the menu
     * existed, it starts now that refreshItem is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (optionsShareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch and drops the service reference. The binding itself is released
        // earlier, in onStop.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfo = null;
        this.audioService = null;
        this.blinkController.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        String nowPlayingText;
        switch (menuItem.getItemId()) {
            // This item answers only with a no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // Share text prefers the service's now-playing text, wrapped in listening_to
                // unless it is empty or no_track, followed by a shareable URI. Without a current
                // service track it uses the list's current item. If both give nothing, it uses the
                // station label.
                String status = "";
                if (this.audioService != null && this.audioService.hasCurrentTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying == null || nowPlaying.length() <= 0 || nowPlaying.equals(getString(R.string.no_track))) {
                        nowPlaying = status;
                    } else {
                        nowPlaying = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + audioItem.uri;
                        status = nowPlaying;
                    } else {
                        status = nowPlaying;
                    }
                } else if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
                    status = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                nowPlayingText = status;
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, TrackLabels.getLabel(this, this.stationIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                handled = true;
                break;
            // Repeat items need a playlist. Without one the click is reported as unhandled and
            // goes to the superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Refresh stores the scroll position, then rebuilds the list from resources through
            // the manager.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614008587_39e5c35817_activity_title);
                handled = true;
                break;
            // Shuffle items return unhandled even after being applied, so the superclass also
            // receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return (handled ? true : false) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The scroll row, playback state and current index are stored on each pause, so
     * restoreScrollPosition can return to the row later.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        this.retainedInstance = false;
    }

    /**
     * Runs each time a dialog is shown. For dialog 2 it fills each section and hides the heading,
     * rule and text together when that field is empty. For dialog 3 it starts the fetch that suits
     * the item: stream info for live streams, asset tags for bundled files, and remote tags
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty title shows the track_has_no_title text rather than a blank line.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleTextView.setText(this.trackInfoTitle);
                    }
                }
                View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                    // Returning here skips the scroll restore, which applies only when the
                    // description section is shown.
                    return;
                }
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.VISIBLE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(this.trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Scrolling is posted so it runs after the new text is laid out, when the
                        // saved offset can be reached.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (i == 3) {
            AudioItem audioItem = this.pendingTrackInfo;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // A live stream whose URI equals lastBadHtml is shown at once without stream
                    // data. Any other stream starts a StreamInfoTask whose listener reports back.
                    if (isNewBadHtml(audioItem.uri)) {
                        this.pendingTrackInfo = audioItem;
                        Shoutcastradio_1614008587_39e5c35817_StreamInfoListener streamInfoListener = new Shoutcastradio_1614008587_39e5c35817_StreamInfoListener(this, audioItem);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoListener);
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                this.pendingTrackInfo = audioItem;
                Shoutcastradio_1614008587_39e5c35817_TrackInfoReceiver trackInfoListener = new Shoutcastradio_1614008587_39e5c35817_TrackInfoReceiver(this, audioItem);
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String path = audioItem.uri;
                        // Asset paths are relative to the playlist's asset folder, or to the
                        // default folder when no playlist exists. An empty folder leaves the path
                        // unchanged. Example: folder F and URI a.mp3 open F/a.mp3.
                        String folder = this.playlist != null ? this.playlist.assetFolder : "Shoutcastradio_1614008587_39e5c35817/radio_playlist_104";
                        if (!(folder == null || "".equals(folder))) {
                            path = folder + "/" + path;
                        }
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfo = null;
                        if (this.mainHandler != null) {
                            this.mainHandler.post(new Shoutcastradio_1614008587_39e5c35817_TrackInfoWithoutTags(this, audioItem));
                        }
                        return;
                    }
                }
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                this.trackInfoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // Dialog 3 shown with no pending item posts a failure toast instead.
            if (this.mainHandler != null) {
                this.mainHandler.post(new Shoutcastradio_1614008587_39e5c35817_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the types passed by ensureStoragePermission. A grant sets the
        // stored position as that sound, and a denial or an empty result does nothing. The pending
        // pair is cleared after every code.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the screen returns from the background, an expandable list is updated from the
        // manager's last status: it is expanded again after EXPANDED, or reloaded from the saved
        // file after SAVED.
        if (this.playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus readStatus = Shoutcastradio_1614008587_39e5c35817_PlaylistManager.readStatus(this);
            if (readStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (readStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info-dialog, fetch and title state under the keys onCreate reads back. The scroll
     * offset is taken from the live view only while the info dialog is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingTrackInfo != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfo);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshAnimating);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is under way, registers the three local
     * receivers (each only if absent), and refreshes the controls. onStop undoes each of these.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if (!this.audioBound) {
            if (!this.bindPending) {
                this.bindPending = true;
                Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                bindService(intent, this.audioConnection, 1);
            }
        }
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008587_39e5c35817.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                broadcastManager.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving, cancels the cache task,
     * unbinds, unregisters the receivers, stops the progress poll, and clears cached views so they
     * are looked up again after a restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1614008587_39e5c35817_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.audioBound) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.bindPending = false;
        }
        if (this.audioReceiver != null) {
            broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Polling starts again with the playback refresh on the next start.
        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.progressUpdater);
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * True only when a service is bound and its playlist isSameAs this one. Most reactions to
     * service events and transport clicks depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean result = false;
        if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist())) {
            result = true;
        }
        return result;
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, in the activity's
     * private preferences. With a playlist it also stores the playback state name and the current
     * index; topPos is reused to hold that index.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int topPos = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topPos == -1) {
                topPos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", topPos);
                    if (this.playlist != null) {
                        ed.putString("playerState", this.playlist.playbackState.name());
                        topPos = this.playlist.getCurrentIndex();
                        ed.putInt("currentTrack", topPos);
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * Reads back only the row index. The playback state and current track stored beside it are not
     * used here.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int topPos = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(topPos);
            }
        }
    }

    /**
     * Shuffle and repeat modes are kept in this named file, separate from the list-position file
     * of getPreferences.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Sources in order: this list's mode, then the service's mode, then SEQUENTIAL.
     */
    private ShuffleMode getPlaybackMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expanding the refresh item's action view shows the spinner. Before the options menu has
     * created refreshItem, the request is kept in refreshAnimating, and onCreateOptionsMenu
     * replays it.
     */
    private void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.refreshAnimating = false;
            return;
        }
        this.refreshAnimating = true;
    }

    /**
     * Collapses the spinner if the item exists, and clears the stored request in both cases.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshAnimating = false;
    }
}
