/*
 * Runs one audio list screen. It builds or loads a playlist, shows it in a RecyclerView, and binds
 * to AudioService for playback. The AudioCacheService handles cached copies of tracks. Loading,
 * expanding and saving the playlist go to the PlaylistManager service as intents. The results come
 * back as local broadcasts, and PlaylistManagerReceiver then swaps in the new playlist and hands
 * it to the audio service. AudioServiceReceiver keeps the buttons, time text, seek bar and title
 * line in step with the player, but only while the service plays the playlist held here. Most
 * control paths first check with isSameAs whether the service's playlist is this activity's
 * playlist field. Receivers and the audio binding live from onStart to onStop, and context-menu
 * choices lead to sharing, sound-setting permission flows and cache actions.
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
 * Activity that is its own click listener for the transport buttons and its own track click and
 * context-menu listener for PlaylistAdapter. Playback goes through intents to AudioService, while
 * the bound service reference is used for queries and for handing over the playlist.
 */
public class Shoutcastradio_1614008318_0e90fc7194 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Background pass that brings each playlist item's cache entry in line with the files on disk
     * and with the track the audio service is playing. It returns whether any entry was written,
     * and onPostExecute redraws the list only in that case.
     */
    final class CacheRefreshTask extends AsyncTask {

        /**
         * Owning activity, which must be assigned before execute: doInBackground reads its fields
         * without a null check on this reference.
         */
        Shoutcastradio_1614008318_0e90fc7194 activity;

        /**
         * Nothing to undo on cancel. The loops below stop at their next isCancelled check, and
         * AsyncTask calls this instead of onPostExecute, so no redraw happens.
         */
        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final Object doInBackground(Object [] voids) {
            // Becomes the task result. Only state or downloaded-flag writes set it; starting an
            // auto-download at the queued branch does not.
            boolean somethingChanged = false;
            // Reconciliation needs both a playlist and a connected cache service. With either
            // missing, nothing is checked and the result stays false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Both settings are read once before the loop so every item in this run is judged
                // by the same values.
                boolean enableCache = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With the audio service bound, the pass also tracks which item is playing.
                // Without it, the else branch below checks cached files only.
                if (activity.audioService != null) {
                    // The current item is taken from the service only when it is playing this same
                    // playlist; matchingTrack is further gated by ofThisPlaylist wherever it is
                    // used.
                    boolean ofThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem current = ofThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // The loop bound is read once. If the task is cancelled partway, items already
                    // handled keep their new state.
                    for (int n = 0; n < count && !isCancelled(); n++) {
                        AudioItem item = activity.playlist.getItem(n);
                        if (item != null) {
                            String uri = item.uri;
                            boolean matchingTrack = item.isSameAs(current);
                            // Items the cache does not know skip the file checks, but they still
                            // reach the playing-state update further down.
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem entry = activity.audioCacheService.getItem(uri);
                                // An entry flagged downloaded stays so only if caching is enabled,
                                // the entry has a non-empty file name and that file exists. For
                                // example, turning caching off in settings makes every downloaded
                                // entry lose its flag on the next pass.
                                if (entry.downloaded) {
                                    boolean fileExists = enableCache && activity.audioCacheService != null && entry.fileName != null && entry.fileName.length() > 0
                                            && (new File(activity.audioCacheService.getFilePath(entry.fileName))).exists();
                                    if (!fileExists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        somethingChanged = true;
                                    }
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = enableCache && activity.audioCacheService != null && entry.fileName != null && entry.fileName.length() > 0
                                            && (new File(activity.audioCacheService.getFilePath(entry.fileName))).exists();
                                    if (fileExists) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    somethingChanged = true;
                                }
                                // State is read from the entry fetched above, not from a fresh
                                // lookup after the writes just made.
                                CacheItem.CacheState state = entry.state;
                                // With auto-download on, queued items start downloading, but only
                                // when they are downloadable and not live streams.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && !(ofThisPlaylist && matchingTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    somethingChanged = true;
                                }
                            }
                            // The current track gets STREAMING or PLAYING according to the
                            // service, or PAUSED. A stopped player writes nothing here, so the
                            // marker set on an earlier pass remains.
                            if (ofThisPlaylist && matchingTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    somethingChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    somethingChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Same file checks as above, without playing-state handling. The continue
                    // statements skip the change flag when a downloaded file is still there, or
                    // when the entry is neither flagged nor in DOWNLOADED state.
                    int count = activity.playlist.size();
                    for (int n = 0; n < count && !isCancelled(); n++) {
                        AudioItem item = activity.playlist.getItem(n);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem entry = activity.audioCacheService.getItem(uri);
                                if (entry.downloaded) {
                                    boolean fileExists = enableCache && activity.audioCacheService != null && entry.fileName != null && entry.fileName.length() > 0
                                            && (new File(activity.audioCacheService.getFilePath(entry.fileName))).exists();
                                    if (!fileExists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                    }
                                    else {
                                        continue;
                                    }
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = enableCache && activity.audioCacheService != null && entry.fileName != null && entry.fileName.length() > 0
                                            && (new File(activity.audioCacheService.getFilePath(entry.fileName))).exists();
                                    if (fileExists) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                else {
                                    continue;
                                }
                                // Reached only after one of the two branches above wrote to the
                                // cache service.
                                somethingChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // The boolean is autoboxed to a Boolean, which onPostExecute casts back.
            return somethingChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is never null, because doInBackground returns a boolean on every path, so
            // unboxing in the condition below is safe.
            Boolean someItemsChanged = (Boolean) result;
            if (!isCancelled() && someItemsChanged) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        // The whole list is redrawn because the pass does not record which rows
                        // changed.
                        adapter.notifyDataSetChanged();
                    }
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
     * Handles replies to the LOAD, EXPAND and SAVE requests sent to the PlaylistManager service.
     * The playlist object itself comes through the static getLoadedPlaylist, not through intent
     * extras.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced, so it compares against the
                // list shown until now. It is true when the bound service has no playlist or the
                // same one, and only then is the service switched to the new list.
                boolean playlistMatches = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // The modes are resolved before the swap, so shuffle carries over from the
                // previous playlist through resolvePlaylistMode, while repeat restarts as OFF.
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolvePlaylistMode();
                Playlist originalPlaylist = Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.getLoadedPlaylist();
                if (originalPlaylist != null) {
                    // The field is replaced before preparePlaylist runs, and preparePlaylist
                    // compares the service's list with this field, so it already sees the new
                    // list.
                    playlist = originalPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // preparePlaylist hands the list to a bound service and keeps its current
                    // track; refreshList rebinds the adapter and may start a pending auto-play;
                    // savePlaylist writes the adopted list back through the manager.
                    preparePlaylist(playlist);
                    refreshList();
                    savePlaylist();
                    // preparePlaylist returns early when the service plays an unrelated list, so
                    // this step makes sure a matching service still receives the new object.
                    if (playlistMatches) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackUi();
                    // After a reload while paused, the time readout blinks again, because the
                    // blinker is what signals the paused state.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be used, so a fresh one is built from the resource arrays
                // through an expand request, and the reply arrives as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as PLAYLIST_LOADED, but without savePlaylist (the expand intent
                // asks the manager to save afterwards) and without the UI sync. The refresh
                // spinner collapses even when no playlist came back.
                boolean playlistMatches = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolvePlaylistMode();
                Playlist originalPlaylist = Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.getLoadedPlaylist();
                if (originalPlaylist != null) {
                    playlist = originalPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    preparePlaylist(playlist);
                    refreshList();
                    if (playlistMatches) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                collapseRefreshAction();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant, because valueOf throws on
                // any other text. Only ERROR_EXPANDING has a visible effect: it stops the refresh
                // spinner.
                String statusString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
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
     * Follows AudioService broadcasts. Every action is ignored while the service plays some other
     * playlist, so another screen's player never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; valueOf throws an exception on a
                // missing or unknown value.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    // Playing stops the blinker and forces the time text visible, since a blink
                    // may have left it hidden.
                    case Playing:
                        syncPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused shows the play button and blinks the time text until playback resumes
                    // or stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // The seek bar is looked up again if needed because onStop sets it to null.
                    // Stopping resets progress to zero, shows "0:00", and clears the title unless
                    // it is null or already shows the no-track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) Shoutcastradio_1614008318_0e90fc7194.this.findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // While a track prepares, the service's now-playing text is shown at once and
                    // the pause button appears, as if playing. Position is reset to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so per-track markers follow the player. This
                // relies on onCreate having set recyclerView.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text becomes the no-track string. While stopped, any other
                // text is blanked unless the title already shows no-track, so a stopped player
                // shows no stale name.
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // A player error message replaces the title line. An error broadcast without a
                // message changes nothing.
                String error = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    private static boolean startupDone = true;

    /**
     * Shared by all instances of this activity; shouldShowAds asks it whether ads are enabled.
     */
    private static AdHelper helper = new AdHelper();

    /**
     * Set in onCreate and used by onStart and onStop to register and unregister the three
     * receivers. Local broadcasts stay inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Each receiver field is null while unregistered. onStart registers only when the field is
     * null and onStop unregisters and clears it, so a receiver is never registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. It is saved and
     * restored across recreation and compared with the no-track string.
     */
    private String statusText;

    /**
     * Records that the refresh spinner should expand once the menu item exists.
     * onCreateOptionsMenu acts on it, and expandRefreshAction clears it when it can expand at
     * once.
     */
    private boolean progressWhenReady;

    /**
     * Decides whether the refresh menu item stays in the menu. It is set true when the playlist is
     * expandable.
     */
    private boolean needRefreshAction = false;

    /**
     * True while the track info dialog should be showing. It survives rotation through saved
     * state, and the dialog's button and cancel handlers clear it.
     */
    boolean showingTrackInfo;

    /**
     * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Scroll offset of the info dialog, reapplied after its text is set so rotation keeps the
     * reading position.
     */
    int trackInfoScrollY;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    /**
     * Stream statistics text for the info dialog. The section hides when this is null or empty.
     */
    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Track whose details are being fetched. It is parcelled into saved state so a fetch cut short
     * by rotation can start again when dialog 3 is prepared.
     */
    AudioItem pendingTrack;
    /**
     * Fetch in progress for the info dialog. Cancelling the progress dialog or destroying the
     * activity cancels it.
     */
    TrackInfoTask metadataTask;

    /**
     * Compared by isNewFailedUrl to decide whether to fetch stream details, and carried across
     * recreation in saved state; volatile makes writes visible across threads.
     */
    volatile String lastFailedUrl;

    protected LinearLayoutManager layoutManager;

    /**
     * Null until onCreateOptionsMenu finds it, and null again when the refresh item is removed.
     * The expand and collapse helpers check it before use.
     */
    private MenuItem refreshMenuItem;

    /**
     * Stores the first fully visible row, plus the playback state name and current index, in this
     * activity's private preferences, which is a different file from preferences(). commit writes
     * synchronously before returning.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible, for example with an empty list, and is
            // stored as row 0.
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * Named preferences file holding the shuffle and repeat modes, separate from getPreferences,
     * which holds the list position.
     */
    private SharedPreferences preferences() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Scrolls back to the row saved by saveListPosition, or to row 0 when nothing was saved. It
     * does nothing before the layout manager exists.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisible = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisible);
            }
        }
    }

    /**
     * Falls back in order: the shown playlist's mode, then the bound service's mode, then
     * SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode resolvePlaylistMode() {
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
     * A playlist loaded or expanded here starts with repeat off.
     */
    private static Playlist.RepeatMode resolveRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Writes the mode to the shown playlist and to the service's active playlist, which may be the
     * same object, then persists its name under PLAYLIST_MODE. A toast shows only for a non-empty
     * message: menu items pass null, and the indicator button passes text.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist activePlaylist = null;
        if (audioService != null) {
            activePlaylist = audioService.getPlaylist();
        }
        if (activePlaylist != null) {
            activePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = preferences();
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
     * Builds share text as title, then a bracket of whichever of artist, album and year exist,
     * then the shareable uri. For example, title "Evening", no artist, album "Psalms", year "1999"
     * gives "Evening (Psalms, 1999)", followed by a space and the uri if shareable. An item
     * without a title contributes only its uri. The result is wrapped in the listening_to format
     * string.
     */
    private String describeTrack(AudioItem track) {
        StringBuilder text = new StringBuilder();
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                String website = null;
                if (track.hasShareableUri()) {
                    website = track.uri;
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += website;
                }
                text.append(title);
            } else {
                String source = track.uri;
                if (source != null && source.length() > 0) {
                    text.append(track.uri);
                }
            }
        }
        return getString(R.string.listening_to, text.toString());
    }

    /**
     * The intent carries only the file name. The playlist object goes to the manager through the
     * static setter, which is called before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008318_0e90fc7194_playlist.json");
        Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    // Hands the freshly loaded playlist to the audio service, keeping the current track when both lists match.
    private void preparePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // When the service has no playlist, no index or state is carried over, and the new
            // list is simply handed over below.
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // If the service's list equals the shown one, the index search is skipped and only
                // the playback state is copied.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // The service plays an unrelated list, so nothing is handed over and that
                    // playback is left untouched.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is used unless it is -1 or no longer points at the
                    // service's current item. In that case the current item is looked up in the
                    // new list, first by identity and then by uri. For example, if the current
                    // item's uri sits at position 4 of the new list, the index becomes 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // When no match is found the index stays -1, and the new list keeps whatever
                    // current index it already had.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Asks the manager to load the saved playlist file. onCreate and onRestart pass 86400000 ms,
     * which is 24 hours, as the maximum age, and onCreate passes 0 when the info dialog was open
     * or is being restored.
     */
    private void loadPlaylist(long maxMillis) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008318_0e90fc7194_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxMillis);
        startService(intent);
    }

    /**
     * Called when a metadata fetch finishes. It clears the task fields first so cancelling the
     * progress dialog no longer finds a task, then posts the UI work to the handler created on the
     * activity's thread.
     */
    private void showTrackInfo(final AudioItem al, final ShoutcastInfo info) {
        metadataTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String metadataText = "";
                    // Null or empty info shows only the item title. Otherwise the song title
                    // follows after two line breaks, and the status, listeners, peak, maximum and
                    // bitrate lines fill the stream section.
                    if (info == null || info == ShoutcastInfo.empty()) {
                        trackInfoTitle = al.title;
                    } else {
                        String lineBreak = System.getProperty("line.separator");
                        String title = al.title;
                        if (info.getSongTitle().length() > 0) {
                            title += lineBreak + lineBreak + info.getSongTitle();
                        }
                        trackInfoTitle = title;
                        // A nonzero streamStatus is reported as online and zero as offline.
                        metadataText = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        metadataText += lineBreak + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        metadataText += lineBreak + getString(R.string.metadata_peak_listeners, info.peakListeners);
                        metadataText += lineBreak + getString(R.string.metadata_max_listeners, info.maxListeners);
                        metadataText += lineBreak + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    trackInfoShoutcast = metadataText;
                    // Artist, album and year are blanked so those sections hide for a stream.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = al.description;
                    // Each new info dialog opens scrolled to the top, and showDialog(2) then runs
                    // onPrepareDialog to fill the view.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewFailedUrl(al.uri);
                }
            });
        }
    }

    /**
     * Static entry point so code holding an activity instance can deliver stream info to it. It
     * simply forwards to showTrackInfo.
     */
    static void showStreamInfo(Shoutcastradio_1614008318_0e90fc7194 activity, AudioItem track, ShoutcastInfo info) {
        activity.showTrackInfo(track, info);
    }

    /**
     * True only for a non-null url that differs from lastFailedUrl. A null url gives false.
     */
    private boolean isNewFailedUrl(String url) {
        boolean isNew = false;
        if (url != null && !url.equals(lastFailedUrl)) {
            isNew = true;
        }
        return isNew;
    }

    /**
     * Request code kept across the permission and settings dialogs so their callbacks can resume;
     * -1 means nothing is pending.
     */
    private int pendingRequestCode = -1;

    /**
     * Playlist position waiting for a sound to be set; -1 means none.
     */
    private int pendingTrackIndex = -1;

    /**
     * Codes 1, 2 and 3 mean ringtone, notification and alarm, as the switch below shows. With
     * storage permission already granted, the sound is set at once and the pending values are
     * cleared. Otherwise the request code is also used as the permission request code, so
     * onRequestPermissionsResult resumes with the matching case.
     */
    private void saveWithPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, the choice dialog explains first. A positive
            // answer requests the permission, and any other answer or a cancel clears the pending
            // request.
            boolean needRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (needRationale) {
                showChoiceDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008318_0e90fc7194.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Builds the lowercase "radio_event" name from the type name.
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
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
        return getString(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A primary of -1 means no toolbar color was given, so the control strip keeps its background.
     * The buttons and texts are then tinted through applyThemeColor.
     */
    @Override
    protected final void applyToolbarColors(int primary, int accent) {
        if (primary != -1) {
            controlsColor = primary;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColor(accent);
    }

    /**
     * Looks the time view up on first use and keeps it. Nothing happens if the layout has no such
     * view.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException;
     * callers in this class pass only the three handled types.
     */
    private String soundTypeName(int soundType) {
        int resId;
        switch (soundType) {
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
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(resId);
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports no phone. A
     * device reporting NONE loses the ringtone context item, and setTrackAsSound refuses ringtones
     * on it.
     */
    private boolean hasPhone() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Stays -1 until onCreate picks the default label index, which the share fallback text uses.
     */
    int themeIndex = -1;
    /**
     * applyThemeColor replaces the primary and accent values; controlsColor is set only when
     * applyToolbarColors receives a primary color.
     */
    private int primaryColor = -536870913, accentColor = -536870913, controlsColor;
    /**
     * Stop onStart from binding twice while a bind is pending or done. onStop clears both after
     * unbinding.
     */
    private boolean serviceBound = false, serviceBinding = false;
    /**
     * Gate both the ringtone, notification and alarm context items and their handlers in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false, notificationAllowed = false, alarmAllowed = false;
    /**
     * shareAllowed gates the share context item and its handler; shareMenuVisible decides whether
     * the toolbar share action is kept.
     */
    private boolean shareAllowed = true, shareMenuVisible = true;
    /**
     * True when the playlist goes through the PlaylistManager (load, expand, save) rather than
     * being built straight from resources. It is carried across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When set, track 0 starts as soon as both the service and the playlist are ready, unless
     * something else is already playing.
     */
    private boolean autoPlayPending;
    /**
     * Set when the activity hands over a retained instance for a configuration change, and cleared
     * again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;

    /**
     * The list shown on screen. It can be replaced by a loaded or expanded playlist, or by the
     * service's own instance when both are the same.
     */
    private Playlist playlist;
    private PlaylistLoader pendingMetadataTask;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Index from the launching intent's AutoPlayTrack extra; -1 means none. It is used once, by
     * refreshList or by the service connection, and then reset.
     */
    private int autoPlayTrack = -1;

    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheConnected;

    /**
     * On connect, the UI catches up with the service and the playlists are reconciled. A pending
     * auto-play runs once both the service and the list exist.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service comes out of the binder's reference, and the null checks below allow for
            // an empty reference.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;
            syncPlaybackUi();
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }
            // A service already holding the same non-empty list, for example after a rotation
            // during playback, is trusted: its instance is adopted so index and state are shared.
            // An empty service receives this list. A service with a different list is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A specific track from the launching intent takes priority over the generic
                // first-track auto-play, and both flags are cleared once used.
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
        public final void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, its current file name is set before mergeAndLoad reads this
     * screen's cache file, so the merge uses that name.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheConnected = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614008318_0e90fc7194_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheConnected = false;
            pendingMetadataTask = null;
        }
    };

    /**
     * Each tick toggles the time text's visibility, which gives the paused blink. blinkVisible
     * flips only when the view exists.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so it runs posted work on the activity's thread;
     * showTrackInfo and onPrepareDialog post UI work to it.
     */
    private final Handler handler = new Handler();

    /**
     * Updates the seek bar and time text from the service and posts itself again every 1000 ms
     * only while the service is playing, so the chain ends by itself after pause or stop. A
     * position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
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
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Display rotation recorded when the activity is created.
     */
    private int displayRotation = -1;

    /**
     * After the base class loads its ads, a banner is placed in the content ad layout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        final LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adView);
    }

    /**
     * Sets up the views, restores the info dialog state, then either waits for a running manager
     * job, asks the manager for the saved playlist, or builds the list straight from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);

        // The controls stub is inflated with the radio layout; setInflatedId(View.NO_ID) leaves the
        // inflated view with its own id.
        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            final View inflatedView = controls.inflate();
            if (inflatedView == null) {
                controls.setVisibility(View.GONE);
            }
        }

        // Each transport button gets this activity as its listener, and onClick tells them apart
        // by view id.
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
        recyclerView.setHasFixedSize(true); // allows for various optimisations

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A default label index is picked only once per instance.
        if (themeIndex == -1) {
            themeIndex = TrackLabels.getDefaultIndex(this);
        }

        boolean changingOrientation = false;
        // changingOrientation ends up true when the info dialog was showing or a fetch was
        // pending, and that makes the playlist load below pass a maximum age of 0.
        if (savedInstanceState != null) {

            changingOrientation = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = changingOrientation;
            // Saved-state keys must match those written in onSaveInstanceState exactly.
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            changingOrientation = changingOrientation || pendingTrack != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once, before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        }

        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh launch, so recreating the activity does not
        // restart playback.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // The manager is already loading or expanding, so no second request is sent and the reply
        // comes through the receiver. The expandable flag is recomputed only on a fresh start,
        // because restored state already holds it.
        if (Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008318_0e90fc7194_track_types, R.array.Shoutcastradio_1614008318_0e90fc7194_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.isExpanding(this)) {
                expandRefreshAction();
            }
        } else {
            // An expandable list is requested from the manager with a 24-hour maximum age on a
            // normal start. A plain list is built at once from the four resource arrays and shown.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008318_0e90fc7194_track_types, R.array.Shoutcastradio_1614008318_0e90fc7194_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !changingOrientation ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614008318_0e90fc7194/radio_playlist_98";
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614008318_0e90fc7194_track_files,
                        R.array.Shoutcastradio_1614008318_0e90fc7194_track_titles, R.array.Shoutcastradio_1614008318_0e90fc7194_track_descriptions,
                        R.array.Shoutcastradio_1614008318_0e90fc7194_track_types);
                // A playlist built here starts with repeat OFF and the resolved shuffle mode, and
                // is tagged with this activity's class name.
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = resolvePlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adView);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Passing -1 makes applyThemeColor take its color from the toolbar theme.
        applyThemeColor(-1);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Before API level 23 (M) there is no runtime grant for system settings, so true is returned.
     * From M on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean can = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        }
        return can;
    }

    /**
     * Seeds the manager with a playlist built from the builder without loading resources, then
     * passes the four resource array ids so the manager service builds the tracks. It asks for a
     * save after expanding and shows the spinner. The reply arrives as PLAYLIST_EXPANDED, or as
     * ERROR with ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008318_0e90fc7194/radio_playlist_98";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = resolvePlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008318_0e90fc7194_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008318_0e90fc7194_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008318_0e90fc7194_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008318_0e90fc7194_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008318_0e90fc7194_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        expandRefreshAction();
    }

    /**
     * When the menu item does not exist yet, progressWhenReady stays true and onCreateOptionsMenu
     * expands the spinner later.
     */
    private void expandRefreshAction() {
        progressWhenReady = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        }
    }

    /**
     * Always clears progressWhenReady, so a menu created later does not start a spinner for a job
     * that has finished.
     */
    private void collapseRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Rebinds the audio service, registers the three local receivers and syncs the controls. These
     * steps are undone in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type comes from PodcastPreferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // BIND_AUTO_CREATE creates the service if it is not running. The START action and
            // player type extra travel with the bind intent.
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008318_0e90fc7194.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        syncPlaybackUi();
    }

    /**
     * Saves an expandable list, cancels the cache pass, unbinds, unregisters the receivers and
     * stops progress updates. The title and seek bar references are dropped so later calls look
     * them up again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // The save is skipped while the manager is already saving or expanding, so two jobs do
            // not write the same file.
            if (!Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (timeCurrentView != null) {
            // Removes progressUpdater callbacks posted on the time view, which stops that update
            // chain while the activity is not visible.
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        collapseRefreshAction();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The list position and playback index are saved on every pause, so they survive the process
     * being killed.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For expandable lists, reacts to the manager's last status: EXPANDED leads to a new expand
     * and SAVED leads to a reload with a 24-hour maximum age. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Acts only while the service plays this playlist. The title is set only when trackTitleView
     * is null, which is the case after onStop or playTrack. The progress updater is removed before
     * being posted again, so there is never more than one chain.
     */
    private void syncPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                String positionText = position != -1 ? TimeFormatter.format(position) : "0:00";
                setTimeText(positionText);

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise playlist identity is
     * decided by isSameAs.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The dialog's scroll offset is read from the live view here, because nothing else updates
     * trackInfoScrollY while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", lastFailedUrl);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
     * With -1, the foreground color of the toolbar theme becomes the primary color, and if the
     * theme attribute is missing the old primary stays. The accent is derived from the primary
     * through the theme's secondary color. Play, pause, stop, title and time are all tinted with
     * the primary.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context context = ThemeUtils.createThemedContext(this, toolbarTheme);
                themeColor = ThemeUtils.getForegroundColor(context);
                primaryColor = themeColor;
            }
        } else {
            primaryColor = themeColor;
        }

        accentColor = primaryColor;

        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context context = ThemeUtils.createThemedContext(this, toolbarTheme);
            accentColor = ThemeUtils.getSecondaryColor(context, primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * A single Toast is reused, so quick mode changes replace the text instead of stacking
     * messages.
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

    private Toast toast = null;

    /**
     * The flag is forced false unless the service plays this playlist. Exactly one of play and
     * pause is visible whenever both buttons exist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();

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
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Dialog 2 shows track info, built around a freshly inflated view, and its button and cancel
     * handlers clear showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancel
     * aborts the fetch.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 2: { // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).a().
                        setView(trackInfoView).
                        a(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).
                        create();
                break;
            }
            case 3: { // Getting metadata
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        // Cancelling only has an effect while a fetch runs. removeDialog discards
                        // the dialog so the next showDialog(3) creates a new one.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(3);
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

    /**
     * Runs on every showDialog call. For dialog 2 it fills each section and hides any section that
     * is empty. For dialog 3 it starts the fetch for pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) { // track info
            // Filling is skipped once the dialog was closed or before its view was inflated.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                // An empty title shows the track_has_no_title text instead of a blank line.
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textView.setText(trackInfoTitle);
                } else {
                    textView.setText(getString(R.string.track_has_no_title));
                }
            }

            // Heading, separator line and value are shown or hidden together, and the same pattern
            // repeats for album, year, stream and description.
            View labelView = trackInfoView.findViewById(R.id.artist_heading);
            View valueView = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (labelView != null) {
                    labelView.setVisibility(View.VISIBLE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (labelView != null) {
                    labelView.setVisibility(View.GONE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            labelView = trackInfoView.findViewById(R.id.album_heading);
            valueView = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (labelView != null) {
                    labelView.setVisibility(View.VISIBLE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (labelView != null) {
                    labelView.setVisibility(View.GONE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            labelView = trackInfoView.findViewById(R.id.year_heading);
            valueView = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (labelView != null) {
                    labelView.setVisibility(View.VISIBLE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (labelView != null) {
                    labelView.setVisibility(View.GONE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
            valueView = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (labelView != null) {
                    labelView.setVisibility(View.VISIBLE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (labelView != null) {
                    labelView.setVisibility(View.GONE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            labelView = trackInfoView.findViewById(R.id.description_heading);
            valueView = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (labelView != null) {
                    labelView.setVisibility(View.VISIBLE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after the new text has been laid out;
                    // scrolling before layout would not reach the saved offset.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (labelView != null) {
                    labelView.setVisibility(View.GONE);
                }
                if (valueView != null) {
                    valueView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            return;
        }
        // For a live stream, details are fetched unless the url equals lastFailedUrl, in which
        // case empty info is shown. An asset is read through an asset file descriptor, and
        // anything else is fetched from its uri. A null pendingTrack posts the failure toast
        // instead.
        if (id == 3) { // Getting metadata
            final AudioItem track = pendingTrack;
            if (track != null) {
                if (track.type.isLiveStream()) {
                    if (isNewFailedUrl(track.uri)) {
                        pendingTrack = track;
                        Shoutcastradio_1614008318_0e90fc7194_StreamInfoListener listener = new Shoutcastradio_1614008318_0e90fc7194_StreamInfoListener(this, track);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        metadataTask = task;
                        task.execute(new String[] {track.uri});
                    } else {
                        showTrackInfo(track, ShoutcastInfo.empty());
                    }
                    return;
                }
                pendingTrack = track;
                Shoutcastradio_1614008318_0e90fc7194_TrackInfoReceiver listener = new Shoutcastradio_1614008318_0e90fc7194_TrackInfoReceiver(this, track);
                if (track.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    metadataTask = task;
                    try {
                        String assetPath = track.uri;
                        // The asset folder comes from the playlist, or from the default folder
                        // when there is no playlist. An empty folder leaves the uri unchanged;
                        // otherwise "track.mp3" in folder F becomes "F/track.mp3".
                        String assetFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614008318_0e90fc7194/radio_playlist_98";
                        if (assetFolder != null && !"".equals(assetFolder)) {
                            assetPath = assetFolder + "/" + assetPath;
                        }
                        AssetFileDescriptor fd = getAssets().openFd(assetPath);
                        task.execute(new AssetFileDescriptor[] {fd});
                    } catch (IOException e) {
                        e.printStackTrace();
                        metadataTask = null;
                        pendingTrack = null;
                        if (handler != null) {
                            handler.post(new Shoutcastradio_1614008318_0e90fc7194_TrackInfoWithoutTags(this, track));
                        }
                    }
                } else {
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    metadataTask = task;
                    task.execute(new String[] {track.uri});
                }
            } else {
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614008318_0e90fc7194_TrackInfoFailedToast(this));
                }
            }
        }
    }

    /**
     * Applies the mode to the service and to the shown playlist, persists it under REPEAT_MODE,
     * and shows a toast only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = preferences();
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
     * The listener tells the outcomes apart by its which argument. BUTTON_POSITIVE proceeds, and
     * any other value or a cancel clears the pending request.
     */
    private void showChoiceDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Remembers the request, then a positive answer opens the system write-settings screen for
     * this package with request code 50. onActivityResult continues from there.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showChoiceDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(settingsIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * For request 50, a grant now moves on to the storage permission step with the remembered
     * request, and a refusal drops it. Every result is also passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    // Both pending values must still be set. A cleared request, for example after
                    // a cancel, does nothing.
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        saveWithPermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share becomes an always-shown action, or is removed. Refresh stays only when
     * needRefreshAction is set, and its spinner expands at once if a job started before the menu
     * existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                expandRefreshAction();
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

    /**
     * Share text prefers the service's now-playing text, unless it is the no-track text, followed
     * by the track's shareable uri. Next comes describeTrack of the playlist's current item, and
     * last the listening_to text with the theme label.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share: {
                String message = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String displayTitle = audioService.getNowPlayingText();
                    if (displayTitle != null && displayTitle.length() > 0 &&
                            !displayTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, displayTitle);
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null) {
                        if (track.hasShareableUri()) {
                            if (message.length() > 0) {
                                message += " ";
                            }
                            message += track.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem track = playlist.getCurrentItem();
                    message = describeTrack(track);
                }

                if (message.length() == 0) {
                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding so the list can return to it when
                // refreshList runs for the new contents.
                saveListPosition();
                expandPlaylist();
                eventName();
                getString(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);
                handled = true;
                break;
            }
            // handled stays false for the shuffle items, so the base class also sees them.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            // Without a playlist, the repeat items stay unhandled and go to the base class.
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            // Always answers with the no-current-track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // Stopping goes through an intent to the service's stop action rather than a direct
            // call.
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Creates the adapter on first use, with this activity as both listeners; later calls only
     * swap the playlist in. It then restores the scroll position and handles a pending auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            final PlaylistAdapter playlistAdapter = new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008318_0e90fc7194);
            recyclerView.setAdapter(playlistAdapter);

        } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean ofThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or paused on another
                // playlist, so it never interrupts playback. autoPlayTrack is cleared either way.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !ofThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean ofThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !ofThisPlaylist)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, the method returns before clearing autoPlayPending.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Sets the index, takes the item from the adapter, hands the playlist to the service and sends
     * the play intent with the index. trackTitleView is cleared so syncPlaybackUi sets the title
     * again. When not bound, the same intent is used to bind.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem track = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(position) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                syncPlaybackUi();
            }
        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);

        eventName();
        getString(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);
    }

    /**
     * Each item's group id names the action and its item id carries the track position, which
     * onContextItemSelected reads back. Invalid positions add no items, and the ringtone item also
     * needs a phone.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * statusText is updated even when no title view exists, so the text can still be saved and
     * restored.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * An item id of -1 carries no track position and goes to the base class. Otherwise the group
     * id picks the action, using the numbers assigned in onCreateTrackContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 6: { // Show track info
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        pendingTrack = track;
                        showDialog(3);
                    }
                }
                break;
            }
            // With system settings writable, the flow goes straight to the storage permission.
            // Otherwise write access is requested first, and onActivityResult resumes afterwards.
            case 1: { // Create ringtone/notification/alarm
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        saveWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            }
            case 2: { // Create ringtone/notification/alarm
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        saveWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            }
            case 3: { // Create ringtone/notification/alarm
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        saveWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            }
            // A missing playlist or item shows an error toast instead of the share chooser.
            case 4: { // Share
                if (shareAllowed) {
                    Intent intent = null;
                    int messageId = 0;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null) {
                            String message = describeTrack(track);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            messageId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        messageId = R.string.error_no_playlist;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Only downloadable, non-live tracks qualify. The play intent is wrapped in a
            // PendingIntent so the cache service can start playback after the download, and it
            // carries a PendingIntent for reloading the playlist. Request codes come from
            // IdGenerator so the two pending intents stay distinct.
            case 11: { // Play/cache
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        if (track.isDownloadable() && !track.type.isLiveStream()) {
                            int requestId = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String trackTitle = track.title;
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", trackTitle);
                            }
                            Intent loadIntent = Shoutcastradio_1614008318_0e90fc7194_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614008318_0e90fc7194_playlist.json");
                            PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestId, intent, 0);
                            if (playPendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(track.uri, false, true, playPendingIntent);
                                } else {
                                    intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", track.uri);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(intent);
                                }
                                eventName();
                                getString(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            }
            case 12: { // Send to cache queue
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        if (track.isDownloadable() && !track.type.isLiveStream()) {
                            Intent intent;
                            // A disconnected cache service is reached through a DOWNLOAD intent
                            // without autoplay; a connected one is called directly.
                            if (audioCacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", track.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.download(track.uri);
                            }
                        }
                    }
                }
                break;
            }
            // Cancelling needs a connected cache service; otherwise the choice has no effect.
            case 13: { // Remove from cache queue
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            }
            case 14: { // Play/stream
                playTrack(itemId);
                eventName();
                getString(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);
                break;
            }
            case 15: { // Play/local
                playTrack(itemId);
                eventName();
                getString(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);
                break;
            }
            // Pauses only when the chosen row is the current item of the playlist the service is
            // playing.
            case 16: { // Play/pause
                boolean ofThisPlaylist;
                if (audioService != null && playlist != null) {
                    ofThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (ofThisPlaylist && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 17: { // Play/stop
                boolean ofThisPlaylist;
                if (audioService != null && playlist != null) {
                    ofThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (ofThisPlaylist && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            // For the playing row, playback is stopped and its cache progress reset to zero. For
            // any other row only the progress is reset. The list is redrawn when either happened.
            case 18: { // Cancel
                boolean ofThisPlaylist, update = false;
                if (audioService != null && playlist != null) {
                    ofThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (ofThisPlaylist && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        }
                        update = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        update = true;
                    }
                    if (update) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // A connected cache service deletes the file directly; otherwise a DELETE intent is
            // sent.
            case 19: { // Remove from cache
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        Intent intent;
                        if (audioCacheService == null) {
                            intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", track.uri);
                            startService(intent);
                        } else {
                            audioCacheService.delete(track.uri);
                        }
                    }
                }
                break;
            }
            // Unknown groups are left unhandled so the base class can process them.
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Play hands the shown list to the service and starts at its current index, or at
                // 0 when there is no playlist.
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        startService(intent);

                        eventName();
                        getString(R.string.Shoutcastradio_1614008318_0e90fc7194_activity_title);
                    }
                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // While the service plays this playlist, the service moves to the previous track.
                // Otherwise only the local current index moves and the list is redrawn, without
                // starting playback.
                case R.id.prev: {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // Toggles between SEQUENTIAL and SHUFFLE, and the toast text reports the new mode.
                case R.id.indicator_shuffle: {
                    Playlist.ShuffleMode mode = resolvePlaylistMode();
                    if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. Without a playlist
                // the cycle starts from OFF.
                case R.id.indicator_repeat: {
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
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The fetch is cancelled and the blinker stopped before super, so no callback touches the
     * activity while it is being destroyed.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }
        super.onDestroy();
    }

    /**
     * Codes 1 to 3 are those passed by saveWithPermission, and a grant sets the sound for
     * pendingTrackIndex. The pending values are cleared whatever the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Needs mounted external storage, a playlist, a valid index and an item that is not a live
     * stream; each failure shows its own toast. Ringtones also need a phone, while notification
     * and alarm sounds do not. SetRingtoneService receives the item, the asset folder and the
     * sound type.
     */
    private void setTrackAsSound(int position, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (track != null) {
                    if (track.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    boolean usePhone;
                    if (hasPhone() || soundType != RingtoneManager.TYPE_RINGTONE) {
                        usePhone = true;
                    } else {
                        usePhone = false;
                    }
                    if (usePhone) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED; a read-only mount does not count.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Cancelled and set to null in onStop so a running cache pass does not continue after the
     * activity stops.
     */
    private CacheRefreshTask cacheTask;
}
