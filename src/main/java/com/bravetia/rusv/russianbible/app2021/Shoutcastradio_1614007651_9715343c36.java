/*
 * Runs a radio-style audio screen that shows a playlist in a RecyclerView and sends play, pause,
 * stop, previous and next commands to a bound AudioService as start intents. Loading, saving and
 * expanding the playlist happen in a separate playlist manager service, which receives its
 * playlist through a static setter and answers with local broadcasts; PlaylistManagerReceiver then
 * installs the result, syncs it with the audio service and rebuilds the adapter.
 * AudioServiceReceiver copies the service's state, position and now-playing text into the control
 * bar, and progressUpdater polls the position once a second while playback runs. onStart binds the
 * service and registers the receivers, and onStop undoes both, so updates reach the views only
 * while the screen is started. Row context menus add a track info dialog fed by background
 * lookups, sharing, setting a track as a system sound behind two permission steps, and cache
 * download or delete actions.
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

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the control buttons and as the adapter's track click and context
 * menu listener, so row taps and long presses come back here carrying a row position.
 */
public class Shoutcastradio_1614007651_9715343c36 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    // For our ad controller
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

    private static boolean initialized = true;

    /**
     * Last background colour applied to the music_controls bar by applyToolbarColors; a -1
     * argument there leaves both this field and the bar unchanged.
     */
    private int controlsBackgroundColor;
    /**
     * Foreground tint for the play, pause and stop icons and for the title and time labels.
     * applyToolbarColor overwrites it, and toolbarAccentColor starts as a copy of it before a
     * theme may replace it with a derived secondary colour.
     */
    private int toolbarColor = 0xDFFFFFFF,
                toolbarAccentColor = 0xDFFFFFFF;

    /**
     * Feature switches for the row context menu and action bar: the ringtone, notification and
     * alarm entries appear only when their flag is set, which none is here, while sharing is
     * offered both per row and as an always-shown action. needRefreshAction keeps the refresh item
     * in the options menu; autoPlayPending asks setupPlaylistAdapter or the service connection to
     * start track 0.
     */
    private boolean ringtoneEnabled = false,
                    notificationEnabled = false,
                    alarmEnabled = false,
                    shareEnabled = true,
                    shareMenuShown = true,
                    needRefreshAction,
                    playlistExpandable,
                    autoPlayPending;

    /**
     * Obtained in onCreate and used by onStart and onStop to register and unregister the
     * receivers, so it must exist before onStart runs; broadcasts sent through it stay inside the
     * app process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Flipped on every timeBlinker tick so the time label alternates between visible and invisible
     * while playback is paused.
     */
    private boolean labelVisible = false;

    /**
     * Refresh action whose expanded action view serves as the busy indicator; null before the menu
     * is created or when onCreateOptionsMenu removed the refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to start the refresh animation that arrived before the menu existed;
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean progressWhenReady;

    /**
     * Receivers are non-null only between onStart and onStop; the null checks in onStart prevent
     * registering the same receiver twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Playlist shown in the list. When the service already holds the same playlist, this field is
     * replaced by the service's object, so changes to it then also change what the service plays.
     */
    private Playlist playlist;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; most playback actions do
     * nothing while it is null.
     */
    private AudioService audioService;
    private PlaylistLoader audioCacheBinding;
    /**
     * serviceBound turns true only once onServiceConnected runs, while bindRequested is set the
     * moment bindService is called; together they keep onStart and playTrack from binding again
     * while a bind is still pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Cache service reached through cacheServiceConnection; while it is null, the download and
     * delete actions fall back to sending start intents to AudioCacheService.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;

    /**
     * Created during field initialization, which runs on the thread constructing the activity, so
     * posted runnables execute on the main thread; dialog work from lookup callbacks goes through
     * it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Contents of the track info dialog: filled by startTrackInfoLoad, read by onPrepareDialog and
     * saved in onSaveInstanceState so the dialog can be refilled after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog shows; non-null means a lookup is
     * in flight, and it is saved so onPrepareDialog starts the lookup again after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running background lookup, kept so cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri checked by isHtmlChanged: a live stream whose uri equals this value skips the network
     * lookup and gets empty stream info. Being volatile, a write from another thread is visible to
     * the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is open; cleared by its button or by cancelling, saved
     * across recreation, and read by onCreate when choosing the playlist's maximum age.
     */
    boolean showingTrackInfo;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads the
     * scroll offset from it.
     */
    private View trackInfoView;

    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    //// UI
    protected RecyclerView recyclerView;
    /**
     * Its first completely visible row is stored as listIndex by saveListPosition and scrolled
     * back to by restoreListPosition.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Sound type and row index held while a permission dialog or the system write-settings screen
     * is open; -1 means nothing is pending, and each exit path of the permission flow resets both.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * Last text passed to setTrackTitle; compared with the no_track string to decide whether a
     * stop clears the title, and saved across recreation.
     */
    private String statusText;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so repeated mode changes replace the visible text instead of
     * queueing several toasts.
     */
    private Toast statusToast = null;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent. It is read only
     * when there is no saved state, so recreation does not restart playback, and it is reset to -1
     * once used.
     */
    private int autoPlayTrack = -1;
    /**
     * Looked up lazily by findViewById and cached; onCreate attaches this activity as their click
     * listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Index passed to TrackLabels for the fallback share text; -1 until onCreate picks the
     * default.
     */
    int iconIndex = -1;
    /**
     * Update the playback state to reflect what's happening in the service
     */
    private void refreshPlaybackState() {
        // Does nothing unless the service is bound and playing this playlist, so another screen's
        // playback never shows in these controls.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // Only rewrites the title when no title view is cached; playTrack and onStop clear
                // trackTitleView to force this refresh.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // A position of -1 means the service has none, shown as 0:00.
                int position = audioService.getCurrentPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing before posting keeps at most one pending progressUpdater on this
                    // view, so repeated refreshes do not multiply the one-second ticks.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            // Button visibility is refreshed even without a current track, from the service's
            // playing flag.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Handles the audio service's local broadcasts and mirrors them into the control bar;
     * registered in onStart and unregistered in onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored while the service is unbound or plays some other
            // playlist.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String extra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to be an exact PlaybackState name; null or an
                // unknown name throws.
                switch (AudioService.PlaybackState.valueOf(extra)) {
                    case Playing:
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        // Stops the pause blink and forces the label visible, since the blinker
                        // may have left it invisible mid-cycle.
                        if (timeBlinker != null && currentTimeView != null) {
                            timeBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Stopped:
                        // onStop clears the seek bar reference, so it is looked up again here
                        // before being reset to zero.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);

                        if (timeBlinker != null && currentTimeView != null) {
                            timeBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Clears the title only when it shows something other than the no_track
                        // text, so that placeholder survives a stop.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        // Paused blinks the time label through timeBlinker until a Playing,
                        // Stopped or Preparing broadcast stops it.
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                        break;

                    // While preparing, the pause button is already shown and the time reads 0:00,
                    // so the controls look as if playback has begun.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        if (timeBlinker != null && currentTimeView != null) {
                            timeBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        break;
                }

                // Rows redraw after every state change so each row can reflect the service's new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // The position goes to the seek bar and, formatted by TimeFormatter, to the time
                // label; with no seek bar only the label changes.
                if (seekBar != null) {
                    int extra = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(extra);
                    setTimeText(TimeFormatter.format(extra));
                } else {
                    int extra = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(extra));
                }

            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String extra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. While the service is
                // stopped and the title shows anything but no_track, the new text is replaced by
                // an empty title, matching the Stopped handling above.
                if (extra == null || extra.length() == 0) {
                    extra = getString(R.string.no_track);

                } else if (audioService != null) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track)))
                    {
                        extra = "";
                    }
                }

                setTrackTitle(extra);

            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                // An error message replaces the track title; a broadcast without a message leaves
                // the title as it was.
                if (extra != null) {
                    setTrackTitle(extra);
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
     * Asks the playlist manager to save the current playlist.
     */
    private void savePlaylist() {
        // The playlist travels through the manager's static setLoadedPlaylist rather than the
        // intent, which carries only the SAVE action and the JSON file name; the setter is called
        // before startService.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.action.SAVE",
                                   null, this,
                                   Shoutcastradio_1614007651_9715343c36_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614007651_9715343c36_playlist.json");
        Shoutcastradio_1614007651_9715343c36_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the "listening to" text for the given item.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)"; with a
        // shareable uri, a space and the uri follow. Without a title the uri alone is used, and a
        // null item yields an empty string before formatting.
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                text = title;
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses appear only when at least one of album, artist and year is
                // non-empty; the parts are joined with ", " in that fixed order, so artist and
                // year alone give "(B, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;

                        }

                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            text += artist;
                            if (hasYear) {
                                text += ", " + year;
                            }
                        } else if (hasYear) {
                            text += year;
                        }
                    }

                    text += ")";
                }

                // The uri is appended only for items that report a shareable uri, separated by a
                // space from any title text.
                if (audioItem.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += audioItem.uri;
                }

            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;

                } else {
                    text = "";
                }
            }
        }

        // The result is always passed through the listening_to format, including the empty-string
        // case.
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Asks the playlist manager to load the saved playlist if it is not older than the given age.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Asks for the saved JSON only if it is younger than maxAgeMillis; the reply comes back as
        // PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call
        // expandPlaylist. onCreate passes one day, or 0 while the info dialog is shown or pending.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.action.LOAD",
                                   null, this,
                                   Shoutcastradio_1614007651_9715343c36_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614007651_9715343c36_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Clearing trackInfoTask and pendingTrackInfoItem first marks the lookup finished, so a later
     * save or progress-dialog cancel does not act on it again.
     */
    private void startTrackInfoLoad(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (uiHandler != null) {
            // All field and dialog work is posted to uiHandler so it runs on the main thread
            // whichever thread delivered the result.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog drops the managed progress dialog, so it is not restored with
                    // the activity and the next showDialog builds it anew.
                    removeDialog(DIALOG_PROGRESS);

                    // The comparison with ShoutcastInfo.empty() is by identity, so only that exact
                    // object counts as no data; a null argument is treated the same way.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        String newLine = System.getProperty("line.separator");

                        // Example: item title "Radio One" and song title "Artist - Song" give
                        // "Radio One", a blank line, then "Artist - Song".
                        if (shoutcastInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine + shoutcastInfo.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Builds five lines: online or offline from streamStatus, where any
                        // nonzero value means online, then current and unique listeners, peak
                        // listeners, maximum listeners and bitrate, each formatted by its string
                        // resource.
                        trackInfoShoutcast =
                            getString(shoutcastInfo.streamStatus != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + newLine
                                + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners)
                                + newLine
                                + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners)
                                + newLine
                                + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners)
                                + newLine
                                + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate)
                                ;

                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always blanked here, so onPrepareDialog hides
                    // those sections for items handled by this method.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // The flag is set before showDialog so onPrepareDialog fills the view.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isHtmlChanged(item.uri);
                }
            });
        }
    }

    /**
     * Static entry point that takes the activity explicitly, letting callback objects hand stream
     * info back to a specific instance.
     */
    static void showStreamInfo(Shoutcastradio_1614007651_9715343c36 activity, AudioItem item, ShoutcastInfo shoutcastInfo) {
        activity.startTrackInfoLoad(item, shoutcastInfo);
    }

    /**
     * Shared preferences for audio player settings.
     */
    private SharedPreferences getPrefs() {
        // A fixed-name preferences file holding PLAYLIST_MODE and REPEAT_MODE; it is separate from
        // the getPreferences store that saveListPosition uses for the scroll position.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Helper method to set player state
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Sets the mode on both the local playlist and the service's playlist, because the two can
        // be different objects, then stores its name as PLAYLIST_MODE.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist temp = (audioService != null)
                            ? audioService.getPlaylist()
                            : null;
        if (temp != null) {
            temp.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        }

        // Options-menu changes pass null and show no toast; the shuffle button passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Helper method to set player state
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // Unlike shuffle, the service receives the repeat mode through its own setter rather than
        // by writing its playlist's field.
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
                // Stored by enum name as REPEAT_MODE in the same preferences file as the shuffle
                // mode.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Builds and shows a simple message dialog for the permission flows; cancelling by back or
     * outside touch goes to onCancelListener.
     */
    private void showMessageDialog(String message,
                                   DialogInterface.OnClickListener onOkListener,
                                   DialogInterface.OnCancelListener onCancelListener)
    {
        // The same click listener is passed to both builder calls a and b, so the listeners given
        // by callers switch on the which argument.
        AlertDialog.Builder dialogBuilder =
            new AlertDialog.Builder(this)
                .setMessage(message)
                .a(onOkListener)
                .b(onOkListener)
                .setOnCancelListener(onCancelListener);

        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Update play/pause button visibilities
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Playing counts only when the service plays this playlist, so the play button shows while
        // some other playlist is playing.
        isPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            // Exactly one of play and pause is visible whenever both views exist.
            playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true if the cached file for the given name exists on disk.
     */
    private boolean cachedFileExists(String fileName) {
        // Returns false for a missing cache service or a null or empty name before touching the
        // file system.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean isHtmlChanged(String uri) {
        // True for any non-null uri other than lastBadHtml; a null uri returns false, so such a
        // stream takes the empty-info path in onPrepareDialog.
        return uri != null && !uri.equals(lastBadHtml);
    }

    ////

    /**
     * Convenience method requests needed permission(s)
     *
     * @param requestType SOUND_TYPE_RINGTONE, etc.
     * @param item        index of the item we're working on
     */
    private void requestRingtonePermission(final int requestType, final int item) {
        // Stored first because the answer arrives later in onRequestPermissionsResult, which reads
        // pendingItemIndex to know which row to use.
        pendingRingtoneType = requestType;
        pendingItemIndex = item;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Three outcomes: if storage write is already granted the sound is set at once; if a
        // rationale is due, an explanation dialog comes first; otherwise the system prompt appears
        // directly. The sound type doubles as the request code, which is how
        // onRequestPermissionsResult maps the answer back.
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog's positive button issues the same request; any other button or
            // a cancel clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showMessageDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Uses pendingRingtoneType as the request code, which holds
                                    // the same value as requestType here.
                                    ActivityCompat.requestPermissions(Shoutcastradio_1614007651_9715343c36.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRingtoneType);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRingtoneType = -1;
                                    pendingItemIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRingtoneType = -1;
                            pendingItemIndex = -1;
                        }
                    });

            } else {
                // Request the permission. The result will be received in onRequestPermissionsResult().
                ActivityCompat.requestPermissions(this, new String[] { permission }, requestType);
            }

        } else {
            // Maps menu sound types to ringtone types: 1 to 1, 2 to 2, and 3 to 4, e.g.
            // SOUND_TYPE_ALARM (3) becomes RINGTONE_TYPE_ALARM (4); other values do nothing.
            switch (requestType) {
                case SOUND_TYPE_RINGTONE:
                    setAsSound(item, RINGTONE_TYPE_RINGTONE);
                    break;

                case SOUND_TYPE_NOTIFICATION:
                    setAsSound(item, RINGTONE_TYPE_NOTIFICATION);
                    break;

                case SOUND_TYPE_ALARM:
                    setAsSound(item, RINGTONE_TYPE_ALARM);
                    break;

                default:
                    break;
            }

            // The granted path finishes synchronously, so pending state is cleared right away.
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created once with empty text and reused; null or empty messages are ignored
            // entirely.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private void applyToolbarColor(int color) {
        // Opaque white 0xFFFFFFFF means "use the theme": the toolbar_theme foreground colour is
        // taken instead. If that attribute does not resolve, toolbarColor keeps its previous
        // value, initially 0xDFFFFFFF.
        if (color == 0xFFFFFFFF) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                toolbarColor = color;
            }

        } else {
            toolbarColor = color;
        }

        // The accent starts equal to the foreground and is replaced by the theme's secondary
        // colour, derived from toolbarColor, when toolbar_theme resolves.
        toolbarAccentColor = toolbarColor;

        int accentTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (accentTheme != 0) {
            toolbarAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, accentTheme), toolbarColor);
        }

        // SRC_IN keeps each icon's shape but paints it entirely in toolbarColor.
        ImageView button;
        button = (ImageView)findViewById(R.id.play);
        if (button != null) {
                button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.pause);
        if (button != null) {
                button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView;
        textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) { textView.setTextColor(toolbarColor); }
            textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) { textView.setTextColor(toolbarColor); }
            button = (ImageView)findViewById(R.id.stop);
        if (button != null) {
                button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Convenience method requests needed permission(s)
     *
     * @param requestType SOUND_TYPE_RINGTONE, etc.
     * @param item        index of the item we're working on
     */
    private void requestWriteSettingsPermission(final int requestType, final int item) {
        // Stores the pending request, then explains why system settings access is needed; the
        // positive button opens the system write-settings screen for this package.
        pendingRingtoneType = requestType;
        pendingItemIndex = item;
        showMessageDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The result returns to onActivityResult with REQUEST_WRITE_SETTINGS,
                            // which continues with requestRingtonePermission if access was
                            // granted.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            // Any other button or a cancel drops the pending request.
                            pendingRingtoneType = -1;
                            pendingItemIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
            });
    }

    private void setTimeText(String text) {
        // The time view is looked up lazily because onStop does not keep it current and the
        // controls may inflate after the first call.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void playTrack(int trackIndex) {
        // The local current index is set even if nothing ends up playing.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = null;

        // The adapter lookup only confirms that the position maps to an item; without an item or a
        // bound service nothing is started.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(trackIndex);
        }

        if (item != null) {
            if (audioService != null) {
                // The whole playlist is handed to the service before the play intent, so
                // TRACK_INDEX refers to this list; player type 3 matches every other play path
                // here.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(),
                                           null, this,
                                           audioService.getClass());
                // startService delivers the play command; the binding below only keeps the
                // activity attached.
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);

                startService(intent);

                // Clearing the cached title view makes refreshPlaybackState rewrite the
                // now-playing text.
                trackTitleView = null;

                // When not yet bound, binds with the same intent; onServiceConnected then
                // refreshes the controls. When bound, the refresh happens at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);

                } else {
                    refreshPlaybackState();
                }
            }
        }
    }

    /**
     * Asks SetRingtoneService to set the given playlist item as a sound.
     *
     * @param index  index of the item we're working on
     * @param sound  RINGTONE_TYPE_RINGTONE, etc.
     */
    private void setAsSound(int index, int sound) {
        // Checks in order: storage mounted, playlist present, valid index, not a live stream, and
        // for ringtones a device with telephony. Each failure shows a long toast; only when all
        // pass does SetRingtoneService start with the item, asset folder and ringtone type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = (playlist.isValidIndex(index))
                                            ? playlist.getItem(index)
                                            : null;
                if (audioItem != null) {
                    // Live-stream items are refused with a toast naming the sound type through
                    // getSoundTypeName.
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream, getSoundTypeName(sound)),
                                       Toast.LENGTH_LONG).show();

                    /// Can't set ringtones on devices without telephony.
                    } else if (!hasPhone() && sound == RINGTONE_TYPE_RINGTONE) {
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();

                    } else {
                        // Invalid indexes never reach this point, because the item is null for
                        // them and the error toast below is shown.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", sound);
                        startService(intent);
                    }

                /// Shouldn't get here but just in case.
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        /// External storage is not mounted.
        } else {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(sound)),
                           Toast.LENGTH_LONG).show();
        }
    }

    private void setTrackTitle(String text) {
        // The text is stored even when the view is missing, so it can still be saved and restored.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private String getSoundTypeName(int type) {
        int rsrcId;

        // Takes ringtone types (1, 2, 4), not menu sound types; e.g. SOUND_TYPE_ALARM (3) would
        // hit the default branch.
        switch (type) {
            case RINGTONE_TYPE_RINGTONE:
                rsrcId = R.string.ringtone;
                break;

            case RINGTONE_TYPE_NOTIFICATION:
                rsrcId = R.string.notification_sound;
                break;

            case RINGTONE_TYPE_ALARM:
                rsrcId = R.string.alarm_sound;
                break;

            default:
                // Any value other than the three ringtone types throws IllegalArgumentException.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(rsrcId);
    }

    private static String getEventName() {
        // With SECTION_NAME "Radio" this yields "radio_event".
        return SECTION_NAME.toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to expand the playlist from the bundled resources.
     */
    private void expandPlaylist() {
        // Seeds the manager with a playlist carrying only this screen's settings, then passes the
        // four parallel resource arrays of files, titles, descriptions and track types for it to
        // build items from.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.action.EXPAND",
                                   null, getApplicationContext(),
                                   Shoutcastradio_1614007651_9715343c36_PlaylistManager.class);
        // Same settings as the resource-built playlist in onCreate: asset folder SOURCE_KEY,
        // automatic source, current shuffle mode, repeat OFF and this class as owner.
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.assetFolder = SOURCE_KEY;
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClassName = getClass().getName();
        Shoutcastradio_1614007651_9715343c36_PlaylistManager.setLoadedPlaylist(playlistBuilder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Shoutcastradio_1614007651_9715343c36_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Shoutcastradio_1614007651_9715343c36_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Shoutcastradio_1614007651_9715343c36_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Shoutcastradio_1614007651_9715343c36_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1614007651_9715343c36_playlist.json");
        // The manager is told to save after expanding; its reply arrives as PLAYLIST_EXPANDED or
        // ERROR, both of which stop the refresh animation started below.
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void setupPlaylistAdapter() {
        // Returns early before onCreate sets up the RecyclerView.
        if (recyclerView == null) {
            return;
        }

        // The adapter is created once; later calls only swap its playlist, keeping the existing
        // adapter and listeners.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614007651_9715343c36));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restores the saved scroll position each time the list data is set.
        restoreListPosition();

        // Autoplay needs both a playlist and a bound service; if either is missing, autoPlayTrack
        // stays set and onServiceConnected serves it later.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean inSync = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads "stopped, or paused on another
                // playlist": a service already playing keeps its track, and a paused service on
                // this playlist stays paused.
                if (audioService.isStopped() || audioService.isPaused() && !inSync) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without an explicit track, track 0 starts only when autoPlayPending is set; the
                // early return leaves the flag as it is.
                if (!autoPlayPending) {
                    return;
                }
                boolean inSync = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !inSync) {
                    playTrack(0);
                }
            }
            // The pending flag is cleared once a playlist and service were both present, whether
            // or not playback started.
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        // Falls back in order: the local playlist's mode, then the service's, then SEQUENTIAL.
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

    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Reads listIndex from this activity's own preferences, default 0, the store
            // saveListPosition writes.
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, e.g.
            // an empty list; that case is stored as 0.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        // The playlist's playback state and current index are written alongside
                        // the scroll position, by enum name and index.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns true if the audio service is using this activity's playlist.
     */
    private boolean isPlayingThisPlaylist() {
        // False whenever the service is unbound or no playlist exists yet.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 no runtime grant is needed to write system settings, so it returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track where possible.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Called right after the field is set to the new playlist, so "playlist" and newPlaylist
        // are the same object below.
        if (audioService != null && newPlaylist != null) {
            Playlist temp = audioService.getPlaylist();

            if (temp != null) {
                // Called before the comparisons below, which depend on Playlist being initialized.
                Playlist.ensureInitialized();
                // If the service's list equals the new one, no index work is needed. If it is
                // neither equal nor the same playlist, the service is playing some other list and
                // is left untouched.
                if (!temp.isEqualTo(playlist)) {
                    if (!temp.isSameAs(newPlaylist)) {
                        return;
                    }

                    // Keeps the service on its track: the service list's index is used if it still
                    // points at the current item; otherwise the current item is searched in the
                    // new list, first as an item, then by uri. An index of -1 leaves the new
                    // list's index unchanged.
                    int index = temp.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(temp.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Playback state is copied whenever the service had a playlist, including the
                // equal case.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            // Reached when the service had no playlist or an equal or same one; the service then
            // switches to the new object.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Binds this screen to the audio service and decides, on connect, whose playlist object both
     * sides use.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder iBinder) {
            // The service is read from the binder's serviceReference; later steps still check
            // audioService for null.
            audioService = (AudioService)((ServiceBinder)iBinder).serviceReference.get();
            serviceBound = true;
            refreshPlaybackState();

            if (audioService != null) {
                // If the service is paused on this playlist, the time label starts blinking right
                // away.
                if (isPlayingThisPlaylist()) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        // Start blink
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                    }
                }
            }

            // A service with no or an empty playlist gets ours; a service holding the same
            // playlist keeps its object and this screen adopts it; a service playing another list
            // keeps it, and ours stays separate.
            if (playlist != null && audioService != null) {
                Playlist serviceTemp = audioService.getPlaylist();
                if (serviceTemp == null || serviceTemp.size() == 0) {
                    // The service has no playlist yet, so give it ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                } else if (playlist.isSameAs(serviceTemp)) {
                    // The service already has our playlist, so use its copy.
                    playlist = serviceTemp;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    // The adapter is pointed at the service's object so rows reflect the service's
                    // current index.
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceTemp);
                    }
                }

                // Serves autoplay requests whose bind finished after onCreate; an explicit track
                // index wins over autoPlayPending's track 0. Unlike setupPlaylistAdapter, this
                // path does not check whether the service is already playing.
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
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder iBinder) {
            // Marks the cache as bound and reads the service from the binder in the same way as
            // the audio connection.
            audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceReference.get();
            cacheBound = true;
            // Sets the service's current name to audio_cache.dat, then calls mergeAndLoad with
            // this screen's own cache file.
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614007651_9715343c36_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag and the loader reference on disconnect.
            cacheBound = false;
            audioCacheBinding = null;
        }
    };

    // Blinks the current time while paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips visibility; the Playing, Stopped and Preparing handlers stop the
            // blinker and force VISIBLE so the label is not left hidden.
            if (currentTimeView != null) {
                currentTimeView.setVisibility((labelVisible) ? View.VISIBLE : View.INVISIBLE);
                labelVisible = !labelVisible;
            }
        }
    });

    /**
     * Convenience method returns true if the device supports telephony.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports a device
        // without telephony.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startRefreshAnimation() {
        // When the menu does not exist yet, the request is stored in progressWhenReady for
        // onCreateOptionsMenu to replay.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        // Collapsing the action view ends the indicator; the stored request is cleared either way.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressWhenReady = false;
    }

    /**
     * Polls the service position once a second and mirrors it to the seek bar and time label.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Reschedules itself only while the service reports playing, so the loop ends by
            // itself after pause or stop; onStop also removes it from currentTimeView.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));

                    } else {
                        // A position of -1 is passed to the seek bar unchanged while the label
                        // shows 0:00.
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    // With a seek bar it reposts on the seek bar; the branch below reposts on
                    // currentTimeView instead.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }

                } else {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // This branch calls currentTimeView directly, so it relies on the time
                        // view having been found.
                        currentTimeView.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    // LocalBroadcastManager message receiver and handler
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Playlist temp;

            String action = intent.getAction();
            // ourPlaylistPlaying is computed before the field is replaced, so it compares the
            // service with the old playlist; a service with no playlist counts as ours.
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service is using our playlist.
                boolean ourPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null
                                                                      || audioService.getPlaylist().isSameAs(playlist));

                // Apply default player state
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // getShuffleMode still sees the old playlist here, so the previous shuffle choice
                // carries over to the loaded list, while repeat is reset to OFF.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager hands the loaded playlist back through its static getter; a null
                // result leaves everything as it was.
                temp = Shoutcastradio_1614007651_9715343c36_PlaylistManager.getLoadedPlaylist();

                // If no playlist, nothing to do
                if (temp != null) {
                    // Set new playlist as current playlist with defaults.
                    playlist = temp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Sync runs before the adapter is rebuilt so the new list already carries the
                    // service's current index and state.
                    syncServicePlaylist(playlist);

                    setupPlaylistAdapter();
                    // A loaded playlist is saved straight away; the expanded path below relies on
                    // the manager's SAVE_AFTER_EXPANDING instead.
                    savePlaylist();

                    // When the old list was ours, the new object is pushed to the service even if
                    // syncServicePlaylist left the service untouched.
                    if (ourPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Controls are refreshed, and a paused service on this list restarts the
                    // blink.
                    refreshPlaybackState();

                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                // Start blink
                                if (timeBlinker != null) {
                                    timeBlinker.start();
                                }
                            }
                        }
                    }
                }

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist: rebuild it from the resource arrays.
                expandPlaylist();

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Whether the service is using our playlist.
                boolean ourPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null
                                                                      || audioService.getPlaylist().isSameAs(playlist));
                // Apply default player state
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // As in the loaded branch, shuffle carries over from the previous playlist and
                // repeat resets to OFF.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                temp = Shoutcastradio_1614007651_9715343c36_PlaylistManager.getLoadedPlaylist();

                // If no playlist, nothing to do
                if (temp != null) {
                    // Set new playlist as current playlist with defaults.
                    playlist = temp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Unlike the loaded branch, no save and no playback refresh follow here.
                    syncServicePlaylist(playlist);

                    setupPlaylistAdapter();

                    if (ourPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The refresh animation stops whether or not a playlist came back.
                stopRefreshAnimation();

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    // valueOf throws for an unknown status name; only ERROR_EXPANDING has an
                    // effect, stopping the refresh animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
                    switch (status) {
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
     * Registered between onStart and onStop for the ringtone service's RINGTONE_SET and ERROR
     * broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    ////

    @Override
    public final void onTrackClick(int position) {
        // Negative positions are ignored.
        if (position < 0) return;

        playTrack(position);

        getEventName();
        getString(SECTION_TITLE);
    }

    @Override
    protected final void applyToolbarColors(int backgroundColor, int foregroundColor) {
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white, and here means leave the background
        // unchanged.
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }

        // The foreground goes through applyToolbarColor, where 0xFFFFFFFF selects the theme
        // colour.
        applyToolbarColor(foregroundColor);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int position) {
        // Items use the group id for the action and the item id for the row position, which
        // onContextItemSelected decodes; e.g. sharing row 5 adds group SHARE (4) with id 5.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                // The track info entry is added only when the row's item exists.
                contextMenu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry additionally needs telephony, matching the check in setAsSound.
            if (ringtoneEnabled && hasPhone()) {
                contextMenu.add(SOUND_TYPE_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(SOUND_TYPE_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(SOUND_TYPE_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            // Sharing is offered for any valid row while shareEnabled is set.
            if (shareEnabled) {
                contextMenu.add(SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        // Activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return SECTION_NAME;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(SECTION_TITLE);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads show only when the static helper enables them for this activity under the key
        // "none".
        return adController.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // Sets the audio_main layout as the screen's content.
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // Runs the base ad loading first, then loads a banner into contentAdLayout; onCreate also
        // loads one there directly.
        super.loadAds();
        LinearLayout adFrame = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adFrame);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User granted manage write permission and came back to us. Go get needed permission(s).
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // Back from the system write-settings screen: if access is now granted and a request
            // is pending, it moves on to the storage permission step.
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    requestRingtonePermission(pendingRingtoneType, pendingItemIndex);
                }

            } else {
                // Without access, the pending sound request is dropped.
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }

        // The base class still receives every result, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; unknown ids do nothing.
        if (v != null) {
            int id = v.getId();
            // Play does nothing until the service is bound.
            if (id == R.id.play) {
                if (audioService != null) {
                    // Hands the playlist over and restarts at the playlist's current index, or
                    // index 0 with no playlist, sending player type 3.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(),
                                               null, this,
                                               audioService.getClass());
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", (playlist != null
                                                                                   ? playlist.getCurrentIndex()
                                                                                   : 0))
                          .putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getString(SECTION_TITLE);
                }

            } else if (id == R.id.pause) {
                // Pause and stop send the service's own actions without checking whose playlist it
                // plays.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                                               null, this,
                                               audioService.getClass());
                    startService(intent);
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null, this,
                                               audioService.getClass());
                    startService(intent);
                }

            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it plays this list; otherwise
                // they only move the local current index and redraw, without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                                            null, this,
                                            audioService.getClass()));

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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                                            null, this,
                                            audioService.getClass()));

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
                // Toggles between SEQUENTIAL and SHUFFLE based on getShuffleMode and shows the
                // matching toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat) {
                // Reads the local playlist's repeat mode, or OFF when there is none.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id holds the row position set in onCreateTrackContextMenu; -1 is passed to the
        // superclass.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        // The group id selects the action; group values must differ, since they share one switch.
        int group = menuItem.getGroupId();

        switch (group) {
            case MENU_GROUP_TRACK_INFO:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        // Only stores the item and opens the progress dialog; onPrepareDialog then
                        // starts the lookup for it.
                        pendingTrackInfoItem = audioItem;
                        showDialog(Shoutcastradio_1614007651_9715343c36.DIALOG_PROGRESS);
                    }
                }
                break;

            case SHARE:
                // Builds a plain-text ACTION_SEND intent from the row's item; with no item or no
                // playlist a toast is shown and nothing starts.
                if (shareEnabled) {
                    Intent intent;
                    Context context = this;

                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);

                        if (audioItem != null) {
                            String currentTrackText = buildNowPlayingText(audioItem);
                            // If the built text is empty, the label chosen by iconIndex is used
                            // instead.
                            if (currentTrackText.length() == 0) {
                                currentTrackText = getString(R.string.listening_to, TrackLabels.getLabel(context, iconIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, currentTrackText);

                        } else {
                            intent = null;
                            Toast.makeText(context, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        intent = null;
                        Toast.makeText(context, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case SOUND_TYPE_RINGTONE:
                if (ringtoneEnabled) {
                    // On API 23 and later, access to system settings is requested first; the
                    // storage permission step follows from onActivityResult, or directly when
                    // access already exists.
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(SOUND_TYPE_RINGTONE, position);

                    } else {
                        requestRingtonePermission(SOUND_TYPE_RINGTONE, position);
                    }
                }
                break;

            case SOUND_TYPE_NOTIFICATION:
                if (notificationEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(SOUND_TYPE_NOTIFICATION, position);

                    } else {
                        requestRingtonePermission(SOUND_TYPE_NOTIFICATION, position);
                    }
                }
                break;

            case SOUND_TYPE_ALARM:
                if (alarmEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(SOUND_TYPE_ALARM, position);

                    } else {
                        requestRingtonePermission(SOUND_TYPE_ALARM, position);
                    }
                }
                break;

            case DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Only downloadable items that are not live streams are downloaded.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // A bound cache service downloads directly; otherwise AudioCacheService is
                        // started with a DOWNLOAD intent and AUTOPLAY set to false.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                                       null, getApplicationContext(),
                                                       AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri)
                                  .putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case PAUSE:
                // Pause and stop apply only to the row that is current in the playlist the service
                // is playing.
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(),
                                               null, this,
                                               audioService.getClass());
                    startService(intent);
                }
                break;

            case STOP:
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getStopAction(),
                                               null, this,
                                               audioService.getClass());
                    startService(intent);
                }
                break;

            case PLAY:
            case REPLAY:
                playTrack(position);

                getEventName();
                getString(SECTION_TITLE);
                break;

            case DELETE_CACHE:
                // Needs both the service and a playlist.
                if (audioService != null && playlist != null) {
                    boolean dataChanged = false;

                    // If the row is the current track of the playing list, playback stops before
                    // its cached progress is reset to 0; other rows only have their progress
                    // reset.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            dataChanged = true;
                        }
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            dataChanged = true;
                        }
                    }

                    // The list redraws only if the cache service was available to reset the
                    // progress.
                    if (dataChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The bound cache service deletes directly; otherwise a DELETE start
                        // intent is sent to AudioCacheService.
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                                       null, getApplicationContext(),
                                                       AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            case CANCEL:
                // Cancelling a download needs a bound cache service; otherwise the action does
                // nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Fresh request code for the play PendingIntent; distinct codes keep
                        // PendingIntents with otherwise equal intents from being treated as the
                        // same one.
                        int requestCode = IdGenerator.next();

                        // Final local copy of the field, shadowing it inside this case.
                        final Playlist playlist = this.playlist;

                        String title = audioItem.title;

                        // The play intent names this playlist by id and the manager prefix, so the
                        // service can find the list after the download.
                        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                                   null, this,
                                                   AudioService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position)
                              .putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

                        if (playlist != null) {
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlist.id);
                        }

                        String prefix = Shoutcastradio_1614007651_9715343c36_PlaylistManager.getPrefix();
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", prefix);

                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }

                        // A nested PendingIntent reloads this playlist's JSON and travels inside
                        // the play intent, with its own request code.
                        Intent loadIntent = Shoutcastradio_1614007651_9715343c36_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1614007651_9715343c36_playlist.json");
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                        // Flags 0 leave the PendingIntent's default behaviour unchanged.
                        PendingIntent serviceIntent = PendingIntent.getService(this, requestCode, intent, 0);

                        // A null PendingIntent is reported with a toast and nothing is downloaded.
                        if (serviceIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();

                        } else {
                            // The cache service receives the PendingIntent to start playback once
                            // the download completes; without it, a DOWNLOAD start intent carries
                            // AUTOPLAY true and the same PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, serviceIntent);

                            } else {
                                Intent serviceStartIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                                                       null, getApplicationContext(),
                                                                       AudioCacheService.class);
                                serviceStartIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri)
                                                  .putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true)
                                                  .putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", serviceIntent);
                                startService(serviceStartIntent);
                            }

                            getEventName();
                            getString(SECTION_TITLE);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }

        // Every handled group returns true, even when its checks led to no action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: controls are inflated and wired, the list is set up, saved state
        // restored, and only then is the playlist requested from the manager or built from
        // resources.
        super.onCreate(savedInstanceState);
        // Must be set before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(SECTION_TITLE);

        // Set up player controls view stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The music_controls stub is replaced by the radio_controls layout; NO_ID lets the
        // inflated root keep its own id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            // If inflation yields nothing, the stub is hidden.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control button is looked up and given this activity as its click listener, when
        // present.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Set up the RecyclerView
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout when adapter contents change.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // iconIndex starts as -1, so the default label index is picked on first creation.
        if (iconIndex == -1) {
            iconIndex = TrackLabels.getDefaultIndex(this);
        }

        boolean needTrackInfoTask = false;
        // Restores the info dialog state, the last uri checked by isHtmlChanged, the title and the
        // menu flags after recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            needTrackInfoTask = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);

            // A saved pending item means a lookup was interrupted; the flag below then forces a
            // playlist age of 0.
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingTrackInfoItem != null) {
                needTrackInfoTask = true;
            }

            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            // A restored title is written straight into the view.
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreation does not autoplay again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra(AUTOPLAY_TRACK_EXTRA, -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on every creation; the autoplay paths below depend on autoPlayTrack instead.
        autoPlayPending = false;

        // When the manager is idle, expandable playlists are loaded from the saved JSON with the
        // refresh action enabled, and others are built directly from the resource arrays. When it
        // is busy, only the flags are set and the result arrives by broadcast.
        if (!Shoutcastradio_1614007651_9715343c36_PlaylistManager.isLoadingOrExpanding(this)) {
            // Decides from the track types and files arrays whether the list can be expanded.
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Shoutcastradio_1614007651_9715343c36_track_types,
                                                       R.array.Shoutcastradio_1614007651_9715343c36_track_files);

            // About once a day calculated in milliseconds
            long milliseconds = (!showingTrackInfo && !needTrackInfoTask) ? 86400000L : 0L;

            // 86400000 ms is 24 × 60 × 60 × 1000, one day; 0 is passed while the info dialog is
            // shown or pending.
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(milliseconds);

            } else {
                // Builds the whole list synchronously from the four resource arrays, with the same
                // settings expandPlaylist uses.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = SOURCE_KEY;
                Playlist.PlaylistBuilder playlistBuilder = builder
                    .loadFromResources(this,
                                   R.array.Shoutcastradio_1614007651_9715343c36_track_files,
                                   R.array.Shoutcastradio_1614007651_9715343c36_track_titles,
                                   R.array.Shoutcastradio_1614007651_9715343c36_track_descriptions,
                                   R.array.Shoutcastradio_1614007651_9715343c36_track_types);
                playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistBuilder.shuffleMode = getShuffleMode();
                playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
                playlistBuilder.ownerClassName = getClass().getName();

                // The adapter is set up at once since no broadcast will follow.
                playlist = playlistBuilder.build();
                setupPlaylistAdapter();
            }

        } else {
            // When busy on a fresh start, expandability is computed here; after recreation the
            // saved value is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                                           R.array.Shoutcastradio_1614007651_9715343c36_track_types,
                                                           R.array.Shoutcastradio_1614007651_9715343c36_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion in progress shows the refresh animation, queued until the menu exists.
            if (Shoutcastradio_1614007651_9715343c36_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Control the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads a banner into the content ad container.
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adContainer);

        // Records the default display's rotation.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // 0xFFFFFFFF makes applyToolbarColor take the toolbar theme's foreground colour.
        applyToolbarColor(0xFFFFFFFF);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Indeterminate progress dialog shown while track info is fetched; its start logic
            // lives in onPrepareDialog.
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels the running lookup and drops the pending
                        // item, so it is not restarted later; nothing happens if no task is set.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;

            // The info view is inflated once and kept in trackInfoView; its button and a cancel
            // both clear showingTrackInfo.
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                dialog = dialogBuilder.create();
                break;

            // Any other id is handled by the base class.
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Inflates the radio options menu before adjusting the share and refresh items.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share is forced to always show in the action bar, with the share icon.
        if (shareMenuShown) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }

        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when needRefreshAction is set; a queued animation request
        // is replayed now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }

        } else {
            // Without refresh, the reference is cleared so the animation helpers only record
            // requests.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Returns the result of the base class's createOptionsMenu with the same inflater and
        // menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels the lookup and clears the service reference and pending item before the base
        // teardown.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        // Stops the blinker so it no longer toggles the time label.
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; the rest fall through to super.
        boolean handled = true;

        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;

        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh saves the scroll position first, then rebuilds the playlist from
                // resources.
                saveListPosition();
                expandPlaylist();

                getEventName();
                getString(SECTION_TITLE);
                break;

            case R.id.share:
                Context context = this;
                String currentTrackText = "";
                // With a current service track, shares its now-playing text, unless that is the
                // no_track placeholder, plus a shareable uri; otherwise shares text built from the
                // local current item.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        currentTrackText = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (audioItem.hasShareableUri()) {
                            if (currentTrackText.length() > 0) {
                                currentTrackText += " ";
                            }

                            currentTrackText += audioItem.uri;
                        }
                    }

                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                            currentTrackText = buildNowPlayingText(audioItem);
                    }
                }

                // If both give an empty string, the label chosen by iconIndex is shared.
                if (currentTrackText.length() == 0) {
                    currentTrackText = getString(R.string.listening_to, TrackLabels.getLabel(context, iconIndex));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, currentTrackText);
                startActivity(intent);
                break;

            case R.id.goto_current_track:
                // Always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                // Shuffle items set the mode but report unhandled, so the superclass also sees
                // them.
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items need a playlist; without one they report unhandled.
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.stop:
                // Sends the service's stop action when bound.
                if (audioService != null) {
                    Intent cintent = new Intent(audioService.getStopAction(),
                                                null, this,
                                                audioService.getClass());
                    startService(cintent);
                }
                break;

            default:
                handled = false;
                break;
        }

        // Unhandled items go to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list position on every pause.
        saveListPosition();
        // Clears the flag set by onRetainCustomNonConfigurationInstance.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The base class runs first for every dialog id.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Only a dialog opened through startTrackInfoLoad, or restored with
                // showingTrackInfo, is filled.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView;

                        // The title always shows, falling back to track_has_no_title when empty.
                        textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            String title = (trackInfoTitle != null && trackInfoTitle.length() > 0)
                                                ? trackInfoTitle
                                                : getString(R.string.track_has_no_title);
                            textView.setText(title);

                        }

                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        // Each optional section, namely artist, album, year, stream info and
                        // description, shows its heading, divider and text only when its text is
                        // non-empty; otherwise all three are GONE.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.VISIBLE);
                            }

                            if (artistDivider != null) {
                                artistDivider.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.GONE);
                            }

                            if (artistDivider != null) {
                                artistDivider.setVisibility(View.GONE);
                            }

                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumDivider = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.VISIBLE);
                            }

                            if (albumDivider != null) {
                                albumDivider.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.GONE);
                            }

                            if (albumDivider != null) {
                                albumDivider.setVisibility(View.GONE);
                            }

                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearDivider = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.VISIBLE);
                            }
                            if (yearDivider != null) {
                                yearDivider.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.GONE);
                            }
                            if (yearDivider != null) {
                                yearDivider.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View streamingHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View streamingDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (streamingHeading != null) {
                                streamingHeading.setVisibility(View.VISIBLE);
                            }
                            if (streamingDivider != null) {
                                streamingDivider.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (streamingHeading != null) {
                                streamingHeading.setVisibility(View.GONE);
                            }
                            if (streamingDivider != null) {
                                streamingDivider.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }

                            if (descriptionDivider != null) {
                                descriptionDivider.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);

                                // The saved scroll offset is restored only when a description is
                                // shown.
                                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Posted so it runs after layout; scrolling before the view is
                                    // measured would have no effect.
                                    scrollView.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, trackInfoScrollY);
                                            }
                                        });
                                }
                            }

                        } else {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.GONE);
                            }

                            if (descriptionDivider != null) {
                                descriptionDivider.setVisibility(View.GONE);
                            }

                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;

            case DIALOG_PROGRESS:
                // Chooses the lookup by item type: live streams fetch stream info unless their uri
                // matches lastBadHtml, assets are opened from the asset folder, and anything else
                // goes through RemoteInfoTask. With no pending item a failure toast is posted.
                if (pendingTrackInfoItem != null) {
                    final AudioItem item = pendingTrackInfoItem;
                    if (item.type.isLiveStream()) {
                        // isHtmlChanged is false for the lastBadHtml uri or a null uri, which then
                        // show empty stream info without a lookup.
                        if (isHtmlChanged(item.uri)) {
                            pendingTrackInfoItem = item;
                            Shoutcastradio_1614007651_9715343c36_StreamInfoListener callback = new Shoutcastradio_1614007651_9715343c36_StreamInfoListener(this, item);
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[] { item.uri });

                        } else {
                            // Empty info leaves the stream section hidden but still opens the
                            // dialog.
                            startTrackInfoLoad(item, ShoutcastInfo.empty());
                        }

                    } else {
                        pendingTrackInfoItem = item;
                        Shoutcastradio_1614007651_9715343c36_TrackInfoReceiver callback = new Shoutcastradio_1614007651_9715343c36_TrackInfoReceiver(this, item);

                        /// This is an on-device asset.
                        if (item.isAsset()) {
                            // The task is kept in trackInfoTask so the progress dialog or
                            // onDestroy can cancel it.
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String dataSource = item.uri;
                                // The playlist's asset folder is preferred, then SOURCE_KEY; e.g.
                                // uri "track.mp3" becomes SOURCE_KEY + "/track.mp3".
                                String folder = playlist != null ? playlist.assetFolder : SOURCE_KEY;
                                if (folder != null && !"".equals(folder)) {
                                    dataSource = folder + "/" + dataSource;
                                }

                                // openFd throws IOException when the asset is missing.
                                AssetFileDescriptor afd = getAssets().openFd(dataSource);
                                task.execute(new AssetFileDescriptor[] { afd });

                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed open clears the lookup state and posts a runnable
                                // showing the dialog without tags.
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;

                                // Resource not found
                                if (uiHandler != null) {
                                    uiHandler.post(new Shoutcastradio_1614007651_9715343c36_TrackInfoWithoutTags(this, item));
                                }
                            }

                        } else {
                            // Items that are neither streams nor assets are read by RemoteInfoTask
                            // from their uri.
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[] { item.uri });
                        }
                    }

                } else if (uiHandler != null) {
                    // Without a pending item there is nothing to look up, so a failure toast is
                    // posted.
                    uiHandler.post(new Shoutcastradio_1614007651_9715343c36_TrackInfoFailedToast(this));
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes are the sound types, mapped back to ringtone types, e.g. 3 to
        // RINGTONE_TYPE_ALARM (4).
        switch (requestCode) {
            case Shoutcastradio_1614007651_9715343c36.SOUND_TYPE_RINGTONE:
                // The length check handles an interrupted request, which delivers empty result
                // arrays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemIndex, RINGTONE_TYPE_RINGTONE);
                }
                break;

            case Shoutcastradio_1614007651_9715343c36.SOUND_TYPE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemIndex, RINGTONE_TYPE_NOTIFICATION);
                }
                break;

            case Shoutcastradio_1614007651_9715343c36.SOUND_TYPE_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemIndex, RINGTONE_TYPE_ALARM);
                }
                break;

            default:
                // Codes other than the three sound types go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Pending state is reset for every request code, including those passed to super.
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists, returning to the screen refreshes ads and then acts on the
        // manager's status: EXPANDED rebuilds from resources, SAVED reloads the JSON if it is
        // under a day old, and other statuses do nothing.
        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1614007651_9715343c36_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
        // Marks that the instance is being retained across a configuration change; onPause clears
        // it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The pending item is saved only when a lookup is in flight, so onCreate restarts it.
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }

        // Saved unconditionally; a null value restores as null.
        savedInstanceState.putString(KEY_LAST_BAD7_HTML, lastBadHtml);

        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read live from the dialog's scroll view only while the dialog
        // shows; otherwise the previous value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        // Dialog contents are saved even when the dialog is closed.
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Menu flags and the title text are saved so onCreate can skip recomputing them.
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_READY, progressWhenReady);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        {
            // playerType is reread from preferences on every start.
            playerType = PodcastPreferences.getPlayerType(this);
            // bindRequested blocks a second bind until onStop resets it.
            if (!serviceBound && !bindRequested) {
                bindRequested = true;
                // Binds with a START action intent and BIND_AUTO_CREATE, which creates the service
                // if needed; onServiceConnected completes the setup.
                Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START",
                                           null, this,
                                           AudioService.class);
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }

            // Registers for state, now-playing text, position, track and error broadcasts from the
            // audio service.
            if (audioServiceReceiver == null) {
                IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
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

            // Registers for the ringtone service's success and error broadcasts.
            if (setRingtoneReceiver == null) {
                IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
                filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);

                setRingtoneReceiver = new SetRingtoneReceiver();
                if (setRingtoneReceiver != null) {
                    localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
                }
            }

            // Registers for playlist loaded, not loaded, saved, expanded and error broadcasts from
            // the manager.
            if (playlistManagerReceiver == null) {
                IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_LOADED");
                filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_SAVED");
                filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007651_9715343c36.PlaylistManager.broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);

                playlistManagerReceiver = new PlaylistManagerReceiver();
                if (playlistManagerReceiver != null) {
                    localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
                }
            }

            // Does nothing until the service is bound; onServiceConnected refreshes again.
            refreshPlaybackState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        {
            // Expandable playlists are saved on stop unless the manager is currently saving or
            // expanding.
            if (playlistExpandable && !Shoutcastradio_1614007651_9715343c36_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }

            // Cancelling a running cache task stops its loop, and onPostExecute then skips the
            // redraw.
            if (cacheTask != null) {
                cacheTask.cancel(true);
                cacheTask = null;
            }

            // Unbinding resets both flags so the next onStart binds again.
            if (serviceBound) {
                unbindService(audioServiceConnection);
                serviceBound = false;
                bindRequested = false;
            }

            // Receivers are unregistered and cleared so onStart registers fresh ones.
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

            // Stops the one-second position polling posted on the time view.
            if (currentTimeView != null) {
                currentTimeView.removeCallbacks(progressUpdater);
            }

            // View references are dropped; the setters look them up again when next needed.
            trackTitleView = null;
            seekBar = null;

            // Also clears any queued animation request.
            stopRefreshAnimation();
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Background pass over every playlist row that reconciles cache entries with files on disk and
     * with playback state, returning whether anything changed so onPostExecute can redraw the
     * list.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Must be set before execute, since doInBackground dereferences it.
         */
        Shoutcastradio_1614007651_9715343c36 activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean changed = false;

            // Needs a playlist and a bound cache service; otherwise returns false.
            Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                // When caching is off, keep is false, so hasFile is false and every downloaded
                // entry loses its flag.
                boolean keep = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                // With a bound service, rows are also matched against the service's current item;
                // without it, only the file checks below run.
                if (activity.audioService != null) {
                    boolean inSync = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is used as the
                    // current item.
                    AudioItem currentItem = (inSync)
                                                ? activity.audioService.getCurrentItem()
                                                : AudioItem.empty();

                    int size = activity.playlist.size();
                    // The loop stops early once the task is cancelled.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);

                        // Rows without a cache entry skip the file checks but can still get a
                        // playback state below.
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                            // Flagged downloaded but the file is gone, or caching is off: the flag
                            // is cleared.
                            if (cacheItem.downloaded) {
                                boolean hasFile = keep && activity.cachedFileExists(cacheItem.fileName);

                                if (!hasFile) {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    changed = true;
                                }

                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // State DOWNLOADED without the flag: the flag is set if the file
                                // exists, otherwise the state resets to NONE.
                                if (keep && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(uri, true);

                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }

                            // The state was read before the updates above.
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued rows download when auto-download is on; rows marked PLAYING
                            // or STREAMING that are not this playlist's current item are set to
                            // STOPPED.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }

                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!inSync || !isCurrentItem)) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Update state as needed.
                        if (inSync && isCurrentItem) {
                            // The current item's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused; a stopped service leaves it
                            // unchanged.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    changed = true;

                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    changed = true;
                                }

                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }

                } else {
                    // Without the service, only the file reconciliation runs.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;

                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.downloaded) {
                                boolean hasFile = keep && activity.cachedFileExists(cacheItem.fileName);

                                if (!hasFile) {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    changed = true;
                                }

                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (keep && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(uri, true);

                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }
                        }
                    }
                }

            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            // True when any cache entry was changed.
            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // A cancelled task does not redraw.
            if (isCancelled()) {
                return;
            }

            // Redraws only when something changed and the list exists.
            if (changed && activity.recyclerView != null) {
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

    ////
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_STATUS_TEXT = "StatusText";

    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * Lowercased into the event name, e.g. "radio_event", and returned as the activity type name.
     */
    private static final String SECTION_NAME = "Radio";
    private static final int SECTION_TITLE = R.string.Shoutcastradio_1614007651_9715343c36_activity_title;
    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Context menu group ids for the sound actions, which also serve as permission request codes;
     * note alarm is 3 here but 4 as a ringtone type.
     */
    private static final int SOUND_TYPE_RINGTONE = 1;
    private static final int SOUND_TYPE_NOTIFICATION = 2;
    private static final int SOUND_TYPE_ALARM = 3;
    /**
     * Ringtone types sent to SetRingtoneService and accepted by getSoundTypeName.
     */
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;
    /**
     * Request code for the write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Context menu group ids; they must stay distinct from each other and from the sound types 1
     * to 3, since onContextItemSelected switches on them together and duplicate case labels would
     * not compile.
     */
    protected static final int SHARE = 4;
    protected static final int MENU_GROUP_TRACK_INFO = 6;
    protected static final int DOWNLOAD_AND_PLAY = 11;
    protected static final int DOWNLOAD = 12;
    protected static final int CANCEL = 13;
    protected static final int PLAY = 14;
    protected static final int REPLAY = 15;
    protected static final int PAUSE = 16;
    protected static final int STOP = 17;
    protected static final int DELETE_CACHE = 18;
    protected static final int DELETE = 19;
    /**
     * Intent extra naming the track to play on launch; -1 or absent means none.
     */
    private static final String AUTOPLAY_TRACK_EXTRA = "AutoPlayTrack";
    /**
     * Asset folder for the resource-built playlist and the fallback when the playlist has none.
     */
    private static final String SOURCE_KEY = "Shoutcastradio_1614007651_9715343c36/radio_playlist_85";
    // Player control views.
    private TextView currentTimeView;
    /**
     * Cached view references, cleared in onStop and looked up again lazily by the setters.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
}
