/*
 * Shows a radio playlist as a list and plays its tracks through a bound AudioService, mirroring
 * the service's state in play and pause buttons, a track title, a time label that blinks while
 * paused, and row icons. The playlist is either built directly from resource arrays or loaded,
 * expanded and saved by the PlaylistManager service, which reports back through local broadcasts
 * handled by PlaylistManagerReceiver. The playlist and audioService fields are shared by nearly
 * every method, and most service-facing calls first check, through isOwnPlaylistPlaying, that the
 * service holds this screen's playlist. onStart binds the service and registers the receivers, and
 * onStop saves the playlist, unbinds and unregisters, so the service reference and broadcasts are
 * live only between those two calls. Long-pressing a row opens a context menu that can show a
 * track info dialog fetched by a background task, set a ringtone after the needed permissions,
 * share text, or drive cache downloads.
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
 * Implements View.OnClickListener for the transport buttons and both PlaylistAdapter listener
 * interfaces, so the adapter reports row taps and asks this activity to build each row's context
 * menu.
 */
public class Shoutcastradio_1614008451_d9edebe6c7 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Set only by applyToolbarColors when a colour other than -1 is requested, and painted onto
     * the music_controls layout at that moment.
     */
    private int backgroundColor;
    /**
     * Inflated once in onCreateDialog for the track info dialog; onPrepareDialog fills its
     * sections and onSaveInstanceState reads its scroll offset, so it must outlive the dialog's
     * show and hide cycles.
     */
    private View trackInfoView;
    /**
     * These trackInfo strings are the content of the track info dialog. showTrackInfoDialog sets
     * them, onPrepareDialog renders them, and they go through the saved-state Bundle so a
     * recreated activity can redraw the same dialog without fetching again.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's text. It is reset to 0 for each new lookup,
     * captured from the live ScrollView on save, and reapplied by a posted scrollTo after the
     * dialog is filled.
     */
    int trackInfoScrollY;

    // If we are in the middle of getting track info, this will contain that Item
    // so we can restore after a screen roation or similar event.
    AudioItem pendingTrackInfoItem;
    /**
     * The running lookup started by onPrepareDialog. It is cancelled by the progress dialog's
     * cancel listener and by onDestroy, and cleared by showTrackInfoDialog once a result arrives.
     */
    TrackInfoTask trackInfoTask;
    // Last bad HTML text, kept across instance state saves.
    volatile String lastErrorHtml;
    /**
     * True from the moment the info dialog is shown until its button or cancel listener fires. It
     * is saved in the Bundle, and in onCreate it makes the playlist load request pass a maximum
     * age of 0.
     */
    boolean showingTrackInfo;
    // used to know if playlist was loaded from asset or PlaylistManager so we
    // can update its contents later
    private boolean playlistExpandable;
    // If this is set to a non-negative value, it selects a track to play when
    // the service is bound.
    private int autoPlayTrack = -1;
    // If this is true, autoplay the first track when the playlist service is
    // bound.
    private boolean autoPlayPending;

    // Set once a non-configuration instance has been retained.
    private boolean retainingInstance;

    /**
     * Kept so scroll position can be saved on pause and refresh and restored whenever the list is
     * redrawn.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * -1 means no theme label is chosen yet; onCreate replaces it with
     * TrackLabels.getDefaultIndex, and the share actions use the label as fallback text.
     */
    int themeIndex = -1;

    /**
     * Builds the name by lowercasing the type name, giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI state, plus some Bundle keys.
    ///////////////////////////////////////////////////////////////////////////

    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is requested before the options menu exists; onCreateOptionsMenu
     * then starts the spinner. It is saved in the Bundle so a rotation during a refresh keeps the
     * spinner.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it to true only
     * for an expandable playlist.
     */
    private boolean needRefreshAction;

    ///////////////////////////////////////////////////////////////////////////
    // External storage access permission handling
    ///////////////////////////////////////////////////////////////////////////

    private int pendingRequestCode = -1;
    /**
     * Together with pendingRequestCode, holds a ringtone, notification or alarm request while
     * permission dialogs or the system settings screen are open. -1 in either field means nothing
     * is pending; every outcome resets both to -1.
     */
    private int pendingTrackPosition = -1;

    ///////////////////////////////////////////////////////////////////////////
    // Context menu and track descriptions
    ///////////////////////////////////////////////////////////////////////////

    private static final int CONTEXT_MENU_CATEGORY_RINGTONE = 1;
    /**
     * Group ids for track context menu entries. onContextItemSelected switches on the group id
     * while the item id carries the track position. The ringtone, notification and alarm values 1,
     * 2 and 3 match the request codes used in the permission flow.
     */
    private static final int CONTEXT_MENU_CATEGORY_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_CATEGORY_ALARM = 3;
    private static final int CONTEXT_MENU_CATEGORY_SHARE = 4;
    private static final int CONTEXT_MENU_CATEGORY_INFO = 6;

    ///////////////////////////////////////////////////////////////////////////
    // Handler for delayed operations
    ///////////////////////////////////////////////////////////////////////////

    private final Handler mainHandler = new Handler();

    /**
     * Rotation of the default display recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    ///////////////////////////////////////////////////////////////////////////
    // Playlist manager
    ///////////////////////////////////////////////////////////////////////////

    private Playlist playlist;

    ///////////////////////////////////////////////////////////////////////////
    // AudioService
    ///////////////////////////////////////////////////////////////////////////

    private AudioService audioService;

    private PlaylistLoader cacheRequest;

    /**
     * serviceBinding is set before bindService is called, so onStart does not issue a second bind
     * while the first is still in flight. Both flags are cleared in onStop after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Runs when the AudioService bind completes. It captures the service, syncs the UI, gives the
     * service this playlist or adopts the one it already has, and then runs any autoplay that was
     * waiting for the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be a ServiceBinder whose serviceReference holds the
            // AudioService. If that reference has already been cleared, audioService stays null
            // and every later step in this callback is skipped.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            // The flag is set before updatePlaybackState so later playTrack calls see a bound
            // service and skip a second bindService.
            serviceBound = true;
            updatePlaybackState();
            // If the service was already paused on this playlist before binding, no Paused
            // broadcast will arrive, so the blinking time label is started here instead.
            if (audioService != null && isOwnPlaylistPlaying()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist playlistFromService = audioService.getPlaylist();
                // A service with no playlist, or an empty one, simply receives this screen's
                // playlist, with autoplay turned off so it does not start playing on its own.
                if (playlistFromService == null || playlistFromService.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // When the service already holds this same playlist, the activity switches to
                    // the service's instance so the current index and playback state are shared
                    // objects, and the adapter is given that instance too so row icons follow the
                    // service.
                    if (playlist.isSameAs(playlistFromService)) {
                        playlist = playlistFromService;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(playlistFromService);
                        }
                    }
                }
                // A track chosen by the start intent wins over a plain autoplay request. Both are
                // cleared after use, so a later reconnect does not start playback again.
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
            // Only the bound flag is cleared; the audioService reference stays until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * These flags gate the ringtone, notification and alarm entries both when the context menu is
     * built and when an entry is chosen, so changing one check without the other leaves a menu
     * entry that does nothing.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * shareAllowed gates the share entry in the track context menu; shareMenuVisible decides
     * whether the options-menu share item is shown as an action or removed.
     */
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    ///////////////////////////////////////////////////////////////////////////
    // AudioCacheService
    ///////////////////////////////////////////////////////////////////////////

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Captures the AudioCacheService when its bind completes. It names the service's current data
     * file and then calls mergeAndLoad with this screen's own cache file name, in that order.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614008451_d9edebe6c7_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The pending cache request is dropped together with the bound flag when the cache
            // service goes away.
            cacheRequest = null;
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // Broadcast receivers
    ///////////////////////////////////////////////////////////////////////////

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Obtained in onCreate, before onStart registers the three receivers, because registration and
     * onStop's unregistration both go through it.
     */
    private LocalBroadcastManager broadcastManager;

    ///////////////////////////////////////////////////////////////////////////
    // Player user interface and related components
    ///////////////////////////////////////////////////////////////////////////

    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * A single Toast is reused, so quick repeated messages replace the text shown instead of
     * queueing one toast after another.
     */
    private Toast trackToast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Looked up lazily. playTrack and onStop set it to null, and updatePlaybackState fills the
     * title only while it is null, so the title is refreshed after a new track starts without
     * overwriting a status or error message at other times.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * Each tick shows the time label when titleVisible is true and hides it otherwise, then flips
     * the flag. It is started on the Paused state and stopped for every other state and in onStop,
     * which also force the label back to visible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Defaults used until applyThemeColors derives colours from the sampled colour or the toolbar
     * theme.
     */
    private int accentColor = 0xdfffffff;
    private int toolbarColor = 0xdfffffff;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. It is saved in the
     * Bundle and compared against the no_track string when deciding whether to clear the title.
     */
    private String statusText;

    /**
     * Background cache reconciliation task; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheTask;

    /**
     * Updates the user interface based on the current state of the audio
     * service. If audioService is null, this will have no effect; otherwise,
     * it's assumed that audioService has a valid reference. This should be
     * called whenever the audioService reference is known to have changed, so
     * the UI state is up to date.
     */
    private void updatePlaybackState() {
        if (audioService == null) {
            return;
        }

        // The service may be playing another screen's playlist; in that case nothing from it is
        // shown here.
        if (!isOwnPlaylistPlaying()) {
            return;
        }

        if (audioService.hasCurrentTrack()) {
            // The title is set only after the view reference was dropped, as playTrack and onStop
            // do, so an error or status text already shown is not overwritten on every refresh.
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getCurrentPosition();
            // The service reports -1 when it has no position, which is shown as "0:00".
            if (position != -1) {
                setCurrentTimeText(TimeFormatter.format(position));
            } else {
                setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                // If we're playing, we need to start an update task that will
                // update the position every so often. If not we only update
                // this one time to match the time suggested by the service.
                if (currentTimeView != null) {
                    // The updater is removed before it is posted again, so repeated calls keep a
                    // single one-second polling chain instead of stacking several that each
                    // reschedule themselves.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        } else {
            setCurrentTimeText("0:00");
        }

        // Runs in both branches, so the buttons match the service even when it has no current
        // track.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Asks the PlaylistManager service to write the playlist to the JSON file. The playlist itself
     * is not put in the intent; it is handed over through the static setCurrentPlaylist, which
     * must happen before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008451_d9edebe6c7_playlist.json");
        Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds share text as the title, then artist, album and year in parentheses, then a shareable
     * URI. For example, a title "Morning", artist "A", no album and year "1999" gives "Morning (A,
     * 1999)". An item without a title falls back to its URI. The result always passes through the
     * listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";

        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                title = item.title;
                // If we have a title, see if we have any of the metadata
                // description fields as well, and if so display them all.
                String artist = item.artist;
                String album = item.album;
                // The year field is held in a variable called track; it is the last entry inside
                // the parentheses.
                String track = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasTrack = track != null && track.length() > 0;
                // The parenthesised group is added only when at least one of artist, album or year
                // is non-empty, and commas go only between the parts that are present.
                if (hasArtist || hasAlbum || hasTrack) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasTrack) {
                            title += ", " + track;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasTrack) {
                            title += ", " + track;
                        }
                    } else if (hasTrack) {
                        title += track;
                    }
                    title += ")";
                }
                // The URI is appended after a space only when the item reports it as shareable, so
                // asset or local paths stay out of shared text.
                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else {
                // With neither a title nor a URI, title stays empty and only the listening_to
                // wrapper remains.
                if (item.uri != null && item.uri.length() > 0)
                    title = item.uri;
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Asks the PlaylistManager to load the saved JSON playlist, passing maxAgeMs through to the
     * manager. Callers pass 86400000 ms (24 hours) for normal loads and 0 while track info is
     * showing or pending.
     */
    private void requestPlaylistLoad(long maxAgeMs) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008451_d9edebe6c7_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Static entry that lets code holding only an activity reference open the info dialog for a
     * finished lookup.
     */
    static void showStreamInfo(Shoutcastradio_1614008451_d9edebe6c7 activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfoDialog(item, info);
    }

    /**
     * Finishes a track info lookup: it clears the task and pending item, then on the main handler
     * replaces the progress dialog with the info dialog built from the item and any ShoutcastInfo.
     */
    private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info) {

        // Clearing these first means a later cancel of the progress dialog, or a state save, no
        // longer treats the lookup as running.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (mainHandler != null) {
            // The dialog work is posted to mainHandler, created when the activity is constructed,
            // so it runs on the UI thread even when this is reached from a background task's
            // callback.
            mainHandler.post(new Runnable() {
                public void run() {
                    // The progress dialog is removed before the result is shown, so both are never
                    // on screen together.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcast;
                    // ShoutcastInfo.empty() is compared by reference; a null or empty result still
                    // shows the dialog, with only the item title and no stream section.
                    if (info == null || info == ShoutcastInfo.empty()) {
                        // Nothing to do - treat it as success but with no data
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    } else {
                        String eol = System.getProperty("line.separator");
                        // A non-empty song title is appended after a blank line, using the system
                        // line separator.
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Stream section lines: online or offline from a non-zero streamStatus,
                        // current and unique listeners, peak listeners, maximum listeners, then
                        // bitrate, each on its own line.
                        shoutcast = (info.streamStatus != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + eol
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + eol
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + eol
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + eol
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are cleared so values from an earlier lookup do not
                    // appear; onPrepareDialog hides sections whose text is empty.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog triggers onPrepareDialog, which copies the fields set above into
                    // the dialog's views.
                    showDialog(DIALOG_TRACK_INFO);

                    hasNewErrorHtml(item.uri);
                }
            });
        }
    }

    /**
     * Builds and shows a simple message dialog. Both callers' listeners switch on which, treating
     * BUTTON_POSITIVE as consent and every other value as refusal; the cancel listener covers
     * back-press and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this screen's playlist; playback
        // of another screen's playlist leaves the play button visible here.
        if (isPlaying && isOwnPlaylistPlaying()) {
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
     * Returns true when currentHtml is non-null and differs from lastErrorHtml. For example, with
     * lastErrorHtml null and uri "a", it returns true; with both equal to "a", it returns false.
     * onPrepareDialog uses it to choose between a stream lookup and showing empty stream info
     * directly.
     */
    private boolean hasNewErrorHtml(String currentHtml) {
        if (currentHtml != null && !currentHtml.equals(lastErrorHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text == null || text.length() <= 0) {
            return;
        }

        if (trackToast == null) {
            trackToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (trackToast != null) {
            trackToast.setText(text);
            trackToast.show();
        }
    }

    /**
     * Second step of setting a track as a sound, after the write-settings check. The code and
     * position are stored first because dialog callbacks and onRequestPermissionsResult read them
     * later. With storage permission already granted, the sound is set at once; otherwise a
     * rationale dialog or the system permission prompt follows.
     */
    private void requestStoragePermissionThenSet(final int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingTrackPosition = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for a rationale, the explanation dialog comes first and only
            // its positive answer leads to the permission prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008451_d9edebe6c7.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackPosition = -1;
                        }
                    }
                }, new Dialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackPosition = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Request codes 1, 2 and 3 map to ringtone, notification and alarm; the pending pair
            // is cleared once the sound has been requested.
            switch (requestCode) {
                case 1:
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
                    break;
                default:
            }
            pendingRequestCode = -1;
            pendingTrackPosition = -1;
        }
    }

    /**
     * Looks the view up lazily, so this is safe to call before or after views are recreated; a
     * missing view silently drops the text.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Derives the accent colour and applies it to the transport controls. A sampledColor of -1
     * means none was supplied, so the accent comes from the toolbar theme's foreground, or keeps
     * its current value when the theme attribute is missing. toolbarColor is then derived from the
     * accent through the theme's secondary colour.
     */
    private void applyThemeColors(int sampledColor) {
        if (sampledColor == -1) {
            int toolbarTheme2 = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme2 != 0) {
                accentColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarTheme2));
            }
        } else {
            accentColor = sampledColor;
        }
        toolbarColor = accentColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), accentColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            // SRC_IN keeps each icon's shape and alpha but replaces its colour with the accent.
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Blink phase for titleBlinker. It starts false, so the first tick hides the time label and
     * sets it true, and the second tick shows it again.
     */
    private boolean titleVisible = false;

    /**
     * Periodically update the time label as long as the track is still playing.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // If we have a slider control, update it, along with a
                    // time label at the other end.
                    int position = audioService.getCurrentPosition();
                    // With a seek bar present, the bar and the label move together; -1 from the
                    // service shows "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String text = TimeFormatter.format(position);
                        setCurrentTimeText(text);
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // If we're playing, we need to start an update task
                        // that will update the position every so often. If not
                        // we only update this one time to match the time
                        // suggested by the service.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // No slider, so just update a time label.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        String text = TimeFormatter.format(position);
                        setCurrentTimeText(text);
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // If we're playing, we need to start an update task
                        // that will update the position every so often. If not
                        // we only update this one time to match the time
                        // suggested by the service.
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * statusText is recorded even when the title view is missing, so the text survives a state
     * save and later comparisons.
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
     * Selects position in the playlist and asks the service to play it. Without a bound service
     * only the index changes; onServiceConnected later plays any track left in autoPlayTrack.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item is read through the adapter, whose playlist may be the service's instance
        // adopted in onServiceConnected.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(position) : null;

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                // The play action is sent as a start command carrying the track index, so the
                // service runs even before a bind completes.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);

                startService(intent);
                // Dropping the cached view makes the next updatePlaybackState refresh the title
                // for the new track.
                trackTitleView = null;
                // When not yet bound, the same intent binds the service, and onServiceConnected
                // updates the UI; otherwise the UI is updated at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackState();
                }
            }
        }
    }

    /**
     * Validates the request and hands the copy to SetRingtoneService. Checks run in this order:
     * external storage mounted, playlist present, valid index, not a live stream, and for
     * ringtones only, a phone-capable device. Each failure shows a specific toast.
     */
    private void setTrackAsSound(int position, int soundType) {
        boolean storageAvailable;

        // Check external storage availability. Actually this should not be
        // necessary since we check before configuring the context menu
        // listeners, but we check again just for safety.
        storageAvailable = isExternalStorageMounted();

        AudioItem item;

        if (storageAvailable) {
            // If we have a playlist, get the item for the track.
            if (playlist != null) {
                item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasCellularPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Start the service to copy this file, and if needed, create
                        // a MediaStore entry for it.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service receives the item, the playlist's asset folder so an asset
                        // track can be located, and the RingtoneManager type.
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the PlaylistManager to rebuild the playlist from the resource arrays and save it
     * afterwards. A template playlist with the folder, source, shuffle and repeat settings is
     * handed over through the static setter before the service starts. The spinner stops on a
     * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast or in onStop.
     */
    private void startExpandPlaylist() {
        Intent intent;

        intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008451_d9edebe6c7/radio_playlist_100";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        // Shuffle mode carries over from the current playlist or service, while repeat mode is
        // reset to OFF.
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        // The playlist id is the activity class name. isSameAs comparisons throughout this class
        // rely on it to recognise this screen's playlist inside the service.
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.setCurrentPlaylist(builder.build());
        // Only resource ids go in the intent; the manager reads the track files, titles,
        // descriptions and types arrays itself.
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614008451_d9edebe6c7_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614008451_d9edebe6c7_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614008451_d9edebe6c7_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614008451_d9edebe6c7_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614008451_d9edebe6c7_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Shows the playlist in the list, creating the adapter the first time with this activity as
     * both listeners and swapping the playlist afterwards. It then restores the saved scroll
     * position and runs any pending autoplay.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008451_d9edebe6c7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // Autoplay needs both a playlist and a service. Without them the pending request stays set
        // for onServiceConnected.
        if (playlist != null && audioService != null) {
            //
            // If we have an operation pending, perform it now.
            //
            if (autoPlayTrack >= 0) {
                // Playback starts only when the service is stopped, or paused on another playlist;
                // it never interrupts playback or restarts this playlist's paused track. For
                // example, with the service paused on this playlist and autoPlayTrack 2, nothing
                // plays and autoPlayTrack becomes -1.
                boolean servicePlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlaying)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean servicePlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlaying)) {
                    playTrack(0);
                }
            } else {
                // no action pending
                return;
            }
            // Reached only when a pending action was examined; the no-action branch returns
            // earlier.
            autoPlayPending = false;
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current
     * track and player state of the playlist the service already has.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) { // pick up state info from existing list
                Playlist.ensureInitialized();
                // The receivers assign the new playlist to the field before calling this, so this
                // compares the service's list with the new list itself. When they differ and the
                // service's list is not the same playlist either, the service keeps playing its
                // own list untouched.
                if (!serviceList.isEqualTo(playlist)) {
                    // The service plays another playlist, so leave it alone.
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    // The service's index is trusted only when its item at that index is the item
                    // actually playing. Otherwise the playing item is looked up in the new list,
                    // first as an item and then by URI. For example, if the playing item is found
                    // at 6, the new list's current index becomes 6; if it is not found, the index
                    // is -1 and the new list keeps its own index.
                    if ((index == -1) ||
                            !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                // try by filename
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Playback state is copied whenever the service had a playlist, even when the
                // index search was skipped.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist); // select this as the current audio service playlist whether it was modified or not
            audioService.playerType = 3;
        }
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE, so any code opening the same
     * name sees the same modes.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Precedence: this screen's playlist, then the service, then SEQUENTIAL when neither exists.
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
     * Applies the mode to both this screen's playlist and the service's current playlist, stores
     * it by enum name under PLAYLIST_MODE with a synchronous commit, and toasts only when a
     * message is given; the options menu passes null for a silent change.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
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
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Sets repeat on the service and on this playlist, then stores it under REPEAT_MODE the same
     * way setShuffleMode stores shuffle.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Reconciles the cache service's records for each track with the files on disk and with what
     * the audio service is doing. It runs on a background thread and returns whether anything
     * changed, and onPostExecute then redraws the list. The activity field must be assigned before
     * execute, because every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1614008451_d9edebe6c7 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean dataModified = false;

            // Nothing happens without both a playlist and a cache service; the result is then
            // false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean keepCached = CacheSettings.isCacheEnabled();
                boolean autoQueue = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // If we have an audio service, that means it may be
                    // playing or buffering some item. If so, then regardless of
                    // the caching action we use for it, its state should be
                    // updated to match what its being done by the service.
                    boolean activePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, a placeholder item stands in for
                    // the active track rather than null.
                    AudioItem activeItem = activePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = activity.playlist.size();
                    // The loop also checks isCancelled, so a cancel from onStop ends the scan
                    // between tracks.
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isActiveTrack = item.isSameAs(activeItem);
                            // If this item is present in the cache, check
                            // whether the cache state needs to be changed.
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked downloaded is cleared when caching is off, the
                                // file name is missing, or the file no longer exists on disk.
                                if (cacheItem.downloaded) {
                                    if ((!keepCached) || activity.audioCacheService == null ||
                                            cacheItem.fileName == null || cacheItem.fileName.length() <= 0 ||
                                            !new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        dataModified = true;
                                    }
                                } else {
                                    // A record in the DOWNLOADED state without the downloaded flag
                                    // gets the flag back if caching is on and the file exists;
                                    // otherwise its state returns to NONE.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        // If we have caching enabled and a filename, mark it for caching. Otherwise disable caching.
                                        if (keepCached && activity.audioCacheService != null &&
                                                cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                                new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                            activity.audioCacheService.setDownloaded(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        dataModified = true;
                                    }
                                }
                                CacheItem.CacheState newState = cacheItem.state;
                                // With auto-download on, queued items start downloading, except
                                // items that are not downloadable and live streams.
                                if (autoQueue && newState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (newState == CacheItem.CacheState.PLAYING || newState == CacheItem.CacheState.STREAMING) {
                                    if (!activePlaylist || !isActiveTrack) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        dataModified = true;
                                    }
                                }
                            }
                            // The active track's record is overwritten from the service: STREAMING
                            // or PLAYING while playing, PAUSED while paused. Any other service
                            // state leaves the record as the checks above left it.
                            if (activePlaylist && isActiveTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    dataModified = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    dataModified = true;
                                }
                            }
                        }
                    }
                } else {
                    // No audio service has been started yet, so only the
                    // cached files need to be checked.
                    int trackCount = activity.playlist.size();
                    // Without an audio service only file availability is checked; continue skips
                    // tracks that needed no change, so dataModified is set only when a record was
                    // changed.
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            // If this item is present in the cache, then check whether
                            // the cache state needs to be changed (i.e. whether any
                            // cached files are unavailable).
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if ((!keepCached) || activity.audioCacheService == null ||
                                            cacheItem.fileName == null || cacheItem.fileName.length() <= 0 ||
                                            !new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        // If we have caching enabled and a filename, mark it for caching. Otherwise disable caching.
                                        if (keepCached && activity.audioCacheService != null &&
                                                cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                                new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
                                            activity.audioCacheService.setDownloaded(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                                dataModified = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return dataModified;
        }

        /**
         * The list is redrawn only when the task finished uncancelled and changed something.
         */
        @Override
        protected void onPostExecute(final Object result) {
            Boolean dataModified = (Boolean) result;
            if (!isCancelled() && dataModified && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Do nothing
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // PlaylistAdapter listeners
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1614008451_d9edebe6c7_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_CATEGORY_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasCellularPhone()) {
                menu.add(CONTEXT_MENU_CATEGORY_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_CATEGORY_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_CATEGORY_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_CATEGORY_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // AndromoActivity methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614008451_d9edebe6c7_activity_title);
    }

    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    private static boolean enabled = true;

    /**
     * One static helper is shared by all instances of this activity; shouldShowAds asks it with
     * the key "none".
     */
    private static AndromoActivity.AdHelper accessHelper = new AndromoActivity.AdHelper();

    @Override
    protected final boolean shouldShowAds() {
        return accessHelper.isEnabled(this, "none");
    }

    @Override
    protected final void applyToolbarColors(int requestedColor, int primaryColor) {
        if (requestedColor != -1) {
            backgroundColor = requestedColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(primaryColor);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Ad methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void loadAds() {
        super.loadAds();

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, contentLayout);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Activity lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackPosition != -1) {
                    requestStoragePermissionThenSet(pendingRequestCode, pendingTrackPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Play hands this playlist to the service and starts it at the playlist's current index,
        // or 0 without a playlist. Pause and stop are sent only when a service is bound.
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getString(R.string.Shoutcastradio_1614008451_d9edebe6c7_activity_title);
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
            // Previous and next go to the service only when it holds this playlist. Otherwise the
            // selection moves locally and the list is redrawn, so the next play starts from the
            // new index.
            if (isOwnPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isOwnPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, reading the current
            // mode from the playlist, the service, or the SEQUENTIAL default.
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; without a
            // playlist the mode counts as OFF, so the first press selects ONE_TRACK.
            Playlist.RepeatMode repeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (repeat) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            Intent intent = null;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_CATEGORY_INFO:
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(position);

                        if (trackItem != null) {
                            // Show the track information dialog.
                            pendingTrackInfoItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_MENU_CATEGORY_RINGTONE:
                    // Each sound type first needs permission to write system settings on Android
                    // 6.0 and later, then storage permission; request codes 1, 2 and 3 tie the
                    // steps together.
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_CATEGORY_NOTIFICATION:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_CATEGORY_ALARM:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_CATEGORY_SHARE:
                    // Builds plain-text share content from the chosen track and opens the system
                    // share chooser through ACTION_SEND.
                    if (shareAllowed) {
                        if (this.playlist != null) {
                            AudioItem trackItem = this.playlist.getItem(position);

                            if (trackItem != null) {
                                String text = buildNowPlayingText(trackItem);
                                if (text.length() == 0) {
                                    // If no other data is available, use the
                                    // theme name.
                                    text = getString(
                                            R.string.listening_to,
                                            TrackLabels.getLabel(this, themeIndex));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case 11:
                    // Download the track, then play it once it is cached.
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from IdGenerator,
                            // because PendingIntents are matched by intent and request code
                            // without comparing extras, so a fixed code could reuse an earlier one
                            // with stale extras.
                            int requestCode = IdGenerator.next();
                            Playlist linkedPlaylist = this.playlist;
                            String title = trackItem.title;
                            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (linkedPlaylist != null) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", linkedPlaylist.id);
                            }
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1614008451_d9edebe6c7_playlist.json");
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent action = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (action != null) {
                                // A bound cache service is called directly; otherwise the service
                                // is started with a DOWNLOAD action that carries the same play
                                // intent as its autoplay extra.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(trackItem.uri, false, true, action);
                                } else {
                                    intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", action);
                                    startService(intent);
                                }
                                getEventName();
                                getString(R.string.Shoutcastradio_1614008451_d9edebe6c7_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    // Download the track without playing it.
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.download(trackItem.uri);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one the entry does nothing.
                    if (this.playlist != null && audioCacheService != null) {
                        AudioItem trackItem = this.playlist.getItem(position);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(position);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614008451_d9edebe6c7_activity_title);
                    break;
                case 16:
                    // Pause, if this is the current track of our playlist.
                    if (audioService != null && this.playlist != null
                            && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    // Stop, if this is the current track of our playlist.
                    if (audioService != null && this.playlist != null
                            && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Resets the track's saved progress to 0, first stopping playback when the row
                    // is the service's current track; the list is redrawn when anything changed.
                    if (audioService != null && this.playlist != null) {
                        boolean changed = false;
                        if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(position);
                        if (trackItem != null) {
                            // Deleting the cached copy goes through the bound cache service, or
                            // starts it with a DELETE action for the URI when it is not bound.
                            if (audioCacheService == null) {
                                // If cache service is not available, start it with a request to delete the indicated URI
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.delete(trackItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Set up the action bar.
        setActivityTitle(R.string.Shoutcastradio_1614008451_d9edebe6c7_activity_title);

        // The controls stub is inflated with the radio layout. NO_ID leaves the inflated view with
        // the id from its own layout, and the area is hidden if nothing is inflated.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View controlView = controls.inflate();
            if (controlView == null) {
                // hide the control area
                controls.setVisibility(View.GONE);
            }
        }

        // Wire in standard playback controls.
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

        boolean haveAboutTrackInfo;
        // Saved info-dialog state and a pending lookup both count as track info in use, which
        // later makes the playlist load pass a maximum age of 0.
        if (savedInstanceState != null) {
            haveAboutTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = haveAboutTrackInfo;
            // The last error HTML is stored under the key "LastBad7Html", matching
            // onSaveInstanceState.
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                haveAboutTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text is pushed back into the title view right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            haveAboutTrackInfo = false;
        }

        //
        // Check for pending activity start and adjust start state as
        // appropriate.
        //
        Intent startIntent = getIntent();
        // The start intent's AutoPlayTrack is read only on a fresh start, so a rotation does not
        // autoplay again.
        if (startIntent != null && savedInstanceState == null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the PlaylistManager is idle, an expandable playlist is loaded through it and
        // arrives later by broadcast, while a fixed playlist is built from the resource arrays and
        // shown at once.
        if (!Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.isLoadingOrExpanding(this)) {
            //
            // Playlist manager is not currently active. Request a playlist
            // load, or build the playlist from the resources.
            //
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614008451_d9edebe6c7_track_types,
                    R.array.Shoutcastradio_1614008451_d9edebe6c7_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // On a normal start the maximum age is 86400000 ms (24 hours); when track info is
                // showing or pending, 0 is passed instead.
                requestPlaylistLoad(!showingTrackInfo && !haveAboutTrackInfo ? 86400000L : 0L);
            } else {
                // Load the playlist asset.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614008451_d9edebe6c7/radio_playlist_100";
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614008451_d9edebe6c7_track_files,
                        R.array.Shoutcastradio_1614008451_d9edebe6c7_track_titles,
                        R.array.Shoutcastradio_1614008451_d9edebe6c7_track_descriptions,
                        R.array.Shoutcastradio_1614008451_d9edebe6c7_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // When the manager is already busy, the playlist arrives through its broadcast. On a
            // fresh start the expandable and refresh flags are computed here, since no saved state
            // supplied them, and a spinner is shown if the manager is expanding.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614008451_d9edebe6c7_track_types,
                        R.array.Shoutcastradio_1614008451_d9edebe6c7_track_files);
            }
            if (Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, contentLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }

        // -1 makes applyThemeColors take the accent colour from the toolbar theme.
        applyThemeColors(-1);

    }

    /**
     * Managed-dialog ids for showDialog and removeDialog: the track info dialog and the progress
     * dialog shown while info is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TRACK_INFO:
                // The info layout is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its views. Both the click listener and the cancel
                // listener clear showingTrackInfo, so a closed dialog is not restored after
                // recreation.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Cancelling the progress dialog cancels a running lookup and removes the dialog,
                // so the next showDialog builds it again and triggers a fresh onPrepareDialog.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog)
                        .setOnCancelListener(new Dialog.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancel the running track info task.
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackInfoItem = null;
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Kill the Get Track Info task if we were running it when exiting.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        // Release references to any Service.
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.refresh:
                saveScrollPosition();
                startExpandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614008451_d9edebe6c7_activity_title);
                handled = true;
                break;
            case R.id.share:
                String text = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem podcastItem = audioService.getCurrentItem();
                    if (podcastItem != null && podcastItem.hasShareableUri()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += podcastItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (text.length() == 0) {
                    // If no other data is available, use the theme name.
                    text = getString(R.string.listening_to,
                            TrackLabels.getLabel(this, themeIndex));
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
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
            // The shuffle options leave handled false, so after the change the item is also passed
            // to super.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scroll position and current track are stored on every pause, so a later
        // restoreScrollPosition or start finds them.
        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // This is only needed so the track info keeps its old content in
            // case the whole activity needs to be refreshed
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title is replaced by the track_has_no_title text rather
                    // than hidden.
                    titleText
                            .setText(trackInfoTitle != null
                                    && trackInfoTitle.length() > 0
                                    ? trackInfoTitle
                                    : getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View separator = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                separator = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                separator = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                separator = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView
                        .findViewById(R.id.description_heading);
                separator = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out;
                            // scrolling before layout would have no content height to scroll into.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView
                                            .scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Chooses the lookup: live streams use StreamInfoTask when hasNewErrorHtml allows it
            // and otherwise show empty stream info directly; assets are read from the asset folder
            // by AssetInfoTask; any other URI goes to RemoteInfoTask. Each task reports to a
            // callback bound to this activity and the item.
            AudioItem currentAudioItem = pendingTrackInfoItem;
            if (currentAudioItem != null) {
                if (currentAudioItem.type.isLiveStream()) {
                    if (hasNewErrorHtml(currentAudioItem.uri)) {
                        pendingTrackInfoItem = currentAudioItem;
                        ResultCallback callback = new ResultCallback(this,
                                currentAudioItem);
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{currentAudioItem.uri});
                    } else {
                        showTrackInfoDialog(currentAudioItem,
                                ShoutcastInfo.empty());
                    }
                } else {
                    pendingTrackInfoItem = currentAudioItem;
                    Shoutcastradio_1614008451_d9edebe6c7_TrackInfoReceiver callback = new Shoutcastradio_1614008451_d9edebe6c7_TrackInfoReceiver(this,
                            currentAudioItem);
                    if (currentAudioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String baseName = currentAudioItem.uri;
                            // The asset path is the playlist's asset folder, or the built-in
                            // folder when there is no playlist, joined to the item's URI; for a
                            // URI "a.mp3" this gives the folder followed by "/a.mp3". An empty
                            // folder leaves the URI as the path.
                            String folder = playlist != null ? playlist.assetFolder
                                    : "Shoutcastradio_1614008451_d9edebe6c7/radio_playlist_100";
                            if (folder != null && !"".equals(folder)) {
                                baseName = folder + "/" + baseName;
                            }
                            AssetFileDescriptor info = getAssets().openFd(
                                    baseName);
                            assetTask.execute(new AssetFileDescriptor[]{info});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Shoutcastradio_1614008451_d9edebe6c7_TrackInfoWithoutTags(this, currentAudioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{currentAudioItem.uri});
                    }
                }
            } else {
                // With no pending item, for example after the item was cleared, only a failure
                // toast is posted.
                if (mainHandler != null) {
                    mainHandler.post(new Shoutcastradio_1614008451_d9edebe6c7_TrackInfoFailedToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingTrackPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startExpandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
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
        // Marks that a non-configuration instance is being kept; onPause resets the flag.
        this.retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // Get the current scroll position of the music info dialog text view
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        //
        // Bind to AudioService now to get info about the currently-playing
        // track if any.
        //

        playerMode = PodcastPreferences.getPlayerType(this);
        // Binding only when neither bound nor binding avoids a second bind after playTrack has
        // already started one. The START action carries player type 3.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        //
        // Create a receiver if we don't already have one.
        //
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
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
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Update the user interface to reflect current state in case something
        // has changed while we were paused or never been created.
        updatePlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();

        //
        // If the playlist is expandable and the PlaylistManager isn't
        // currently saving or expanding it, write it to disk.
        //
        if (playlistExpandable && !Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            // Both flags are cleared by hand because unbindService does not call
            // onServiceDisconnected; without this, onStart would never bind again.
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
        // Blinking and polling start again when the service connects on the next start.
        titleBlinker.stop();
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
            currentTimeView.removeCallbacks(progressUpdater);
        }
        // Disable all references to widgets that will be destroyed.
        trackTitleView = null;
        seekBar = null;

        // If we started a refresh, and it has not completed before we were
        // stopped, stop it now.
        stopRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint() {
        // Do nothing
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utility methods
    ///////////////////////////////////////////////////////////////////////////

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition() {
        // Stores the first fully visible row, using 0 when none is fully visible, plus the
        // playlist's playback state name and current index when a playlist exists.
        int listIndex;
        if (layoutManager != null) {
            listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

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
     * Mirrors AudioService broadcasts in the controls, but only while the service holds this
     * screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // We ignore broadcasts from the service unless the currently-playing track is one of our own.
            if (!isOwnPlaylistPlaying()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                // A state change from the audio service: update the
                // play/pause buttons accordingly.
                String newState = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws on null or on an unknown name.
                switch (AudioService.PlaybackState.valueOf(newState)) {
                    case Stopped:
                        // Stopped resets the seek bar and time, shows the play button, ends
                        // blinking with the label visible, and clears the title unless it already
                        // shows the no_track text.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);

                        // stop blinker, make text visible
                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // clear the title
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    case Preparing:
                        // Update the track title if the audioService has
                        // been initialized, show the pause button and reset
                        // the time display.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // Force an update so the controls are properly
                        // enabled/disabled.
                        updatePlaybackState();
                        updatePlayPauseButtons(true);
                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // start blinker
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                }

                // Check if we need to update any play icons
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // This is a time update broadcast from the audio service.
                if (seekBar != null) {
                    // The seek position defaults to 0 when the extra is missing.
                    int seek = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seek);

                    String current = TimeFormatter.format(seek);
                    setCurrentTimeText(current);
                } else {
                    int seek = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    String current = TimeFormatter.format(seek);
                    setCurrentTimeText(current);
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now playing text update from the audio service
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string. Non-empty text is dropped while the
                // service is stopped, unless the title already shows no_track; for example, a late
                // title for a stopped stream leaves the title blank.
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change.
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Error messages from the service replace the title text.
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Applies PlaylistManager results. LOADED and EXPANDED replace the playlist, forcing
         * repeat OFF and keeping the shuffle mode, then sync the service and redraw; NOT_LOADED
         * starts an expansion; an expansion error stops the spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is computed before the field is replaced, so it compares the service's list
                // with the previous playlist; a service with no playlist also counts.
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode randomize = currentShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = randomize;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    // A freshly loaded playlist is saved again right away, through the static
                    // hand-off in savePlaylist.
                    savePlaylist();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackState();

                    // blink the time when paused
                    if (audioService != null && isOwnPlaylistPlaying()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                startExpandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // get an updated Playlist and replace our own.
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode randomize = currentShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1614008451_d9edebe6c7_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = randomize;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops even when the manager supplied no playlist.
                stopRefreshSpinner();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008451_d9edebe6c7.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must be an exact PlaylistStatus name; only ERROR_EXPANDING
                    // has an effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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
     * Registered in onStart for the ringtone-set and error actions of SetRingtoneService.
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do.
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise the start is deferred
     * through startProgressWhenReady until onCreateOptionsMenu runs.
     */
    private void startRefreshSpinner() {
        boolean deferActionBarSpinnerStartup = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            deferActionBarSpinnerStartup = false;
        }
        startProgressWhenReady = deferActionBarSpinnerStartup;
    }

    /**
     * Collapses the action view if present and cancels any deferred start.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * True whenever the bound service holds the same playlist as this screen, whether it is
     * playing, paused or stopped.
     */
    private boolean isOwnPlaylistPlaying() {
        if (audioService != null) {
            return playlist != null && playlist.isSameAs(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * Before Android 6.0 no runtime grant is needed to write system settings, so the answer is
     * always true there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Explains the need, then opens the system screen that grants this package permission to write
     * settings. The result returns to onActivityResult under request code 50, and refusing or
     * cancelling clears the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingTrackPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackPosition = -1;
                        }
                    }
                }, new Dialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackPosition = -1;
                    }
                });
    }

    /**
     * A missing TelephonyManager counts as a phone; only a reported phone type of NONE rules
     * ringtones out.
     */
    private boolean hasCellularPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED; a read-only mount does not count.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Return a string describing the type of ringtone, like "ringtone", "notification sound" or "alarm sound".
     */
    private String soundTypeName(int type) {
        // Only RingtoneManager's ringtone, notification and alarm types have names; any other
        // value throws IllegalArgumentException.
        int resourceId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new java.lang.IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(resourceId);
    }
}
