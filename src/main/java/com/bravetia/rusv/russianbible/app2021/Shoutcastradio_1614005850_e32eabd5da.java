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
 * Implements the list's click and context-menu callbacks itself, so refreshPlaylistView passes
 * this activity to PlaylistAdapter as the context and as both listeners. onCreate wires the play,
 * pause and stop buttons to onClick.
 */
public class Shoutcastradio_1614005850_e32eabd5da extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of this activity shares one helper; shouldShowAds asks it whether
     * ads are enabled for the key "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * -1 means not chosen yet; onCreate replaces it with TrackLabels' default index, and the share
     * paths use it to pick a fallback label when no track text is available.
     */
    int themeIndex = -1;
    private int musicControlsColor;
    private boolean cacheBound;
    /**
     * Ringtone request waiting on a permission step: 1 for ringtone, 2 for notification sound, 3
     * for alarm sound, as mapped in ensureStoragePermission and onRequestPermissionsResult. -1
     * means nothing is pending. The value has to survive the confirm dialogs and the system
     * settings screen, and each refusal, cancel or completion resets it together with
     * pendingTrackIndex.
     */
    private int pendingRequestCode = -1;
    /**
     * Playlist index that the pending request applies to, or -1; it is always set and cleared
     * together with pendingRequestCode.
     */
    private int pendingTrackIndex = -1;
    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is missing, saved in
     * the instance bundle, and compared with the no_track string to decide whether a stop should
     * blank the title.
     */
    private String statusText;
    /**
     * One Toast created on first use and reused, so a new message replaces the text of the same
     * toast instead of queueing a new one.
     */
    private Toast toast = null;
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;

    /**
     * Set only in onServiceConnected and cleared in onDestroy; almost every playback path
     * null-checks it because clicks and broadcasts can arrive before the bind completes.
     */
    private AudioService audioService;
    /**
     * Filled while cacheConnection is connected. The context-menu cache actions fall back to
     * starting AudioCacheService with explicit intents while it is null.
     */
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioReceiver;
    /**
     * True between onServiceConnected and unbinding. onServiceDisconnected clears it but leaves
     * audioService pointing at the old service.
     */
    private boolean serviceBound = false;
    /**
     * Marks a bindService call already issued, so onStart and playTrack do not bind a second time
     * before the connection arrives; onStop clears it after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * These three flags gate the ringtone, notification and alarm items: while false,
     * onCreateTrackContextMenu does not add those items and onContextItemSelected ignores their
     * groups.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * contextShareEnabled gates the Share item in the track context menu; shareActionEnabled gates
     * the toolbar share action, which onCreateOptionsMenu removes when it is false.
     */
    private boolean contextShareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Flipped on every textBlinker tick to alternate the time view between shown and hidden.
     */
    private boolean titleVisible = false;
    /**
     * A Handler made with the no-argument constructor is tied to the thread that builds the
     * activity. showTrackInfo and the info-dialog error paths post through it so UI work runs on
     * that thread, even when the call comes from a task callback.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, read near the end of onCreate.
     */
    private int displayRotation = -1;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The playlist shown in the list. It is replaced wholesale when the manager broadcasts a
     * loaded or expanded list, and after onServiceConnected it can be the very object the service
     * plays.
     */
    private Playlist playlist;
    private PlaylistLoader loader;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. It is used at most once:
     * whichever of onServiceConnected or refreshPlaylistView first sees both a playlist and a
     * service consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Vertical scroll of the track-info dialog. It is read from the live view in
     * onSaveInstanceState and reapplied by onPrepareDialog after layout.
     */
    int trackInfoScrollY;
    /**
     * These strings hold the text of the track-info dialog (id 2). setTrackInfo fills them,
     * onPrepareDialog copies them into the views, and the instance bundle keeps them so the dialog
     * can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * View inflated once in onCreateDialog for dialog 2 and kept, so onPrepareDialog and
     * onSaveInstanceState can find its children.
     */
    private View trackInfoView;
    /**
     * A stream URI equal to this skips the network fetch in onPrepareDialog and shows empty stream
     * info; isNewHtml makes the comparison. The value is stored under "LastBad7Html" in the
     * instance bundle.
     */
    volatile String lastBadHtml;
    /**
     * Item whose details dialog 3 is fetching. It is saved as a parcelable, so after recreation
     * onCreate treats a non-null value as a track-info restore and the fetch is started again.
     */
    AudioItem pendingItem;
    /**
     * Running fetch behind dialog 3. Cancelling that dialog or destroying the activity cancels it,
     * and showTrackInfo drops it once a result is shown.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Cancelled and dropped in onStop.
     */
    private PlaylistCacheTask cacheTask;

    /**
     * True when the resource arrays describe a playlist the manager can expand. It decides whether
     * the playlist goes through the manager's load, expand and save cycle or is built directly
     * from resources, and it gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set and no explicit track is waiting, the next auto-play check starts playback from
     * track 0; each check that handles it clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set while the framework asks for a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Remembers a request to show the refresh spinner made before the options menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is known.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is saved across recreation and set
     * whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Refresh item from the last onCreateOptionsMenu, or null when that item was removed;
     * expanding its action view is how a refresh shows it is busy.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while the track-info dialog should be on screen. Its buttons and cancel clear it, and
     * onCreate reads it back from the bundle to choose a fresh playlist load.
     */
    boolean showingTrackInfo;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    // Music controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Looked up lazily by resetProgress and cleared in onStop. While it is null, the progress loop
     * and position broadcasts update only the time text.
     */
    private SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText. The progress loop and the blinker run on it, and onStop
     * removes pending progress callbacks from it.
     */
    private TextView currentTimeView;
    /**
     * Cleared by playTrack and onStop. updateNowPlayingUi sets the title only while this is null,
     * so clearing it makes the next refresh re-read the service's now-playing text.
     */
    private TextView trackTitleView;

    /**
     * Each tick shows or hides the current-time text, which makes it blink while playback is
     * paused. resetTextBlinkerState stops the timer and leaves the text visible.
     */
    private BlinkTimer textBlinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                // Visibility is taken from the flag before the flag is flipped: starting from
                // false, the first tick hides the time, the second shows it, and so on.
                if (titleVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Once-a-second progress loop. It reads the service position, updates the seek bar and time
     * text, and reposts itself only while the service is playing, so pausing or stopping ends it
     * after at most one more run.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            int position;
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    position = audioService.getCurrentPosition();
                    // -1 means the service has no position to report; the text then falls back to
                    // "0:00" instead of a formatted time.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // Rescheduling on the seek bar ties the loop to that view, and onStop only
                    // clears callbacks on the time view, which is one reason onStop also drops the
                    // seek bar reference.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                {
                    // Without a seek bar, the same loop runs through the time view and updates
                    // only the text.
                    position = audioService.getCurrentPosition();
                    if (position != -1)
                        setTimeText(TimeFormatter.format(position));
                    else
                        setTimeText("0:00");
                    if (audioService.isPlaying())
                        currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Completes the bind started in onStart or playTrack. It stores the service, refreshes the
     * now-playing controls, reconciles which playlist object both sides use, and then runs any
     * pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The service object comes through the ServiceBinder's serviceReference; the null
            // checks below allow for that reference yielding nothing.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            updateNowPlayingUi();

            if (audioService != null)
            {
                // If the service was already paused on this playlist when the activity reattached,
                // the time text starts blinking at once instead of waiting for the next state
                // broadcast.
                if (isServicePlayingPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    startTextBlinker();

                if (playlist != null && audioService != null)
                {
                    // Three cases. If the service holds a non-empty playlist that is the same as
                    // ours, the activity adopts the service's object. If the service has no
                    // playlist or an empty one, it gets ours. If it holds a different non-empty
                    // playlist, it is left as is, so unrelated playback is not taken over.
                    Playlist _playlist = audioService.getPlaylist();
                    if (_playlist != null && _playlist.size() != 0)
                    {
                        // Adopting the service's own object means index and state changes made by
                        // the service appear in the list without any copying; the adapter is
                        // pointed at the same object.
                        if (playlist.isSameAs(_playlist))
                        {
                            playlist = _playlist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.setPlaylist(_playlist);
                        }
                    }
                    else
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }

                    // An explicit track from the launching intent wins over autoPlayPending, which
                    // starts at track 0; both are cleared so auto-play happens only once per
                    // launch.
                    if (autoPlayTrack >= 0)
                    {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    }
                    else if (autoPlayPending)
                    {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared here, so the next onStart can bind again.
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, it is told which cache file is current and merges in this
     * activity's own cache file before any cache lookups run.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The shared name "audio_cache.dat" is set first and the activity-specific file is
            // merged afterwards.
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614005850_e32eabd5da_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Dropping the connection also drops the loader reference.
            cacheBound = false;
            loader = null;
        }
    };

    /**
     * Refreshes the title, time text, progress loop and play/pause buttons, but only while the
     * service holds this activity's playlist; otherwise the controls keep what they show.
     */
    private void updateNowPlayingUi()
    {
        int position;
        if (audioService != null && isServicePlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is set only when the cached view is null, which happens after
                // playTrack or onStop cleared it; setTrackTitle then looks the view up again.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                position = audioService.getCurrentPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying() && currentTimeView != null)
                {
                    // Removing first keeps a single progress chain running, so repeated refreshes
                    // do not stack several once-a-second callbacks.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            // The button pair is updated even when no current track exists, so a stopped service
            // shows the play button.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Static bridge that lets code holding only an activity reference, such as a stream-info
     * callback, show the track-info dialog.
     */
    static void showStreamInfo(Shoutcastradio_1614005850_e32eabd5da activity, AudioItem item, ShoutcastInfo info)
    {
        activity.showTrackInfo(item, info);
    }

    /**
     * Builds the dialog text for one track. Example: a track titled "Radio" with a stream song
     * title "Tune" gives a title of "Radio", two line separators, then "Tune". The Shoutcast
     * section then lists online or offline status, current and unique listeners, peak, maximum and
     * bitrate, one per line.
     */
    private void setTrackInfo(AudioItem track, ShoutcastInfo info)
    {
        String separator;

        // A null info, or the very object returned by ShoutcastInfo.empty(), leaves only the plain
        // title and an empty Shoutcast section, which onPrepareDialog then hides.
        if (info == null || info == ShoutcastInfo.empty())
        {
            trackInfoTitle = track.title;
            trackInfoShoutcast = "";
        }
        else
        {
            separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0)
                trackInfoTitle = track.title + separator + separator + info.getSongTitle();
            else
                trackInfoTitle = track.title;
            trackInfoShoutcast =
                    getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                    getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + separator +
                    getString(R.string.metadata_peak_listeners, info.peakListeners) + separator +
                    getString(R.string.metadata_max_listeners, info.maxListeners) + separator +
                    getString(R.string.metadata_bitrate, info.bitrate);
        }
        // Stream info carries no artist, album or year, so these are emptied and their dialog
        // sections are hidden rather than showing stale values from an earlier track.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * Asks the playlist manager to write the current playlist to the activity's JSON file.
     */
    private void saveAndCommitPlaylistCleanup()
    {
        Intent saveIntent = new Intent(
                "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.action.SAVE",
                null, Shoutcastradio_1614005850_e32eabd5da.this,
                Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.class);
        saveIntent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005850_e32eabd5da_playlist.json");
        // The playlist is handed over through the manager's static setter rather than the intent,
        // so it is set before the save request is started.
        Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds the "listening to" share text for one item. Example: title "Song", album empty,
     * artist "Band", year "1999" gives "Song (Band, 1999)". Title "Song" with no album, artist or
     * year gives just "Song". A shareable URI is then appended after a space.
     */
    private String describeTrack(AudioItem item)
    {
        String details;
        String title;
        String album;
        String artist;
        String year;
        boolean hasAlbum;
        boolean hasArtist;
        boolean hasYear;
        boolean hasTitle;

        details = "";
        if (item != null)
        {
            title = item.title;
            // With no title, the URI stands in as the whole description and nothing else is added;
            // a null or empty URI leaves the details empty.
            if (title == null || title.length() == 0)
            {
                title = item.uri;
                if (title != null && title.length() > 0)
                    details = item.uri;
            }
            else
            {
                album = item.album;
                artist = item.artist;
                year = item.year;
                hasAlbum = album != null && album.length() > 0;
                hasArtist = artist != null && artist.length() > 0;
                hasYear = year != null && year.length() > 0;
                // Only the non-empty parts go inside the parentheses, joined by ", ", in the order
                // album, artist, year. For example album "Live" and year "2001" give "Song (Live,
                // 2001)".
                if (hasAlbum || hasArtist || hasYear)
                {
                    details = title + " (";
                    if (hasAlbum)
                    {
                        details += album;
                        if (hasArtist)
                            details += ", " + artist;
                        if (hasYear)
                            details += ", " + year;
                    }
                    else
                    {
                        if (hasArtist)
                        {
                            details += artist;
                            if (hasYear)
                                details += ", " + year;
                        }
                        else
                        {
                            if (hasYear)
                                details += year;
                        }
                    }
                    details += ")";
                }
                else
                    details = title;
                // The space is added only when some text came before the URI; in this branch the
                // title is non-empty, so details is never empty here.
                if (item.hasShareableUri())
                {
                    hasTitle = details.length() > 0;
                    details += (hasTitle ? " " : "") + item.uri;
                }
            }
        }
        // The details are placed into the listening_to format string, even when they are empty, as
        // for a null item.
        return getString(R.string.listening_to, details);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the maximum accepted age
     * in milliseconds. onCreate passes 24 hours, or 0 when restoring the info dialog; onRestart
     * passes 24 hours. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.action.LOAD",
                null, Shoutcastradio_1614005850_e32eabd5da.this, Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005850_e32eabd5da_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        Shoutcastradio_1614005850_e32eabd5da.this.startService(intent);
    }

    /**
     * Shows the track-info dialog for a fetched result. It may be called from a task callback, so
     * the dialog work is posted to handler and runs on the activity's thread.
     */
    private void showTrackInfo(final AudioItem track, ShoutcastInfo info)
    {
        // Clearing the task and pending item right away means a recreation from here on does not
        // restart the fetch.
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            final ShoutcastInfo _info = info;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // removeDialog drops the progress dialog instead of just dismissing it, so the
                    // next showDialog(3) builds a fresh one and onPrepareDialog starts a new
                    // fetch.
                    removeDialog(3);
                    setTrackInfo(track, _info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(track.uri);
                }
            });
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's playlist, which can
     * be different objects, and stores the mode name under PLAYLIST_MODE. The toggle button passes
     * a message for a toast; the menu items pass null and get none.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String msg)
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        Playlist _playlist = null;
        // Both objects are updated because the service may be playing a separate copy that the
        // list is not showing.
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;
        if (audioService != null)
            _playlist = audioService.getPlaylist();
        if (_playlist != null)
            _playlist.shuffleMode = shuffleMode;
        prefs = getPrefs();
        if (prefs != null)
        {
            editor = prefs.edit();
            if (editor != null)
            {
                // commit writes the preference synchronously before returning.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Same pattern as setPlaylistMode for repeat, except the service gets the mode through
     * setRepeatMode rather than by writing its playlist's field; the name is stored under
     * REPEAT_MODE.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, String msg)
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        prefs = getPrefs();
        if (prefs != null)
        {
            editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * True only when the cache service is connected, the name is non-empty and a file exists at
     * the path the service gives for it. PlaylistCacheTask uses this to check that a cached file
     * is really on disk.
     */
    private boolean isCached(String uri)
    {
        boolean result;
        File file;

        result = false;
        if (audioCacheService != null)
        {
            if (uri != null && uri.length() > 0)
            {
                file = new File(audioCacheService.getFilePath(uri));
                result = file.exists();
            }
        }
        return result;
    }

    /**
     * Any non-null string that differs from lastBadHtml counts as new; a null string never does,
     * and before any value is stored every non-null URI counts as new.
     */
    private boolean isNewHtml(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Shows a yes/no style confirm dialog. The callers' listeners switch on the which value, treat
     * BUTTON_POSITIVE as consent and anything else as refusal; dismissing with back goes to the
     * cancel listener.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1614005850_e32eabd5da.this)
            .setMessage(msg)
            .a(onClickListener)
            .b(onClickListener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * Shows exactly one of the play and pause buttons. The buttons are looked up lazily, because
     * this can run before onCreate has cached them.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // A service playing some other playlist still counts as not playing here, so this screen
        // offers play in that case.
        boolean playing = isPlaying && isServicePlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs a ringtone-type request once external storage write permission is held. It first
     * records the request, because the permission result comes back later through
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission(int requestCode, final int trackIndex)
    {
        DialogInterface.OnClickListener onClickListener;

        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // When permission is missing and the platform asks for a rationale, a confirm dialog
        // explains why first; otherwise the system request is made straight away.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                            // pendingRequestCode is used here, not the method argument, because
                            // this runs later from the dialog click; it still holds the request
                            // recorded above.
                            ActivityCompat.requestPermissions(
                                    Shoutcastradio_1614005850_e32eabd5da.this,
                                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    pendingRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        onClickListener, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
        }
        else
        {
            // Permission is already held, so the request runs now: code 1 sets a ringtone, 2 a
            // notification sound and 3 an alarm sound; any other code does nothing.
            switch (requestCode)
            {
            case 1:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            // The request is done either way, so the pending pair is cleared for the next one.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Hands currentPlaylist to the audio service, carrying over where the service is in playback,
     * as long as the service is not busy with an unrelated playlist.
     */
    private void syncPlaylist(Playlist currentPlaylist)
    {
        Playlist servicesList;
        int index;

        if (audioService != null)
        {
            // With no playlist in the service at all, the checks are skipped and the new list is
            // handed over directly.
            if (currentPlaylist != null)
            {
                servicesList = audioService.getPlaylist();
                if (servicesList != null)
                {
                    Playlist.ensureInitialized();
                    // If the service already holds something equal to the activity's playlist, the
                    // index search is skipped and only the playback state is copied.
                    if (!servicesList.isEqualTo(this.playlist))
                    {
                        if (servicesList.isSameAs(currentPlaylist))
                        {
                            index = servicesList.getCurrentIndex();
                            // The service playlist's index is reused as is when it points at the
                            // item the service is playing. Otherwise the item is looked up in the
                            // new list, first as an item and then by URI; a miss gives -1 and the
                            // index is left alone.
                            if (index == -1 ||
                                    !AudioItem.areSame(servicesList.getItem(index),
                                            audioService.getCurrentItem()))
                            {
                                AudioItem item = audioService.getCurrentItem();
                                if (item != null)
                                {
                                    index = currentPlaylist.indexOf(item);
                                    if (index == -1)
                                        index = currentPlaylist.indexOfUri(item.uri);
                                }
                                else
                                    index = -1;
                            }
                            // An index that is not valid for the new list is never applied, so a
                            // track missing from the reloaded list does not move its cursor.
                            if (currentPlaylist.isValidIndex(index))
                                currentPlaylist.setCurrentIndex(index);
                        }
                        else
                        {
                            // The service is busy with a different playlist, so it is not touched.
                            return;
                        }
                    }
                    // Copying the state lets the list draw the playing or paused marker on the
                    // right row after the swap.
                    currentPlaylist.playbackState = audioService.getPlaybackState();
                }
                audioService.setPlaylist(currentPlaylist);
                audioService.playerType = 3;
            }
        }
    }

    /**
     * Shows a short toast through the single reused instance; null or empty messages are ignored.
     */
    private void showToast(String msg)
    {
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Asks, through a confirm dialog, for the system write-settings permission needed before a
     * sound can be set. Consent opens the system settings screen for this package, and the result
     * returns to onActivityResult with request code 50, which continues with the storage check.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex)
    {
        DialogInterface.OnClickListener onClickListener;

        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent;
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    // The package URI makes the settings screen open directly on this app's entry.
                    intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                    startActivityForResult(intent, 50);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
                default:
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
                }
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                onClickListener,
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });

    }

    /**
     * Sets the current-time text, looking the view up the first time or after it was lost; it does
     * nothing if the layout has no such view.
     */
    private void setTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Colours the play, pause and stop icons and the title and time text. The value 0xffffffff
     * asks for the toolbar theme's foreground colour instead of a given colour. If the theme
     * attribute is missing in that case, primaryColor keeps its previous value.
     */
    private void applyThemeColors(int color)
    {
        if (color == 0xffffffff)
        {
            int resID = ThemeUtils.getAttributeResourceId(Shoutcastradio_1614005850_e32eabd5da.this, R.attr.toolbar_theme);
            if (resID != 0)
            {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, resID));
                primaryColor = color;
            }
        }
        else
            primaryColor = color;
        // secondaryColor starts as the primary colour and is replaced only when the toolbar theme
        // attribute resolves.
        secondaryColor = primaryColor;
        int resID = ThemeUtils.getAttributeResourceId(Shoutcastradio_1614005850_e32eabd5da.this,
                                                     R.attr.toolbar_theme);
        if (resID != 0)
        {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, resID), primaryColor);
        }
        // SRC_IN paints each icon in the chosen colour while keeping the icon's own shape.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(primaryColor);
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(primaryColor);
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null)
            imageView.setColorFilter(primaryColor,
                            PorterDuff.Mode.SRC_IN);
    }

    /**
     * Starts playback of one track. It moves the playlist cursor, hands the playlist to the
     * service and sends a play intent with the track index. The service call is skipped when the
     * adapter has no item at that index or no service is connected; only the cursor moves then.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The adapter is asked for the item, so an index past the displayed rows starts nothing.
        // recyclerView has to exist here, which onCreate guarantees by creating it before any
        // click can arrive.
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updateNowPlayingUi re-read the
            // now-playing text for the new track.
            trackTitleView = null;
            // If the activity is not bound yet, it binds with the same play intent and lets
            // onServiceConnected refresh the controls once the service arrives.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
                return;
            }
            updateNowPlayingUi();
        }
    }

    /**
     * Stores the text in statusText even when no title view exists, so it is saved and restored
     * with the instance state.
     */
    private void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Sends one playlist track to SetRingtoneService to become a ringtone, notification or alarm
     * sound. The checks run in order, and the first failure shows its toast: storage mounted,
     * playlist present, valid index, not a live stream, and a phone radio when a ringtone is asked
     * for.
     */
    private void setTrackAsSound(int index, int ringtoneType)
    {
        Intent intent;
        AudioItem item;

        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null)
                {
                    if (!item.type.isLiveStream())
                    {
                        // Notification and alarm sounds do not need telephony; only ringtones are
                        // refused on a device without a phone radio.
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                        {
                            // The service gets the item, the playlist's asset folder to find the
                            // file in, and the RingtoneManager type.
                            intent = new Intent(Shoutcastradio_1614005850_e32eabd5da.this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.assetFolder);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                        else
                            Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(
                                    ringtoneType)),
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts. Any other type throws
     * IllegalArgumentException, and setTrackAsSound passes only the three handled types.
     */
    private String getSoundTypeName(int ringtoneType)
    {
        String type;

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound);
                break;
            default:
                throw new java.lang.IllegalArgumentException(
                        "Invalid type: " + ringtoneType);
        }
        return type;
    }

    /**
     * Stops the blinking and leaves the time text visible; it does nothing before the time view
     * has been looked up.
     */
    private void resetTextBlinkerState()
    {
        if (textBlinker != null && currentTimeView != null)
        {
            textBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the event name from the activity type: "Radio" lower-cased plus "_event" gives
     * "radio_event".
     */
    private static String getEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it
     * afterwards, and shows the refresh spinner until a PLAYLIST_EXPANDED or expanding-error
     * broadcast collapses it.
     */
    private void expandPlaylist()
    {
        Playlist.PlaylistBuilder builder;
        Intent intent;

        intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.action.EXPAND",
                null, Shoutcastradio_1614005850_e32eabd5da.this.getApplicationContext(),
                Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.class);
        // The manager gets a seed playlist that carries only folder, source, modes and owner; the
        // tracks come from the resource ids passed in the intent.
        builder = new Playlist.PlaylistBuilder(Shoutcastradio_1614005850_e32eabd5da.this);
        builder.assetFolder = "Shoutcastradio_1614005850_e32eabd5da/radio_playlist_73";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        // The seed is stored in the manager's static slot before the intent starts, the same
        // hand-over that saveAndCommitPlaylistCleanup uses.
        Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614005850_e32eabd5da_track_files);
        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614005850_e32eabd5da_track_titles);
        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614005850_e32eabd5da_track_descriptions);
        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614005850_e32eabd5da_track_types);
        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005850_e32eabd5da_playlist.json");
        // SAVE_AFTER_EXPANDING is true, so the manager is asked to write the rebuilt list to the
        // JSON file itself.
        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        // If the options menu is not built yet, this only records the request, and
        // onCreateOptionsMenu starts the spinner later.
        expandRefreshAction();
    }

    /**
     * Puts the seek bar at 0 and the time text at "0:00"; used when the service reports Stopped.
     */
    private void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Binds the current playlist to the list and restores the saved scroll position, then runs a
     * pending auto-play if a service is available. The adapter is created on the first call and
     * only given the new playlist afterwards, so the list keeps its adapter across reloads.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(
                    new PlaylistAdapter(
                            Shoutcastradio_1614005850_e32eabd5da.this,
                            Shoutcastradio_1614005850_e32eabd5da.this,
                            Shoutcastradio_1614005850_e32eabd5da.this, playlist,
                            R.layout.audio_list_row_shoutcastradio_1614005850_e32eabd5da));
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // The scroll position comes from the value saveScrollPosition stored, so a refresh or a
        // reload returns to the same rows.
        restoreScrollPosition();
        if (playlist != null && audioService != null)
        {
            // Auto-play starts only when the service is stopped, or paused on another playlist, so
            // reopening the screen never restarts or hijacks playback already running here.
            if (autoPlayTrack >= 0)
            {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
                    playTrack(autoPlayTrack);
                // The explicit track is consumed even when the check above did not play it, so it
                // cannot fire on a later refresh.
                autoPlayTrack = -1;
            }
            else if (autoPlayPending)
            {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
                    playTrack(0);
            }
            else
                return;
            autoPlayPending = false;
        }
    }

    /**
     * Preference file named after AudioActivity rather than this class; shuffle and repeat modes
     * live here, separate from the per-activity file used for the scroll position.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity",
                android.content.Context.MODE_PRIVATE);
    }

    /**
     * Current shuffle mode, taken from the activity's playlist first, then from the service, and
     * SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private void startTextBlinker()
    {
        if (textBlinker != null)
            textBlinker.start();
    }

    /**
     * Scrolls to the first fully visible row stored by saveScrollPosition, or to row 0 when none
     * was saved; this uses the per-activity preferences from getPreferences.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int position;

        if (prefs != null)
        {
            position = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's playback state name and current index
     * when a playlist exists. It does nothing before the layout manager exists.
     */
    private void saveScrollPosition()
    {
        int position = -1;

        if (layoutManager != null)
        {
            // A list with no fully visible row returns -1, which is stored as 0 so
            // restoreScrollPosition always gets a valid row.
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) /* NO_POSITION */
                position = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds a playlist that isSameAs this activity's, whatever its
     * playback state; the receivers and buttons use it to tell this screen's playback from any
     * other.
     */
    private boolean isServicePlayingPlaylist()
    {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before Android M the write-settings permission is granted at install time, so only M and
     * later ask Settings.System.canWrite.
     */
    private boolean canWriteSettings()
    {
        boolean canAccess = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canAccess = Settings.System.canWrite(this);
        return canAccess;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a phone type of PHONE_TYPE_NONE
     * makes this false, which blocks setting ringtones.
     */
    private boolean hasTelephony()
    {
        TelephonyManager voice = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return (voice == null || voice.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only the fully mounted state counts; read-only or removed storage fails the check.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Shows the refresh spinner by expanding the refresh item's action view. If the menu is not
     * built yet, it records the request for onCreateOptionsMenu instead.
     */
    private void expandRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
            startProgressWhenReady = true;
    }

    /**
     * Hides the spinner and also cancels any recorded request, so a menu built later does not show
     * a finished refresh as busy.
     */
    private void collapseRefreshAction()
    {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    /**
     * Plays the tapped row; negative indices, such as a row no longer attached, are ignored.
     */
    @Override
    public final void onTrackClick(int index)
    {
        if (index < 0)
            return;

        playTrack(index);
        getEventName();
        getString(R.string.Shoutcastradio_1614005850_e32eabd5da_activity_title);
    }

    /**
     * Gives the music-control bar the primary colour, skipped when the value is -1, and then
     * colours the controls from the dark primary colour.
     */
    @Override
    protected final void applyToolbarColors(int colorPrimary, int colorPrimaryDark)
    {
        LinearLayout musicControls;

        if (colorPrimary != -1)
        {
            musicControlsColor = colorPrimary;
            musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(musicControlsColor);
        }
        applyThemeColors(colorPrimaryDark);
    }

    /**
     * Builds the per-track context menu. Each item's group id says which action it is, and its
     * item id is the track index, which onContextItemSelected reads back to find the track.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex)
    {
        final int ITEM_SET_AS_RINGTONE = 1;
        final int ITEM_SET_AS_NOTIFICATION = 2;
        final int ITEM_SET_AS_ALARM = 3;
        final int CONTEXT_SHARE = 4;
        final int ITEM_TRACK_INFO = 6;
        AudioItem item;

        // A missing playlist or an index outside it gives an empty menu.
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;

        item = playlist.getItem(trackIndex);
        if (item != null)
        {
            menu.setHeaderTitle(item.title);
            // Track info is offered only when the item exists; without one, the header falls back
            // to a generic title.
            menu.add(ITEM_TRACK_INFO, trackIndex, 0,
                    R.string.audio_context_menu_track_info);
        }
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        // A ringtone item on a device without telephony would only fail later, so it is not
        // offered there at all.
        if (ringtoneMenuEnabled && hasTelephony())
            menu.add(ITEM_SET_AS_RINGTONE, trackIndex, 0,
                    R.string.audio_context_menu_ringtone);
        if (notificationMenuEnabled)
            menu.add(ITEM_SET_AS_NOTIFICATION, trackIndex, 0,
                    R.string.audio_context_menu_notification_sound);
        if (alarmMenuEnabled)
            menu.add(ITEM_SET_AS_ALARM, trackIndex, 0,
                    R.string.audio_context_menu_alarm_sound);
        if (contextShareEnabled)
            menu.add(CONTEXT_SHARE, trackIndex, 0,
                    R.string.audio_context_menu_share);
    }

    @Override
    public final String[] getActivityClassNames()
    {
        // Class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614005850_e32eabd5da_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        // Ads depend on the shared helper's answer for the key "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        LinearLayout layout = (LinearLayout) findViewById(
                R.id.contentAdLayout);
        // The banner goes into the contentAdLayout container after the superclass has loaded its
        // own ads.
        AdLoader.loadBannerAd(this, layout);
    }

    /**
     * Request code 50 is the return from the write-settings screen opened by
     * requestWriteSettingsPermission. If the permission is now granted, the pending request
     * continues with the storage permission check; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                // Both parts of the pending request must still be set; a request already cleared
                // by cancellation is not revived.
                if (pendingRequestCode != -1 &&
                        pendingTrackIndex != -1)
                    ensureStoragePermission(pendingRequestCode,
                            pendingTrackIndex);
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        // The superclass gets every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the music-control buttons and the shuffle and repeat indicators. Prev and next move
     * the service only when it holds this playlist; otherwise they just move the list's own
     * cursor.
     */
    @Override
    public void onClick(View view)
    {
        Intent intent;

        if (view == null)
            return;

        // A local copy of the service is used, so each branch checks and uses the same reference.
        AudioService _audioService = audioService;

        int id = view.getId();
        if (id == R.id.play)
        {
            if (_audioService != null)
            {
                _audioService.setPlaylist(playlist);
                _audioService.playerType = 3;
                intent = new Intent(_audioService.getPlayAction(), null, this, _audioService.getClass());
                // Play resumes at the playlist's current index, or at 0 when there is no playlist.
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                intent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getString(R.string.Shoutcastradio_1614005850_e32eabd5da_activity_title);
            }
        }
        else if (id == R.id.pause)
        {
            if (_audioService != null)
            {
                intent = new Intent(_audioService.getPauseAction(), null, this, _audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop)
        {
            if (_audioService != null)
            {
                intent = new Intent(_audioService.getStopAction(), null, this, _audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev)
        {
            // If the service is not on this playlist, previous only moves the highlighted row and
            // starts no playback.
            if (isServicePlayingPlaylist())
            {
                intent = new Intent(_audioService.getPreviousAction(), null, this, _audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
            }
        }
        else if (id == R.id.next)
        {
            if (isServicePlayingPlaylist())
            {
                intent = new Intent(_audioService.getNextAction(), null, this, _audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
            }
        }
        else if (id == R.id.indicator_shuffle)
        {
            // The shuffle indicator toggles between the two modes and confirms the change with a
            // toast.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat)
        {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
            // activity's playlist or from OFF when there is none.
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode)
            {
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

    /**
     * Runs a context-menu action. The group id picks the action and the item id is the track
     * index. Groups 1 to 6 match the items added by onCreateTrackContextMenu; 11 to 19 are cache
     * and playback actions.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int ITEM_SET_AS_RINGTONE = 1;
        final int ITEM_SET_AS_NOTIFICATION = 2;
        final int ITEM_SET_AS_ALARM = 3;
        final int CONTEXT_SHARE = 4;
        final int ITEM_TRACK_INFO = 6;
        final int ITEM_DOWNLOAD_AND_PLAY = 11;
        final int ITEM_DOWNLOAD = 12;
        final int ITEM_RESET = 13;
        final int ITEM_PLAY = 14;
        final int ITEM_PLAY_TRACK = 15;
        final int ITEM_CACHE_PAUSE = 16;
        final int ITEM_CACHE_STOP = 17;
        final int ITEM_CACHE_RESTART = 18;
        final int ITEM_DELETE = 19;
        int itemId = item.getItemId();
        // An item id of -1 carries no track, so the superclass handles it.
        if (itemId == -1)
            return super.onContextItemSelected(item);
        AudioService _audioService;
        AudioCacheService _audioCacheService;
        AudioItem audioItem;
        Intent intent;
        boolean playing;
        String text;
        RecyclerView.Adapter adapter;
        switch (item.getGroupId())
        {
        case ITEM_SET_AS_RINGTONE:
            // A ringtone request first needs write-settings permission and then storage
            // permission; each path finishes in ensureStoragePermission.
            if (ringtoneMenuEnabled)
            {
                if (canWriteSettings())
                    ensureStoragePermission(1, itemId);
                else
                    requestWriteSettingsPermission(1, itemId);
            }
            break;
        case ITEM_SET_AS_NOTIFICATION:
            if (notificationMenuEnabled)
            {
                if (canWriteSettings())
                    ensureStoragePermission(2, itemId);
                else
                    requestWriteSettingsPermission(2, itemId);
            }
            break;
        case ITEM_SET_AS_ALARM:
            if (alarmMenuEnabled)
            {
                if (canWriteSettings())
                    ensureStoragePermission(3, itemId);
                else
                    requestWriteSettingsPermission(3, itemId);
            }
            break;
        case CONTEXT_SHARE:
            if (contextShareEnabled)
            {
                intent = null;
                if (playlist != null)
                {
                    audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                    {
                        // The fallback label is used only when describeTrack returns an empty
                        // string.
                        text = describeTrack(audioItem);
                        if (text.length() == 0)
                            text = getString(R.string.listening_to,
                                    TrackLabels.getLabel(this, themeIndex));
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    }
                    else
                        Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                if (intent != null)
                    Shoutcastradio_1614005850_e32eabd5da.this.startActivity(intent);
            }
            break;
        case ITEM_TRACK_INFO:
            if (playlist != null)
            {
                audioItem = playlist.getItem(itemId);
                if (audioItem != null)
                {
                    // Recording the item before showDialog lets onPrepareDialog start the fetch,
                    // and lets the item survive recreation through the saved bundle.
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            break;
        // Both play groups play the chosen row exactly like a list tap.
        case ITEM_PLAY:
        case ITEM_PLAY_TRACK:
            playTrack(itemId);
            getEventName();
            getString(R.string.Shoutcastradio_1614005850_e32eabd5da_activity_title);
            break;
        // Download-and-play: the cache is told to download the track and then fire a prepared play
        // intent. Only items that can be downloaded and are not live streams qualify.
        case ITEM_DOWNLOAD_AND_PLAY:
            if (playlist != null)
            {
                audioItem = playlist.getItem(itemId);
                if (audioItem != null && audioItem.isDownloadable() &&
                        !audioItem.type.isLiveStream())
                {
                    // A fresh request code from IdGenerator makes this PendingIntent distinct from
                    // earlier ones, so an older pending play intent is not reused with stale
                    // extras.
                    final int requestCode = IdGenerator.next();
                    Playlist _playlist = playlist;
                    String title = audioItem.title;
                    intent = new Intent(
                            "com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null,
                            this, AudioService.class);
                    intent.putExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                    intent.putExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    if (_playlist != null)
                        intent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", _playlist.id);
                    intent.putExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.getPrefix());
                    if (title != null && !title.isEmpty())
                    {
                        intent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.TITLE",
                                title);
                    }
                    // A second PendingIntent, which loads this activity's playlist file, goes
                    // along as an extra of the play intent.
                    Intent loadIntent =
                            Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.createLoadIntent(
                                    this,
                                    "Shoutcastradio_1614005850_e32eabd5da_playlist.json");
                    PendingIntent pendingLoad =
                            PendingIntent.getService(this,
                                    IdGenerator.next(),
                                    loadIntent, 0);
                    intent.putExtra(
                            "com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                            pendingLoad);
                    PendingIntent pendingPlay =
                            PendingIntent.getService(this,
                                    requestCode,
                                    intent, 0);
                    // The download goes straight to the bound cache service when it is connected;
                    // otherwise a DOWNLOAD intent carrying the same pending play intent starts
                    // AudioCacheService.
                    if (pendingPlay != null)
                    {
                        if (audioCacheService != null)
                            audioCacheService.startDownload(audioItem.uri,
                                    false,
                                    true,
                                    pendingPlay);
                        else
                        {
                            intent = new Intent(
                                    "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                    null,
                                    Shoutcastradio_1614005850_e32eabd5da.this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                    audioItem.uri);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
                                    true);
                            intent.putExtra(
                                    "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
                                    pendingPlay);
                            startService(intent);
                        }
                        getEventName();
                        getString(R.string.Shoutcastradio_1614005850_e32eabd5da_activity_title);
                    }
                    else
                        Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                }
            }
            break;
        // Pause and stop act only when the row is the current track of the playlist the service is
        // playing; the service gets its usual pause or stop intent.
        case ITEM_CACHE_PAUSE:
            _audioService = audioService;
            if (_audioService != null && playlist != null)
            {
                playing = playlist.isSameAs(_audioService.getPlaylist());
                if (playing)
                    playing = playlist.isCurrentIndex(itemId);
                if (playing)
                {
                    _audioService.playerType = 3;
                    _audioService.setAutoPlay(false);
                    intent = new Intent(_audioService.getPauseAction(), null, this, _audioService.getClass());
                    startService(intent);
                }
            }
            break;
        case ITEM_CACHE_STOP:
            _audioService = audioService;
            if (_audioService != null && playlist != null)
            {
                playing = playlist.isSameAs(_audioService.getPlaylist());
                if (playing)
                    playing = playlist.isCurrentIndex(itemId);
                if (playing)
                {
                    _audioService.playerType = 3;
                    _audioService.setAutoPlay(false);
                    intent = new Intent(_audioService.getStopAction(), null, this, _audioService.getClass());
                    startService(intent);
                }
            }
            break;
        // Restart resets the row's cache progress to 0 and stops playback first if the row is
        // currently playing; the list is redrawn only when something changed.
        case ITEM_CACHE_RESTART:
            _audioService = audioService;
            _audioCacheService = audioCacheService;
            if (_audioService != null && playlist != null)
            {
                boolean changed = false;
                playing = playlist.isSameAs(_audioService.getPlaylist());
                if (playing)
                    playing = playlist.isCurrentIndex(itemId);
                if (playing)
                {
                    _audioService.playerType = 3;
                    _audioService.setAutoPlay(false);
                    _audioService.stopPlayback();
                    if (_audioCacheService != null)
                        _audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                    changed = true;
                }
                else if (_audioCacheService != null)
                {
                    _audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                    changed = true;
                }
                if (changed)
                {
                    adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;
        // A plain download without auto-play, sent through the bound service or, when unbound,
        // through a DOWNLOAD intent with AUTOPLAY false.
        case ITEM_DOWNLOAD:
            if (playlist != null)
            {
                audioItem = playlist.getItem(itemId);
                if (audioItem != null && audioItem.isDownloadable() &&
                        !audioItem.type.isLiveStream())
                {
                    if (audioCacheService == null)
                    {
                        intent = new Intent(
                                "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                        intent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                    else
                        audioCacheService.download(audioItem.uri);
                }
            }
            break;
        // Cancelling a download needs the bound cache service; without it the item is left alone.
        case ITEM_RESET:
            if (playlist != null)
            {
                if (audioCacheService != null)
                {
                    audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
            }
            break;
        // Delete goes through the bound cache service, or a DELETE intent when the service is not
        // connected.
        case ITEM_DELETE:
            if (playlist != null)
            {
                audioItem = playlist.getItem(itemId);
                if (audioItem != null)
                {
                    if (audioCacheService == null)
                    {
                        intent = new Intent(
                                "com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                        intent.putExtra(
                                "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                    }
                    else
                        audioCacheService.delete(audioItem.uri);
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        // Every handled group, even one whose action was gated off, reports the selection as
        // consumed.
        return true;
    }

    /**
     * Sets up the screen: inflates the music controls, wires the buttons and list, restores
     * track-info and menu state from the bundle, and starts getting the playlist. If the manager
     * is idle, an expandable playlist is loaded from file, and a fixed one is built from resources
     * at once. If the manager is already busy, the playlist arrives by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean restore = false;
        ViewStub musicControls;
        Intent intent;

        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1614005850_e32eabd5da_activity_title);
        // The music-control bar is a ViewStub that is swapped for the radio_controls layout here,
        // so the button lookups below need to run after the inflate.
        musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated layout's own id instead of giving it a new one.
            musicControls.setInflatedId(View.NO_ID);
            // If inflation yields no view, the stub is hidden instead of leaving an empty bar.
            if (musicControls.inflate() == null)
                musicControls.setVisibility(View.GONE);
        }
        // The play, pause and stop buttons all send their clicks to onClick on this activity.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener((View.OnClickListener) this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener((View.OnClickListener) this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener((View.OnClickListener) this);
        // A LinearLayoutManager is kept in a field because saving and restoring the scroll
        // position both read it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // themeIndex starts at -1, so this always fills in the default label index on a new
        // instance.
        if (themeIndex == -1)
            themeIndex = TrackLabels.getDefaultIndex(Shoutcastradio_1614005850_e32eabd5da.this);
        // The track-info state comes back from the bundle. A saved pendingItem means a fetch was
        // running, so it counts as a restore just like an open dialog.
        if (savedInstanceState != null)
        {
            restore = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restore;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                restore = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restoring the title before the service reconnects keeps the last text on screen
            // meanwhile.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.
                    getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        intent = this.getIntent();
        // Auto-play comes from the intent only on a fresh start; a recreated activity does not
        // replay the launch request.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Only start a load when the manager is not already loading; otherwise the running load's
        // broadcast delivers the playlist.
        if (!Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614005850_e32eabd5da_track_types, /* trackTypesResId */
                    R.array.Shoutcastradio_1614005850_e32eabd5da_track_files);/* tracksResId */
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge = 86400000; /* 24 h */
                // While the track-info dialog is being restored, a max age of 0 is passed instead
                // of the 24-hour limit.
                if (showingTrackInfo || restore)
                    maxAge = 0;
                loadPlaylist(maxAge);
            }
            else
            {
                // A playlist that cannot be expanded is built directly from the four resource
                // arrays and shown at once, without the manager.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614005850_e32eabd5da/radio_playlist_73";
                builder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614005850_e32eabd5da_track_files,
                        R.array.Shoutcastradio_1614005850_e32eabd5da_track_titles,
                        R.array.Shoutcastradio_1614005850_e32eabd5da_track_descriptions,
                        R.array.Shoutcastradio_1614005850_e32eabd5da_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // On a fresh start during a running load, the expandable flag is worked out again; on
            // recreation it was already restored from the bundle.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614005850_e32eabd5da_track_types, /* trackTypesResId */
                        R.array.Shoutcastradio_1614005850_e32eabd5da_track_files);/* tracksResId */
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner; before the menu exists, it is recorded in
            // startProgressWhenReady.
            if (Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.isExpanding(this))
                expandRefreshAction();
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Ads
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Display
        Display display;
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
        // 0xffffffff asks applyThemeColors for the toolbar theme's foreground colour.
        applyThemeColors(0xffffffff);
    }

    /**
     * Builds the dialogs requested with showDialog: 2 is the track-info dialog and 3 is the
     * indeterminate progress dialog shown while the info is fetched. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        LayoutInflater inflater;

        switch (id)
        {
        case 2:
            inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView, because onPrepareDialog fills it each
            // time the dialog is shown.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1614005850_e32eabd5da.this)
                .a()
                .setView(trackInfoView)
                .a(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Closing the dialog clears showingTrackInfo, so a later recreation does
                        // not reopen it.
                        showingTrackInfo = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                })
                .create();
            break;
        case 3:
            // Cancelling the progress dialog cancels the running fetch and drops the dialog; the
            // fetch itself starts in onPrepareDialog.
            dialog = new ProgressDialog(this);
            final ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Without a task nothing is cancelled and the dialog is not removed here.
                    if (trackInfoTask != null)
                    {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the radio options menu. The share action is always shown with its icon when
     * enabled, and the refresh item is kept only when needRefreshAction is set. A spinner request
     * made before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem item;
        if (shareActionEnabled)
        {
            item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        // With the refresh item removed, refreshMenuItem is null, so later spinner requests are
        // only recorded.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                expandRefreshAction();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch, drops the service reference and stops the blinker before the
     * superclass tears the activity down.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (textBlinker != null)
            textBlinker.stop();
        super.onDestroy();
    }

    /**
     * Handles the options menu. Shuffle items return false after applying their mode, and so does
     * any repeat item used without a playlist, so those selections are also passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.goto_current_track)
        {
            Toast.makeText(Shoutcastradio_1614005850_e32eabd5da.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.share)
        {
            String text = "";
            // When the service has a current track, the share text uses its now-playing text,
            // ignoring the no_track placeholder, plus its shareable URI. Otherwise it describes
            // the list's current track.
            if (audioService != null && audioService.hasCurrentTrack())
            {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 &&
                        !title.equals(getString(R.string.no_track)))
                    text = getString(R.string.listening_to, title);
                AudioItem _item = audioService.getCurrentItem();
                if (_item != null && _item.hasShareableUri())
                {
                    if (text.length() > 0)
                        text += " ";
                    text += _item.uri;
                }
            }
            else
            {
                if (playlist != null && playlist.getCurrentIndex() != -1)
                    text = describeTrack(playlist.getCurrentItem());
            }
            // An empty result falls back to the label picked by themeIndex.
            if (text.length() == 0)
                text = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(intent);
            handled = true;
        }
        else if (id == R.id.refresh)
        {
            // The scroll position is saved before the list is rebuilt, so refreshPlaylistView can
            // return to the same row afterwards.
            saveScrollPosition();
            expandPlaylist();
            Shoutcastradio_1614005850_e32eabd5da.getEventName();
            getString(R.string.Shoutcastradio_1614005850_e32eabd5da_activity_title);
            handled = true;
        }
        else if (id == R.id.shuffle_mode_on)
        {
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
        }
        else if (id == R.id.shuffle_mode_off)
        {
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
        }
        else if (id == R.id.repeat_mode_single)
        {
            // The three repeat menu items set their mode without a toast and only when a playlist
            // exists.
            final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
            if (playlist != null)
                setRepeatMode(repeatMode, null);
            else
                handled = false;
        }
        else if (id == R.id.repeat_mode_all)
        {
            final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
            if (playlist != null)
                setRepeatMode(repeatMode, null);
            else
                handled = false;
        }
        else if (id == R.id.repeat_mode_off)
        {
            final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            if (playlist != null)
                setRepeatMode(repeatMode, null);
            else
                handled = false;
        }
        else
        {
            handled = false;
        }
        // A handled item returns true without calling the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position and playback details are saved on every pause, so they are current
     * whenever the activity leaves the screen.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Fills a dialog just before it is shown. For 2, each section is shown or hidden by whether
     * its text is set. For 3, the fetch that matches the pending item's kind is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
        case 2:
            TextView textView;
            String text;
            final ScrollView scrollView;
            // Sections are filled only while the dialog is meant to be showing and its view
            // exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    text = trackInfoTitle;
                    // A missing or empty title is shown as the track_has_no_title string.
                    if (text == null || text.length() == 0)
                        text = getString(R.string.track_has_no_title);
                    textView.setText(text);
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, Shoutcast and description sections use the same
                // pattern: heading, divider line and text are all shown when the text is
                // non-empty, and all hidden otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll is posted so it runs after the new text has been laid
                            // out; scrolling before layout would have nothing to scroll.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0,
                                            trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
            break;
        case 3:
            // Fetches details for the pending item. A live stream gets a StreamInfoTask, or empty
            // info when its URI equals lastBadHtml. A bundled asset is read from an
            // AssetFileDescriptor. Anything else gets a RemoteInfoTask.
            AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    // A stream whose URI equals lastBadHtml is not fetched again and shows empty
                    // stream info at once.
                    if (isNewHtml(item.uri))
                    {
                        pendingItem = item;
                        Shoutcastradio_1614005850_e32eabd5da_StreamInfoListener callback =
                                new Shoutcastradio_1614005850_e32eabd5da_StreamInfoListener(this, item);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                    else
                        showTrackInfo(item, ShoutcastInfo.empty());
                }
                else
                {
                    pendingItem = item;
                    Shoutcastradio_1614005850_e32eabd5da_TrackInfoReceiver callback =
                            new Shoutcastradio_1614005850_e32eabd5da_TrackInfoReceiver(this, item);
                    if (item.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try
                        {
                            String fullPath = item.uri;
                            // Asset URIs are relative to the playlist's asset folder, with the
                            // default radio folder when there is no playlist. For example "a.mp3"
                            // becomes that folder, a slash, then "a.mp3"; an empty folder leaves
                            // the URI unchanged.
                            String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614005850_e32eabd5da/radio_playlist_73";
                            if (folder != null && !"".equals(folder))
                            {
                                fullPath = folder + "/" + fullPath;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(fullPath) });
                        } catch (IOException ex)
                        {
                            // If the asset cannot be opened, the task is dropped and the info is
                            // shown without tags, posted through handler.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null)
                                handler.post(new Shoutcastradio_1614005850_e32eabd5da_TrackInfoWithoutTags(this, item));
                        }
                    }
                    else
                    {
                        // Anything that is neither a live stream nor an asset is fetched from its
                        // URI by RemoteInfoTask.
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                }
            }
            else
                if (handler != null)
                    handler.post(new Shoutcastradio_1614005850_e32eabd5da_TrackInfoFailedToast(this));
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes a ringtone request after the system permission dialog. Codes 1, 2 and 3 match
     * ensureStoragePermission, and a grant sets the sound for pendingTrackIndex. A denial or an
     * empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        // The pending pair is cleared after every result, including codes handed to the
        // superclass.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When the screen comes back from stopped, an expandable playlist is refreshed according to
     * the manager's status. EXPANDED triggers a new expansion; SAVED reloads the file with the
     * 24-hour limit.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.
                    getStatus(Shoutcastradio_1614005850_e32eabd5da.this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Flags that a non-configuration instance is being retained; onPause clears the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info and menu state that onCreate reads back. A running fetch is saved as
     * the pending item, so the fetch restarts after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken from the live view only while the dialog is showing;
        // otherwise the key is left out and onCreate falls back to 0.
        if (showingTrackInfo)
        {
            View scrollView;
            if (trackInfoView != null)
            {
                scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the audio, ringtone and playlist-manager receivers, and
     * refreshes the now-playing controls. Each receiver is created only when its field is null,
     * and onStop nulls them, so each start registers exactly one of each.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while one is pending; binding with BIND_AUTO_CREATE
        // creates the service if it is not running.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra(
                    "com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver((BroadcastReceiver) audioReceiver, filter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver((BroadcastReceiver) ringtoneReceiver, filter);
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter;

            filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver((BroadcastReceiver) playlistReceiver, filter);
        }
        // The refresh here only takes effect if the service is already connected; otherwise
        // onServiceConnected does it.
        updateNowPlayingUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels
     * the cache task, unbinds, unregisters all three receivers and stops the progress loop. It
     * also drops the cached title and seek bar views so they are looked up fresh on return.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // The playlist is saved at every stop while expandable, so edits survive if the process
        // ends; a save already in progress is not started again.
        if (playlistExpandable)
        {
            if (!Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.isSaving(
                    this))
                saveAndCommitPlaylistCleanup();
        }
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null)
        {
            localBroadcastManager.unregisterReceiver((BroadcastReceiver) audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver((BroadcastReceiver) ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver((BroadcastReceiver) playlistReceiver);
            playlistReceiver = null;
        }
        // Only callbacks posted on the time view are removed here.
        if (currentTimeView != null)
            currentTimeView.removeCallbacks(progressUpdater);
        // Clearing the title view makes the next updateNowPlayingUi set the title again.
        trackTitleView = null;
        seekBar = null;
        // A spinner still showing is closed and any recorded request is cancelled.
        collapseRefreshAction();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Reacts to the audio service's local broadcasts about state, position, now-playing text and
     * errors. Every broadcast is ignored unless the service holds this activity's playlist, so
     * another screen's playback does not change these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AudioService.PlaybackState playbackState;
            String action;
            String state;
            int seekPosition;
            String nowPlayingText;
            String errorMessage;

            action = intent.getAction();
            if (!isServicePlayingPlaylist())
                return;
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
            {
                state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // The STATE extra has to hold one of the PlaybackState names for valueOf to map
                // it.
                playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState)
                {
                // Preparing: shows the title and the pause button, stops any blinking and zeroes
                // the progress.
                case Preparing:
                    if (audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    resetTextBlinkerState();
                    if (seekBar != null)
                        seekBar.setProgress(0);
                    setTimeText("0:00");
                    break;
                // Stopped: resets progress and buttons. The title is blanked unless it is null or
                // already the no_track text.
                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    resetTextBlinkerState();
                    if (statusText == null || statusText.equals(getString(R.string.no_track)))
                        break;
                    setTrackTitle("");
                    break;
                // Paused: shows the play button and starts the blinking time.
                case Paused:
                    updatePlayPauseButtons(false);
                    startTextBlinker();
                    break;
                case Playing:
                    updateNowPlayingUi();
                    updatePlayPauseButtons(true);
                    resetTextBlinkerState();
                    break;
                default:
                    break;
                }
                // Every state change redraws the list, so the row markers follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates move the seek bar when it exists and always update the time
                // text.
                if (seekBar != null)
                {
                    seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else
                {
                    seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows the no_track string. While the service is
                // stopped, a real title is blanked instead of shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null)
                {
                    playbackState = audioService.getPlaybackState();
                    if (playbackState == AudioService.PlaybackState.Stopped)
                    {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
            {
                // An error message, when present, replaces the title text.
                errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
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

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;

            action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts: a loaded or expanded playlist replaces the
     * activity's playlist, a failed load triggers an expansion, and an expanding error closes the
     * refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;
            String sValue;
            PlaylistStatus status;
            AudioService.PlaybackState playbackState;
            Playlist _playlist;
            boolean shouldSync;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;

            action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // shouldSync is worked out before playlist is replaced, so it asks whether the
                // service was empty or on the old list that this one replaces.
                shouldSync = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getPlaylistMode();
                // The new playlist comes from the manager's static slot, not from the broadcast;
                // repeat is reset to OFF while the shuffle mode in use is kept.
                _playlist = Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.getCurrentPlaylist();
                if (_playlist != null)
                {
                    playlist = _playlist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing before redrawing lets the list show the service's current track and
                    // state for the new object.
                    syncPlaylist(playlist);
                    Shoutcastradio_1614005850_e32eabd5da.this.refreshPlaylistView();
                    // A loaded list is written back to the file at once.
                    Shoutcastradio_1614005850_e32eabd5da.this.saveAndCommitPlaylistCleanup();
                    // A service that was empty or on the old list is moved to the new object, even
                    // if syncPlaylist did not move it.
                    if (shouldSync)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlayingUi();
                    if (audioService != null)
                    {
                        if (isServicePlayingPlaylist())
                        {
                            playbackState = audioService.getPlaybackState();
                            if (playbackState == AudioService.PlaybackState.Paused)
                                startTextBlinker();
                        }
                    }
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When the load fails, the list is rebuilt from resources.
                expandPlaylist();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same replacement as for a loaded list, but without the save, since the expand
                // request already asked the manager to save.
                shouldSync = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getPlaylistMode();
                _playlist = Shoutcastradio_1614005850_e32eabd5da_PlaylistManager.getCurrentPlaylist();
                if (_playlist != null)
                {
                    playlist = _playlist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    Shoutcastradio_1614005850_e32eabd5da.this.refreshPlaylistView();
                    if (shouldSync)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;

                    }
                }
                // The spinner is collapsed even when no playlist came back.
                Shoutcastradio_1614005850_e32eabd5da.this.collapseRefreshAction();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005850_e32eabd5da.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // Only an expanding error with a STATUS extra closes the spinner; other statuses
                // are ignored.
                sValue = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (sValue != null)
                {
                    status = PlaylistStatus.valueOf(sValue);
                    switch (status)
                    {
                    case ERROR_EXPANDING:
                        collapseRefreshAction();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles cache entries with the files on disk and with the service's
     * playback, returning whether anything changed. It reads the activity's fields directly, so
     * activity must be set before execute.
     */
    final class PlaylistCacheTask
            extends AsyncTask
    {
        /**
         * The activity whose playlist, services and list this pass reads and redraws.
         */
        Shoutcastradio_1614005850_e32eabd5da activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean playlistDirty;
            boolean cacheEnabled;
            boolean cacheQueued;
            AudioItem item;
            AudioItem current;
            CacheItem cacheItem;
            CacheItem.CacheState cacheState;
            CacheItem.CacheState newState;
            int trackCount;
            int j;
            AudioCacheService _cacheService;
            playlistDirty = false;
            if (activity.playlist == null ||
                    activity.audioCacheService == null)
            {
                if (activity.playlist != null)
                    _cacheService = activity.audioCacheService;
            }
            else
            {
                // Both cache settings are read once per pass, so the loop uses one consistent set
                // of values.
                cacheEnabled = CacheSettings.isCacheEnabled();
                cacheQueued = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    // Playback states are written only when the service holds this playlist;
                    // otherwise an empty item stands in for the current one.
                    final boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.
                            audioService.getPlaylist());
                    if (isCurrentPlaylist)
                        current = activity.audioService.getCurrentItem();
                    else
                        current = AudioItem.empty();
                    trackCount = activity.playlist.size();
                    for (j = 0; j < trackCount; j++)
                    {
                        // The loop checks for cancellation on every track, so a cancelled pass
                        // stops early with whatever it has done so far.
                        if (isCancelled())
                            break;
                        item = activity.playlist.getItem(j);
                        if (item != null)
                        {
                            String path = item.uri;
                            boolean isCurrent = item.isSameAs(current);
                            // Only tracks that already have a cache entry are reconciled; others
                            // are left alone.
                            if (activity.audioCacheService.contains(path))
                            {
                                cacheItem = activity.audioCacheService.getItem(path);
                                // An entry whose state is DOWNLOADED but whose downloaded flag is
                                // off is fixed in one of two ways: it becomes NONE when caching is
                                // off or the file is missing, or it is marked downloaded when the
                                // file exists.
                                if (!cacheItem.downloaded)
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        playlistDirty = true;
                                        if (!cacheEnabled || !activity.isCached(cacheItem.fileName))
                                            activity.audioCacheService.setState(path,
                                                    CacheItem.CacheState.NONE);
                                        else
                                            activity.audioCacheService.setDownloaded(path,
                                                    true);
                                    }
                                }
                                else
                                {
                                    // An entry marked downloaded loses the mark when caching is
                                    // off or its file is gone.
                                    if (!cacheEnabled || !activity.isCached(
                                            cacheItem.fileName))
                                    {
                                        playlistDirty = true;
                                        activity.audioCacheService.setDownloaded(path,
                                                false);
                                    }
                                }
                                cacheState = cacheItem.state;
                                // Queued entries start downloading when auto-download is on and
                                // the item can be downloaded and is not a live stream.
                                if (cacheQueued && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                        activity.audioCacheService.download(item.uri);
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                        (!isCurrentPlaylist || !isCurrent))
                                {
                                    // A PLAYING or STREAMING entry that is not the service's
                                    // current track is marked STOPPED, clearing markers left from
                                    // earlier playback.
                                    activity.audioCacheService.setState(path,
                                            CacheItem.CacheState.STOPPED);
                                    playlistDirty = true;
                                }
                            }
                            if (isCurrentPlaylist)
                            {
                                if (isCurrent)
                                {
                                    // The current track gets STREAMING or PLAYING while playing
                                    // and PAUSED while paused; when stopped nothing is written and
                                    // the dirty flag is left as is.
                                    if (activity.audioService.isPlaying())
                                    {
                                        newState = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                    }
                                    else if (activity.audioService.isPaused())
                                        newState = CacheItem.CacheState.PAUSED;
                                    else
                                        continue;
                                    playlistDirty = true;
                                    activity.audioCacheService.setState(path,
                                            newState);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the downloaded-flag checks run, since there is no
                    // playback state to mirror.
                    trackCount = activity.playlist.size();
                    for (j = 0; j < trackCount; j++)
                    {
                        if (isCancelled())
                            break;
                        item = activity.playlist.getItem(j);
                        if (item != null)
                        {
                            String path = item.uri;
                            if (activity.audioCacheService.contains(path))
                            {
                                cacheItem = activity.audioCacheService.getItem(path);
                                if (!cacheItem.downloaded)
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        playlistDirty = true;
                                        if (!cacheEnabled || !activity.isCached(cacheItem.fileName))
                                            activity.audioCacheService.setState(path,
                                                    CacheItem.CacheState.NONE);
                                        else
                                            activity.audioCacheService.setDownloaded(path,
                                                    true);
                                    }
                                }
                                else
                                {
                                    if (!cacheEnabled || !activity.isCached(
                                            cacheItem.fileName))
                                    {
                                        playlistDirty = true;
                                        activity.audioCacheService.setDownloaded(path,
                                                false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The result is a Boolean that onPostExecute uses to decide whether to redraw.
            return playlistDirty;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Redraws the list on the activity's thread only when the pass finished and changed
         * something.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            RecyclerView.Adapter adapter;

            Boolean playlistDirty = (Boolean) result;
            if (!isCancelled() && playlistDirty)
            {
                if (activity.recyclerView != null)
                {
                    adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
