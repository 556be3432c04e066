/*
 * Drives a radio-style playlist screen: it builds or loads a playlist, shows it in a RecyclerView,
 * and controls playback through a bound AudioService, partly by direct calls and partly by
 * starting the service with play, pause, stop, next and previous intents. Loading, expanding and
 * saving the playlist are handed to a separate playlist manager service; the activity passes
 * playlists through that manager's static current-playlist slot and reacts to its local
 * broadcasts. Service state comes back through local broadcasts and a one-second position poll,
 * which drive the play/pause buttons, the title label and a blinking time label. The service and
 * the receivers are bound and registered in onStart and released in onStop. Context menu entries
 * cover track-info dialogs, sharing, setting a track as a system sound after permission checks,
 * and cache actions.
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
import android.content.res.Resources;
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
 * Acts as its own click listener for the control buttons and receives track clicks and
 * context-menu requests from the playlist adapter; refreshPlaylistView passes this activity three
 * times to the adapter constructor.
 */
public class Shoutcastradio_1614009938_78b5d4e363 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener,
        PlaylistAdapter.TrackMenuListener {

    private static boolean firstLaunch = true;
    /**
     * Created once in the static initializer and shared by every instance of this activity;
     * shouldShowAds asks it whether ads are enabled.
     */
    private static AndromoActivity.AdHelper adController;
    /**
     * Root of the inflated track-info layout, created in onCreateDialog for dialog 2 and searched
     * by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Looked up lazily by setTrackTitle; playTrack and onStop reset it to null, and
     * updatePlaybackUi treats null as the signal to pull the title from the service again.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private LocalBroadcastManager broadcastManager;
    /**
     * Blinks the current-time label while playback is paused; started on the Paused state and
     * stopped on the others and in onStop.
     */
    private BlinkTimer titleBlinker;
    private int controlsColor;
    /**
     * Visibility the blink runnable applies on its next tick; flipped after each tick.
     */
    private boolean titleBlinkVisible = false;
    private final Handler mainHandler = new Handler();
    private TextView timeCurrentView;
    private SeekBar seekBar;
    /**
     * Last text passed to setTrackTitle, kept even when the label view is missing, because it is
     * saved in instance state and compared against the no-track string by the state receiver.
     */
    private String statusText;
    /**
     * True when the refresh spinner should run but the refresh menu item did not exist yet;
     * onCreateOptionsMenu starts the spinner once the item is there. Saved across recreation.
     */
    private boolean progressAnimating;
    /**
     * Set when a bind has been requested but the connection has not arrived yet, so onStart does
     * not bind twice; onStop clears both flags after unbinding.
     */
    private boolean bindRequested = false;
    private boolean serviceBound = false;
    private ServiceConnection audioConnection;
    /**
     * Index handed to TrackLabels for the fallback share text; starts at -1 and onCreate replaces
     * it with TrackLabels' default.
     */
    int currentIndex;
    private PlaylistLoader boundHelper;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Pending system-sound request: type 1 ringtone, 2 notification, 3 alarm, matching the
     * context-menu groups and the permission request codes, plus the track index; -1 means none.
     * Kept in fields because the result arrives in a separate callback.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private int displayRotation = -1;
    /**
     * Single Toast reused by showToast.
     */
    private Toast toast = null;
    private Playlist playlist;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private ServiceConnection cacheConnection;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retaining;
    /**
     * Background cache reconciliation task; cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Track requested through the launching intent's AutoPlayTrack extra, -1 when none. It is
     * consumed by whichever of refreshPlaylistView or the service connection first has both a
     * playlist and a service.
     */
    private int autoPlayTrack = -1;
    /**
     * When set, playback starts at track 0 once a playlist and a service are both present;
     * onCreate clears it.
     */
    private boolean autoPlayPending;
    /**
     * Position poll; it reposts itself every 1000 ms while the service reports playing.
     */
    private Runnable progressUpdater;
    /**
     * When a live item's URI equals this value, onPrepareDialog skips the stream lookup and shows
     * empty stream info. Declared volatile so a write from another thread is seen here; saved
     * under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource track list has to be expanded by the playlist manager; then the
     * playlist is loaded from its file, saved in onStop and re-synced in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;
    /**
     * Both colors start at a fixed default; applyThemeColors replaces them, and if the toolbar
     * theme attribute cannot be resolved the default stays.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * Menu flags, only ever set here: the context menu therefore offers info and share but none of
     * the three system-sound entries, and the options menu keeps its share item.
     */
    private boolean showContextShare = true;
    private boolean showShareMenu = true;
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    /**
     * Track-info dialog state: scroll offset and the texts onPrepareDialog shows, kept in fields
     * so they can be written to and read from instance state.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched behind progress dialog 3; non-null means a lookup is
     * pending. Saved as a Parcelable under GettingTrackInfo and read back in onCreate.
     */
    AudioItem pendingTrackItem;
    /**
     * Running lookup task; cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while dialog 2 counts as shown; its button and cancel listeners clear it, and onCreate
     * uses it to pick a maximum age of 0 for loading.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    static {
        adController = new AdHelper();
    }

    /**
     * Builds four callbacks up front: the two service connections, the blink runnable and the
     * position poll. Views do not exist yet, so each callback looks them up or null-checks them
     * when it runs.
     */
    public Shoutcastradio_1614009938_78b5d4e363() {
        super();
        currentIndex = -1;
        serviceBound = false;
        bindRequested = false;
        // Connection to AudioService; it exchanges playlists with the service and runs any
        // deferred auto-play once both a playlist and the service are present.
        audioConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                // The service instance comes from the binder's serviceReference; if that yields
                // null, the null checks below skip all playlist work and only the flag is set.
                audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
                serviceBound = true;
                isTimeDisplayEnabled();
                updatePlaybackUi();
                // A paused track on this playlist restarts the blinking that onStop halted.
                if (audioService != null) {
                    if (isPlayingThisPlaylist()) {
                        AudioService.PlaybackState state = audioService.getPlaybackState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                }
                // If the service holds the same non-empty playlist, its copy is adopted so index
                // and state are shared with the list view; if it holds none or an empty one, ours
                // is handed over. A non-empty different playlist in the service is left untouched.
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.isSameAs(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(isCachingEnabled());
                            isCachingEnabled();
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isCachingEnabled());
                    }
                    isCachingEnabled();
                    // Deferred auto-play: a specific track from the intent wins and also clears
                    // autoPlayPending; otherwise a pending request starts track 0. Unlike
                    // refreshPlaylistView, this path does not check whether the service is already
                    // playing.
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
            public final void onServiceDisconnected(ComponentName arg) {
                // Only the flag is cleared; audioService keeps its last reference.
                serviceBound = false;
            }
        };
        // Connection to the cache service; on connect it sets the cache's current file name and
        // merges in this activity's own cache file.
        cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
                cacheBound = true;
                cacheService.setCurrentName("audio_cache.dat");
                cacheService.mergeAndLoad("Shoutcastradio_1614009938_78b5d4e363_cache.dat");
                isCachingEnabled();
            }

            @Override
            public final void onServiceDisconnected(ComponentName arg) {
                cacheBound = false;
                boundHelper = null;
                isCachingEnabled();
            }
        };
        titleBlinker = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (timeCurrentView != null) {
                    TextView textView = timeCurrentView;
                    // Switches between VISIBLE and INVISIBLE. INVISIBLE keeps the label's space, so
                    // the layout does not jump while it blinks.
                    int visibility = titleBlinkVisible ? View.VISIBLE : View.INVISIBLE;
                    textView.setVisibility(visibility);
                    titleBlinkVisible = !titleBlinkVisible;
                }
            }
        });
        // Polls the service once a second. A position of -1 means nothing to report, so the label
        // shows 0:00. The chain reposts on the seek bar when one is attached, otherwise on the
        // time label, and ends on its own once the service stops playing.
        progressUpdater = new Runnable() {
            @Override
            public final void run() {
                // Ends the chain when the activity has dropped its service reference, as onDestroy
                // does.
                if (audioService == null) return;
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeCurrentText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeCurrentText("0:00");
                    }
                    if (!audioService.isPlaying()) return;
                    seekBar.postDelayed(progressUpdater, 1000L);
                    return;
                }
                isTimeDisplayEnabled();
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    setTimeCurrentText(TimeFormatter.format(pos));
                } else {
                    setTimeCurrentText("0:00");
                }
                if (!audioService.isPlaying()) return;
                timeCurrentView.postDelayed(progressUpdater, 1000L);
            }
        };
    }

    /**
     * Refreshes title, time and play/pause buttons from the service, but only while the service
     * works on this activity's playlist; otherwise nothing changes. The title is fetched only when
     * trackTitleView is null. While playing, any queued poll is removed before a new one is
     * posted, so at most one chain runs from the time label.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    setTimeCurrentText(TimeFormatter.format(pos));
                } else {
                    setTimeCurrentText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                setTimeCurrentText("0:00");
            }
            updatePlayPauseVisibility(audioService.isPlaying());
        }
    }

    /**
     * Fills the manager's static slot before starting the SAVE request so the playlist object is
     * in place when the request is handled; the file name matches the one used by loading and
     * expansion.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.class);
        saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009938_78b5d4e363_playlist.json");
        Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds share text for one item. With a title, artist, album and year (held in locals named
     * date, time and shownotes) follow in parentheses, comma-separated, empty parts skipped: title
     * Song, artist A, no album, year 1999 gives Song (A, 1999). A shareable URI is appended after
     * a space. Without a title the URI alone is used. Every path wraps the result in listening_to,
     * so even a null item yields that string with an empty argument.
     */
    private String buildNowPlayingText(AudioItem selectedItem) {
        String trackText = "";
        if (selectedItem != null) {
            String name = selectedItem.title;
            boolean hasName = name != null && name.length() > 0;
            if (hasName) {
                trackText = name;
                String date = selectedItem.artist;
                boolean hasDate = date != null && date.length() > 0;
                String time = selectedItem.album;
                boolean hasTime = time != null && time.length() > 0;
                String shownotes = selectedItem.year;
                boolean hasShownotes = shownotes != null && shownotes.length() > 0;
                if (hasDate || hasTime || hasShownotes) {
                    trackText += " (";
                    // No artist: album then year, or the year alone, since at least one of the
                    // three must be present to reach this branch.
                    if (!hasDate) {
                        if (hasTime) {
                            trackText += time;
                            if (hasShownotes) {
                                trackText += ", " + shownotes;
                            }
                        }
                        else {
                            trackText += shownotes;
                        }
                    }
                    else {
                        // Artist present: it leads, and album and year follow when set.
                        trackText += date;
                        if (hasTime) {
                            trackText += ", " + time;
                        }
                        if (hasShownotes) {
                            trackText += ", " + shownotes;
                        }
                    }
                    trackText += ")";
                }
                if (selectedItem.hasShareableUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += selectedItem.uri;
                }
            }
            else {
                String title = selectedItem.uri;
                if (title != null && title.length() > 0) {
                    trackText = selectedItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Asks the playlist manager to load the saved file with a maximum age in milliseconds; callers
     * pass 0 or 24 * 60 * 60 * 1000 = 86,400,000. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter starts expansion from resources.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.class);
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009938_78b5d4e363_playlist.json");
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Fills the track-info fields and opens dialog 2 on the main thread, so it can be reached from
     * a lookup callback through showStreamInfo. Task and pending item are cleared at once, so a
     * state save after this point no longer records a pending lookup.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Dismiss the progress dialog
                    removeDialog(3);
                    String shoutcastText = "";
                    // Empty info is detected by identity with ShoutcastInfo.empty(); only a real
                    // result adds the song title and the listener figures.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String nl = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            // The song title goes under the item title after a blank line made of
                            // two platform line separators.
                            trackInfoTitle = item.title + nl + nl + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero streamStatus reads as online; current and unique listeners,
                        // peak, maximum and bitrate follow on separate lines.
                        shoutcastText = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastText += nl;
                        shoutcastText += getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + nl;
                        shoutcastText += getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + nl;
                        shoutcastText += getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + nl;
                        shoutcastText += getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Stream lookups carry no artist, album or year, so those fields are emptied
                    // and onPrepareDialog hides their sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A fresh dialog opens at the top; a nonzero offset only comes back from
                    // instance state.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Static entry point that lets a callback holding only the activity reach the private
     * showTrackInfo.
     */
    static void showStreamInfo(Shoutcastradio_1614009938_78b5d4e363 activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which can be
     * different objects, then stores the mode name under PLAYLIST_MODE with a synchronous commit.
     * A null or empty message keeps it silent, as the options menu calls do.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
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
     * Same pattern as setShuffleMode, but the service gets the mode through its setter and the
     * name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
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
     * Shows the dialog at once; the cancel listener covers dismissal without a button, such as the
     * back key, so pending state is cleared on that path as well.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).a(okListener).b(okListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service is
     * on this playlist, so playback of a different playlist still shows play here. Buttons are
     * looked up lazily and missing ones skipped.
     */
    private void updatePlayPauseVisibility(boolean playing) {
        boolean showPause = false;
        if (playing && isPlayingThisPlaylist()) {
            showPause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(ImageButton.GONE);
            } else {
                playButton.setVisibility(ImageButton.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(ImageButton.VISIBLE);
            } else {
                pauseButton.setVisibility(ImageButton.GONE);
            }
        }
    }

    /**
     * True for a non-null value that differs from lastBadHtml; null gives false. With lastBadHtml
     * null, any non-null URI counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Records the request before checking, so later callbacks can act on it. The permission
     * request code is the type itself, 1 to 3, which onRequestPermissionsResult maps back to a
     * sound type. If permission is already granted the sound is set at once and the pending state
     * cleared.
     */
    private void requestStoragePermission(int requestType, int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            // When the platform asks for a rationale, a confirm dialog explains first; only its
            // positive button goes on to the system request, and every other outcome drops the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1614009938_78b5d4e363.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestType);
                                break;
                            }
                            case Dialog.BUTTON_NEGATIVE: {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestType);
            }
        } else {
            // Type 1 sets a ringtone, 2 a notification sound and 3 an alarm; any other value does
            // nothing, and the pending state is cleared in every case.
            switch (pendingRequestType) {
                case 1: {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Used when canWriteSettings is false. Confirming opens the system screen for modifying system
     * settings for this package with request code 50; onActivityResult checks again and, if
     * allowed, continues into requestStoragePermission with the stored type and index.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case Dialog.BUTTON_NEGATIVE: {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                    default: {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its place. If the service holds a
     * playlist not equal to the activity's, the new list is accepted only when isSameAs matches
     * it; otherwise the method returns and the service keeps its own list.
     */
    private void setPlaylistFromService(Playlist updatedPlaylist) {
        if (audioService != null && updatedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(updatedPlaylist)) {
                        return;
                    }
                    // The service's index is used only if it points at the item the service is
                    // actually on; otherwise that item is searched in the new list, first as an
                    // item, then by URI. Example: index -1 and a current item whose URI sits at
                    // position 2 of the new list gives 2. An index not valid in the new list is
                    // not applied.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.areSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            position = updatedPlaylist.indexOf(currentItem);
                            if (position == -1) {
                                position = updatedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (updatedPlaylist.isValidIndex(position)) {
                        updatedPlaylist.setCurrentIndex(position);
                    }
                }
                // Copied even when the lists are equal, so the new list carries the service's
                // playing or paused state.
                updatedPlaylist.playbackState = audioService.getPlaybackState();
            }
            // With no playlist in the service the new one is handed over directly.
            audioService.setPlaylist(updatedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * One Toast is created on first use and only its text replaced afterwards; null or empty
     * messages are ignored.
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

    /**
     * A value of -1 means derive the accent from the toolbar theme's foreground color; if the
     * theme attribute resolves to 0, the previous accent stays. toolbarColor becomes the theme's
     * secondary color for that accent, or the accent itself. SRC_IN keeps each icon's shape and
     * replaces its color with the accent; the title and time labels get it as text color.
     */
    private void applyThemeColors(int localAccentColor) {
        if (localAccentColor == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                localAccentColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeId));
                accentColor = localAccentColor;
            }
        } else {
            accentColor = localAccentColor;
        }
        toolbarColor = accentColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), accentColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        play = (ImageView) findViewById(R.id.pause);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView label = (TextView) findViewById(R.id.track_title);
        if (label != null) {
            label.setTextColor(accentColor);
        }
        label = (TextView) findViewById(R.id.time_current);
        if (label != null) {
            label.setTextColor(accentColor);
        }
        play = (ImageView) findViewById(R.id.stop);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Lazily finds the time label; layouts without one drop the text.
     */
    private void setTimeCurrentText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Moves the playlist's cursor first, so it changes even if nothing else happens; recyclerView
     * must already exist. A missing adapter or item stops here. With a service, the playlist goes
     * over with auto-play off and a play intent carrying TRACK_INDEX is started, which also makes
     * it a started service. Clearing trackTitleView makes the next UI refresh fetch the new title;
     * if unbound, binding with the same intent defers that refresh to the connection.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem thisItem = null;
        if (adapter != null) {
            thisItem = (AudioItem) adapter.getItem(index);
        }
        if (thisItem == null) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(playIntent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream and,
     * for ringtones only, a phone radio; each failure shows a long toast and stops. On success the
     * item, the playlist's asset folder and the RingtoneManager type go to SetRingtoneService.
     */
    private void setAsSound(int index, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem thisItem = null;
                if (playlist.isValidIndex(index)) {
                    thisItem = playlist.getItem(index);
                }
                if (thisItem != null) {
                    if (thisItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent setIntent = new Intent(this, SetRingtoneService.class);
                    setIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", thisItem);
                    setIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                    setIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(setIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is updated even without a label view, since instance state and the state receiver
     * read it.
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
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException. Callers only pass those three.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
    }

    // Constant switches kept as methods; their results are not always used.
    private static boolean isSeekBarEnabled() {
        return false;
    }

    private static boolean isTimeDisplayEnabled() {
        return true;
    }

    private static boolean isNowPlayingEnabled() {
        return true;
    }

    private static boolean isCachingEnabled() {
        return false;
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Radio";
    }

    /**
     * Returns the activity_000_classes string array resource as it is.
     */
    @Override
    public final String[] getActivityClassNames()
    {
        Resources res = getResources();
        int arrayId = R.array.activity_000_classes;
        return res.getStringArray(arrayId);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614009938_78b5d4e363_activity_title);
    }

    /**
     * Asks the shared ad helper, with the fixed key none, whether ads show here.
     */
    @Override
    protected final boolean shouldShowAds()
    {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        // Inflate the view.
        setContentView(R.layout.audio_main);
    }

    /**
     * Runs the superclass loading, then places a banner in contentAdLayout; onCreate also loads
     * that banner directly.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A background of -1 leaves the controls bar as it is; the accent is always passed on, where
     * -1 means take it from the theme.
     */
    @Override
    protected final void applyToolbarColors(int backgroundColor, int localAccentColor) {
        if (backgroundColor != -1) {
            controlsColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColors(localAccentColor);
    }

    /**
     * Repeat mode written into every playlist the manager delivers, replacing whatever the
     * delivered list had.
     */
    private static Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Lowercases the type name and appends _event, giving radio_event.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Publishes an empty playlist template through the manager's static slot, then starts EXPAND
     * with the resource ids of track files, titles, descriptions and types, the save file name and
     * SAVE_AFTER_EXPANDING. The refresh spinner started here is stopped by the PLAYLIST_EXPANDED
     * broadcast or by an ERROR_EXPANDING error.
     */
    private void startPlaylistExpansion() {
        Intent expansionIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009938_78b5d4e363/radio_playlist_129";
        // Shuffle follows the current mode and repeat is OFF, the same settings onCreate uses for
        // a list built from resources.
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.setCurrentPlaylist(builder.build());
        expansionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009938_78b5d4e363_track_files);
        expansionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009938_78b5d4e363_track_titles);
        expansionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009938_78b5d4e363_track_descriptions);
        expansionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009938_78b5d4e363_track_types);
        expansionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009938_78b5d4e363_playlist.json");
        expansionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expansionIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and otherwise swaps in the current playlist, then
     * restores the saved scroll position. Auto-play needs both a playlist and a service; otherwise
     * the request waits for the connection. It plays only if the service is stopped, or paused on
     * a different playlist, so ongoing playback is not interrupted, and the request is cleared
     * whether or not it played.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009938_78b5d4e363));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else {
            if (!autoPlayPending) {
                return;
            }
            boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                playTrack(0);
            }
        }
        autoPlayPending = false;
    }

    @Override
    public final void onTrackClick(int position) {
        final int thisIndex = position;
        if (thisIndex < 0) {
            return;
        }
        playTrack(thisIndex);
        getEventName();
        getString(R.string.Shoutcastradio_1614009938_78b5d4e363_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem menuItem = playlist.getItem(position);
            if (menuItem != null) {
                menu.setHeaderTitle(menuItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showContextShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Named preferences file shared by audio screens, holding PLAYLIST_MODE and REPEAT_MODE; the
     * list position goes to the activity-private getPreferences store instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Prefers the activity's playlist, then the service, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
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
     * Scrolls to the row saved under listIndex, or 0 when none is saved.
     */
    private void restoreListPosition() {
        int scrollPosition = 0;
        SharedPreferences globalPrefs = getPreferences(MODE_PRIVATE);
        if (globalPrefs != null) {
            scrollPosition = globalPrefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible (-1), plus the
     * playlist's playback state name and current index. Nothing is written before the layout
     * manager exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPosition == -1) {
                scrollPosition = 0;
            }
            SharedPreferences globalPrefs = getPreferences(MODE_PRIVATE);
            if (globalPrefs != null) {
                SharedPreferences.Editor prefsEditor = globalPrefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", scrollPosition);
                    if (playlist != null) {
                        prefsEditor.putString("playerState", playlist.playbackState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise isSameAs decides.
     */
    private boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSameAs(servicePlaylist)) {
                    playingThisPlaylist = true;
                }
            }
        }
        return playingThisPlaylist;
    }

    /**
     * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so it reports
     * true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * PHONE_TYPE_NONE means no phone radio, which rules out ringtones; a missing TelephonyManager
     * is treated as having one.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            int phoneType = telephony.getPhoneType();
            return phoneType != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            return true;
        }
    }

    /**
     * True only for MEDIA_MOUNTED; read-only media counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise sets
     * progressAnimating so onCreateOptionsMenu starts it later. With the item present the flag
     * ends up false.
     */
    private void startRefreshAnimation() {
        boolean needStartAnimation = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            needStartAnimation = false;
        }
        progressAnimating = needStartAnimation;
    }

    /**
     * Collapses the action view if there is one and clears the deferred flag.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressAnimating = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                        requestStoragePermission(pendingRequestType, pendingTrackIndex);
                    }
                } else {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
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
        int vId = v.getId();
        // Hands the activity's playlist to the service and plays its current index, or 0 without a
        // playlist.
        if (vId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getEventName();
                getString(R.string.Shoutcastradio_1614009938_78b5d4e363_activity_title);
            }
        } else if (vId == R.id.pause) {
            if (audioService != null) {
                final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (vId == R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (vId == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
        } else if (vId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
        } else if (vId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new mode.
            Playlist.ShuffleMode currentShuffle = currentShuffleMode();
            if (currentShuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (vId == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it starts from
            // OFF.
            Playlist.RepeatMode currentRepeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (currentRepeat) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent itemIntent;
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (showRingtoneOption) {
                        // System sounds need permission to write settings first; that flow then
                        // continues into the storage permission request.
                        if (canWriteSettings()) {
                            requestStoragePermission(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    break;
                }
                case 2: {
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    break;
                }
                case 3: {
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    break;
                }
                // Shares plain text through ACTION_SEND; the label for currentIndex is used only
                // when the built text is empty.
                case 4: {
                    itemIntent = null;
                    if (showContextShare) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(itemId);
                            if (selectedItem != null) {
                                String trackText = buildNowPlayingText(selectedItem);
                                if (trackText.length() == 0) {
                                    trackText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                                }
                                itemIntent = new Intent("android.intent.action.SEND");
                                itemIntent.setType("text/plain");
                                itemIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (itemIntent != null) {
                            startActivity(itemIntent);
                        }
                    }
                    break;
                }
                // Downloads a downloadable, non-live item and plays it when done. The play request
                // and a playlist-load request are wrapped in PendingIntents and given to the cache
                // side; each gets a fresh request code from IdGenerator, so an earlier
                // PendingIntent with an equal intent is not reused.
                case 11: {
                    if (playlist != null) {
                        AudioItem podcastItem = playlist.getItem(itemId);
                        if (podcastItem != null && podcastItem.isDownloadable() && !podcastItem.type.isLiveStream()) {
                            int postId = IdGenerator.next();

                            // Set up Intent to download the file
                            Playlist addPlaylist = playlist;
                            String title = podcastItem.title;
                            Intent addIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                            addIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                            addIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (addPlaylist != null) {
                                addIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", addPlaylist.id);
                            }
                            addIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                addIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                            }
                            Intent loadPlaylistIntent = Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614009938_78b5d4e363_playlist.json");
                            addIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                            PendingIntent autoPlayIntent = PendingIntent.getService(this, postId, addIntent, 0);
                            if (autoPlayIntent != null) {
                                // Uses the bound cache service directly when available, otherwise
                                // sends the same request as a DOWNLOAD intent with AUTOPLAY set.
                                if (cacheService != null) {
                                    cacheService.startDownload(podcastItem.uri, false, true, autoPlayIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", podcastItem.uri);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getString(R.string.Shoutcastradio_1614009938_78b5d4e363_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Same eligibility check as group 11, downloading without playing.
                case 12: {
                    if (playlist != null) {
                        AudioItem podcastItem = playlist.getItem(itemId);
                        if (podcastItem != null && podcastItem.isDownloadable() && !podcastItem.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(podcastItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", podcastItem.uri);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: {
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem podcastItem = playlist.getItem(itemId);
                            if (podcastItem != null) {
                                cacheService.cancelDownload(podcastItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Remembers the item and shows progress dialog 3; onPrepareDialog starts the
                // lookup, and its result opens the info dialog.
                case 6: {
                    if (playlist != null) {
                        AudioItem podcastItem = playlist.getItem(itemId);
                        if (podcastItem != null) {
                            pendingTrackItem = podcastItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 14:
                case 15: {
                    playTrack(itemId);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614009938_78b5d4e363_activity_title);
                    break;
                }
                // Pause and stop act only when the service is on this playlist and the chosen
                // index is its current track.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isTrack = isPlaylist && playlist.isCurrentIndex(itemId);
                        if (isPlaylist && isTrack) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            itemIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(itemIntent);
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isTrack = isPlaylist && playlist.isCurrentIndex(itemId);
                        if (isPlaylist && isTrack) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            itemIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(itemIntent);
                        }
                    }
                    break;
                }
                // Stops the track if it is the one the service is on and resets its saved progress
                // to 0; for other tracks only the reset happens, and only with the cache service
                // bound. The list is redrawn whenever something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isTrack = isPlaylist && playlist.isCurrentIndex(itemId);
                        boolean stopped = false;
                        if (isPlaylist && isTrack) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            }
                            stopped = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            stopped = true;
                        }
                        if (stopped) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file, through the bound service or else with a DELETE intent.
                case 19: {
                    if (playlist != null) {
                        AudioItem podcastItem = playlist.getItem(itemId);
                        if (podcastItem != null) {
                            Intent deleteIntent = null;
                            if (cacheService == null) {
                                deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", podcastItem.uri);
                            } else {
                                cacheService.delete(podcastItem.uri);
                            }
                            if (deleteIntent != null) {
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent thisIntent;
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614009938_78b5d4e363_activity_title);
        // The controls layout is inflated into the stub; with NO_ID the inflated root keeps the id
        // from its own layout.
        ViewStub horizontalControls = (ViewStub) findViewById(R.id.music_controls);
        if (horizontalControls != null) {
            horizontalControls.setLayoutResource(R.layout.radio_controls);
            horizontalControls.setInflatedId(View.NO_ID);
            View horizontalInflated = horizontalControls.inflate();
            if (horizontalInflated == null) {
                horizontalControls.setVisibility(View.GONE);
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
        // currentIndex starts at -1, so the default label index is fetched on creation.
        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }
        boolean restored = false;
        // Restores dialog texts, the pending lookup item and the menu flags after recreation;
        // restored marks a lookup that was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restored = true;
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
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        thisIntent = getIntent();
        // The auto-play extra is read only on a fresh start, so a recreated activity does not
        // request playback again.
        if (thisIntent != null && savedInstanceState == null) {
            autoPlayTrack = thisIntent.getIntExtra("AutoPlayTrack", -1);
            thisIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // If the manager is not loading, expandable lists are loaded from the saved file, and
        // other lists are built from resources and shown at once. An open info dialog or an
        // interrupted lookup passes 0 as the maximum age instead of 24 hours.
        if (!Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.isBusyLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009938_78b5d4e363_track_types, R.array.Shoutcastradio_1614009938_78b5d4e363_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = (showingTrackInfo || restored) ? 0L : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009938_78b5d4e363/radio_playlist_129";
                Playlist.PlaylistBuilder filledBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009938_78b5d4e363_track_files, R.array.Shoutcastradio_1614009938_78b5d4e363_track_titles, R.array.Shoutcastradio_1614009938_78b5d4e363_track_descriptions, R.array.Shoutcastradio_1614009938_78b5d4e363_track_types);
                filledBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                filledBuilder.shuffleMode = currentShuffleMode();
                filledBuilder.repeatMode = Playlist.RepeatMode.OFF;
                filledBuilder.ownerClassName = getClass().getName();
                playlist = filledBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // While the manager is busy, the playlist is left to its broadcasts; only the flags
            // are set, and the spinner starts if it is expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009938_78b5d4e363_track_types, R.array.Shoutcastradio_1614009938_78b5d4e363_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to take the accent from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog built = null;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // Closing by button or by cancel both clear showingTrackInfo, so saved state no
                // longer reports the dialog as shown.
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showingTrackInfo = false;
                    }
                };
                built = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(onClickListener).setOnCancelListener(cancelListener).create();
                return built;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner cancels the lookup with interruption and forgets the
                // item.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                built = progressDialog;
                return built;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareMenu) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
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
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean refresh = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    refresh = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    refresh = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    refresh = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                refresh = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first, so refreshPlaylistView can restore it after
                // expansion.
                saveListPosition();
                startPlaylistExpansion();
                getEventName();
                getString(R.string.Shoutcastradio_1614009938_78b5d4e363_activity_title);
                refresh = true;
                break;
            // Shows the no-current-track message on every press.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                refresh = true;
                break;
            // Prefers the service's now-playing text unless it is empty or the no-track string,
            // adding a shareable URI; without a service track it describes the playlist's current
            // item; if everything is empty, the label for currentIndex is used.
            case R.id.share:
                String trackText = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        trackText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem selectedItem = audioService.getCurrentItem();
                    if (selectedItem != null && selectedItem.hasShareableUri()) {
                        if (trackText.length() > 0) {
                            trackText += " ";
                        }
                        trackText += selectedItem.uri;
                    }
                } else if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        AudioItem selectedItem = playlist.getCurrentItem();
                        trackText = buildNowPlayingText(selectedItem);
                    }
                }
                if (trackText.length() == 0) {
                    trackText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                }
                final Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                startActivity(shareIntent);
                refresh = true;
                break;
            default:
                break;
        }
        return refresh || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or missing title falls back to track_has_no_title.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View viewHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View viewLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    viewHeading = trackInfoView.findViewById(R.id.album_heading);
                    viewLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    viewHeading = trackInfoView.findViewById(R.id.year_heading);
                    viewLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    viewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    viewHeading = trackInfoView.findViewById(R.id.description_heading);
                    viewLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView trackInfoScroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (trackInfoScroll != null) {
                                // Posted so the scroll runs after the new text is laid out; it
                                // restores the offset from instance state.
                                trackInfoScroll.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        trackInfoScroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch stream information unless the URI is not new by isNewBadHtml, in
            // which case empty info is shown at once; files read tags from the asset or from the
            // remote URI. Each path stores its task in trackInfoTask so the spinner's cancel can
            // stop it.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingTrackItem = item;
                        Shoutcastradio_1614009938_78b5d4e363_StreamInfoListener streamHandler = new Shoutcastradio_1614009938_78b5d4e363_StreamInfoListener(this, item);
                        StreamInfoTask streamTask = new StreamInfoTask(streamHandler);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    Shoutcastradio_1614009938_78b5d4e363_TrackInfoReceiver taskHandler = new Shoutcastradio_1614009938_78b5d4e363_TrackInfoReceiver(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(taskHandler);
                        trackInfoTask = assetTask;
                        try {
                            String filePath = item.uri;
                            // Asset paths are relative to the playlist's asset folder, or the
                            // built-in folder without a playlist; folder f and file a.mp3 open
                            // f/a.mp3. An empty folder leaves the file name as it is.
                            String folderPath = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009938_78b5d4e363/radio_playlist_129";
                            if (folderPath != null && !"".equals(folderPath)) {
                                filePath = folderPath + "/" + filePath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filePath);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Shoutcastradio_1614009938_78b5d4e363_TrackInfoWithoutTags(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(taskHandler);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.uri});
                    }
                }
            } else if (mainHandler != null) {
                // With no item to look up, a failure runnable is posted instead.
                mainHandler.post(new Shoutcastradio_1614009938_78b5d4e363_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpansion();
                return;
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
                return;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
                if (trackInfoScroll != null) {
                    trackInfoScrollY = trackInfoScroll.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            // bindRequested stops a second bind while the first connection is still pending.
            if (!bindRequested) {
                bindRequested = true;
                Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
                startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.isBusySaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Blinking and polling start again when the service connects on the next start.
        titleBlinker.stop();
        if (timeCurrentView != null) {
            timeCurrentView.setVisibility(View.VISIBLE);
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Reconciles each track's cache record with files on disk and with the service's playback, off
     * the main thread; activity must be set before execute. It returns true when any record
     * changed, and onPostExecute then redraws the list. The loop stops early once cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1614009938_78b5d4e363 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            if (activity.playlist != null && activity.cacheService != null) {
                final boolean showDeleteIcons = CacheSettings.isCacheEnabled();
                final boolean showOnQueueIcon = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem playingTrack = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int trackCount = activity.playlist.size();
                    for (int track = 0; track < trackCount && !isCancelled(); track++) {
                        AudioItem item = activity.playlist.getItem(track);
                        if (item != null) {
                            String uri = item.uri;
                            boolean trackIsPlaying = item.isSameAs(playingTrack);
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A record marked downloaded keeps the mark only when delete icons
                                // are enabled and its file exists, which is exactly when doDelete
                                // is true; otherwise the mark is cleared.
                                if (cacheItem.downloaded) {
                                    boolean doDelete = false;
                                    if (showDeleteIcons) {
                                        if (activity.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                File cacheFile = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                                doDelete = cacheFile.exists();
                                            }
                                        }
                                    }
                                    if (!doDelete) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean doDelete = false;
                                    if (showDeleteIcons) {
                                        if (activity.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                File cacheFile = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                                doDelete = cacheFile.exists();
                                            }
                                        }
                                    }
                                    if (doDelete) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued tracks are downloaded when auto-download is on; a track
                                // still marked PLAYING or STREAMING that the service is not on
                                // becomes STOPPED.
                                if (showOnQueueIcon && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playingPlaylist || !trackIsPlaying) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The track the service is on gets STREAMING or PLAYING while playing,
                            // or PAUSED while paused.
                            if (playingPlaylist && trackIsPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the download marks are reconciled.
                    final int trackCount = activity.playlist.size();
                    for (int track = 0; track < trackCount && !isCancelled(); track++) {
                        AudioItem item = activity.playlist.getItem(track);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean doDelete = false;
                                    if (showDeleteIcons) {
                                        if (activity.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                File cacheFile = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                                doDelete = cacheFile.exists();
                                            }
                                        }
                                    }
                                    if (!doDelete) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean doDelete = false;
                                    if (showDeleteIcons) {
                                        if (activity.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                File cacheFile = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                                doDelete = cacheFile.exists();
                                            }
                                        }
                                    }
                                    if (doDelete) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // The result is the Boolean from doInBackground; a cancelled task skips the redraw.
            boolean updated = (Boolean)obj;
            if (!isCancelled()) {
                if (updated) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isCachingEnabled();
        }
    }

    /**
     * Handles the audio service's local broadcasts, but only while the service is on this
     * activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must name a PlaybackState constant; Enum.valueOf throws for null
                // or unknown names.
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Resets seek bar and time, shows play, stops blinking with the label visible,
                    // and blanks the title unless it shows the no-track text.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrentText("0:00");
                        updatePlayPauseVisibility(false);
                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        isSeekBarEnabled();
                        isTimeDisplayEnabled();
                        // Refreshing the UI also restarts the one-second poll.
                        updatePlaybackUi();
                        updatePlayPauseVisibility(true);
                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case Paused: {
                        updatePlayPauseVisibility(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    }
                    // Shows pause, so playback can be interrupted while preparing, takes the new
                    // title from the service and resets time and seek bar.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseVisibility(true);
                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrentText("0:00");
                        break;
                    }
                    default: break;
                }
                // The list is redrawn after every state change so the rows reflect it.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions go to the seek bar when one is attached and to the time label in both
                // cases.
                int pos = 0;
                if (seekBar != null) {
                    pos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setTimeCurrentText(TimeFormatter.format(pos));
                } else {
                    isTimeDisplayEnabled();
                    pos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeCurrentText(TimeFormatter.format(pos));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingEnabled();
                // Empty text shows no_track. While stopped, incoming text blanks the title unless
                // it currently shows no_track: after Stopped blanked the title, a new text X
                // arrives, statusText is empty, so the title stays blank.
                String nowPlaying = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                String text = "";
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    text = nowPlaying;
                    if (audioService != null) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    text = "";
                                }
                            }
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // A non-null error message replaces the title.
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * A loaded or expanded playlist replaces the activity's, a missing saved playlist starts
     * expansion, and an ERROR_EXPANDING error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean playNow = true;
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated against the previous playlist: playNow is false with no service, or
                // when the service holds a playlist that is not this one; && binds tighter than
                // ||, so a service with no playlist still gets the new list.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    playNow = false;
                }
                Playlist.RepeatMode repeatMode = defaultRepeatMode();
                // Read before the playlist is replaced, so the previous shuffle mode carries over
                // while repeat resets to OFF.
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromService(playlist);
                    refreshPlaylistView();
                    // The loaded list is saved again straight away.
                    savePlaylist();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isSeekBarEnabled();
                    isTimeDisplayEnabled();
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            AudioService.PlaybackState state = audioService.getPlaybackState();
                            if (state == AudioService.PlaybackState.Paused) {
                                if (titleBlinker != null) {
                                    titleBlinker.start();
                                }
                            }
                        }
                    }
                    isCachingEnabled();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Now we expand the playlist
                startPlaylistExpansion();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    playNow = false;
                }
                Playlist.RepeatMode repeatMode = defaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Expansion was requested with SAVE_AFTER_EXPANDING, so no savePlaylist call
                    // follows here.
                    setPlaylistFromService(playlist);
                    refreshPlaylistView();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCachingEnabled();
                }
                // The spinner stops after every PLAYLIST_EXPANDED broadcast, even when no playlist
                // came with it.
                stopRefreshAnimation();
            } else if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorStatus = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    // STATUS must name a PlaylistStatus constant, or valueOf throws; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
}
