/*
 * Runs a screen that lists radio tracks, shows them in a RecyclerView and controls playback
 * through a bound AudioService. The activity sends the service start-service intents whose action
 * names the service supplies, and it learns playback changes from local broadcasts and from the
 * binding callback, which matches the activity's playlist with the service's. When the playlist is
 * expandable, it is loaded, expanded and saved by the PlaylistManager service, whose broadcasts
 * replace the shown playlist. Receivers and the binding are set up in onStart and released in
 * onStop, so UI updates arrive only while the screen is started. A long press on a track offers
 * info dialogs, sharing, setting the track as a system sound after permission checks, and cache
 * download, delete and playback actions.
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
 * Serves as the click listener for the transport buttons and as the adapter's track-click and
 * context-menu listener; refreshPlaylistView passes this activity to the PlaylistAdapter
 * constructor in three argument positions.
 */
public class Shoutcastradio_1614005437_f61545858d extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    /**
     * Starts at -1, meaning not chosen; onCreate replaces it with TrackLabels' default index, and
     * the result picks the fallback label used when share text comes out empty.
     */
    int audioType = -1;
    private static boolean firstLaunch = true;

    /**
     * Together with pendingTrackIndex, remembers which sound type (1 ringtone, 2 notification, 3
     * alarm) was asked for while a permission dialog or the system settings screen is open; -1 in
     * both means nothing is pending, and every outcome resets them.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * The playlist shown in the list; onServiceConnected may swap it for the service's own
     * instance when the two describe the same playlist, so that both sides share one current
     * index.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * serviceBound becomes true only in onServiceConnected, while bindRequested is set as soon as
     * bindService is called, so onStart does not bind a second time while a connection is still
     * pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Set by audioCacheConnection; isCachedFileAvailable and the cache sync task treat a null
     * audioCacheService as no cache.
     */
    private boolean cacheBound;
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private PlaylistLoader cacheBinding;

    /**
     * These three flags start false, so the ringtone, notification and alarm entries are added to
     * the track context menu, and acted on in onContextItemSelected, only when the matching flag
     * is true.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    /**
     * shareMenuVisible keeps the share action in the options menu; shareContextAllowed adds and
     * allows the share entry in the track context menu.
     */
    private boolean shareMenuVisible = true;
    private boolean shareContextAllowed = true;
    /**
     * One Toast is created once and reused by showToast, so a new message replaces the text on
     * screen instead of queueing another toast behind it.
     */
    private Toast toast = null;
    /**
     * Both colors are overwritten by applyThemeColor, which onCreate always calls, before any
     * control is tinted.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    private int controlsBackgroundColor;
    /**
     * Flipped on each blinker tick, so the time view alternates between visible and invisible
     * while playback is paused.
     */
    private boolean blinkVisible = false;

    /**
     * The trackInfo fields hold what the track info dialog shows; fetchTrackInfo fills them,
     * onPrepareDialog reads them, and onSaveInstanceState and onCreate carry them across
     * recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog; saved from the live view in onSaveInstanceState and
     * reapplied in onPrepareDialog after layout.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched; onPrepareDialog reads it to start the fetch, and a
     * non-null value at save time makes onCreate reload the playlist with a maximum age of zero.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running info task; kept so that cancelling the progress dialog or destroying the
     * activity can cancel it with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A uri compared against by isNewBadHtml: a live stream whose uri equals it skips the network
     * query. It is volatile so reads from other threads see the latest write.
     */
    volatile String lastBadHtml;

    /**
     * Records that the refresh animation was asked for before the refresh menu item existed;
     * onCreateOptionsMenu starts the animation once it finds the item.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only when the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistIsExpandable;
    /**
     * Null until the options menu is built, and also when the refresh item was removed; start and
     * stop of the refresh animation check it before use.
     */
    private MenuItem refreshMenuItem;
    private boolean autoPlayPending;
    /**
     * Set when the activity is about to be recreated for a configuration change and cleared again
     * in onPause.
     */
    private boolean retainingInstance;

    /**
     * Static and so shared by every instance of this activity; shouldShowAds asks it whether ads
     * are enabled.
     */
    private static AndromoActivity.AdHelper accessChecker = new AndromoActivity.AdHelper();

    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so work
     * posted here from task callbacks runs on that same thread, where dialogs and views may be
     * touched.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * The track index from the "AutoPlayTrack" intent extra, read only on first creation; -1 means
     * none, and it is reset to -1 once used so the track starts at most once.
     */
    private int autoPlayTrack = -1;

    /**
     * Lower-cases the type name and appends a suffix: "Radio" becomes "radio", then "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Links the activity to AudioService: on connect it reads the service from the binder,
     * refreshes the controls, matches playlists, and then runs any auto-play request that was
     * waiting for the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // Assumes the binder is a ServiceBinder; get() on its reference may give null, which
            // the checks that follow allow for.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            // Refreshing first makes the time, title and play/pause buttons match what the service
            // is already doing before the playlist is reconciled.
            refreshPlaybackState();
            // When the service is paused on this playlist, the blinking time view marks the pause,
            // the same way the Paused broadcast does.
            if (audioService != null
                    && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // If the service already holds a non-empty playlist that isSameAs this one, the
            // activity adopts the service's instance so both share current index and state; a
            // different non-empty playlist in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Each time a playlist is handed over, the player type is set to 3, the
                        // value also sent in the PLAYER_TYPE extras, and auto-play is switched
                        // off.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist or an empty one, so it receives this activity's
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the intent wins over autoPlayPending; both are cleared so
                // the request fires only once. If no playlist existed yet, refreshPlaylistView
                // handles the request when the playlist arrives.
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
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last value until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    /**
     * Links the activity to AudioCacheService; on connect it sets the shared cache file name and
     * then merges in and loads this activity's own cache file.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614005437_f61545858d_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing cacheBinding here drops any loader that depended on the cache connection.
            cacheBound = false;
            cacheBinding = null;
        }
    };

    /**
     * Each tick applies the current blinkVisible value and then flips it: false hides the time
     * view, the next tick shows it, and so on until blinker.stop().
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Pulls the position from the service once and reposts itself one second later only while the
     * service is playing, so the loop ends by itself when playback stops or pauses.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none; the text then falls back to
                    // "0:00" while the seek bar still receives the raw value.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Reposting goes through whichever view is present: the seek bar when it
                        // exists, otherwise the time view.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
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
     * A static entry that forwards to the private fetchTrackInfo, so code outside this class that
     * holds an activity reference can deliver stream info to it.
     */
    static void showStreamInfo(Shoutcastradio_1614005437_f61545858d activity, AudioItem item, ShoutcastInfo info)
    {
        activity.fetchTrackInfo(item, info);
    }

    /**
     * Updates the title, time text and play/pause buttons from the service, but only when the
     * service is playing this playlist; otherwise it changes nothing.
     */
    private void refreshPlaybackState()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // setTrackTitle caches the view it looks up, so the title is re-read from the
                // service only after onStop or playTrack has reset trackTitleView to null.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing first means repeated calls never leave two update loops ticking at
                    // once.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            setPlayPauseVisibility(audioService.isPlaying());
        }
    }

    /**
     * The playlist travels to the manager through the static setCurrentPlaylist, not inside the
     * intent; the intent names only the JSON file that loadPlaylist and expandPlaylist also use.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1614005437_f61545858d_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005437_f61545858d_playlist.json");
        Shoutcastradio_1614005437_f61545858d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds share text for one item: the title with any artist, album and year in brackets, then
     * the uri when it is shareable, all placed into the listening_to string.
     */
    private String formatListeningText(AudioItem audioItem)
    {
        String subject = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", artist "A", album empty, year "1999" gives "Song (A,
                // 1999)"; with no artist but album "B" and year "2000" it gives "Song (B, 2000)";
                // with year only, "Song (2000)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty here, so a shareable uri is always joined to it with a
                // single space.
                subject = audioItem.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                // With no title, the subject is the uri alone, or stays empty when the uri is also
                // empty.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    subject = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, subject);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the maximum age the
     * caller accepts; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1614005437_f61545858d_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005437_f61545858d_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Completes a track info request: it forgets the finished task at once, then on the handler
     * thread closes the progress dialog, builds the dialog texts from the item and the optional
     * stream info, stores them in the trackInfo fields and shows the info dialog.
     */
    private void fetchTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    final String metaTitle, metaShoutcast;
                    // The check against ShoutcastInfo.empty() compares references, so only that
                    // exact shared instance counts as having no stream data.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        // With a current song the title block becomes two paragraphs, for example
                        // a station "Radio One" and song "X - Y" give "Radio One", a blank line,
                        // then "X - Y".
                        metaTitle = info.getSongTitle().length() > 0
                                ? (item.title + newline + newline + info.getSongTitle())
                                : item.title;
                        StringBuilder formatter = new StringBuilder();
                        // The status line reads online for any non-zero streamStatus, followed by
                        // listeners, peak, maximum and bitrate lines, each separated by the system
                        // line separator.
                        formatter.append(getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                                .append(newline)
                                .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
                                .append(newline)
                                .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
                                .append(newline)
                                .append(getString(R.string.metadata_max_listeners, info.maxListeners))
                                .append(newline)
                                .append(getString(R.string.metadata_bitrate, info.bitrate));
                        metaShoutcast = formatter.toString();
                    } else {
                        metaTitle = item.title;
                        metaShoutcast = "";
                    }

                    trackInfoTitle = metaTitle;
                    trackInfoShoutcast = metaShoutcast;
                    // Artist, album and year are blanked because stream info carries none, so
                    // onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the shuffle mode on the activity's playlist and on the service's playlist, which may be
     * the same object, stores the mode name under PLAYLIST_MODE, and shows a toast only when a
     * message is given; the options menu passes null to change it silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String toastMessage)
    {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /**
     * Sets the repeat mode through the service's own setter, on the local playlist, and under
     * REPEAT_MODE in the shared preferences; a toast follows only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String toastMessage)
    {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /** Pushes a freshly loaded playlist into the audio service, keeping the service's current track. */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Callers assign playlist to newPlaylist first, so the isEqualTo test checks whether the
        // service already holds this very playlist; if it does, only the playback state is copied
        // before the handover.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // When the service plays some other playlist, this returns without calling
                    // setPlaylist, so that playback is not replaced.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Example: the service playlist's index 2 holds the service's current item, so
                    // index 2 is kept; if the index is -1 or points elsewhere, the current item is
                    // looked up in the new playlist, first as an item, then by uri, say at index
                    // 7.
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if (newIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            newIndex = newPlaylist.indexOf(serviceItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // The found index is applied only when it is valid in the new playlist;
                    // otherwise the new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // Copying the service's playback state keeps the list's row indicators in line
                // with what the service is doing.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty text; the single Toast is created on first use with empty text and
     * then retargeted with setText.
     */
    private void showToast(String message)
    {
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
     * Shows a message with one click listener for the buttons and one cancel listener; callers
     * switch on the which argument and clear their pending request on negative, default or cancel.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener clickCallback, final DialogInterface.OnCancelListener cancelCallback)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(clickCallback)
                .b(clickCallback)
                .setOnCancelListener(cancelCallback)
                .create().show();
    }

    /**
     * Returns true for a non-null uri that differs from lastBadHtml; onPrepareDialog queries a
     * live stream only when this is true.
     */
    private boolean isNewBadHtml(String newHtml)
    {
        return newHtml != null && !newHtml.equals(lastBadHtml);
    }

    /**
     * Needs a bound cache service and a non-empty name; the service turns the name into a path,
     * and the result is whether that file exists on disk now.
     */
    private boolean isCachedFileAvailable(String path)
    {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * A preferences file shared by name, unlike getPreferences, which the scroll-position methods
     * use and which is private to this activity class.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * mode starts as null, so the block always runs: the activity's playlist wins, then the
     * service's mode, and SEQUENTIAL when there is neither.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                mode = audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void restoreScrollPosition()
    {
        // Defaults to position 0, so with nothing saved the list opens at the top.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition()
    {
        if (layoutManager != null) {
            // Stores the first fully visible row; -1, returned when no row is fully visible, is
            // stored as 0. The playlist's playback state and current index are saved next to it.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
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
     * True only when service and playlist both exist and isSameAs matches; it gates the broadcast
     * receiver, blinker start and prev/next routing.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Sets a track as ringtone (1), notification (2) or alarm (3) sound. The request is stored
     * first so a later permission result can finish it; without storage permission it asks, with
     * or without an explanation dialog, and returns.
     */
    private void setAsSound(final int type, final int trackIndex)
    {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the pending sound type, so
                                // onRequestPermissionsResult can tell which sound to set from
                                // codes 1 to 3.
                                ActivityCompat.requestPermissions(Shoutcastradio_1614005437_f61545858d.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                return;
            }
        }

        // Maps the request type to a RingtoneManager constant; for example type 2 calls applySound
        // with TYPE_NOTIFICATION. Any other type sets nothing, and the pending state is cleared
        // either way.
        switch (type)
        {
            case 1:
                applySound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                applySound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                applySound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks before opening the system screen that lets this package write system settings; the
     * result returns to onActivityResult under REQUEST_WRITE_SETTINGS, which checks again and
     * continues through setAsSound.
     */
    private void requestWriteSettingsAndSet(final int type, final int trackIndex)
    {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        // Started for a result so that onActivityResult runs when the user comes
                        // back from the settings screen.
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614005437_f61545858d_activity_title);
    }

    /**
     * Asks the shared static checker, with the key "none", whether this screen shows ads.
     */
    @Override
    protected final boolean shouldShowAds()
    {
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * After the base class's ad loading, places a banner into the contentAdLayout container.
     */
    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Sets up views and controls, restores saved dialog and menu state, reads any auto-play
     * request, then builds the playlist from resources or asks the manager to load it, and finally
     * applies the theme colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        int themeColor = -1;  // Use default from theme
        setActivityTitle(R.string.Shoutcastradio_1614005437_f61545858d_activity_title);
        // The controls stub is inflated with the radio layout; NO_ID as the inflated id lets the
        // inflated root keep the id from its own layout, and a null result hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View result = stub.inflate();

            if (result == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up after inflation, because they live in the inflated controls;
        // the null checks allow for layouts that lack them.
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

        // Unlike the buttons, the recycler view is used without a null check, so the layout must
        // provide R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (audioType == -1) {
            audioType = TrackLabels.getDefaultIndex(this);
        }

        // Becomes true when an info request was running at save time; it forces a playlist reload
        // that accepts no cached age.
        boolean hadSavedInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_SHOUTCAST_HTML);
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (gettingTrackInfo != null) hadSavedInfo = true;
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            // The saved title is shown again at once, so the control bar keeps its text before the
            // service reconnects.
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // Read only on a fresh start, so recreating the screen after rotation does not start the
        // track a second time.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle: an expandable playlist is loaded from its saved JSON with a
        // refresh action, otherwise the playlist is built at once from the resource arrays and
        // shown; when the manager is busy, its broadcast delivers the playlist later.
        if (!Shoutcastradio_1614005437_f61545858d_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614005437_f61545858d_track_types, R.array.Shoutcastradio_1614005437_f61545858d_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Zero when track info was being shown or fetched; otherwise 86400000
                // milliseconds, which is 24 × 60 × 60 × 1000, one day.
                long maxAge = showingTrackInfo || hadSavedInfo ? 0L : 86400000L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614005437_f61545858d/radio_playlist_67";
                Playlist.PlaylistBuilder trackBuilder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614005437_f61545858d_track_files,
                        R.array.Shoutcastradio_1614005437_f61545858d_track_titles,
                        R.array.Shoutcastradio_1614005437_f61545858d_track_descriptions,
                        R.array.Shoutcastradio_1614005437_f61545858d_track_types);
                // Repeat mode always starts OFF, while the shuffle mode is carried over from
                // getShuffleMode.
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.ownerClassName = getClass().getName();
                playlist = trackBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // The expandable and refresh flags are recomputed only on a fresh start, because
            // otherwise they were restored from the saved state above.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614005437_f61545858d_track_types, R.array.Shoutcastradio_1614005437_f61545858d_track_files);
            }
            // Restarts the refresh animation if the manager is still expanding from before
            // recreation; if the menu is not built yet, startRefreshAnimation only records the
            // request.
            if (Shoutcastradio_1614005437_f61545858d_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Records the display rotation at creation in lastRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // themeColor is still -1 here, so the toolbar theme supplies the control colors.
        applyThemeColor(themeColor);
    }

    /**
     * Saves everything needed to rebuild the track info dialog and the refresh state; the dialog's
     * scroll offset is taken from the live view only when the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO, gettingTrackInfo);
        }
        savedInstanceState.putString(STATE_LAST_BAD_SHOUTCAST_HTML, lastBadHtml);
        savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
        savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being kept across a configuration change; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause()
    {
        // Saving on every pause lets restoreScrollPosition return to the same rows when the list
        // is rebuilt.
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Binds to AudioService once and registers the three local receivers, each only if it is not
     * registered yet; onStop unregisters them and nulls the fields, so each start registers
     * exactly once.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            // The bind intent carries the START action and player type 3; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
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

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // On a first start the service is not connected yet, so this changes nothing; after a
        // restart with a live binding it brings the controls up to date.
        refreshPlaybackState();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding, so no second write is started while one is running.
        if (playlistIsExpandable && !Shoutcastradio_1614005437_f61545858d_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancels the cache sync with interruption; its loop checks isCancelled on each track.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding happens only after a connection arrived; if it is still pending, serviceBound
        // is false and bindRequested stays true, which keeps onStart from binding again.
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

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

        // Stops the one-second progress loop so it does not tick while the screen is hidden.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // Nulling the cached views makes setTrackTitle and the seek bar code look them up again
        // after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // Cancels any running info task and drops the service reference before the base class
        // tears down.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }

    /**
     * For expandable playlists the manager's last status decides what happens after the screen was
     * hidden: EXPANDED runs a new expansion, SAVED reloads the JSON with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614005437_f61545858d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Handles the control bar buttons and the shuffle and repeat indicators; buttons that need the
     * service do nothing until it is connected.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands this playlist to the service, then sends the play action
                    // through startService with the current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    String eventName = getEventName();
                    String label = getString(R.string.Shoutcastradio_1614005437_f61545858d_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist it moves to the previous track itself;
                // otherwise only the local selection moves and the list is redrawn.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast for each change.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; without a playlist
                // it starts from OFF.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode)
                {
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

    @Override
    public final void onTrackClick(int id)
    {
        // Negative positions, such as a row that is no longer bound, are ignored.
        if (id >= 0) {
            playTrack(id);
            String eventName = getEventName();
            String label = getString(R.string.Shoutcastradio_1614005437_f61545858d_activity_title);
        }
    }

    /**
     * Each added item uses the track position as its item id and an action group as its group id,
     * which is how onContextItemSelected finds the track and the action again.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs telephony, which hasTelephony treats as present when the
            // telephony service is unavailable.
            if (showRingtoneOption && hasTelephony()) {
                menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareContextAllowed) {
                menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches a context action by group to the track whose position is the item id; an item id
     * of -1 and unknown groups go to the base class, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Stores the item and shows the progress dialog; onPrepareDialog for that dialog then
        // starts the actual fetch.
        if (groupId == GROUP_TRACK_INFO) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    gettingTrackInfo = audioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }
        switch (groupId)
        {
            case GROUP_RINGTONE:
                if (showRingtoneOption) {
                    // When settings can be written the sound is set at once; otherwise the user is
                    // first sent through the write-settings dialog.
                    if (canWriteSettings()) {
                        setAsSound(1, itemId);
                    } else {
                        requestWriteSettingsAndSet(1, itemId);
                    }
                }
                break;
            case GROUP_NOTIFICATION:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        setAsSound(2, itemId);
                    } else {
                        requestWriteSettingsAndSet(2, itemId);
                    }
                }
                break;
            case GROUP_ALARM:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        setAsSound(3, itemId);
                    } else {
                        requestWriteSettingsAndSet(3, itemId);
                    }
                }
                break;
            case GROUP_SHARE:
                if (shareContextAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String listeningTo = formatListeningText(audioItem);
                            // Falls back to a label from audioType if the formatted text comes out
                            // empty.
                            if (listeningTo.length() == 0) {
                                listeningTo = getString(R.string.listening_to, TrackLabels.getLabel(this, audioType));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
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
            case 11:
                // Download the track and play it once it is cached
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Only downloadable items that are not live streams are downloaded; others
                    // leave this case doing nothing.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Separate request codes from IdGenerator keep the play and load
                        // PendingIntents from matching and replacing each other.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614005437_f61545858d_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }
                        // A PendingIntent that reloads the saved playlist JSON is passed along
                        // with the play request.
                        Intent loadIntent = Shoutcastradio_1614005437_f61545858d_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1614005437_f61545858d_playlist.json");
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoPlayIntent != null) {
                            // With the cache service bound the download is started directly with
                            // the auto-play intent; otherwise a DOWNLOAD intent to
                            // AudioCacheService carries the uri, the auto-play flag and the same
                            // PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            String eventName = getEventName();
                            String label = getString(R.string.Shoutcastradio_1614005437_f61545858d_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Download the track without playing it
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Downloads without auto-play, either through a DOWNLOAD intent when the
                        // cache service is not bound or by asking the bound service directly.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling a download needs the bound cache service; without it, this case does
                // nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                String eventName = getEventName();
                String label = getString(R.string.Shoutcastradio_1614005437_f61545858d_activity_title);
                break;
            case 16:
                // Pauses only when the chosen track is the current track of the playlist the
                // service holds; otherwise the service is left as it is.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                // Stops under the same rule as pause: the chosen track must be the service's
                // current track of this playlist.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // Resets a track's saved progress to 0; if it is the track being played it is also
                // stopped, and for any other track the reset needs the bound cache service. The
                // list is redrawn only when something changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                // Delete the cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Deletes the cached file by sending a DELETE intent when the cache
                        // service is not bound, or by calling it directly when it is.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.delete(audioItem.uri);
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
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Pins share to the action bar or removes it, and keeps the refresh item only when
     * needRefreshAction is set; an animation requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem item;
            item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The result comes from the base class's createOptionsMenu, which receives the same
        // inflater and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu; items not marked as dealt with, including the two shuffle items,
     * also go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean dealtWith = false;
        int id = item.getItemId();
        if (id == R.id.share) {
            dealtWith = true;
            String listeningTo = "";
            // Share text comes from the service's now-playing text, unless it is the no_track
            // placeholder, plus the item's shareable uri; without a current service track it comes
            // from the playlist's current item.
            if (audioService != null && audioService.hasCurrentTrack()) {
                String trackName = audioService.getNowPlayingText();
                if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                    listeningTo = getString(R.string.listening_to, trackName);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.hasShareableUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem currentItem = playlist.getCurrentItem();
                listeningTo = formatListeningText(currentItem);
            }
            // When neither source gave any text, the collection label chosen by audioType is
            // shared.
            if (listeningTo.length() == 0) {
                String collection = TrackLabels.getLabel(Shoutcastradio_1614005437_f61545858d.this, audioType);
                listeningTo = getString(R.string.listening_to, collection);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
            startActivity(shareIntent);
        } else if (id == R.id.stop) {
            dealtWith = true;
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            // Repeat changes need a playlist; without one the item falls through to the base
            // class.
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                dealtWith = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                dealtWith = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                dealtWith = true;
            }
        } else if (id == R.id.goto_current_track) {
            dealtWith = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else if (id == R.id.refresh) {
            dealtWith = true;
            // Saves the scroll position before expanding, so the rebuilt list returns to the same
            // rows.
            saveScrollPosition();
            expandPlaylist();
            String eventName = getEventName();
            String label = getString(R.string.Shoutcastradio_1614005437_f61545858d_activity_title);
        }
        return dealtWith || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // After the settings screen, a pending sound request continues only if writing is now
            // allowed; otherwise it is dropped.
            case REQUEST_WRITE_SETTINGS:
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

    /**
     * Builds the two dialogs this screen manages; any other id goes to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, where onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing or cancelling clears showingTrackInfo, so the dialog
                                // is not shown again after recreation.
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
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the progress dialog cancels the running task and removes the
                        // dialog, so the next request builds a new one and runs onPrepareDialog
                        // again.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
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

    /**
     * Runs on each showing: it fills the info dialog from the trackInfo fields, or for the
     * progress dialog starts the task that fetches info for gettingTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                String title = trackInfoTitle;
                // An empty or null title shows the track_has_no_title text instead.
                title = title != null && title.length() > 0 ? title : getString(R.string.track_has_no_title);
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) textView.setText(title);

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream stats and description each show their heading,
                // divider and text only when the text is non-empty; otherwise all three are
                // hidden.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the text is laid out; an
                            // earlier scroll would be limited by the old content height.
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem audioItem = gettingTrackInfo;
            if (audioItem != null) {
                // A live stream is queried only when its uri is not the one in lastBadHtml; a
                // matching uri goes straight to fetchTrackInfo with the empty info, so only the
                // title and description are shown.
                if (audioItem.type.isLiveStream()) {
                    if (isNewBadHtml(audioItem.uri)) {
                        gettingTrackInfo = audioItem;
                        Shoutcastradio_1614005437_f61545858d_StreamInfoListener callback = new Shoutcastradio_1614005437_f61545858d_StreamInfoListener(this, audioItem);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.uri});
                    } else {
                        fetchTrackInfo(audioItem, ShoutcastInfo.empty());
                    }
                } else {
                    gettingTrackInfo = audioItem;
                    Shoutcastradio_1614005437_f61545858d_TrackInfoReceiver callback = new Shoutcastradio_1614005437_f61545858d_TrackInfoReceiver(this, audioItem);
                    // Asset tracks read their tags from an asset file descriptor; other non-stream
                    // tracks are read from their uri by RemoteInfoTask.
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String assetName = audioItem.uri;
                            String audioFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614005437_f61545858d/radio_playlist_67";
                            boolean hasFolder = audioFolder != null && !"".equals(audioFolder);
                            // For example, folder "F" and asset "a.mp3" give "F/a.mp3"; a null or
                            // empty folder leaves just "a.mp3".
                            String filename = hasFolder ? audioFolder + "/" + assetName : assetName;
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            // If the asset cannot be opened, the task is dropped and a runnable
                            // that shows the info without tags is posted.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1614005437_f61545858d_TrackInfoWithoutTags(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                if (handler != null) {
                    // With no item to look up, a runnable that shows the failure toast is posted.
                    handler.post(new Shoutcastradio_1614005437_f61545858d_TrackInfoFailedToast(this));
                }
            }
        }
    }

    /**
     * Request codes 1 to 3 are the sound types used by setAsSound and are applied only when the
     * first permission was granted; any other code goes to the base class, and the pending request
     * is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Pause is shown only when the service is playing this playlist; exactly one of the two
     * buttons is visible, and each is looked up again if it is not cached yet.
     */
    private void setPlayPauseVisibility(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the time view up on first use and caches it; layouts without it make this do nothing.
     */
    private void setTimeText(final String current)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(current);
        }
    }

    /**
     * The last title text shown in the control bar, even when the view was missing; it is saved
     * across recreation and compared against no_track when playback stops.
     */
    private String statusText;
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. An empty
     * playlist with the same folder, source, shuffle and repeat settings goes through the static
     * setCurrentPlaylist, and SAVE_AFTER_EXPANDING makes the result be written to the JSON that
     * loadPlaylist reads.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1614005437_f61545858d_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        String path = "Shoutcastradio_1614005437_f61545858d/radio_playlist_67";
        builder.assetFolder = path;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Playlist workingPlaylist = builder.build();
        Shoutcastradio_1614005437_f61545858d_PlaylistManager.setCurrentPlaylist(workingPlaylist);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614005437_f61545858d_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614005437_f61545858d_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614005437_f61545858d_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614005437_f61545858d_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005437_f61545858d_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        startRefreshAnimation();
    }

    /**
     * Puts the current playlist into the list, creating the adapter on first use, restores the
     * scroll position and runs a waiting auto-play request.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                        playlist, R.layout.audio_list_row_shoutcastradio_1614005437_f61545858d));
        } else {
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // Auto-play starts only when the service is stopped, or paused on another playlist, so
            // a playing or paused same-playlist session is not cut off; the track index is used up
            // even when nothing starts.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                // Without an auto-play request nothing more is done; without a service the request
                // stays for onServiceConnected.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Reacts to playlist manager results: a loaded or expanded playlist replaces the shown one, a
     * missing saved playlist triggers expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, this records whether the service had no
                // playlist or held the old one, in which case it also receives the new one below.
                boolean matchedServicePlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1614005437_f61545858d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // A loaded playlist always starts with repeat OFF and keeps the shuffle mode
                    // currently in use.
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // The loaded playlist is written straight back through the manager.
                    savePlaylist();
                    if (matchedServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    if (audioService != null
                                && isPlayingThisPlaylist()
                                && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                        {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean matchedServicePlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1614005437_f61545858d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // Same handling as a load, except there is no save here, since the expansion
                    // was asked to save its own result.
                    playlist = newPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (matchedServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING changes anything.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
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
     * Registered in onStart for both results of the sound-setting service; neither branch changes
     * any state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Maps a RingtoneManager type to its display name and throws for anything else; the callers
     * pass only the ringtone, notification and alarm constants.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * A missing telephony manager counts as telephony present; only PHONE_TYPE_NONE means the
     * device has no phone.
     */
    private boolean  hasTelephony() {
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService
                (Context.TELEPHONY_SERVICE));
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Below API level 23 writing system settings needs no runtime grant, so the result is true;
     * from API 23 on it follows Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.M && !Settings.System.canWrite(this))
                ? false
                : true;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, that telephony exists; then SetRingtoneService
     * receives the item, the asset folder and the type. Each failure shows its own toast.
     */
    private void applySound(int position, int type)
    {
        if (isExternalStorageMounted())
        {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the refresh item exists it is expanded at once; otherwise the request is recorded in
     * startProgressWhenReady, which is also saved across recreation.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the pending flag, so a menu built later does not start an animation that was
     * already stopped.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Makes the chosen index current first so the list marks it, takes the item from the adapter
     * and returns if there is none; then it hands the playlist to the service and sends the play
     * action for that index.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(trackIndex);
        }
        if (audioItem == null) return;

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
            // startService keeps the service running on its own, apart from the binding, which
            // onStop drops.
            startService(intent);
            // Nulling the cached title view makes refreshPlaybackState re-read the now-playing
            // text from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                // Binds with the same play intent when no connection is active yet;
                // onServiceConnected then refreshes the controls.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    @Override
    protected final void applyToolbarColors(int color, int themeColor)
    {
        // A color of -1 leaves the control bar background unchanged; the theme color is applied in
        // both cases.
        if (color != -1) {
            controlsBackgroundColor = color;
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColor(themeColor);
    }

    /**
     * With -1 the main color comes from the foreground of the toolbar theme attribute, and a
     * missing attribute (resource id 0) keeps the old color. The play, pause and stop icons and
     * the title and time text are tinted with it; secondaryColor is stored but not applied to any
     * view here.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                primaryColor = ThemeUtils.getForegroundColor(
                        ThemeUtils.createThemedContext(this, themeResId));
            }
        } else {
            primaryColor = themeColor;
        }
        secondaryColor = primaryColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.createThemedContext(this, themeResId),
                    primaryColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }

        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(primaryColor);
        }

        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Ids for showDialog; onCreateDialog and onPrepareDialog switch on these values.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; changing one loses that value on the
     * next restore.
     */
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_SHOUTCAST_HTML = "LastBad7Html";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * Menu group ids added in onCreateTrackContextMenu and matched in onContextItemSelected; the
     * case labels 11 to 19 there are further groups handled in the same switch.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;

    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Updates the control bar from service broadcasts, but ignores them all unless the service is
     * playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Playing stops the blinking and leaves the time visible; Preparing also shows
                    // the new title and resets time and seek bar to zero.
                    case Playing:
                        refreshPlaybackState();
                        setPlayPauseVisibility(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisibility(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // Paused shows the play button and starts blinking the time.
                    case Paused:
                        setPlayPauseVisibility(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Stopped resets the seek bar and time, stops blinking, and blanks the title
                    // unless it already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        setPlayPauseVisibility(false);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // After any state change the list is redrawn so per-row play indicators follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0, so the time reads "0:00".
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty text is replaced by no_track; while stopped with a real title on screen,
                // incoming text is blanked so the title stays cleared.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                // Errors replace the title text; a null message changes nothing.
                if (errorMessage != null) setTrackTitle(errorMessage);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /** Brings the cache states of the playlist's tracks in line with the cached files and the player. */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * The activity whose playlist and services the task reads; it must be set before execute,
         * as every branch dereferences it.
         */
        Shoutcastradio_1614005437_f61545858d activity;

        @Override
        protected Object doInBackground(Object[] params)
        {
            Playlist currentPlaylist = activity.playlist;
            boolean result = false;
            if (currentPlaylist != null && activity.audioCacheService != null)
            {
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isPlayingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item stands in for its
                    // current item, so no track here matches it.
                    AudioItem serviceItem = isPlayingPlaylist
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int len = activity.playlist.size();
                    for (int i = 0; i < len && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean isServiceItem = item.isSameAs(serviceItem);

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cachedItem = activity.audioCacheService.getItem(uri);
                                // A record marked downloaded whose file is gone, or with the cache
                                // turned off, loses its downloaded flag; a DOWNLOADED state
                                // without the flag gains the flag if the file exists, or is reset
                                // to NONE.
                                if (cachedItem.downloaded) {
                                    boolean exists = cacheEnabled && activity.isCachedFileAvailable(cachedItem.fileName);

                                    if (!exists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        result = true;
                                    }
                                } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = cacheEnabled && activity.isCachedFileAvailable(cachedItem.fileName);

                                    if (exists) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }

                                CacheItem.CacheState cachedState = cachedItem.state;
                                // With auto-download on, queued tracks start downloading, live
                                // streams excluded; this alone does not set result.
                                if (autoDownloadEnabled && cachedState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cachedState == CacheItem.CacheState.PLAYING
                                        || cachedState == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingPlaylist || !isServiceItem)) {
                                    // A track still recorded as playing or streaming that is not
                                    // the service's current track is marked STOPPED.
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }

                            if (isPlayingPlaylist && isServiceItem) {
                                CacheItem.CacheState newState;
                                // The service's current track gets STREAMING or PLAYING while
                                // playing, PAUSED while paused, and keeps its record in any other
                                // state.
                                if (activity.audioService.isPlaying()) {
                                    newState = activity.audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING
                                        : CacheItem.CacheState.PLAYING;
                                } else if (activity.audioService.isPaused()) {
                                    newState = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }
                                activity.audioCacheService.setState(uri, newState);
                                result = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the downloaded flag and the DOWNLOADED state are
                    // checked against the files, with the same rules as above.
                    int len = activity.playlist.size();
                    for (int i = 0; i < len && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cachedItem = activity.audioCacheService.getItem(uri);
                                if (cachedItem.downloaded) {
                                    boolean exists = cacheEnabled && activity.isCachedFileAvailable(cachedItem.fileName);

                                    if (exists) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cachedItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean exists = cacheEnabled && activity.isCachedFileAvailable(cachedItem.fileName);

                                    if (exists) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Object res) {
            // Runs on the main thread after the loop; the list is redrawn only when a record
            // changed, the task was not cancelled and the list still exists.
            Boolean result = (Boolean) res;
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Cancelled with interruption and cleared in onStop, so a sync running at that point stops
     * early.
     */
    private CacheSyncTask cacheTask;
}
