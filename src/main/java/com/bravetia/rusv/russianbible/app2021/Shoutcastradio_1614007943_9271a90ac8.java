/*
 * Shows a playlist of audio tracks and streams with playback controls, while playback runs in a
 * bound AudioService that this activity drives through start intents. The playlist is either built
 * from resource arrays or requested from the companion PlaylistManager service, whose local
 * broadcasts PlaylistManagerReceiver turns into a new playlist, a service sync and a rebound
 * adapter. onStart binds the service and registers the receivers, and onStop undoes both.
 * Per-track context actions are routed by menu group id, and sound-setting actions chain
 * permission checks through pendingRequestType and pendingTrackIndex. Preparing the loading dialog
 * starts a background task whose callback opens the track info dialog.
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
 * The activity is its own listener three times over: button clicks on the control bar arrive
 * through onClick, and row taps and row context menus arrive from PlaylistAdapter, which is handed
 * this same object for all three roles in bindPlaylistAdapter.
 */
public class Shoutcastradio_1614007943_9271a90ac8 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Static, so every instance of this activity shares one ad helper; shouldShowAds queries it
     * with the key "none" on each call.
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

    /**
     * Holds the last accent color passed to applyToolbarColors that was not -1, and is used only
     * as the background of the music controls bar.
     */
    private int controlsColor;
    /**
     * Starts at -1 and is set once in onCreate from TrackLabels' default; it is used only to pick
     * a fallback label when share text would otherwise be empty.
     */
    int currentIndex = -1;

    /**
     * Mirrors the last text given to setTitleText, even when the title view is missing, so it can
     * be saved in instance state and compared with the no_track string by the service receiver.
     */
    private String statusText;

    /**
     * Null until audioConnection delivers the service and set back to null in onDestroy, so every
     * use in this class checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Assigned by cacheConnection; while it is null, the download, queue and delete actions fall
     * back to starting AudioCacheService with an intent instead of calling it directly.
     */
    private AudioCacheService cacheService;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * A running cache-state reconciliation task, cancelled and dropped in onStop so it cannot
     * report back to a stopped activity.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Managed dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; the loading
     * dialog is removed after each fetch so it is rebuilt and re-prepared next time.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_LOADING = 3;

    /**
     * Inflated once in onCreateDialog for the info dialog and reused by onPrepareDialog to fill
     * its fields and by onSaveInstanceState to read the scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view, saved across recreation and reapplied after
     * the description is laid out; showTrackInfoDialog resets it to 0 for a new track.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by populateTrackInfo, saved and restored with instance
     * state, and read by onPrepareDialog; an empty or null value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; non-null means a fetch is in flight or about to start,
     * and it is saved as a parcelable so onCreate can shorten the playlist age limit after
     * recreation.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Volatile because it can be read and written from more than one thread; when a live stream's
     * uri equals this value the stream info fetch is skipped and an empty info dialog is shown.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist comes through the PlaylistManager load or expand path rather than
     * straight from resources; it gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * When true, track 0 starts once both the service and the playlist are ready; it is cleared in
     * onCreate and consumed by onServiceConnected or bindPlaylistAdapter, whichever runs with both
     * present.
     */
    private boolean autoPlayPending;

    /**
     * Set when the framework asks to retain state for a configuration change and cleared again in
     * onPause.
     */
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until the options menu is built, and also when the refresh action is removed from it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation was requested while refreshMenuItem was still null, so
     * onCreateOptionsMenu can start it once the item exists; it is saved in instance state for the
     * same reason.
     */
    private boolean progressAnimating;
    /**
     * Decides whether the refresh item stays in the options menu; it is set whenever the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is on screen; both dismissal paths of that dialog clear it, and
     * it is saved so the dialog's scroll offset and the shorter playlist age limit survive
     * recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private PlaylistLoader boundHelper;

    /**
     * These view references are looked up lazily by the helper that first needs them; onStop drops
     * seekBar and trackTitleView so they are looked up again after restart.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 means no pending request; 1, 2 and 3 mean ringtone, notification and alarm sound,
     * matching the context menu group ids and reused as permission request codes so
     * onRequestPermissionsResult can map results back.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Replaced in onStart with the value stored by PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use and reused by showToast, so a quick series of shuffle or repeat toggles
     * replaces the shown text instead of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * Initial colors only; applyColors overwrites accentColor when it can derive or is given one
     * and always overwrites toolbarColor.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;

    /**
     * bindRequested stops a second bind while the first connection is still pending; both flags
     * are reset together in onStop after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches for the per-track context menu entries; they start with ringtone,
     * notification and alarm off and sharing on.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;

    /**
     * Visibility the blink runnable applies on its next tick; it flips every tick.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Created as the activity is constructed on the main thread, so posting to it moves dialog
     * work from background task callbacks onto the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Track index taken from the launch intent's AutoPlayTrack extra on a fresh start, -1 for
     * none; it is cleared after the first attempt to auto-play so the track is not restarted
     * later.
     */
    private int autoPlayTrack = -1;

    // -------------------------------------------------------------------------------------------
    // Helper methods
    // -------------------------------------------------------------------------------------------

    private static boolean isExternalStorageMounted() {
        // Sound-setting actions require this; when the state is anything other than mounted,
        // setTrackAsSound only shows a toast.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String radioEventName() {
        // Lowercases the activity type name and appends a suffix, giving "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Reports no phone service only when a TelephonyManager exists and says the device has no
     * phone radio; if the manager cannot be obtained the device is treated as having one. Used to
     * hide and reject the ringtone option.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * From Android 6.0 the app needs the separate system write-settings grant to change sounds; on
     * older releases the manifest permission suffices, so this returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    private boolean isPlaylistPlaying() {
        // True when the bound service holds a playlist considered the same as this activity's,
        // whether audio is playing, paused or stopped; receivers and controls use it to ignore or
        // defer to a service busy with another playlist.
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean isCachedAudio(String fileName) {
        // Null or empty file names count as not cached; otherwise the cache service maps the name
        // to a path that must exist on disk.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    private void startRefreshAnimation() {
        // If the menu item is not built yet, the request is remembered in progressAnimating so
        // onCreateOptionsMenu can replay it; once the action view is expanded the flag is cleared.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressAnimating = false;
        } else
            progressAnimating = true;
    }

    private void stopRefreshAnimation() {
        // Always clears the pending flag, so a stop that arrives before the menu exists also
        // cancels a queued start.
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

        progressAnimating = false;
    }

    private SharedPreferences getAudioPreferences() {
        // Private preferences file holding PLAYLIST_MODE and REPEAT_MODE, written by
        // setShuffleMode and setRepeatMode.
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity",
                Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode currentShuffleMode() {
        // Picks the shuffle mode by priority: this activity's playlist first, then the service's
        // mode, then SEQUENTIAL when neither exists. Receivers call this before replacing the
        // playlist so a user's shuffle choice carries over to the reloaded list.
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    private void restoreListPosition() {
        // Reads the row saved by saveListPosition, defaulting to the top row, and scrolls there;
        // it runs each time the adapter is bound or given a new playlist.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // Saves the first fully visible row; for example with row 3 half scrolled off the top
            // and row 4 fully visible, 4 is stored, and when no row is fully visible 0 is stored.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1)   // No fully visible items
                index = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        // Playback state and current track are stored alongside the scroll row
                        // whenever a playlist exists; commit writes synchronously because this
                        // runs from onPause and the refresh action.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void startTitleBlink() {
        // The blink toggles the elapsed-time view, not the title, while playback is paused.
        if (titleBlinker != null)
            titleBlinker.start();
    }

    private void stopTitleBlink() {
        // Forces the time view visible when blinking stops, because the blink may have left it
        // hidden mid-cycle.
        if (titleBlinker != null && timeCurrentView != null) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void resetProgressDisplay() {
        // Resets the seek bar and time text to zero, looking up the seek bar if onStop dropped it.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setTimeText("0:00");
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing is reported and the service holds this
        // playlist; otherwise play shows. When both views exist exactly one of them is visible.
        boolean isPlaylistPlaying = playing && isPlaylistPlaying();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (isPlaylistPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (isPlaylistPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void refreshPlaybackUi() {
        // Does nothing unless the service holds this playlist. The title is pulled from the
        // service only when trackTitleView is null, which is the case after playTrackAt or onStop
        // drop it.
        if (audioService != null) {
            if (isPlaylistPlaying()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null)
                        setTitleText(audioService.getNowPlayingText());

                    int pos = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, shown as "0:00"; otherwise it
                    // is formatted by TimeFormatter.
                    setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");

                    if (audioService.isPlaying() && timeCurrentView != null) {
                        // Removing before posting keeps a single once-per-second update chain even
                        // when this runs repeatedly, for example on every Playing broadcast.
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }

                // Buttons follow the service's real playing state only within this branch; with no
                // service, or with the service on another playlist, they are left unchanged.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    private void savePlaylist() {
        // Saving hands the playlist over through a static setter rather than the intent, so
        // setCurrentPlaylist must run before startService; the manager answers with PLAYLIST_SAVED
        // or ERROR broadcasts.
        Intent saveIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.class);
        saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007943_9271a90ac8_playlist.json");
        Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to read the saved JSON file; it answers with PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED, the latter triggering expandPlaylist. The age limit is passed
        // through unchanged: one day (60*60*24*1000 = 86,400,000 ms) from onCreate and onRestart,
        // or 0 from onCreate while track info is pending.
        Intent loadIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.class);
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007943_9271a90ac8_playlist.json");
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    private void expandPlaylist() {
        // Builds an empty template playlist with folder, modes and owner, hands it over
        // statically, and passes the resource array ids the manager expands into tracks.
        // SAVE_AFTER_EXPANDING asks the manager to write the result, which is why the
        // PLAYLIST_EXPANDED handler does not call savePlaylist.
        Intent expandIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614007943_9271a90ac8/radio_playlist_89";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614007943_9271a90ac8_track_files);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614007943_9271a90ac8_track_titles);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614007943_9271a90ac8_track_descriptions);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614007943_9271a90ac8_track_types);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614007943_9271a90ac8_playlist.json");
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(expandIntent);
        // The animation is stopped again by the PLAYLIST_EXPANDED broadcast, by an ERROR broadcast
        // with status ERROR_EXPANDING, or by onStop.
        startRefreshAnimation();
    }

    private void applyColors(int fillColor) {
        // A fillColor of -1 means derive the accent from the toolbar theme's foreground; if the
        // theme attribute is missing the previous accentColor is kept. The local controlsColor
        // shadows the field and leaves it unchanged.
        int controlsColor = fillColor;

        if (controlsColor == -1) {
            int idx = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (idx != 0) {
                controlsColor = ThemeUtils.getForegroundColor(
                        ThemeUtils.createThemedContext(this, idx));
                accentColor = controlsColor;
            }
        } else {
            accentColor = controlsColor;
        }

        int toolbarColor = accentColor;
        // The toolbar color falls back to the accent unless the toolbar theme supplies a secondary
        // color computed from that accent.
        int idx = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (idx != 0)
            toolbarColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.createThemedContext(this, idx), accentColor);
        this.toolbarColor = toolbarColor;

        ImageView buttonView = (ImageView)findViewById(R.id.play);
        // SRC_IN tints each icon's opaque pixels with the accent and keeps transparency; every
        // view lookup is null-checked because the controls layout comes from a ViewStub.
        if (buttonView != null)
            buttonView.setColorFilter(accentColor,
                    PorterDuff.Mode.SRC_IN);

        buttonView = (ImageView)findViewById(R.id.pause);
        if (buttonView != null)
            buttonView.setColorFilter(accentColor,
                    PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(accentColor);

        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(accentColor);

        buttonView = (ImageView)findViewById(R.id.stop);
        if (buttonView != null)
            buttonView.setColorFilter(accentColor,
                    PorterDuff.Mode.SRC_IN);
    }

    private void setTimeText(String timeText) {
        // Looks up the time view lazily and silently skips the update when the layout has no such
        // view.
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);

        if (timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    private void setTitleText(String titleText) {
        // statusText is recorded before the view lookup so the text still survives into instance
        // state when the view is missing.
        statusText = titleText;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(titleText);
    }

    private void playTrackAt(int index) {
        // The adapter item at the index must exist and the service must be bound; otherwise only
        // the playlist's current index changes. recyclerView must already be set, as onCreate
        // does.
        if (playlist != null)
            playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            // The service receives this activity's playlist before the play intent, so the
            // TRACK_INDEX extra is read against the right list.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the title view makes the next refreshPlaybackUi fetch the now-playing text
            // from the service. If the service is not bound yet, the same intent is used to bind
            // and onServiceConnected refreshes the UI; otherwise the UI refreshes now.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection,
                        BIND_AUTO_CREATE);
            } else
                refreshPlaybackUi();
        }
    }

    private String soundTypeName(int soundType) {
        // Maps a RingtoneManager type to its display name for toasts; any other type throws
        // IllegalArgumentException, so callers pass only the three sound types.
        int nameId;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: ".concat(String.valueOf(soundType)));
        }

        return getString(nameId);
    }

    private void setTrackAsSound(int index, int soundType) {
        // Checks run in order and the first failure only shows a toast: storage not mounted, no
        // playlist, index invalid or item missing, live stream, then ringtone on a device without
        // phone service. For example, asking for a ringtone on a tablet without a phone radio
        // reports unable_to_set_ringtone_on_wifi.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The work goes to SetRingtoneService with the item, its asset folder and
                        // the sound type; success or failure comes back as a local broadcast to
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                                playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                        startService(intent);
                    }
                } else
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();

        } else
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            soundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    private void setShuffleMode(Playlist.ShuffleMode mode,
                                String toastMessage) {
        // Updates both this playlist and the service's, which may be the same object, then stores
        // the mode name under PLAYLIST_MODE. A null or empty message shows no toast, as the
        // options menu calls do.
        if (playlist != null)
            playlist.shuffleMode = mode;

        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    private void setRepeatMode(Playlist.RepeatMode mode,
                               String toastMessage) {
        // The service is told through its setter and this playlist's field is set directly; the
        // mode name is stored under REPEAT_MODE and a toast appears only for a non-empty message.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    private void syncPlaylist(Playlist loadedPlaylist) {
        // Reconciles the service with a freshly loaded playlist. With no service playlist, the
        // loaded one is handed over directly. If the service's playlist equals this activity's,
        // which callers have already set to the loaded one, indexes are left alone; if it is only
        // the same list, the current index is carried over; if it is another list, the method
        // returns without touching the service.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();

                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (servicePlaylist.isSameAs(loadedPlaylist)) {
                        int newIndex = servicePlaylist.getCurrentIndex();

                        // The service's index is trusted only when its item matches the service's
                        // current item; otherwise the current item is searched in the loaded list
                        // by item and then by uri. For example, index 5 holding a different item,
                        // with the current item found at 7, makes 7 the loaded list's current
                        // index.
                        if (newIndex == -1
                                || !AudioItem.areSame(servicePlaylist.getItem(newIndex),
                                audioService.getCurrentItem())
                                ) {
                            // Find the service's current item in the loaded playlist
                            AudioItem currentItem = audioService.getCurrentItem();

                            if (currentItem != null) {
                                newIndex = loadedPlaylist.indexOf(currentItem);
                                if (newIndex == -1)
                                    newIndex =
                                            loadedPlaylist.indexOfUri(currentItem.uri);
                            } else
                                newIndex = -1;
                        }

                        // An index that stayed -1, or was not found, leaves the loaded list's own
                        // current index unchanged.
                        if (loadedPlaylist.isValidIndex(newIndex))
                            loadedPlaylist.setCurrentIndex(newIndex);
                    } else
                        return;
                }

                // The loaded list takes the service's playback state so the rows show the right
                // indicator once the adapter is bound.
                loadedPlaylist.playbackState =
                        audioService.getPlaybackState();
            }

            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info) {
        // May be called from a background task callback, so the task and pending item are cleared
        // at once and all dialog work is posted to the main thread, where the loading dialog is
        // removed before the info dialog is filled and shown.
        trackInfoTask = null;
        pendingTrackItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_TRACK_LOADING);
                    Shoutcastradio_1614007943_9271a90ac8.this.populateTrackInfo(item, info);
                    // A new track's details start at the top; only a dialog restored after
                    // recreation keeps its saved scroll offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    static void showStreamInfo(Shoutcastradio_1614007943_9271a90ac8 activity, AudioItem item,
            ShoutcastInfo info) {
        activity.showTrackInfoDialog(item, info);
    }

    private void showToast(String text) {
        // Null or empty text is ignored; otherwise the single shared toast gets the new text and
        // is shown again.
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private String listeningToText(AudioItem item) {
        // Builds the share text. A title gains a parenthesised detail list of artist, album and
        // year, comma-separated and skipping empty ones, so title "Song", artist "A", year "1999"
        // gives "Song (A, 1999)". A shareable uri is appended after a space. Without a title the
        // uri alone is used, and the result is wrapped in the listening_to string.
        String text = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum)
                            details = details + ", " + album;
                        if (hasYear)
                            details = details + ", " + year;
                    } else if (!hasAlbum) {
                        if (hasYear)
                            details = details + year;
                    } else {
                        details = details + album;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    title = details + ")";
                }

                text = item.hasShareableUri() ?
                        (title.length() > 0 ? title + " " : title) + item.uri :
                        title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    text = item.uri;
            }
        }

        return getString(R.string.listening_to, text);
    }

    private void populateTrackInfo(AudioItem item, ShoutcastInfo scInfo) {
        // ShoutcastInfo.empty() is compared by reference. Without stream data only the item title
        // is used and the stream section is cleared, which hides it in the dialog.
        if (scInfo == null || scInfo == ShoutcastInfo.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");

            // With a current song the title becomes the item title, a blank line, then the song,
            // joined with the platform line separator.
            trackInfoTitle = scInfo.getSongTitle().length() > 0 ?
                    item.title + nl + nl +
                            scInfo.getSongTitle() :
                    item.title;

            // A nonzero streamStatus reads as online; the five status lines come from formatted
            // string resources in order: status, current and unique listeners, peak, maximum,
            // bitrate.
            trackInfoShoutcast =
                    getString(scInfo.streamStatus != 0 ?
                            R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                            getString(R.string.metadata_current_listeners,
                                    scInfo.currentListeners, scInfo.uniqueListeners) + nl +
                            getString(R.string.metadata_peak_listeners, scInfo.peakListeners) + nl +
                            getString(R.string.metadata_max_listeners, scInfo.maxListeners) + nl +
                            getString(R.string.metadata_bitrate, scInfo.bitrate);
        }

        // Artist, album and year are always blanked here, so those sections of the info dialog
        // stay hidden while the description shows whenever the item has one.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void showConfirmDialog(final String message,
                                   final DialogInterface.OnClickListener listener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        // The same click listener is handed to the builder for the dialog buttons, and each
        // caller's listener branches on the which value: BUTTON_POSITIVE proceeds, any other value
        // clears the pending request. Cancelling also clears it through cancelListener.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private boolean isDifferentFromLastBad(String url) {
        // A null url returns false; otherwise true when it differs from the recorded lastBadHtml.
        return url != null && !url.equals(lastBadHtml);
    }

    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        // First step of the sound-setting flow when the write-settings grant is missing.
        // Confirming opens the system screen for this package with request code 50, and
        // onActivityResult then re-checks and continues with requestStoragePermissionThenSet;
        // declining or cancelling clears the pending request.
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    private void requestStoragePermissionThenSet(final int type, final int trackIndex) {
        // Second step: ensures WRITE_EXTERNAL_STORAGE before calling setTrackAsSound. The request
        // code is the sound type (1, 2 or 3) so onRequestPermissionsResult knows which sound to
        // set. When a rationale is due a confirm dialog comes first; otherwise the system prompt
        // is shown at once.
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1614007943_9271a90ac8.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Shoutcastradio_1614007943_9271a90ac8.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission already held: the pending type maps to its RingtoneManager type and the
            // track is set now; any other type value does nothing, and the pending pair is cleared
            // either way.
            switch (pendingRequestType) {
                case 1:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }

    }

    // -------------------------------------------------------------------------------------------
    // Inner and anonymous classes
    // -------------------------------------------------------------------------------------------

    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, because doInBackground dereferences it without a check
         * and reads its playlist and services from the worker thread.
         */
        Shoutcastradio_1614007943_9271a90ac8 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean result = false;

            if (activity.playlist != null
                    && activity.cacheService != null
                    ) {
                boolean cacheDownloads =
                        CacheSettings.isCacheEnabled();
                boolean autoDownload =
                        CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playlistPlaying =
                            activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // The now-playing item is taken from the service only when it holds this
                    // playlist, so items of an unrelated playlist never match.
                    AudioItem nowPlaying = playlistPlaying ?
                            activity.audioService.getCurrentItem() :
                            AudioItem.empty();
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            boolean itemIsNowPlaying = item.isSameAs(nowPlaying);

                            if (activity.cacheService.contains(itemUri)) {
                                CacheItem cacheItem =
                                        activity.cacheService.getItem(itemUri);
                                if (cacheItem.downloaded) {
                                    boolean assetPathIsNull = !cacheDownloads ||
                                            !activity.isCachedAudio(cacheItem.fileName);

                                    if (assetPathIsNull) {
                                        activity.cacheService.setDownloaded(itemUri,
                                                false);
                                        result = true;
                                    }
                                } else if (cacheItem.state ==
                                        CacheItem.CacheState.DOWNLOADED) {
                                    boolean assetPathIsNull = !cacheDownloads ||
                                            !activity.isCachedAudio(cacheItem.fileName);

                                    if (assetPathIsNull)
                                        activity.cacheService.setState(itemUri,
                                                CacheItem.CacheState.NONE);
                                    else
                                        activity.cacheService.setDownloaded(itemUri,
                                                true);
                                    result = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued downloadable non-live items start
                                // downloading; an item still marked PLAYING or STREAMING that is
                                // not the service's current item of this playlist is marked
                                // STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                        activity.cacheService.download(item.uri);
                                } else if (cacheState ==
                                        CacheItem.CacheState.PLAYING
                                        || cacheState ==
                                        CacheItem.CacheState.STREAMING) {
                                    if (!playlistPlaying || !itemIsNowPlaying) {
                                        activity.cacheService.setState(itemUri,
                                                CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }

                            // The service's current item gets its live state: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and no change otherwise.
                            if (playlistPlaying && itemIsNowPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    activity.cacheService.setState(itemUri,
                                            activity.audioService.isStreaming() ?
                                                    CacheItem.CacheState.STREAMING :
                                                    CacheItem.CacheState.PLAYING);
                                    result = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(itemUri,
                                            CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound service only the downloaded-flag reconciliation runs;
                    // playback states and queued downloads are left untouched.
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String itemUri = item.uri;

                            if (activity.cacheService.contains(itemUri)) {
                                CacheItem cacheItem =
                                        activity.cacheService.getItem(itemUri);
                                if (cacheItem.downloaded) {
                                    if (!cacheDownloads ||
                                            !activity.isCachedAudio(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(itemUri,
                                                false);
                                        result = true;
                                    }
                                } else if (cacheItem.state ==
                                        CacheItem.CacheState.DOWNLOADED) {
                                    boolean assetPathIsNull = !cacheDownloads ||
                                            !activity.isCachedAudio(cacheItem.fileName);

                                    if (assetPathIsNull)
                                        activity.cacheService.setState(itemUri,
                                                CacheItem.CacheState.NONE);
                                    else
                                        activity.cacheService.setDownloaded(itemUri,
                                                true);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // The cast holds because doInBackground returns a Boolean on every path; a cancelled
            // task or a run without changes skips the redraw.
            boolean syncIndicators = (Boolean) o;
            if (!isCancelled() && syncIndicators) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter =
                            activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName,
                                             IBinder iBinder) {
            // Keeps the service, refreshes the controls and resumes the blink if the service is
            // paused on this playlist. Then, if the service holds a non-empty copy of the same
            // list, this activity adopts the service's object so both share index and state; if it
            // holds nothing or an empty list it gets ours; a different non-empty list is left
            // alone.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;

            Shoutcastradio_1614007943_9271a90ac8.this.refreshPlaybackUi();

            if (audioService != null &&
                    isPlaylistPlaying() &&
                    audioService.getPlaybackState() ==
                            AudioService.PlaybackState.Paused)
                startTitleBlink();

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist != null &&
                        servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // recyclerView is set in onCreate, which always runs before the service
                        // can connect.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // Pending auto-play runs here when the service connects after the playlist was
                // bound: the launch intent's track first, otherwise track 0 if requested; each
                // request is cleared so it fires only once.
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
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy, so calls
            // made before the next bind still reach the old object.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Points the cache at the shared data file, then merges in this activity's own cache
            // file so its entries are available to the sync task and the download actions.
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheBound = true;

            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad(
                    "Shoutcastradio_1614007943_9271a90ac8_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            // boundHelper is cleared together with the cache flag when the cache service goes
            // away.
            boundHelper = null;
        }
    };

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts from a service working on another playlist are ignored entirely, so they
            // cannot overwrite this screen's title, time or buttons.
            String action = intent.getAction();

            if (!isPlaylistPlaying())
                return;

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text becomes no_track. A non-empty text that arrives while
                // the service is stopped blanks the title, unless the title already shows
                // no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.no_track);
                else if (audioService != null &&
                        audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track)))
                    nowPlayingText = "";

                setTitleText(nowPlayingText);

            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must name a PlaybackState constant; Enum.valueOf throws for null
                // or unknown names.
                String curState = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(curState)) {
                    case Stopped:
                        // On Stopped the progress is zeroed, play shows, the blink stops with the
                        // time view left visible, and any title other than no_track is cleared.
                        resetProgressDisplay();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();

                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                            setTitleText("");

                        break;
                    case Preparing:
                        // Preparing shows the upcoming title, switches to the pause button before
                        // audio starts, and zeroes the progress display.
                        if (audioService != null)
                            setTitleText(audioService.getNowPlayingText());

                        updatePlayPauseButtons(true);
                        stopTitleBlink();

                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");

                        break;
                    case Playing:
                        // Playing restarts the once-per-second progress chain through
                        // refreshPlaybackUi and stops any pause blink.
                        Shoutcastradio_1614007943_9271a90ac8.this.refreshPlaybackUi();

                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);

                        startTitleBlink();
                        break;
                    default:
                        break;
                }

                // Rows draw their own playback indicators, so every state change redraws the whole
                // list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek bar is updated only when it is still cached; the time text is
                    // updated from the same position either way.
                    int position =
                            intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    setTimeText(
                            TimeFormatter.format(position));
                } else {
                    int position =
                            intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(
                            TimeFormatter.format(position));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here.
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // A non-null error message replaces the title text; a missing message leaves the
                // title as it is.
                String errorMessage =
                        intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTitleText(errorMessage);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before playlist is replaced, so it tests whether the service had no
                // playlist or held the old version of this list; only then is the new list pushed
                // to the service after syncPlaylist.
                boolean mustSyncServicePlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));

                // A loaded list is always given repeat OFF and the shuffle mode in effect before
                // the reload.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Order matters: syncPlaylist carries the service's index and state into the
                    // new list before the adapter binds it, and savePlaylist then writes the list
                    // back with the loaded age reset.
                    syncPlaylist(playlist);
                    bindPlaylistAdapter();
                    savePlaylist();

                    if (mustSyncServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();

                    if (audioService != null &&
                            isPlaylistPlaying() &&
                            audioService.getPlaybackState() ==
                                    AudioService.PlaybackState.Paused
                            )
                        startTitleBlink();
                }

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist, or one older than the requested age: the track list is
                // rebuilt from the resource arrays instead.
                expandPlaylist();

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same steps as the loaded case, except the manager already saved the expanded
                // list because the request asked for it, and the refresh animation started by
                // expandPlaylist is stopped here even when no playlist came back.
                boolean mustSyncServicePlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylist(playlist);
                    bindPlaylistAdapter();

                    if (mustSyncServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshAnimation();

            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do here.
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Only ERROR_EXPANDING has handling, stopping the refresh animation; a status name
                // that is not a PlaylistStatus constant makes valueOf throw.
                String statusStr = intent.getStringExtra(
                        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do here.
            } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do here.
            }
        }
    }

    private Runnable progressUpdater = new Runnable() {
        // Reschedules itself every 1000 ms while the service reports playing, so the chain ends by
        // itself on pause or stop. It posts through the seek bar when cached, otherwise through
        // the time view; a position of -1 shows "0:00".
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setTimeText(
                                TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(progress);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        setTimeText(
                                TimeFormatter.format(progress));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private BlinkTimer titleBlinker =
            new BlinkTimer(new Runnable() {
                @Override
                public void run() {
                    if (timeCurrentView != null) {
                        timeCurrentView.setVisibility(
                                titleBlinkVisible ?
                                        View.VISIBLE : View.INVISIBLE);
                        titleBlinkVisible =
                                !titleBlinkVisible;
                    }
                }
            });

    // -------------------------------------------------------------------------------------------
    // Overridden methods
    // -------------------------------------------------------------------------------------------

    @Override
    public String[] getActivityClassNames() {
        // Class names of the app's activities, read from a string array resource.
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeName() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614007943_9271a90ac8_activity_title);
    }

    @Override
    protected boolean shouldShowAds() {
        // Ad visibility is decided by the shared helper for this activity and the key "none".
        return adController.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        // audio_main holds the list, ad slot and the ViewStub that onCreate inflates into the
        // controls bar.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        // Calls the base implementation, then requests a banner for this layout's ad container.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void applyToolbarColors(int newAccentColor, int newToolbarColor) {
        // The accent color paints the controls bar background, and the toolbar color becomes the
        // fill for buttons and time and title text; -1 for the latter makes applyColors derive a
        // color from the theme.
        if (newAccentColor != -1) {
            controlsColor = newAccentColor;
            LinearLayout controls =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(controlsColor);
        }

        applyColors(newToolbarColor);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The stored player type is reread on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding happens once per start; bindService with BIND_AUTO_CREATE creates the service if
        // needed, and the connection callback finishes the setup.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The three receivers are registered with LocalBroadcastManager, so they hear only
        // broadcasts sent inside this app's process. The null checks keep a second onStart from
        // registering them twice, and broadcastManager is ready because onCreate sets it first.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver,
                        filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver,
                        filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007943_9271a90ac8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver,
                        filter);
        }

        // Pulls current state from an already bound service; on a first bind this does nothing and
        // onServiceConnected refreshes instead.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        // Reverses onStart: saves the playlist, cancels the sync task, unbinds, unregisters the
        // receivers, stops the progress chain and drops cached views.
        super.onStop();

        // Saves only a playlist built from expansion, and only if the manager reports that it is
        // neither loading nor expanding.
        if (playlistExpandable && !Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.isBusyLoading(this))
            savePlaylist();
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding clears bindRequested as well, so the next onStart binds again.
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

        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Dropping these references makes the next refresh look them up in the current layout.
        trackTitleView = null;
        seekBar = null;

        // A stop here also clears progressAnimating.
        stopRefreshAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614007943_9271a90ac8_activity_title);

        ViewStub stub =
                (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            // Inflates the radio controls layout in place of the stub; NO_ID lets the inflated
            // root keep the id from its own layout, which applyToolbarColors looks up as a
            // LinearLayout.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();

            if (view == null) {
                stub.setVisibility(View.GONE);
            }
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

        // recyclerView is used without null checks elsewhere, so the layout must contain
        // R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (this.currentIndex == -1)
            this.currentIndex =
                    TrackLabels.getDefaultIndex(this);

        boolean gettingTrackInfo = false;

        // Restores dialog, title and refresh state saved by onSaveInstanceState, under the same
        // keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingTrackItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTitleText(statusText);

            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent launchIntent = getIntent();

        // The auto-play request is read only on a fresh start, so recreation after rotation does
        // not restart a track.
        if (launchIntent != null && savedInstanceState == null) {
            autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is not already loading, a fresh load or build starts here. Expandable
        // playlists go through the manager's asynchronous load, and the adapter is bound later by
        // PlaylistManagerReceiver.
        if (!Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.isBusyLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614007943_9271a90ac8_track_types,
                    R.array.Shoutcastradio_1614007943_9271a90ac8_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                long maxPlaylistAgeMilliseconds =
                        !gettingTrackInfo && !showingTrackInfo ?
                                60 * 60 * 24 * 1000 :
                                0;

                loadPlaylist(maxPlaylistAgeMilliseconds);
            } else {
                // Non-expandable playlists are built synchronously from the four resource arrays
                // and bound right away.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614007943_9271a90ac8/radio_playlist_89";
                Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614007943_9271a90ac8_track_files,
                        R.array.Shoutcastradio_1614007943_9271a90ac8_track_titles,
                        R.array.Shoutcastradio_1614007943_9271a90ac8_track_descriptions,
                        R.array.Shoutcastradio_1614007943_9271a90ac8_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();

                bindPlaylistAdapter();
            }
        } else {
            // The manager is already busy, typically after recreation mid-load, so no new request
            // is made and its broadcast will deliver the playlist. Expandability is recomputed
            // only on a fresh start, as restored state carries it otherwise.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614007943_9271a90ac8_track_types,
                        R.array.Shoutcastradio_1614007943_9271a90ac8_track_files);

            // Resumes the refresh indicator for an expansion that is still running; it is queued
            // until the menu exists.
            if (Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Lets the hardware volume keys control media volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display =
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyColors derive the accent from the toolbar theme.
        applyColors(-1);
    }

    private void bindPlaylistAdapter() {
        // Creates the adapter once with this activity as all three listeners; later calls only
        // hand it the new playlist, so row state and scroll position survive reloads.
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this,
                            playlist,
                            R.layout.audio_list_row_shoutcastradio_1614007943_9271a90ac8)
            );
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)
                    recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        // Auto-play fires only when the service is stopped, or paused on another playlist, so a
        // track already playing or paused on this list is not restarted. Either way the request is
        // cleared. If the service is not bound yet, onServiceConnected performs it instead.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean mustSyncServicePlaylist =
                        playlist.isSameAs(audioService.getPlaylist());
                boolean stopped = audioService.isStopped();

                if (stopped ||
                        (audioService.isPaused() && !mustSyncServicePlaylist))
                    playTrackAt(autoPlayTrack);

                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean mustSyncServicePlaylist =
                        playlist.isSameAs(audioService.getPlaylist());
                boolean stopped = audioService.isStopped();

                if (stopped ||
                        (audioService.isPaused() && !mustSyncServicePlaylist))
                    playTrackAt(0);
                autoPlayPending = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving here means the scroll row and playback state are stored whenever the activity
        // leaves the foreground.
        saveListPosition();
        retaining = false;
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

        // The pending item is stored only when set, so its absence on restore means no fetch was
        // in flight.
        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo",
                    pendingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the info dialog is shown; otherwise the value
        // restored later may be stale or missing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",
                        trackInfoScrollY);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels a running info fetch so its callback finds no pending item; audioService is
        // cleared so no call reaches the service after this point.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are built once per id and kept until removeDialog.
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The info dialog's content view is kept in trackInfoView so onPrepareDialog can
                // refill it on every show; both closing paths clear showingTrackInfo.
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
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
                        })
                        .create();
                break;
            case DIALOG_TRACK_LOADING:
                // Cancelling the loading dialog cancels the fetch and removes the dialog, so the
                // next request rebuilds it and onPrepareDialog starts a new fetch.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_TRACK_LOADING);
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog. The info case copies the trackInfo fields into the view,
        // hiding each heading, rule and text whose value is empty, and the loading case starts the
        // fetch for pendingTrackItem.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView)
                            trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null)
                        titleView.setText(
                                trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                        trackInfoTitle :
                                        getString(R.string.track_has_no_title));

                    View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null &&
                            trackInfoArtist.length() > 0) {
                        if (artistHead != null)
                            artistHead.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHead != null)
                            artistHead.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistView != null)
                            artistView.setVisibility(View.GONE);
                    }

                    View albumHead = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null &&
                            trackInfoAlbum.length() > 0) {
                        if (albumHead != null)
                            albumHead.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHead != null)
                            albumHead.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumView != null)
                            albumView.setVisibility(View.GONE);
                    }

                    View yearHead = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null &&
                            trackInfoYear.length() > 0) {
                        if (yearHead != null)
                            yearHead.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHead != null)
                            yearHead.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearView != null)
                            yearView.setVisibility(View.GONE);
                    }

                    View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null &&
                            trackInfoShoutcast.length() > 0) {
                        if (shoutcastHead != null)
                            shoutcastHead.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHead != null)
                            shoutcastHead.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastView != null)
                            shoutcastView.setVisibility(View.GONE);
                    }

                    View descrHead = trackInfoView.findViewById(R.id.description_heading);
                    View descrLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descrView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null &&
                            trackInfoDescription.length() > 0) {
                        if (descrHead != null)
                            descrHead.setVisibility(View.VISIBLE);
                        if (descrLine != null)
                            descrLine.setVisibility(View.VISIBLE);
                        if (descrView != null) {
                            descrView.setText(trackInfoDescription);
                            descrView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so it runs after the new description has
                                // been laid out; an immediate scrollTo would be limited by the old
                                // content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descrHead != null)
                            descrHead.setVisibility(View.GONE);
                        if (descrLine != null)
                            descrLine.setVisibility(View.GONE);
                        if (descrView != null)
                            descrView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_TRACK_LOADING:
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Non-live items are read for tags: bundled assets through an
                    // AssetFileDescriptor, other uris through RemoteInfoTask. Both report to the
                    // companion TrackInfoReceiver, which passes results on to this activity.
                    if (!item.type.isLiveStream()) {
                        pendingTrackItem = item;
                        Shoutcastradio_1614007943_9271a90ac8_TrackInfoReceiver callback =
                                new Shoutcastradio_1614007943_9271a90ac8_TrackInfoReceiver(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String fileName = item.uri;
                                // Asset uris are relative to the playlist's folder, or to the
                                // built-in folder when no playlist exists; an empty folder leaves
                                // the name unchanged.
                                String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614007943_9271a90ac8/radio_playlist_89";
                                AssetFileDescriptor afd;
                                if (folder != null && !"".equals(folder))
                                    fileName = folder + "/" + fileName;
                                afd = getAssets().openFd(fileName);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(
                                            new Shoutcastradio_1614007943_9271a90ac8_TrackInfoWithoutTags(this, item)
                                    );
                                }
                            }
                        } else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{item.uri});
                        }
                        return;
                    } else {
                        // Live streams query the stream's status through StreamInfoTask unless the
                        // uri matches lastBadHtml, in which case the dialog opens with empty
                        // stream info right away.
                        if (isDifferentFromLastBad(item.uri)) {
                            pendingTrackItem = item;
                            Shoutcastradio_1614007943_9271a90ac8_StreamInfoListener callback =
                                    new Shoutcastradio_1614007943_9271a90ac8_StreamInfoListener(this, item);
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                            return;
                        } else {
                            showTrackInfoDialog(item,
                                    ShoutcastInfo.empty());
                            return;
                        }
                    }
                } else {
                    // No pending item, for example after the process was recreated without one,
                    // posts a failure toast instead.
                    if (mainHandler != null) {
                        mainHandler.post(new Shoutcastradio_1614007943_9271a90ac8_TrackInfoFailedToast(this)
                        );
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With sharing on, the share item is forced into the action bar with its icon; otherwise
        // it is removed from the menu.
        if (showShareMenu) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists; any animation requested before
        // the menu existed starts now that the item is available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressAnimating)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The go-to-current-track entry only reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                // A manual refresh saves the scroll row, then rebuilds the playlist from
                // resources; the new list arrives through the PLAYLIST_EXPANDED broadcast.
                saveListPosition();
                expandPlaylist();
                radioEventName();
                getString(R.string.Shoutcastradio_1614007943_9271a90ac8_activity_title);
                handled = true;
                break;
            case R.id.share:
                String text = "";

                // Share text comes from the first source that has one: the service's now-playing
                // text with its shareable uri, then this playlist's current item, and finally the
                // label for currentIndex.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null &&
                            trackTitle.length() > 0 &&
                            !trackTitle.equals(
                                    getString(R.string.no_track))
                            ) {
                        text = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem nowPlaying = audioService.getCurrentItem();
                    if (nowPlaying != null && nowPlaying.hasShareableUri()) {
                        if (text.length() > 0)
                            text = text + " ";
                        text = text + nowPlaying.uri;
                    }
                } else if (playlist != null &&
                        playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    text = listeningToText(currentItem);
                }

                if (text.length() == 0)
                    text = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                // The stop item sends the service's stop action, and the item counts as handled
                // even when no service is bound.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: an EXPANDED status re-expands, a
        // SAVED status reloads with the one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(60 * 60 * 24 * 1000);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id is the playlist position set by onCreateTrackContextMenu, and the group
        // id picks the action; -1 and unknown groups go to the base class.
        int id = item.getItemId();

        if (id != -1) {
            Intent newIntent = null;

            switch (item.getGroupId()) {
                case 1: // ringtone
                    // Each sound type checks its switch, then asks for the write-settings grant if
                    // it is missing, otherwise goes straight to the storage permission step.
                    if (showRingtoneOption) {
                        if (canWriteSettings())
                            requestStoragePermissionThenSet(1, id);
                        else
                            requestWriteSettingsPermission(1, id);
                    }
                    break;
                case 2: // notification sound
                    if (showNotificationOption) {
                        if (canWriteSettings())
                            requestStoragePermissionThenSet(2, id);
                        else
                            requestWriteSettingsPermission(2, id);
                    }
                    break;
                case 3: // alarm sound
                    if (showAlarmOption) {
                        if (canWriteSettings())
                            requestStoragePermissionThenSet(3, id);
                        else
                            requestWriteSettingsPermission(3, id);
                    }
                    break;
                case 4: // share
                    // Sharing a row builds the text with listeningToText; an empty result falls
                    // back to the label for currentIndex, and missing items or playlists only show
                    // a toast.
                    if (showShareOption) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(id);

                            if (audioItem != null) {
                                String text = listeningToText(audioItem);
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to,
                                            TrackLabels.getLabel(this, currentIndex));

                                newIntent = new Intent(Intent.ACTION_SEND);
                                newIntent.setType("text/plain");
                                newIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();

                        if (newIntent != null)
                            startActivity(newIntent);
                    }
                    break;
                case 6: // track info
                    // Track info stores the item and shows the loading dialog; onPrepareDialog
                    // then starts the fetch.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);

                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_TRACK_LOADING);
                        }
                    }
                    break;
                case 11:    // download and play
                    // Download-and-play builds a PendingIntent that later asks AudioService to
                    // play this index, with playlist id, manager prefix, title and a nested
                    // PendingIntent that reloads the saved playlist JSON. Each PendingIntent gets
                    // a fresh request code from IdGenerator so the system does not merge them.
                    if (playlist != null) {
                        AudioItem saveItem = playlist.getItem(id);
                        if (saveItem != null &&
                                saveItem.isDownloadable() &&
                                !saveItem.type.isLiveStream()
                                ) {
                            int requestCode =
                                    IdGenerator.next();
                            Playlist saveFragment = playlist;
                            Intent loadIntent;
                            String title =
                                    saveItem.title;

                            loadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null,
                                    this, AudioService.class);
                            loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                                    id);
                            loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
                                    3);
                            if (saveFragment != null)
                                loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
                                        saveFragment.id);
                            loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.getActionPrefix());
                            if (title != null && ! title.isEmpty()) {
                                loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE",
                                            title);
                            }

                            Intent loadAfterExpandingIntent =
                                    Shoutcastradio_1614007943_9271a90ac8_PlaylistManager.createLoadIntent(
                                    this,
                                    "Shoutcastradio_1614007943_9271a90ac8_playlist.json");

                            loadIntent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this,
                                            IdGenerator.next(), loadAfterExpandingIntent, 0));

                            PendingIntent playIntent =
                                    PendingIntent.getService(this,
                                            requestCode, loadIntent, 0);

                            // A bound cache service takes the play intent with the download
                            // directly; otherwise AudioCacheService is started with the DOWNLOAD
                            // action, autoplay enabled and the same intent.
                            if (playIntent != null) {
                                if (cacheService != null) {
                                    cacheService.startDownload(saveItem.uri,
                                            false, true, playIntent);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                            saveItem.uri);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                                            true);
                                    cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                                            playIntent);
                                    startService(cacheIntent);
                                }
                                radioEventName();
                                getString(R.string.Shoutcastradio_1614007943_9271a90ac8_activity_title);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                    break;
                case 12:    // queue download
                    if (playlist != null) {
                        AudioItem queueItem = playlist.getItem(id);
                        // Queuing accepts only downloadable non-live items and downloads without
                        // autoplay, through the bound cache service or a start intent.
                        if (queueItem != null &&
                                queueItem.isDownloadable() &&
                                !queueItem.type.isLiveStream()
                                ) {
                            if (cacheService == null) {
                                Intent cacheIntent = new Intent(
                                        "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                        queueItem.uri);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                                        false);
                                startService(cacheIntent);
                            } else {
                                cacheService.download(queueItem.uri);
                            }
                        }
                    }
                    break;
                case 13:    // cancel download
                    if (playlist != null && cacheService != null) {
                        AudioItem cancelItem = playlist.getItem(id);
                        if (cancelItem != null)
                            cacheService.cancelDownload(cancelItem.uri);
                    }
                    break;
                case 14:    // play
                case 15:
                    playTrackAt(id);
                    radioEventName();
                    getString(R.string.Shoutcastradio_1614007943_9271a90ac8_activity_title);
                    break;
                case 16:    // pause
                    // Pause and stop apply only when the row is the service's current item of this
                    // same playlist; other rows are ignored.
                    if (audioService != null &&
                            playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        newIntent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(newIntent);
                    }
                    break;
                case 17:    // stop
                    if (audioService != null &&
                            playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        newIntent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(newIntent);
                    }
                    break;
                case 18:    // remove from cache
                    // Removing from cache stops playback first when the row is the one playing,
                    // then resets its cached progress to 0 and redraws the list; without a cache
                    // service a non-current row changes nothing.
                    if (audioService != null && playlist != null) {
                        boolean needNotify = false;

                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(id),
                                        0);
                            }

                            needNotify = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id),
                                    0);
                            needNotify = true;
                        }

                        if (needNotify) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:    // delete downloaded file
                    if (playlist != null) {
                        AudioItem cacheExternalItem = playlist.getItem(id);
                        if (cacheExternalItem != null) {
                            if (cacheService == null) {
                                Intent cacheIntent = new Intent(
                                        "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                        cacheExternalItem.uri);
                                startService(cacheIntent);
                            } else {
                                cacheService.delete(cacheExternalItem.uri);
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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request codes 1, 2 and 3 are the sound types used as codes by
        // requestStoragePermissionThenSet. An empty result array, which the system can deliver
        // when the request is interrupted, counts as denied.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending request is cleared on every outcome, including denial and codes handled by
        // the base class.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the write-settings screen opened with code 50. The grant is checked again
            // directly instead of trusting resultCode, and the flow continues to the storage step
            // only when a request is still pending.
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestType != -1 && pendingTrackIndex != -1)
                        requestStoragePermissionThenSet(pendingRequestType, pendingTrackIndex);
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
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service and starts its current index, or index 0
                // when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    radioEventName();
                    getString(R.string.Shoutcastradio_1614007943_9271a90ac8_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist, previous and next go through it; otherwise
                // only the highlighted row moves locally and the list is redrawn.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // The shuffle indicator flips between SEQUENTIAL and SHUFFLE, starting from the
                // mode currentShuffleMode reports.
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF,
                // toasting each new mode; without a playlist it starts from OFF.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                switch (mode) {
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
    public void onTrackClick(int playlistPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a row that is being
        // removed, are ignored.
        if (playlistPosition < 0)
            return;

        playTrackAt(playlistPosition);
        radioEventName();
        getString(R.string.Shoutcastradio_1614007943_9271a90ac8_activity_title);
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int playlistPosition) {
        // Each entry's item id is the row position and its group id is the action code that
        // onContextItemSelected switches on; invalid positions get no menu entries.
        if (playlist != null && playlist.isValidIndex(playlistPosition)) {
            AudioItem item = playlist.getItem(playlistPosition);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, playlistPosition, Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneOption && hasPhoneService())
                menu.add(1, playlistPosition, Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            if (showNotificationOption)
                menu.add(2, playlistPosition, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            if (showAlarmOption)
                menu.add(3, playlistPosition, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            if (showShareOption)
                menu.add(4, playlistPosition, Menu.NONE,
                        R.string.audio_context_menu_share);
        }
    }

    // -------------------------------------------------------------------------------------------
}
