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
 * The activity is its own click listener for the player buttons and its own track click and track
 * menu listener, which is why refreshPlaylistAdapter passes this three times to the
 * PlaylistAdapter constructor.
 */
public class Shoutcastradio_1614009381_58b73b7a6e extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean enabled = true;
    /**
     * Static, so one helper is shared by every instance of this activity; shouldShowAds asks it
     * whether ads are on, passing "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    /**
     * Builds the event name from the activity type, giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }
    /**
     * Index into TrackLabels; stays -1 until onCreate fills in the default, and is used only to
     * label the share text when no track label can be built.
     */
    int stationIndex = -1;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) held while a permission dialog or the
     * system settings screen is open; -1 means no request is waiting.
     */
    private int pendingRequestCode = -1;
    /**
     * Despite its name this holds the track index passed to checkPermissionAndSet or
     * requestWriteSettings, and onRequestPermissionsResult hands it to setAsSound as the track; -1
     * means none.
     */
    private int pendingSoundType = -1;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask cacheSyncTask;
    private LocalBroadcastManager broadcastManager;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Picks the shuffle mode in order of precedence: the activity's playlist, then the service's
     * shuffle mode, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and read in
     * onPrepareDialog and onSaveInstanceState; it stays null until that dialog is first created.
     */
    private View trackInfoView;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; playTrack and
     * onStart check it before binding.
     */
    private boolean serviceBound = false;
    private boolean cacheBound;
    /**
     * Set when a bindService call is in flight so onStart does not bind a second time before the
     * first connection arrives; onStop clears it together with serviceBound.
     */
    private boolean bindPending = false;
    /**
     * These three flags stay false here, so onCreateTrackContextMenu adds no ringtone,
     * notification or alarm entries and the matching context groups 1 to 3 do nothing.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Keeps the share entry in the track context menu and lets context group 4 build a share
     * intent.
     */
    private boolean showShareOption = true;
    private boolean shareMenuVisible = true;
    /**
     * Last text given to setTrackTitle; it is kept even when the title view is missing, is saved
     * in the instance bundle, and is compared with the no_track string when playback stops.
     */
    private String statusText;
    /**
     * Stores the text first and looks the title view up lazily, so text set before the layout is
     * ready is still saved and restored.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }
    /**
     * Cleared in playTrack and onStop; refreshUi only sets the now-playing title while this is
     * null, so clearing it forces the next refresh to fetch the title again.
     */
    private TextView titleView;
    /**
     * Only assigned when a Stopped state broadcast arrives and cleared in onStop; while null,
     * progressUpdater and the position handler update the elapsed text alone.
     */
    private SeekBar progressBar;
    /**
     * Same lazy lookup as setTrackTitle, for the elapsed-time view.
     */
    private void setElapsedText(String text) {
        if (elapsedView == null) {
            elapsedView = (TextView)findViewById(R.id.time_current);
        }
        if (elapsedView != null) {
            elapsedView.setText(text);
        }
    }
    private TextView elapsedView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    // Blinks the elapsed time while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the elapsed view's visibility; elapsedVisible starts false, so the
            // first tick hides the view and the next shows it again.
            if (elapsedView != null) {
                elapsedView.setVisibility(elapsedVisible ? View.VISIBLE : View.INVISIBLE);
                elapsedVisible = !elapsedVisible;
            }
        }
    });
    /**
     * Polls the service position once a second and reschedules itself only while the service
     * reports playing, so the loop ends on its own after pause or stop and refreshUi must post it
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            // Both branches show the same elapsed text; they differ only in whether the seek bar
            // also moves and which view the next poll is posted on.
            if (progressBar != null) {
                int audioPosition = audioService.getCurrentPosition();
                // A position of -1 means the service has no position yet, which is shown as 0:00.
                if (audioPosition != -1) {
                    progressBar.setProgress(audioPosition);
                    setElapsedText(TimeFormatter.format(audioPosition));
                }
                else {
                    progressBar.setProgress(audioPosition);
                    setElapsedText("0:00");
                }
                // The callback is re-posted after one second only while playing, so at most one
                // poll is queued per pass as long as refreshUi removes the old one first.
                if (audioService.isPlaying()) {
                    progressBar.postDelayed(Shoutcastradio_1614009381_58b73b7a6e.this.progressUpdater, 1000L);
                }
            }
            else {
                int audioPosition = audioService.getCurrentPosition();
                if (audioPosition != -1) {
                    setElapsedText(TimeFormatter.format(audioPosition));
                }
                else {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying()) {
                    elapsedView.postDelayed(Shoutcastradio_1614009381_58b73b7a6e.this.progressUpdater, 1000L);
                }
            }
        }
    };
    /**
     * Records the request, then either runs it at once when WRITE_EXTERNAL_STORAGE is already
     * granted or asks for the permission; a granted request comes back through
     * onRequestPermissionsResult with the same request code, which then uses the saved track
     * index.
     */
    private void checkPermissionAndSet(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingSoundType = trackIndex;
        // Without the permission, the rationale dialog is shown only when the system says one is
        // due; otherwise the permission is requested directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // default falls into the negative case, so any answer other than
                                // the positive button drops the pending request.
                                switch (which) {
                                    default:
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingSoundType = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The code is copied from the field because the dialog
                                        // answer can arrive later and requestPermissions needs the
                                        // request code recorded when the dialog was shown.
                                        int localRequestCode = pendingRequestCode;
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1614009381_58b73b7a6e.this,
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                localRequestCode);
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingSoundType = -1;
                            }
                        }
                );
            }
            else {
                ActivityCompat.requestPermissions(
                        Shoutcastradio_1614009381_58b73b7a6e.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
        else {
            // With the permission already held, codes 1, 2 and 3 map to the ringtone, notification
            // and alarm types; any other code is ignored, and the pending values are cleared
            // either way.
            switch (requestCode) {
                case 1: setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE); break;
                case 2: setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION); break;
                case 3: setAsSound(trackIndex, RingtoneManager.TYPE_ALARM); break;
                default: break;
            }
            pendingRequestCode = -1;
            pendingSoundType = -1;
        }
    }
    /**
     * Validates in order: external storage mounted, a playlist present, a valid index with an
     * item, not a live stream, and for ringtones a phone radio. Only then does it start
     * SetRingtoneService with the item, the playlist's asset folder and the sound type; every
     * failed check shows a toast instead.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    // Live streams have no file to copy, so they are refused with the sound type's
                    // name in the message.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        setRingtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(setRingtoneIntent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Moves the playlist's current index, then looks the item up through the adapter; only with
     * both an item and a service does it hand the playlist over and send the play action with the
     * track index. Without an adapter item or service, only the index changes.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The item comes from the adapter rather than the playlist, so a missing adapter means
        // nothing is played.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
        // setAutoPlay(false) and playerType 3 are set on every hand-off of this playlist to the
        // service in this class.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Cleared so the next refreshUi fetches the new track's now-playing text.
            titleView = null;
            // When not yet bound, playback is started but the UI refresh is left to
            // onServiceConnected, which calls refreshUi once the service arrives.
            if (!serviceBound) {
                bindPending = true;
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshUi();
        }
    }
    /**
     * Dialog state for the track-info dialog: scroll offset and the text of each section, all
     * saved in onSaveInstanceState and restored in onCreate.
     */
    int scrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose details are being fetched; non-null while a fetch is pending, saved under
     * "GettingTrackInfo" so a recreated activity counts as showing info.
     */
    AudioItem pendingItem;
    /**
     * The running info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask loadTask;
    /**
     * Last stream status text, restored from the bundle and compared by isChanged to decide
     * whether a live stream needs a fresh info request.
     */
    volatile String lastStatusHtml;
    boolean showingTrackInfo;
    /**
     * Called by the info listeners when a fetch ends, so it first clears the task and pending
     * item, then does all UI work through the handler on the main thread: removes the progress
     * dialog, fills the section fields and shows the info dialog.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        loadTask = null;
        pendingItem = null;
        // Without the handler nothing is shown; the task and pending item have still been cleared.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACKINFO);
                    // Stream details are used only when info is non-null and is not the same
                    // object ShoutcastInfo.empty() returns; otherwise the title alone is shown
                    // with no stream section.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String nl = System.getProperty("line.separator");
                        // A song title is appended after a blank line, e.g. item "Radio A" with
                        // song "Hymn" gives "Radio A", an empty line, then "Hymn".
                        if (info.getSongTitle().length() > 0) {
                            trackTitle = item.title + nl + nl + info.getSongTitle();
                        }
                        else {
                            trackTitle = item.title;
                        }
                        // Five lines joined by the line separator: online or offline (online when
                        // streamStatus is non-zero), current and unique listeners, peak listeners,
                        // maximum listeners and bitrate.
                        trackShoutcast =
                                getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else {
                        trackTitle = item.title;
                        trackShoutcast = "";
                    }
                    // Artist, album and year are emptied so onPrepareDialog hides those sections
                    // for streams.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    // A new dialog starts scrolled to the top; a saved offset only survives
                    // recreation.
                    scrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACKINFO);
                    isChanged(item.uri);
                }
            });
        }
    }
    /**
     * Static entry point that lets the separate stream-info listener class reach the private
     * showTrackInfo.
     */
    static void showStreamInfo(Shoutcastradio_1614009381_58b73b7a6e activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }
    /**
     * Writes the mode to the activity's playlist, the service's playlist and the shared
     * preferences under PLAYLIST_MODE, then toasts the message if it is non-empty; menu callers
     * pass null so no toast appears.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String statusMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        // The service may hold a different Playlist object, so both are updated to keep shuffle
        // consistent whichever one plays.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        // commit writes synchronously, so the stored mode is on disk before this method returns.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // Null or empty messages skip the toast; showToast checks the same again.
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }
    /**
     * Same pattern as setPlaylistMode for the repeat mode, except the service takes it through
     * setRepeatMode instead of a playlist field.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String statusMessage) {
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
                editor.putString(KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }
    /**
     * Hands the one click listener to both a and b, so that listener must tell the answers apart
     * by its which argument; the cancel listener covers dismissal without a button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .a(onClickListener)
            .b(onClickListener)
            .setOnCancelListener(onCancelListener)
            .create().show();
    }
    /**
     * Shows exactly one of play and pause: pause only when the caller says playing and the service
     * is playing this activity's playlist, play in every other case.
     */
    private void updatePlayButtons(boolean playing) {
        // A service playing some other playlist counts as not playing for these buttons.
        boolean playerPlaying = playing && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playerPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playerPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * True only with a bound cache service, a non-empty file name and an existing file at the path
     * the service returns; CacheSyncTask calls it from its background thread.
     */
    private boolean isCachedFileAvailable(String filename) {
        return cacheService != null && filename != null && filename.length() > 0
                && new File(cacheService.getFilePath(filename)).exists();
    }
    /**
     * Returns true for a non-null value that differs from lastStatusHtml; null returns false. With
     * lastStatusHtml still null, any non-null uri counts as changed.
     */
    private boolean isChanged(String html) {
        if (html != null && !html.equals(lastStatusHtml)) {
            return true;
        }
        return false;
    }
    /**
     * Builds the share label: title, then artist, album and year in parentheses joined by commas,
     * then the uri if shareable. For title "Song", artist "A", no album, year "1999" it gives
     * "Song (A, 1999)"; without a title only the uri is used.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String trackArtist = item.artist;
                String trackAlbum = item.album;
                String trackYear = item.year;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                // The parenthesis is added only when at least one of the three extras is present,
                // so a bare title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle += " (";
                    if (hasArtist) {
                        trackTitle += trackArtist;
                        if (hasAlbum) {
                            trackTitle += ", " + trackAlbum;
                        }
                        if (hasYear) {
                            trackTitle += ", " + trackYear;
                        }
                    }
                    else if (hasAlbum) {
                        trackTitle += trackAlbum;
                        if (hasYear) {
                            trackTitle += ", " + trackYear;
                        }
                    }
                    else if (hasYear) {
                        trackTitle += trackYear;
                    }
                    trackTitle += ")";
                }
                // The shareable uri follows the text after one space.
                if (item.hasShareableUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle = trackTitle + " ";
                    }
                    trackTitle += item.uri;
                }
                trackLabel = trackTitle;
            }
            else {
                // An item with no title falls back to its uri; with neither, the label stays
                // empty.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    trackLabel = item.uri;
                }
            }
        }
        // The label is wrapped in the listening_to string even when empty.
        return getString(R.string.listening_to, trackLabel);
    }
    /**
     * Row click from the adapter; negative indexes, such as a click on a row without a position,
     * are ignored.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        getEventName();
        getString(R.string.Shoutcastradio_1614009381_58b73b7a6e_activity_title);
    }
    /**
     * Acts only while the service plays this playlist: it sets the title if it was cleared, shows
     * the position or 0:00, restarts the once-a-second poll while playing, and updates the
     * play/pause buttons.
     */
    private void refreshUi() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // Title is only refetched when titleView was cleared, so text set by broadcasts is
                // not overwritten on every refresh.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int audioPosition = audioService.getCurrentPosition();
                if (audioPosition != -1) {
                    setElapsedText(TimeFormatter.format(audioPosition));
                }
                else {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (elapsedView != null) {
                        // Removing the callback before posting keeps a single poll loop even when
                        // refreshUi runs many times.
                        elapsedView.removeCallbacks(progressUpdater);
                        elapsedView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
            else {
                setElapsedText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }
    /**
     * The playlist shown in the list; replaced when the playlist manager reports a loaded or
     * expanded playlist, and compared with the service's playlist through isSameAs.
     */
    private Playlist playlist;
    private PlaylistLoader cacheLoader;
    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum age
     * in milliseconds; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter
     * leading to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeInMillisecs) {
        Intent loadPlaylistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009381_58b73b7a6e_playlist.json");
        loadPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
        startService(loadPlaylistIntent);
    }
    /**
     * The Playlist object is not put in the intent; it is handed over through the static
     * setCurrentPlaylist, which must happen before startService so the manager sees it.
     */
    private void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009381_58b73b7a6e_playlist.json");
        Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }
    // Hands the given playlist to the audio service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Only acts with a service and a new playlist; when the service had no playlist, the new
        // one is handed over without any index or state carried across.
        if (audioService != null && newPlaylist != null) {
            Playlist prevPlaylist = audioService.getPlaylist();
            if (prevPlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's playlist is not isEqualTo the activity's playlist, it must at
                // least be isSameAs the new one, or the method returns without handing anything to
                // the service.
                if (!prevPlaylist.isEqualTo((Object) playlist)) {
                    if (!prevPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The old index is kept only if it still points at the item the service is
                    // playing; otherwise the service item is found in the new list by item, then
                    // by uri.
                    int prevTrackIndex = prevPlaylist.getCurrentIndex();
                    // Example: the service plays a track now at index 4 in the new list while its
                    // old index was 2; the search finds 4 and the new list is set to it.
                    if (prevTrackIndex == -1 || !AudioItem.areSame(prevPlaylist.getItem(prevTrackIndex), audioService.getCurrentItem())) {
                        AudioItem audioServiceItem = audioService.getCurrentItem();
                        if (audioServiceItem != null) {
                            prevTrackIndex = newPlaylist.indexOf(audioServiceItem);
                            if (prevTrackIndex == -1) {
                                prevTrackIndex = newPlaylist.indexOfUri(audioServiceItem.uri);
                            }
                        }
                        else {
                            prevTrackIndex = -1;
                        }
                    }
                    // An index not found (-1) is not valid, so the new list keeps its own current
                    // index.
                    if (newPlaylist.isValidIndex(prevTrackIndex)) {
                        newPlaylist.setCurrentIndex(prevTrackIndex);
                    }
                }
                // The service's playback state is copied into the new playlist whenever the
                // service already had one.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }
    /**
     * On connect it takes the service from the binder, refreshes the UI, restarts the pause blink,
     * reconciles playlists, then runs any waiting autoplay; playTrack calls here see serviceBound
     * already true.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder's serviceReference can return null, which is why the later steps check
            // audioService again.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            // Set before refreshUi and playTrack so playTrack does not bind again.
            serviceBound = true;
            refreshUi();
            if (audioService != null) {
                // A service already paused on this playlist makes the elapsed time blink as soon
                // as the screen reconnects.
                if (isServicePlayingPlaylist()) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            // Playlist reconciliation needs both sides; with no local playlist yet, the loaded or
            // expanded broadcast does this later.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no or an empty playlist is given this one without starting
                // playback.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // An explicit autoplay track wins over the pending start of track 0; each is
                // cleared once used so a reconnect does not replay it.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playlistPending = false;
                }
                else if (playlistPending) {
                    playTrack(0);
                    playlistPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }

    };
    /**
     * On connect it keeps the cache service, names the current cache file and merges this
     * activity's own cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            cacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;
            // The current name is set before mergeAndLoad so the merge targets audio_cache.dat.
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614009381_58b73b7a6e_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheLoader = null;
        }

    };
    /**
     * Shared preferences file for repeat and shuffle modes, separate from the activity-private
     * getPreferences store used for the list scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }
    /**
     * True only with both a service and a local playlist and when they are isSameAs; it gates the
     * audio broadcasts, the buttons and the prev/next routing.
     */
    private boolean isServicePlayingPlaylist() {
        return (audioService != null && playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }
    /**
     * On API 23 and later, writing system settings needs the user's grant; earlier versions always
     * allow it.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }
    /**
     * A null TelephonyManager counts as telephony present; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so only fully mounted storage passes.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }
    /**
     * Maps the three RingtoneManager types to display names; any other value throws, so callers
     * must pass one of those three.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
            default: throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }
    /**
     * Whether the track resources describe a playlist that the manager service expands; it decides
     * load versus direct build in onCreate and whether onRestart and onStop act, and is kept
     * across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Puts a builder-made playlist with settings but no tracks in the manager's static slot,
     * passes the resource array ids, asks the manager to save after expanding, and starts the
     * refresh spinner; PLAYLIST_EXPANDED or ERROR_EXPANDING stops it.
     */
    private void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.class);
        // The application context is used for the intent so the request does not hold this
        // activity.
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.assetFolder = "Shoutcastradio_1614009381_58b73b7a6e/radio_playlist_109";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getPlaylistMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        // The four resource arrays are passed by id; the manager reads them to build the tracks.
        expandPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009381_58b73b7a6e_track_files);
        expandPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009381_58b73b7a6e_track_titles);
        expandPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009381_58b73b7a6e_track_descriptions);
        expandPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009381_58b73b7a6e_track_types);
        expandPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009381_58b73b7a6e_playlist.json");
        // The manager saves the result itself, which is why the expanded branch of the receiver
        // does not call savePlaylist.
        expandPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandPlaylistIntent);
        // If the menu is not built yet, this only records that the spinner should start once it
        // is.
        startRefreshSpin();
    }
    /**
     * Creates the adapter on first use or swaps in the current playlist, restores the saved scroll
     * position, then runs a waiting autoplay without interrupting the service.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The adapter holds the playlist object, so later replacements must go through
        // setPlaylist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009381_58b73b7a6e));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scroll is restored on every refresh, so a reloaded list returns to the position saved in
        // onPause.
        restoreScroll();
        // Autoplay waits until both the playlist and the service exist; otherwise
        // onServiceConnected handles it.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Starts only if the service is stopped, or paused on another playlist; a track
                // already playing or paused in this playlist is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                // The requested track is cleared even when it was not started, so it is not
                // retried later.
                autoPlayTrack = -1;
            }
            else if (playlistPending) {
                boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                    playTrack(0);
                }
            }
            else {
                // With nothing pending the method returns before clearing playlistPending.
                return;
            }
            playlistPending = false;
        }
    }
    /**
     * Reads the first fully visible row saved by saveScroll, defaulting to 0 on first run.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(KEY_LIST_POSITION, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }
    /**
     * Saves the first fully visible row (0 when none is fully visible) plus the playlist's
     * playback state and current index in the activity-private preferences.
     */
    private void saveScroll() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION happens when no row is fully visible, e.g. an empty list or one tall
            // row.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(KEY_LIST_POSITION, index);
                    // Without a playlist only the scroll position is written.
                    if (playlist != null) {
                        editor.putString(KEY_PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    /**
     * Asks for track 0 to start once a service and playlist exist; onCreate sets it false and
     * refreshPlaylistAdapter and onServiceConnected clear it after use.
     */
    private boolean playlistPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Dialog ids for the legacy showDialog API: 2 is the info dialog, 3 (declared further down)
     * the progress dialog.
     */
    private static final int DIALOG_TRACKINFO = 2;

    /**
     * The first three keys live in the activity-private preferences written by saveScroll.
     */
    private final static String KEY_LIST_POSITION = "listIndex";
    private final static String KEY_PLAYER_STATE = "playerState";
    private final static String KEY_CURRENT_TRACK = "currentTrack";
    /**
     * These two keys are instance-bundle keys for the info-dialog flag and the last status text.
     */
    private final static String KEY_SHOWING_TRACKINFO = "ShowingTrackInfo";
    private final static String KEY_LAST_BAD7HTML = "LastBad7Html";

    /**
     * Keys in the shared preferences file returned by getPrefs.
     */
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";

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
        return getString(R.string.Shoutcastradio_1614009381_58b73b7a6e_activity_title);
    }
    /**
     * Delegates to the static helper, passing "none".
     */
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
    /**
     * -1 means no background color is given, leaving the control bar unchanged; the theme step
     * runs in both cases.
     */
    @Override
    protected final void applyToolbarColors(int backgroundColor, int toolbarTheme) {
        // The color is kept in barColor as well as painted on the music_controls layout.
        if (backgroundColor != -1) {
            barColor = backgroundColor;
            LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (bottomLayout != null) {
                bottomLayout.setBackgroundColor(barColor);
            }
        }
        applyTheme(toolbarTheme);
    }
    /**
     * Derives themeColor from the toolbar theme attribute when passed -1, or uses the given color,
     * then takes the accent from the theme's secondary color and tints the play, pause and stop
     * icons and the title and time texts.
     */
    private void applyTheme(int toolbarTheme) {
        // With -1 and no theme attribute, themeColor keeps its previous value.
        if (toolbarTheme == -1) {
            int toolbarThemeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeAttr != 0) {
                themeColor = toolbarTheme = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarThemeAttr));
            }
        }
        else {
            themeColor = toolbarTheme;
        }
        accentColor = themeColor;
        // Without the attribute, the accent simply equals themeColor.
        int toolbarTheme2 = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme2 != 0) {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme2), themeColor);
        }
        ImageView playImage = (ImageView)findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(themeColor);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(themeColor);
        }
        ImageView stopImage = (ImageView)findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Overridden with an empty body, so leaving by user action runs nothing here and the
     * superclass version is not called.
     */
    @Override
    protected void onUserLeaveHint() {}

    /**
     * Routes the control buttons: play, pause and stop go to the service as intents; prev and next
     * go to the service only when it plays this playlist, else they move the local index; shuffle
     * toggles; repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service first, so it can switch the service away
            // from another playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Playback resumes at the playlist's current index, or 0 without a playlist.
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614009381_58b73b7a6e_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When another playlist is playing, prev and next only move the highlighted track
                // here and redraw the list.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle turns it back to
                // SEQUENTIAL.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Without a playlist the cycle starts from OFF.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets up the controls and list, restores dialog and menu state from the bundle, takes an
     * autoplay track from the intent on a fresh start, then gets the playlist: waits if the
     * manager is busy, asks it to load when expandable, or builds it directly from resource
     * arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614009381_58b73b7a6e_activity_title);
        // Insert the player controls into the main layout
        final ViewStub bottomView = (ViewStub) findViewById(R.id.music_controls);

        if (bottomView != null) {
            // The ViewStub is replaced by the radio_controls layout, so the control ids are only
            // found after this inflate.
            bottomView.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it with one from the
            // stub.
            bottomView.setInflatedId(View.NO_ID);
            View bottomInflated = bottomView.inflate();
            if (bottomInflated == null)
                bottomView.setVisibility(View.GONE);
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
        // The list and its layout manager must exist before restoreScroll or
        // refreshPlaylistAdapter run later in this method.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // stationIndex is set here once, before anything reads it for the share fallback.
        if (stationIndex == -1) {
            stationIndex = TrackLabels.getDefaultIndex(this);
        }
        // Local flag that also turns true when a fetch was in progress, so a restored pending item
        // counts as showing info when choosing the load age.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACKINFO);
            this.showingTrackInfo = showingTrackInfo;
            lastStatusHtml = savedInstanceState.getString(KEY_LAST_BAD7HTML);
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means the progress dialog was open when the activity was
            // recreated.
            if (pendingItem != null)
                showingTrackInfo = true;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once, before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressOnResume = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshEnabled = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // Only read when not restoring, so a rotation does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Cleared so no autoplay of track 0 is carried into this instance.
        playlistPending = false;
        // While the manager is still loading or expanding, no new request is made; the running one
        // will broadcast its result.
        if (Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.isBusyLoading(this)) {
            // Without a bundle the expandable flag is computed here; with one it was restored
            // above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009381_58b73b7a6e_track_types, R.array.Shoutcastradio_1614009381_58b73b7a6e_track_files);
                refreshEnabled = playlistExpandable;
            }
            if (Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.isExpanding(this)) {
                startRefreshSpin();
            }
        }
        else {
            // The resource arrays decide whether the playlist is expandable.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009381_58b73b7a6e_track_types, R.array.Shoutcastradio_1614009381_58b73b7a6e_track_files);
            if (playlistExpandable) {
                refreshEnabled = true;
                // 0 when the info dialog was open or loading, otherwise 86400000 ms, which is 24
                // hours.
                long maxAge = (showingTrackInfo || this.showingTrackInfo) ? 0L : 86400000L;
                loadPlaylist(maxAge);
            }
            else {
                // Non-expandable playlists are built here synchronously from the resource arrays,
                // with repeat OFF and the current shuffle mode.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.assetFolder = "Shoutcastradio_1614009381_58b73b7a6e/radio_playlist_109";

                playlistBuilder = playlistBuilder.loadFromResources(this,
                        R.array.Shoutcastradio_1614009381_58b73b7a6e_track_files,
                        R.array.Shoutcastradio_1614009381_58b73b7a6e_track_titles,
                        R.array.Shoutcastradio_1614009381_58b73b7a6e_track_descriptions,
                        R.array.Shoutcastradio_1614009381_58b73b7a6e_track_types
                );
                playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistBuilder.shuffleMode = getPlaylistMode();
                playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
                playlistBuilder.ownerClassName = getClass().getName();

                playlist = playlistBuilder.build();

                refreshPlaylistAdapter();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is visible.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The current screen rotation is recorded in the rotation field.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
        // -1 makes applyTheme derive the colors from the theme attribute.
        applyTheme(-1);
    }
    /**
     * Id of the progress dialog shown while track details are fetched.
     */
    private static final int DIALOG_GETTING_TRACKINFO = 3;
    /**
     * One Toast reused by showToast.
     */
    private Toast toast = null;
    // Colors of the player controls
    private int themeColor = -536870913;
    private int barColor;
    /**
     * Starts equal to themeColor's initial value; applyTheme replaces it.
     */
    private int accentColor = -536870913;
    /**
     * Creates dialogs for the legacy showDialog API, which creates each id once and reuses it, so
     * per-show content is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields.
            case DIALOG_TRACKINFO: {
                // Closing by either the button listener or cancel clears showingTrackInfo, so a
                // later recreation does not reopen it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1614009381_58b73b7a6e.this).a()
                    .setView(trackInfoView)
                    .a(new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }).create();
                break;
            }
            // An indeterminate progress dialog; cancelling it stops the fetch.
            case DIALOG_GETTING_TRACKINFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancels the task, drops the pending item and removes the dialog so the
                        // next show builds it again; with no task, cancel does nothing extra.
                        if (loadTask != null) {
                            loadTask.cancel(true);
                            loadTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACKINFO);
                        }
                    }
                });
                break;
            }
            // Other ids go to the superclass.
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    /**
     * Runs before each show: for the progress dialog it starts the right info fetch for
     * pendingItem; for the info dialog it fills each section and hides the empty ones.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Each show of the progress dialog starts a new fetch for the pending item.
            case DIALOG_GETTING_TRACKINFO: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams use StreamInfoTask on the uri, but only when isChanged says the
                    // uri differs from the last status text; otherwise info is shown at once with
                    // empty stream data.
                    if (item.type.isLiveStream()) {
                        // The listener later calls showStreamInfo, which posts the result to the
                        // main thread.
                        if (isChanged(item.uri)) {
                            pendingItem = item;
                            Shoutcastradio_1614009381_58b73b7a6e_StreamInfoListener listener = new Shoutcastradio_1614009381_58b73b7a6e_StreamInfoListener(this, item);
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            loadTask = streamTask;
                            streamTask.execute(new String[] {item.uri});
                        }
                        else {
                            // showTrackInfo with the empty info object fills only title and
                            // description.
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    }
                    else {
                        // Files get a TrackInfoReceiver listener; assets are read through an
                        // AssetFileDescriptor, other items through RemoteInfoTask on the uri.
                        pendingItem = item;
                        Shoutcastradio_1614009381_58b73b7a6e_TrackInfoReceiver listener = new Shoutcastradio_1614009381_58b73b7a6e_TrackInfoReceiver(this, item);
                        // Assets are opened from the APK's assets under the playlist's folder.
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            loadTask = assetTask;
                            try {
                                String filename = item.uri;
                                // Example: uri "a.mp3" with the default folder gives
                                // "Shoutcastradio_1614009381_58b73b7a6e/radio_playlist_109/a.mp3";
                                // an empty folder leaves the bare uri.
                                String audioFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009381_58b73b7a6e/radio_playlist_109";
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    filename = audioFolder + "/" + filename;
                                }
                                assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, the task is dropped and a
                                // runnable that shows info without tags is posted.
                                e.printStackTrace();
                                loadTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Shoutcastradio_1614009381_58b73b7a6e_TrackInfoWithoutTags(this, item));
                                }
                            }
                        }
                        else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                            loadTask = remoteTask;
                            remoteTask.execute(new String[] {item.uri});
                        }
                    }
                }
                else {
                    // No pending item means nothing to fetch, so a failure toast is posted
                    // instead.
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1614009381_58b73b7a6e_TrackInfoFailedToast(this));
                    }
                }
                break;
            }
            // Fills the info dialog only while showingTrackInfo is set; each of artist, album,
            // year, stream and description shows its heading, rule and text only when its text is
            // non-empty, else all three are hidden.
            case DIALOG_TRACKINFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or null title shows the track_has_no_title string.
                        titleText.setText(trackTitle != null && trackTitle.length() > 0 ? trackTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Views are looked up each show because the dialog view is reused between
                    // shows.
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    // trackShoutcast is only filled for live streams, so this section is hidden
                    // for files.
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Only the description section restores the scroll offset, since it is
                            // the part that can overflow.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the dialog lays out; scrolling
                                // before layout would have no effect.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, scrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Reuses one Toast, so a new message updates the same toast instead of queueing another; null
     * or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The Toast is made once with empty text and given the message on each call.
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
     * Inflates the radio menu, shows share as an action or removes it, keeps refresh only when the
     * playlist is expandable, and restarts the spinner if it was requested before the menu
     * existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // shareMenuVisible is true in this class, so the share item is always shown as an action
        // here.
        if (shareMenuVisible) {
            MenuItem shareIcon = menu.findItem(R.id.share);
            if (shareIcon != null) {
                shareIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareIcon != null) {
                    shareIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareIcon.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // refreshItem must be set before startRefreshSpin so the spinner goes onto the menu item
        // instead of being deferred again.
        if (refreshEnabled) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressOnResume) {
                startRefreshSpin();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The superclass builds the rest of the menu from the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }
    /**
     * Whether the refresh menu item is shown; true for expandable playlists and saved in the
     * bundle.
     */
    private boolean refreshEnabled;
    /**
     * Expands the refresh item's action view as a spinner; if the menu is not built yet, it sets
     * startProgressOnResume so onCreateOptionsMenu starts it later.
     */
    private void startRefreshSpin() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressOnResume = false;
        }
        else {
            startProgressOnResume = true;
        }
    }
    /**
     * Collapses the spinner if the item exists and cancels any deferred start.
     */
    private void stopRefreshSpin() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressOnResume = false;
    }
    /**
     * A deferred spinner start, saved in the bundle so a recreated activity still shows progress.
     */
    private boolean startProgressOnResume;
    /**
     * Handles the options menu; shuffle items change the mode and then fall through to the
     * superclass, repeat items return true only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            // The share text prefers the service's now-playing text and the current item's
            // shareable uri, then the local playlist's current item label, then the station label.
            case R.id.share:
                String message = "";
                // The now-playing text is skipped when it equals no_track, so a placeholder is
                // never shared as a title.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String streamTitle = audioService.getNowPlayingText();
                    // Example: now-playing "Hymn" with a shareable uri gives the listening_to text
                    // for "Hymn", one space, then the uri.
                    if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, streamTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Used when the service has no current track but the local playlist has a
                    // current index.
                    message = buildTrackLabel(playlist.getCurrentItem());
                }
                // The station label is the last fallback, using stationIndex set in onCreate.
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, stationIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                return true;
            // Repeat items only apply with a playlist; otherwise they break and go to the
            // superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                break;
            // These call setPlaylistMode with no message, then break to the superclass.
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            // Saves the scroll position first so the list returns there after the expanded
            // playlist arrives.
            case R.id.refresh:
                saveScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614009381_58b73b7a6e_activity_title);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private MenuItem refreshItem;

    /**
     * Defers to the superclass only.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds a track's context menu; each entry's item id is the track index and its group
     * (Menu.FIRST, which is 1, plus an offset) is the action: 6 info, 1 ringtone, 2 notification,
     * 3 alarm, 4 share.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Menu.FIRST + 5 gives group 6, which onContextItemSelected treats as the info
                // request.
                menu.add(Menu.FIRST + 5, index, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone also needs a phone radio, matching the check in setAsSound.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(Menu.FIRST + 0, index, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(Menu.FIRST + 1, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(Menu.FIRST + 2, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(Menu.FIRST + 3, index, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Reads the track index from the item id and the action from the group id; group 6 starts the
     * info fetch, groups 1 to 19 run the actions below, and anything else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track index set in onCreateTrackContextMenu; -1 falls through to
        // the superclass.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            int groupId = item.getGroupId();
            // Group 6 stores the item as pending and shows the progress dialog, whose
            // onPrepareDialog starts the fetch.
            if (groupId == 6) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACKINFO);
                    }
                }
                return true;
            }
            Intent intent = null;
            switch (groupId) {
                // Groups 1 to 3 first need write-settings on API 23 and later; without it the
                // settings screen is requested and the action resumes in onActivityResult.
                case 1: {
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            checkPermissionAndSet(1, trackIndex);
                        }
                        else {
                            requestWriteSettings(1, trackIndex);
                        }
                    }
                    break;
                }
                case 2: {
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            checkPermissionAndSet(2, trackIndex);
                        }
                        else {
                            requestWriteSettings(2, trackIndex);
                        }
                    }
                    break;
                }
                case 3: {
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            checkPermissionAndSet(3, trackIndex);
                        }
                        else {
                            requestWriteSettings(3, trackIndex);
                        }
                    }
                    break;
                }
                // Shares the track label, with the station label as fallback; missing playlist or
                // item shows an error toast instead.
                case 4: {
                    if (showShareOption) {
                        int errorMessageId = 0;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String message = buildTrackLabel(audioItem);
                                // buildTrackLabel wraps its text in listening_to, so this fallback
                                // runs only if that result comes back empty.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, stationIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                errorMessageId = R.string.error_could_not_get_selected_item;
                            }
                        }
                        else {
                            errorMessageId = R.string.error_no_playlist;
                        }
                        if (errorMessageId != 0) {
                            Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Group 11 downloads a non-live downloadable track and plays it when done: the
                // play intent is wrapped in a PendingIntent and handed to the cache service or
                // sent with a DOWNLOAD intent.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Fresh request codes keep each PendingIntent distinct, since
                            // PendingIntents with the same code and intent would match and be
                            // reused.
                            final int requestCode = IdGenerator.next();
                            final Playlist playlistCopy = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            // The playlist id and manager prefix go into the play intent for the
                            // audio service.
                            if (playlistCopy != null) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlistCopy.id);
                            }
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                            }
                            // A PendingIntent for loading this playlist's JSON file travels inside
                            // the play intent.
                            Intent loadPlaylistIntent = Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614009381_58b73b7a6e_playlist.json");
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // A bound cache service starts the download directly; otherwise
                                // the request goes through a DOWNLOAD intent with autoplay on.
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
                                }
                                else {
                                    Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getString(R.string.Shoutcastradio_1614009381_58b73b7a6e_activity_title);
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Group 12 downloads without autoplay, through the bound service or a DOWNLOAD
                // intent with AUTOPLAY false.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // The intent path is used when the cache service is not bound.
                            if (cacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                            else {
                                cacheService.download(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Group 13 cancels a download, and only with a bound cache service; otherwise
                // nothing happens.
                case 13: {
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen track.
                case 14:
                case 15: {
                    playTrack(trackIndex);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614009381_58b73b7a6e_activity_title);
                    break;
                }
                // Group 16 pauses, but only when the chosen track is the current track of the
                // playlist the service is playing.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        // A pause for a track other than the service's current one is ignored.
                        if (isServicePlaylist && playlist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        if (isServicePlaylist && playlist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;
                }
                // Group 18 resets the track's saved progress to 0; if it is the service's current
                // track, playback is stopped first, and the list redraws when anything changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isServiceTrack = isServicePlaylist && playlist.isCurrentIndex(trackIndex);
                        boolean dirty = false;
                        // For the playing track the list redraws even without a cache service,
                        // because playback was stopped.
                        if (isServiceTrack) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            dirty = true;
                        }
                        else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                dirty = true;
                            }
                        }
                        // Redraw only after a change, so rows show the reset progress.
                        if (dirty) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Group 19 deletes the cached file, through the bound service or a DELETE intent.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                            else {
                                cacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Unknown groups go to the superclass without claiming the event.
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        }
        // Items with id -1 carry no track and go to the superclass.
        return super.onContextItemSelected(item);
    }
    /**
     * Notes that the activity is being retained for a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Track to start automatically, taken from the "AutoPlayTrack" intent extra; -1 means none,
     * and it is cleared once used.
     */
    private int autoPlayTrack = -1;
    /**
     * Binds the audio service and registers the audio, ringtone and playlist receivers with the
     * local broadcast manager, then refreshes the UI; each step is guarded so repeating onStart
     * does not register or bind twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Player type preference is reloaded on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds with a START action; the binding creates the service if needed, and
        // onServiceConnected finishes the setup.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, Shoutcastradio_1614009381_58b73b7a6e.this, AudioService.class);
            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is null when not registered; onStop unregisters and nulls it, so
        // registrations pair one-to-one with onStop.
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
        // Ringtone results and errors from SetRingtoneService are received here.
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        // Load, not-loaded, saved, expanded and error broadcasts from the playlist manager.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Refreshes from an already connected service; a new binding refreshes again on connect.
        refreshUi();
    }
    /**
     * When coming back to an expandable playlist, re-runs the manager's last step: EXPANDED
     * expands again, SAVED reloads with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Non-expandable playlists were built in memory in onCreate, so nothing is reloaded.
        if (playlistExpandable) {
            AdLoader.refresh();
            // Other statuses leave the current playlist as it is.
            PlaylistStatus playlistStatus = Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playlistStatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    /**
     * Defers to the superclass only; state is restored in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Defers to the superclass only.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Saves the scroll position and playback info on every pause so restoreScroll sees the latest
     * values.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Runs each pause, including before a configuration change, so a recreated list returns to
        // the same row.
        saveScroll();
        retainingInstance = false;
    }
    /**
     * Cancels any running info fetch and drops the service reference; the unbind already happened
     * in onStop.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        // Dropped here rather than in onStop, so the reference outlives unbinding until
        // destruction.
        audioService = null;
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettings; if the grant
     * now holds, the saved request continues into checkPermissionAndSet, otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other codes go straight to the superclass.
        if (requestCode == 50) {
            // The settings screen's result code is not used; canWriteSettings is checked afresh.
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingSoundType != -1) {
                    checkPermissionAndSet(pendingRequestCode, pendingSoundType);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingSoundType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Codes 1, 2 and 3 come from checkPermissionAndSet; when granted, the saved track index goes
     * to setAsSound with the matching type.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or empty result does nothing for codes 1 to 3.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every result, including codes passed to the superclass.
        pendingRequestCode = -1;
        pendingSoundType = -1;
    }
    /**
     * Saves the request, then asks in a dialog; accepting opens the system write-settings screen
     * for this package with request code 50, which onActivityResult picks up.
     */
    private void requestWriteSettings(final int getRingtoneResult, final int trackIndex) {
        final String actionPermission = Settings.ACTION_MANAGE_WRITE_SETTINGS;
        pendingRequestCode = getRingtoneResult;
        pendingSoundType = trackIndex;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any answer other than the positive button drops the pending request, as
                        // in checkPermissionAndSet.
                        switch (which) {
                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingSoundType = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(actionPermission);
                                // The package: data narrows the settings screen to this app's
                                // entry.
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingSoundType = -1;
                    }
                }
        );
    }
    /**
     * Saves an expandable playlist unless a save is already running, cancels cache sync, unbinds
     * the service, unregisters the three receivers, stops blinking and polling, and forgets the
     * cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Built-in playlists are not saved because onCreate rebuilds them from resources.
        if (playlistExpandable) {
            if (!Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.isBusySaving(this)) {
                savePlaylist();
            }
        }
        // The task reads activity fields in the background, so it is stopped before the service
        // references change.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both bind flags are cleared so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        // Unregistering pairs with the registration in onStart and nulls the field so onStart
        // registers again.
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Blinking and polling start again when the service connects on the next start.
        blinkTimer.stop();
        // The elapsed time is made visible in case the blink left it hidden, and any queued poll
        // is removed.
        if (elapsedView != null) {
            elapsedView.setVisibility(View.VISIBLE);
            elapsedView.removeCallbacks(progressUpdater);
        }
        // Cleared so the title is fetched again after restart; progressBar is cleared for the same
        // reason.
        titleView = null;
        progressBar = null;
        // Also cancels a deferred spinner start.
        stopRefreshSpin();
    }
    /**
     * Saves the pending fetch, the info-dialog flag and texts, the spinner and refresh flags, the
     * expandable flag and the status title; onCreate reads the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString(KEY_LAST_BAD7HTML, lastStatusHtml);
        outState.putBoolean(KEY_SHOWING_TRACKINFO, showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last stored scrollY is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        // The section texts are saved even when the dialog is closed, so a pending fetch can still
        // show them after recreation.
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressOnResume);
        outState.putBoolean("NeedRefreshAction", refreshEnabled);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    /**
     * Created with the activity on the main thread, so runnables posted from the info callbacks
     * touch views on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Turns audio service broadcasts into UI updates, but ignores every broadcast unless the
     * service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist leave this screen unchanged.
            if (!isServicePlayingPlaylist()) {
                return;
            }
            // The state extra must be the name of a PlaybackState constant for valueOf to map it.
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // Each state sets the buttons and blink: Preparing and Playing show pause and stop
                // blinking, Stopped shows play and resets, Paused shows play and blinks.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and resets the elapsed time to 0:00 before
                    // playback starts.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if (blinkTimer != null && elapsedView != null) {
                            blinkTimer.stop();
                            elapsedView.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setElapsedText("0:00");
                        break;
                    }
                    // The seek bar is looked up here so later position updates move it.
                    case Stopped: {
                        if (progressBar == null) {
                            progressBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setElapsedText("0:00");
                        updatePlayButtons(false);
                        if (blinkTimer != null && elapsedView != null) {
                            blinkTimer.stop();
                            elapsedView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked on stop unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // refreshUi restarts the once-a-second poll that stopped when playback paused.
                    case Playing: {
                        refreshUi();
                        updatePlayButtons(true);
                        if (blinkTimer != null && elapsedView != null) {
                            blinkTimer.stop();
                            elapsedView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Pausing leaves the elapsed text as is and blinks it.
                    case Paused: {
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws the list so rows reflect the current track's state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek position broadcasts update the elapsed text, and the seek bar when one was
                // found.
                if (progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPosition);
                    setElapsedText(TimeFormatter.format(seekPosition));
                }
                else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setElapsedText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty now-playing text shows no_track; while stopped, any other text is
                // blanked unless the title already reads no_track.
                String newText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                if (newText == null || newText.length() == 0) {
                    newText = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    // Keeps the title blank after a stop even if the service still sends the old
                    // track text.
                    newText = "";
                }
                setTrackTitle(newText);
            }
            else if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Only ERROR actions reach this branch; the error message replaces the title when
                // present.
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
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
            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    /**
     * Blink state toggled by the blink timer; false means the next tick hides the elapsed view.
     */
    private boolean elapsedVisible = false;
    /**
     * Screen rotation recorded in onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * Applies playlist manager results: a loaded or expanded playlist replaces the local one and
     * is synced to the service, a failed load triggers expansion from resources, and an expansion
     * error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On load, the loaded playlist takes over with repeat OFF and the current shuffle
            // mode, is synced to the service, shown, saved, and given to the service if the
            // service had been on this playlist or had none.
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, because afterwards the comparison
                // would be against the new object.
                boolean isServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the replacement so the current shuffle mode carries over to the
                // loaded playlist.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // Get the loaded playlist
                Playlist loadedPlaylist = Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.getCurrentPlaylist();
                // A null result leaves the current playlist and UI untouched.
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing first lets the service's current track be located in the new list
                    // before the adapter shows it.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    // The loaded playlist is saved back through the static slot.
                    savePlaylist();
                    // Hands the new object to the service only when the service was on this
                    // playlist or had none.
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshUi();
                    if (audioService != null) {
                        if (isServicePlayingPlaylist()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding from the resource arrays.
                expandPlaylist();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, without saving, since the expand request asked the manager
                // to save; the spinner stops whether or not a playlist arrived.
                boolean isServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // Get the expanded playlist
                Playlist loadedPlaylist = Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stops the spinner started by expandPlaylist.
                stopRefreshSpin();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus; only ERROR_EXPANDING has an effect.
                String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The name must match a PlaylistStatus constant for valueOf.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // An expansion error only stops the spinner; the previous playlist stays.
                        case ERROR_EXPANDING: {
                            stopRefreshSpin();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * Intent extra carrying the track index to start automatically.
     */
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    /**
     * Background task that reconciles the cache service's records for each track with files on
     * disk and with the service's playback; onPostExecute redraws the list when anything changed.
     * The activity field must be set before execution.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity whose playlist and services the task reads; it is read from the background
         * thread.
         */
        Shoutcastradio_1614009381_58b73b7a6e activity;
        @Override
        protected final void onPostExecute(Object result) {
            Boolean dirty = (Boolean)result;
            // The list may be gone by the time the task ends, hence the null check.
            if (!isCancelled() && dirty && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        protected final void onCancelled() {
        }
        @Override
        protected final Object doInBackground(Object[] params) {
            // Works only with both a playlist and a cache service; with a service, the current
            // track's cache state also follows playback, and without one only file presence is
            // reconciled.
            boolean dirty = false;
            if (activity.playlist != null && activity.cacheService != null) {
                // With caching disabled, fileExists is always false, so every downloaded flag is
                // cleared and DOWNLOADED states reset to NONE.
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean queueTracks = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isAudioServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands in for the
                    // current item.
                    AudioItem currentAudioItem = isAudioServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    // The loop stops early when the task is cancelled, e.g. by onStop.
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String path = audioItem.uri;
                            boolean isCurrentAudioItem = audioItem.isSameAs(currentAudioItem);
                            // Only tracks already known to the cache service are reconciled.
                            if (activity.cacheService.contains(path)) {
                                CacheItem item = activity.cacheService.getItem(path);
                                // A downloaded flag whose file is missing is cleared.
                                if (item.downloaded) {
                                    boolean fileExists = cachingEnabled && activity.isCachedFileAvailable(item.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setDownloaded(path, false);
                                        dirty = true;
                                    }
                                }
                                else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED state without the flag gets the flag if the
                                    // file exists, else falls back to NONE; either way the list is
                                    // redrawn.
                                    boolean fileExists = cachingEnabled && activity.isCachedFileAvailable(item.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setDownloaded(path, true);
                                    }
                                    else {
                                        activity.cacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }
                                CacheItem.CacheState cacheState = item.state;
                                // With auto-download on, queued non-live downloadable tracks start
                                // downloading; this alone does not mark the list dirty.
                                if (queueTracks && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.cacheService.download(audioItem.uri);
                                    }
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isAudioServicePlaylist || !isCurrentAudioItem)) {
                                    // A track marked playing or streaming that is not the
                                    // service's current track in this playlist is set to STOPPED.
                                    activity.cacheService.setState(path, CacheItem.CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing,
                            // or PAUSED while paused; a stopped service leaves its state alone.
                            if (isAudioServicePlaylist && isCurrentAudioItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(path, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setState(path, CacheItem.CacheState.PLAYING);
                                    }
                                    dirty = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(path, CacheItem.CacheState.PAUSED);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only the file-presence checks run.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String path = audioItem.uri;
                            if (activity.cacheService.contains(path)) {
                                CacheItem item = activity.cacheService.getItem(path);
                                if (item.downloaded) {
                                    boolean fileExists = cachingEnabled && activity.isCachedFileAvailable(item.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setDownloaded(path, false);
                                        dirty = true;
                                    }
                                }
                                else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = cachingEnabled && activity.isCachedFileAvailable(item.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setDownloaded(path, true);
                                    }
                                    else {
                                        activity.cacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // Returned boxed; onPostExecute casts it back to Boolean.
            return dirty;
        }
    }


}
