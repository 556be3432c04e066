/*
 * Drives a radio-style audio screen: it shows a playlist in a RecyclerView, binds to AudioService
 * for playback, and turns button presses and track context-menu choices into intents for that
 * service, AudioCacheService or SetRingtoneService. The playlist is either built from resource
 * arrays in onCreate or loaded or expanded by the companion PlaylistManager service. That service
 * hands the result over through a static holder plus a PLAYLIST_LOADED or PLAYLIST_EXPANDED local
 * broadcast, and syncPlaylist reconciles it with what the service is already playing. onStart
 * binds the service and registers three local broadcast receivers; onStop saves the playlist,
 * unbinds and unregisters them, so service updates reach the screen only between those two calls.
 * Track details take a two-dialog path: a context-menu choice shows dialog 3, onPrepareDialog
 * starts a background info task, and its listener calls showTrackInfo, which replaces dialog 3
 * with dialog 2.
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
import android.text.format.DateUtils;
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
 * Activity that also acts as the click listener for the play, pause and stop buttons and as the
 * track-click and track-menu listener of PlaylistAdapter; setupPlaylistAdapter passes this same
 * instance to the adapter three times.
 */
public class Shoutcastradio_1614005928_8284824808 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    private static boolean initialized = true;

    /**
     * Static, so every instance of the activity shares it; shouldShowAds asks it whether ads are
     * enabled for the "none" key.
     */
    private static AndromoActivity.AdHelper adsSettings = new AndromoActivity.AdHelper();
    /**
     * Background colour for the music_controls layout, recorded by applyToolbarColors whenever it
     * is given a colour other than the 0xFFFFFFFF sentinel.
     */
    private int controlsBackgroundColor;
    /**
     * Last text handed to setTrackTitle, recorded even when no title view exists so
     * onSaveInstanceState can store it and onCreate can put it back; the Stopped and now-playing
     * handlers compare it with the no_track string before clearing the title.
     */
    private String statusText;

    /**
     * Audio services
     */
    private AudioService audioService;
    /**
     * Stays null until audioCacheConnection reports a connection; the download and delete actions
     * fall back to starting AudioCacheService with an intent while it is null, and the cancel
     * action does nothing then.
     */
    private AudioCacheService audioCacheService;

    /**
     * Broadcast managers/receivers
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver field is non-null exactly while that receiver is registered with the
     * LocalBroadcastManager: onStart creates and registers one only when its field is null, and
     * onStop unregisters it and nulls the field, so repeated start and stop cycles never register
     * the same kind twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Intent calls pending completion of an initial Write Settings check/request.
     */
    private int pendingRequestType = -1;
    /**
     * Works with pendingRequestType to carry one set-as-sound request across the
     * storage-permission dialog and the system write-settings screen; -1 in either field means
     * nothing is waiting, and each branch that finishes or abandons the flow sets both back to -1.
     */
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Controls
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Assumed non-null once onCreate has run, because many handlers call recyclerView.getAdapter()
     * without checking the view itself.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private TextView trackTitleView;
    private TextView timeCurrentView;
    private SeekBar seekBar;

    private View trackInfoView;
    /**
     * Used only to pick a fallback label from TrackLabels when a share text comes out empty;
     * onCreate seeds it from TrackLabels.getDefaultIndex while it still holds -1.
     */
    int currentIndex = -1;
    /**
     * Item whose details are being fetched for dialog 3; it is saved as a parcelable so a
     * recreated activity knows a fetch was under way, and showTrackInfo and the progress dialog's
     * cancel handler clear it when the fetch ends.
     */
    AudioItem trackInfoItem;

    /**
     * Text shown by onPrepareDialog in dialog 2; a null or empty value hides the matching heading,
     * divider and text view, and all of them survive recreation through onSaveInstanceState.
     */
    String trackInfoTitle, trackAlbum, trackArtist, trackYear;
    String trackShoutcast, trackDescription;
    /**
     * Vertical scroll offset of the track-info dialog, captured in onSaveInstanceState and
     * reapplied by a posted scrollTo when dialog 2 is prepared with a description.
     */
    int trackInfoScrollY;
    /**
     * Background task currently fetching track info; while non-null it can be cancelled from the
     * progress dialog or onDestroy.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Compared by isNewHtml against a live stream's URI; when they are equal onPrepareDialog skips
     * the stream request and shows the stream with empty info. It is volatile so a write from
     * another thread becomes visible to the main thread, and it is carried across recreation under
     * the "LastBad7Html" key.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that PlaylistManager must load or expand
     * rather than one built directly; it decides whether onStop saves the playlist and onRestart
     * reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both playlist and service exist; onCreate clears it, and
     * onServiceConnected or setupPlaylistAdapter consume it.
     */
    private boolean pendingAutoPlay;
    /**
     * The playlist
     */
    private Playlist playlist;
    /**
     * Set back to null when the cache service disconnects.
     */
    private PlaylistLoader pendingTask;
    /**
     * Background reconciliation of cache records with the files on disk; onStop cancels it so its
     * onPostExecute does not redraw the list after the screen stops.
     */
    private CacheUpdateTask cacheTask;
    /**
     * Keeps the refresh item in the options menu; when false onCreateOptionsMenu removes the item
     * and refreshItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * RefreshActionItemState
     */
    private MenuItem refreshItem;
    /**
     * Records that a spin was requested before the refresh item existed; onCreateOptionsMenu
     * starts the spin when it sees this flag, and the flag is saved across recreation.
     */
    private boolean progressAnimating;
    /**
     * True while dialog 2 is on screen; the dialog's button and cancel handlers reset it, and
     * onCreate uses it to choose a zero maximum age when loading the playlist.
     */
    boolean showingTrackInfo;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one already shown
     * instead of queueing a second toast.
     */
    private Toast toast = null;
    /**
     * Theme
     */
    private int themeColor = 0xDFFFFFFF;
    private int themeAccentColor = 0xDFFFFFFF;
    /**
     * Flag indicating that the Activity is changing configuration.
     */
    private boolean retainingInstance;
    /**
     * Binding
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    private boolean cacheBound;
    /**
     * These flags gate the optional context-menu entries and the action-bar share item;
     * onCreateTrackContextMenu and onContextItemSelected check the same flag, so an entry is only
     * acted on when it could have been shown.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareAction = false;
    private boolean showShareMenu = false;
    /**
     * Visibility to apply on the blinker's next tick; the runnable flips it after each tick so the
     * time text alternates between hidden and shown.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created while the activity object is constructed on the main thread, so it posts to the main
     * looper; info-task results use it to run dialog and toast work on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int initialRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start;
     * -1 means none, and whichever of onServiceConnected or setupPlaylistAdapter first has both
     * playlist and service consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Defines callbacks for service binding.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries only a reference to the service, which may already be gone, so
            // audioService can still be null after this and later steps test it.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            // The screen is refreshed at once because playback may already be running from before
            // this activity bound.
            refreshPlaybackUi();
            // A service paused on this playlist starts the time-text blink here, matching what the
            // Paused state broadcast does.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist == null || audioService == null) {
                return;
            }

            // Three outcomes: an empty or missing service playlist is replaced by this one; a
            // matching one (isSameAs) is adopted, so activity, adapter and service share one
            // object carrying the service's current index and state; a different playlist is left
            // alone so binding never interrupts other content.
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
            } else if (playlist.isSameAs(serviceList)) {
                playlist = serviceList;
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                // Force adapter update
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            // The explicit track from the launch intent takes priority over the generic pending
            // request, which plays track 0; both flags are cleared so the request runs only once.
            if (autoPlayTrack >= 0) {
                playTrack(autoPlayTrack);
                autoPlayTrack = -1;
                pendingAutoPlay = false;
            } else if (pendingAutoPlay) {
                playTrack(0);
                pendingAutoPlay = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614005928_8284824808_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The pending loader reference is dropped together with the cache binding.
            cacheBound = false;
            pendingTask = null;
        }
    };

    // Toggles the current time text on and off
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Ticks can arrive before the time view has been looked up, in which case nothing
            // changes until setCurrentTime or resetProgress has found the view.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(
                        titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                // Flipped after applying, so with the flag false the first tick hides the text and
                // the next one shows it again.
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself after 1000 ms only while the service reports isPlaying, so the loop
            // ends by itself after a pause or stop; a position of -1 from the service is shown as
            // 0:00.
            if (audioService != null) {
                if (seekBar != null) {
                    // Update the seek bar and the current time
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // No seek bar; just show current position time.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Brings the buttons, title and time in line with the service; it does nothing when no service
     * is bound or the service is playing another playlist, so foreign playback never changes this
     * screen.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only when the cached title view has been dropped, which
                // playTrack and onStop do to force a fresh read of the now-playing text.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    // Removing any queued updater before posting keeps a single one-second loop
                    // even when this method runs several times during playback.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the service through PlaylistManager's static holder, which has to be
     * set before startService so the SAVE action finds it; the JSON file name is the same one
     * loadPlaylist and expandPlaylist use.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1614005928_8284824808_PlaylistManager.class);
        saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005928_8284824808_playlist.json");

        Shoutcastradio_1614005928_8284824808_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds the title followed by a bracket of whichever of artist, album and year are non-empty,
     * then the URI when the item reports a shareable one. Example: title "Song", artist "A", no
     * album, year "1999" gives "Song (A, 1999)"; a title alone gives "Song". Without a title the
     * URI alone is used, a null item gives an empty argument, and the result always goes through
     * the listening_to format string.
     */
    private String describeNowPlaying(AudioItem item) {
        String text = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                text = item.title;
                boolean artist = item.artist != null && item.artist.length() > 0;
                boolean album = item.album != null && item.album.length() > 0;
                boolean year = item.year != null && item.year.length() > 0;
                if (artist || album || year) {
                    text += " (";
                    if (artist) {
                        text += item.artist;
                        if (album) {
                            text += ", " + item.album;
                        }
                        if (year) {
                            text += ", " + item.year;
                        }
                    } else if (album) {
                        text += item.album;
                        if (year) {
                            text += ", " + item.year;
                        }
                    } else if (year) {
                        text += item.year;
                    }
                    text += ")";
                }
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks PlaylistManager to load the saved JSON playlist no older than maxAgeMillis; the result
     * comes back later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter leads
     * to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614005928_8284824808_PlaylistManager.class);

        loadIntent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005928_8284824808_playlist.json");
        loadIntent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Clearing the task and item first marks the fetch as finished, so onSaveInstanceState no
     * longer records a pending fetch and the progress dialog's cancel handler has nothing to
     * cancel; the dialog work itself is posted to the main-thread handler.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so onCreateDialog builds
                    // it afresh for the next fetch.
                    removeDialog(3);

                    String shoutcastText;
                    // Identity comparison with the shared empty instance, so only real data fills
                    // the Shoutcast section; the song title goes after a blank line, e.g. item
                    // title "Radio" and song "Tune" give "Radio", an empty line, then "Tune".
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newline + newline + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // A non-zero streamStatus counts as online; the following lines give
                        // current and unique listeners, peak listeners, maximum listeners and
                        // bitrate, one per line.
                        shoutcastText = getString(
                                info.streamStatus != 0 ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline)
                                + newline
                                + getString(R.string.metadata_current_listeners,
                                info.currentListeners,
                                info.uniqueListeners)
                                + newline
                                + getString(R.string.metadata_peak_listeners, info.peakListeners)
                                + newline
                                + getString(R.string.metadata_max_listeners, info.maxListeners)
                                + newline
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastText = "";
                    }

                    trackShoutcast = shoutcastText;
                    // Results handled here carry no artist, album or year, so those three sections
                    // are hidden when dialog 2 is prepared.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Static entry through which info listeners outside this class deliver a stream's result to a
     * particular activity instance.
     */
    static void showStreamInfo(Shoutcastradio_1614005928_8284824808 activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * One listener receives both buttons and has to switch on the button code; the cancel listener
     * covers back-press or an outside tap, where no button fires.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(onClickListener)
                .b(onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * A service playing another playlist counts as not playing here, so the screen then offers
     * play; after each call at most one of play and pause is visible, and missing buttons are
     * looked up lazily.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the bound cache service for the local path of the cached name and checks that the file
     * exists; false whenever the service is unbound or the name is null or empty.
     */
    private boolean isCached(String filePath) {
        return audioCacheService != null
                && filePath != null && filePath.length() > 0
                && new File(audioCacheService.getFilePath(filePath)).exists();
    }

    /**
     * True for any non-null URI other than the one stored in lastBadHtml; null is never new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * The sound type doubles as the permission request code so onRequestPermissionsResult can tell
     * ringtone (1), notification (2) and alarm (3) apart. Without storage permission it shows a
     * rationale dialog or requests directly and leaves the pending fields set for that callback;
     * with permission it starts the ringtone flow at once.
     */
    private void setAsSound(int soundType, int position) {
        pendingRequestType = soundType;
        pendingTrackIndex = position;
        int hasPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1614005928_8284824808.this,
                                                new String[]{
                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    case DialogInterface.BUTTON_NEUTRAL:
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface iface) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // Request permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestType);
            }
        } else {
            switch (soundType) {
                case 1:
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Reset only on this immediate path; the permission paths reset in the dialog handlers
            // or in onRequestPermissionsResult.
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }

    }

    /**
     * Installs a freshly loaded playlist into the service without losing what is playing. If the
     * service holds something other than this screen's playlist, the new list is used only when
     * isSameAs matches, and its current index is re-pointed at the playing item. Example: the
     * service's index 4 no longer matches its current item, so the new list is searched by item
     * and then by URI; finding 7 makes 7 current. The playback state is copied in every case where
     * the service has a playlist.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        // Unrelated content is playing, so the service keeps its playlist and the
                        // new one is not installed.
                        return;
                    }
                    // Find the best match between the service and new playlists
                    int i = servicePlaylist.getCurrentIndex();
                    if (i == -1 || !AudioItem.areSame(
                            servicePlaylist.getItem(i),
                            audioService.getCurrentItem())) {
                        // Service playlist current index does not match
                        // what is currently playing. Try to find a match
                        // in the new list, by item or file path if necessary.
                        i = -1;
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            i = newPlaylist.indexOf(item);
                            if (i == -1) {
                                i = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                    }
                    // A failed search leaves i at -1, which is not a valid index, so the new list
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(i)) {
                        newPlaylist.setCurrentIndex(i);
                    }
                }

                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            // Also reached when the service had no playlist at all, in which case the new list is
            // installed as it is.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Null or empty text shows nothing; otherwise the single reused Toast takes the new text and
     * is shown again.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The 0xFFFFFFFF sentinel asks for the toolbar theme's foreground colour; if no toolbar theme
     * attribute resolves, themeColor keeps its previous value. The accent colour starts equal to
     * themeColor and is replaced by the theme's secondary colour when a toolbar theme exists.
     */
    private void applyThemeColors(int color) {
        if (color == 0xFFFFFFFF) {
            // Main theme requested
            int styleTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (styleTheme != 0) {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, styleTheme));
                themeColor = color;
            }
        } else {
            themeColor = color;
        }

        themeAccentColor = themeColor;
        int styleTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (styleTheme != 0) {
            themeAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, styleTheme), themeColor);
        }

        // Tint the playback controls and texts with the theme color
        ImageView playButton = (ImageView) findViewById(R.id.play);
        // These locals shadow the fields of the same names, so this method does not fill in
        // playButton, pauseButton, stopButton or timeCurrentView; other methods still look the
        // views up themselves.
        if (playButton != null) {
            playButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(themeColor);
        }
        TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(themeColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Records the pending request, then offers to open the system write-settings screen for this
     * package with request code 50; onActivityResult resumes through setAsSound if permission was
     * granted there, and negative, neutral or cancel drops the request.
     */
    private void requestWriteSettings(final int requestType, final int position) {
        pendingRequestType = requestType;
        pendingTrackIndex = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface iface) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Looks the view up on first use and caches it; when the layout has no time view the text is
     * silently dropped.
     */
    private void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Leaves the time text visible whatever phase the blink was in; nothing happens before the
     * time view has been found.
     */
    private void stopBlinking() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the seek bar only if the layout has one, but shows 0:00 in every case.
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

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Negative positions from the adapter are ignored.
     */
    @Override
    public void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1614005928_8284824808_activity_title);
    }

    /**
     * The playlist's current index is set first so the playlist handed to the service already
     * points at the chosen track. The adapter lookup works as a range check: an invalid position
     * or a missing adapter stops here. With no service only the index changes; otherwise dropping
     * trackTitleView makes the next refreshPlaybackUi read the new now-playing text, and an
     * unbound service is bound with the same intent.
     */
    private void playTrack(int position) {

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item == null) {
            return;
        }

        if (audioService != null) {
            // Set new playlist and start up the service
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(playIntent);
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Make sure we're synced up
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Checks run in order: mounted external storage, a valid item, not a live stream, and for
     * ringtones a device with a phone radio; each failure shows a long toast naming the sound
     * type. On success SetRingtoneService receives the item, the playlist's asset folder and the
     * RingtoneManager type.
     */
    private void startSetRingtone(int position, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                    getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                if (!hasCellularPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                Intent i = new Intent(this,
                        SetRingtoneService.class);
                i.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM",
                        item);
                i.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                        playlist.assetFolder);
                i.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                        soundType);
                startService(i);
            } else {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * statusText is set before touching the view, so the title survives recreation even while no
     * title view is attached.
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
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers may pass only the three types handled here.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
    }

    /**
     * Applies the mode both to this screen's playlist and to the service's playlist, which can be
     * a different object, and stores the mode's name under PLAYLIST_MODE; a null or empty message
     * shows no toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getAudioPrefs();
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
     * Same pattern as setPlaylistMode, except the service receives the mode through setRepeatMode
     * and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getAudioPrefs();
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
     * Publishes an empty playlist carrying asset folder, source, shuffle mode, repeat OFF and
     * owner class through PlaylistManager's static holder, then asks the service to fill it from
     * the four resource arrays and save it to the shared JSON file. The filled playlist returns as
     * a PLAYLIST_EXPANDED broadcast, whose handler stops the spin started here.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614005928_8284824808_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = ("Shoutcastradio_1614005928_8284824808/radio_playlist_75");
        builder.source = (Playlist.PlaylistSource.AUTOMATIC);
        builder.shuffleMode = (getPlaylistMode());
        builder.repeatMode = (Playlist.RepeatMode.OFF);
        builder.ownerClassName = (getClass().getName());
        Shoutcastradio_1614005928_8284824808_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614005928_8284824808_track_files);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614005928_8284824808_track_titles
        );
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614005928_8284824808_track_descriptions
        );
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614005928_8284824808_track_types
        );
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005928_8284824808_playlist.json");
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);
        startRefreshSpin();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, so the view
     * keeps one adapter. After restoring the scroll position it handles pending auto-play,
     * starting a track only if the service is stopped or paused on another playlist. Example:
     * service paused on this same playlist with autoPlayTrack 2: nothing plays and the request is
     * discarded.
     */
    private void setupPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    Shoutcastradio_1614005928_8284824808.this,
                    Shoutcastradio_1614005928_8284824808.this,
                    Shoutcastradio_1614005928_8284824808.this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1614005928_8284824808));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        // Auto-play needs both a playlist and a bound service; until then the flags stay set for
        // onServiceConnected to consume.
        if (playlist == null || audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !playlistMatch)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            pendingAutoPlay = false;
        } else if (pendingAutoPlay) {
            boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !playlistMatch)) {
                playTrack(0);
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Preferences file with a fixed name holding PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved PLAYLIST_MODE preference is not read here.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            // Precedence is the screen's playlist, then the service's mode, and SEQUENTIAL when
            // neither exists.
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
     * Reads listIndex from the activity's own preferences, 0 when never saved, and scrolls the
     * list there.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, storing -1 (no row fully visible) as 0, together with the
     * playlist's playback state and current index; nothing is written while layoutManager is null.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            // Save current scroll position to use
            // in reloading this list after configuration change (rotation)
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * True only when a service is bound, a playlist is loaded and isSameAs matches the service's
     * playlist; most service-driven UI updates are filtered through this.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The write-settings permission exists only from Android M on; earlier versions are treated as
     * granted.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager is treated as having a phone; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasCellularPhone() {
        TelephonyManager telManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED passes; read-only mounts and every other storage state fail.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Before the options menu exists there is no item to expand, so the request is kept in
     * progressAnimating for onCreateOptionsMenu; once the item expands the flag is cleared.
     */
    private void startRefreshSpin() {
        boolean pending;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            // Start spinning once the refresh item is available
            pending = true;
        }
        progressAnimating = pending;
    }

    /**
     * Works before the menu exists; the flag is cleared either way, so a deferred spin does not
     * start later.
     */
    private void stopRefreshSpin() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressAnimating = false;
    }

    /**
     * The 0xFFFFFFFF sentinel leaves the controls background unchanged; the text colour is always
     * passed on, and applyThemeColors reads that same sentinel as a request for the toolbar theme.
     */
    @Override
    protected void applyToolbarColors(int color, int textColor) {
        if (color != 0xFFFFFFFF) {
            controlsBackgroundColor = color;
            LinearLayout contentLayout =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(textColor);
    }

    /**
     * Each entry's item id is the track position and its group id the action, which
     * onContextItemSelected decodes; groups 1 to 3 equal the sound types of setAsSound. The
     * ringtone entry also needs a phone radio, and an invalid position produces no entries at all.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption) {
                if (hasCellularPhone()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareAction) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeName() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614005928_8284824808_activity_title);
    }

    @Override
    protected boolean shouldShowAds() {
        return adsSettings.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The banner goes into contentAdLayout after the base class has done its own ad loading.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes from requestWriteSettings; if the permission is now granted and a
     * request is pending, setAsSound continues with the storage-permission check, otherwise the
     * request is dropped. The base class still receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                        setAsSound(pendingRequestType, pendingTrackIndex);
                    }
                } else {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.play:
                // Play installs this screen's playlist into the service and starts its current
                // index, or 0 with no playlist, so it takes over from any other playlist the
                // service was playing.
                if (audioService != null) {
                    // Set new playlist and start up the service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    serviceIntent.putExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
                            3);
                    startService(serviceIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614005928_8284824808_activity_title);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    // Pause playback
                    Intent serviceIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop playback
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.prev:
                // When the service plays this playlist, previous and next are delegated to it;
                // otherwise only the highlighted index moves and the rows redraw, without starting
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent serviceIntent = new Intent(
                            audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    // Change the current index, without starting playback
                    playlist.moveToPrevious();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    Intent serviceIntent = new Intent(
                            audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    // Change the current index, without starting playback
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.indicator_shuffle:
                // Toggles between the two shuffle modes based on getPlaylistMode and confirms the
                // new mode with a toast.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it
                // starts from OFF, so the first press selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                switch (repeatMode) {
                    case OFF:
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        repeatMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track position set in onCreateTrackContextMenu; -1 and unknown
        // groups go to the base class, while every group matched below ends by returning true.
        int position = item.getItemId();
        boolean handled = false;
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 6:
                // Track info
                if (playlist != null) {
                    // Remembering the item and showing dialog 3 is what makes onPrepareDialog
                    // start the info fetch for it.
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                        handled = true;
                    }
                }
                break;
            case 1:
                if (showRingtoneOption) {
                    // From Android M on, setting a system sound first needs the write-settings
                    // permission; requestWriteSettings remembers type and position, and
                    // onActivityResult returns to setAsSound.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (!canWriteSettings())) {
                        requestWriteSettings(1, position);
                    } else {
                        setAsSound(1, position);
                    }
                    handled = true;
                }
                break;
            case 2:
                if (showNotificationOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (!canWriteSettings())) {
                        requestWriteSettings(2, position);
                    } else {
                        setAsSound(2, position);
                    }
                    handled = true;
                }
                break;
            case 3:
                if (showAlarmOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (!canWriteSettings())) {
                        requestWriteSettings(3, position);
                    } else {
                        setAsSound(3, position);
                    }
                    handled = true;
                }
                break;
            case 4:
                if (showShareAction) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Share text comes from describeNowPlaying; the empty-text fallback
                            // uses the label for currentIndex rather than the chosen row.
                            String text = describeNowPlaying(audioItem);

                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    handled = true;
                }
                break;
            case 14:
            case 15:
                // Play
                playTrack(position);
                getEventName();
                getString(R.string.Shoutcastradio_1614005928_8284824808_activity_title);
                handled = true;
                break;

            case 16:
                // Pause
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service is playing; any other row is ignored.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case 17:
                // Stop
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case 18:
                // Delete
                if (audioService != null && playlist != null) {
                    boolean playlistMatch =
                            playlist.isSameAs(audioService.getPlaylist());
                    // Deleting resets the row's cached progress to 0 and, if the row is what is
                    // playing now, stops playback first; with no bound cache service a non-current
                    // row is not handled and the list is not redrawn.
                    boolean current = playlist.isCurrentIndex(position);
                    if (playlistMatch && current) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(position),
                                    0);
                        }
                        handled = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getItemUri(position),
                                0);
                        handled = true;
                    }
                    if (handled) {
                        // Tell the adapter to get and check the cache state.
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 12:
                // Download the item to the cache.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Only downloadable items that are not live streams are queued; without a
                    // bound cache service the DOWNLOAD action is sent by intent with auto-play
                    // off.
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            String contentUri = audioItem.uri;
                            Intent downloadIntent = new Intent(
                                    "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", contentUri);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case 13:
                // Cancel the item's download.
                if (playlist != null && audioCacheService != null) {
                    // Cancelling needs the bound cache service; without it this choice does
                    // nothing.
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 19:
                // Delete the file from the cache.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        String contentUri = audioItem.uri;
                        // Removal goes through the bound cache service, or through a DELETE intent
                        // to AudioCacheService when it is not bound.
                        if (audioCacheService != null) {
                            audioCacheService.delete(contentUri);
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);

                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", contentUri);

                            startService(deleteIntent);
                        }
                    }
                }
                break;

            case 11:
                // Download to the cache and start playing it when done.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        // Builds a PLAY intent for this track with playlist id, manager prefix and
                        // title, wraps it in a PendingIntent and gives it to the cache service to
                        // fire once the download is done; a nested PendingIntent lets the playback
                        // side reload the saved playlist first. Each PendingIntent gets a new
                        // request code from IdGenerator, since PendingIntents differing only in
                        // extras would otherwise be matched as the same one.
                        int requestCode = IdGenerator.next();

                        Playlist pl = playlist;

                        String title = audioItem.title;

                        PendingIntent autoplayIntent;

                        Intent playIntent = new Intent(
                                "com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                        playIntent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
                                3);

                        if (pl != null) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", pl.id);
                        }

                        playIntent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614005928_8284824808_PlaylistManager.getNamePrefix());

                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }

                        Intent loadIntent = Shoutcastradio_1614005928_8284824808_PlaylistManager.newLoadIntent(
                                this, "Shoutcastradio_1614005928_8284824808_playlist.json");

                        playIntent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(
                                        this, IdGenerator.next(), loadIntent, 0));

                        autoplayIntent = PendingIntent.getService(
                                this, requestCode, playIntent, 0);

                        if (autoplayIntent != null) {

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(
                                        audioItem.uri,
                                        false,
                                        true,
                                        autoplayIntent);
                            } else {
                                String contentUri = audioItem.uri;
                                Intent downloadIntent = new Intent(
                                        "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", contentUri);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                downloadIntent.putExtra(
                                        "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1614005928_8284824808_activity_title);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG)
                                    .show();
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
     * Sets up the views, restores saved state and picks the playlist source: while PlaylistManager
     * is loading or expanding the screen waits for its broadcast; an expandable set of arrays
     * leads to loading the saved playlist; otherwise the playlist is built from resources and
     * shown at once. Binding the service is left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve a reference to the Broadcast Intent Manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614005928_8284824808_activity_title);

        // setInflatedId(View.NO_ID) keeps the inflated layout's own id instead of giving it the
        // stub's id.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);
            View inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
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

        // Setting a layout manager here is needed before the adapter in setupPlaylistAdapter can
        // lay out rows; fixed size tells the view its own bounds do not change with the content.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }

        // See if we're returning from a configuration change
        boolean gettingTrackInfo;
        // These keys must match the ones written in onSaveInstanceState exactly.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved item means a fetch was running, so gettingTrackInfo is forced true; this
            // only affects the maximum playlist age chosen below.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not replay
        // the auto-play request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;

        if (Shoutcastradio_1614005928_8284824808_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // On a fresh start the expandable check also decides whether the refresh item
                // appears; after recreation both flags come from the saved state instead.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1614005928_8284824808_track_types,
                        R.array.Shoutcastradio_1614005928_8284824808_track_files);
            }

            // The spin is requested now; with no menu yet it waits in progressAnimating for
            // onCreateOptionsMenu.
            if (Shoutcastradio_1614005928_8284824808_PlaylistManager.isExpanding(this)) {
                startRefreshSpin();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1614005928_8284824808_track_types,
                    R.array.Shoutcastradio_1614005928_8284824808_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age of a saved playlist that may be reused
                long delayMs = (!showingTrackInfo && !gettingTrackInfo)
                        ? DateUtils.DAY_IN_MILLIS : 0L;

                // A saved playlist up to one day old is accepted, but 0 is passed when the
                // track-info dialog is showing or a fetch was under way.
                loadPlaylist(delayMs);
            } else {
                // Non-expandable arrays are built synchronously into a playlist with repeat OFF
                // and attached to the adapter at once, with no broadcast round trip.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = ("Shoutcastradio_1614005928_8284824808/radio_playlist_75");
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(
                        this,
                        R.array.Shoutcastradio_1614005928_8284824808_track_files,
                        R.array.Shoutcastradio_1614005928_8284824808_track_titles,
                        R.array.Shoutcastradio_1614005928_8284824808_track_descriptions,
                        R.array.Shoutcastradio_1614005928_8284824808_track_types);
                resourceBuilder.source = (Playlist.PlaylistSource.AUTOMATIC);
                resourceBuilder.shuffleMode = (getPlaylistMode());
                resourceBuilder.repeatMode = (Playlist.RepeatMode.OFF);
                resourceBuilder.ownerClassName = (getClass().getName());
                playlist = resourceBuilder.build();
                setupPlaylistAdapter();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null) {
            initialRotation = defaultDisplay.getRotation();
        }

        // The sentinel makes applyThemeColors take its colours from the toolbar theme.
        applyThemeColors(0xFFFFFFFF);
    }

    /**
     * Dialog 2 shows the track-info view, and both its button and cancel clear showingTrackInfo.
     * Dialog 3 is an indeterminate progress dialog whose cancel stops the running info task and
     * removes the dialog so it is rebuilt next time. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                // Track info
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .create();
                break;

            case 3:
                // Getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    trackInfoItem = null;
                                    removeDialog(3);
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
     * The share item is forced into the action bar only when showShareMenu is set and removed
     * otherwise; the refresh item is kept only when needRefreshAction is set, and a spin deferred
     * by startRefreshSpin begins now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu) {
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

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressAnimating) {
                startRefreshSpin();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info task and drops the item and service references before the base teardown;
     * unbinding happens in onStop.
     */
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
        boolean handled;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved before expanding so the rebuilt list reopens at the
                // same row.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614005928_8284824808_activity_title);

                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.shuffle_mode_on:
                // Reporting these as not handled means the base class also receives the item after
                // the mode has changed.
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.share:
                // Share text prefers the service's now-playing text unless it equals the no_track
                // string, plus the playing item's shareable URI; without a current track it
                // describes the playlist's current item; an empty result falls back to the
                // currentIndex label.
                String text = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    // The "now playing text"
                    String trackInfoText = audioService.getNowPlayingText();
                    if (trackInfoText != null) {
                        if (trackInfoText.length() > 0) {
                            if (!trackInfoText.equals(getString(R.string.no_track))) {
                                text = getString(R.string.listening_to, trackInfoText);
                            }
                        }
                    }

                    // The possibly supplied URI
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.hasShareableUri()) {
                            if (text.length() > 0) {
                                text += " ";
                            }
                            text += currentItem.uri;
                        }
                    }
                } else if (playlist != null) {
                    int i = playlist.getCurrentIndex();
                    if (i != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        text = describeNowPlaying(currentItem);
                    }
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                }

                Intent shareIntent =
                        new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Scroll position is saved on every pause, so it is current when the activity is recreated or
     * reopened.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2 it copies the saved fields into the view, hiding each section whose text is
     * empty; for dialog 3 it starts the info task that suits the item.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        titleView.setText(trackInfoTitle != null &&
                                trackInfoTitle.length() > 0 ? trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            final ScrollView scroll =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                // The scroll is posted so it runs after the newly set description
                                // has been laid out.
                                scroll.post(
                                        new Runnable() {
                                            public void run() {
                                                scroll.scrollTo(0, trackInfoScrollY);
                                            }
                                        });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Live streams use StreamInfoTask, assets use AssetInfoTask on a file descriptor from
            // the APK assets, and other items use RemoteInfoTask; each listener ends in
            // showTrackInfo or a related runnable.
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                if (item.type.isLiveStream()) {
                    String html = item.uri;

                    // A URI equal to lastBadHtml skips the stream request and goes straight to the
                    // details dialog with empty Shoutcast info.
                    if (isNewHtml(html)) {
                        trackInfoItem = item;
                        Shoutcastradio_1614005928_8284824808_StreamInfoListener listener =
                                new Shoutcastradio_1614005928_8284824808_StreamInfoListener(this, item);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    trackInfoItem = item;

                    Shoutcastradio_1614005928_8284824808_TrackInfoReceiver listener =
                            new Shoutcastradio_1614005928_8284824808_TrackInfoReceiver(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask aiTask = new AssetInfoTask(listener);
                        trackInfoTask = aiTask;
                        try {
                            String filePath = item.uri;
                            // The asset path is the playlist's folder plus "/" plus the item URI,
                            // e.g. ".../radio_playlist_75/track.mp3"; an empty folder leaves the
                            // URI unchanged.
                            String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614005928_8284824808/radio_playlist_75";
                            if (folder != null && !"".equals(folder)) {
                                filePath = folder + "/" + filePath;
                            }
                            aiTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                        } catch (IOException e) {
                            // If the asset cannot be opened the fetch state is cleared and a
                            // runnable is posted to show the details without tag data.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614005928_8284824808_TrackInfoWithoutTags(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask riTask = new RemoteInfoTask(listener);
                        trackInfoTask = riTask;
                        riTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Preparing dialog 3 with no pending item posts the failure toast instead of
                // starting a task.
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614005928_8284824808_TrackInfoFailedToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Request codes 1 to 3 are the sound types passed by setAsSound; an empty result array
        // means the request was cancelled. The pending fields are cleared after every result,
        // including ones passed to the base class.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists the manager's last recorded status decides: EXPANDED expands
        // again, SAVED reloads with a one-day maximum age, and any other status does nothing.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614005928_8284824808_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back; the scroll offset is stored only while dialog 2 is
     * showing and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The bind uses a START action with BIND_AUTO_CREATE, so the service is created if needed;
        // bindPending is set first so another onStart before the connection arrives does not bind
        // again. The receivers use LocalBroadcastManager, so only broadcasts sent inside this
        // app's process reach them.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind the audio playback service
        if (!serviceBound && !bindPending) {
            bindPending = true;

            Intent playIntent = new Intent(
                    "com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
                    3);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Listen for broadcasts from the AudioService.
            IntentFilter filter = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            // Listen for broadcasts from the SetRingtoneService.
            IntentFilter filter = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Listen for broadcasts from the PlaylistManager.
            IntentFilter filter = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Syncs the screen with whatever the service reports, in case the connection is already
        // live.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache task, unbinds, unregisters all three receivers, stops the blink and the
        // one-second updater, drops the cached title view and seek bar so they are looked up
        // again, and stops the spin.
        super.onStop();
        if (playlistExpandable) {
            if (!Shoutcastradio_1614005928_8284824808_PlaylistManager.isSavingOrExpanding(this)) {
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
            bindPending = false;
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

        if (blinker != null) {
            blinker.stop();
        }
        stopBlinking();
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpin();

    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService.
     */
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
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service with the
                // previous list; a service with no playlist counts as a match.
                boolean playlistMatch =
                        audioService != null
                                && (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));

                // The loaded playlist gets repeat OFF and the shuffle mode read before the swap,
                // so the previous list's mode carries over.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist contentInfo = Shoutcastradio_1614005928_8284824808_PlaylistManager.getCurrentPlaylist();
                if (contentInfo != null) {
                    playlist = contentInfo;
                    playlist.repeatMode = (repeatMode);
                    playlist.shuffleMode = (shuffleMode);
                    syncPlaylist(playlist);

                    setupPlaylistAdapter();
                    savePlaylist();

                    if (playlistMatch) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }

                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports that no playlist was loaded, the playlist is rebuilt
                // through expandPlaylist.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED but without saving or refreshing the controls, and
                // the spin stops even when the manager has no playlist to hand over.
                boolean playlistMatch =
                        audioService != null
                                && (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist contentInfo = Shoutcastradio_1614005928_8284824808_PlaylistManager.getCurrentPlaylist();
                if (contentInfo != null) {
                    playlist = contentInfo;
                    playlist.repeatMode = (repeatMode);
                    playlist.shuffleMode = (shuffleMode);
                    syncPlaylist(playlist);

                    setupPlaylistAdapter();

                    if (playlistMatch) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshSpin();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005928_8284824808.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra(
                        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS"
                );

                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a name outside PlaylistStatus;
                    // only ERROR_EXPANDING triggers a reaction, which stops the spin.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpin();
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

            // If playlist doesn't match the service's playlist, ignore it.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String tag = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
                        0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(tag);
                switch (state) {
                    // Preparing already shows the pause button and a zeroed time, before the track
                    // has actually started.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // The track has stopped
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Clear the last track title
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    case Paused:
                        // Playback was paused
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                }

                // Rows are redrawn after any state change so each row's playing or paused
                // indicator matches the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackInfoText = intent.getStringExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string; while the service is stopped, a real
                // title is cleared unless the title already reads no_track.
                if (trackInfoText == null || trackInfoText.length() == 0) {
                    trackInfoText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState()
                        == AudioService.PlaybackState.Stopped) {
                    // Clear the last track title
                    if (statusText != null) {
                        if (!statusText.equals(getString(R.string.no_track))) {
                            trackInfoText = "";
                        }
                    }
                }
                setTrackTitle(trackInfoText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A broadcast without a position counts as 0.
                    int position = intent.getIntExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // This local shadows the field, but setTrackTitle still records the error message
                // into the field.
                String statusText = intent.getStringExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (statusText != null) {
                    setTrackTitle(statusText);
                }
            }
        }
    }

    /**
     * Reconciles cache records with files on disk and with playback state, off the main thread,
     * and returns whether anything changed so onPostExecute can redraw the list; owner has to be
     * set before execute since doInBackground reads everything through it.
     */
    final class CacheUpdateTask extends AsyncTask {
        Shoutcastradio_1614005928_8284824808 owner;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            boolean changed = false;

            if (owner.playlist != null && owner.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                AudioItem current;
                String filePath;
                boolean isCurrent;
                CacheItem cacheItem;

                if (owner.audioService != null) {
                    boolean playlistMatch =
                            owner.playlist.isSameAs(owner.audioService.getPlaylist());

                    // current is AudioItem.empty() when the lists differ; both the PLAYING or
                    // STREAMING check and the playback update also need playlistMatch, so a
                    // foreign list never marks an item here as current.
                    current = playlistMatch ? owner.audioService.getCurrentItem() : AudioItem.empty();

                    int count = owner.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            filePath = item.uri;
                            isCurrent = item.isSameAs(current);
                            if (owner.audioCacheService.contains(filePath)) {
                                cacheItem = owner.audioCacheService.getItem(filePath);
                                // A record flagged as downloaded loses the flag when caching is
                                // off or its file is missing; a DOWNLOADED state without the flag
                                // gets the flag if the file exists and is reset to NONE otherwise.
                                if (cacheItem.downloaded) {
                                    boolean cached = cacheEnabled && owner.isCached(cacheItem.fileName);
                                    if (!cached) {
                                        owner.audioCacheService.setDownloaded(filePath, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = cacheEnabled && owner.isCached(cacheItem.fileName);
                                    if (cached) {
                                        owner.audioCacheService.setDownloaded(filePath, true);
                                    } else {
                                        owner.audioCacheService.setState(filePath, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued downloadable non-stream items are
                                // started; items still marked PLAYING or STREAMING that are no
                                // longer current become STOPPED.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        owner.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    if (!playlistMatch || !isCurrent) {
                                        owner.audioCacheService.setState(filePath, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current item's record mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, unchanged when stopped.
                            if (playlistMatch && isCurrent) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.audioCacheService.setState(filePath, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.audioCacheService.setState(filePath, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setState(filePath, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only the downloaded-file checks run; playback
                    // states are left as they are.
                    int count = owner.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            filePath = item.uri;
                            if (owner.audioCacheService.contains(filePath)) {
                                cacheItem = owner.audioCacheService.getItem(filePath);
                                if (cacheItem.downloaded) {
                                    boolean cached = cacheEnabled && owner.isCached(cacheItem.fileName);
                                    if (!cached) {
                                        owner.audioCacheService.setDownloaded(filePath, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = cacheEnabled && owner.isCached(cacheItem.fileName);
                                    if (cached) {
                                        owner.audioCacheService.setDownloaded(filePath, true);
                                    } else {
                                        owner.audioCacheService.setState(filePath, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService service = owner.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Object o) {
            if (!isCancelled()) {
                // doInBackground returns an autoboxed Boolean, unboxed here; a cancelled task
                // skips the redraw.
                boolean changed = (boolean) o;
                if (changed && owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
