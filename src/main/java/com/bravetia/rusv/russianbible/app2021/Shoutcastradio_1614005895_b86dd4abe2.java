/*
 * Shows a fixed list of radio and audio tracks and controls playback by starting the bound
 * AudioService with play, pause, stop, previous and next action intents. If the track arrays count
 * as expandable, the list comes from Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager, which
 * answers by local broadcast to PlaylistManagerReceiver; otherwise onCreate builds it straight
 * from resource arrays. onStart binds the audio service and registers the receivers, and onStop
 * saves, unbinds and unregisters them, so every service and broadcast path is live only between
 * those two calls. A track's context menu offers track info, sharing, setting the track as a
 * system sound (a write-settings step, then a storage-permission step), and cache downloads
 * through AudioCacheService. Track info uses two dialogs: dialog 3 shows progress while a task
 * fetches data, then showTrackInfoDialog fills the trackInfo fields and opens dialog 2.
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

import com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState;
import com.bravetia.rusv.russianbible.app2021.Playlist.AdvanceReason;
import com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode;
import com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Handles the control buttons as a click listener, and handles row clicks and row context menus
 * for PlaylistAdapter; refreshPlaylistView passes this activity to the adapter in both listener
 * roles.
 */
public class Shoutcastradio_1614005895_b86dd4abe2 extends AndromoActivity
implements View.OnClickListener,
PlaylistAdapter.TrackClickListener,
PlaylistAdapter.TrackMenuListener {
    /**
     * Set when startRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * checks it once the item is found and starts the progress then. It is saved in the instance
     * state, so a rotation during an expand keeps the indicator.
     */
    private boolean progressWhenReady;
    /**
     * True only when the playlist is expandable; onCreateOptionsMenu keeps the refresh item while
     * it is set and removes the item otherwise.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable over the track type and file arrays. It decides whether
     * onCreate asks the manager for a load, whether onRestart reloads or expands, and whether
     * onStop saves the playlist.
     */
    private boolean playlistExpandable;

    /**
     * Returned by getActivityTypeName, and lowercased with "_event" appended by getAnalyticsEvent,
     * which gives "radio_event".
     */
    private static final String ANALYTICS_NAME = "Radio";
    /**
     * Static, so every instance of this activity asks the same helper in shouldShowAds.
     */
    private static AndromoActivity.AdHelper appRater = new AndromoActivity.AdHelper();
    private static boolean sAutoStartPlayback = true;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;

    /**
     * -1 means no theme index yet; onCreate fills it from TrackLabels.getDefaultIndex, and the
     * share paths use its label when no track text is available.
     */
    int themeIndex = -1;

    /**
     * Sound type waiting on a permission step: 1 ringtone, 2 notification, 3 alarm, -1 none. The
     * same number is passed as the requestCode to requestPermissions, so
     * onRequestPermissionsResult can switch on it. pendingPermissionIndex holds the track index,
     * and both are reset to -1 together whenever the request ends or is refused.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;

    /**
     * A single Toast reused by showToast, so a quick second message replaces the text of the one
     * already showing instead of queuing another.
     */
    private Toast toast = null;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Toggles the time view on each tick; the service-state receiver starts it for Preparing,
     * Playing and Stopped and stops it for Paused, and onDestroy stops it.
     */
    private BlinkTimer blinker;
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Null before the options menu is built or when the refresh entry was removed;
     * startRefreshProgress and stopRefreshProgress only touch the action view while it is set.
     */
    private MenuItem refreshMenuItem;

    /**
     * Dropped whenever the cache service disconnects.
     */
    private PlaylistLoader pendingCacheHolder;

    /**
     * Placeholder colour values; applyThemeColor replaces both once it can read a theme or is
     * given a colour.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Last toolbar background colour applied to the music controls strip by applyToolbarColors.
     */
    private int controlsBackgroundColor;

    /**
     * onStart binds only while both bindingService and serviceBound are false, so repeated starts
     * do not bind twice; onStop clears both after unbinding.
     */
    private boolean bindingService;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    private boolean serviceBound;
    private boolean cacheServiceBound;
    private AudioService audioService;

    /**
     * When set, track 0 is played once the service connects or the playlist view refreshes;
     * autoPlayTrack wins if both are set, and onCreate clears it for every new instance.
     */
    private boolean pendingAutoPlay;
    /**
     * Menu switches: with the values from the initializer, the ringtone, notification and alarm
     * entries are not added to the track menu, while sharing stays on in both the track menu and
     * the options menu.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareContextEnabled;
    private boolean shareActionVisible;
    private AudioCacheService audioCacheService;

    /**
     * Visibility that the next blinker tick applies to the time view; it starts false, so the
     * first tick hides the view and the second shows it.
     */
    private boolean titleBlinkVisible;
    /**
     * Created while the activity is being constructed, so posted runnables run on that thread's
     * looper; the track-info callbacks use it to reach the dialogs.
     */
    private final Handler handler;
    private View trackInfoView;

    /**
     * Display rotation read in onCreate; stays -1 when no default display is returned.
     */
    private int initialRotation;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1. It is used at most
     * once: the service connection or refreshPlaylistView reads it and then resets it to -1.
     */
    private int autoPlayTrack;
    /**
     * A stream URL compared by isNewBadHtml; when the live item's URL equals it, dialog 3 skips
     * the metadata fetch. It is saved under the key "LastBad7Html", and being volatile, a write
     * from another thread becomes visible to the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * Mirrors the last text given to setTrackTitle; it is restored in onCreate, and the stop and
     * now-playing handlers compare it with the no_track string.
     */
    private String statusText;

    /**
     * True while dialog 2 is meant to be open; its button and cancel listeners clear it. When it
     * survives recreation, onCreate requests a playlist load with a maximum age of 0.
     */
    boolean showingTrackInfo;

    {
        titleBlinkVisible = false;
        handler = new Handler();
        shareActionVisible = true;
        shareContextEnabled = true;
        alarmMenuEnabled = false;
        notificationMenuEnabled = false;
        ringtoneMenuEnabled = false;
        serviceBound = false;
        bindingService = false;
        themeIndex = -1;
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
        toast = null;
        playerType = PlayerType.STREAM;
        initialRotation = -1;
        autoPlayTrack = -1;
        primaryColor = -536870913;
        secondaryColor = -536870913;

        audioServiceConnection = new ServiceConnection() {
            // Called when the connection is made.
            @Override
            public final void onServiceConnected(ComponentName whichService, IBinder service) {
                // Unchecked cast. The binder is expected to be a ServiceBinder that wraps an
                // AudioService, and the service is read through binder.serviceReference.get(), which may
                // return null.
                ServiceBinder<AudioService> binder = ((ServiceBinder)service);
                audioService = binder.serviceReference.get();
                serviceBound = true;
                // Refreshes the controls from the service's state before the playlists are
                // reconciled, so buttons and time reflect whatever was already playing.
                updatePlaybackUi();
                // When the service is already paused on this playlist, the blinker is stopped so
                // the time display does not flash while reconnecting.
                if(audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) if(blinker != null) blinker.stop();

                // Sync our playlist with the one held by the service
                if(playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with no playlist, or an empty one, takes the activity's playlist,
                    // with auto-play switched off so that nothing starts on its own.
                    if(servicePlaylist == null || servicePlaylist.size() == 0) {
                        // The Service doesn't have a Playlist, so just set it to
                        // our current Playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    else if(playlist.isSameAs(servicePlaylist)) {
                        // Update the playlist in our activity in case anything has changed.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // playlistView must exist here; onCreate sets it before onStart triggers
                        // the bind that leads to this callback.
                        PlaylistAdapter adapter = ((PlaylistAdapter)playlistView.getAdapter());

                        // We have to notify the adapter of the new playlist
                        if(adapter != null) adapter.setPlaylist(servicePlaylist);
                    }

                    // Example: launched with AutoPlayTrack=2, track 2 plays here and the field
                    // goes back to -1, so refreshPlaylistView will not start it a second time.
                    if(autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;

                        // autoPlayTrack takes priority over pendingAutoPlay
                        pendingAutoPlay = false;
                    }
                    else if(pendingAutoPlay) {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
            }

            // Called if the Service disconnects.
            @Override
            public final void onServiceDisconnected(ComponentName whichService) {
                // Only the bound flag changes; onStop uses it to decide whether to call
                // unbindService.
                serviceBound = false;
            }
        };

        cacheServiceConnection = new ServiceConnection() {
            // Called when the connection is made.
            @Override
            public final void onServiceConnected(ComponentName whichService, IBinder service) {
                // Unchecked cast of the binder, as in the audio connection above; the cache
                // service is read through its serviceReference.
                ServiceBinder<AudioCacheService> binder = ((ServiceBinder)service);
                audioCacheService = binder.serviceReference.get();
                cacheServiceBound = true;

                // The current name is set before mergeAndLoad is called with this activity's own
                // cache file name; the two calls keep that order.
                audioCacheService.setCurrentName("audio_cache.dat");
                audioCacheService.mergeAndLoad("Shoutcastradio_1614005895_b86dd4abe2_cache.dat");
            }

            // Called if the Service disconnects.
            @Override
            public final void onServiceDisconnected(ComponentName whichService) {
                cacheServiceBound = false;
                // Clearing the holder here means a later connection starts without any holder left
                // from the previous one.
                pendingCacheHolder = null;
            }
        };

        blinker = new BlinkTimer(new Runnable() { public final void run() {
            if(currentTimeView != null) {
                // Each tick applies the stored visibility and then flips it, so the view
                // alternates between visible and invisible at the BlinkTimer's rate.
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        } });

        // Updates the seek bar or time text from the service's position and reposts itself after
        // 1000 ms only while the service reports playing, so the chain ends on its own after a
        // pause or stop. A position of -1 shows "0:00".
        progressUpdater = new Runnable() { public final void run() {
            if(audioService != null) {
                if(seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if(position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if(audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
                }
                else {
                    // SeekBar isn't set, so we're using TextViews
                    int position = audioService.getCurrentPosition();
                    if(position != -1) setTimeText(TimeFormatter.format(position));
                    else setTimeText("0:00");

                    if(audioService.isPlaying()) currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        } };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the request code requestWriteSettingsPermission uses for the system
        // write-settings screen. If writing is now allowed and a sound request is still recorded,
        // it moves on to the storage check; otherwise the recorded request is dropped.
        switch(requestCode) {
            case 50:
                if(canWriteSettings()) {
                    if(pendingPermissionType != -1 && pendingPermissionIndex != -1) {
                        checkStoragePermissionAndSet(pendingPermissionType, pendingPermissionIndex);
                    }
                }
                else {
                    pendingPermissionType = -1;
                    pendingPermissionIndex = -1;
                }
                break;
        }

        // The superclass gets every result, including code 50, after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Called when one of the buttons is clicked
    @Override
    public void onClick(View theButton) {
        // Buttons are told apart by view id; a null view is ignored.
        if(theButton == null) return;
        final int whichButton = theButton.getId();

        if(whichButton == R.id.play) {
            // Play hands the activity's playlist to the service and starts it at the playlist's
            // current index, or at 0 when there is no playlist. Nothing happens until the service
            // has connected.
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(intent);

                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);
            }
        }
        else if(whichButton == R.id.pause) {
            if(audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if(whichButton == R.id.stop) {
            if(audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if(whichButton == R.id.prev) {
            // When the service is playing this playlist, the service moves the track; otherwise
            // only the activity's playlist cursor moves and the list is redrawn, without starting
            // playback.
            if(isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else {
                // Manually move back in the temp Playlist
                if(playlist != null) {
                    playlist.moveToPrevious();

                    // Update display
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if(adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if(whichButton == R.id.next) {
            // Mirrors the previous button: the service advances while it owns this playlist,
            // otherwise the local playlist moves with AdvanceReason.MANUAL.
            if(isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else {
                // Manually advance the temp Playlist
                if(playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    // Update display
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if(adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if(whichButton == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL turns into SEQUENTIAL, and SEQUENTIAL turns into
            // SHUFFLE; the toast names the new state.
            if(getPlaylistMode() == ShuffleMode.SEQUENTIAL) setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if(whichButton == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
            // mode is treated as OFF, so a tap selects ONE_TRACK and still updates the service and
            // the stored preference.
            switch(playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public final void onTrackClick(int whichTrack) {
	    // Negative indices are ignored; any other index goes to playTrack, which checks it against
	    // the adapter.
	    if(whichTrack < 0) return;

        playTrack(whichTrack);

        getAnalyticsEvent();
        getString(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);
    }

    @Override
    protected final void applyToolbarColors(int backgroundColor, int foregroundColor) {
        // A background of -1 leaves the controls strip unchanged, but the foreground is always
        // applied, and -1 there makes applyThemeColor read the colour from the toolbar theme.
        if(backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if(controls != null) controls.setBackgroundColor(controlsBackgroundColor);
        }
        applyThemeColor(foregroundColor);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu theMenu, int whichTrack) {
        // Each entry uses its group id for the action and the track index as its item id;
        // onContextItemSelected decodes both. Example: sharing track 5 adds group 4, item 5.
        // Nothing is added for an invalid index, and the ringtone entry also requires telephony.
        if(playlist != null && playlist.isValidIndex(whichTrack)) {
            AudioItem item = playlist.getItem(whichTrack);
            if(item != null) {
                theMenu.setHeaderTitle(item.title);
                theMenu.add(6, whichTrack, 0, R.string.audio_context_menu_track_info);
            }
            else theMenu.setHeaderTitle(R.string.audio_context_menu_title);
            if(ringtoneMenuEnabled && hasTelephony()) theMenu.add(1, whichTrack, 0, R.string.audio_context_menu_ringtone);
            if(notificationMenuEnabled) theMenu.add(2, whichTrack, 0, R.string.audio_context_menu_notification_sound);
            if(alarmMenuEnabled) theMenu.add(3, whichTrack, 0, R.string.audio_context_menu_alarm_sound);
            if(shareContextEnabled) theMenu.add(4, whichTrack, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index from onCreateTrackContextMenu; -1 marks an item that did
        // not come from that menu and goes straight to the superclass.
        final int whichTrack = item.getItemId();
        if(whichTrack == -1) return super.onContextItemSelected(item);
        boolean success = true;

        // Groups 1 to 3 use the same numbers as pendingPermissionType. Each first makes sure
        // system settings may be written, which either proceeds to the storage check or opens the
        // system screen and waits for onActivityResult.
        switch(item.getGroupId()) {
            case 1: // Set as ringtone
                if(ringtoneMenuEnabled) {
                    if(canWriteSettings()) checkStoragePermissionAndSet(1, whichTrack);
                    else requestWriteSettingsPermission(1, whichTrack);
                }
                break;
            case 2: // Set as notification sound
                if(notificationMenuEnabled) {
                    if(canWriteSettings()) checkStoragePermissionAndSet(2, whichTrack);
                    else requestWriteSettingsPermission(2, whichTrack);
                }
                break;
            case 3: // Set as alarm
                if(alarmMenuEnabled) {
                    if(canWriteSettings()) checkStoragePermissionAndSet(3, whichTrack);
                    else requestWriteSettingsPermission(3, whichTrack);
                }
                break;
            case 4: // Share
                if(shareContextEnabled) {
                    Intent intent = null;
                    if(playlist != null) {
                        AudioItem listItem = playlist.getItem(whichTrack);
                        if(listItem != null) {
                            String nowPlaying = formatNowPlaying(listItem);
                            // Falls back to the theme label when the formatted text is empty.
                            if(nowPlaying.length() == 0) nowPlaying = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if(intent != null) startActivity(intent);
                }
                break;

            // Stores the item and shows progress dialog 3; onPrepareDialog for dialog 3 then
            // starts the fetch for gettingTrackInfoItem.
            case 6: // Show track info
                if(playlist != null) {
                    AudioItem listItem = playlist.getItem(whichTrack);
                    if(listItem != null) {
                        gettingTrackInfoItem = listItem;
                        showDialog(3);
                    }
                }
                break;
            // Builds a PendingIntent that starts AudioService playing this track of this playlist,
            // carrying the playlist id, the manager's action prefix, the title and a nested
            // PendingIntent that loads the saved playlist JSON. The cache service fires it after
            // the download. Live streams and non-downloadable items are skipped.
            case 11: // Play when downloaded
                if(playlist != null) {
                    AudioItem infoItem = playlist.getItem(whichTrack);
                    if(infoItem != null && infoItem.isDownloadable() && ! infoItem.type.isLiveStream()) {
                        // The separate IdGenerator.next() request codes keep these PendingIntents
                        // distinct from earlier ones, because a PendingIntent's identity includes
                        // its request code.
                        int requestId = IdGenerator.next();
                        Playlist originalPlaylist = playlist;
                        String originalTitle = infoItem.title;

                        Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", whichTrack);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if(originalPlaylist != null) playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", originalPlaylist.id);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.getActionPrefix());
                        if(originalTitle != null && ! originalTitle.isEmpty()) playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", originalTitle);

                        // Ask the service to load the current playlist if it's not
                        // already loaded
                        Intent loadIntent = Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614005895_b86dd4abe2_playlist.json");
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pending = PendingIntent.getService(this, requestId, playIntent, 0);

                        if(pending != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent starts the service with the URI and the auto-play extras.
                            if(audioCacheService != null) {
                                audioCacheService.startDownload(infoItem.uri, false, true, pending);
                            }
                            else {
                                Intent queueIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", infoItem.uri);
                                queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pending);
                                startService(queueIntent);
                            }
                            getAnalyticsEvent();
                            getString(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);
                        }
                        else Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 12: // Download for playback
                if(playlist != null) {
                    AudioItem listItem = playlist.getItem(whichTrack);
                    if(listItem != null && listItem.isDownloadable() && ! listItem.type.isLiveStream()) {
                        // Same two routes as above, with auto-play false and no PendingIntent.
                        if(audioCacheService == null) {
                            Intent queueIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", listItem.uri);
                            queueIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(queueIntent);
                        }
                        else audioCacheService.download(listItem.uri);
                    }
                }
                break;
            case 13: // Cancel download
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if(playlist != null && audioCacheService != null) {
                    AudioItem listItem = playlist.getItem(whichTrack);
                    if(listItem != null) audioCacheService.cancelDownload(listItem.uri);
                }
                break;
            case 14: // Play now
                // Groups 14 and 15 do the same thing: play the track and fetch the analytics
                // values.
                playTrack(whichTrack);
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);
                break;
            case 15: // Play
                playTrack(whichTrack);
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);
                break;
            case 16: // Pause now
                // Pause and stop act only when the service is playing this playlist and the chosen
                // row is its current track; other rows are ignored.
                if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(whichTrack)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17: // Stop now
                if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(whichTrack)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 18: // Make top priority
                // If the track is the one now playing, playback stops first; in either case the
                // cache progress for its URI is reset to 0 when the cache service is bound. The
                // list is redrawn only if one of these paths ran.
                if(audioService != null && playlist != null) {
                    boolean updated = false;
                    if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(whichTrack)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if(audioCacheService != null) audioCacheService.setProgress(playlist.getItemUri(whichTrack), 0);
                        updated = true;
                    }
                    else if(audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(whichTrack), 0);
                        updated = true;
                    }

                    if(updated) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if(adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19: // Delete download
                // Deleting follows the same direct-or-intent route as downloading, using the
                // DELETE action.
                if(playlist != null) {
                    AudioItem listItem = playlist.getItem(whichTrack);
                    if(listItem != null) {
                        if(audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", listItem.uri);
                            startService(deleteIntent);
                        }
                        else audioCacheService.delete(listItem.uri);
                    }
                }
                break;
            default:
                // Unknown groups return false here so the superclass handles them.
                success = false;
                break;
        }

        if(success) return true;
        else return super.onContextItemSelected(item);
    }

    @Override
    protected final String getActivityTypeName() {
        return ANALYTICS_NAME;
    }

    @Override
    protected final String getActivityTitle() {
        // The title comes from the same string resource that onCreate passes to setActivityTitle.
        return getString(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get instance of LocalBroadcastManager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);

        // Swaps the stub for radio_controls. With NO_ID as the inflated id, the inflated root
        // keeps its own layout id; if nothing is inflated, the stub is hidden.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if(controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if(controlsStub.inflate() == null) controlsStub.setVisibility(View.GONE);
        }

        // Set button OnClickListeners
        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) playButton.setOnClickListener(this);
        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) pauseButton.setOnClickListener(this);
        if(stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null) stopButton.setOnClickListener(this);

        // onCreate depends on this view being in the layout: setHasFixedSize and later adapter
        // calls use it without a null check.
        playlistView = (RecyclerView)findViewById(R.id.recycler);

        // Optimize performance, if the content of the RecyclerView doesn't change the
        // size of the RecyclerView
        playlistView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        // Check whether we're recreating a previously destroyed instance
        boolean showTrackInfo = false;

        // Set theme index
        if(themeIndex == -1) themeIndex = TrackLabels.getDefaultIndex(this);

        if(savedInstanceState != null) {
            // Restore value of members from saved state
            // NOTE: Playlist position is stored in shared preferences

            // Playlist info dialog
            showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A restored fetch-in-progress item also counts as showing info, so the playlist load
            // below is requested with no age allowance.
            showingTrackInfo = showTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(gettingTrackInfoItem != null) showTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved status text is shown again before any service update arrives.
            if(statusText != null) setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The auto-play extra is read only on a first start, so a rotation does not restart the
        // same track.
        if(intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;

        // When the manager is not already loading or expanding, an expandable list is requested
        // from it, with a maximum age of 0 while track info is involved, otherwise 24 * 60 * 60 *
        // 1000 = 86,400,000 ms, one day.
        if(!Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_types, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(showingTrackInfo || showTrackInfo ? 0L : 24L * 60L * 60L * 1000L);
            }
            else {
                // A non-expandable list is built directly from the resource arrays. In a fresh
                // instance both playlist and audioService are still null, so getPlaylistMode gives
                // SEQUENTIAL here.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614005895_b86dd4abe2/radio_playlist_74";
                builder = builder.loadFromResources(this, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_files, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_titles, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_descriptions, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        }
        else {
            // The manager is busy, so no new request is made; on a first start the expandable
            // flags are still computed, and the refresh progress is shown if an expand is running.
            if(savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_types, R.array.Shoutcastradio_1614005895_b86dd4abe2_track_files);
            }
            if(Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.isExpanding(this)) startRefreshProgress();
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) initialRotation = display.getRotation();

        // -1 makes applyThemeColor read the colour from the toolbar theme.
        applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int whichDialog) {
        Dialog dialog;

        switch(whichDialog) {
            // Dialog 2 clears showingTrackInfo from both its button and its cancel listener, so a
            // later save will not reopen it.
            case 2: // Show track info in modeless dialog
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(com.bravetia.rusv.russianbible.app2021.R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).
                         a(new DialogInterface.OnClickListener() { public final void onClick(DialogInterface theDialog, int whichButton) {
                    showingTrackInfo = false;
                } }).
                         setOnCancelListener(new DialogInterface.OnCancelListener() {
                             public final void onCancel(DialogInterface dialog) {
                                 showingTrackInfo = false;
                             }
                         }).create();
                break;

            case 3: // Show "getting track info" dialog
                // Cancelling the progress dialog cancels a running fetch, clears its item and
                // removes dialog 3, so the next request builds it again; with no task running,
                // cancelling does nothing extra.
                ProgressDialog pd = new ProgressDialog(this);

                // Set properties here
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);

                // Set OnCancelListener
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() { public final void onCancel(DialogInterface theDialog) {
                    if(trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        gettingTrackInfoItem = null;
                        removeDialog(3);
                    }
                } });

                dialog = pd;
                break;

            default:
                dialog = super.onCreateDialog(whichDialog);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With sharing on, the share item is always shown as an action with the share icon;
        // otherwise it is removed.
        if(shareActionVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else menu.removeItem(R.id.share);

        // Keep the refresh action only for expandable playlists
        if(needRefreshAction) {
            // Keeps a handle on the refresh item for the progress calls; a progress request made
            // earlier is applied now that the item exists.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressWhenReady) startRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Goes through the superclass's createOptionsMenu with the same inflater and menu, not
        // through super.onCreateOptionsMenu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled and the pending item dropped, so no callback tries to
        // show a dialog on this destroyed instance.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;

        if(audioService != null) audioService = null;
        if(blinker != null) blinker.stop();

        super.onDestroy();
    }

    /**
     * Called when an item is clicked from the options menu.
     * 
     * @param item The item clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled entry returns true. The shuffle entries, the repeat entries when there is
        // no playlist, and unknown ids reach the superclass as well.
        boolean success = true;
        switch(item.getItemId()) {
            case R.id.refresh:
                // Save whatever part of the playlist has been updated
                saveListState();

                // saveListState runs first, so the scroll position and current track are stored
                // before the manager replaces the list.
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1614005895_b86dd4abe2_activity_title);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                success = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                success = false;
                break;

            case R.id.repeat_mode_off:
                if(playlist != null) setRepeatMode(RepeatMode.OFF, null);
                else success = false;
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) setRepeatMode(RepeatMode.ONE_TRACK, null);
                else success = false;
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else success = false;
                break;

            case R.id.share:
               String nowPlaying = "";

               // If the service has a track, its now-playing text is used unless it is the
               // no_track string, followed by the item's URI when the URI can be shared. Otherwise
               // the activity playlist's current item is formatted, and the theme label is the
               // last fallback.
               if(audioService != null && audioService.hasCurrentTrack()) {
                   String title = audioService.getNowPlayingText();
                   if(title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track))) {
                       nowPlaying = getString(R.string.listening_to, title);
                   }

                   AudioItem playing = audioService.getCurrentItem();
                   if(playing != null && playing.hasShareableUri()) {
                       if(nowPlaying.length() > 0) nowPlaying = nowPlaying + " ";
                       nowPlaying = nowPlaying + playing.uri;
                   }
               }
               else if(playlist != null && playlist.getCurrentIndex() != -1) nowPlaying = formatNowPlaying(playlist.getCurrentItem());

               if(nowPlaying.length() == 0) nowPlaying = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));

               Intent intent = new Intent(Intent.ACTION_SEND);
               intent.setType("text/plain");
               intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
               startActivity(intent);
               break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.stop:
                if(audioService != null)  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                break;

            default:
                success = false;
        }

        if(success == true) return true;
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stores the scroll position and playback state, so restoreListScroll can use
        // them on the next refresh.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int whichDialog, Dialog dialog) {
        super.onPrepareDialog(whichDialog, dialog);

        switch(whichDialog) {
            case 2: // Populate the dialog with track info
                // Each optional field shows its heading, divider line and text only when the value
                // is non-empty, and hides all three otherwise. A missing title shows
                // track_has_no_title instead.
                if(showingTrackInfo && trackInfoView != null) {
                    TextView titleText;
                    View artistHeading;
                    View artistLine;
                    TextView artistText;
                    View albumHeading;
                    View albumLine;
                    TextView albumText;
                    View yearHeading;
                    View yearLine;
                    TextView yearText;
                    View shoutcastHeading;
                    View shoutcastLine;
                    TextView shoutcastText;
                    View descriptionHeading;
                    View descriptionLine;
                    TextView descriptionText;
                    ScrollView scroller;

                    titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(titleText != null) titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

                    artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    artistLine = trackInfoView.findViewById(R.id.artist_line);
                    artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if(artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if(artistLine != null) artistLine.setVisibility(View.GONE);
                        if(artistText != null) artistText.setVisibility(View.GONE);
                    }

                    albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    albumLine = trackInfoView.findViewById(R.id.album_line);
                    albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if(albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if(albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if(albumLine != null) albumLine.setVisibility(View.GONE);
                        if(albumText != null) albumText.setVisibility(View.GONE);
                    }

                    yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    yearLine = trackInfoView.findViewById(R.id.year_line);
                    yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if(yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if(yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if(yearLine != null) yearLine.setVisibility(View.GONE);
                        if(yearText != null) yearText.setVisibility(View.GONE);
                    }

                    shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if(shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if(shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if(shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if(shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }

                    descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if(descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if(descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // After displaying the text, restore the saved
                            // scroll position
                            scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if(scroller != null) {
                                final ScrollView scroller_f = scroller;
                                // The scroll is posted so it runs after the new text has been laid
                                // out; scrolling right away could be clamped to the old content
                                // height.
                                scroller_f.post(new Runnable() { public final void run() {
                                    scroller_f.scrollTo(0, trackInfoScrollY);
                                } });
                            }
                        }
                    }
                    else {
                        if(descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if(descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if(descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
                break;

            case 3: // Get track info and then display it
                final AudioItem infoItem = gettingTrackInfoItem;

                if(infoItem != null) {
                    // A live stream's metadata is fetched only when its URL differs from
                    // lastBadHtml; an equal URL goes straight to the dialog with
                    // ShoutcastInfo.empty().
                    if(infoItem.type.isLiveStream()) {
                        if(isNewBadHtml(infoItem.uri)) {
                            // Start a task to get the stream metadata
                            gettingTrackInfoItem = infoItem;
                            Shoutcastradio_1614005895_b86dd4abe2_StreamInfoListener streamInfoCallback = new Shoutcastradio_1614005895_b86dd4abe2_StreamInfoListener(this, infoItem);
                            trackInfoTask = new StreamInfoTask(streamInfoCallback);
                            trackInfoTask.execute(new String[]{ infoItem.uri });
                        }
                        else showTrackInfoDialog(infoItem, ShoutcastInfo.empty());
                    }
                    else {
                        boolean infoError = false;
                        String pathToInfo;
                        gettingTrackInfoItem = infoItem;

                        Shoutcastradio_1614005895_b86dd4abe2_TrackInfoReceiver trackInfoCallback = new Shoutcastradio_1614005895_b86dd4abe2_TrackInfoReceiver(this, infoItem);
                        // Asset tracks are read through a file descriptor from the app's assets,
                        // other tracks by RemoteInfoTask from their URI; both report to the same
                        // TrackInfoReceiver.
                        if(infoItem.isAsset()) {
                            // Start a task to load the track info from the assets
                            pathToInfo = infoItem.uri;
                            trackInfoTask = new AssetInfoTask(trackInfoCallback);

                            try {
                                String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614005895_b86dd4abe2/radio_playlist_74";
                                // The folder is prefixed unless it is null or empty; for example
                                // the uri "a.mp3" becomes
                                // "Shoutcastradio_1614005895_b86dd4abe2/radio_playlist_74/a.mp3".
                                if(folder != null && !"".equals(folder)) pathToInfo = folder + "/" + pathToInfo;
                                ((AssetInfoTask)trackInfoTask).execute(new AssetFileDescriptor[] { getAssets().openFd(pathToInfo) });
                            }
                            catch(IOException ex) {
                                infoError = true;
                                ex.printStackTrace();
                            }
                        }
                        else {
                            // Start a task to load the track info
                            trackInfoTask = new RemoteInfoTask(trackInfoCallback);
                            ((RemoteInfoTask)trackInfoTask).execute(new String[] { infoItem.uri });
                        }

                        // Report the failure if the asset couldn't be opened
                        if(infoError) {
                            // When the asset cannot be opened, the fetch state is cleared and the
                            // TrackInfoWithoutTags runnable is posted to the handler.
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if(handler != null) handler.post(new Shoutcastradio_1614005895_b86dd4abe2_TrackInfoWithoutTags(this, infoItem));
                        }
                    }
                }
                else if(handler != null) { handler.post(new Shoutcastradio_1614005895_b86dd4abe2_TrackInfoFailedToast(this)); }
                break;
        }
    }

    /**
     * Called when the options menu is about to be displayed.
     *
     * @param menu The menu that will be displayed.
     *
     * @return true to display the menu, false to not display it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request codes are the sound types that checkStoragePermissionAndSet passed to
        // requestPermissions; a grant sets the recorded track as that sound, and a denial does
        // nothing.
        switch(requestCode) {
            case 1: // Grab Ringtone permission
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2: // Grab Notification Ringtone permission
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3: // Grab Alarm Ringtone permission
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Once we're done with it, clear these
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable lists, a restart continues from the manager's status: EXPANDED triggers
        // another expand, SAVED loads the file if it is at most one day old, and any other status
        // does nothing.
        if(playlistExpandable) {
            // Check if we can load/expand the playlist
            AdLoader.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.getStatus(this);
            if(playlistStatus == PlaylistStatus.EXPANDED) {
                // Expand the playlist again
                expandPlaylist();
            }
            else if(playlistStatus == PlaylistStatus.SAVED) {
                // Load the saved playlist if it isn't too old
                requestPlaylistLoad(24L * 60L * 60L * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is going through a configuration change; onPause clears it
        // again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(gettingTrackInfoItem != null) outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        // The key must match the one onCreate reads ("LastBad7Html").
        outState.putString("LastBad7Html", lastBadHtml);

        // Playlist info dialog
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise no offset
        // is saved and onCreate restores 0.
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;

        // Binds with a START intent and BIND_AUTO_CREATE, so the service is created if needed;
        // onServiceConnected finishes the setup.
        if(!serviceBound && ! bindingService) {
            // Bind to the AudioService with an explicit Intent
            bindingService = true;
            intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered once and its field stays set until onStop unregisters it.
        // They use LocalBroadcastManager, so only broadcasts sent inside this app's process reach
        // them.
        if(audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if(setRingtoneReceiver == null) {
            // Filter for finished or progress intents
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if(setRingtoneReceiver != null) localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if(playlistManagerReceiver == null) {
            // Filter for finished or progress intents
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // Refreshes the controls with whatever service reference is already held; before the first
        // connection this does nothing.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // If we have any remaining updates, save our Playlist
        if(playlistExpandable && !Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        if(cacheRefreshTask != null) { cacheRefreshTask.cancel(true); cacheRefreshTask = null; }
        if(serviceBound) {
            // Unbinding only after a completed bind; both flags are reset so the next onStart
            // binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingService = false;
        }

        if(audioServiceReceiver != null) { localBroadcastManager.unregisterReceiver(audioServiceReceiver); audioServiceReceiver = null; }
        if(setRingtoneReceiver != null) { localBroadcastManager.unregisterReceiver(setRingtoneReceiver); setRingtoneReceiver = null; }
        if(playlistManagerReceiver != null) { localBroadcastManager.unregisterReceiver(playlistManagerReceiver); playlistManagerReceiver = null; }

        // Removes pending progress ticks posted to the time view.
        if(currentTimeView != null) currentTimeView.removeCallbacks(progressUpdater);

        // Dropping these view references makes setTrackTitle and the Stopped handler look them up
        // again after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

        /**
         * Does nothing unless the service is playing this playlist.
         */
        private void updatePlaybackUi() {
            // Update the UI to show the service state
            if(audioService != null) {
                if(isPlayingThisPlaylist()) {
                    if(audioService.hasCurrentTrack()) {
                        // The title is only filled in while trackTitleView is null; setTrackTitle
                        // then sets the field, so later calls leave the title alone until
                        // playTrack or onStop clears it.
                        if(trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());

                        // Refresh seekbar or text position
                        int position = audioService.getCurrentPosition();
                        if(position != -1) setTimeText(TimeFormatter.format(position));
                        else setTimeText("0:00");

                        // The callback is removed before posting, so repeated calls keep a single
                        // 1000 ms update chain instead of starting parallel ones.
                        if(audioService.isPlaying() && currentTimeView != null) { currentTimeView.removeCallbacks(progressUpdater); currentTimeView.postDelayed(progressUpdater, 1000); }
                    }
                    else setTimeText("0:00");

                    // The play and pause buttons follow the service's playing flag.
                    updatePlayPauseButtons(audioService.isPlaying());
                }
            }
        }

    @Override
    protected void onUserLeaveHint() {
    }

        private void savePlaylist() {
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005895_b86dd4abe2_playlist.json");
            // The playlist is handed to the manager through its static setter before the SAVE
            // intent is sent.
            Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.setCurrentPlaylist(playlist);
            startService(intent);
        }

        /**
         * Builds "title (album, artist, year)" with only the parts present, then appends the URI
         * when it can be shared. Example: title "Song", no album, artist "Band", year "1999" gives
         * "Song (Band, 1999)". Without a title only the URI is used, and the result is always
         * wrapped in the listening_to string.
         */
        private String formatNowPlaying(AudioItem track) {
            String tag = "";

            if(track != null) {
                String title = track.title;
                String album = track.album;
                String artist = track.artist;
                String year = track.year;
                if(title != null && title.length() > 0) {
                    boolean hasAlbum = album != null && album.length() > 0;
                    boolean hasArtist = artist != null && artist.length() > 0;
                    boolean hasYear = year != null && year.length() > 0;
                    if(hasAlbum || hasArtist || hasYear) {
                        tag = title + " (";
                        if(hasAlbum) {
                            tag = tag + album;
                            if(hasArtist) tag = tag + ", " + artist;
                            if(hasYear) tag = tag + ", " + year;
                        }
                        else if(hasArtist) {
                            tag = tag + artist;
                            if(hasYear) tag = tag + ", " + year;
                        }
                        else if(hasYear) tag = tag + year;
                        tag = tag + ")";
                    }
                    else tag = title;

                    if(track.hasShareableUri()) {
                        if(tag.length() > 0) tag = tag + " ";
                        tag = tag + track.uri;
                    }
                }
                else {
                    String relativePath = track.uri;
                    if(relativePath != null && relativePath.length() > 0) tag = track.uri;
                }
            }

            return getString(R.string.listening_to, tag);
        }

        /**
         * maxAgeMilliseconds tells the manager how old a saved file may be and still count;
         * onCreate passes 0 while track info is involved and one day otherwise.
         */
        private void requestPlaylistLoad(long maxAgeMilliseconds) {
            // Load any locally cached playlist
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005895_b86dd4abe2_playlist.json");
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
            startService(intent);
        }

        /**
         * Called from the info listener classes once a fetch ends. The fetch state is cleared at
         * once; the dialog work is posted to the handler, where dialog 3 is removed, the trackInfo
         * fields are set and dialog 2 is shown.
         */
        void showTrackInfoDialog(final AudioItem trackItem, final ShoutcastInfo error) {
            gettingTrackInfoItem = null;
            trackInfoTask = null;
            if(handler != null) handler.post(new Runnable() { public final void run() {
                removeDialog(3);

                // Store the ShoutcastInfo, which we may use later in onPrepareDialog
                String shoutcast;
                // The check compares by reference with ShoutcastInfo.empty(). For real stream
                // data, the song title follows the track title after a blank line, and the status
                // text lists online or offline (from streamStatus != 0), current and unique
                // listeners, peak, maximum and bitrate, one per line.
                if(error != null && error != ShoutcastInfo.empty()) {
                    String newline = System.getProperty("line.separator");
                    trackInfoTitle = error.getSongTitle().length() > 0 ? trackItem.title + newline + newline + error.getSongTitle() : trackItem.title;
                    shoutcast = getString(error.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline;
                    shoutcast += getString(R.string.metadata_current_listeners, error.currentListeners, error.uniqueListeners) + newline;
                    shoutcast += getString(R.string.metadata_peak_listeners, error.peakListeners) + newline;
                    shoutcast += getString(R.string.metadata_max_listeners, error.maxListeners) + newline;
                    shoutcast += getString(R.string.metadata_bitrate, error.bitrate);
                }
                else {
                    trackInfoTitle = trackItem.title;
                    shoutcast = "";
                }

                trackInfoShoutcast = shoutcast;
                // Artist, album and year are always blank in this dialog, so onPrepareDialog hides
                // their rows.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = trackItem.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);

                isNewBadHtml(trackItem.uri);
            } });
        }

        /**
         * Sets the mode on both the activity's and the service's playlist objects and stores its
         * name under "PLAYLIST_MODE"; commit writes synchronously. Menu calls pass a null message,
         * so they change the mode without a toast.
         */
        private void setPlaylistMode(ShuffleMode newMode, String toastMessage) {
            Playlist servicePlaylist;

            if(playlist != null) playlist.shuffleMode = newMode;
            if(audioService != null) servicePlaylist = audioService.getPlaylist();
            else servicePlaylist = null;
            if(servicePlaylist != null) servicePlaylist.shuffleMode = newMode;

            SharedPreferences settings = getAudioPreferences();
            if(settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if(editor != null) {
                    editor.putString("PLAYLIST_MODE", newMode.name());
                    editor.commit();
                }
            }

            if(toastMessage != null && toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }

        private void setRepeatMode(RepeatMode newMode, String toastMessage) {
            // Repeat goes through the service's setRepeatMode instead of setting the field on its
            // playlist, then onto the local playlist, and is stored under "REPEAT_MODE".
            if(audioService != null) audioService.setRepeatMode(newMode);
            if(playlist != null) playlist.repeatMode = newMode;

            SharedPreferences settings = getAudioPreferences();
            if(settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if(editor != null) {
                    editor.putString("REPEAT_MODE", newMode.name());
                    editor.commit();
                }
            }

            if(toastMessage != null && toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }

        private boolean isNewBadHtml(String url) {
            // A null URL counts as not new, so a live item without a URI goes straight to the
            // empty-info dialog.
            return url != null && ! url.equals(lastBadHtml);
        }

        private void showConfirmDialog(String theMessage, DialogInterface.OnClickListener theOKListener, DialogInterface.OnCancelListener theCancelListener) {
            android.support.v7.app.AlertDialog.Builder builder;

            builder = new android.support.v7.app.AlertDialog.Builder(this);
            // theOKListener is passed to both builder calls, so each caller's listener switches on
            // whichButton: BUTTON_POSITIVE proceeds, and any other button clears the pending
            // permission request like a cancel does.
            builder.setMessage(theMessage).a(theOKListener).
                b(theOKListener).setOnCancelListener(theCancelListener).
                create().show();
        }

        private void updatePlayPauseButtons(boolean isPlaying) {
            // Exactly one of play and pause is visible: pause only while playing this playlist,
            // play in every other case.
            boolean showingPlay = isPlaying == true && isPlayingThisPlaylist();

            if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
            if(playButton != null) {
                if(showingPlay == true) playButton.setVisibility(View.GONE);
                else playButton.setVisibility(View.VISIBLE);
            }

            if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
            if(pauseButton != null) {
                if(showingPlay == true) pauseButton.setVisibility(View.VISIBLE);
                else pauseButton.setVisibility(View.GONE);
            }
        }

        private void checkStoragePermissionAndSet(int soundType, int whichTrack) {
            // The request is recorded first, so the asynchronous paths (rationale dialog,
            // permission result) know which sound type and track to set.
            pendingPermissionType = soundType;
            pendingPermissionIndex = whichTrack;

            // Check if we have permission to write the sound file
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Should we request it?
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // When the system asks for a rationale, the request is made only after the
                    // user confirms; refusing or cancelling the dialog clears the pending request.
                    showConfirmDialog(getString(R.string.file_save_permission_request),
                                      new DialogInterface.OnClickListener() { public final void onClick(DialogInterface theDialog, int whichButton) {
                        switch(whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request permission.  This will either call
                                // Activity.onRequestPermissionResult() or
                                // re-create Activity
                                ActivityCompat.requestPermissions(Shoutcastradio_1614005895_b86dd4abe2.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingPermissionType);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    } }, new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface theDialog) {
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                    } });
                }
                else {
                    // Request permission.  This will either call
                    // Activity.onRequestPermissionResult() or re-create Activity
                    ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType);
                }
            }
            else {
                // We have permission, so set it immediately
                switch(pendingPermissionType) {
                    // With storage permission already granted, the sound is set right away and the
                    // pending request is cleared.
                    case 1:
                        setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                        break;
                    case 2:
                        setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 3:
                        setTrackAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                        break;
                }

                // Once we're done with it, clear these
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        }

        private void requestWriteSettingsPermission(int soundType, int whichTrack) {
            pendingPermissionType = soundType;
            pendingPermissionIndex = whichTrack;

            // Ask the user to allow writing system settings
            showConfirmDialog(getString(R.string.write_settings_permission_request),
                              new DialogInterface.OnClickListener() { public final void onClick(DialogInterface theDialog, int whichButton) {
                switch(whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the system write-settings screen for this package; its result
                        // comes back to onActivityResult with code 50.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                        break;
                }
            } }, new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface theDialog) {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            } });
        }

        private void applyThemeColor(int color) {
            // findViewById() maybe slightly expensive, so apply color changes only to those controls that
            // need it.
            if(color == -1) {
                // With -1, the colour is read from the toolbar theme attribute; if the theme
                // attribute is 0, primaryColor keeps its previous value.
                int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
                if(toolbarTheme != 0) primaryColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
            else primaryColor = color;
            // The secondary colour starts as the primary one and is derived from the toolbar theme
            // when there is one; only the primary colour is applied to the views below.
            secondaryColor = primaryColor;

            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if(toolbarTheme != 0) secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), primaryColor);

            ImageView playButton = (ImageView)findViewById(R.id.play);
            if(playButton != null) playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            ImageView pauseButton = (ImageView)findViewById(R.id.pause);
            if(pauseButton != null) pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            TextView titleView = (TextView)findViewById(R.id.track_title);
            if(titleView != null) titleView.setTextColor(primaryColor);
            TextView timeView = (TextView)findViewById(R.id.time_current);
            if(timeView != null) timeView.setTextColor(primaryColor);
            ImageView stopButton = (ImageView)findViewById(R.id.stop);
            if(stopButton != null) stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        private void setTimeText(String timeText) {
            // Looks the time view up lazily and only sets text once it is found; a missing view is
            // silently skipped.
            if(currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
            if(currentTimeView != null) currentTimeView.setText(timeText);
        }

        /**
         * Checks in order that external storage is mounted, a playlist exists, the index is valid,
         * the track is not a live stream, and for ringtones that the device has telephony; the
         * first failing check shows its toast. Otherwise SetRingtoneService gets the item, asset
         * folder and sound type.
         */
        private void setTrackAsSound(int whichTrack, int soundType) {
            if(isExternalStorageMounted()) {
                if(playlist != null) {
                    AudioItem item;
                    if(playlist.isValidIndex(whichTrack)) {
                        item = playlist.getItem(whichTrack);
                    }
                    else item = null;

                    if(item != null) {
                        if(item.type.isLiveStream()) Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        else if(!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
                    else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }

        private void setTrackTitle(String trackTitle) {
            // statusText is updated even when the title view cannot be found, so the text is still
            // saved and restored.
            statusText = trackTitle;
            if(trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
            if(trackTitleView != null) trackTitleView.setText(trackTitle);
        }

        private String getSoundTypeName(int soundType) {
            int resId;
            switch(soundType) {
                case RingtoneManager.TYPE_RINGTONE: resId = R.string.ringtone; break;
                case RingtoneManager.TYPE_NOTIFICATION: resId = R.string.notification_sound; break;
                case RingtoneManager.TYPE_ALARM: resId = R.string.alarm_sound; break;
                // Only the three RingtoneManager types are accepted; setTrackAsSound passes only
                // those.
                default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
            }

            return getString(resId);
        }

        private static String getAnalyticsEvent() {
            // Always "radio_event" for this activity.
            return ANALYTICS_NAME.toLowerCase() + "_event";
        }

        // Method for the ad to determine whether to be shown or not
        @Override
        protected final boolean shouldShowAds() {
            // Whether ads show is decided by the shared helper with the key "none".
            return appRater.isEnabled(this, "none");
        }

            @Override
            public final String[] getActivityClassNames() {
                return getResources().getStringArray(com.bravetia.rusv.russianbible.app2021.R.array.activity_000_classes);
            }

                @Override
                protected final void setContentLayout() {
                    setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.audio_main);
                }

        @Override
        public final void loadAds() {
            super.loadAds();

            // Load the content ad
            AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }

        private void expandPlaylist() {
            // Ask the playlist manager to expand and save the playlist
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.class);

            // The local builder's playlist is given to the manager through its static setter; the
            // local variable hides the field, so the activity's own playlist stays unchanged until
            // PLAYLIST_EXPANDED arrives.
            Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
            builder.assetFolder = "Shoutcastradio_1614005895_b86dd4abe2/radio_playlist_74";
            builder.source = Playlist.PlaylistSource.AUTOMATIC;
            builder.shuffleMode = getPlaylistMode();
            builder.repeatMode = RepeatMode.OFF;
            builder.ownerClassName = getClass().getName();
            Playlist playlist = builder.build();
            Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614005895_b86dd4abe2_track_files);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614005895_b86dd4abe2_track_titles);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614005895_b86dd4abe2_track_descriptions);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614005895_b86dd4abe2_track_types);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005895_b86dd4abe2_playlist.json");
            // The manager gets the resource array ids and file name, and is told to save after
            // expanding, so the expanded result is written without another SAVE request.
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The refresh progress runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops
            // it.
            startRefreshProgress();
        }

        private void refreshPlaylistView() {
            if(playlistView != null) {
                // Create custom adapter for holding tracks
                if(playlistView.getAdapter() == null) {
                    playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, com.bravetia.rusv.russianbible.app2021.R.layout.audio_list_row_shoutcastradio_1614005895_b86dd4abe2));
                }
                else {
                    PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
                    if(adapter != null) adapter.setPlaylist(playlist);
                }

                restoreListScroll();

                // Auto-play runs only if the service is stopped, or is paused on a different
                // playlist. Otherwise the request is dropped without playing.
                if(playlist != null && audioService != null) {
                    if(autoPlayTrack >= 0) {
                        boolean updateCurrent = playlist.isSameAs(audioService.getPlaylist());
                        // Example: with the service playing a different playlist, neither stopped
                        // nor paused, autoPlayTrack is still reset to -1, so that request is
                        // dropped.
                        if(audioService.isStopped() || (audioService.isPaused() && !updateCurrent)) {
                             playTrack(autoPlayTrack);
                        }

                        autoPlayTrack = -1;
                    }
                    else if(pendingAutoPlay) {
                        boolean updateCurrent = playlist.isSameAs(audioService.getPlaylist());
                        if(audioService.isStopped() || (audioService.isPaused() && !updateCurrent)) {
                            playTrack(0);
                        }
                    }
                    else return;
                    pendingAutoPlay = false;
                }
            }
        }

        /**
         * Gives the service the new playlist object. If the service's playlist differs from the
         * activity's, the new one must be the same playlist as the service's, or nothing happens.
         * The current track is carried over: the service's index if it still matches its current
         * item, otherwise the item's index or URI in the new list. The playback state is copied
         * before handing over.
         */
        private void updateServicePlaylist(Playlist newPlaylist) {
            if(audioService != null && newPlaylist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if(servicePlaylist != null) {
                    Playlist.ensureInitialized();
                    if(!servicePlaylist.isEqualTo(playlist)) {
                        // A different playlist from the service's stays untouched, and the service
                        // keeps its own.
                        if(!servicePlaylist.isSameAs(newPlaylist)) return;

                        // Keep the current track from the service's playlist
                        int currentIndex = servicePlaylist.getCurrentIndex();
                        if(currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if(currentItem != null) {
                                currentIndex = newPlaylist.indexOf(currentItem);
                                // Matching by URI is the second attempt, used when the item is not
                                // found as an equal object.
                                if(currentIndex == -1) currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                            else currentIndex = -1;
                        }

                        if(newPlaylist.isValidIndex(currentIndex)) newPlaylist.setCurrentIndex(currentIndex);
                    }

                    newPlaylist.playbackState = audioService.getPlaybackState();
                }

                audioService.setPlaylist(newPlaylist);
                audioService.playerType = 3;
            }
        }

        private SharedPreferences getAudioPreferences() {
            // Shuffle and repeat preferences live in this named file, separate from the
            // per-activity file that restoreListScroll and saveListState use.
            return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
        }

        private Playlist.ShuffleMode getPlaylistMode() {
            Playlist.ShuffleMode shuffleMode = null;

            if(shuffleMode == null) {
                // The mode comes from the activity's playlist, then the service's, and is
                // SEQUENTIAL when neither exists.
                if(playlist != null) shuffleMode = playlist.shuffleMode;
                else if(audioService != null) shuffleMode = audioService.getShuffleMode();
                else shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }

            return shuffleMode;
        }

        private void playTrack(int trackIndex) {
            // The cursor moves even when the service is absent, but playback needs both an adapter
            // item at that index and a service.
            if(playlist != null) playlist.setCurrentIndex(trackIndex);
            PlaylistAdapter adapter = ((PlaylistAdapter)playlistView.getAdapter());
            AudioItem newItem = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
            if(newItem != null && audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                startService(intent);

                // Clearing the title view makes updatePlaybackUi() refresh the title
                trackTitleView = null;

                // Bind to the service if we aren't connected yet
                if(!serviceBound) {
                    bindingService = true;
                    // The same play intent is used for the bind; once bound, onServiceConnected
                    // refreshes the UI.
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else updatePlaybackUi();
            }
        }

        private void restoreListScroll() {
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                // Missing preferences give index 0, so the first open shows the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                if(layoutManager != null) layoutManager.scrollToPosition(listIndex);
            }
        }

        private void saveListState() {
            if(layoutManager != null) {
                // The first fully visible row is stored, together with the playlist's playback
                // state name and current index.
                int currentTrack = layoutManager.findFirstCompletelyVisibleItemPosition();
                if(currentTrack == -1) currentTrack = 0; // RecyclerView.NO_POSITION

                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                if(prefs != null) {
                    SharedPreferences.Editor edit = prefs.edit();
                    if(edit != null) {
                        edit.putInt("listIndex", currentTrack);

                        if(playlist != null) {
                            edit.putString("playerState", playlist.playbackState.name());
                            edit.putInt("currentTrack", playlist.getCurrentIndex());
                        }
                        edit.commit();
                    }
                }
            }
        }

        private boolean isPlayingThisPlaylist() {
            // Requires the service to be connected and its playlist to be the same as the
            // activity's; the receivers and button handlers depend on this check.
            if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) return true;
            return false;
        }

        private boolean canWriteSettings() {
            boolean doHave = true;
            // Below API 23 writing system settings needs no runtime grant, so the answer is always
            // true there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) doHave = Settings.System.canWrite(this);
            return doHave;
        }

        private boolean hasTelephony() {
            // Return whether the device we're running on has GSM/CDMA phone capabilities.
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts
            // as no phone.
            return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        private static boolean isExternalStorageMounted() {
            // "mounted" is the value of Environment.MEDIA_MOUNTED, so only fully mounted storage
            // passes.
            return "mounted".equals(Environment.getExternalStorageState());
        }

        private void showToast(String message) {
            if(message != null && message.length() > 0) {
                if(toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if(toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }

        private void startRefreshProgress() {
            // Without the menu item yet, start the progress once it exists
            if(refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
                progressWhenReady = false;
            }
            else progressWhenReady = true;
        }

        private void stopRefreshProgress() {
            // Also clears the deferred flag, so a menu built later will not start progress.
            if(refreshMenuItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            progressWhenReady = false;
        }

        public class AudioCacheServiceReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context theContext, Intent theIntent) { }
        }

        public class AudioServiceReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context theContext, Intent theIntent) {
                // The action selects the handler; every broadcast is ignored unless the service is
                // playing this activity's playlist.
                String action = theIntent.getAction();

                // Ignore notifications if the Playlists don't match
                if(!isPlayingThisPlaylist()) return;

                if("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = theIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                    theIntent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant, since valueOf is given
                    // it directly.
                    switch(AudioService.PlaybackState.valueOf(stateName)) {
                        case Preparing:
                            if(audioService != null) setTrackTitle(audioService.getNowPlayingText());

                            // Update the buttons
                            updatePlayPauseButtons(true);

                            // Preparing shows the pause button, starts the blinker and resets the
                            // seek bar and time to zero until real positions arrive.
                            if(blinker != null && currentTimeView != null) {
                                blinker.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // Set the seek bar to its initial state
                            if(seekBar != null) seekBar.setProgress(0);
                            setTimeText("0:00");
                            break;

                        case Playing:
                            // Playing refreshes the whole control area, including the 1000 ms
                            // update chain.
                            updatePlaybackUi();

                            updatePlayPauseButtons(true);
                            if(blinker != null && currentTimeView != null) {
                                blinker.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Paused:
                            updatePlayPauseButtons(false);
                            if(blinker != null) blinker.stop();
                            break;

                        case Stopped:
                            // Clear the seekbar
                            if(seekBar == null) seekBar = ((SeekBar)findViewById(R.id.seekbar));
                            if(seekBar != null) seekBar.setProgress(0);

                            setTimeText("0:00");
                            updatePlayPauseButtons(false);

                            if(blinker != null && currentTimeView != null) {
                                blinker.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // Don't clear text elements if showing a status message
                            if(statusText != null && !statusText.equals(getString(R.string.no_track))) setTrackTitle("");
                            break;

                        default:
                            break;
                    }

                    // Every state change redraws the list, so per-row play markers follow the
                    // service.
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if(adapter != null) adapter.notifyDataSetChanged();
                }
                else if("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                    if(seekBar != null) {
                        // A missing position extra counts as 0 and shows "0:00".
                        int position = theIntent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        int position = theIntent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(position));
                    }
                }
                else if("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = theIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                    // An empty or missing title shows no_track. A non-empty title that arrives
                    // while the service is stopped is blanked unless the current status is already
                    // no_track.
                    if(title != null && title.length() != 0) {
                        // If the service returns a status message while
                        // stopped, make sure we store it so that we can
                        // clear it and show "No track" if it's not replaced
                        if(audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                    else title = getString(R.string.no_track);

                    setTrackTitle(title);
                }
                else if("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
                    // This gets broadcast right before the STATE_CHANGED, so
                    // just wait for that one
                }
                else if("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                    String error = theIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                    // Error messages from the service replace the track title; a null message
                    // changes nothing.
                    if(error != null) setTrackTitle(error);
                }
            }
        }

        public class SetRingtoneReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context theContext, Intent theIntent) {
                String action = theIntent.getAction();
                if("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                }
                else if("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
                }
            }
        }

        public class PlaylistManagerReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context theContext, Intent theIntent) {
                String action = theIntent.getAction();

                if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                    Playlist loadedList = null;
                    // Worked out before the field is replaced, so "same as playlist" refers to the
                    // list the activity showed before this load.
                    boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                    Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
                    Playlist.ShuffleMode oldShuffleMode = getPlaylistMode();

                    loadedList = Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.getCurrentPlaylist();
                    if(loadedList != null) {
                        playlist = loadedList;
                        // A loaded list always starts with repeat OFF and keeps the shuffle mode
                        // read before the replacement.
                        playlist.repeatMode = oldRepeatMode;
                        playlist.shuffleMode = oldShuffleMode;

                        updateServicePlaylist(playlist);

                        refreshPlaylistView();
                        // The loaded list is written back through the manager.
                        savePlaylist();

                        if(updateService) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 3;
                        }

                        updatePlaybackUi();

                        if(audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) if(blinker != null) blinker.stop();
                    }
                }
                else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    // Without a usable saved list, a fresh expand is started.
                    expandPlaylist();
                }
                else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    Playlist loadedList = null;
                    boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                    Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
                    Playlist.ShuffleMode oldShuffleMode = getPlaylistMode();

                    loadedList = Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.getCurrentPlaylist();
                    if(loadedList != null) {
                        playlist = loadedList;
                        playlist.repeatMode = oldRepeatMode;
                        playlist.shuffleMode = oldShuffleMode;

                        updateServicePlaylist(playlist);

                        refreshPlaylistView();

                        if(updateService) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 3;
                        }
                    }

                    // The expand request is finished, so the progress stops whether or not a
                    // playlist came back.
                    stopRefreshProgress();
                }
                else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                }
                else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = theIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                    if(status != null) {
                        // The STATUS extra must name a PlaylistStatus constant; only
                        // ERROR_EXPANDING changes anything, by stopping the refresh progress.
                        PlaylistStatus statusCode = PlaylistStatus.valueOf(status);
                        switch(statusCode) {
                            case ERROR_EXPANDING:
                                stopRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Runs on a background thread and reconciles each playlist row's cache state with the
         * files on disk and with what the service is playing; the activity field must be set
         * before execute, since every read goes through it.
         */
        final class CacheRefreshTask extends AsyncTask {
            Shoutcastradio_1614005895_b86dd4abe2 activity;

            @Override
            protected final Object doInBackground(Object[] theUrls) {
                AudioItem currentTrack;
                int index;
                int trackCount;
                boolean hasChanged = false;

                // Both a playlist and a bound cache service are required; the rows are read from
                // the activity's live playlist while the loop runs.
                if(activity.playlist != null && activity.audioCacheService != null) {
                    boolean streamCacheEnabled = CacheSettings.isCacheEnabled();
                    boolean autoCacheEnabled = CacheSettings.isAutoDownloadEnabled();
                    if(activity.audioService != null) {
                        boolean sameAsCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                        // When the service plays a different playlist, AudioItem.empty() is
                        // compared with each row instead of the service's current item.
                        if(sameAsCurrent) currentTrack = activity.audioService.getCurrentItem();
                        else currentTrack = AudioItem.empty();

                        trackCount = activity.playlist.size();
                        for(index=0; index<trackCount && ! isCancelled(); index++) {
                            AudioItem rowItem = activity.playlist.getItem(index);
                            if(rowItem != null) {
                                String url = rowItem.uri;
                                boolean hasState = activity.audioCacheService.contains(url);
                                boolean sameAsPlaying = rowItem.isSameAs(currentTrack);

                                if(hasState) {
                                    CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                    // A row flagged as downloaded keeps the flag only if stream
                                    // caching is on and its file exists; with caching off,
                                    // isCached is false, so every flag is cleared.
                                    if(cacheItem.downloaded) {
                                        // If the file isn't cached anymore, clear its state
                                        boolean isCached = streamCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                        if(!isCached) {
                                            // The file is pinned but not cached, so forget the state
                                            activity.audioCacheService.setDownloaded(url, false);
                                            hasChanged = true;
                                        }
                                    }
                                    else if(cacheItem.state == CacheState.DOWNLOADED) {
                                        // If the file isn't cached anymore, clear its state
                                        boolean isCached = streamCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                        if(isCached) {
                                            // The file is downloaded and cached, so make sure its state is updated
                                            activity.audioCacheService.setDownloaded(url, true);
                                        }
                                        else activity.audioCacheService.setState(url, CacheState.NONE);
                                        hasChanged = true;
                                    }

                                    CacheState state = cacheItem.state;
                                    // With auto-download on, a QUEUED downloadable, non-live row
                                    // is submitted again so it actually downloads.
                                    if(autoCacheEnabled && state == CacheState.QUEUED) {
                                        // Make sure the file is queued for download
                                        // if it should be
                                        if(rowItem.isDownloadable() && ! rowItem.type.isLiveStream()) {
                                            activity.audioCacheService.download(rowItem.uri);
                                        }
                                    }
                                    else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameAsCurrent || !sameAsPlaying)) {
                                        activity.audioCacheService.setState(url, CacheState.STOPPED);
                                        hasChanged = true;
                                    }
                                }

                                // The row the service is playing gets STREAMING or PLAYING while
                                // playing and PAUSED while paused; other service states leave it
                                // alone.
                                if(sameAsCurrent == true && sameAsPlaying == true) {
                                    if(activity.audioService.isPlaying()) {
                                        hasChanged = true;
                                        if(activity.audioService.isStreaming()) activity.audioCacheService.setState(url, CacheState.STREAMING);
                                        else activity.audioCacheService.setState(url, CacheState.PLAYING);
                                    }
                                    else if(activity.audioService.isPaused()) {
                                        hasChanged = true;
                                        activity.audioCacheService.setState(url, CacheState.PAUSED);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Without the audio service, only refresh the cached states
                        trackCount = activity.playlist.size();
                        // Without the service, only the downloaded and DOWNLOADED checks run; play
                        // states are left as they are.
                        for(index=0; index<trackCount && ! isCancelled(); index++) {
                            AudioItem rowItem = activity.playlist.getItem(index);
                            if(rowItem != null) {
                                String url = rowItem.uri;
                                boolean hasState = activity.audioCacheService.contains(url);

                                if(hasState) {
                                    CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                    if(cacheItem.downloaded) {
                                        // If the file isn't cached anymore, clear its state
                                        boolean isCached = streamCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                        if(!isCached) {
                                            // The file is pinned but not cached, so forget the state
                                            activity.audioCacheService.setDownloaded(url, false);
                                            hasChanged = true;
                                        }
                                    }
                                    else if(cacheItem.state == CacheState.DOWNLOADED) {
                                        // If the file isn't cached anymore, clear its state
                                        boolean isCached = streamCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                        if(isCached) {
                                            // The file is downloaded and cached, so make sure its state is updated
                                            activity.audioCacheService.setDownloaded(url, true);
                                        }
                                        else activity.audioCacheService.setState(url, CacheState.NONE);
                                        hasChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else if(activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }

                // The result says whether any row changed; the loop stops early once the task is
                // cancelled.
                return Boolean.valueOf(hasChanged);
            }

            @Override
            protected final void onCancelled() { }

            @Override
            protected final void onPostExecute(Object theResult) {
                boolean hasChanged = ((Boolean)theResult).booleanValue();

                // The list is redrawn only if something changed and the task was not cancelled.
                if(!isCancelled() && hasChanged == true) {
                    if(activity.playlistView != null) {
                        RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                        if(adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    /**
     * Assigned in the instance initializer; it reposts itself to the seek bar or time view every
     * 1000 ms while playing.
     */
    private Runnable progressUpdater;
    /**
     * Text shown by dialog 2. showTrackInfoDialog sets these, onPrepareDialog reads them, and they
     * are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, saved only while it shows and applied after its text is
     * laid out.
     */
    int trackInfoScrollY;
    /**
     * Non-null while an info fetch is pending. It is saved as a Parcelable, and onCreate treats a
     * restored value as an open info request.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running info fetch; the progress dialog's cancel and onDestroy cancel it, and
     * showTrackInfoDialog clears it when the fetch reports back.
     */
    TrackInfoTask trackInfoTask;
}
