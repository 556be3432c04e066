/*
 * Shows a radio playlist in a scrolling list with play, pause and stop controls, and plays it
 * through a bound AudioService that reports back by local broadcasts. The playlist is built from
 * resource arrays right here, or comes from a playlist manager service that loads, expands and
 * saves it; the manager answers with broadcasts, and the list itself is passed through a static
 * slot that is read with getLastPlaylist. The playlist field and the bound audioService are the
 * shared state, and most UI updates run only when isPlayingPlaylist finds the service playing this
 * activity's own list. The lifecycle order matters: onCreate builds the views and starts loading,
 * onStart binds the service and registers the receivers, and onStop saves, unbinds and
 * unregisters. Setting a track as a ringtone, notification or alarm sound goes through the
 * write-settings and storage permission steps, and the pending type and track are held in fields
 * between the steps.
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
 * Acts as the click listener for its own control buttons and, through refreshAdapter, as the
 * adapter's track click and track menu listener, so the track list and the buttons drive the same
 * playlist field and the same service.
 */
public class Shoutcastradio_1614009305_014bc96318 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Used by saveScrollPosition and restoreScrollPosition to keep the first fully visible row
     * across pauses and reloads.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Set when audioConnection connects and cleared in onDestroy; nearly every method checks it
     * for null, because clicks and broadcasts can arrive before the service is bound.
     */
    private AudioService audioService;
    /**
     * onStart binds only while both this flag and serviceBinding are false, and playTrackAt binds
     * only while this is false, so the activity does not bind twice at once; onStop clears both
     * flags, but only when this one is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Set by cacheConnection; when it is null, the download, delete and cancel menu actions fall
     * back to starting AudioCacheService with an intent.
     */
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager broadcastManager;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * This activity's own list; onCreate builds it from resources, or the PLAYLIST_LOADED and
     * PLAYLIST_EXPANDED broadcasts replace it, and onServiceConnected can swap in the service's
     * equal instance.
     */
    private Playlist playlist;
    private CacheSyncTask cacheTask;
    private PlaylistLoader metadataTask;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused, so a new showToast message replaces the text on screen rather than
     * queuing behind the last one.
     */
    private Toast toast = null;
    private int backgroundColor;
    /**
     * Starting value only; applyToolbarColor overwrites it from onCreate and from
     * applyToolbarColors.
     */
    private int accentColor = -536870913;
    private int textColor = -536870913;
    private boolean cacheBound;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView titleView;
    private TextView timeView;
    /**
     * Flipped on each blink tick, so the elapsed time alternates between shown and hidden while
     * paused.
     */
    private boolean timeVisible = false;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; it is saved in the
     * instance state and compared with the no_track string by the audio receiver.
     */
    private String statusText;
    /**
     * Created with the activity on the main thread; showTrackInfo and the info-task error paths
     * post through it, so dialogs are shown on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Inflated by onCreateDialog for dialog 2, filled by onPrepareDialog, and read by
     * onSaveInstanceState for the scroll offset.
     */
    private View trackInfoView;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service; the result is checked for null below
            // before any use.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            refreshPlaybackUi();
            // If the service was already paused on this activity's playlist when the activity
            // reconnects, the elapsed time starts blinking at once instead of waiting for the next
            // Paused broadcast.
            if (!(audioService == null || !isPlayingPlaylist() || audioService.getPlaybackState() != AudioService.PlaybackState.Paused || flashRunnable == null)) {
                flashRunnable.start();
            }
            // Reconciles the two lists: an empty or missing service list gets this activity's
            // list, and a list that isSameAs this one is adopted so both sides share one instance
            // with its current index and state; any other list is left playing.
            if (playlist != null && audioService != null) {
                Playlist byId = audioService.getPlaylist();
                if (byId == null || byId.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(byId)) {
                    playlist = byId;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // The adapter must point at the adopted instance too, or rows would show the
                    // old object's current index.
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(byId);
                    }
                }
                // A track index from the launch intent wins over the plain pending flag, which
                // starts at track 0; both are reset so the auto-play happens only once.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference stays until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The service is pointed at the shared cache file name first, then this activity's own
            // cache file is merged in and loaded.
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009305_014bc96318_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // A disconnect drops the metadata task reference along with the bound flag.
            metadataTask = null;
        }
    };
    // Blinks the elapsed time while playback is paused.
    private BlinkTimer flashRunnable = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Ticks that arrive before setTimeText has looked up the time view do nothing.
            if (timeView != null) {
                timeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    // Updates the seek bar and the elapsed time once a second while playing.
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // getCurrentPosition returns -1 when there is no position; the seek bar still
                    // receives that value while the text falls back to 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    // The loop posts itself again only while playing, so it ends on its own at
                    // pause or stop; refreshPlaybackUi starts it again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int pos2 = audioService.getCurrentPosition();
                    if (pos2 != -1) {
                        setTimeText(TimeFormatter.format(pos2));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };
    /**
     * These flags decide which context menu items onCreateTrackContextMenu adds and which groups
     * onContextItemSelected acts on; as set here, sharing is the only one enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuShown = true;
    /**
     * Carries a sound request across the permission dialogs and the settings screen, with -1
     * meaning none; the type is 1 for ringtone, 2 for notification and 3 for alarm, and it also
     * serves as the request code passed to requestPermissions.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Index passed to TrackLabels for the fallback share text; onCreate fills it from
     * getDefaultIndex when it is still -1.
     */
    int trackIndex = -1;
    /**
     * Vertical scroll of the info dialog, read in onSaveInstanceState and applied in
     * onPrepareDialog after layout.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the info dialog's contents; they are saved and restored with the
     * instance state, so an open dialog survives recreation, and an empty or null string hides
     * that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; while it is non-null, progress dialog 3 belongs to it,
     * and onCreate treats a restored value as info still pending.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running info task; the progress dialog's cancel listener and onDestroy cancel it, and
     * showTrackInfo clears it when results arrive.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True from showTrackInfo until the info dialog is dismissed or cancelled.
     */
    boolean showingTrackInfo;
    /**
     * autoPlayPending plays track 0 and autoPlayTrack plays the index read from the launch intent;
     * each is consumed by onServiceConnected or refreshAdapter, whichever runs with both the
     * playlist and the service present.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;
    /**
     * Saved and restored with the instance state; isTrackChanged compares a track uri against it
     * to decide whether stream info is fetched again.
     */
    volatile String lastBadHtml;
    private boolean retainingInstance;
    /**
     * Whether the playlist comes through the playlist manager; onStop saves and onRestart reloads
     * only when it is true.
     */
    private boolean playlistExpandable;
    private static boolean autoRestart = true;
    /**
     * A refresh spinner requested before the options menu exists is recorded in refreshSpinning
     * and replayed by onCreateOptionsMenu; refreshNeeded decides whether the refresh item stays in
     * the menu.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    private boolean refreshNeeded;
    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static AndromoActivity.AdHelper sharedHelper = new AndromoActivity.AdHelper();

    /**
     * Does nothing unless the service is playing this activity's playlist, so another list's
     * progress never shows here.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only while titleView is null, which is the case after
                // playTrackAt or onStop cleared it; setTrackTitle then looks the view up again.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }
                // Starts the one-second progress loop. A loop already pending is removed first,
                // so only one runs.
                if (audioService.isPlaying() && timeView != null) {
                    timeView.removeCallbacks(progressRunnable);
                    timeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // Pause is shown only while the service is playing this playlist; in every other case
            // play is shown.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is placed in the manager's static slot before the service starts, so the SAVE
     * action has a list to write; the PLAYLIST_SAVED answer is ignored by the receiver.
     */
    private void savePlaylist() {
        Intent build = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.action.SAVE", (Uri) null, this, Shoutcastradio_1614009305_014bc96318_PlaylistManager.class);
        build.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009305_014bc96318_playlist.json");
        Shoutcastradio_1614009305_014bc96318_PlaylistManager.setLastPlaylist(playlist);
        startService(build);
    }

    /**
     * Builds the title with details in brackets; for example title A, album B, no artist and year
     * 1999 gives "A (B, 1999)", and title A with only artist C gives "A (C)". A shareable uri is
     * appended after a space, an empty title falls back to the uri alone, and the result is
     * wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem track) {
        String s = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String album = track.album;
                String artist = track.artist;
                String year = track.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String details = title + " (";
                    if (hasAlbum) {
                        details = details + album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasArtist) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + artist;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                s = track.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + track.uri : title;
            } else if (track.uri != null && track.uri.length() > 0) {
                s = track.uri;
            }
        }
        return getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to, s);
    }

    /**
     * The task fields are cleared at once, so a late cancel from the progress dialog finds nothing
     * to stop; the rest is posted because results can arrive from background work.
     */
    private void showTrackInfo(final AudioItem track, final ShoutcastInfo info) {
        this.trackInfoTask = null;
        this.gettingTrackInfo = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String metadataText;
                    // The test against ShoutcastInfo.empty() is by reference, so only that exact
                    // instance counts as no metadata.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String nl = System.getProperty("line.separator");
                        // The song title from the stream, when present, goes below the station
                        // title after two line separators.
                        trackInfoTitle = info.getSongTitle().length() > 0 ? track.title + nl + nl + info.getSongTitle() : track.title;
                        // A non-zero streamStatus reads as online; the lines that follow give the
                        // current and unique listeners, the peak, the maximum and the bitrate,
                        // each from its own format string.
                        String statusText = getString(info.streamStatus != 0 ? com.bravetia.rusv.russianbible.app2021.R.string.metadata_status_online : com.bravetia.rusv.russianbible.app2021.R.string.metadata_status_offline);
                        metadataText = statusText + nl + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)}) + nl + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.peakListeners)}) + nl + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.maxListeners)}) + nl + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.bitrate)});
                    } else {
                        trackInfoTitle = track.title;
                        metadataText = "";
                    }
                    trackInfoShoutcast = metadataText;
                    // Artist, album and year are blanked, so their dialog sections hide and only
                    // the title, stream metadata and description can show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = track.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Dialog 2 is created once by onCreateDialog and refreshed from the fields
                    // above by onPrepareDialog on each show.
                    Shoutcastradio_1614009305_014bc96318.this.showDialog(2);
                    Shoutcastradio_1614009305_014bc96318.this.isTrackChanged(track.uri);
                }
            });
        }
    }

    /**
     * Static entry point that lets code holding only an activity reference deliver stream info to
     * the private showTrackInfo.
     */
    static void showStreamInfo(Shoutcastradio_1614009305_014bc96318 activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * Gives newList to the service, and when the service already holds the same playlist in
     * another instance, carries its current track index and playback state over so playback is not
     * lost.
     */
    private void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist exPlaylist = audioService.getPlaylist();
            if (exPlaylist != null) {
                Playlist.ensureInitialized();
                // When the service list differs from the current playlist field but is the same
                // playlist, the index is recomputed; a different playlist makes the method return
                // without touching the service.
                if (!exPlaylist.isEqualTo(playlist)) {
                    if (!exPlaylist.isSameAs(newList)) {
                        return;
                    }
                    int index = exPlaylist.getCurrentIndex();
                    // The service list's own index is trusted only if its item is the service's
                    // current item; otherwise the current item is searched for in newList, first
                    // as an item and then by uri.
                    if (index == -1 || !AudioItem.areSame(exPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newList.indexOf(currentTrack);
                            if (index == -1) {
                                index = newList.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newList's current index as it was.
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
                // Reached whenever the service had a list, so the new list takes over the
                // service's playback state.
                newList.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newList);
            audioService.playerType = 3;
        }
    }

    /**
     * The mode goes to both this list and the service's instance, since after a reload they can be
     * separate objects; commit writes the preference synchronously.
     */
    private void setPlayMode(Playlist.ShuffleMode mode, String status) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist byId = audioService != null ? audioService.getPlaylist() : null;
        if (byId != null) {
            byId.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    /**
     * Unlike shuffle, repeat goes to the service through setRepeatMode rather than onto its list
     * directly.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    /**
     * Both button slots get the same listener, which tells the buttons apart by the which value;
     * the cancel listener covers back presses and outside touches.
     */
    private void showConfirmDialog(String question, DialogInterface.OnClickListener answerListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(question).a(answerListener).b(answerListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The buttons are looked up lazily and cached, so a missing view is simply skipped.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean buttonsVisible = isPlaying && isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        }
        if (this.playButton != null) {
            if (buttonsVisible) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        }
        if (this.pauseButton != null) {
            if (buttonsVisible) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when uri is non-null and differs from lastBadHtml; while lastBadHtml is null, any
     * non-null uri counts as changed.
     */
    private boolean isTrackChanged(String currentCask7HtmlLink) {
        return currentCask7HtmlLink != null && !currentCask7HtmlLink.equals(this.lastBadHtml);
    }

    /**
     * Records the request, then checks the storage permission: without it, either a rationale
     * dialog leads to the system request or the request goes out at once, with the type as request
     * code, and onRequestPermissionsResult finishes the job; with it, the sound is set now and the
     * pending fields are cleared.
     */
    private void requestSetSound(int type, int index) {
        this.pendingPermissionType = type;
        this.pendingPermissionTrack = index;
        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(com.bravetia.rusv.russianbible.app2021.R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1614009305_014bc96318.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionType);
                                return;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.pendingPermissionType);
            return;
        }
        // Type 1 maps to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM; any other
        // value only clears the pending fields.
        int permissionType = this.pendingPermissionType;
        switch (permissionType) {
            case 1:
                setTrackAsSound(this.pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(this.pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(this.pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionTrack = -1;
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * A color of -1 means the accent comes from the toolbar theme's foreground color; the text
     * color is then derived as the theme's secondary color for that accent, and the play, pause
     * and stop icons plus the title and time text are all tinted with the accent.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, com.bravetia.rusv.russianbible.app2021.R.attr.toolbar_theme);
            if (theme != 0) {
                this.accentColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, theme));
            }
        } else {
            this.accentColor = color;
        }
        this.textColor = this.accentColor;
        int theme2 = ThemeUtils.getAttributeResourceId(this, com.bravetia.rusv.russianbible.app2021.R.attr.toolbar_theme);
        if (theme2 != 0) {
            this.textColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, theme2), this.accentColor);
        }
        ImageView icon = (ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        if (icon != null) {
            icon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView icon2 = (ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        if (icon2 != null) {
            icon2.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.track_title);
        if (text != null) {
            text.setTextColor(this.accentColor);
        }
        TextView text2 = (TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.time_current);
        if (text2 != null) {
            text2.setTextColor(this.accentColor);
        }
        ImageView imageView = (ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Ignores every broadcast unless the service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, because valueOf throws on
                // anything else.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // While preparing, the now-playing text is shown, pause is offered, blinking
                    // stops with the time left visible, and progress resets to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (flashRunnable != null && timeView != null) {
                            flashRunnable.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up here if needed, so a stop always resets it.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (flashRunnable != null && timeView != null) {
                            flashRunnable.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared after a stop unless it already shows the no_track
                        // text.
                        if (statusText != null && !statusText.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackUi restarts the one-second progress loop.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (flashRunnable != null && timeView != null) {
                            flashRunnable.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pausing starts the blink; the progress loop ends by itself because the
                    // service is no longer playing.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (flashRunnable != null) {
                            flashRunnable.start();
                        }
                        break;
                    default:
                        break;
                }
                // Any state change redraws the list so rows can show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The SEEK_POSITION extra defaults to 0 when absent and is formatted by
                    // TimeFormatter.
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int pos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String titleText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; while the service is stopped and the title shows
                // something other than no_track, the title is blanked instead of showing the new
                // text.
                if (titleText == null || titleText.length() == 0) {
                    titleText = getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track);
                } else if (!(audioService == null || audioService.getPlaybackState() != AudioService.PlaybackState.Stopped || statusText == null || statusText.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track)))) {
                    titleText = "";
                }
                setTrackTitle(titleText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // A non-null error message replaces the title.
                String error = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced: true when the service has no
                // list or is playing the list this activity held until now, so playback follows
                // the new instance.
                boolean audioIsPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // Repeat is always reset to OFF on load, while shuffle keeps whatever
                // currentPlayMode gives.
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = currentPlayMode();
                Playlist newList = Shoutcastradio_1614009305_014bc96318_PlaylistManager.getLastPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // Order matters: the service is synced first, then the adapter shows the new
                    // list, and the list is saved back.
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (audioIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackUi();
                    // The same paused-state blink check as on service connect, since a reload
                    // replaces the list the check depends on.
                    if (!(audioService == null || !isPlayingPlaylist() || audioService.getPlaybackState() != AudioService.PlaybackState.Paused || flashRunnable == null)) {
                        flashRunnable.start();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved list could be loaded, the list is rebuilt from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED but without saving, because expandPlaylist already
                // asks the manager to save after expanding.
                boolean audioIsPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeat2 = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle2 = currentPlayMode();
                Playlist newList2 = Shoutcastradio_1614009305_014bc96318_PlaylistManager.getLastPlaylist();
                if (newList2 != null) {
                    playlist = newList2;
                    playlist.repeatMode = repeat2;
                    playlist.shuffleMode = shuffle2;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (audioIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner is hidden even when the manager supplied no list.
                hideRefreshSpinner();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            } else {
                if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                    if (statusString != null) {
                        // Only ERROR_EXPANDING has an effect: it hides the spinner that
                        // expandPlaylist showed.
                        switch (PlaylistStatus.valueOf(statusString)) {
                            case ERROR_EXPANDING:
                                hideRefreshSpinner();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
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

    // Brings the cache states of the playlist's tracks in line with the stored files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity whose playlist and services the task reads and updates.
         */
        Shoutcastradio_1614009305_014bc96318 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Set whenever any cache entry changes, so onPostExecute redraws the list only when
            // needed.
            boolean checkCache = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean offlineEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // The current track is taken only when the service plays this playlist;
                    // otherwise an empty item is used, which no track in the list matches.
                    boolean playlistIsPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currTrack = playlistIsPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int nTracks = activity.playlist.size();
                    // Stops between tracks once the task is cancelled, as onStop does.
                    for (int i = 0; i < nTracks && !isCancelled(); ++i) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String trackId = track.uri;
                            boolean trackIsCurrent = track.isSameAs(currTrack);
                            if (activity.audioCacheService.contains(trackId)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(trackId);
                                // An entry marked downloaded whose file is missing, or any entry
                                // while caching is disabled, loses its downloaded mark.
                                if (cacheItem.downloaded) {
                                    boolean fileExists = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        activity.audioCacheService.setDownloaded(trackId, false);
                                        checkCache = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists2 = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (fileExists2) {
                                        activity.audioCacheService.setDownloaded(trackId, true);
                                    } else {
                                        activity.audioCacheService.setState(trackId, CacheItem.CacheState.NONE);
                                    }
                                    checkCache = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued tracks start downloading, but only
                                // downloadable tracks that are not live streams.
                                if (offlineEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playlistIsPlaying || !trackIsCurrent)) {
                                    activity.audioCacheService.setState(trackId, CacheItem.CacheState.STOPPED);
                                    checkCache = true;
                                }
                            }
                            // The current track's state is set from the live service: STREAMING or
                            // PLAYING while it plays, PAUSED while paused, and unchanged
                            // otherwise.
                            if (playlistIsPlaying && trackIsCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(trackId, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(trackId, CacheItem.CacheState.PLAYING);
                                    }
                                    checkCache = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(trackId, CacheItem.CacheState.PAUSED);
                                    checkCache = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound service, only the file checks run; no play-state fixes are
                    // made.
                    int nTracks2 = activity.playlist.size();
                    for (int i2 = 0; i2 < nTracks2 && !isCancelled(); ++i2) {
                        AudioItem track2 = activity.playlist.getItem(i2);
                        if (track2 != null) {
                            String trackId = track2.uri;
                            if (activity.audioCacheService.contains(trackId)) {
                                CacheItem cacheItem2 = activity.audioCacheService.getItem(trackId);
                                if (cacheItem2.downloaded) {
                                    boolean fileExists3 = cacheEnabled && activity.audioCacheService != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem2.fileName)).exists();
                                    if (fileExists3) {
                                        // A downloaded entry whose file still exists needs no
                                        // change, so the flag is not set.
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(trackId, false);
                                } else if (cacheItem2.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists4 = cacheEnabled && activity.audioCacheService != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem2.fileName)).exists();
                                    if (fileExists4) {
                                        activity.audioCacheService.setDownloaded(trackId, true);
                                    } else {
                                        activity.audioCacheService.setState(trackId, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                checkCache = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return Boolean.valueOf(checkCache);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean b = (Boolean) result;
            // Skips the redraw after cancellation or when nothing changed; the result is unboxed
            // from the Boolean.
            if (!isCancelled() && b && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shuffle and repeat modes are kept in this named preferences file, apart from the activity's
     * own getPreferences(0) file that holds the scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The playlist's mode comes first, then the service's, and SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode currentPlayMode() {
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
     * The saved index defaults to 0, the top of the list.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int topItem = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(topItem);
            }
        }
    }

    private void saveScrollPosition() {
        if (this.layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
            // which is stored as 0.
            int topItem = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topItem == -1) {
                topItem = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", topItem);
                    // The playback state and current index are saved alongside the scroll position
                    // when a playlist exists.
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
     * True only when the service is bound and its list isSameAs this activity's list.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        // The literal is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(state);
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * anything else; the callers here pass only those three.
     */
    private String soundTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(com.bravetia.rusv.russianbible.app2021.R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(com.bravetia.rusv.russianbible.app2021.R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(com.bravetia.rusv.russianbible.app2021.R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Before the menu exists, the request is only remembered and onCreateOptionsMenu replays it;
     * once the item exists, its action view is expanded and the flag is cleared.
     */
    private void showRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.refreshSpinning = false;
            return;
        }
        this.refreshSpinning = true;
    }

    /**
     * Clears the remembered request as well, so a later menu creation does not show a spinner.
     */
    private void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshSpinning = false;
    }

    /**
     * Yields "radio_event".
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Looks the view up lazily, so calls made before the layout has it change nothing.
     */
    private void setTimeText(String newText) {
        if (this.timeView == null) {
            this.timeView = (TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(newText);
        }
    }

    /**
     * statusText is updated even when no view is found, so onSaveInstanceState still has the
     * latest title.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    /**
     * The index is set on the playlist even when nothing plays; playback needs both an adapter
     * item at that position and a bound service.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem current = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (!(current == null || audioService == null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // The service is started with the track index and then, if not yet bound, bound with
            // the same intent; flag 1 is Context.BIND_AUTO_CREATE.
            Intent intent = new Intent(audioService.getPlayAction(), (Uri) null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view lets the next refreshPlaybackUi write the now-playing
            // text.
            titleView = null;
            if (!serviceBound) {
                this.serviceBinding = true;
                bindService(intent, audioConnection, 1);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * The checks run in order: storage mounted, a playlist exists, the index is valid, the track
     * is not a live stream, and, for ringtones only, the device has telephony; each failure shows
     * its own long toast.
     */
    private void setTrackAsSound(int trackIndex2, int type) {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_no_external_storage, new Object[]{soundTypeLabel(type)}), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem track = null;
            if (playlist.isValidIndex(trackIndex2)) {
                track = playlist.getItem(trackIndex2);
            }
            if (track != null) {
                if (track.type.isLiveStream()) {
                    Toast.makeText(this, getString(com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_live_stream, new Object[]{soundTypeLabel(type)}), Toast.LENGTH_LONG).show();
                } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                    // SetRingtoneService receives the track, the playlist's asset folder and the
                    // sound type; its result broadcasts go to SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before Android 6.0 no runtime grant is needed, so this is always true there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Stores the pending request, then on confirmation opens the system write-settings screen for
     * this package with request code 50, which onActivityResult handles.
     */
    private void requestWriteSettings(int type, int index) {
        this.pendingPermissionType = type;
        this.pendingPermissionTrack = index;
        showConfirmDialog(getString(com.bravetia.rusv.russianbible.app2021.R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        });
    }

    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having telephony.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Puts a playlist built only from the builder settings (asset folder, source, modes and owner)
     * into the manager's slot, then asks the manager to expand it from four resource arrays and
     * save it to the JSON file; the answer arrives as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent track6Intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.action.EXPAND", (Uri) null, getApplicationContext(), Shoutcastradio_1614009305_014bc96318_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009305_014bc96318/radio_playlist_107";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentPlayMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009305_014bc96318_PlaylistManager.setLastPlaylist(builder.build());
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_files);
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_titles);
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_descriptions);
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_types);
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009305_014bc96318_playlist.json");
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(track6Intent);
        showRefreshSpinner();
    }

    /**
     * A primary color of -1 leaves the control bar background unchanged; the accent is always
     * passed on, where -1 means the theme's color.
     */
    @Override
    protected final void applyToolbarColors(int archivePrimary, int archiveAccent) {
        if (archivePrimary != -1) {
            this.backgroundColor = archivePrimary;
            LinearLayout musicControls = (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.backgroundColor);
            }
        }
        applyToolbarColor(archiveAccent);
    }

    /**
     * The group id encodes the action (1 ringtone, 2 notification, 3 alarm, 4 share, 6 info) and
     * the item id carries the track index, which onContextItemSelected reads back.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex2) {
        if (playlist != null && playlist.isValidIndex(trackIndex2)) {
            AudioItem track = playlist.getItem(trackIndex2);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                // Info is offered only when the track exists; ringtone additionally requires
                // telephony.
                menu.add(6, trackIndex2, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && hasTelephony()) {
                menu.add(1, trackIndex2, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, trackIndex2, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, trackIndex2, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, trackIndex2, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void onTrackClick(int trackIndex2) {
        // Negative indexes are ignored.
        if (trackIndex2 >= 0) {
            playTrackAt(trackIndex2);
            eventName();
            getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009305_014bc96318_activity_title);
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(com.bravetia.rusv.russianbible.app2021.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009305_014bc96318_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // The "none" key is passed to the shared helper's isEnabled check.
        return sharedHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout));
    }

    /**
     * maxAge is in milliseconds; 86400000 is 24 × 60 × 60 × 1000, one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent track6Intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.action.LOAD", (Uri) null, this, Shoutcastradio_1614009305_014bc96318_PlaylistManager.class);
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009305_014bc96318_playlist.json");
        track6Intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(track6Intent);
    }

    /**
     * The first call creates the adapter with this activity as all three listeners; later calls
     * only swap the playlist in, so the adapter's row state survives.
     */
    private void refreshAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, com.bravetia.rusv.russianbible.app2021.R.layout.audio_list_row_shoutcastradio_1614009305_014bc96318));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            restoreScrollPosition();
            if (this.playlist != null && this.audioService != null) {
                boolean playing;
                // Auto-play starts only if the service is stopped, or is paused on another
                // playlist; for example, autoPlayTrack 2 with the service paused on this same list
                // plays nothing, yet autoPlayTrack is still reset.
                if (autoPlayTrack >= 0) {
                    playing = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    playing = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                        playTrackAt(0);
                    }
                } else {
                    // Nothing is pending, so the flags are left as they are.
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Request 50 comes back from the write-settings screen; if the grant was given and a request
     * is pending, requestSetSound continues with the storage permission step, and otherwise the
     * pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (!(this.pendingPermissionType == -1 || this.pendingPermissionTrack == -1)) {
                    requestSetSound(this.pendingPermissionType, this.pendingPermissionTrack);
                }
            } else {
                this.pendingPermissionType = -1;
                this.pendingPermissionTrack = -1;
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
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and plays its current index, or 0 when there
            // is no playlist.
            if (id == com.bravetia.rusv.russianbible.app2021.R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent intent = new Intent(this.audioService.getPlayAction(), (Uri) null, this, this.audioService.getClass());
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    eventName();
                    getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009305_014bc96318_activity_title);
                }
            } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass()));
                }
            } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass()));
                }
            } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.prev) {
                // While the service plays this list, previous and next go to the service;
                // otherwise only the list's selection moves and the rows are redrawn.
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), (Uri) null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), (Uri) null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the current mode.
                if (currentPlayMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlayMode(Playlist.ShuffleMode.SHUFFLE, getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_on));
                } else {
                    setPlayMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_off));
                }
            } else if (id == com.bravetia.rusv.russianbible.app2021.R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with no playlist
                // counting as OFF.
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.bravetia.rusv.russianbible.app2021.R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.bravetia.rusv.russianbible.app2021.R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(com.bravetia.rusv.russianbible.app2021.R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioItem track;
        Intent shareIntent;
        String text;
        boolean finished;
        // The item id holds the track index that onCreateTrackContextMenu stored; -1 marks an item
        // not built there.
        int trackIndex2 = item.getItemId();
        if (trackIndex2 == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                // When the setting cannot be written yet, the write-settings step comes first;
                // otherwise it goes straight to the storage permission step.
                if (this.ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestSetSound(1, trackIndex2);
                        break;
                    } else {
                        requestWriteSettings(1, trackIndex2);
                        break;
                    }
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSetSound(2, trackIndex2);
                        break;
                    } else {
                        requestWriteSettings(2, trackIndex2);
                        break;
                    }
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSetSound(3, trackIndex2);
                        break;
                    } else {
                        requestWriteSettings(3, trackIndex2);
                        break;
                    }
                }
                break;
            case 4:
                if (this.shareAllowed) {
                    if (this.playlist != null) {
                        track = this.playlist.getItem(trackIndex2);
                        if (track != null) {
                            String trackTitle = describeTrack(track);
                            // The text falls back to the default track label only when
                            // describeTrack returns an empty string.
                            text = trackTitle.length() == 0 ? getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to, new Object[]{TrackLabels.getLabel(this, this.trackIndex)}) : trackTitle;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
            case 6:
                if (this.playlist != null) {
                    AudioItem trackInfoTrack = this.playlist.getItem(trackIndex2);
                    if (trackInfoTrack != null) {
                        // Only the track is recorded here; onPrepareDialog for dialog 3 starts the
                        // info task.
                        this.gettingTrackInfo = trackInfoTrack;
                        showDialog(3);
                        break;
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem encryptedTrack = this.playlist.getItem(trackIndex2);
                    // Download-then-play applies only to downloadable tracks that are not live
                    // streams.
                    if (encryptedTrack != null && encryptedTrack.isDownloadable() && !encryptedTrack.type.isLiveStream()) {
                        // Separate request codes from IdGenerator keep the play and load
                        // PendingIntents from being merged with earlier ones that have equal
                        // intents.
                        int requestCode = IdGenerator.next();
                        Playlist exPlaylist = this.playlist;
                        String title2 = encryptedTrack.title;
                        // The PLAY intent carries the track index, player type, playlist id, the
                        // manager's action prefix, the title when present, and a PendingIntent
                        // that reloads the playlist JSON, so playback can start after the download
                        // without this activity.
                        Intent serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", (Uri) null, this, AudioService.class);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex2);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (exPlaylist != null) {
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", exPlaylist.id);
                        }
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009305_014bc96318_PlaylistManager.getActionPrefix());
                        if (title2 != null && !title2.isEmpty()) {
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title2);
                        }
                        Intent loadIntent = Shoutcastradio_1614009305_014bc96318_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614009305_014bc96318_playlist.json");
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent serviceIntent2 = PendingIntent.getService(this, requestCode, serviceIntent, 0);
                        if (serviceIntent2 == null) {
                            Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            break;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.startDownload(encryptedTrack.uri, false, true, serviceIntent2);
                        } else {
                            Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", (Uri) null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", encryptedTrack.uri);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", serviceIntent2);
                            startService(downloadIntent);
                        }
                        eventName();
                        getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009305_014bc96318_activity_title);
                        break;
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem encryptedTrack2 = this.playlist.getItem(trackIndex2);
                    if (encryptedTrack2 != null && encryptedTrack2.isDownloadable() && !encryptedTrack2.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent downloadIntent2 = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", (Uri) null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", encryptedTrack2.uri);
                            downloadIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(downloadIntent2);
                            break;
                        } else {
                            this.audioCacheService.download(encryptedTrack2.uri);
                            break;
                        }
                    }
                }
                break;
            case 13:
                if (!(this.playlist == null || this.audioCacheService == null)) {
                    AudioItem encryptedTrack3 = this.playlist.getItem(trackIndex2);
                    if (encryptedTrack3 != null) {
                        this.audioCacheService.cancelDownload(encryptedTrack3.uri);
                        break;
                    }
                }
                break;
            case 14:
            case 15:
                playTrackAt(trackIndex2);
                eventName();
                getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009305_014bc96318_activity_title);
                break;
            case 16:
                if (this.audioService != null && this.playlist != null) {
                    // Pause and stop act only when the chosen track is the service's current track
                    // in this same playlist.
                    finished = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex2);
                    if (finished) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass()));
                        break;
                    }
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null) {
                    finished = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex2);
                    if (finished) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass()));
                        break;
                    }
                }
                break;
            case 18:
                if (!(this.audioService == null || this.playlist == null)) {
                    boolean finished2 = false;
                    // Stops the track if it is current, then resets its saved progress to 0; with
                    // no cache service and a track that is not current, there is nothing to do.
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex2)) {
                        finished2 = true;
                    }
                    if (finished2) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stopPlayback();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(trackIndex2), 0);
                        }
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(trackIndex2), 0);
                    } else {
                        return true;
                    }
                    // Redraws so the row shows the reset progress.
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem encryptedTrack4 = this.playlist.getItem(trackIndex2);
                    if (encryptedTrack4 != null) {
                        if (this.audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", (Uri) null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", encryptedTrack4.uri);
                            startService(deleteIntent);
                            break;
                        } else {
                            this.audioCacheService.delete(encryptedTrack4.uri);
                            break;
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009305_014bc96318_activity_title);
        // The control bar is a stub replaced by the radio_controls layout before any button
        // lookups below.
        ViewStub musicControlsStub = (ViewStub) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(com.bravetia.rusv.russianbible.app2021.R.layout.radio_controls);
            // An inflated id of View.NO_ID keeps the stub's id on the inflated controls, so
            // R.id.music_controls still finds them.
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Kept at -1 until set here, so the default label index is fetched only once.
        if (this.trackIndex == -1) {
            this.trackIndex = TrackLabels.getDefaultIndex(this);
        }
        boolean infoPending;
        if (savedInstanceState != null) {
            infoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = infoPending;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was running at save time counts as info pending, which affects the load
            // age below.
            if (this.gettingTrackInfo != null) {
                infoPending = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            infoPending = false;
        }
        Intent intent = getIntent();
        // The auto-play index is read only on a fresh start, so a recreated activity does not
        // start the track again.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // If the manager is not already loading, an expandable list is loaded from the JSON file,
        // with a one-day max age or 0 while track info is showing or pending; a fixed list is
        // built from the resource arrays at once.
        if (!Shoutcastradio_1614009305_014bc96318_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_types, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                loadPlaylist(!this.showingTrackInfo && !infoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009305_014bc96318/radio_playlist_107";
                Playlist.PlaylistBuilder builder2 = builder.loadFromResources(this, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_files, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_titles, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_descriptions, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_types);
                builder2.source = Playlist.PlaylistSource.AUTOMATIC;
                builder2.shuffleMode = currentPlayMode();
                builder2.repeatMode = Playlist.RepeatMode.OFF;
                builder2.ownerClassName = getClass().getName();
                this.playlist = builder2.build();
                refreshAdapter();
            }
        } else {
            // A load already in progress will answer by broadcast; the refresh flags are derived
            // here only on a fresh start, since a recreated activity restored them.
            if (savedInstanceState == null) {
                this.refreshNeeded = this.playlistExpandable = Playlist.isExpandable(this, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_types, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614009305_014bc96318_track_files);
            }
            if (Shoutcastradio_1614009305_014bc96318_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // The volume keys control playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout));
        // The display's rotation at creation is stored in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        // -1 takes the accent color from the toolbar theme.
        applyToolbarColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it; both
            // closing paths clear showingTrackInfo.
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(com.bravetia.rusv.russianbible.app2021.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(this.trackInfoView).a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(com.bravetia.rusv.russianbible.app2021.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and removes the dialog,
                // so the next request builds a new one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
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
        inflater.inflate(com.bravetia.rusv.russianbible.app2021.R.menu.radio_list_options_menu, menu);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so share stays in the toolbar.
        if (this.shareMenuShown) {
            MenuItem item = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.share);
            if (item != null) {
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(com.bravetia.rusv.russianbible.app2021.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.share);
        }
        // The refresh item is kept only for an expandable playlist, and a spinner requested
        // earlier is replayed now that the item exists.
        if (this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
            if (this.refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // The task is cancelled before the activity goes away, so it does not deliver results to a
        // destroyed activity.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfo = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case com.bravetia.rusv.russianbible.app2021.R.id.goto_current_track:
                Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.refresh:
                // The scroll position is saved before the list is rebuilt, so refreshAdapter can
                // restore it.
                saveScrollPosition();
                expandPlaylist();
                eventName();
                getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614009305_014bc96318_activity_title);
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, (String) null);
                    break;
                }
                handled = false;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, (String) null);
                    break;
                }
                handled = false;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, (String) null);
                    break;
                }
                handled = false;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.share:
                String text = "";
                // Share text comes, in order, from the service's now-playing text plus a shareable
                // uri, then from the playlist's current item, then from the default track label.
                if (this.audioService == null || !this.audioService.hasCurrentTrack()) {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        text = describeTrack(this.playlist.getCurrentItem());
                    }
                } else {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                        text = getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to, new Object[]{title});
                    }
                    AudioItem cask7Track = this.audioService.getCurrentItem();
                    if (cask7Track != null && cask7Track.hasShareableUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + cask7Track.uri;
                    }
                }
                if (text.length() == 0) {
                    text = getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to, new Object[]{TrackLabels.getLabel(this, this.trackIndex)});
                }
                Intent shareIntent2 = new Intent("android.intent.action.SEND");
                shareIntent2.setType("text/plain");
                shareIntent2.putExtra("android.intent.extra.TEXT", text);
                startActivity(shareIntent2);
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_off:
                setPlayMode(Playlist.ShuffleMode.SEQUENTIAL, (String) null);
                // The shuffle cases report not handled, so the superclass also receives them.
                handled = false;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_on:
                setPlayMode(Playlist.ShuffleMode.SHUFFLE, (String) null);
                handled = false;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass()));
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
        // Saving on every pause keeps the list position and playback state for
        // restoreScrollPosition.
        saveScrollPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section of the info dialog (artist, album, year, stream metadata, description) is
        // hidden with its heading and line when its text is null or empty.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView tv = (TextView) this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.title_text);
                if (tv != null) {
                    tv.setText((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) ? getString(com.bravetia.rusv.russianbible.app2021.R.string.track_has_no_title) : this.trackInfoTitle);
                }
                View heading = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_heading);
                View line = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_line);
                TextView tv2 = (TextView) this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv2 != null) {
                        tv2.setText(this.trackInfoArtist);
                        tv2.setVisibility(View.VISIBLE);
                    }
                }
                View heading2 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_heading);
                View line2 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_line);
                TextView tv3 = (TextView) this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (heading2 != null) {
                        heading2.setVisibility(View.GONE);
                    }
                    if (line2 != null) {
                        line2.setVisibility(View.GONE);
                    }
                    if (tv3 != null) {
                        tv3.setVisibility(View.GONE);
                    }
                } else {
                    if (heading2 != null) {
                        heading2.setVisibility(View.VISIBLE);
                    }
                    if (line2 != null) {
                        line2.setVisibility(View.VISIBLE);
                    }
                    if (tv3 != null) {
                        tv3.setText(this.trackInfoAlbum);
                        tv3.setVisibility(View.VISIBLE);
                    }
                }
                View heading3 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_heading);
                View line3 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_line);
                TextView tv4 = (TextView) this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (heading3 != null) {
                        heading3.setVisibility(View.GONE);
                    }
                    if (line3 != null) {
                        line3.setVisibility(View.GONE);
                    }
                    if (tv4 != null) {
                        tv4.setVisibility(View.GONE);
                    }
                } else {
                    if (heading3 != null) {
                        heading3.setVisibility(View.VISIBLE);
                    }
                    if (line3 != null) {
                        line3.setVisibility(View.VISIBLE);
                    }
                    if (tv4 != null) {
                        tv4.setText(this.trackInfoYear);
                        tv4.setVisibility(View.VISIBLE);
                    }
                }
                View heading4 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_heading);
                View line4 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_line);
                TextView tv5 = (TextView) this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (heading4 != null) {
                        heading4.setVisibility(View.GONE);
                    }
                    if (line4 != null) {
                        line4.setVisibility(View.GONE);
                    }
                    if (tv5 != null) {
                        tv5.setVisibility(View.GONE);
                    }
                } else {
                    if (heading4 != null) {
                        heading4.setVisibility(View.VISIBLE);
                    }
                    if (line4 != null) {
                        line4.setVisibility(View.VISIBLE);
                    }
                    if (tv5 != null) {
                        tv5.setText(this.trackInfoShoutcast);
                        tv5.setVisibility(View.VISIBLE);
                    }
                }
                View heading5 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_heading);
                View line5 = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_line);
                TextView tv6 = (TextView) this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (heading5 != null) {
                        heading5.setVisibility(View.GONE);
                    }
                    if (line5 != null) {
                        line5.setVisibility(View.GONE);
                    }
                    if (tv6 != null) {
                        tv6.setVisibility(View.GONE);
                    }
                    return;
                }
                if (heading5 != null) {
                    heading5.setVisibility(View.VISIBLE);
                }
                if (line5 != null) {
                    line5.setVisibility(View.VISIBLE);
                }
                if (tv6 != null) {
                    tv6.setText(this.trackInfoDescription);
                    tv6.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after the new text has been laid out;
                        // otherwise the offset could exceed the content height and not take
                        // effect.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                    return;
                }
                return;
            }
        } else if (id == 3) {
            // Dialog 3 starts the info fetch for the recorded track and picks the task by kind:
            // live streams, bundled assets or remote files.
            AudioItem track = this.gettingTrackInfo;
            if (track != null) {
                if (track.type.isLiveStream()) {
                    // A live stream is queried again only when isTrackChanged reports its uri as
                    // changed; otherwise the dialog opens with empty metadata.
                    if (isTrackChanged(track.uri)) {
                        this.gettingTrackInfo = track;
                        Shoutcastradio_1614009305_014bc96318_StreamInfoListener streamListener = new Shoutcastradio_1614009305_014bc96318_StreamInfoListener(this, track);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{track.uri});
                        return;
                    }
                    showTrackInfo(track, ShoutcastInfo.empty());
                    return;
                }
                this.gettingTrackInfo = track;
                Shoutcastradio_1614009305_014bc96318_TrackInfoReceiver listener = new Shoutcastradio_1614009305_014bc96318_TrackInfoReceiver(this, track);
                if (track.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String fileName = track.uri;
                        // The asset path is the playlist's asset folder plus the track uri, with
                        // this activity's default folder used when there is no playlist.
                        String folder = this.playlist != null ? this.playlist.assetFolder : "Shoutcastradio_1614009305_014bc96318/radio_playlist_107";
                        if (folder != null && !"".equals(folder)) {
                            fileName = folder + "/" + track.uri;
                        }
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.gettingTrackInfo = null;
                        if (this.handler != null) {
                            this.handler.post(new Shoutcastradio_1614009305_014bc96318_TrackInfoWithoutTags(this, track));
                        }
                        return;
                    }
                }
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                this.trackInfoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{track.uri});
                return;
            }
            // With no recorded track, a failure toast is posted instead.
            if (this.handler != null) {
                this.handler.post(new Shoutcastradio_1614009305_014bc96318_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the sound type that requestSetSound used; the pending fields are
        // cleared whatever the result.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlaylistStatus status;
        // Only expandable playlists are refreshed: a status of EXPANDED expands again, and SAVED
        // reloads the file with a one-day max age.
        if (this.playlistExpandable) {
            AdLoader.refresh();
            status = Shoutcastradio_1614009305_014bc96318_PlaylistManager.readStatus(this);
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
        // Set when the activity is being recreated for a configuration change; onPause clears it
        // again.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog view, so a rotation keeps the reader's
        // place in the description.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The binding flag is set before bindService, so a playTrackAt call before the connection
        // does not bind again.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", (Uri) null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, 1);
        }
        // Each receiver is created and registered only when null; onStop unregisters it and sets
        // it back to null, keeping registrations paired.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009305_014bc96318.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter3);
            }
        }
        // Brings the controls up to date at once if the service is already bound.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already saving.
        if (this.playlistExpandable && !Shoutcastradio_1614009305_014bc96318_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // The flags are reset only when bound, so a bind that had not yet connected keeps
        // serviceBinding set.
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Blinking and polling start again when the service connects on the next start.
        this.flashRunnable.stop();
        if (this.timeView != null) {
            this.timeView.setVisibility(View.VISIBLE);
            this.timeView.removeCallbacks(this.progressRunnable);
        }
        // Dropping the cached views makes the next updates look them up again after the activity
        // returns.
        this.titleView = null;
        this.seekBar = null;
        hideRefreshSpinner();
    }
}
