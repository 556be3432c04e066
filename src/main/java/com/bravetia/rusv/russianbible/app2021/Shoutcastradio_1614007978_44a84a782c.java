/*
 * Shows a radio playlist in a RecyclerView and drives a separately bound audio service by sending
 * it play, pause, stop, previous and next intents, then mirrors the service's state back into the
 * controls through local broadcasts. The playlist is built at once from resource arrays, or, when
 * it is expandable, it comes from a playlist-manager service that loads, expands and saves a JSON
 * file and answers by broadcast. Each playlist that arrives is handed to the audio service through
 * syncServicePlaylist so both sides can share one instance. Binding and receiver registration
 * happen in onStart and are undone in onStop, so any code that needs the service must handle
 * audioService being null. Ringtone, notification and alarm actions go through a write-settings
 * step and then a storage-permission step, with the request kept in pendingPermissionType and
 * pendingPermissionTrack. Track details are fetched by background tasks and shown through two
 * managed dialogs whose contents are kept across recreation.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;

/**
 * The activity registers itself three times over: as the click listener for the control buttons,
 * and as the track-click and track-menu listener that PlaylistAdapter receives in
 * updatePlaylistView. Every callback therefore runs on this instance and reads the same playlist
 * and audioService fields.
 */
public class Shoutcastradio_1614007978_44a84a782c extends com.bravetia.rusv.russianbible.app2021.AndromoActivity implements android.view.View.OnClickListener, com.bravetia.rusv.russianbible.app2021.PlaylistAdapter.TrackClickListener, com.bravetia.rusv.russianbible.app2021.PlaylistAdapter.TrackMenuListener {

    /**
     * Values 11 to 19 are matched as menu group ids in onContextItemSelected. The menu item id
     * then carries the track index, so each group value selects an action and the item id selects
     * the track it applies to.
     */
    private static final int DOWNLOAD_AND_PLAY_ACTION = 11;
    private static final int DOWNLOAD_ACTION = 12;
    private static final int CANCEL_DOWNLOAD_ACTION = 13;
    private static final int PLAY_ACTION = 14;
    private static final int PLAY_TRACK_ACTION = 15;
    private static final int PAUSE_ACTION = 16;
    private static final int STOP_ACTION = 17;
    private static final int REMOVE_ACTION = 18;
    private static final int DELETE_ACTION = 19;
    /**
     * The values 1 to 4 and 6 are the group ids that onCreateTrackContextMenu adds. They share
     * numbers with the permission codes below without clashing, because a group id is read only
     * through getGroupId and a permission code only as a request code.
     */
    private static final int TRACK_INFO_ACTION = 6;
    private static final int RINGTONE_ACTION = 1;
    private static final int NOTIFICATION_ACTION = 2;
    private static final int ALARM_ACTION = 3;
    private static final int SHARE_ACTION = 4;
    /**
     * Request code for the system write-settings screen. onActivityResult matches it to continue
     * the ringtone flow after the user comes back.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Each code has two jobs. It is the request code handed to requestPermissions and matched in
     * onRequestPermissionsResult, and it is also the switch value that requestRingtonePermission
     * maps to a RingtoneManager type.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE = 1;
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION = 2;
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM = 3;
    /**
     * Keys in the shared-preferences file named by AUDIO_PREFS_NAME. setPlaylistMode and
     * setRepeatMode write the enum's name() under them and commit synchronously.
     */
    private static final String PLAYLIST_MODE_PREFS_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_PREFS_KEY = "REPEAT_MODE";
    private static final String AUDIO_PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.AudioActivity";
    /**
     * Ids for the managed dialogs. showDialog creates a dialog once through onCreateDialog, and
     * onPrepareDialog runs again before each show until removeDialog drops it.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    /**
     * Index into TrackLabels, used for the fallback "listening to" share text. The value -1 means
     * none has been chosen yet, and onCreate replaces it with TrackLabels.getDefaultIndex.
     */
    int listeningIndex = -1;
    private int accentColor;
    /**
     * The pending permission pair is always set together by requestRingtonePermission or
     * requestWriteSettingsPermission and reset together to -1. The value -1 in either field means
     * nothing is waiting.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    private com.bravetia.rusv.russianbible.app2021.PlaylistLoader actionHelper;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private android.widget.SeekBar seekBar;
    private android.widget.TextView currentTimeView;
    private android.widget.ImageButton playButton;
    private android.widget.ImageButton pauseButton;
    private android.widget.ImageButton stopButton;
    private android.widget.TextView trackTitleView;
    /**
     * Only a starting value; onStart overwrites it from PodcastPreferences each time the activity
     * becomes visible.
     */
    private com.bravetia.rusv.russianbible.app2021.PlayerType playerType = com.bravetia.rusv.russianbible.app2021.PlayerType.STREAM;
    /**
     * One Toast is created lazily and reused, so a new message replaces the text of a toast that
     * is still showing instead of stacking a second one.
     */
    private android.widget.Toast toast = null;
    private boolean retainingConfig;
    private com.bravetia.rusv.russianbible.app2021.AudioCacheService cacheService;
    private static boolean isDefaultEnabled = true;
    /**
     * Starting value only; applyThemeColors, called at the end of onCreate and from
     * applyToolbarColors, replaces both colours before the controls are tinted.
     */
    private int themeColor = -536870913;
    private int themeColorSecondary = -536870913;
    /**
     * serviceBound turns true only in onServiceConnected. bindRequested covers the gap between
     * calling bindService and the connection arriving, so onStart does not bind a second time.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Created with the no-argument constructor while the activity is being built, so it posts to
     * the main thread. Background-task callbacks use it to touch dialogs and views.
     */
    private final android.os.Handler handler = new android.os.Handler();
    /**
     * These flags decide which context-menu entries onCreateTrackContextMenu adds.
     * onContextItemSelected checks them again before acting on a chosen entry.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean contextShareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Flips on every blink tick. It starts false, so the first tick leaves the time view visible
     * and the second one hides it.
     */
    private boolean blinkVisible = false;
    private int lastRotation = -1;
    /**
     * Track index taken from the launch intent's "AutoPlayTrack" extra. It is consumed once,
     * either in onServiceConnected or in updatePlaylistView, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    private com.bravetia.rusv.russianbible.app2021.Playlist playlist;
    private com.bravetia.rusv.russianbible.app2021.AudioService audioService;
    private boolean cacheBound;
    protected android.support.v7.widget.RecyclerView recyclerView;
    protected android.support.v7.widget.LinearLayoutManager layoutManager;
    private String statusText;
    private android.view.MenuItem refreshMenuItem;
    private boolean progressRunning;
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once the service and playlist are both available. Every place
     * that checks it clears it again, and onCreate resets it to false.
     */
    private boolean playFirstPending;
    /**
     * The track-info fields hold what the info dialog displays. onSaveInstanceState stores them
     * and onCreate restores them, so an open dialog comes back with the same text and scroll
     * offset after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Compared against an item uri in isNewHtml. It is volatile because background-task callbacks
     * may touch it off the main thread, and it is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * The fetch currently running, if any. Cancelling the progress dialog or destroying the
     * activity cancels it, and showTrackInfo clears it when results arrive.
     */
    com.bravetia.rusv.russianbible.app2021.TrackInfoTask trackInfoTask;
    /**
     * The item whose details are being fetched. onSaveInstanceState parcels it, and onCreate then
     * loads the playlist with a max age of 0 instead of one day.
     */
    com.bravetia.rusv.russianbible.app2021.AudioItem pendingTrackItem;
    private android.view.View trackInfoView;
    private static AndromoActivity.AdHelper appPolicy = new AndromoActivity.AdHelper();
    private CacheRefreshTask cacheTask;
    /**
     * Connection to the audio service. On connect it settles which playlist instance the activity
     * and the service share, then starts any pending auto-play.
     */
    private android.content.ServiceConnection audioConnection = new android.content.ServiceConnection() {
        @Override
        public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
            // Takes the service object out of the binder's serviceReference. If that yields null,
            // the null checks below skip all service work, but serviceBound is still set to true.
            audioService = (com.bravetia.rusv.russianbible.app2021.AudioService)
                    ((com.bravetia.rusv.russianbible.app2021.ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // Refreshes the controls first, so the title, time and play/pause state match the
            // service before any playlist swap or auto-play starts.
            updatePlaybackUi();

            // A service that is paused on this playlist gets its blinking time display started
            // again, since the blink is only started by a Paused broadcast or here.
            if (audioService != null && isPlayingPlaylist()) {
                if (audioService.getPlaybackState() == com.bravetia.rusv.russianbible.app2021.AudioService.PlaybackState.Paused) {
                    if (blinkTask != null) {
                        blinkTask.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                com.bravetia.rusv.russianbible.app2021.Playlist servicePlaylist = audioService.getPlaylist();

                // A service with no playlist, or an empty one, simply adopts this activity's
                // playlist, with auto-play turned off so nothing starts by itself.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // When both sides hold the same playlist, the activity switches to the
                    // service's instance and repoints the adapter. After that, the current index
                    // and playback state the service changes are what the list shows.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        com.bravetia.rusv.russianbible.app2021.PlaylistAdapter adapter =
                                (com.bravetia.rusv.russianbible.app2021.PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit auto-play track wins over playFirstPending. Both are cleared and the
                // method returns, so only one track is started per connection.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstPending = false;
                    return;
                }

                if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                    return;
                }

            }
        }

        @Override
        public final void onServiceDisconnected(android.content.ComponentName name) {
            // Only the flag is cleared; the audioService field keeps its old reference until
            // onDestroy sets it to null.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service. Once connected it gives the service a current name and
     * merges in this screen's own cache file, so download state from both sources is loaded
     * together.
     */
    private android.content.ServiceConnection cacheConnection = new android.content.ServiceConnection() {
        @Override
        public final void onServiceConnected(android.content.ComponentName name,
                                             android.os.IBinder service) {
            cacheService = (com.bravetia.rusv.russianbible.app2021.AudioCacheService)
                    ((com.bravetia.rusv.russianbible.app2021.ServiceBinder) service).serviceReference.get();
            cacheBound = true;

            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614007978_44a84a782c_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(android.content.ComponentName componentName) {
            // actionHelper is dropped together with the cache binding.
            cacheBound = false;
            actionHelper = null;
        }
    };
    /**
     * Called on each timer tick; it alternates the current-time view between visible and invisible
     * so a paused position flashes. The Paused broadcast starts it, and Preparing, Playing and
     * Stopped stop it and force the view visible again.
     */
    private com.bravetia.rusv.russianbible.app2021.BlinkTimer blinkTask = new com.bravetia.rusv.russianbible.app2021.BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(android.view.View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(android.view.View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Updates the seek bar and time text from the service, then queues itself again one second
     * later for as long as the service reports playing. A position of -1 means there is none, and
     * the text then shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);

                        String time = com.bravetia.rusv.russianbible.app2021.TimeFormatter.format(position);
                        setTimeText(time);
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The loop posts itself on the seek bar when one is cached, and on the
                        // time view otherwise. Once playback stops, no new run is posted and the
                        // loop ends by itself.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getCurrentPosition();

                    if (position != -1) {
                        String time = com.bravetia.rusv.russianbible.app2021.TimeFormatter.format(position);
                        setTimeText(time);
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Brings the title, time and play/pause buttons in line with the service, but only when the
     * service is playing this activity's playlist; for any other playlist the controls are left as
     * they are.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when no title view is cached yet. playTrack and onStop
                // set trackTitleView to null, so the next call here looks the view up again and
                // refreshes its text.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                setTimeText(position != -1 ? com.bravetia.rusv.russianbible.app2021.TimeFormatter.format(position) : "0:00");

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removes any queued run before posting, so calling this repeatedly does not
                    // start several one-second loops at once.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Static entry point that callbacks outside this class use to reach the private showTrackInfo
     * with a fetched result.
     */
    static void showStreamInfo(Shoutcastradio_1614007978_44a84a782c activity,
            com.bravetia.rusv.russianbible.app2021.AudioItem item,
            com.bravetia.rusv.russianbible.app2021.ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * The playlist is passed through the manager's static setCurrentPlaylist and not through the
     * intent. It is set before startService so it is in place when the SAVE intent is handled, and
     * the file name matches the one loadPlaylist reads.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.action.SAVE",
                null, this, com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007978_44a84a782c_playlist.json");
        com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds share text from an item: the title, an optional parenthesised list of artist, album
     * and year joined by ", ", and the uri when it is shareable. For example, title T, artist A,
     * no album and year Y give "T (A, Y)". With no title it falls back to the bare uri, and with a
     * null item to an empty label, and the listening_to string always wraps the result.
     */
    private String formatTrackLabel(com.bravetia.rusv.russianbible.app2021.AudioItem item) {
        String label = "";

        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                label = item.title;

                boolean hasArtist = item.artist != null && item.artist.length() > 0;
                boolean hasAlbum = item.album != null && item.album.length() > 0;
                boolean hasYear = item.year != null && item.year.length() > 0;

                // Only the fields that are present get in, each one after the first preceded by ",
                // ", so a lone year gives "(Y)" with no stray commas.
                if (hasArtist || hasAlbum || hasYear) {
                    label += " (";

                    if (hasArtist) {
                        label += item.artist;

                        if (hasAlbum) {
                            label += ", " + item.album;
                        }

                        if (hasYear) {
                            label += ", " + item.year;
                        }
                    } else if (hasAlbum) {
                        label += item.album;

                        if (hasYear) {
                            label += ", " + item.year;
                        }
                    } else if (hasYear) {
                        label += item.year;
                    }

                    label += ")";
                }

                // The shareable uri is added after a space, and only in the branch where there is
                // a title.
                if (item.hasShareableUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                label = item.uri;
            }

        }

        return getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to, label);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAge is in milliseconds:
     * onCreate passes 0 while track info is being shown or fetched, and 86400000 (one day)
     * otherwise. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.action.LOAD",
                null, this, com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007978_44a84a782c_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called when a background fetch finishes. It clears the task fields at once, then posts the
     * dialog work to the main thread: the progress dialog is removed, the info fields are filled
     * and the track-info dialog is shown.
     */
    private void showTrackInfo(final com.bravetia.rusv.russianbible.app2021.AudioItem item, final com.bravetia.rusv.russianbible.app2021.ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(PROGRESS_DIALOG);

                    // Stream info is compared by reference with ShoutcastInfo.empty(), which
                    // onPrepareDialog passes when it does not start a fetch. In that case only the
                    // item title is shown and the stream section stays empty.
                    if (info == null || info == com.bravetia.rusv.russianbible.app2021.ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String title = item.title;
                        String shoutcastTitle = info.getSongTitle();

                        String lineSeparator = System.getProperty("line.separator");

                        // A song title from the stream goes below the item title after a blank
                        // line, for example "Station" then an empty line then "Song".
                        if (shoutcastTitle.length() > 0) {
                            title += lineSeparator + lineSeparator + shoutcastTitle;
                        }
                        trackInfoTitle = title;

                        String status;
                        // Any non-zero streamStatus counts as online. The section then lists the
                        // status, current and unique listeners, the peak, the maximum and the
                        // bitrate, one per line.
                        if (info.streamStatus != 0) {
                            status = getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_status_online);
                        } else {
                            status = getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_status_offline);
                        }

                        trackInfoShoutcast =
                                status
                                        + lineSeparator
                                        + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                                        + lineSeparator
                                        + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_peak_listeners, info.peakListeners)
                                        + lineSeparator
                                        + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_max_listeners, info.maxListeners)
                                        + lineSeparator
                                        + getString(com.bravetia.rusv.russianbible.app2021.R.string.metadata_bitrate, info.bitrate);
                    }

                    // Artist, album and year are emptied so onPrepareDialog hides those sections;
                    // this view only ever fills the title, stream and description sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // The scroll offset is reset so a new dialog opens at the top; onPrepareDialog
                    // applies it after layout.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);

                    String html = item.uri;
                    isNewHtml(html);
                }
            });
        }
    }

    /**
     * Builds a yes/no dialog around the question. Callers pass one listener that switches on the
     * which argument and a cancel listener that clears the same pending state, so every way of
     * closing the dialog is handled.
     */
    private void showConfirmDialog(String question, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(question)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is shown. Pause appears only when playing is true and the
     * service holds this playlist, so playback of another playlist shows the play button. Both
     * buttons are looked up lazily because they come from the inflated ViewStub.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showActive = false;

        if (playing && isPlayingPlaylist()) {
            showActive = true;
        }

        if (playButton == null) {
            playButton = (android.widget.ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        }
        if (playButton != null) {
            if (showActive) {
                playButton.setVisibility(android.view.View.GONE);
            } else {
                playButton.setVisibility(android.view.View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (android.widget.ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        }
        if (pauseButton != null) {
            if (showActive) {
                pauseButton.setVisibility(android.view.View.VISIBLE);
            } else {
                pauseButton.setVisibility(android.view.View.GONE);
            }
        }

    }

    /**
     * Returns true only for a non-null string that differs from lastBadHtml, so a null uri returns
     * false. In onPrepareDialog a false result makes a live stream skip its fetch and show empty
     * info.
     */
    private boolean isNewHtml(String html) {
        boolean hasHtml = false;
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                hasHtml = true;
            }
        }
        return hasHtml;
    }

    /**
     * A null or empty message shows nothing at all; otherwise the shared toast gets the new text
     * and is shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = android.widget.Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The gate for most UI reactions: the service must be present, this activity must have a
     * playlist, and that playlist must match the service's by isSameAs.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Returns false only when a telephony manager exists and reports PHONE_TYPE_NONE. A null
     * manager counts as having telephony.
     */
    private boolean hasTelephony() {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
        boolean has = true;
        if (tm != null && tm.getPhoneType() == android.telephony.TelephonyManager.PHONE_TYPE_NONE) {
            has = false;
        }
        return has;
    }

    private static boolean isExternalStorageMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * If the refresh menu item exists, its action view is expanded now. If the menu has not been
     * built yet, progressRunning stays true so that onCreateOptionsMenu expands it later, and
     * onSaveInstanceState keeps that across recreation.
     */
    private void showRefreshAction() {
        boolean showProgress = true;

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            showProgress = false;
        }

        progressRunning = showProgress;
    }

    /**
     * Collapses the refresh action if it exists, and always clears progressRunning so a menu
     * rebuilt later does not start the spinner again.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * Negative positions are ignored. Any other position goes to playTrack, which returns early
     * when the adapter has no item at that index.
     */
    @Override
    public void onTrackClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventPrefix();
        getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614007978_44a84a782c_activity_title);
    }

    /**
     * An accent of -1 leaves the controls' background alone. The toolbar colour is passed on as
     * given, and applyThemeColors reads -1 as "take the colour from the theme".
     */
    @Override
    protected void applyToolbarColors(int accentColor, int toolbarColor) {
        if (accentColor != -1) {
            this.accentColor = accentColor;

            android.widget.LinearLayout controls = (android.widget.LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.accentColor);
            }
        }

        applyThemeColors(toolbarColor);
    }

    /**
     * Each entry uses the action as its group id and the track position as its item id;
     * onContextItemSelected decodes both. Without an item the header falls back to a generic title
     * and the track-info entry is left out. The ringtone entry also needs telephony.
     */
    @Override
    public void onCreateTrackContextMenu(android.view.ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            com.bravetia.rusv.russianbible.app2021.AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(TRACK_INFO_ACTION, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RINGTONE_ACTION, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_ACTION, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_ACTION, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_alarm_sound);
            }
            if (contextShareEnabled) {
                menu.add(SHARE_ACTION, position, 0, com.bravetia.rusv.russianbible.app2021.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(com.bravetia.rusv.russianbible.app2021.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeName() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614007978_44a84a782c_activity_title);
    }

    @Override
    protected boolean shouldShowAds() {
        // Whether ads show is decided by the shared static AdHelper for this activity.
        return appPolicy.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.audio_main);
    }

    /**
     * Loads a banner into contentAdLayout after the base class has done its own ad loading.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        android.widget.LinearLayout adLayout = (android.widget.LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout);
        com.bravetia.rusv.russianbible.app2021.AdLoader.loadBannerAd(this, adLayout);
    }

    /**
     * Continues after the user returns from the system write-settings screen. If writing is now
     * allowed and a request is pending, the flow moves on to the storage-permission step;
     * otherwise the pending pair is cleared. Every result still reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1  && pendingPermissionTrack != -1) {
                    requestRingtonePermission(pendingPermissionType, pendingPermissionTrack);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop need the bound service, while previous and
     * next either move the service or, when the service is not on this playlist, only move the
     * list's current index. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back
     * to OFF.
     */
    @Override
    public void onClick(android.view.View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == com.bravetia.rusv.russianbible.app2021.R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over before the play intent is built, so play starts
                    // on this list even if the service was holding another one.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    android.content.Intent playIntent = new android.content.Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    // Without a playlist the service is asked for index 0. Otherwise it resumes at
                    // the playlist's current index.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getEventPrefix();
                    getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614007978_44a84a782c_activity_title);
                }
            } else if (viewId == com.bravetia.rusv.russianbible.app2021.R.id.pause) {
                if (audioService != null) {
                    android.content.Intent pauseIntent = new android.content.Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == com.bravetia.rusv.russianbible.app2021.R.id.stop) {
                if (audioService != null) {
                    android.content.Intent stopIntent = new android.content.Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == com.bravetia.rusv.russianbible.app2021.R.id.prev) {
                // When the service is on this playlist it moves to the previous track itself.
                // Otherwise only the local current index changes and the list is redrawn, and
                // nothing starts playing.
                if (isPlayingPlaylist()) {
                    android.content.Intent prevIntent = new android.content.Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    android.widget.Toast.makeText(this,
                            com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
                }
            } else if (viewId == com.bravetia.rusv.russianbible.app2021.R.id.next) {
                if (isPlayingPlaylist()) {
                    android.content.Intent nextIntent = new android.content.Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(com.bravetia.rusv.russianbible.app2021.Playlist.AdvanceReason.MANUAL);

                    android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    android.widget.Toast.makeText(this,
                            com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
                }
            } else if (viewId == com.bravetia.rusv.russianbible.app2021.R.id.indicator_shuffle) {
                com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode mode = getPlaylistMode();
                if (mode == com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(
                            com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode.SHUFFLE,
                            getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode.SEQUENTIAL,
                            getString(com.bravetia.rusv.russianbible.app2021.R.string.audio_shuffle_is_off));
                }
            } else if (viewId == com.bravetia.rusv.russianbible.app2021.R.id.indicator_repeat) {
                // With no playlist the mode counts as OFF, so the first press always selects
                // ONE_TRACK.
                com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.ONE_TRACK, getString(com.bravetia.rusv.russianbible.app2021.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.ALL_TRACKS, getString(com.bravetia.rusv.russianbible.app2021.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.OFF, getString(com.bravetia.rusv.russianbible.app2021.R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Runs the action chosen from a track's context menu. getItemId gives the track index (-1
     * passes the item to super) and getGroupId gives the action. Any group not listed falls
     * through to super as well.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();

        if (index != -1) {
            handled = true;
            int menuId = item.getGroupId();
            switch (menuId) {
                case TRACK_INFO_ACTION: {
                    if (playlist != null) {
                        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // The item is stored before showDialog, because onPrepareDialog for
                            // the progress dialog reads pendingTrackItem to decide which fetch to
                            // start.
                            pendingTrackItem = audioItem;
                            showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;
                }
                case RINGTONE_ACTION: {
                    if (ringtoneEnabled) {
                        // From Android M on, the app must first be allowed to write system
                        // settings. Without that permission the write-settings prompt runs first
                        // and onActivityResult resumes the chain. Next comes the storage
                        // permission, and only then setAsRingtone.
                        if (canWriteSettings()) {
                            requestRingtonePermission(WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE, index);
                        } else {
                            requestWriteSettingsPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE, index);
                        }
                    }
                    break;
                }
                case NOTIFICATION_ACTION: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION, index);
                        } else {
                            requestWriteSettingsPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION, index);
                        }
                    }
                    break;
                }
                case ALARM_ACTION: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM, index);
                        } else {
                            requestWriteSettingsPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM, index);
                        }
                    }
                    break;
                }
                case SHARE_ACTION: {
                    if (contextShareEnabled) {
                        android.content.Intent shareIntent = null;
                        if (playlist != null) {
                            com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String message = "";
                                // The share text comes from formatTrackLabel. The TrackLabels
                                // fallback is used only when that text comes back empty.
                                message = formatTrackLabel(audioItem);
                                if (message.length() == 0) {
                                    message = getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to,
                                            com.bravetia.rusv.russianbible.app2021.TrackLabels.getLabel(this, listeningIndex));
                                }
                                shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            } else {
                                android.widget.Toast.makeText(this,
                                        com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item,
                                        android.widget.Toast.LENGTH_LONG).show();
                            }
                        } else {
                            android.widget.Toast.makeText(this,
                                    com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist,
                                    android.widget.Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                // Download-then-play builds the play intent ahead of time and wraps it in a
                // PendingIntent that the cache side fires when the download is done. Live streams
                // and items that cannot be downloaded are skipped without a message.
                case DOWNLOAD_AND_PLAY_ACTION: {
                    if (playlist != null) {
                        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.type.isLiveStream()) {
                            // Every PendingIntent gets a new request code from IdGenerator.
                            // Android reuses an existing PendingIntent when the request code and
                            // intent match even if the extras differ, so fresh codes keep one
                            // track's pending play apart from another's.
                            int requestCode = com.bravetia.rusv.russianbible.app2021.IdGenerator.next();
                            com.bravetia.rusv.russianbible.app2021.Playlist currentPlaylist = playlist;
                            String title = audioItem.title;

                            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
                                    null, this, com.bravetia.rusv.russianbible.app2021.AudioService.class);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                    com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                            }
                            // A second PendingIntent carries a playlist LOAD intent for the same
                            // JSON file, so the play side can reload this playlist by itself.
                            Intent loadIntent = com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1614007978_44a84a782c_playlist.json");
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, com.bravetia.rusv.russianbible.app2021.IdGenerator.next(), loadIntent, 0));

                            PendingIntent resultIntent = PendingIntent.getService(this,
                                    requestCode, playIntent, 0);

                            if (resultIntent != null) {
                                // A bound cache service is called directly. Otherwise a DOWNLOAD
                                // intent with autoplay and the pending play intent starts the
                                // service.
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.uri, false, true, resultIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), com.bravetia.rusv.russianbible.app2021.AudioCacheService.class);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", resultIntent);
                                    startService(downloadIntent);
                                }
                                getEventPrefix();
                                getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614007978_44a84a782c_activity_title);
                            } else {
                                android.widget.Toast.makeText(this,
                                        com.bravetia.rusv.russianbible.app2021.R.string.error_unable_to_start_audio_service,
                                        android.widget.Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case DOWNLOAD_ACTION: {
                    if (playlist != null) {
                        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.type.isLiveStream()) {
                            // Plain download without autoplay; like download-and-play, it goes
                            // through an intent when the cache service is not bound.
                            if (cacheService == null) {
                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), com.bravetia.rusv.russianbible.app2021.AudioCacheService.class);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                cacheService.download(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                case CANCEL_DOWNLOAD_ACTION: {
                    // Cancelling needs the bound cache service. Without it the selection does
                    // nothing, although it still counts as handled.
                    if (playlist != null && cacheService != null) {
                        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                case PLAY_ACTION:
                case PLAY_TRACK_ACTION: {
                    playTrack(index);
                    getEventPrefix();
                    getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614007978_44a84a782c_activity_title);
                    break;
                }
                // Pausing applies only when the chosen row is the current track of the playlist
                // the service holds. For any other row no intent is sent.
                case PAUSE_ACTION: {
                    android.content.Intent pauseIntent = null;
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        pauseIntent = new android.content.Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                    }
                    if (pauseIntent != null) {
                        startService(pauseIntent);
                    }
                    break;
                }
                case STOP_ACTION: {
                    android.content.Intent stopIntent = null;
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        stopIntent = new android.content.Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                    }
                    if (stopIntent != null) {
                        startService(stopIntent);
                    }
                    break;
                }
                // Resets the track's cached progress to 0, and when the row is the service's
                // current track it also stops playback first. The list is redrawn only when
                // something actually changed.
                case REMOVE_ACTION: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;

                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            changed = true;

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                                changed = true;
                            }
                        }

                        if (changed) {
                            android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file for the item, either by calling the bound cache service
                // or by starting it with a DELETE intent.
                case DELETE_ACTION: {
                    if (playlist != null) {
                        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                        null, getApplicationContext(), com.bravetia.rusv.russianbible.app2021.AudioCacheService.class);
                                deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            } else {
                                cacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen and chooses where the playlist comes from. The order matters: the controls
     * stub is inflated before the buttons are looked up, and the saved state is restored before
     * the choice between loading, expanding and building from resources.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        setActivityTitle(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614007978_44a84a782c_activity_title);

        // The ViewStub is filled with the radio controls layout. An inflated id of View.NO_ID
        // leaves the inflated view's own id in place, so the music_controls lookup in
        // onColorsChanged finds the LinearLayout.
        android.view.ViewStub controls = (android.view.ViewStub) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.music_controls);
        // If the stub cannot be inflated it is hidden, and the lazy button lookups later simply
        // find nothing.
        if (controls != null) {
            controls.setLayoutResource(com.bravetia.rusv.russianbible.app2021.R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            android.view.View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(android.view.View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (android.widget.ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (android.widget.ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (android.widget.ImageButton) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (android.support.v7.widget.RecyclerView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean searchingForItem = false;
        // The default label index is picked only while the field is still -1.
        if (listeningIndex == -1) {
            listeningIndex = com.bravetia.rusv.russianbible.app2021.TrackLabels.getDefaultIndex(this);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (com.bravetia.rusv.russianbible.app2021.AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was in progress at save time marks searchingForItem, which forces the
            // playlist load below to use a max age of 0.
            if (pendingTrackItem != null) {
                searchingForItem = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title text is put back into the title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        android.content.Intent launchIntent = getIntent();
        // The auto-play extra is read only on a fresh launch, not after recreation, so rotating
        // the screen does not restart the track.
        if (launchIntent != null && savedInstanceState == null) {
            autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);

            launchIntent.getBooleanExtra("fromNotification", false);
        }

        playFirstPending = false;

        // When the manager is idle, an expandable playlist is loaded through the manager and a
        // fixed one is built straight from the four resource arrays. When the manager is still
        // busy, the result will arrive by broadcast, so only the flags and spinner are set.
        if (!com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = com.bravetia.rusv.russianbible.app2021.Playlist.isExpandable(this, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_types,
                    com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // For example, reopening with the track-info dialog showing passes 0, so a fresh
                // load is asked for. A normal start passes 86400000 ms, which lets a saved
                // playlist up to a day old be reused.
                loadPlaylist(showingTrackInfo || searchingForItem ?
                        0 : 86400000);
            } else {
                // The builder reads the track files, titles, descriptions and types from the
                // parallel resource arrays, keeps the current shuffle mode and always starts with
                // repeat off.
                com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder builder = new com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614007978_44a84a782c/radio_playlist_90";
                builder = builder.loadFromResources(this,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_files,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_titles,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_descriptions,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_types);
                builder.source = com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                updatePlaylistView();
            }
        } else {
            // After recreation the restored values of playlistExpandable and refreshNeeded are
            // kept. Only a fresh start works them out again.
            if (savedInstanceState == null) {
                playlistExpandable = com.bravetia.rusv.russianbible.app2021.Playlist.isExpandable(this, com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_types,
                        com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_files);
                refreshNeeded = playlistExpandable;
            }

            // An expansion still running in the manager shows the refresh spinner again, now or
            // when the menu is built.
            if (com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Makes the hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

        android.widget.LinearLayout adLayout = (android.widget.LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);

        android.view.WindowManager wm = (android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Passing -1 makes applyThemeColors take its colours from the toolbar theme and tint the
        // newly inflated controls.
        applyThemeColors(-1);
    }

    /**
     * The track-info view is inflated once and kept in trackInfoView, because onPrepareDialog
     * fills it and onSaveInstanceState reads its scroll offset. Closing the dialog by button or by
     * cancel clears showingTrackInfo, so it is not shown again after recreation.
     */
    @Override
    protected android.app.Dialog onCreateDialog(int id) {
        android.app.Dialog dialog = null;

        switch (id) {
            case TRACK_INFO_DIALOG:
                android.view.LayoutInflater layoutInflater = android.view.LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(com.bravetia.rusv.russianbible.app2021.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            // Cancelling the progress dialog stops the fetch and clears its state, but only when a
            // task exists. The dialog is removed so the next showDialog builds it again and
            // onPrepareDialog starts a new fetch.
            case PROGRESS_DIALOG: {
                android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(com.bravetia.rusv.russianbible.app2021.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(PROGRESS_DIALOG);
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

    /**
     * The share entry, when enabled, is pinned to the action bar with its own icon. The refresh
     * entry stays only when refreshNeeded is set and is cached in refreshMenuItem, and a spinner
     * that was waiting in progressRunning is started at this point.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.bravetia.rusv.russianbible.app2021.R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            android.view.MenuItem item = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.share);
            if (item != null) {

                item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                        item.setIcon(com.bravetia.rusv.russianbible.app2021.R.drawable.ic_share_black_24dp);
                }
            }

        } else {
            menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.share);
        }

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
            if (progressRunning) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any running fetch, drops the service reference and stops the blink timer. Unbinding
     * is not done here, because onStop has already done it.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (blinkTask != null) {
            blinkTask.stop();
        }
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the list position before asking for an expansion, so
     * the list can scroll back once the new playlist arrives.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case com.bravetia.rusv.russianbible.app2021.R.id.goto_current_track:
                android.widget.Toast.makeText(this, com.bravetia.rusv.russianbible.app2021.R.string.no_current_track, android.widget.Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventPrefix();
                getString(com.bravetia.rusv.russianbible.app2021.R.string.Shoutcastradio_1614007978_44a84a782c_activity_title);
                handled = true;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_off:
                setPlaylistMode(com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.shuffle_mode_on:
                setPlaylistMode(com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.share:

                // The share text is taken first from the service's now-playing text, unless it
                // matches the no_track string, with the shareable uri appended. Next comes the
                // playlist's current item, and last the TrackLabels fallback. For example, when
                // the service is stopped and the playlist's current index is 2, item 2 goes
                // through formatTrackLabel.
                String message = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0
                            && !trackName.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                        message = getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to, trackName);
                    }


                    com.bravetia.rusv.russianbible.app2021.AudioItem artistInfo = audioService.getCurrentItem();
                    if (artistInfo != null && artistInfo.hasShareableUri()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += artistInfo.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = formatTrackLabel(playlist.getCurrentItem());
                }

                if (message.length() == 0) {
                    message = getString(com.bravetia.rusv.russianbible.app2021.R.string.listening_to,
                            com.bravetia.rusv.russianbible.app2021.TrackLabels.getLabel(this, listeningIndex));
                }

                android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);

                handled = true;
                break;
            case com.bravetia.rusv.russianbible.app2021.R.id.stop:
                if (audioService != null) {
                    android.content.Intent stopIntent = new android.content.Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }

        // Ids not handled here, including repeat items when there is no playlist and the shuffle
        // items, which leave handled false, are passed on to super.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the list scroll position each time the activity leaves the foreground, so
        // restoreListPosition can go back to it.
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills a managed dialog just before it is shown. For track info, each of the five sections
     * shows its heading, divider and text only when its field is non-empty. For the progress
     * dialog, it picks and starts the right background fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, android.app.Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG:
                // The fields are written only while showingTrackInfo is true, so a dialog the user
                // already closed is not filled again with stale text.
                if (showingTrackInfo && trackInfoView != null) {
                    android.widget.TextView tv = (android.widget.TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(com.bravetia.rusv.russianbible.app2021.R.string.track_has_no_title));
                        }
                    }

                    {
                        android.view.View heading = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_heading);
                        android.view.View line = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_line);
                        android.widget.TextView textView = (android.widget.TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(android.view.View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(android.view.View.GONE);
                            }
                        }
                    }

                    {
                        android.view.View heading = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_heading);
                        android.view.View line = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_line);
                        android.widget.TextView textView = (android.widget.TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(android.view.View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(android.view.View.GONE);
                            }
                        }
                    }

                    {
                        android.view.View heading = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_heading);
                        android.view.View line = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_line);
                        android.widget.TextView textView = (android.widget.TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(android.view.View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(android.view.View.GONE);
                            }
                        }
                    }

                    {
                        android.view.View heading = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_heading);
                        android.view.View line = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_line);
                        android.widget.TextView textView = (android.widget.TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(android.view.View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(android.view.View.GONE);
                            }
                        }
                    }

                    {
                        android.view.View heading = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_heading);
                        android.view.View line = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_line);
                        android.widget.TextView textView = (android.widget.TextView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(android.view.View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(android.view.View.VISIBLE);

                                // The scroll is posted so it runs after the view has been laid
                                // out; scrolling before layout would have no height to move
                                // through.
                                final android.widget.ScrollView scrollView = (android.widget.ScrollView) trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.scrollview);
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
                            if (heading != null) {
                                heading.setVisibility(android.view.View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(android.view.View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(android.view.View.GONE);
                            }
                        }
                    }
                }
                break;
            case PROGRESS_DIALOG:
                if (pendingTrackItem != null) {
                    final com.bravetia.rusv.russianbible.app2021.AudioItem item = pendingTrackItem;
                    // For a live stream a StreamInfoTask runs on the uri when isNewHtml accepts
                    // it. Otherwise the dialog opens at once with empty stream info and no network
                    // call.
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrackItem = item;
                            Shoutcastradio_1614007978_44a84a782c_StreamInfoListener callback =
                                    new Shoutcastradio_1614007978_44a84a782c_StreamInfoListener(this, item);
                            com.bravetia.rusv.russianbible.app2021.StreamInfoTask streamTask =
                                    new com.bravetia.rusv.russianbible.app2021.StreamInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});

                            return;
                        }
                        showTrackInfo(item, com.bravetia.rusv.russianbible.app2021.ShoutcastInfo.empty());
                        return;
                    }

                    // A non-stream item uses the track-info callback: an AssetInfoTask for a
                    // bundled asset, or a RemoteInfoTask on the uri for anything else.
                    pendingTrackItem = item;
                    Shoutcastradio_1614007978_44a84a782c_TrackInfoReceiver callback =
                            new Shoutcastradio_1614007978_44a84a782c_TrackInfoReceiver(this, item);
                    if (item.isAsset()) {
                        com.bravetia.rusv.russianbible.app2021.AssetInfoTask assetTask =
                                new com.bravetia.rusv.russianbible.app2021.AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String files = item.uri;
                            // The asset path is folder plus "/" plus the item uri, for example
                            // folder F and uri x give "F/x". A null or empty folder leaves the uri
                            // alone, and without a playlist the built-in folder is used.
                            String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614007978_44a84a782c/radio_playlist_90";
                            String path = files;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + files;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614007978_44a84a782c_TrackInfoWithoutTags(this, item));
                            }
                            return;
                        }
                    }
                    com.bravetia.rusv.russianbible.app2021.RemoteInfoTask remoteTask =
                            new com.bravetia.rusv.russianbible.app2021.RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.uri});
                    return;
                }

                // Reached when there is no pending item; the failure toast is posted instead of
                // starting a fetch.
                if (handler != null) {
                    handler.post(new Shoutcastradio_1614007978_44a84a782c_TrackInfoFailedToast(this));
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the pending permission type, which selects the RingtoneManager type, and
     * pendingPermissionTrack selects the track. Whatever the outcome, the pending pair is cleared
     * at the end, including for codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * For an expandable playlist, ads are refreshed and the manager's stored status decides what
     * happens: EXPANDED expands again, SAVED reloads with a max age of one day, and any other
     * status leaves the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            com.bravetia.rusv.russianbible.app2021.PlaylistStatus status =
                    com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.readStatus(this);
            if (status == com.bravetia.rusv.russianbible.app2021.PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == com.bravetia.rusv.russianbible.app2021.PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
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
        // Marked while a configuration change is keeping the instance; onPause resets it.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores every key that onCreate reads back, under exactly the same names, so a renamed key
     * here must be renamed there too. The scroll offset is read from the live view only while the
     * info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final android.view.View scrollView = trackInfoView.findViewById(com.bravetia.rusv.russianbible.app2021.R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRunning);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio service with a START intent and BIND_AUTO_CREATE, and
     * registers three local receivers, each only when it is not registered yet. It ends with
     * updatePlaybackUi so the controls reflect the service right away.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = com.bravetia.rusv.russianbible.app2021.PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor already waiting, so the two flags keep onStart and
        // playTrack from binding twice.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            android.content.Intent intent = new android.content.Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START",
                    null, this, com.bravetia.rusv.russianbible.app2021.AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, android.content.Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            android.content.IntentFilter filter = new android.content.IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            android.content.IntentFilter filter = new android.content.IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            android.content.IntentFilter filter = new android.content.IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is busy, cancels the
     * cache task, unbinds and clears both flags so the next onStart binds again, and unregisters
     * the receivers. It also stops the one-second updater posted on the time view and drops the
     * cached title and seek-bar views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.isLoadingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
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

        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // With these cleared, the next updatePlaybackUi or state broadcast looks the views up
        // again and rewrites the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist inside it, then scrolls
     * back to the saved position. Pending auto-play starts only when the service is stopped, or
     * paused on a different playlist, so a paused track from this same list is not replaced.
     */
    private void updatePlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                    this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1614007978_44a84a782c);

            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // For example, when the service is paused on this same playlist, samePlaylist is
                // true and the track is not started. The request is still cleared, so it never
                // fires later.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
                playFirstPending = false;
                return;
            }

            if (playFirstPending) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }

                playFirstPending = false;
                return;
            }

        }
    }

    private android.content.SharedPreferences getAudioPrefs() {
        return getSharedPreferences(AUDIO_PREFS_NAME, android.content.Context.MODE_PRIVATE);
    }

    /**
     * Picks the shuffle mode in this order: the activity's playlist, then the service, then
     * SEQUENTIAL when neither exists.
     */
    private com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode getPlaylistMode() {
        com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, which can be the same
     * object, then stores it under PLAYLIST_MODE_PREFS_KEY. mode must not be null, since name() is
     * called on it. A null or empty message means no toast.
     */
    private void setPlaylistMode(com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode mode, String toastMessageFormat) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        com.bravetia.rusv.russianbible.app2021.Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
        }

        android.content.SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREFS_KEY, mode.name());
                editor.commit();
            }
        }

        if (toastMessageFormat != null && toastMessageFormat.length() > 0) {
            showToast(toastMessageFormat);
        }
    }

    /**
     * getPreferences uses this activity's private preferences file; with nothing saved the list
     * scrolls to index 0.
     */
    private void restoreListPosition() {
        android.content.SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);

        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the index of the first fully visible row, using 0 when no row is fully visible and the
     * method returns -1, together with the playlist's playback state and current track.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            android.content.SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);

            if (prefs != null) {
                android.content.SharedPreferences.Editor editor = prefs.edit();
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
     * Sends the mode to the service, sets it on the activity's playlist and stores it under
     * REPEAT_PREFS_KEY. A null or empty message means no toast.
     */
    private void setRepeatMode(com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode mode, String toastMessageFormat) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        android.content.SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_PREFS_KEY, mode.name());
                editor.commit();
            }
        }

        if (toastMessageFormat != null && toastMessageFormat.length() > 0) {
            showToast(toastMessageFormat);
        }
    }

    /**
     * statusText records the last title set so onSaveInstanceState can keep it and the Stopped
     * logic can compare it with no_track.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (android.widget.TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The time view is looked up lazily because it lives in the inflated controls; nothing happens
     * when the layout has none.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (android.widget.TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * A colour of -1 means the foreground colour is resolved from the toolbar theme attribute. If
     * there is no such attribute, themeColor keeps its earlier value. The secondary colour is
     * derived from the theme and themeColor, and then play, pause, stop and both text labels are
     * tinted.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeId = com.bravetia.rusv.russianbible.app2021.ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = com.bravetia.rusv.russianbible.app2021.ThemeUtils.getForegroundColor(
                        com.bravetia.rusv.russianbible.app2021.ThemeUtils.createThemedContext(this, themeId));
                themeColor = color;
            }
        } else {
            themeColor = color;
        }

        themeColorSecondary = themeColor;

        int themeId = com.bravetia.rusv.russianbible.app2021.ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            themeColorSecondary = com.bravetia.rusv.russianbible.app2021.ThemeUtils.getSecondaryColor(
                    com.bravetia.rusv.russianbible.app2021.ThemeUtils.createThemedContext(this, themeId), themeColor);
        }

        android.widget.ImageView buttonImage = null;
        buttonImage = (android.widget.ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.play);
        if (buttonImage != null) {
            buttonImage.setColorFilter(themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        buttonImage = (android.widget.ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.pause);
        if (buttonImage != null) {
            buttonImage.setColorFilter(themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        android.widget.TextView label = (android.widget.TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.track_title);
        if (label != null) {
            label.setTextColor(themeColor);
        }

        label = (android.widget.TextView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.time_current);
        if (label != null) {
            label.setTextColor(themeColor);
        }


        buttonImage = (android.widget.ImageView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.stop);
        if (buttonImage != null) {
            buttonImage.setColorFilter(themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Marks the index as current, takes the item from the adapter and returns when there is none.
     * It then hands the playlist to the service and starts play at that index. Without a bound
     * service only the current index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        com.bravetia.rusv.russianbible.app2021.PlaylistAdapter adapter = (com.bravetia.rusv.russianbible.app2021.PlaylistAdapter) recyclerView.getAdapter();

        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (com.bravetia.rusv.russianbible.app2021.AudioItem) adapter.getItem(index);
        }

        if (audioItem == null) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            android.content.Intent intent = new android.content.Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes the next updatePlaybackUi write the new track's
            // title.
            trackTitleView = null;

            // The same play intent is used to bind when the connection is missing. When it is
            // present, the UI is refreshed at once instead.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, android.content.Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Stores the pending pair, then either asks for storage permission, after a rationale dialog
     * when Android says one should be shown, or, when permission is already granted, sets the
     * sound right away and clears the pair. The request code passed is the pending type, so
     * onRequestPermissionsResult can tell which sound was asked for.
     */
    private void requestRingtonePermission(int permissionCode, int trackIndex) {
        pendingPermissionType = permissionCode;
        pendingPermissionTrack = trackIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {

            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(
                        getString(com.bravetia.rusv.russianbible.app2021.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        android.support.v4.app.ActivityCompat.requestPermissions(
                                                Shoutcastradio_1614007978_44a84a782c.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        });

            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType);
            }
        } else {
            switch (permissionCode) {
                case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Stores the pending pair and, once the user confirms, opens the system screen that lets this
     * package write settings. The result comes back in onActivityResult as REQUEST_WRITE_SETTINGS,
     * and a refusal clears the pair.
     */
    private void requestWriteSettingsPermission(int permissionCode, int trackIndex) {
        pendingPermissionType = permissionCode;
        pendingPermissionTrack = trackIndex;

        showConfirmDialog(
                getString(com.bravetia.rusv.russianbible.app2021.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(android.net.Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    /**
     * Before Android M there is no separate write-settings permission, so this always returns true
     * there.
     */
    private boolean canWriteSettings() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return android.provider.Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Checks in order that external storage is mounted, that there is a playlist and a valid
     * index, that the item is not a live stream, and that a ringtone is only set on a device with
     * telephony. It then gives the item, asset folder and type to SetRingtoneService, whose result
     * is broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        if (!isExternalStorageMounted()) {
            android.widget.Toast.makeText(this,
                    getString(com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    android.widget.Toast.LENGTH_LONG).show();
            return;
        }

        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = null;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                audioItem = playlist.getItem(index);
            }
        } else {
            android.widget.Toast.makeText(this,
                    com.bravetia.rusv.russianbible.app2021.R.string.error_no_playlist,
                    android.widget.Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem != null) {
            if (audioItem.type.isLiveStream()) {
                android.widget.Toast.makeText(this,
                        getString(com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)),
                        android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                android.widget.Toast.makeText(this,
                        com.bravetia.rusv.russianbible.app2021.R.string.unable_to_set_ringtone_on_wifi, android.widget.Toast.LENGTH_LONG).show();
                return;
            }

            android.content.Intent intent = new android.content.Intent(this,
                    com.bravetia.rusv.russianbible.app2021.SetRingtoneService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            android.widget.Toast.makeText(this,
                    com.bravetia.rusv.russianbible.app2021.R.string.error_could_not_get_selected_item,
                    android.widget.Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings and throws
     * IllegalArgumentException for anything else. Every caller here passes one of those three.
     */
    private String getRingtoneTypeName(int type) {
        int resId = 0;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = com.bravetia.rusv.russianbible.app2021.R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = com.bravetia.rusv.russianbible.app2021.R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = com.bravetia.rusv.russianbible.app2021.R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(resId);
    }

    /**
     * Puts an empty template playlist, with the asset folder, shuffle mode, repeat off and owner
     * class, into the manager's static slot. It then starts EXPAND with the four resource array
     * ids and the file name, asks for a save afterwards and shows the spinner. The reply comes as
     * a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        android.content.Intent intent = new android.content.Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.class);

        com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder builder = new com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614007978_44a84a782c/radio_playlist_90";
        builder.source = com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.bravetia.rusv.russianbible.app2021.R.array.Shoutcastradio_1614007978_44a84a782c_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007978_44a84a782c_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshAction();
    }

    /**
     * Always returns "radio_event".
     */
    private static String getEventPrefix() {
        return "Radio".toLowerCase() + "_event";
    }

    // Hands the freshly loaded playlist to the audio service, keeping its current track when it is the same playlist.
    private void syncServicePlaylist(com.bravetia.rusv.russianbible.app2021.Playlist newPlaylist) {
        // When the service holds a playlist that matches neither the old nor the new one, the
        // method returns before setPlaylist, so playback of an unrelated list is left alone.
        if (audioService != null && newPlaylist != null) {
            com.bravetia.rusv.russianbible.app2021.Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                com.bravetia.rusv.russianbible.app2021.Playlist.ensureInitialized();
                if (!audioPlaylist.isSameAs(playlist)) {
                    if (!audioPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // When the service's current index no longer points at the item it is playing,
                    // that item is looked up in the new playlist first as an item and then by uri.
                    // For example, a stale index 3 with the playing item found at 5 moves the new
                    // playlist's current index to 5.
                    int currentTrack = audioPlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !com.bravetia.rusv.russianbible.app2021.AudioItem.areSame(
                            audioPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        com.bravetia.rusv.russianbible.app2021.AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new playlist takes over the service's playback state, so the list rows show
                // play or pause correctly.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Background pass that brings cache entries in line with the files on disk and with what the
     * service is playing, returning whether any entry changed. The activity field must be assigned
     * before execute, since doInBackground dereferences it straight away.
     */
    final class CacheRefreshTask extends android.os.AsyncTask {
        Shoutcastradio_1614007978_44a84a782c activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean dirty = false;

            if (activity.playlist != null && activity.cacheService != null) {
                // When the cache setting is off, fileExists stays false, so every entry marked as
                // downloaded is reset as if its file were missing.
                boolean keepFiles = com.bravetia.rusv.russianbible.app2021.CacheSettings.isCacheEnabled();
                boolean autoDownloadQueue = com.bravetia.rusv.russianbible.app2021.CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playingPlaylist =
                            activity.playlist.isSameAs(activity.audioService.getPlaylist());

                    com.bravetia.rusv.russianbible.app2021.AudioItem current = null;
                    // When the service is on another playlist, current is AudioItem.empty()
                    // instead of the service's item, so only a match with that placeholder can set
                    // isCurrentTrack.
                    if (playingPlaylist) {
                        current = activity.audioService.getCurrentItem();
                    } else {
                        current = com.bravetia.rusv.russianbible.app2021.AudioItem.empty();
                    }

                    dirty = false;

                    int playlistCount = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < playlistCount; trackIndex++) {
                        // Checked once per track so that cancel(true) from onStop ends the loop
                        // between items.
                        if (isCancelled()) {
                            break;
                        }

                        com.bravetia.rusv.russianbible.app2021.AudioItem item = activity.playlist.getItem(trackIndex);
                        if (item != null) {
                            String path = item.uri;

                            boolean isCurrentTrack = item.isSameAs(current);

                            if (activity.cacheService.contains(path)) {
                                com.bravetia.rusv.russianbible.app2021.CacheItem cacheItem =
                                        activity.cacheService.getItem(path);
                                // A downloaded flag without a file on disk is cleared. A
                                // DOWNLOADED state whose flag is not set is settled the other way:
                                // the flag is set when the file exists, and the state goes to NONE
                                // when it does not.
                                if (cacheItem.downloaded) {
                                    boolean fileExists = false;
                                    if (keepFiles
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        String localPath = activity.cacheService.getFilePath(cacheItem.fileName);
                                        java.io.File localFile = new java.io.File(localPath);
                                        fileExists = localFile.exists();
                                    }
                                    if (!fileExists) {
                                        activity.cacheService.setDownloaded(path, false);
                                        dirty = true;
                                    }
                                } else if (cacheItem.state == com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = false;
                                    if (keepFiles
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        String localPath = activity.cacheService.getFilePath(cacheItem.fileName);
                                        java.io.File localFile = new java.io.File(localPath);
                                        fileExists = localFile.exists();
                                    }
                                    if (fileExists) {
                                        activity.cacheService.setDownloaded(path, true);
                                    } else {
                                        activity.cacheService.setState(path,
                                                com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }

                                com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState state = cacheItem.state;

                                // Queued entries start downloading only when auto-download is on
                                // and the item can be downloaded and is not a live stream.
                                if (autoDownloadQueue && state == com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if ((state == com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.PLAYING || state == com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.STREAMING)
                                        && (!playingPlaylist || !isCurrentTrack)) {
                                    activity.cacheService.setState(path, com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.STOPPED);
                                    dirty = true;
                                }
                            }

                            // The current track's entry follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED while paused, and untouched in any other
                            // state.
                            if (playingPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(path, com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(path, com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.PLAYING);
                                    }
                                    dirty = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(path, com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.PAUSED);
                                    dirty = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the file checks run; playback states are
                    // not touched.
                    dirty = false;

                    int playlistCount = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < playlistCount; trackIndex++) {
                        if (isCancelled()) {
                            break;
                        }

                        com.bravetia.rusv.russianbible.app2021.AudioItem item = activity.playlist.getItem(trackIndex);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.cacheService.contains(path)) {
                                com.bravetia.rusv.russianbible.app2021.CacheItem cacheItem =
                                        activity.cacheService.getItem(path);
                                if (cacheItem.downloaded) {
                                    boolean fileExists = false;
                                    if (keepFiles
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        String localPath = activity.cacheService.getFilePath(cacheItem.fileName);
                                        java.io.File localFile = new java.io.File(localPath);
                                        fileExists = localFile.exists();
                                    }
                                    if (!fileExists) {
                                        activity.cacheService.setDownloaded(path, false);
                                        dirty = true;
                                    }
                                } else if (cacheItem.state == com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = false;
                                    if (keepFiles
                                            && activity.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        String localPath = activity.cacheService.getFilePath(cacheItem.fileName);
                                        java.io.File localFile = new java.io.File(localPath);
                                        fileExists = localFile.exists();
                                    }
                                    if (fileExists) {
                                        activity.cacheService.setDownloaded(path, true);
                                    } else {
                                        activity.cacheService.setState(path,
                                                com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                com.bravetia.rusv.russianbible.app2021.AudioCacheService cacheService = activity.cacheService;
            }

            return Boolean.valueOf(dirty);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * The list is redrawn only when the pass finished without being cancelled and changed
         * something.
         */
        @Override
        protected void onPostExecute(Object paramBoolean) {
            boolean dirty = (Boolean) paramBoolean;
            if (!isCancelled() && dirty && activity.recyclerView != null) {
                android.support.v7.widget.RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
        }
    }

    /**
     * Answers the playlist manager. A load or expansion replaces the activity's playlist and
     * pushes it to the service, a failed load falls back to an expansion, and an expansion error
     * only hides the spinner.
     */
    public class PlaylistManagerReceiver extends android.content.BroadcastReceiver {

        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Because && binds tighter than ||, this is false only when there is no service,
                // or when the service holds a non-null playlist that differs from the current one.
                // A service with no playlist gets the new one.
                boolean repreparePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    repreparePlaylist = false;
                }
                // Repeat goes back to OFF, while shuffle is read with getPlaylistMode before
                // playlist is replaced, so the old list's shuffle mode carries over.
                com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode repeat = com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.OFF;
                com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode shuffle = getPlaylistMode();
                com.bravetia.rusv.russianbible.app2021.Playlist newPlaylist = com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    // The loaded playlist is saved again straight away through the manager.
                    savePlaylist();

                    if (repreparePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    // As on connect, a service paused on this playlist gets its blinking time
                    // display started again.
                    if (audioService != null && isPlayingPlaylist()) {
                        if (audioService.getPlaybackState() == com.bravetia.rusv.russianbible.app2021.AudioService.PlaybackState.Paused) {
                            if (blinkTask != null) {
                                blinkTask.start();
                            }
                        }
                    }

                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no usable saved playlist exists, the playlist is rebuilt by expanding it
                // from the resource arrays.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean repreparePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    repreparePlaylist = false;
                }
                com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode repeat = com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode.OFF;
                com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode shuffle = getPlaylistMode();
                com.bravetia.rusv.russianbible.app2021.Playlist newPlaylist = com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    if (repreparePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner is hidden even when the manager returned no playlist.
                hideRefreshAction();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorValue = intent.getStringExtra(
                        "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (errorValue != null) {
                    com.bravetia.rusv.russianbible.app2021.PlaylistStatus status =
                            com.bravetia.rusv.russianbible.app2021.PlaylistStatus.valueOf(errorValue);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors audio-service broadcasts into the controls. Every broadcast is ignored unless the
     * service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();

            boolean playing = isPlayingPlaylist();
            if (!playing) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold a PlaybackState constant name; a null or unknown value
                // makes valueOf throw.
                com.bravetia.rusv.russianbible.app2021.AudioService.PlaybackState state = com.bravetia.rusv.russianbible.app2021.AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the new title, switches to the pause button and resets the
                    // time and seek bar to zero, with the blink stopped and the time view forced
                    // visible.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);

                        if (blinkTask != null && currentTimeView != null) {
                            blinkTask.stop();
                            currentTimeView.setVisibility(android.view.View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);

                        if (blinkTask != null && currentTimeView != null) {
                            blinkTask.stop();
                            currentTimeView.setVisibility(android.view.View.VISIBLE);
                        }
                        break;
                    // Stopped looks up the seek bar if needed, resets time and progress, shows the
                    // play button and stops the blink. It blanks the title unless the title
                    // already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (android.widget.SeekBar) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);

                        if (blinkTask != null && currentTimeView != null) {
                            blinkTask.stop();
                            currentTimeView.setVisibility(android.view.View.VISIBLE);
                        }

                        if (statusText != null
                                && !statusText.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }

                // Each state change redraws the list so the rows show the new state.
                android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text follows the seek position from the broadcast, and the seek bar too
                // when one is cached.
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);

                    String time = com.bravetia.rusv.russianbible.app2021.TimeFormatter.format(progress);
                    setTimeText(time);
                } else {
                    int progress = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    String time = com.bravetia.rusv.russianbible.app2021.TimeFormatter.format(progress);
                    setTimeText(time);
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

                // An empty text becomes the no_track string. When the service is stopped, a real
                // text is blanked instead, unless the title currently shows no_track.
                if (text == null || text.length() == 0) {
                    text = getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == com.bravetia.rusv.russianbible.app2021.AudioService.PlaybackState.Stopped) {
                    if (statusText != null
                            && !statusText.equals(getString(com.bravetia.rusv.russianbible.app2021.R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

                // The service's error message replaces the title; a missing message changes
                // nothing.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends android.content.BroadcastReceiver {

        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();

            if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
