/*
 * Shows a list of radio tracks, plays them through a bound AudioService, and keeps a controls
 * strip (play, pause and stop buttons, a time label and a seek bar) in step with playback. The
 * playlist is either built at once from four resource arrays or, when those arrays mark it as
 * expandable, loaded from or expanded into a JSON file by a separate PlaylistManager service,
 * whose results come back as local broadcasts to PlaylistManagerReceiver. Playback changes arrive
 * through AudioServiceReceiver and the audioConnection callback; the receiver ignores every
 * broadcast unless isPlaylistPlaying confirms the service holds this screen's playlist. The audio
 * binding and all three receivers are set up in onStart and torn down in onStop, so UI updates
 * only arrive between those calls. Track details come from a progress dialog that starts an async
 * info task and is later swapped for a track info dialog filled from the trackInfo fields, which
 * onSaveInstanceState keeps across recreation.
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
 * Acts as its own click listener for the control buttons and as the playlist adapter's track click
 * and context menu listener, so taps on rows reach onTrackClick and long presses reach
 * onCreateTrackContextMenu.
 */
public class Shoutcastradio_1614008245_5ccfe0757a extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Static, so one value is shared by every instance of this activity for the life of the
     * process.
     */
    private static boolean firstLaunch = true;

    /**
     * Shared by all instances; shouldShowAds asks it with the key "none".
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Index passed to TrackLabels for fallback share text; -1 means not chosen yet, and onCreate
     * then replaces it with TrackLabels.getDefaultIndex.
     */
    int currentIndex = -1;
    private Playlist playlist;
    /**
     * The sound type (1 ringtone, 2 notification, 3 alarm) of a set-as-sound flow that is waiting
     * on the write-settings screen or a permission dialog; -1 means none, and every path that ends
     * the flow puts it back to -1.
     */
    private int pendingRequestType = -1;
    /**
     * Playlist position of the track that the pending set-as-sound flow applies to; set and
     * cleared together with pendingRequestType.
     */
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences in onStart; the intents sent to the service carry the
     * literal 3 as their player type.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int controlsColor;
    /**
     * Last text passed to setTitleText, kept even when the title view is missing so
     * onSaveInstanceState can store it; compared against the no_track string when deciding whether
     * to blank the title on stop.
     */
    private String statusText;
    private AudioService audioService;
    /**
     * True from onServiceConnected until disconnection or the unbind in onStop; playTrack and
     * onStart use it to avoid binding twice.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService has been called but the connection may not have arrived yet, so onStart
     * does not issue a second bind; cleared in onStop.
     */
    private boolean bindRequested = false;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cleared when the cache service disconnects and by clearPlaylistLoader.
     */
    private PlaylistLoader boundHelper;
    private Toast toast = null;

    /**
     * Whether the track arrays describe a playlist that must be expanded by PlaylistManager;
     * decides between loading the JSON file and building inline, and whether onStop saves and
     * onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true, populateList or onServiceConnected starts track 0 once both the playlist and the
     * service exist, then clears it.
     */
    private boolean autoPlayPending;
    /**
     * Track named by the "AutoPlayTrack" extra of the launch intent; -1 means none. It takes
     * priority over autoPlayPending and is reset after one use.
     */
    private int autoPlayTrack = -1;
    /**
     * Screen rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference.
     */
    private CacheTask cacheSyncTask;

    /**
     * Vertical scroll of the description in the track info dialog, saved in onSaveInstanceState
     * and reapplied when the dialog is prepared; reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * Text fields of the track info dialog, filled by setTrackInfo and written to the saved state
     * so onPrepareDialog can rebuild the dialog after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null while the progress dialog is active, and onCreate
     * treats a restored value as a fetch in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task, so cancelling the progress dialog or destroying the activity can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while the track info dialog should be open; onPrepareDialog fills the views only when
     * it is set, and the dialog's button and cancel listeners clear it.
     */
    boolean showingTrackInfo;
    /**
     * A stream URL compared by isNewBadHtml; a live stream whose URI equals it is shown with empty
     * info instead of being fetched again. Saved under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Starting value is replaced in applyColorScheme, which every onCreate calls.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;

    /**
     * Remembers that the refresh animation was requested before refreshMenuItem existed, so
     * onCreateOptionsMenu can start it once the menu is built; also kept across recreation.
     */
    private boolean progressAnimating;
    /**
     * Whether the options menu keeps its refresh item; true only for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;

    /**
     * Starts an expansion: an empty playlist with this screen's settings is published to
     * PlaylistManager, then the EXPAND action is sent with the four track resource arrays and a
     * request to save the result to the JSON file. The outcome comes back as PLAYLIST_EXPANDED or
     * an ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614008245_5ccfe0757a/radio_playlist_96";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        // Stored in the manager's static slot before the service is started; the PLAYLIST_EXPANDED
        // handler later reads the result back through getCurrentPlaylist.
        Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008245_5ccfe0757a_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008245_5ccfe0757a_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008245_5ccfe0757a_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008245_5ccfe0757a_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008245_5ccfe0757a_playlist.json");
        // The manager is told to save after expanding, which is why the PLAYLIST_EXPANDED handler
        // does not call savePlaylistFile itself.
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Starts the spinner, or defers it through progressAnimating when the menu is not built
        // yet; PLAYLIST_EXPANDED, ERROR_EXPANDING and onStop stop it.
        startRefreshAnimation();
    }

    /**
     * Publishes the current playlist to the manager's static slot and asks the SAVE action to
     * write it to the same JSON file that loading reads.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008245_5ccfe0757a_playlist.json");
        Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to read the JSON file, passing maxAgeMillis through as MAX_AGE_MILLISECS;
     * the reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand the
     * playlist instead.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008245_5ccfe0757a_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Finishes an info fetch: the task and pending item are cleared at once, then the Runnable
     * posted to mainHandler swaps the progress dialog for the track info dialog on the thread that
     * built the activity. Reached through the static showStreamInfo.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog discards the managed progress dialog rather than just hiding
                    // it.
                    Shoutcastradio_1614008245_5ccfe0757a.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, info);

                    // showingTrackInfo must be true before showDialog, because onPrepareDialog
                    // only fills the views when it is set.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Builds the dialog text. With stream info, the title becomes the item title, two line
     * separators, then the song title (for example "Station", separator, separator, "Song"); the
     * stream section holds five lines: status, current and unique listeners, peak, maximum and
     * bitrate, with no separator after the last. Artist, album and year are always emptied, so
     * those dialog sections are hidden.
     */
    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastInfo = "";
        // The shared ShoutcastInfo.empty() instance is compared by identity and treated like null,
        // so only the item title and description are used.
        if (info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // Any non-zero streamStatus reads as online.
            shoutcastInfo += getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator;
            shoutcastInfo += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + separator;
            shoutcastInfo += getString(R.string.metadata_peak_listeners, info.peakListeners) + separator;
            shoutcastInfo += getString(R.string.metadata_max_listeners, info.maxListeners) + separator;
            shoutcastInfo += getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Takes the mode from this screen's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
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
     * Applies the mode to both this screen's playlist and the service's playlist, which may be
     * different objects, then stores its enum name under "PLAYLIST_MODE" in the player
     * preferences; commit writes synchronously. A null or empty message skips the toast, as the
     * options menu does.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist thePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (thePlaylist != null) {
            thePlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getPlayerPrefs();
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
     * Same pattern as setShuffleMode, but the service receives the mode through setRepeatMode and
     * it is stored under "REPEAT_MODE". A later PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast
     * sets the playlist's repeat mode back to OFF.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPlayerPrefs();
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
     * The same listener is passed to both builder button calls, so it must branch on the button
     * code; the cancel listener covers dismissal by back or by tapping outside.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows pause while playing and play otherwise; the flag only counts as playing when the
     * service holds this screen's playlist, so another screen's playback leaves the play button
     * visible. Buttons are looked up lazily because onStop drops nothing here but the views may be
     * missing from the layout.
     */
    private void setPlayButtonsVisible(boolean isPlaying) {
        isPlaying = (isPlaying && isPlaylistPlaying());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise asks the
     * cache service for the full path and checks that the file exists.
     */
    private boolean isCacheFilePresent(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null URL that differs from lastBadHtml; a null URL gives false.
     */
    private boolean isNewBadHtml(String url) {
        return ((url != null) && !url.equals(lastBadHtml));
    }

    /**
     * Records the pending flow, then: if storage writing is already granted, runs setAsSound at
     * once, mapping type 1, 2 or 3 to ringtone, notification or alarm, and clears the pending
     * state; otherwise asks for the permission, either after a rationale dialog or directly. The
     * type doubles as the permission request code, so onRequestPermissionsResult can map it back,
     * for example type 2 returns as code 2 and sets a notification sound.
     */
    private void requestStoragePermission(int type, int position) {
        pendingRequestType = type;
        pendingTrackIndex = position;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads the field at click time; it still holds the type
                                        // set at the top of this method unless another flow
                                        // replaced it meanwhile.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614008245_5ccfe0757a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // The pending fields stay set here, because onRequestPermissionsResult reads
                // pendingTrackIndex when the answer arrives.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            switch (type) {
                case 1:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the user to open the system write-settings screen for this app; a positive answer
     * starts it with request code 50, and onActivityResult continues with requestStoragePermission
     * if the permission is now held. Any other answer or a cancel clears the pending flow.
     */
    private void requestWriteSettings(int type, int position) {
        pendingRequestType = type;
        pendingTrackIndex = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Before API 23 no runtime grant exists for writing system settings, so this reports true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queueing behind it;
     * null or empty messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * A color of -1 means no color was supplied, so the accent comes from the toolbar theme's
     * foreground color; if that theme attribute is missing, the previous accentColor stays. The
     * accent then tints the play, pause and stop icons with SRC_IN and colors the title and time
     * text.
     */
    private void applyColorScheme(int color) {
        if (color != -1) {
            accentColor = color;
        } else {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeId));
            }
        }
        // toolbarColor starts as the accent and is replaced by the theme's secondary color when
        // the toolbar theme exists, with the accent passed along to that lookup.
        toolbarColor = accentColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), accentColor);
        }

        ImageView view = null;
        view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(accentColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(accentColor);
        }
        view = (ImageView) findViewById(R.id.stop);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The time view is looked up on first use and cached; if the layout lacks it, the text is
     * dropped.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Marks the position as current, reads the track from the adapter (so position is an adapter
     * position and recyclerView must exist), gives the playlist to the service and sends the play
     * action with TRACK_INDEX. Nothing happens without a track or a service object, which only
     * exists after a bind has connected.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            track = (AudioItem) adapter.getItem(position);
        }
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                // Open file:
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                startService(intent);

                // syncPlaybackUi only writes the now-playing title while trackTitleView is null,
                // so clearing it forces the title to be refreshed; setTitleText looks the view up
                // again.
                trackTitleView = null;
                // When not bound, the UI is synced later by onServiceConnected; when bound, it is
                // synced right away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    syncPlaybackUi();
                }
            }
        }
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid position, that the item is
     * not a live stream and, for ringtones only, that the device has telephony; each failure shows
     * a long toast and stops. When all pass, SetRingtoneService receives the item, the playlist's
     * asset folder and the RingtoneManager type.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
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

    /**
     * Maps a RingtoneManager type to its display string; any other value throws
     * IllegalArgumentException, for example 5 gives "Invalid type: 5".
     */
    private String getSoundTypeName(int type) {
        int resId;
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
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return getString(resId);
    }

    /**
     * Does nothing unless the service holds this playlist. With a current track it writes the
     * position (a position of -1 shows "0:00") and, while playing, restarts progressUpdater one
     * second later; removing callbacks first keeps a single update loop. Without a track the time
     * resets to "0:00".
     */
    private void syncPlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            setPlayButtonsVisible(audioService.isPlaying());
        }
    }

    /**
     * Hands newPlaylist to the service while keeping its place. If the service holds a playlist
     * that is neither equal to this screen's current playlist nor the same list as newPlaylist,
     * the method returns and the service keeps it. For the same list, the current index is kept
     * when it still points at the service's current item; otherwise the item is searched in
     * newPlaylist by item and then by URI, for example a service on index 4 whose item moved to
     * index 6 leaves newPlaylist at 6. The playback state is copied before the hand-over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist != null) {
                Playlist.ensureInitialized();
                // Compared with the playlist field, not with newPlaylist; when they are equal the
                // index search is skipped and only the playback state is copied.
                if (!existingPlaylist.isEqualTo((Object) playlist)) {
                    if (!existingPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = existingPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(existingPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            index = newPlaylist.indexOf(track);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(track.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside newPlaylist leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Forces the time label visible as well, so stopping mid-blink cannot leave it hidden; nothing
     * happens while the time view has not been looked up.
     */
    private void stopBlinking() {
        if ((titleBlinker != null) && (timeCurrentView != null)) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Zeroes the seek bar, looked up lazily, and shows "0:00".
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Creates the adapter on the first call and otherwise swaps in the current playlist, then
     * restores the saved scroll. Auto-play runs only when both the playlist and the service exist:
     * an explicit autoPlayTrack plays when the service is stopped, or paused on a different
     * playlist, and is then reset; otherwise a pending auto-play starts track 0 under the same
     * condition. When the service is missing, onServiceConnected does this later.
     */
    private void populateList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008245_5ccfe0757a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Because && binds tighter than ||, this reads as stopped, or both paused and on
                // another playlist; a service paused on this playlist is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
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

    /**
     * Private preferences file shared with other audio screens under the same name; holds the
     * shuffle and repeat modes.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Reads "listIndex" from this activity's own preferences; with nothing saved it scrolls to
     * position 0.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, plus the playback state name and current index when a
     * playlist exists. When no row is fully visible the layout manager returns -1, which is stored
     * as 0. Nothing is written if the layout manager is missing.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * True only when external storage reports MEDIA_MOUNTED; a read-only mount does not count.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Turns AudioService broadcasts into UI changes; registered in onStart and unregistered in
     * onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Playback of another screen's playlist must not change this screen's controls.
            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the state extra is missing or not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // The pause button shows as soon as preparing starts, before audio plays, and
                    // the progress is zeroed for the new track.
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        setPlayButtonsVisible(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // The title is cleared unless it already shows the no_track text; for example
                    // a station name is blanked, while the no_track message stays.
                    case Stopped:
                        resetProgress();
                        setPlayButtonsVisible(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;
                    case Playing:
                        syncPlaybackUi();
                        setPlayButtonsVisible(true);
                        stopBlinking();
                        break;
                    // The time label blinks while paused; Preparing, Stopped and Playing all stop
                    // the blinking.
                    case Paused:
                        setPlayButtonsVisible(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so per-row indicators match the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows no_track; while the service is stopped a real title
                // is replaced by an empty string unless the current title is the no_track text.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTitleText(text);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // Errors are shown in the title line; a missing message leaves the title as it
                // was.
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles PlaylistManager replies; registered in onStart and unregistered in onStop.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: playback is handed back when the
                // service has no playlist or its playlist is the same list as the old one.
                boolean resumePlay = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the swap, so the shuffle mode carries over from the previous
                // playlist or the service, while repeat always restarts at OFF.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    populateList();
                    savePlaylistFile();
                    if (resumePlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackUi();
                    // Restarts blinking when the service is paused on this playlist, because no
                    // Paused broadcast will arrive for a state that already holds.
                    if (audioService != null && isPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable file, so the playlist is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean resumePlay = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    populateList();
                    // No save here: expandPlaylist already asked the manager to save after
                    // expanding.
                    if (resumePlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops whether or not an expanded playlist came back.
                stopRefreshAnimation();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect; valueOf throws if the status string is not a
                // PlaylistStatus name.
                String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
     * The text is stored even when the view cannot be found, so it survives in the saved state.
     */
    private void setTitleText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The inflated content of the track info dialog, filled in onPrepareDialog and read for its
     * scroll offset in onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * On connection the service object is taken from the binder's serviceReference, the controls
     * are synced, and the playlists are reconciled: an empty service receives this screen's
     * playlist, and a service already holding the same list has its instance adopted here. A
     * service on a different playlist is left as it is. Pending auto-play runs last, once both
     * sides exist.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            audioService = (AudioService) ((ServiceBinder) rawBinder).serviceReference.get();
            serviceBound = true;
            syncPlaybackUi();
            if (audioService != null && isPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist thePlaylist = audioService.getPlaylist();
                if (thePlaylist == null || thePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(thePlaylist)) {
                    // Adopting the service's instance means both sides share one current index and
                    // playback state, and the adapter is switched to it.
                    playlist = thePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(thePlaylist);
                    }
                }
                // An explicit track wins over autoPlayPending; both are cleared afterwards so
                // auto-play fires once.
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
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects it is given "audio_cache.dat" as its current name and asked
     * to merge in this screen's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) rawBinder).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614008245_5ccfe0757a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Disconnection also drops boundHelper.
            cacheBound = false;
            boundHelper = null;
        }
    };

    /**
     * Reads the service position once a second while playing and shows it; it reschedules itself
     * on the seek bar when present, otherwise on the time view, and stops as soon as the service
     * is not playing. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Class names come from the activity_000_classes array resource.
     */
    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    /**
     * Ad visibility is decided by the shared AdHelper for the key "none".
     */
    @Override
    protected final boolean shouldShowAds() {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614008245_5ccfe0757a_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Adds the content banner on top of whatever the base activity loads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A primary color of -1 leaves the controls background as it is; the accent color is passed
     * on, where -1 means it comes from the theme.
     */
    @Override
    protected final void applyToolbarColors(int primaryColor, int accentColor) {
        if (primaryColor != -1) {
            controlsColor = primaryColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(controlsColor);
            }
        }
        applyColorScheme(accentColor);
    }

    /**
     * Produces "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Builds the screen and its playlist. The controls stub is inflated, buttons and the list are
     * wired, and any saved dialog and title state is restored. If PlaylistManager is not already
     * loading, an expandable playlist is loaded from its file and any other is built from the
     * resource arrays at once; if it is loading, only the flags and spinner are restored. Playback
     * itself is bound later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614008245_5ccfe0757a_activity_title);
        // The stub is replaced by the radio_controls layout; View.NO_ID tells ViewStub not to
        // change the inflated view's own id. If inflation returns null the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        // currentIndex is already -1 for a new instance, so this always picks the default label
        // index.
        if (currentIndex == -1) {
            currentIndex = TrackLabels.getDefaultIndex(this);
        }
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored pending item means the progress dialog was open, which counts as fetching
            // info even if the saved flag said otherwise.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                gettingTrackInfo = true;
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
                setTitleText(statusText);
            }
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        // The launch extra is read only on first creation, so a rotation does not start playback
        // again.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Only one load runs at a time: when the manager is already working, its reply will reach
        // the receiver registered in onStart.
        if (!Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614008245_5ccfe0757a_track_types,
                    R.array.Shoutcastradio_1614008245_5ccfe0757a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; 0 is passed instead while the track
                // info dialog is showing or being fetched.
                loadPlaylistFile(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built synchronously from the four arrays, with the
                // same folder, source, shuffle and repeat settings that expandPlaylist uses.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614008245_5ccfe0757a/radio_playlist_96";
                Playlist.PlaylistBuilder tracksBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614008245_5ccfe0757a_track_files,
                        R.array.Shoutcastradio_1614008245_5ccfe0757a_track_titles,
                        R.array.Shoutcastradio_1614008245_5ccfe0757a_track_descriptions,
                        R.array.Shoutcastradio_1614008245_5ccfe0757a_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.ownerClassName = getClass().getName();
                playlist = tracksBuilder.build();
                populateList();
            }
        } else {
            // On recreation these flags come from the saved state, so they are only recomputed for
            // a fresh launch.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614008245_5ccfe0757a_track_types,
                        R.array.Shoutcastradio_1614008245_5ccfe0757a_track_files);
            }
            if (Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Captures the display rotation; a null display leaves displayRotation at -1.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        applyColorScheme(-1);
    }

    /**
     * Binds to AudioService with the START action and player type 3 unless a bind is already done
     * or requested, registers the three local receivers once each, and syncs the controls, which
     * does nothing until the service has connected.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Needed when the service is already bound and no connection callback will arrive.
        syncPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the list position and playback state; onStop may not run before the process is killed.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListScroll();
        retaining = false;
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache task,
     * unbinds, and unregisters every receiver. The progress loop is stopped, the cached title and
     * seek views are dropped so the next start looks them up again, and the spinner stops with
     * progressAnimating cleared so it will not replay.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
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
        // Only callbacks posted on the time view are removed here; progressUpdater posts itself on
        // the seek bar when one is cached.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * For an expandable playlist, checks the manager's saved status: EXPANDED triggers a new
     * expansion, SAVED reloads the file with a one-day maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    /**
     * Cancels an info fetch and stops the blinker before the base class tears the activity down;
     * the service reference is dropped so no callback touches it afterwards.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Play hands this playlist to the service and plays its current index (0 without a playlist);
     * pause and stop send the matching service actions. Next and previous go through the service
     * only when it holds this playlist; otherwise they just move the playlist cursor and redraw
     * the rows. Shuffle toggles and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        startService(intent);
                        getEventName();
                        getString(R.string.Shoutcastradio_1614008245_5ccfe0757a_activity_title);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // isPlaylistPlaying implies audioService is not null, so the service calls below
                // cannot see a null service.
                case R.id.next:
                    if (isPlaylistPlaying()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.prev:
                    if (isPlaylistPlaying()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Without a playlist the cycle starts from OFF, so the first press asks for
                    // ONE_TRACK.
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
                    break;
            }
        }
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettings. If writing is
     * now allowed and a flow is still pending, it continues with the storage permission; otherwise
     * the flow is dropped. The base class is called for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 50:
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
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Codes 1 to 3 are the sound types used as request codes by requestStoragePermission. A grant
     * runs setAsSound for the pending track; a denial, or an empty result when the request was
     * interrupted, does nothing. The pending flow is cleared after every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The gate used throughout: true only when the service and this screen's playlist exist and
     * the service's playlist is the same list.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE makes this
     * false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * With these values the context menu offers track info and share, while the ringtone,
     * notification and alarm entries stay out; onContextItemSelected checks the same flags again.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareItem = true;
    private boolean showShareMenu = true;

    /**
     * Each entry's group id names the action (6 info, 1 to 3 sounds, 4 share) and its item id
     * carries the track position, which onContextItemSelected reads back. Positions outside the
     * playlist get no menu entries.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareItem) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Negative positions, such as a row no longer bound to data, are ignored.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1614008245_5ccfe0757a_activity_title);
    }

    /**
     * The menu item id is the track position, with -1 passed to the base class. The group id picks
     * the action: info, sound setting, share, cache download with or without auto-play, delete,
     * cancel, play, pause, stop, or stop with progress reset. Unknown groups also go to the base
     * class; everything handled here returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            Intent intent;
            String shareText;
            switch (item.getGroupId()) {
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Must be set before showDialog, because onPrepareDialog reads
                            // pendingTrackItem to start the fetch.
                            pendingTrackItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Each sound entry goes through the write-settings screen first when that
                // permission is missing, and through the storage permission otherwise.
                case 1:
                    if (showRingtoneOption) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, position);
                        } else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, position);
                        } else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, position);
                        } else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;
                // The share text falls back to the label for currentIndex when describing the
                // track gives nothing.
                case 4:
                    if (showShareItem) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem sharingItem = playlist.getItem(position);
                            if (sharingItem != null) {
                                shareText = describeTrack(sharingItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                // Group 11 downloads a non-stream item into the cache and plays it once ready;
                // live streams and items that are not downloadable are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            if (selectedItem.type.isLiveStream()) {
                                // Stream isn't cacheable.
                            } else {
                                // Every PendingIntent gets its own request code from IdGenerator,
                                // because the platform reuses an existing PendingIntent when the
                                // request code and intent match.
                                int requestCode = IdGenerator.next();
                                Playlist thePlaylist = playlist;
                                String title = selectedItem.title;
                                Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                                if (thePlaylist != null) {
                                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", thePlaylist.id);
                                }
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                                }
                                intent = Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614008245_5ccfe0757a_playlist.json");
                                // The play intent carries the playlist id, the manager prefix, the
                                // title when non-empty, and a pending request to load the playlist
                                // file, all handed to the cache download as the auto-play action.
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), intent, 0));
                                // Play the item when we're ready.
                                PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (pendingIntent != null) {
                                    // A bound cache service is called directly; otherwise the
                                    // DOWNLOAD action is sent with AUTOPLAY true and the same
                                    // pending intent.
                                    if (cacheService != null) {
                                        cacheService.startDownload(selectedItem.uri, false, true, pendingIntent);
                                    } else {
                                        intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getString(R.string.Shoutcastradio_1614008245_5ccfe0757a_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                // Group 12 downloads without playing, again skipping live streams and items that
                // are not downloadable.
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            if (selectedItem.type.isLiveStream()) {
                                // Stream isn't cacheable.
                            } else {
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.uri);
                                } else {
                                    intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Group 19 deletes the item's cached copy, directly when the cache service is
                // bound and through its DELETE action otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.delete(selectedItem.uri);
                            } else {
                                intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13: {
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                }
                case 14:
                case 15:
                    playTrack(position);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614008245_5ccfe0757a_activity_title);
                    break;
                // Pause applies only when the row is the current item of the playlist the service
                // is playing; other rows are ignored.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (isCurrentItem) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent2);
                        }
                    }
                    break;
                }
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (isCurrentItem) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent2);
                        }
                    }
                    break;
                // For the current item playback stops and its cache progress is reset to 0; for
                // any other row only the progress is reset, which needs the cache service. Rows
                // are redrawn only when something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        boolean needsRefresh = false;
                        if (isCurrentItem) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            needsRefresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            needsRefresh = true;
                        }
                        if (needsRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Flipped on each blink tick; the first tick hides the time label because the flag starts
     * false.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Each tick toggles the time label between visible and invisible; stopBlinking ends with it
     * visible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * Created with the looper of the thread that constructs the activity, so posted results run
     * there.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Managed dialog ids used with showDialog and removeDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Builds the two managed dialogs once per id. The track info dialog wraps trackInfoView, and
     * its button and cancel listeners clear showingTrackInfo so it is not reopened after
     * recreation. The progress dialog's cancel stops the running info task and discards the
     * dialog, but only when a task exists.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
            }
            break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs on every showDialog. For the progress dialog it starts the info fetch for
     * pendingTrackItem: live streams use StreamInfoTask unless their URL equals lastBadHtml, asset
     * files use AssetInfoTask on the opened file descriptor, and other items use RemoteInfoTask.
     * For the info dialog it fills each section from the trackInfo fields.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                AudioItem trackItem = pendingTrackItem;
                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        if (isNewBadHtml(trackItem.uri)) {
                            pendingTrackItem = trackItem;
                            Shoutcastradio_1614008245_5ccfe0757a_StreamInfoListener itemInfoTaskListener = new Shoutcastradio_1614008245_5ccfe0757a_StreamInfoListener(this, trackItem);
                            StreamInfoTask streamTask = new StreamInfoTask(itemInfoTaskListener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{trackItem.uri});
                        } else {
                            showTrackInfo(trackItem, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackItem = trackItem;
                        Shoutcastradio_1614008245_5ccfe0757a_TrackInfoReceiver itemInfoTaskListener = new Shoutcastradio_1614008245_5ccfe0757a_TrackInfoReceiver(this, trackItem);
                        if (trackItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(itemInfoTaskListener);
                            trackInfoTask = assetTask;
                            try {
                                String fileName = trackItem.uri;
                                // Asset paths are the playlist folder, a slash, then the item URI,
                                // for example "folder" and "a.mp3" give "folder/a.mp3"; with no
                                // playlist the builder's default folder is used, and an empty
                                // folder leaves the URI unchanged.
                                String baseFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614008245_5ccfe0757a/radio_playlist_96";
                                if (baseFolder != null && !"".equals(baseFolder)) {
                                    fileName = baseFolder + '/' + fileName;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Shoutcastradio_1614008245_5ccfe0757a_TrackInfoWithoutTags(this, trackItem));
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(itemInfoTaskListener);
                            trackInfoTask = task;
                            task.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    // Without a pending item, for example after it was cleared elsewhere, a
                    // failure toast Runnable is posted.
                    if (mainHandler != null) {
                        mainHandler.post(new Shoutcastradio_1614008245_5ccfe0757a_TrackInfoFailedToast(this));
                    }
                }
                break;
            case DIALOG_TRACK_INFO:
                // Fills the views only while the dialog should be open, so a stale show after the
                // dialog was dismissed leaves it untouched.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleLabel = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleLabel != null) {
                        // An empty or missing title shows the track_has_no_title string.
                        titleLabel.setText(((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title)));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistLabel = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section's heading, divider and text are shown only for a non-empty
                    // value and hidden otherwise; setTrackInfo always empties artist, album and
                    // year, so those three stay hidden after a stream fetch.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistLabel != null) {
                            artistLabel.setText(trackInfoArtist);
                            artistLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumLabel = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumLabel != null) {
                            albumLabel.setText(trackInfoAlbum);
                            albumLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearLabel = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearLabel != null) {
                            yearLabel.setText(trackInfoYear);
                            yearLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastLabel = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setText(trackInfoShoutcast);
                            shoutcastLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionLabel = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLabel != null) {
                            descriptionLabel.setText(trackInfoDescription);
                            descriptionLabel.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new description has been
                                // laid out and the saved offset can be reached.
                                scrollView.post(new Runnable() {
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
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionLabel != null) {
                            descriptionLabel.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Pins the share item to the action bar with its icon, or removes it when showShareMenu is
     * off. The refresh item is kept only when needRefreshAction is set, and an animation requested
     * before the menu existed is started now. The result comes from the base class's
     * createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareMenu) {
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shuffle items set the mode but leave handled false, so the base class also sees them. Repeat
     * items need a playlist, and without one also fall through to the base class. Refresh saves
     * the list position and expands the playlist again; share builds a text and sends it with
     * ACTION_SEND.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.ShuffleMode shuffleMode = null;
        Playlist.RepeatMode repeatMode = null;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                handled = true;
                saveListScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614008245_5ccfe0757a_activity_title);
                break;
            case R.id.share:
                String shareText = "";
                // With a current service track the text is the listening_to string with the
                // now-playing text, followed by the item URI when it is shareable; without a
                // service track the playlist's current item is described instead.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null) {
                    int playlistPosition = playlist.getCurrentIndex();
                    if (playlistPosition != -1) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        shareText = describeTrack(currentTrack);
                    }
                }
                // When nothing could be described, the label for currentIndex is used.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds "title (artist, album, year)" from the non-empty parts, for example title "News",
     * artist "A", no album and year "1999" give "News (A, 1999)"; a title with no parts stays
     * bare. A shareable URI is added after a space. Without a title the URI alone is used, and a
     * null item gives an empty name. The result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String city = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasCity = (city != null && city.length() > 0);
                if (hasArtist || hasAlbum || hasCity) {
                    String fileName = title + " (";
                    if (hasArtist) {
                        fileName += artist;
                        if (hasAlbum) {
                            fileName += ", " + album;
                        }
                        if (hasCity) {
                            fileName = fileName + ", " + city;
                        }
                    } else if (hasAlbum) {
                        fileName += album;
                        if (hasCity) {
                            fileName += ", " + city;
                        }
                    } else if (hasCity) {
                        fileName += city;
                    }
                    fileName += ")";
                    title = fileName;
                }
                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                trackName = title;
            } else {
                String fileName = item.uri;
                if (fileName != null && fileName.length() > 0) {
                    trackName = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise progressAnimating
     * remembers the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressAnimating = false;
        } else {
            progressAnimating = true;
        }
    }

    /**
     * Always clears progressAnimating, so a stop before the menu exists cancels the deferred
     * start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressAnimating = false;
    }

    /**
     * Stores the dialog state, title and refresh flags under the keys onCreate reads back. The
     * pending item is stored only when non-null, and the scroll offset is read from the live
     * dialog view only while the track info dialog is showing.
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
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Static bridges that let other classes of this package reach private members; each clear
     * helper resets its field and returns the value it stored.
     */
    static PlaylistLoader clearPlaylistLoader(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.boundHelper = null;
        return null;
    }

    /**
     * Fills the dialog fields without opening the dialog.
     */
    static void fillStreamTrackInfo(Shoutcastradio_1614008245_5ccfe0757a activity, AudioItem item, ShoutcastInfo info) {
        activity.setTrackInfo(item, info);
    }

    static boolean hasCachedFile(Shoutcastradio_1614008245_5ccfe0757a activity, String fileName) {
        return activity.isCacheFilePresent(fileName);
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Fills the fields and opens the track info dialog on the main thread.
     */
    static void showStreamInfo(Shoutcastradio_1614008245_5ccfe0757a activity, AudioItem item, ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * Routes a playlist from outside this class through the same reconciliation used for loaded
     * playlists.
     */
    static void passPlaylistToService(Shoutcastradio_1614008245_5ccfe0757a activity, Playlist newPlaylist) {
        activity.syncServicePlaylist(newPlaylist);
    }

    static int clearPendingRequestType(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.pendingRequestType = -1;
        return -1;
    }

    static int clearPendingTrackIndex(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.pendingTrackIndex = -1;
        return -1;
    }

    static int resetTrackInfoScroll(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearTrackInfoItem(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static TrackInfoTask clearTrackInfoTask(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.trackInfoTask = null;
        return null;
    }

    static boolean access$5100() {
        return false;
    }

    static boolean access$5400() {
        return true;
    }

    static boolean access$5700() {
        return true;
    }

    static boolean access$5800() {
        return false;
    }

    static Playlist.RepeatMode access$6000() {
        return Playlist.RepeatMode.OFF;
    }

    static void stopTimeBlinking(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.stopBlinking();
    }

    static void resetSeekProgress(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.resetProgress();
    }

    static void startTimeBlinking(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.startBlinking();
    }

    static int clearAutoPlayTrack(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.autoPlayTrack = -1;
        return -1;
    }

    static boolean clearAutoPlayPending(Shoutcastradio_1614008245_5ccfe0757a activity) {
        activity.autoPlayPending = false;
        return false;
    }

    /**
     * Brings each playlist item's cache record in line with the files on disk and with current
     * playback. It reads everything through the activity field, which must be set before execute.
     * The result is a Boolean that tells onPostExecute whether rows need redrawing.
     */
    final class CacheTask extends AsyncTask {
        Shoutcastradio_1614008245_5ccfe0757a activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist thePlaylist = activity.playlist;
            boolean changed = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if (thePlaylist != null && activity.cacheService != null) {
                boolean usingCache = CacheSettings.isCacheEnabled();
                boolean sequentialCaching = CacheSettings.isAutoDownloadEnabled();
                // With a service, records are also matched to playback; without one, only the
                // downloaded flags are reconciled.
                if (activity.audioService != null) {
                    boolean isCurrentlyPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another playlist, items are compared with
                    // AudioItem.empty(), and isCurrentlyPlaying being false already keeps them
                    // from counting as current.
                    AudioItem currentItem = isCurrentlyPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = activity.playlist.size();
                    changed = false;
                    // Cancellation ends the loop early; items already updated keep their new
                    // state.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            // Update state for this item
                            if (activity.cacheService.contains(fileName)) {
                                CacheItem cacheItem = activity.cacheService.getItem(fileName);
                                // A record marked downloaded loses that mark when caching is off
                                // or its file is gone.
                                if (cacheItem.downloaded) {
                                    if (!(usingCache && activity.isCacheFilePresent(cacheItem.fileName))) {
                                        activity.cacheService.setDownloaded(fileName, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (usingCache && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(fileName, true);
                                    } else {
                                        // No file, start downloading again
                                        activity.cacheService.setState(fileName, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued items start downloading, except
                                // live streams and items that are not downloadable.
                                if (sequentialCaching && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() &&
                                            !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentlyPlaying || !isCurrentItem)) {
                                    // A PLAYING or STREAMING state left on an item that is not the
                                    // one now playing is set to STOPPED.
                                    activity.cacheService.setState(fileName, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The item the service is playing gets STREAMING or PLAYING, or PAUSED
                            // when paused; a stopped service leaves its state as it is.
                            if (isCurrentlyPlaying && isCurrentItem) {
                                // This is the current item
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(fileName, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(fileName, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(fileName, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // No audio service
                    int itemCount = activity.playlist.size();
                    // Only the downloaded flag is reconciled here; the continue statements skip
                    // records that need no change, so changed is set only after a real update.
                    changed = false;
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            // Update state for this item
                            if (activity.cacheService.contains(fileName)) {
                                CacheItem cacheItem = activity.cacheService.getItem(fileName);
                                if (cacheItem.downloaded) {
                                    if (usingCache && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(fileName, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (usingCache && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(fileName, true);
                                    } else {
                                        // No file, start downloading again
                                        activity.cacheService.setState(fileName, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Rows are redrawn only when the task finished uncancelled, reported a change, and the
         * list still exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed &&
                    activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
