/*
 * Drives a playlist screen for audio tracks and live streams. It builds the playlist from resource
 * arrays, or asks a playlist manager service to load or expand it, then shows it in a RecyclerView
 * and controls a bound audio service by sending it intents. onStart binds the audio service and
 * registers three local broadcast receivers, and onStop saves, cancels, unbinds and unregisters
 * them again, so the receivers run only between those two calls. Playlist results arrive through
 * PlaylistManagerReceiver, which swaps in the new list, syncs it with the service and rebuilds the
 * adapter, while AudioServiceReceiver and progressUpdater mirror playback state into the controls.
 * The fields playlist, audioService and cacheService are shared by every path, and
 * isPlayingThisPlaylist gates most UI updates on the service holding this same playlist.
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
 * Implements the click listener for the transport buttons and both adapter callbacks. setupAdapter
 * passes this activity to PlaylistAdapter for all three roles, so row taps arrive in onTrackClick
 * and context menus are built in onCreateTrackContextMenu.
 */
public class Shoutcastradio_1614007436_bd6f8f35a6 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Background pass that reconciles every cached playlist entry with the files on disk and with
     * the audio service, then redraws the list if anything changed. The activity field must be
     * assigned before execute, because doInBackground reads it without a null check. The pass does
     * nothing when there is no playlist or no connected cache service.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1614007436_bd6f8f35a6 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            Playlist currentPlaylist = activity.playlist;
            boolean refreshNeeded = false;

            if(currentPlaylist != null && activity.cacheService != null)
            {
                // The first flag decides whether a downloaded file may count as present at all;
                // the second decides whether entries left in the QUEUED state are started here.
                boolean outputEnabled = CacheSettings.isCacheEnabled();
                boolean cacheEnabled = CacheSettings.isAutoDownloadEnabled();
                int trackCount;
                boolean currentItemInPlaylist;

                if(activity.audioService != null)
                {
                    // currentItemInPlaylist is true only while the service holds this same
                    // playlist; otherwise the empty item stands in as current, so no row matches
                    // it in the isSameAs test below.
                    currentItemInPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());

                    AudioItem currentItem = currentItemInPlaylist? activity.audioService.getCurrentItem() : AudioItem.empty();

                    trackCount = activity.playlist.size();
                    // isCancelled is checked for each item, so onStop's cancel(true) ends the scan
                    // between tracks rather than after the whole list.
                    for(int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        // Null entries are skipped; the loop still visits every index from 0 to
                        // size minus one.
                        if(item == null) continue;

                        String uri = item.uri;
                        boolean isCurrentTrack = item.isSameAs(currentItem);

                        // Only tracks the cache service knows get their download markers checked.
                        // Tracks absent from the cache still reach the current-track mirroring at
                        // the end of the loop.
                        if(activity.cacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);

                            boolean needsUpdate = false;
                            // A downloaded flag is withdrawn when output is disabled, the entry
                            // has no file name, or the file is gone from the path the cache
                            // service resolves. Example: downloaded true with an empty fileName
                            // gives setDownloaded(uri, false) and a redraw.
                            if(cacheItem.downloaded)
                            {
                                if(!outputEnabled || activity.cacheService == null ||
                                  (cacheItem.fileName == null || cacheItem.fileName.length() <= 0) ||
                                  !(new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists())
                                {
                                    activity.cacheService.setDownloaded(uri, false);
                                    needsUpdate = true;
                                }
                            }
                            else
                            {
                                // A DOWNLOADED state without the downloaded flag is settled either
                                // way: the flag is set when the file exists, otherwise the state
                                // falls back to NONE. Both outcomes mark the row for redraw.
                                if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean outputExists = outputEnabled && activity.cacheService != null &&
                                                           (cacheItem.fileName != null && cacheItem.fileName.length() > 0) &&
                                                           (new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists();
                                    //We don't want to show DOWNLOADED if there's no output file
                                    if(outputExists)
                                    {
                                        activity.cacheService.setDownloaded(uri, true);
                                    }
                                    else
                                    {
                                        //If the output file has been evicted, hide the cache marker
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    needsUpdate = true;
                                }
                            }

                            CacheItem.CacheState state = cacheItem.state;
                            // Queued entries are started here only when auto-download is on; live
                            // streams and items that are not downloadable stay queued.
                            if(cacheEnabled && state == CacheItem.CacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.type.isLiveStream())
                                {
                                    //Start any downloads that are marked as queued
                                    activity.cacheService.download(item.uri);
                                }
                            }
                            else if(state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                            {
                                //Clear a playing state left on a track that isn't the current one
                                if(!currentItemInPlaylist || !isCurrentTrack)
                                {
                                    // Any track other than the service's current one that is still
                                    // marked PLAYING or STREAMING is set to STOPPED, leaving the
                                    // playing marker only on the track the service is actually on.
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);

                                    needsUpdate = true;
                                }
                            }

                            // refreshNeeded accumulates across all tracks; one changed row is
                            // enough to redraw the whole list in onPostExecute.
                            if(needsUpdate)
                            {
                                refreshNeeded = true;
                            }
                        }

                        // The current track's marker follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused. When the service is stopped, the
                        // marker is left unchanged here.
                        if(currentItemInPlaylist && isCurrentTrack)
                        {
                            //Mirror the audio service's state on the current track
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                refreshNeeded = true;
                            }
                            else if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                refreshNeeded = true;
                            }
                        }
                    }
                }
                else
                {
                    //No audio service, so just hide invalid downloads & flags, if any
                    trackCount = activity.playlist.size();
                    // Without an audio service the pass only repairs download markers, using the
                    // same file checks as above; playing markers and queued downloads are not
                    // touched.
                    for(int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if(item == null) continue;

                        String uri = item.uri;

                        if(activity.cacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);

                            if(cacheItem.downloaded)
                            {
                                boolean outputExists = outputEnabled && activity.cacheService != null &&
                                                       (cacheItem.fileName != null && cacheItem.fileName.length() > 0) &&
                                                       (new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists();
                                //We don't want to show DOWNLOADED if there's no output file
                                if(!outputExists)
                                {
                                    activity.cacheService.setDownloaded(uri, false);
                                    refreshNeeded = true;
                                }
                            }
                            else
                            {
                                if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean outputExists = outputEnabled && activity.cacheService != null &&
                                                           (cacheItem.fileName != null && cacheItem.fileName.length() > 0) &&
                                                           (new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists();
                                    if(outputExists)
                                    {
                                        activity.cacheService.setDownloaded(uri, true);
                                    }
                                    else
                                    {
                                        //If the output file has been evicted, hide the cache marker
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    refreshNeeded = true;
                                }
                            }
                        }
                    }
                }
            }
            else if(activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }

            // The Boolean is autoboxed into the Object result and unboxed again by the cast in
            // onPostExecute.
            return refreshNeeded;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // The redraw is skipped if the task was cancelled, so a task stopped in onStop leaves
            // the list alone.
            if(!isCancelled())
            {
                Boolean refreshNeeded = (Boolean)result;
                if(refreshNeeded)
                {
                    if(activity.recyclerView != null)
                    {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if(adapter != null)
                        {
                            // notifyDataSetChanged rebinds every visible row, because any row's
                            // cache marker may have changed.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors audio service broadcasts into the transport controls, title and time text. Every
     * broadcast, including errors and position updates, is dropped unless the service currently
     * holds this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(!isPlayingThisPlaylist()) return;

            if("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
            {
                // PlaybackState.valueOf throws if the STATE extra is missing or does not name a
                // constant, so the sender must use the exact enum name.
                String stateStr = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                int playerType = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                switch(AudioService.PlaybackState.valueOf(stateStr))
                {
                    // Playing shows the pause button and restarts position polling through
                    // refreshPlayerState. It also stops the blinker and forces the time label
                    // visible, since a blink may have left it INVISIBLE.
                    case Playing:
                        refreshPlayerState();
                        setPlayControlsVisible(true);
                        if(blinker != null && timeCurrentView != null)
                        {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused swaps back to the play button and blinks the elapsed time.
                    case Paused:
                        setPlayControlsVisible(false);
                        if(blinker != null) blinker.start();
                        break;
                    case Stopped:
                        // The seek bar is looked up again because onStop sets the field to null.
                        if(seekBar == null)
                        {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if(seekBar != null) seekBar.setProgress(0);
                        setTimeText("0:00");
                        setPlayControlsVisible(false);
                        if(blinker != null && timeCurrentView != null)
                        {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // On stop the title is blanked unless it already shows the no-track text.
                        if(statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }

                        break;
                    // Preparing shows the new title, the pause button and a 0:00 position before
                    // playback starts, so a newly chosen track looks active at once.
                    case Preparing:
                        //Get and display the name of the current track now so the title changes immediately
                        if(audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayControlsVisible(true);
                        if(blinker != null && timeCurrentView != null)
                        {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if(seekBar != null) seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }

                // Every state change redraws the list, so the playing, paused and stopped row
                // markers follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
            {
                // POSITION_CHANGED carries the position in the SEEK_POSITION extra, defaulting to
                // 0; the time text is updated whether or not a seek bar exists.
                if(seekBar != null)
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
            else if("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String label = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // A missing or empty label falls back to the no-track text. A non-empty label that
                // arrives while the service is stopped becomes an empty title, unless the title
                // already shows the no-track text.
                if(label == null || label.length() == 0)
                {
                    label = getString(R.string.no_track);
                }
                else
                {
                    //Only display the SHOUTcast title when not stopped
                    if(audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                    {
                        if(statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            label = "";
                        }
                    }
                }
                setTrackTitle(label);
            }
            else if("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
            {
                // An error message, when present, takes the place of the track title; without a
                // message the broadcast changes nothing.
                String msg = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if(msg != null)
                {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Applies results of the playlist manager service. A loaded or expanded playlist replaces the
     * current one, a missing saved playlist triggers an expansion, and an expansion error stops
     * the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // needsRestart is computed before playlist is replaced, so it compares the
                // service's playlist with the old list. It is true when the service has no
                // playlist or holds the same one.
                boolean needsRestart = audioService != null &&
                                        (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist));

                // The repeat mode is reset to OFF for the new list while the shuffle mode is
                // carried over. getPlaylistMode must run before the assignment below because it
                // reads the old playlist.
                Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode oldShuffleMode = getPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.getCurrentPlaylist();
                // A null result from the manager leaves the current list and adapter untouched.
                if(newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;

                    // syncPlaylist runs before setupAdapter, so the new list already carries the
                    // service's current index and playback state when rows are bound.
                    syncPlaylist(playlist);
                    setupAdapter();

                    // A freshly loaded list is written back through the manager. The expanded path
                    // below skips this because expandPlaylist already asks the manager to save
                    // after expanding.
                    savePlaylist();

                    if(needsRestart)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlayerState();
                    if(audioService != null && isPlayingThisPlaylist())
                    {
                        if(audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                        {
                            if(blinker != null) blinker.start();
                        }
                    }
                }
            }
            else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be loaded, so one is built from the resource arrays
                // instead; the result comes back as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean needsRestart = audioService != null &&
                                        (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode oldShuffleMode = getPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;

                    syncPlaylist(playlist);
                    setupAdapter();

                    if(needsRestart)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner is hidden even when the manager returned no playlist.
                hideRefreshProgress();
            }
            else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                //Do nothing
            }
            else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusStr = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if(statusStr != null)
                {
                    // PlaylistStatus.valueOf throws for a status name it does not know. Only
                    // ERROR_EXPANDING has an effect here: it stops the spinner started by
                    // expandPlaylist.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch(status)
                    {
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

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    private static boolean ringtoneEnabledStatic = true;
    /**
     * Static, so one helper is shared by every instance of this activity; shouldShowAds queries
     * it.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Replaced in onStart with the player type read from the podcast preferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A stream uri equal to this value is not scraped again: onPrepareDialog shows empty stream
     * info for it instead. It is volatile and package-visible, so it can be written from another
     * thread or class, and it survives recreation through the instance state.
     */
    volatile String lastBadHtml;

    /**
     * True when the track resources must be turned into a playlist by the manager service. It
     * decides between loading and building directly in onCreate, and it enables saving in onStop
     * and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * When set and no explicit track is requested, the first service connection or adapter setup
     * starts track 0. Both places clear the flag, so the start happens once.
     */
    private boolean autoPlayPending;

    /**
     * Set while the activity is being recreated for a configuration change, and cleared again in
     * onPause.
     */
    private boolean retainedConfig;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu starts it once refreshMenuItem is available.
     */
    private boolean startProgressOnReady;
    /**
     * Keeps the refresh item in the options menu; it is saved and restored with the instance
     * state.
     */
    private boolean needRefreshAction;

    private int controlsColor;
    private int iconColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;

    /**
     * The list shown by the adapter. Manager broadcasts replace it, and on service connection it
     * may be swapped for the service's own instance, so both then share one current index and
     * state.
     */
    private Playlist playlist;
    private PlaylistLoader playlistLoader;

    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * Set when a bind starts, so a second onStart does not start another bind before the
     * connection callback arrives.
     */
    private boolean bindPending = false;
    /**
     * On connection the UI is refreshed, the activity's and the service's playlists are
     * reconciled, and a pending auto-play is started.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
            serviceBound = true;

            refreshPlayerState();
            // The null check covers a binder reference that yields no service.
            if(audioService != null && isPlayingThisPlaylist())
            {
                if(audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                {
                    if(blinker != null) blinker.start();
                }
            }

            if(playlist != null && audioService != null)
            {
                Playlist audioPlaylist = audioService.getPlaylist();
                // A non-empty service playlist that is the same list replaces the local one, so
                // the adapter shows the service's instance. A service with no playlist or an empty
                // one receives the local list. A different non-empty service playlist is left
                // alone.
                if(audioPlaylist != null && audioPlaylist.size() != 0)
                {
                    if(playlist.isSameAs(audioPlaylist))
                    {
                        playlist = audioPlaylist;
                        audioService.playerType = 3;

                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if(adapter != null)
                        {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    audioService.setAutoPlay(false);
                }

                // autoPlayTrack from the launch intent takes precedence over autoPlayPending. Both
                // are cleared after one start, so a reconnect does not replay the track.
                if(autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);

                    autoPlayTrack = -1;

                    autoPlayPending = false;

                }
                else
                {
                    if(autoPlayPending)
                    {
                        playTrack(0);

                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag is cleared; the service reference itself is kept until
            // onDestroy.
            serviceBound = false;
        }
    };

    private boolean cacheBound;
    private AudioCacheService cacheService;
    /**
     * Connection to the cache service. On connect it sets the shared cache file name and then
     * merges and loads this screen's cache file, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder)
        {
            cacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceReference.get();
            cacheBound = true;

            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614007436_bd6f8f35a6_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // Losing the cache service also drops the playlist loader.
            playlistLoader = null;
        }
    };

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * One Toast is kept and reused by showToast, so a new message replaces the text on screen
     * instead of queueing behind the previous one.
     */
    private Toast toast = null;

    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    /**
     * Last text passed to setTrackTitle. It is compared against the no-track string when deciding
     * whether to blank the title, and it is saved across recreation.
     */
    private String statusText;

    private boolean labelVisible = false;

    /**
     * Each tick flips the elapsed-time label between visible and invisible. The blinker starts on
     * pause and stops on play, prepare, stop and onDestroy.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if(timeCurrentView != null)
            {
                timeCurrentView.setVisibility(labelVisible?View.VISIBLE:View.INVISIBLE);

                labelVisible = !labelVisible;
            }
        }
    });

    /**
     * Built without a Looper argument while the activity is constructed on the main thread, so
     * runnables posted to it run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Polls the service once a second while it is playing. It shows the position, then reposts
     * itself on the same view only if playback continues, so polling stops by itself on pause or
     * stop. A position of -1 means none is known and shows 0:00; the seek bar clamps the -1 to 0.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if(audioService != null)
            {
                if(seekBar != null)
                {
                    int position = audioService.getCurrentPosition();
                    if(position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if(audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    int position = audioService.getCurrentPosition();
                    if(position != -1)
                    {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }

                    if(audioService.isPlaying())
                    {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    //If set, start playing this track after connecting to the audio service
    private int autoPlayTrack = -1;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private TextView timeCurrentView;
    private TextView trackTitleView;
    private SeekBar seekBar;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheTask;

    private View trackInfoView;
    /**
     * Track info fields are filled by showTrackInfo, read by onPrepareDialog and saved across
     * recreation, so an open info dialog comes back with the same text and scroll offset.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is non-null while the progress dialog is up. A restored
     * non-null value makes onCreate treat the track info as being restored.
     */
    AudioItem trackInfoPendingItem;
    TrackInfoTask trackInfoTask;
    int trackInfoScrollY;
    boolean showingTrackInfo;

    /**
     * Called by the base activity to set the layout before any views are looked up.
     */
    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614007436_bd6f8f35a6_activity_title);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Radio";
    }

    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * A drawableColor of -1 leaves the controls background unchanged. The text color goes to
     * applyThemeColor, where -1 instead means the color is taken from the toolbar theme.
     */
    @Override
    protected final void applyToolbarColors(int drawableColor, int textColor)
    {
        if(drawableColor != -1)
        {
            controlsColor = drawableColor;

            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if(musicControls != null)
            {
                musicControls.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColor(textColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Request codes 1 to 3 are the sound types that requestRingtoneSetting passes as the request
     * code. Only the first result is read because a single permission is requested; any other code
     * goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case REQUEST_PERMISSION_EXT_RINGTONE:
                if((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_PERMISSION_EXT_NOTIFICATION_SOUND:
                if((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_PERMISSION_EXT_ALARM_SOUND:
                if((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared after every result, granted or not, so a denial is not
        // retried automatically.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    //Pending request for setting a track as a sound
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    /**
     * These values serve both as permission request codes and as the type argument of
     * requestRingtoneSetting, which maps them to RingtoneManager types.
     */
    private static final int REQUEST_PERMISSION_EXT_RINGTONE = 1;
    private static final int REQUEST_PERMISSION_EXT_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_PERMISSION_EXT_ALARM_SOUND = 3;

    /**
     * Index into TrackLabels used for the generic share text; onCreate sets it to the default
     * index while it is still -1.
     */
    int typeIndex = -1;

    /**
     * Group ids encode the action and item ids carry the track position: 6 track info, 1 ringtone,
     * 2 notification sound, 3 alarm, 4 share. onContextItemSelected switches on the group and uses
     * the item id as the index. An invalid position adds no entries.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        if(playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if(item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry requires a device with a phone radio as well as the ringtone
            // flag.
            if(ringtoneAllowed && hasTelephony())
            {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if(notificationAllowed)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(alarmAllowed)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(shareAllowed)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Returning from the system write-settings screen: if the permission is now granted, the
     * stored request continues to the storage-permission step; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case SYSTEM_SETTINGS_PERMISSION_REQUEST:
                if(canWriteSettings())
                {
                    if(pendingRequestType != -1 && pendingTrackIndex != -1)
                    {
                        requestRingtoneSetting(pendingRequestType, pendingTrackIndex);
                    }
                }
                else
                {
                    //The user still hasn't granted permission
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }

        // The base class still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View clickedView)
    {
        if(clickedView != null)
        {
            int viewId = clickedView.getId();
            if(viewId == R.id.play)
            {
                // Play hands the playlist to the service first, then starts it at the playlist's
                // current index, or at index 0 when there is no playlist.
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                                audioService.getClass());
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", (playlist != null)?playlist.getCurrentIndex():0);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

                    startService(intent);

                    String eventName = getEventName();
                    String label = getString(R.string.Shoutcastradio_1614007436_bd6f8f35a6_activity_title);
                }
            }
            else if(viewId == R.id.pause)
            {
                if(audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                                            audioService.getClass()));
                }
            }
            else if(viewId == R.id.stop)
            {
                if(audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this,
                                            audioService.getClass()));
                }
            }
            else if(viewId == R.id.prev)
            {
                // While the service plays this list, previous and next go to the service.
                // Otherwise only the local selection moves and the rows are redrawn; with no
                // playlist a toast is shown.
                if(isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                                            audioService.getClass()));
                }
                else if(playlist != null)
                {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(viewId == R.id.next)
            {
                if(isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this,
                                            audioService.getClass()));
                }
                else if(playlist != null)
                {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(viewId == R.id.indicator_shuffle)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with any mode other than
                // SEQUENTIAL counting as shuffled, and shows a confirmation toast.
                if(getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                                    getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                                    getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(viewId == R.id.indicator_repeat)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // current mode reads as OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch(repeatMode)
                {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void onTrackClick(int position)
    {
        // A negative position, such as RecyclerView.NO_POSITION, is ignored.
        if(position < 0) return;

        playTrack(position);

        String eventName = getEventName();
        String label = getString(R.string.Shoutcastradio_1614007436_bd6f8f35a6_activity_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        // An item id of -1 carries no track position, so the base class handles the item.
        if(id == -1) return super.onContextItemSelected(item);

        switch(item.getGroupId())
        {
            case 1:
                //Ringtone
                if(ringtoneAllowed)
                {
                    // Setting a sound needs two grants: WRITE_SETTINGS, requested through the
                    // system settings screen when missing, and then external storage, requested
                    // inside requestRingtoneSetting.
                    if(canWriteSettings())
                    {
                        requestRingtoneSetting(REQUEST_PERMISSION_EXT_RINGTONE, id);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_PERMISSION_EXT_RINGTONE, id);
                    }
                }
                break;
            case 2:
                //Notification sound
                if(notificationAllowed)
                {
                    if(canWriteSettings())
                    {
                        requestRingtoneSetting(REQUEST_PERMISSION_EXT_NOTIFICATION_SOUND, id);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_PERMISSION_EXT_NOTIFICATION_SOUND, id);
                    }
                }
                break;
            case 3:
                //Alarm
                if(alarmAllowed)
                {
                    if(canWriteSettings())
                    {
                        requestRingtoneSetting(REQUEST_PERMISSION_EXT_ALARM_SOUND, id);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_PERMISSION_EXT_ALARM_SOUND, id);
                    }
                }
                break;
            case 4:
                //Share
                if(shareAllowed)
                {
                    // When the built text is empty, the share text falls back to the generic
                    // listening text for the default label. A missing item or playlist shows an
                    // error toast and starts nothing.
                    Intent sharingIntent = null;
                    int toastStringId;

                    if(playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(id);
                        if(selectedItem != null)
                        {
                            String shareText = buildListeningText(selectedItem);
                            if(shareText.length() == 0)
                            {
                                shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, typeIndex));
                            }

                            sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else
                        {
                            toastStringId = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, toastStringId, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        toastStringId = R.string.error_no_playlist;
                        Toast.makeText(this, toastStringId, Toast.LENGTH_LONG).show();
                    }

                    if(sharingIntent != null)
                    {
                        startActivity(sharingIntent);
                    }
                }
                break;
            case 6:
                //Track info
                if(playlist != null)
                {
                    AudioItem trackInfoItem = playlist.getItem(id);
                    if(trackInfoItem != null)
                    {
                        trackInfoPendingItem = trackInfoItem;
                        showDialog(DIALOG_PROGRESS_INFO);
                    }
                }
                break;
            case 11:
            {
                //Download and play
                if(playlist != null)
                {
                    AudioItem downloadItem = playlist.getItem(id);
                    // Download-and-play applies only to downloadable items that are not live
                    // streams. The play intent is wrapped in a PendingIntent that is handed to the
                    // download.
                    if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream())
                    {
                        // A fresh request code keeps this PendingIntent from being matched to an
                        // earlier one, since PendingIntent matching ignores extras.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = downloadItem.title;

                        Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null,
                                                       this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", id);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if(currentPlaylist != null)
                        {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                         Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.getActionPrefix());
                        if(title != null && !title.isEmpty())
                        {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }

                        // A load intent for the saved playlist file is packed into the play intent
                        // as a PendingIntent, with its own request code.
                        Intent pmIntent = Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1614007436_bd6f8f35a6_playlist.json");
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), pmIntent, 0));

                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if(autoplayIntent != null)
                        {
                            // A connected cache service is called directly. Otherwise the cache
                            // service is started with a DOWNLOAD intent carrying the uri, the
                            // autoplay flag and the autoplay intent.
                            if(cacheService != null)
                            {
                                cacheService.startDownload(downloadItem.uri, false, true, autoplayIntent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                                            getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", downloadItem.uri);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoplayIntent);

                                startService(downloadIntent);
                            }

                            String eventName = getEventName();
                            String label = getString(R.string.Shoutcastradio_1614007436_bd6f8f35a6_activity_title);
                        }
                        else
                        {
                            // Reached when PendingIntent.getService returns null.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12:
                //Download
                if(playlist != null)
                {
                    AudioItem queuedItem = playlist.getItem(id);
                    if(queuedItem != null && queuedItem.isDownloadable() && !queuedItem.type.isLiveStream())
                    {
                        // Plain download uses the same two routes as above, without an autoplay
                        // intent.
                        if(cacheService == null)
                        {
                            Intent queueIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                                        getApplicationContext(), AudioCacheService.class);
                            queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", queuedItem.uri);
                            queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);

                            startService(queueIntent);
                        }
                        else
                        {
                            cacheService.download(queuedItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a connected cache service; without one the item is left alone.
                if(playlist != null && cacheService != null)
                {
                    AudioItem cancelItem = playlist.getItem(id);
                    if(cancelItem != null)
                    {
                        cacheService.cancelDownload(cancelItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
            {
                //Play
                playTrack(id);

                String eventName = getEventName();
                String label = getString(R.string.Shoutcastradio_1614007436_bd6f8f35a6_activity_title);
                break;
            }
            case 16:
                //Pause
                if(audioService != null && playlist != null &&
                   playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                {
                    // Pause and stop act only when the selected row is the current track and the
                    // service holds this same playlist.
                    audioService.playerType = 3;

                    audioService.setAutoPlay(false);

                    startService(new Intent(audioService.getPauseAction(), null,
                                              this, audioService.getClass()));
                }
                break;
            case 17:
                //Stop
                if(audioService != null && playlist != null &&
                   playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                {
                    audioService.playerType = 3;

                    audioService.setAutoPlay(false);

                    startService(new Intent(audioService.getStopAction(), null,
                                              this, audioService.getClass()));
                }
                break;
            // Resetting progress first stops playback when the row is the service's current track,
            // then sets the saved cache progress to 0. The list is redrawn when either step
            // happened.
            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean dirty = false;
                    if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                    {
                        audioService.playerType = 3;

                        audioService.setAutoPlay(false);

                        audioService.stopPlayback();

                        if(cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                        }

                        dirty = true;
                    }
                    else if(cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItemUri(id), 0);
                        dirty = true;
                    }

                    if(dirty)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                //Delete
                if(playlist != null)
                {
                    AudioItem deleteItem = playlist.getItem(id);
                    if(deleteItem != null)
                    {
                        // Delete calls the cache service directly when connected; otherwise it
                        // starts the service with a DELETE intent for the uri.
                        if(cacheService != null)
                        {
                            cacheService.delete(deleteItem.uri);
                        }
                        else
                        {
                            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                                     getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", deleteItem.uri);

                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Each handled group returns true, even when its guard skipped the action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614007436_bd6f8f35a6_activity_title);

        // The controls ViewStub is replaced by the radio controls layout; if inflation yields
        // nothing, the stub is hidden instead.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated controls' own id, so findViewById of the controls still
            // works.
            stub.setInflatedId(View.NO_ID);
            View playerControls = stub.inflate();
            if(playerControls == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only while its field is still null and gets this activity as
        // click listener; a missing button is skipped.
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if(stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if(typeIndex == -1)
        {
            typeIndex = TrackLabels.getDefaultIndex(this);
        }

        //True if track info is being shown or fetched in the restored state
        boolean restoringTrackInfo;

        if(savedInstanceState != null)
        {
            // showingTrackInfo and the pending item are both restored, and either one makes
            // onCreate treat the track info as being restored.
            restoringTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;

            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);

            trackInfoPendingItem = (AudioItem)savedInstanceState.getParcelable(TRACK_INFO_PENDING_ITEM);
            if(trackInfoPendingItem != null)
            {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if(statusText != null)
            {
                setTrackTitle(statusText);
            }

            startProgressOnReady = savedInstanceState.getBoolean(START_PROGRESS_ANIM);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);

            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        }
        else
        {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if(intent != null && savedInstanceState == null)
        {
            // The auto-play extra is read only on a fresh start, so recreation after a rotation
            // does not start the track again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is neither loading nor expanding, the playlist is either requested from
        // the manager or built here directly from the resource arrays.
        if(!Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                                        R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_types,
                                        R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_files);
            // The saved playlist may be at most 86400000 ms old, which is 24 × 60 × 60 × 1000 ms,
            // one day; 0 is passed while track info is being restored.
            if(playlistExpandable)
            {
                needRefreshAction = true;
                //Force a reload while track info is being restored
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo?86400000L:0L);
            }
            else
            {
                //Build the playlist straight from the track resources
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same asset folder is used in expandPlaylist and as the fallback in
                // onPrepareDialog, so asset paths resolve the same way everywhere.
                builder.assetFolder = "Shoutcastradio_1614007436_bd6f8f35a6/radio_playlist_81";

                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
                     R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_files,
                     R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_titles,
                     R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_descriptions,
                     R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_types);

                // The new list starts with the current shuffle mode, repeat OFF, and this class as
                // owner.
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();

                playlist = resourceBuilder.build();
                setupAdapter();
            }
        }
        else
        {
            // The manager is busy. On a fresh start the expandable flags are computed here; on
            // recreation the restored values stay, and an expansion still in progress restarts the
            // spinner.
            if(savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                                        R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_types,
                                        R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_files);
            }
            if(Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.isExpanding(this))
            {
                toggleRefreshProgress();
            }
        }

        // Volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if(display != null) displayRotation = display.getRotation();

        // Passing -1 makes applyThemeColor take the icon color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Builds the managed dialogs: track info, and the indeterminate progress shown while info is
     * fetched. Both ways of closing the info dialog clear showingTrackInfo, so it is not reopened
     * after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch(id)
        {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                                                     null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .a().setView(trackInfoView)
                .a(new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(DialogInterface di, int whichButton)
                       {
                           showingTrackInfo = false;
                       }
                   })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface di)
                    {
                        showingTrackInfo = false;
                    }
                })
                .create();

                break;
            case DIALOG_PROGRESS_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and removes the dialog, so the
                // next showDialog builds a new one. When no task is running, the cancel does
                // nothing more.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface di)
                    {
                        if(trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoPendingItem = null;

                            removeDialog(DIALOG_PROGRESS_INFO);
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is pinned to the toolbar when sharing is shown, and removed otherwise.
        if(shareMenuVisible)
        {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
        // starts now that the item exists.
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressOnReady)
            {
                toggleRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // The info task is cancelled so its callback does not reach a destroyed activity.
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoPendingItem = null;

        audioService = null;
        if(blinker != null)
        {
            blinker.stop();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A false retValue lets the base class handle the item as well, as happens for the shuffle
        // items.
        boolean retValue = false;
        Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;

        switch(item.getItemId())
        {
            // The current-track item shows a toast and does nothing else.
            case R.id.goto_current_track:
                retValue = true;

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                retValue = true;

                if(audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this,
                                            audioService.getClass()));
                }
                break;
            case R.id.refresh:
                retValue = true;
                // The scroll position and playback state are saved before the refresh rebuilds the
                // playlist.
                savePlaybackState();
                expandPlaylist();
                String eventName = getEventName();
                String label = getString(R.string.Shoutcastradio_1614007436_bd6f8f35a6_activity_title);
                break;
            case R.id.share:
                String shareText = "";

                // Share text prefers the service's now-playing title and the current item's
                // shareable uri, then the playlist's current item, then a generic label. Example:
                // a title Song with a shareable uri u gives the listening text for Song followed
                // by a space and u.
                if(audioService != null && audioService.hasCurrentTrack())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if(trackTitle != null && trackTitle.length() > 0 &&
                        !trackTitle.equals(getString(R.string.no_track)))
                    {
                        shareText = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if(audioItem != null && audioItem.hasShareableUri())
                    {
                        if(shareText.length() > 0)
                        {
                            shareText += " ";
                        }

                        shareText += audioItem.uri;
                    }
                }
                else if(playlist != null && playlist.getCurrentIndex() != -1)
                {
                    shareText = buildListeningText(playlist.getCurrentItem());
                }

                if(shareText.length() == 0)
                {
                    shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, typeIndex));
                }

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(sharingIntent);

                retValue = true;
                break;
            case R.id.shuffle_mode_on:
                retValue = false;
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                retValue = false;
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if(playlist != null)
                {
                    retValue = true;
                    newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newRepeatMode, null);
                }
                break;
            case R.id.repeat_mode_off:
                if(playlist != null)
                {
                    retValue = true;
                    newRepeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newRepeatMode, null);
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null)
                {
                    retValue = true;
                    newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newRepeatMode, null);
                }
                break;
            default:
                break;
        }

        return retValue || super.onOptionsItemSelected(item);
    }

    /**
     * Scroll position, playback state and current track are stored each time the activity pauses.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        savePlaybackState();

        retainedConfig = false;
    }

    /**
     * For the info dialog, each optional section shows its heading, divider and text only when the
     * text is non-empty, and the saved scroll offset is then reapplied. For the progress dialog,
     * the fetch suited to the item type is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch(id)
        {
            case DIALOG_TRACK_INFO:
                // Sections are filled only while showingTrackInfo is set and the dialog view
                // exists.
                if(showingTrackInfo && trackInfoView != null)
                {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(textView != null)
                    {
                        // A missing or empty title shows the no-title text instead.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0? trackInfoTitle :
                                                                        getString(R.string.track_has_no_title));
                    }

                    //Track info artist section
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineBreak = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.VISIBLE);
                        }
                        if(textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.GONE);
                        }
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    //Track info album section
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineBreak = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.VISIBLE);
                        }
                        if(textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.GONE);
                        }
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    //Track info year section
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineBreak = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.VISIBLE);
                        }
                        if(textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.GONE);
                        }
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    //Shoutcast info
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineBreak = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.VISIBLE);
                        }
                        if(textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.GONE);
                        }
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    //Track info description section
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineBreak = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.VISIBLE);
                        }
                        if(textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Without a description text view the switch ends here, and the scroll
                            // restore below is not reached.
                            break;
                        }
                    }
                    else
                    {
                        if(headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if(lineBreak != null)
                        {
                            lineBreak.setVisibility(View.GONE);
                        }
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }

                        // An empty description also ends the switch here, before the scroll
                        // restore.
                        break;
                    }

                    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if(scrollView != null)
                    {
                        // The scroll is posted so that it runs after the dialog has laid out its
                        // content.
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
                break;
            case DIALOG_PROGRESS_INFO:
                // Live streams get a stream info task unless their uri matches lastBadHtml, in
                // which case empty info is shown at once. Asset tracks read tags through an asset
                // file descriptor, and other tracks use a remote task. Results come back through
                // the callback objects; with no pending item a failure toast is posted.
                AudioItem pendingItem = trackInfoPendingItem;
                if(pendingItem != null)
                {
                    if(pendingItem.type.isLiveStream())
                    {
                        if(isNewHtml(pendingItem.uri))
                        {
                            trackInfoPendingItem = pendingItem;

                            //This is a stream, so scrape the Shoutcast info
                            Shoutcastradio_1614007436_bd6f8f35a6_StreamInfoListener streamCallback =
                                new Shoutcastradio_1614007436_bd6f8f35a6_StreamInfoListener(this, pendingItem);
                            StreamInfoTask streamTask = new StreamInfoTask(streamCallback);
                            trackInfoTask = streamTask;

                            streamTask.execute(new String[] { pendingItem.uri });
                        }
                        else
                        {
                            showTrackInfo(pendingItem, ShoutcastInfo.empty());
                        }
                    }
                    else
                    {
                        trackInfoPendingItem = pendingItem;
                        Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoReceiver callback =
                            new Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoReceiver(this, pendingItem);

                        if(pendingItem.isAsset())
                        {
                            //This track is in the assets folder
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;

                            try
                            {
                                String assetPath = pendingItem.uri;

                                // The asset path is prefixed with the playlist's folder. Example:
                                // a uri of track.mp3 with the default folder becomes that folder,
                                // a slash and track.mp3; an empty folder leaves the uri unchanged.
                                String folderName = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614007436_bd6f8f35a6/radio_playlist_81";
                                if(folderName != null && !"".equals(folderName))
                                {
                                    assetPath = folderName + "/" + assetPath;
                                }

                                assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                            }
                            catch(IOException e)
                            {
                                // An asset that cannot be opened clears the fetch state and posts
                                // the item to be shown without tags.
                                e.printStackTrace();

                                trackInfoTask = null;
                                trackInfoPendingItem = null;
                                if(handler != null)
                                {
                                    handler.post(new Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoWithoutTags(this, pendingItem));
                                }
                            }
                        }
                        else
                        {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                            trackInfoTask = remoteTask;

                            remoteTask.execute(new String[] { pendingItem.uri });
                        }
                    }
                }
                else
                {
                    if(handler != null)
                    {
                        handler.post(new Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoFailedToast(this));
                    }
                }

                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // When the playlist comes from the manager, the saved status decides what happens on
        // return. EXPANDED expands again, SAVED loads the file if it is at most one day old, and
        // any other status changes nothing.
        if(playlistExpandable)
        {
            AdLoader.refresh();

            PlaylistStatus playlistExpanded = Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.readStatus(this);
            if(playlistExpanded == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if(playlistExpanded == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that a configuration change is recreating the activity; onPause clears the flag
        // again.
        retainedConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The pending item is saved only while a fetch is in progress.
        if(trackInfoPendingItem != null)
        {
            outState.putParcelable(TRACK_INFO_PENDING_ITEM, trackInfoPendingItem);
        }

        outState.putString(LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown; otherwise no
        // scroll value is written.
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();

                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_ANIM, startProgressOnReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The playlist is saved on stop only when the manager is not already saving or expanding.
        if(playlistExpandable && !Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        // The cache task is cancelled before the services go away.
        if(cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding also resets bindPending, so the next onStart binds again.
        if(serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        // Receivers are unregistered and set to null, which lets onStart register fresh ones.
        if(audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if(timeCurrentView != null)
        {
            // Stops the position polling started in refreshPlayerState.
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Dropping the cached views makes the next setTrackTitle or refreshPlayerState look them
        // up again. refreshPlayerState sets the title only while trackTitleView is null.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The player type is re-read on each start, so a changed preference takes effect.
        playerType = PodcastPreferences.getPlayerType(this);

        if(!serviceBound && !bindPending)
        {
            // BIND_AUTO_CREATE creates the service if it is not running; the START action and
            // player type 3 travel in the bind intent.
            bindPending = true;

            //Launch the audio service if necessary so we can query the state
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null,
                                       this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if(audioReceiver == null)
        {
            // Local broadcasts reach only receivers in this process; the filter lists the service
            // actions that AudioServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if(ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if(playlistReceiver == null)
        {
            // The playlist manager actions handled by PlaylistManagerReceiver. The receiver is
            // registered here and removed in onStop, so broadcasts sent while the activity is
            // stopped are not received.
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the controls up to date when the service is already connected from an earlier
        // start.
        refreshPlayerState();
    }

    /**
     * Refreshes title, time and buttons from the service, but only while it holds this playlist.
     * The title is set only when trackTitleView is null, as after onStop or playTrack. While
     * playing, removeCallbacks runs before the repost, so a second polling loop is not stacked on
     * the first.
     */
    private void refreshPlayerState()
    {
        if(audioService != null && isPlayingThisPlaylist())
        {
            if(audioService.hasCurrentTrack())
            {
                if(trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                setTimeText((position != -1)?TimeFormatter.format(position):"0:00");

                if(audioService.isPlaying())
                {
                    if(timeCurrentView != null)
                    {
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            setPlayControlsVisible(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed to the manager through its static setter before the SAVE intent
     * starts, so the service reads this list.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.action.SAVE", null,
                                   this, Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614007436_bd6f8f35a6_playlist.json");

        Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Builds the title followed by album, artist and year in parentheses, using only the parts
     * present, then appends the uri if it is shareable. Example: title Song, album A, no artist
     * and year 1999 give Song (A, 1999). Without a title the uri is used, and the result goes into
     * the listening_to string.
     */
    private String buildListeningText(AudioItem item)
    {
        String listeningText = "";
        if(item != null)
        {
            String title = item.title;
            if(title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if(hasAlbum || hasArtist || hasYear)
                {
                    title += " (";
                    if(hasAlbum)
                    {
                        title += album;

                        if(hasArtist)
                        {
                            title += ", " + artist;
                        }

                        if(hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if(hasArtist)
                    {
                        title += artist;

                        if(hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if(hasYear)
                    {
                        title += year;
                    }

                    title += ")";
                }

                if(item.hasShareableUri())
                {
                    if(title.length() > 0)
                    {
                        title += " ";
                    }

                    title += item.uri;
                }

                listeningText = title;
            }
            else
            {
                title = item.uri;
                if(title != null && title.length() > 0)
                {
                    listeningText = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, listeningText);
    }

    /**
     * The maximum age in milliseconds is sent to the manager together with the file name. onCreate
     * passes one day, or 0 while track info is being restored.
     */
    private void loadPlaylist(long playlistLifetime)
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.action.LOAD", null,
                                    this, Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614007436_bd6f8f35a6_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistLifetime);

        startService(intent);
    }

    /**
     * Static entry point that lets the stream info callback reach a specific activity instance.
     */
    static void showStreamInfo(Shoutcastradio_1614007436_bd6f8f35a6 activity, AudioItem item, ShoutcastInfo info)
    {
        activity.showTrackInfo(item, info);
    }

    private void showTrackInfo(final AudioItem fItem, final ShoutcastInfo fSInfo)
    {
        // The fetch state is cleared at once, and the dialog work is posted to the UI-thread
        // handler.
        trackInfoTask = null;
        trackInfoPendingItem = null;

        if(handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    //Close the progress dialog
                    removeDialog(DIALOG_PROGRESS_INFO);

                    // Stream info is used only when it is not the shared empty instance, and the
                    // check compares references. A non-zero streamStatus shows online, 0 shows
                    // offline.
                    if(fSInfo != null && fSInfo != ShoutcastInfo.empty())
                    {
                        String newline = System.getProperty("line.separator");

                        if(fSInfo.getSongTitle().length() > 0)
                        {
                            // With a current song, the title becomes the item title, a blank line,
                            // then the song title.
                            trackInfoTitle = fItem.title + newline + newline + fSInfo.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = fItem.title;
                        }

                        String streamStatus =
                            getString(fSInfo.streamStatus != 0?
                                      R.string.metadata_status_online :
                                      R.string.metadata_status_offline);

                        trackInfoShoutcast = streamStatus + newline +
                            getString(R.string.metadata_current_listeners,
                                      fSInfo.currentListeners, fSInfo.uniqueListeners) + newline +
                            getString(R.string.metadata_peak_listeners, fSInfo.peakListeners) + newline +
                            getString(R.string.metadata_max_listeners, fSInfo.maxListeners) + newline +
                            getString(R.string.metadata_bitrate, fSInfo.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = fItem.title;

                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are cleared because this path has only the item's
                    // description to show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = fItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(fItem.uri);
                }
            });
        }
    }

    /**
     * Hands the new playlist to the service while keeping the service's current track. If the
     * service holds a list that is neither equal to the local one nor the same list, the service
     * keeps its own and nothing changes.
     */
    private void syncPlaylist(Playlist newPlaylist)
    {
        if(audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.ensureInitialized();
                if(!servicePlaylist.isEqualTo(playlist))
                {
                    if(!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }

                    //Keep the track the service is on as the current one
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise the item is looked up in the new list by equality, then by
                    // uri. Example: index 3 now holds another track while the current item sits at
                    // 5, so 5 is used.
                    if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index that was not found (-1) leaves the new list's current index
                    // unchanged.
                    if(newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied into the new list.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Sets the shuffle mode on both the local and the service playlist and persists it under
     * PLAYLIST_MODE; commit writes synchronously. A toast appears only for a non-empty message, so
     * the menu paths pass null.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message)
    {
        if(playlist != null)
        {
            playlist.shuffleMode = mode;
        }

        Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if(audioPlaylist != null)
        {
            audioPlaylist.shuffleMode = mode;
        }

        SharedPreferences settings = getPrefs();
        if(settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on the local list and stores it under REPEAT_MODE,
     * with the same toast rule as setPlaylistMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if(audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if(playlist != null)
        {
            playlist.repeatMode = mode;
        }

        SharedPreferences settings = getPrefs();
        if(settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * The same listener handles both buttons and tells them apart by the which argument; the
     * cancel listener covers back presses and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .a(listener)
        .b(listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
    }

    /**
     * The pause button shows, and the play button hides, only when playing and the service holds
     * this playlist; the stop button is not touched.
     */
    private void setPlayControlsVisible(boolean playing)
    {
        //Only show the playing controls for this activity's playlist
        playing = playing && isPlayingThisPlaylist();

        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            if(playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            if(playing)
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
     * True for any non-null uri other than lastBadHtml; null gives false.
     */
    private boolean isNewHtml(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Records the request, then checks that external storage may be written. Without the
     * permission it asks directly, or first explains in a dialog when the platform says to; the
     * type doubles as the request code, so onRequestPermissionsResult finishes the job. With the
     * permission it sets the sound now and clears the request.
     */
    private void requestRingtoneSetting(int type, int position)
    {
        pendingRequestType = type;
        pendingTrackIndex = position;

        if(ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch(which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Dialog button: Yes
                                    ActivityCompat.requestPermissions(Shoutcastradio_1614007436_bd6f8f35a6.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //Dialog button: No
                                default:
                                    //Dismissed or clicked "No"
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dlg)
                        {
                            //Canceled
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            }
            else
            {
                //Request directly
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                  pendingRequestType);
            }
        }
        else
        {
            //We've got permission to write to external storage
            switch(type)
            {
                case REQUEST_PERMISSION_EXT_RINGTONE:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_PERMISSION_EXT_NOTIFICATION_SOUND:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_PERMISSION_EXT_ALARM_SOUND:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Request code for the system settings screen, distinct from 1 to 3, which are used for the
     * permission requests.
     */
    static final int SYSTEM_SETTINGS_PERMISSION_REQUEST = 50;

    private void requestWriteSettingsPermission(int requestType, int position)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch(which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The settings screen is opened for this app's package, and its result
                        // returns to onActivityResult.
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, SYSTEM_SETTINGS_PERMISSION_REQUEST);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        //Dismissed or clicked "No"
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
        new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dlg)
            {
                //Canceled
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text)
    {
        if(text != null && text.length() > 0)
        {
            if(toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The icon color comes from the argument, or from the toolbar theme's foreground when the
     * argument is -1; with no toolbar theme it keeps its earlier value. The accent is the theme's
     * secondary color, with the icon color as default. Play, pause, stop, title and time are then
     * tinted.
     */
    private void applyThemeColor(int defaultColor)
    {
        //If defaultColor is -1, the color is taken from the toolbar theme
        if(defaultColor == -1)
        {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if(themeId != 0)
            {
                defaultColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeId));
                iconColor = defaultColor;
            }
        }
        else
        {
            iconColor = defaultColor;
        }

        accentColor = iconColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if(themeId != 0)
        {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), iconColor);
        }

        //Play icon
        ImageView icon = (ImageView)findViewById(R.id.play);
        if(icon != null)
        {
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        //Pause icon
        icon = (ImageView)findViewById(R.id.pause);
        if(icon != null)
        {
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView text = (TextView)findViewById(R.id.track_title);
        if(text != null)
        {
            text.setTextColor(iconColor);
        }

        text = (TextView)findViewById(R.id.time_current);
        if(text != null)
        {
            text.setTextColor(iconColor);
        }

        icon = (ImageView)findViewById(R.id.stop);
        if(icon != null)
        {
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The time view is looked up on first use and again after onStop; a layout without it is
     * skipped.
     */
    private void setTimeText(String text)
    {
        if(timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if(timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Moves the local selection, then reads the item through the adapter; the service is started
     * only when both the item and the service exist. If the service is not bound yet, the play
     * intent is also used to bind; otherwise the controls are refreshed at once.
     */
    private void playTrack(int position)
    {
        if(playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem)adapter.getItem(position) : null;

        if(item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;

            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                                           audioService.getClass());
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Clearing the cached title view makes refreshPlayerState set the new title.
            trackTitleView = null;

            if(!serviceBound)
            {
                bindPending = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlayerState();
            }
        }
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        int typeNameId = -1;

        switch(type)
        {
            case RingtoneManager.TYPE_ALARM:
                typeNameId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeNameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeNameId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(typeNameId);
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid with an item,
     * the item is not a live stream, and, for ringtones, that a phone radio exists. Each failure
     * shows a toast. The item, asset folder and type go to SetRingtoneService.
     */
    private void setAsSound(int position, int type)
    {
        if(isExternalStorageMounted())
        {
            if(playlist != null)
            {
                AudioItem item = null;
                if(playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }

                if(item != null)
                {
                    if(item.type.isLiveStream())
                    {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if(hasTelephony() || type != RingtoneManager.TYPE_RINGTONE)
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    }
                    else
                    {
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports true when no TelephonyManager is returned, and otherwise false only for
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony()
    {
        boolean hasTelephony = true;

        final String TELEPHONY_SERVICE = "phone";
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if(tm != null)
        {
            hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasTelephony;
    }

    private void setTrackTitle(String title)
    {
        statusText = title;
        if(trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Below API 23 writing settings needs no runtime grant, so true is returned.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? Settings.System.canWrite(this) : true;
    }

    /**
     * Produces radio_event.
     */
    private static String getEventName()
    {
        StringBuilder eventName = new StringBuilder();
        eventName.append("Radio".toLowerCase());
        eventName.append("_event");
        return eventName.toString();
    }

    /**
     * When the refresh item exists, its action view is expanded now; otherwise
     * startProgressOnReady asks onCreateOptionsMenu to do it later.
     */
    private void toggleRefreshProgress()
    {
        boolean showProgress = true;

        if(refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            showProgress = false;
        }

        startProgressOnReady = showProgress;
    }

    /**
     * Collapses the refresh action view and cancels any spinner still waiting for the menu.
     */
    private void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressOnReady = false;
    }

    /**
     * Seeds the manager with a playlist from a builder that carries only the asset folder, modes
     * and owner. It then starts the EXPAND action with the four resource array ids, the file name
     * and the save-after flag. The spinner runs until PLAYLIST_EXPANDED or an expansion error
     * arrives.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007436_bd6f8f35a6.PlaylistManager.action.EXPAND", null,
                                    getApplicationContext(), Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614007436_bd6f8f35a6/radio_playlist_81";

        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;

        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1614007436_bd6f8f35a6_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Shoutcastradio_1614007436_bd6f8f35a6_track_types);

        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614007436_bd6f8f35a6_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        toggleRefreshProgress();
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into the existing one,
     * then restores the scroll position. Auto-play starts only when the service is stopped, or
     * paused on a different playlist, so playback of this list is not interrupted.
     */
    private void setupAdapter()
    {
        if(recyclerView == null) return;
        if(recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                                                        R.layout.audio_list_row_shoutcastradio_1614007436_bd6f8f35a6));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if(playlist != null && audioService != null)
        {
            if(autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(autoPlayTrack);
                }

                //Reset this so we don't auto-start repeatedly
                autoPlayTrack = -1;
            }
            else
            {
                // With no pending auto-play the method returns here.
                if(!autoPlayPending)
                {
                    return;
                }

                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(0);
                }
            }

            //Reset this so we don't auto-start repeatedly
            autoPlayPending = false;
        }
    }

    /**
     * Shared preferences file holding the shuffle and repeat modes, private to this app.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The mode comes from the local playlist, then from the service, and defaults to SEQUENTIAL;
     * stored preferences are not read here.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if(shuffleMode == null)
        {
            if(playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if(audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Scrolls to the position saved under listIndex in this activity's preferences, or to 0 when
     * none was saved.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null)
        {
            int scrollPosition = prefs.getInt("listIndex", 0);

            if(layoutManager != null)
            {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when there is none, plus the playlist's playback
     * state name and current index. Nothing is saved before the layout manager exists.
     */
    private void savePlaybackState()
    {
        if(layoutManager != null)
        {
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(scrollPosition == RecyclerView.NO_POSITION)
            {
                scrollPosition = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if(prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null)
                {
                    editor.putInt("listIndex", scrollPosition);
                    if(playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only while the service is connected and holds this same playlist.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    //Constants for dialogs
    static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_PROGRESS_INFO = 3;

    //Constants for storing values in Bundles for onSaveInstanceState
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String TRACK_INFO_PENDING_ITEM = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String START_PROGRESS_ANIM = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
}
