/*
 * Shows a radio playlist screen on Android. It builds the playlist from resource arrays or asks a
 * playlist-manager service to load, expand and save it as JSON, binds to AudioService for
 * playback, and mirrors the service's state in the title, elapsed time, play/pause buttons and
 * list rows. Taps on the transport buttons, the options menu and the per-track context menus
 * become intents or direct calls on AudioService and AudioCacheService. Local broadcasts from
 * those services and the playlist manager come back through the receivers registered in onStart,
 * which update the playlist field and the views. The playlist field, the audioService reference
 * and the pending request/track pair are read by many methods, so a service-held playlist is
 * adopted or replaced on connection and after each load. Track info dialogs and setting a track as
 * a ringtone, notification or alarm sound run as multi-step chains across dialogs, permission
 * prompts and activity results.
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
 * Passes itself three times to the PlaylistAdapter that refreshList creates, matching the adapter
 * listener interfaces it implements, and is also the click listener for the play, pause and stop
 * buttons.
 */
public class Shoutcastradio_1614008481_f9c0fefec9 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean sEnabled = true;
    /**
     * Shared by every instance of the activity; shouldShowAds asks it, with the key "none",
     * whether ads apply here.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Background color of the music_controls bar; it is only replaced when applyToolbarColors
     * receives a color other than -1.
     */
    private int controlsColor;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so
     * onSaveInstanceState can store it under StatusText and the receivers can compare it with the
     * no_track string.
     */
    private String statusText;
    /**
     * Set only by audioServiceConnection and cleared in onDestroy. Unbinding in onStop leaves the
     * reference in place, so uses check it for null rather than relying on audioServiceBound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Filled by cacheServiceConnection. While it is null, the context menu falls back to starting
     * AudioCacheService with DOWNLOAD or DELETE intents instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and dropped in onStop so a background pass over the playlist does not run on after
     * the screen is hidden.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog's scroll view. onSaveInstanceState captures
     * it while the dialog shows, onPrepareDialog reapplies it, and showTrackInfo resets it to 0
     * for new content.
     */
    int trackInfoScrollY;
    /**
     * These strings hold the content of track info dialog 2. fillTrackInfo writes them,
     * onPrepareDialog reads them, and they survive recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched for dialog 3. While it is non-null, it is saved as
     * GettingTrackInfo so a recreated activity knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task; the progress dialog's cancel listener and onDestroy both cancel it
     * with interruption allowed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewHtml compares this with a live stream's uri. When they match, dialog 3 shows empty
     * stream info instead of starting StreamInfoTask. It is restored from and saved to the bundle
     * under LastBad7Html.
     */
    volatile String lastHtml;
    /**
     * True when Playlist.isExpandable reports so for the track types and files arrays. In that
     * case the playlist comes from the playlist manager's load and expand cycle and is saved in
     * onStop; otherwise it is built straight from the resource arrays.
     */
    private boolean isExpandable;
    /**
     * Request to start track 0 once both a playlist and the service exist. onCreate sets it to
     * false, and refreshList and the service connection clear it after acting.
     */
    private boolean autoPlayPending;
    /**
     * Set when the framework asks for a retained non-configuration instance and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, present only while needRefreshAction holds.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner requested before the menu existed, so onCreateOptionsMenu can start it; it
     * is saved as StartProgressWhenActionReady.
     */
    private boolean refreshSpinning;
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be visible. The dialog's listeners clear it, and it
     * is saved so onCreate passes a maximum age of 0 to loadPlaylist while info is being restored.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. The service's own object can replace it on connection, and
     * the manager's playlist can replace it on load and expand.
     */
    private Playlist playlist;
    private PlaylistLoader cacheObserver;
    /**
     * Found lazily on first use. seekBar and trackTitleView are dropped in onStop, so the next
     * lookup finds them again.
     */
    private SeekBar seekBar;
    private TextView elapsedTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Value handed to TrackLabels.getLabel for the fallback share text; -1 means unset, and
     * onCreate replaces it with TrackLabels.getDefaultIndex.
     */
    int accentColor = -1;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and track index kept while the user
     * passes through the write-settings screen or the permission prompt; -1 means nothing is
     * pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlayerType playlistType = PlayerType.STREAM;
    /**
     * One Toast object is created on first use and reused by showToast, which only changes its
     * text before showing it.
     */
    private Toast statusToast = null;
    /**
     * Icon and text tint; applyThemeColors replaces this starting value and derives contrastColor
     * from it.
     */
    private int foregroundColor = -536870913;
    private int contrastColor = -536870913;
    /**
     * audioServiceBound follows the connection callbacks and onStop.
     */
    private boolean audioServiceBound = false;
    /**
     * Stops onStart from issuing a second bind while one is outstanding; onStop resets it only
     * after a completed binding.
     */
    private boolean bindingAudioService = false;
    /**
     * These flags gate both the context menu entries and their handlers, so a group whose flag is
     * false is neither offered nor acted on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item stays, pinned as an action with its
     * icon, or is removed.
     */
    private boolean shareMenuVisible = true;
    /**
     * Visibility to apply to the elapsed-time view on the blinker's next tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from task callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index taken from the launching intent's AutoPlayTrack extra on first creation only. -1
     * means none, and a set index takes priority over autoPlayPending.
     */
    private int autoPlayIndex = -1;

    /**
     * Runs when the bind from onStart or playTrack completes. It takes the service object,
     * restores the controls, reconciles playlists and then performs any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service; the null checks below cover the case
            // where get returns nothing.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioServiceBound = true;
            refreshPlaybackState();
            // A service paused on this playlist restarts the blinking elapsed time that signals
            // the pause.
            if ((audioService != null) && isPlaying() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
                startBlinking();
            }
            // Reconciles which playlist object is used. If the service holds a non-empty playlist
            // that isSameAs ours, we adopt the service's object so the index and playback state
            // come from it. If it holds none or an empty one, we hand ours over. A different
            // non-empty playlist is left alone.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Every request from this screen tags the service with player type 3 and
                        // turns its autoplay off before starting anything.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit AutoPlayTrack index wins and clears both autoplay requests; the
                // return skips the pending-request branch below it.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                    return;
                }
                // Without an index, a pending request starts the first track.
                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag changes; audioService keeps pointing at the old object until onDestroy
            // or the next connection.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Sets the shared cache name and then hands this screen's cache file name to
            // mergeAndLoad once the cache service is reachable.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614008481_f9c0fefec9_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // The cache observer is dropped together with the connection.
            cacheObserver = null;
        }
    };

    /**
     * Each tick flips the elapsed-time view. With blinkVisible false, the view is hidden and the
     * flag becomes true, so the next tick shows it again, which makes it blink while paused.
     * Nothing happens until elapsedTimeView has been looked up.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (elapsedTimeView != null) {
                if (blinkVisible) {
                    elapsedTimeView.setVisibility(View.VISIBLE);
                } else {
                    elapsedTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service position once per second and reposts itself only while the service reports
     * playing. Polling therefore ends by itself after a pause or stop, and refreshPlaybackState
     * restarts it.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int newPosition = audioService.getCurrentPosition();
                    // A position of -1 means no position is known and is shown as 0:00.
                    if (newPosition != -1) {
                        seekBar.setProgress(newPosition);
                        setElapsedText(TimeFormatter.format(newPosition));
                    } else {
                        seekBar.setProgress(newPosition);
                        setElapsedText("0:00");
                    }

                    // When a seek bar exists it both shows the progress and carries the repost.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                    return;
                }

                // Without a seek bar, only the text is updated and the repost goes through
                // elapsedTimeView.
                int newPosition = audioService.getCurrentPosition();
                if (newPosition != -1) {
                    setElapsedText(TimeFormatter.format(newPosition));
                } else {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying()) {
                    elapsedTimeView.postDelayed(positionUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Does nothing unless the service holds this playlist. Then it shows the title and position,
     * restarts the one-second polling while audio plays, and picks the play or pause button.
     */
    private void refreshPlaybackState() {
        if ((audioService != null) && isPlaying()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only when no title view is cached; playTrack clears that
                // cache to force a rewrite.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                setElapsedText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && (elapsedTimeView != null)) {
                    // Removing the updater before posting it keeps a second polling chain from
                    // starting when this method runs again.
                    elapsedTimeView.removeCallbacks(positionUpdater);
                    elapsedTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                // With no current track in the service, the time shows 0:00.
                setElapsedText("0:00");
            }
            setPlayPauseVisible(audioService.isPlaying());
        }
    }

    /**
     * The playlist is placed in the manager's static slot before the service starts, so the SAVE
     * request finds this object together with the file name in the extra.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008481_f9c0fefec9_playlist.json");
        Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds share text for one item. Example: title Morning, artist Host, album Live and no year
     * give "Morning (Host, Live)", and a shareable uri is appended after a space. A blank title
     * falls back to the uri alone, and a null item yields listening_to with an empty argument.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty. The details keep the order artist, album, year, separated by commas.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                text = item.hasShareableUri() ? ((title.length() > 0) ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the accepted age in
     * milliseconds. playlistReceiver listens for PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, and on
     * the latter starts an expand.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008481_f9c0fefec9_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Clearing the task and item first stops onSaveInstanceState from recording a fetch in
     * progress. The dialog swap is posted to the handler, so it runs on the UI thread after the
     * current callback returns.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed rather than dismissed, so the next
                    // showDialog(3) builds a fresh one.
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which may be a
     * different object, then stores its name under PLAYLIST_MODE. Menu items pass a null message
     * and show no toast; the shuffle button passes a message.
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
        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Repeat changes go through the service's setter and onto the local playlist, then are stored
     * under REPEAT_MODE. As with shuffle, only a non-empty message shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        // Info counts as present only when it is non-null and is not the very object
        // ShoutcastInfo.empty returns, because the comparison is by reference. The song title then
        // follows a blank line, and five stream lines follow: online status, current and unique
        // listeners, peak, maximum and bitrate.
        if ((info != null) && (info != ShoutcastInfo.empty())) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are blanked, so onPrepareDialog hides those rows; the description
        // comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    // Called from the track info callbacks once the stream metadata has been fetched.
    static void showStreamInfo(Shoutcastradio_1614008481_f9c0fefec9 activity, AudioItem item, ShoutcastInfo info) {
        // Forwards to showTrackInfo, which does its view work through the handler, so the calling
        // thread does not matter.
        activity.showTrackInfo(item, info);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // Every caller's listener switches on which and keeps the pending request only for
        // BUTTON_POSITIVE; cancelListener covers the dialog being dismissed without a button.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    private void setPlayPauseVisible(boolean paused) {
        // The pause button shows only when the argument is true and the service holds this
        // playlist; in every other case the play button shows. Both buttons are found once and
        // cached.
        boolean playing = paused && isPlaying();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private boolean isCachedFileAvailable(String fileName) {
        // True only with a bound cache service, a non-empty file name and an existing file at the
        // path the service maps that name to.
        return (cacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    private boolean isNewHtml(String html) {
        // Called with a stream uri; it returns true for a non-null uri that differs from lastHtml,
        // which makes dialog 3 fetch the stream's info.
        return (html != null) && (!html.equals(lastHtml));
    }

    private void requestStoragePermission(int requestCode, int trackIndex) {
        // The pending pair is stored first, so the prompt's result in onRequestPermissionsResult
        // can finish the job. If the permission is already granted, the sound is applied at once:
        // code 1 maps to a ringtone, 2 to a notification sound and 3 to an alarm, matching the
        // context menu groups.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // This branch runs when the permission is still missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the explanation dialog comes first and only
            // its positive button sends the request, using the stored request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            // Only the positive path keeps the pending fields, for
                            // onRequestPermissionsResult.
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008481_f9c0fefec9.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // Without a rationale, the request goes straight out; its result arrives in
            // onRequestPermissionsResult under the same code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        switch (requestCode) {
            case 1:
                applyAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                applyAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                applyAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Reached only after the sound was applied here, so nothing stays pending.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping the service's position. If the
     * service holds no playlist, the new one is handed over directly. If the service's playlist
     * isEqualTo the playlist field, only the playback state is copied. If it is not the same
     * source at all, nothing is handed over. Otherwise the current index is carried over, and it
     * is found again by item and then by uri when needed. Example: if the service's index 4 no
     * longer points at its current item and that item sits at position 2 of the new list, the new
     * list gets index 2.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if ((currentIndex == -1) || (!AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the new playlist's own current
                    // index untouched.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied, so the list shows the right state once
                // the new object replaces the old.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void showToast(String message) {
        // Blank messages are ignored; otherwise the shared toast's text is replaced and shown.
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private void applyThemeColors(int color) {
        // A color of -1 means it is derived from the toolbar_theme attribute; if that attribute is
        // missing, the previous foregroundColor stays. The contrast color is then recomputed from
        // the same theme.
        if (color == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, theme));
                foregroundColor = color;
            }
        } else {
            foregroundColor = color;
        }

        contrastColor = foregroundColor;
        int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            contrastColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, theme), foregroundColor);
        }

        // Play, pause and stop icons and the title and time texts are tinted with foregroundColor;
        // any of them missing from the layout is skipped.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(foregroundColor);
        }

        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(foregroundColor);
        }

        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void requestWriteSettings(int requestCode, int trackIndex) {
        // First step of the sound-setting chain when the app may not yet write system settings.
        // The positive button opens the system screen for this package with request code 50, and
        // onActivityResult then continues with requestStoragePermission if the grant was given.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        Shoutcastradio_1614008481_f9c0fefec9.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    private void setElapsedText(String timeString) {
        // The time view is looked up once and cached; if it is absent from the layout, the text is
        // dropped.
        if (elapsedTimeView == null)
            elapsedTimeView = (TextView) findViewById(R.id.time_current);

        if (elapsedTimeView != null)
            elapsedTimeView.setText(timeString);
    }

    private void playTrack(int index) {
        // Selects the index in the local playlist, then asks the service to play it if the adapter
        // has an item there. The cached title view is dropped so refreshPlaybackState rewrites the
        // title. If the service is not bound yet, the same play intent is used to bind, and the
        // refresh waits for the connection. recyclerView must already exist.
        if (playlist != null)
            playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = (AudioItem) adapter.getItem(index);

        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitleView = null;

            if (!audioServiceBound) {
                bindingAudioService = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackState();
        }
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and for ringtones a telephony-capable device. Each failure shows its own
     * toast.
     */
    private void applyAsSound(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isPhoneCapable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The ringtone service gets the item, the asset folder it lives in and the
                    // RingtoneManager type; ringtoneReceiver listens for its RINGTONE_SET and
                    // ERROR broadcasts.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    private void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so the text still reaches the saved
        // state.
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    private String getSoundTypeName(int type) {
        int resId;
        // Maps the three RingtoneManager types to display names. Any other value throws
        // IllegalArgumentException, so callers pass only those three.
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

    private static String getAnalyticsEvent() {
        // Always yields radio_event.
        return "Radio".toLowerCase() + "_event";
    }

    private void expandPlaylist() {
        // Asks the playlist manager to expand the playlist from the four resource arrays. A
        // template playlist with the asset folder, the current shuffle mode, repeat off and this
        // class as owner is placed with the manager before the EXPAND request, and the request
        // also asks for a save afterwards. The refresh spinner runs until PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING status arrives.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008481_f9c0fefec9/radio_playlist_101";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008481_f9c0fefec9_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008481_f9c0fefec9_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008481_f9c0fefec9_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008481_f9c0fefec9_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008481_f9c0fefec9_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    private void resetPosition() {
        // Zeroes the seek bar, if the layout has one, and the elapsed text.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);
        setElapsedText("0:00");
    }

    private void refreshList() {
        // The adapter is created once and afterwards only given the new playlist, and then the
        // saved scroll position is restored.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008481_f9c0fefec9));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        // Autoplay runs only when the service is stopped, or paused on a different playlist; a
        // service paused on this playlist keeps its place. Once the playlist and the service both
        // exist, the index and the pending flag are cleared whether or not a track started, so
        // autoplay is tried at most once.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads as stopped, or paused on another
                // playlist.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private SharedPreferences getPlayerPrefs() {
        // Private preferences file shared by the shuffle and repeat setters.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        // Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
        // neither exists.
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

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        // Stopping also forces the time view visible so a blink cannot leave it hidden; without
        // the view, the blinker is not stopped.
        if ((blinker != null) && (elapsedTimeView != null)) {
            blinker.stop();
            elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void restoreScrollPosition() {
        // The list position lives in the activity's own preferences under listIndex and defaults
        // to the top row.
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition() {
        // Stores the first fully visible row, or 0 when no row is fully visible, together with the
        // playlist's playback state name and current index.
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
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

    private boolean isPlaying() {
        // True when the service holds a playlist that isSameAs this screen's, whether audio is
        // running, paused or stopped. The receivers and the previous and next buttons use it to
        // tell whether the service is working on this playlist.
        return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
    }

    private boolean canWriteSettings() {
        // Below API level M, writing system settings needs no runtime grant, so it counts as
        // allowed.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true);
    }

    private boolean isPhoneCapable() {
        boolean result;
        // The device counts as phone-capable unless a TelephonyManager exists and reports
        // PHONE_TYPE_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
            result = false;
        else
            result = true;
        return result;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showRefreshAction() {
        boolean pending;
        // If the refresh item exists, its action view is expanded now. Otherwise refreshSpinning
        // becomes true, so onCreateOptionsMenu starts the spinner once the item exists.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        refreshSpinning = pending;
    }

    private void hideRefreshAction() {
        // Collapses the spinner if the item exists and always clears the pending request.
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        refreshSpinning = false;
    }

    @Override
    public final void onTrackClick(int index) {
        // Negative indexes from the adapter are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEvent();
        getString(R.string.Shoutcastradio_1614008481_f9c0fefec9_activity_title);
    }

    @Override
    protected final void applyToolbarColors(int color, int iconColor) {
        // A color of -1 keeps the current controls background; iconColor goes to applyThemeColors,
        // where -1 means derive it from the theme.
        if (color != -1) {
            controlsColor = color;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColors(iconColor);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        // Each entry's group id names the action, and its item id carries the track index, which
        // onContextItemSelected reads back: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
        // The ringtone entry also needs a phone-capable device, and an invalid index adds nothing.
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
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
        return getString(R.string.Shoutcastradio_1614008481_f9c0fefec9_activity_title);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 comes back from the write-settings screen. With the grant in place, the
        // waiting request moves on to the storage permission step; without it, the waiting request
        // is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Play sends the current index, or 0 without a playlist, together with player type
                // 3.
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;

                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        startService(intent);

                        getAnalyticsEvent();
                        getString(R.string.Shoutcastradio_1614008481_f9c0fefec9_activity_title);
                    }
                } break;

                case R.id.pause: {
                    if (audioService != null)
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                } break;

                case R.id.stop: {
                    if (audioService != null)
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                } break;

                // Previous and next go to the service only when it holds this playlist; otherwise
                // they move the local selection and redraw the list, and without a playlist they
                // show an error.
                case R.id.prev: {
                    if (isPlaying()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } break;

                case R.id.next: {
                    if (isPlaying()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } break;

                case R.id.indicator_shuffle: {
                    // Toggles between sequential and shuffle, based on the mode that
                    // getPlaylistMode reports.
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                } break;

                case R.id.indicator_repeat: {
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist
                    // it starts from OFF, and only the service and the preferences change.
                    switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                        case OFF: {
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        } break;

                        case ONE_TRACK: {
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        } break;

                        case ALL_TRACKS: {
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        } break;

                        default:
                            break;
                    }
                } break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The group id picks the action and the item id is the track index. Groups 1 to 3 first
        // make sure system settings may be written, then go through the storage permission. Group
        // 6 opens the info progress dialog, and groups 11 to 19 are playback and cache actions.
        // Each recognized group returns true even when its preconditions fail; an item id of -1 or
        // an unknown group goes to the superclass.
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1: {
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(1, itemId);
                                break;
                            }

                            requestWriteSettings(1, itemId);
                        }

                        break;
                    }
                    case 2: {
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(2, itemId);
                                break;
                            }

                            requestWriteSettings(2, itemId);
                        }

                        break;
                    }
                    case 3: {
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(3, itemId);
                                break;
                            }

                            requestWriteSettings(3, itemId);
                        }

                        break;
                    }
                    case 4: {
                        if (shareEnabled) {
                            Intent shareIntent = null;
                            if (playlist != null) {
                                AudioItem selected = playlist.getItem(itemId);
                                if (selected != null) {
                                    String text = describeItem(selected);
                                    if (text.length() == 0) {
                                        text = getString(R.string.listening_to, TrackLabels.getLabel(this, accentColor));
                                    }

                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra("android.intent.extra.TEXT", text);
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
                    }
                    default: {
                        switch (groupId) {
                            case 11: {
                                if (playlist != null) {
                                    AudioItem selected = playlist.getItem(itemId);
                                    if ((selected != null) && (selected.isDownloadable()) && !selected.type.isLiveStream()) {
                                        // Group 11 downloads a track and then plays it. The play
                                        // request is wrapped in a PendingIntent together with a
                                        // nested load intent, so the playlist can be reloaded with
                                        // it. Separate request codes from IdGenerator.next keep
                                        // the two PendingIntents from matching each other.
                                        int requestCode = IdGenerator.next();
                                        Playlist currentPlaylist = playlist;
                                        String title = selected.title;
                                        Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                                        if (currentPlaylist != null) {
                                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                                        }

                                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.getActionPrefix());
                                        if ((title != null) && (!title.isEmpty())) {
                                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                                        }

                                        Intent loadIntent = Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614008481_f9c0fefec9_playlist.json");
                                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                                        if (service != null) {
                                            // With the cache service bound, it is called directly;
                                            // otherwise AudioCacheService is started with a
                                            // DOWNLOAD intent carrying the same pending play
                                            // request.
                                            if (cacheService != null) {
                                                cacheService.startDownload(selected.uri, false, true, service);
                                            } else {
                                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
                                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", service);
                                                startService(downloadIntent);
                                            }

                                            getAnalyticsEvent();
                                            getString(R.string.Shoutcastradio_1614008481_f9c0fefec9_activity_title);
                                            break;
                                        }

                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }

                                break;
                            }
                            // Group 12 downloads only, with autoplay off, and like group 11 skips
                            // live streams and items that are not downloadable.
                            case 12: {
                                if (playlist != null) {
                                    AudioItem selected = playlist.getItem(itemId);
                                    if ((selected != null) && (selected.isDownloadable()) && !selected.type.isLiveStream()) {
                                        if (cacheService == null) {
                                            Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
                                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                            startService(downloadIntent);
                                        } else {
                                            cacheService.download(selected.uri);
                                        }
                                    }
                                }

                                break;
                            }
                            case 13: {
                                // Cancelling needs a bound cache service; without one, this does
                                // nothing.
                                if ((playlist != null) && (cacheService != null)) {
                                    AudioItem selected = playlist.getItem(itemId);
                                    if (selected != null) {
                                        cacheService.cancelDownload(selected.uri);
                                    }
                                }

                                break;
                            }
                            case 14:
                            case 15: {
                                playTrack(itemId);
                                getAnalyticsEvent();
                                getString(R.string.Shoutcastradio_1614008481_f9c0fefec9_activity_title);
                                break;
                            }
                            case 16: {
                                // Pause and stop act only when the service holds this playlist and
                                // the selected row is its current index.
                                if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                                }

                                break;
                            }
                            case 17: {
                                if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                                }

                                break;
                            }
                            case 18: {
                                // Group 18 resets the stored progress to 0, stopping the current
                                // track first, and redraws the rows when anything changed. Without
                                // a cache service, only the current track's playback is stopped.
                                if ((audioService != null) && (playlist != null)) {
                                    boolean changed = false;
                                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                                        audioService.playerType = 3;
                                        audioService.setAutoPlay(false);
                                        audioService.stopPlayback();
                                        if (cacheService != null) {
                                            cacheService.setProgress(playlist.getItemUri(itemId), 0);
                                        }
                                        changed = true;
                                    } else if (cacheService != null) {
                                        cacheService.setProgress(playlist.getItemUri(itemId), 0);
                                        changed = true;
                                    }

                                    if (changed) {
                                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }
                                }

                                break;
                            }
                            case 19: {
                                // Deletes the cached file, directly through a bound cache service
                                // or else by starting that service with a DELETE intent.
                                if (playlist != null) {
                                    AudioItem selected = playlist.getItem(itemId);
                                    if (selected != null) {
                                        if (cacheService != null) {
                                            cacheService.delete(selected.uri);
                                            break;
                                        }

                                        Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                        deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
                                        startService(deleteIntent);
                                    }
                                }

                                break;
                            }
                            default: {
                                return super.onContextItemSelected(item);
                            }
                        }

                        break;
                    }
                }
            } else if (playlist != null) {
                // Group 6: storing the item and showing dialog 3 starts the fetch, because
                // onPrepareDialog for that dialog launches the task.
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    trackInfoItem = selected;
                    showDialog(3);
                }
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614008481_f9c0fefec9_activity_title);

        // The controls come from a ViewStub replaced by radio_controls; if inflation yields
        // nothing, the stub is hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated layout keeps its own id.
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null)
                viewStub.setVisibility(View.GONE);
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

        // recyclerView must exist in audio_main, because playTrack, onClick and the receivers read
        // its adapter without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1)
            accentColor = TrackLabels.getDefaultIndex(this);

        boolean trackInfoPending;
        // Restores the track info dialog state. A saved GettingTrackInfo item means a fetch was
        // cut off, which also counts as pending track info.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restored status text is pushed to the title view at once.
            if (statusText != null)
                setTrackTitle(statusText);
            // Spinner and expandable flags come back as saved; the idle-manager path below
            // recomputes isExpandable anyway.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            isExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // AutoPlayTrack is honoured only on first creation, so recreation after a rotation does
        // not restart a track.
        if (intent != null && savedInstanceState == null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // If the manager is idle, an expandable playlist is loaded from its saved file, while a
        // fixed one is built from the four resource arrays and shown at once. If the manager is
        // already loading or expanding, only the flags and the spinner are set here, and the
        // playlist is left to playlistReceiver.
        if (!Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.isLoadingOrExpanding(this)) {
            isExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_types, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_files);
            if (isExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to 1 day old unless track info is being restored.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614008481_f9c0fefec9/radio_playlist_101";
                builder = builder.loadFromResources(this, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_files, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_titles, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_descriptions, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        } else {
            // The expandable flags are recomputed only on a fresh start; after recreation, the
            // saved values stand.
            if (savedInstanceState == null)
                needRefreshAction = isExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_types, R.array.Shoutcastradio_1614008481_f9c0fefec9_track_files);
            if (Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.isExpanding(this))
                showRefreshAction();
        }

        // Hardware volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // -1 asks applyThemeColors to derive the icon color from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 2 shows track info from an inflated view kept in trackInfoView for
            // onPrepareDialog and onSaveInstanceState; both its listeners clear showingTrackInfo
            // so a recreated activity does not reopen it.
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }

            case 3: {
                // Dialog 3 is an indeterminate progress dialog whose cancel stops the running
                // fetch.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling with no task running leaves the item and the dialog as they
                        // are.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share is pinned as an action with its icon when shareMenuVisible holds; otherwise it is
        // removed.
        if (shareMenuVisible) {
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
        // The refresh item is kept only when needRefreshAction holds, and a spinner requested
        // earlier starts now; otherwise the item is removed and forgotten.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
                showRefreshAction();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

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
        // Handled items set result. The shuffle items leave it false, so they also reach the
        // superclass.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // Always reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved before expanding, so refreshList can reopen the
                // rebuilt list at the same row.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614008481_f9c0fefec9_activity_title);
                result = true;
                break;
            }

            case R.id.repeat_mode_all: {
                // Repeat items count as handled only when a playlist exists; without one they fall
                // through to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }

            case R.id.share: {
                // Share text comes from the service's now-playing text, skipped when it is the
                // no_track placeholder, plus the current item's shareable uri. Without a current
                // service track, it falls back to describeItem on the local current item, and
                // finally to the TrackLabels label.
                String nowPlayingString = "";
                if ((audioService != null) && (audioService.hasCurrentTrack())) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
                        nowPlayingString = getString(R.string.listening_to, title);
                    AudioItem livePlaying = audioService.getCurrentItem();
                    if ((livePlaying != null) && (livePlaying.hasShareableUri())) {
                        if (nowPlayingString.length() > 0)
                            nowPlayingString += " ";

                        nowPlayingString += livePlaying.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    nowPlayingString = describeItem(playlist.getCurrentItem());
                }

                if (nowPlayingString.length() == 0)
                    nowPlayingString = getString(R.string.listening_to, TrackLabels.getLabel(this, accentColor));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingString);
                startActivity(sharingIntent);
                result = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop: {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                result = true;
                break;
            }
        }

        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the list position for refreshList and for a later restart.
        saveScrollPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 fills the title and five sections. Artist, album, year, shoutcast and
        // description each show their heading, divider and text only when the text is non-empty,
        // while the title falls back to track_has_no_title.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                // Runs only while showingTrackInfo holds and the view has been inflated.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView;

                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                        textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));

                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The saved scroll is applied in a posted runnable so it happens after
                            // the text is laid out; only the description section triggers it.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }

                break;
            }

            case 3: {
                // Live streams are fetched with StreamInfoTask unless the uri matches lastHtml, in
                // which case empty info is shown at once. Asset tracks open a descriptor at
                // folder/uri, for example folder f and uri a.mp3 give f/a.mp3, and an empty folder
                // uses the uri alone. Other tracks go to RemoteInfoTask.
                AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            trackInfoItem = item;
                            TrackInfoListener listener = new TrackInfoListener(this, item);
                            StreamInfoTask task = new StreamInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        TrackDetailsCallback callback = new TrackDetailsCallback(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String uri = item.uri;
                                String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614008481_f9c0fefec9/radio_playlist_101";
                                String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null)
                                    handler.post(new TrackDetailsUpdater(this, item));
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no item to describe, TrackInfoErrorRunnable is posted instead.
                    if (handler != null)
                        handler.post(new TrackInfoErrorRunnable(this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 apply the sound for the track stored by requestStoragePermission when the
        // first result is a grant. The pending pair is cleared afterwards for every code,
        // including those passed to the superclass.
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    applyAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }

            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    applyAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }

            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    applyAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react, and they also refresh AdLoader. An EXPANDED status
        // reruns the expansion, and a SAVED status reloads the file with a one-day maximum age.
        if (isExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 1 day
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
        // Marks a configuration change in progress until the next onPause.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key names match those read in onCreate.
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while the dialog shows; otherwise none is
        // stored, and onCreate falls back to 0.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", isExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playlistType = PodcastPreferences.getPlayerType(this);

        // Binds with a START intent and player type 3 unless a binding exists or is in progress.
        if (!audioServiceBound && !bindingAudioService) {
            bindingAudioService = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if it is null, and onStop nulls it after unregistering,
        // so a start after a stop registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Redraws the controls from whatever service state is already known; the connection
        // callback repeats this once the bind completes.
        refreshPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if ((isExpandable) && (!Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.isSavingOrExpanding(this)))
            savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindingAudioService = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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
        // Pending position updates are removed so polling does not continue while the screen is
        // hidden.
        if (elapsedTimeView != null) {
            elapsedTimeView.removeCallbacks(positionUpdater);
        }

        // Cached views are dropped so the next start looks them up again, and the spinner is
        // collapsed.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Decides, against the playlist still held before replacement, whether the service
            // gets the new object: it is skipped when the service is missing or holds a different
            // playlist.
            boolean updateService = true;

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // && binds tighter than ||, so this reads as no service, or a service playlist
                // that exists and differs.
                if ((audioService == null) || (audioService.getPlaylist() != null) && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;

                // The new playlist gets repeat OFF and the shuffle mode read from the old one, is
                // synced into the service, shown and saved back.
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode mode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = mode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackState();

                    if ((audioService != null) && isPlaying() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
                        startBlinking();
                    }
                }

                return;
            }

            // A failed load falls back to expanding from the resource arrays.
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a load, except that nothing is saved here, since the expand request
                // already asked for a save; the spinner is hidden.
                if ((audioService == null) || (audioService.getPlaylist() != null) && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;

                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode mode = getPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1614008481_f9c0fefec9_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = mode;
                    syncServicePlaylist(playlist);
                    refreshList();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
                return;
            }

            // Only ERROR broadcasts reach this branch. Their STATUS extra must name a
            // PlaylistStatus constant, and ERROR_EXPANDING stops the spinner.
            if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008481_f9c0fefec9.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                        } break;

                        default:
                            break;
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Everything is ignored while the service does not hold this playlist.
            if (!isPlaying())
                return;

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant. Preparing and Playing show
                // the pause button and stop the blinking, Stopped resets the position and title,
                // and Paused shows the play button and blinks.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        setPlayPauseVisible(true);
                        stopBlinking();

                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setElapsedText("0:00");
                    } break;

                    case Stopped: {
                        resetPosition();
                        setPlayPauseVisible(false);
                        stopBlinking();

                        // The title is cleared on stop unless it already shows the no_track
                        // placeholder.
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                            setTrackTitle("");
                    } break;

                    case Playing: {
                        refreshPlaybackState();
                        setPlayPauseVisible(true);
                        stopBlinking();
                    } break;

                    case Paused: {
                        setPlayPauseVisible(false);
                        startBlinking();
                    } break;

                    default:
                        break;
                }

                // The list rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setElapsedText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setElapsedText(TimeFormatter.format(position));
                }

                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no_track placeholder. While the service is stopped, any
                // other text is blanked unless the title is unset or already reads no_track.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                        text = "";
                }

                setTrackTitle(text);
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                // An error message replaces the title; a missing message leaves the title
                // unchanged.
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Runs a background pass over the playlist and reports through its Boolean result whether any
     * cache entry changed. onPostExecute redraws the list only in that case and not after
     * cancellation. doInBackground reads the activity's playlist and services from a worker
     * thread.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1614008481_f9c0fefec9 activity;

        // Reconciles the cache states of the playlist items with the files on disk and the player state.
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;

            if ((currentPlaylist != null) && (activity.cacheService != null)) {
                boolean storageEnabled = CacheSettings.isCacheEnabled();
                boolean resumeQueued = CacheSettings.isAutoDownloadEnabled();

                // With a service, each entry goes through three checks. The downloaded flag is
                // dropped when storage is off or the file is gone, and a DOWNLOADED state without
                // the flag becomes downloaded or NONE depending on the file. Queued downloads
                // resume when auto-download is on, and PLAYING or STREAMING marks on tracks other
                // than the current one become STOPPED. Example: an entry flagged downloaded whose
                // file was deleted is unflagged, and changed becomes true.
                if (activity.audioService != null) {
                    boolean playlistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another playlist, playlistPlaying is false, so the
                    // current-track block below is skipped for every row.
                    AudioItem currentItem = playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    changed = false;
                    // The loop stops early on cancellation and returns what it found so far.
                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean currentTrack = item.isSameAs(currentItem);

                            if (activity.cacheService.contains(fromUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(fromUri);
                                if (cacheItem.downloaded) {
                                    if (!(storageEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setDownloaded(fromUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(fromUri, true);
                                    } else {
                                        activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                if (resumeQueued && (state == CacheItem.CacheState.QUEUED)) {
                                    if ((item.isDownloadable()) && (!item.type.isLiveStream())) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && ((!playlistPlaying) || (!currentTrack))) {
                                    activity.cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track takes STREAMING, PLAYING or PAUSED from
                            // the player; a track that is neither playing nor paused keeps its
                            // state.
                            if ((playlistPlaying) && (currentTrack)) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setState(fromUri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the file checks run, and entries that need no change
                    // skip the changed mark through continue.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;

                            if (activity.cacheService.contains(fromUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(fromUri);

                                if (cacheItem.downloaded) {
                                    if (storageEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(fromUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(fromUri, true);
                                    } else {
                                        activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
