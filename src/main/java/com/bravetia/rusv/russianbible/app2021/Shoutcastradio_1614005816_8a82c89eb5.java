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
 * Acts as its own click listener for the control buttons and as the adapter's listener for row
 * taps and row context menus. The base activity supplies the toolbar, ads and options-menu
 * plumbing that the overrides below plug into.
 */
public class Shoutcastradio_1614005816_8a82c89eb5 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    private static boolean firstRun = true;
    /**
     * Static, so one instance is shared by every instance of this activity; shouldShowAds asks it
     * with the key "none".
     */
    private static AdHelper adGate = new AdHelper();

    /**
     * Background colour of the music controls bar, set only when applyToolbarColors receives a
     * primary colour other than -1.
     */
    private int controlsColor;
    /**
     * Last text passed to setTrackTitle. It is saved as "StatusText" and restored in onCreate, and
     * the Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it with the no_track string to
     * decide whether to blank the title.
     */
    private String statusText;

    /**
     * Set from the binder in onServiceConnected and set to null in onDestroy; it stays null until
     * the first bind completes, so every use checks it first. onServiceDisconnected clears only
     * serviceBound and leaves this reference in place.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * May be null, in which case the context-menu download, delete and cache actions fall back to
     * starting AudioCacheService with an intent instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Background cache reconciliation task, cancelled with interruption and cleared in onStop.
     */
    private CacheRefreshTask cacheTask;

    /**
     * Inflated once per creation of dialog 2 in onCreateDialog; onPrepareDialog fills its rows and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info description, saved in onSaveInstanceState and
     * re-applied in onPrepareDialog, so a reopened or recreated dialog comes back at the same
     * place.
     */
    int trackInfoScrollY;
    /**
     * Title line of the track-info dialog; the artist, album, year, stream and description fields
     * below form the rest of its content, and each row is shown only when its field is non-empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for dialog 3. It is set before showDialog(3), read in
     * onPrepareDialog, and cleared when the result dialog is posted or the fetch is cancelled. It
     * is saved as "GettingTrackInfo", so a recreated activity reloads its playlist at once.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch (stream, asset or remote task). It is cancelled in onDestroy and when
     * the progress dialog is cancelled.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewBadHtml: a live stream whose uri equals this value skips the network fetch
     * and gets a dialog without stream statistics. Declared volatile so a write from another
     * thread is seen by the UI thread.
     */
    volatile String lastBad7Html;
    /**
     * True when the playlist goes through the playlist-manager service (load, expand, save) rather
     * than being built in place from resources. It controls saving in onStop, reloading in
     * onRestart, and the refresh menu item through needRefreshAction.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once both the playlist and the service are available;
     * onServiceConnected and refreshList clear it after acting on it.
     */
    private boolean autoPlayPending;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, or null when the options menu has not been built yet or the refresh
     * action was removed. The refresh animation expands and collapses this item's action view.
     */
    private MenuItem refreshItem;
    /**
     * Records that a refresh animation was asked for before refreshItem existed;
     * onCreateOptionsMenu starts the animation once the item is found. It is also kept across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it is set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog should be on screen. It is saved and restored, and a true
     * value makes onCreate ask for an immediate playlist reload.
     */
    boolean showingTrackInfo;

    /**
     * The activity's own playlist. It can be replaced by the playlist manager's result, or by the
     * very instance the service holds (see onServiceConnected), after which index and mode changes
     * are shared with the service.
     */
    private Playlist playlist;
    private PlaylistLoader trackLoader;

    /**
     * The seek bar, time label, title label and buttons are looked up lazily with findViewById and
     * cached here. onStop and playTrack set some of them back to null so the next use looks them
     * up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Holds the value from TrackLabels.getDefaultIndex, passed back to TrackLabels.getLabel for
     * the fallback share text; -1 means not yet set.
     */
    int accentColor = -1;
    /**
     * Together with pendingTrackIndex, carries a "set as sound" request (1 ringtone, 2
     * notification, 3 alarm) across the write-settings screen, the rationale dialog and the
     * runtime permission result. -1 means nothing is pending, and both fields are always reset
     * together.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once by showToast and then reused through setText, so later messages reuse this one
     * toast rather than creating new ones.
     */
    private Toast toast = null;
    /**
     * Colour used for the control icons, the title and the time text. The 0xdf alpha byte makes
     * the default white slightly translucent; applyThemeColor overwrites it with the given or
     * theme colour.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * serviceBound and bindingInProgress together stop onStart from binding twice.
     * bindingInProgress is not cleared on connect, so no second bind is issued until onStop resets
     * both flags.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;
    /**
     * These flags gate which context-menu entries are added and whether the matching handlers act;
     * ringtone, notification and alarm start disabled, and sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;
    /**
     * Toggled by each blink tick; it decides whether the next tick shows or hides the time label.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the looper of the thread that constructs the activity; dialog work and
     * info-fetch fallbacks are posted through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, used only on a fresh start.
     * onServiceConnected or refreshList plays it once both playlist and service are ready, then
     * resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Binder callbacks for AudioService. On connect they adopt or hand over the playlist and carry
     * out any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The service is obtained through the binder's serviceReference. The result can be
            // null, which the null checks that follow allow for.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // Brings title, time and buttons up to date now that the service can be queried; this
            // does nothing unless the service is on this playlist.
            refreshPlaybackState();

            // A service that was left paused on this playlist makes the time label blink, the same
            // cue the Paused broadcast gives.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                startBlinking();
            }

            if (playlist != null && audioService != null)
            {
                Playlist audioServicePlaylist = audioService.getPlaylist();

                // The service has nothing loaded, so it takes this activity's playlist with
                // auto-play off; value 3 is the player type the activity sets everywhere it hands
                // a playlist over.
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else
                {
                    // The service already holds the same playlist, so the activity switches to the
                    // service's instance and repoints the adapter. Current index and playback
                    // state are then shared rather than kept in two copies. A different playlist
                    // in the service is left alone.
                    if (playlist.isSameAs(audioServicePlaylist))
                    {
                        playlist = audioServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (adapter != null)
                        {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                }

                // A launch-requested track wins over the generic auto-play flag. Both are cleared
                // after one attempt, so a reconnect does not restart playback.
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

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Binder callbacks for AudioCacheService; on connect they name the active cache file and merge
     * this screen's own cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName("audio_cache.dat");

            cacheService.mergeAndLoad("Shoutcastradio_1614005816_8a82c89eb5_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // Only this callback clears trackLoader.
            trackLoader = null;
        }
    };

    /**
     * Each tick alternates the time label between visible and invisible. With blinkVisible false
     * the first tick hides the label and sets the flag, and the next tick shows it again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service position once a second. It reschedules itself only while the service
     * reports playing, so pausing or stopping ends the loop without an explicit cancel. A position
     * of -1 means none is known and is shown as "0:00".
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getCurrentPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        // The repost goes on the seek bar when one exists and otherwise on the
                        // time label. onStop removes callbacks only from the time label.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    int position = audioService.getCurrentPosition();
                    if (position != -1)
                    {
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * A primary colour of -1 means "keep the current controls background". The accent value goes
     * on to applyThemeColor, where -1 means "take the colour from the toolbar theme".
     */
    @Override
    protected final void applyToolbarColors(int primaryColor, int accentColor)
    {
        if (primaryColor != -1)
        {
            controlsColor = primaryColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
            {
                musicControls.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColor(accentColor);
    }

    /**
     * Negative positions come from rows the adapter could not resolve and are ignored.
     */
    @Override
    public final void onTrackClick(int position)
    {
        if (position < 0)
        {
            return;
        }

        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1614005816_8a82c89eb5_activity_title);
    }

    /**
     * Each entry's group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4
     * share) and its item id carries the track position. onContextItemSelected reads both back.
     * Nothing is added for an index the playlist rejects.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone needs both the flag and a phone radio; hasPhoneService treats an absent
            // TelephonyManager as having one.
            if (ringtoneAllowed && hasPhoneService())
            {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Looks the label up on first use so the method works before or after onStop clears cached
     * views; with no such view in the layout the text is dropped.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * Does nothing unless the service is playing this activity's playlist. The title is refreshed
     * only when trackTitleView is null, which playTrack and onStop arrange, so live title
     * broadcasts are not overwritten by a stale value. The time label always shows the current
     * position.
     */
    private void refreshPlaybackState()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                if (position != -1)
                {
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null)
                {
                    // Removing before posting leaves at most one pending progressUpdater, so
                    // repeated refreshes do not start parallel one-second loops.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setCurrentTimeText("0:00");
            }
            // updatePlayPauseButtons checks the playlist again, so play/pause here reflects only
            // this playlist's playback.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Makes the current time visible and stops it from blinking.
    private void stopBlinking()
    {
        if (blinkTimer != null && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer is started without looking at the current view; the tick itself skips work while
     * no time label is known.
     */
    private void startBlinking()
    {
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    /**
     * Used when playback stops: the seek bar goes to 0 and the time label to "0:00", looking up
     * the seek bar if onStop had dropped it.
     */
    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * The playlist is handed over through the manager's static setCurrentPlaylist before the SAVE
     * intent starts the service, so the service can read it when the intent is handled. The JSON
     * file name must match the one used by loadPlaylist and expandPlaylist.
     */
    private void savePlaylist()
    {
        final Intent managerIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.action.SAVE",
                null, Shoutcastradio_1614005816_8a82c89eb5.this, Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.class);

        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005816_8a82c89eb5_playlist.json");

        Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * Builds the share text for one item. For title "Song", album "A", artist "B" and an empty
     * year the title becomes "Song (A, B)"; with a shareable uri it becomes "Song (A, B) " plus
     * the uri. An item with no title uses its uri alone, and a null item gives an empty
     * description. In every case the result is passed through the listening_to format.
     */
    private String describeTrack(AudioItem item)
    {
        String trackDescription = "";

        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // The parenthesised part lists album, artist and year in that order, joined by ",
                // ", and leaves out any that are empty. For example, an artist "B" with year
                // "1999" and no album gives " (B, 1999)".
                if (hasAlbum || hasArtist || hasYear)
                {
                    title += " (";

                    if (hasAlbum)
                    {
                        title += album;

                        if (hasArtist)
                        {
                            title += ", " + artist;
                        }

                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        title += artist;
                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        title += year;
                    }

                    title += ")";
                }

                if (item.hasShareableUri())
                {
                    if (title.length() > 0)
                    {
                        title += " ";
                    }

                    title += item.uri;
                }

                trackDescription = title;
            }
            else
            {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                {
                    trackDescription = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackDescription);
    }

    /**
     * Asks the playlist manager to load the saved JSON; a max age of 0 asks for a reload as soon
     * as possible, while larger values let a recent file be used. The answer comes back as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeInMilliseconds)
    {
        final Intent managerIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.action.LOAD",
                null, Shoutcastradio_1614005816_8a82c89eb5.this, Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.class);

        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005816_8a82c89eb5_playlist.json");

        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(managerIntent);
    }

    /**
     * Called with the fetched stream info, or with ShoutcastInfo.empty() when none applies. The
     * task and pending item are cleared at once, and all dialog work is posted to handler, so it
     * runs on that looper whatever thread makes the call.
     */
    void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info)
    {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds a new one.
                    removeDialog(3); // GETTING_TRACK_INFO

                    String data = "";

                    // A reference comparison with ShoutcastInfo.empty(): only a real info object
                    // fills the stream section. Otherwise the dialog shows just the item title.
                    if (info != null && info != ShoutcastInfo.empty())
                    {
                        final String lineSeparator = System.getProperty("line.separator");
                        // When the stream reports a song the title gets two line breaks and then
                        // the song, for example "Radio X", a blank line, then "Artist - Song".
                        Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoTitle = (info.getSongTitle().length() > 0) ?
                                item.title + lineSeparator + lineSeparator + info.getSongTitle() :
                                item.title;

                        // Any non-zero streamStatus counts as online.
                        final String ONLINE = Shoutcastradio_1614005816_8a82c89eb5.this.getString((info.streamStatus != 0) ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        final String CURRENT_LISTENERS = Shoutcastradio_1614005816_8a82c89eb5.this.getString(R.string.metadata_current_listeners,
                                info.currentListeners, info.uniqueListeners);
                        final String PEAK_LISTENERS = Shoutcastradio_1614005816_8a82c89eb5.this.getString(R.string.metadata_peak_listeners, info.peakListeners);
                        final String MAX_LISTENERS = Shoutcastradio_1614005816_8a82c89eb5.this.getString(R.string.metadata_max_listeners, info.maxListeners);
                        final String BITRATE = Shoutcastradio_1614005816_8a82c89eb5.this.getString(R.string.metadata_bitrate, info.bitrate);

                        // Five lines joined with the platform line separator; trackInfoShoutcast
                        // stays empty when no info arrived, which hides that row.
                        data = ONLINE + lineSeparator + CURRENT_LISTENERS + lineSeparator
                                + PEAK_LISTENERS + lineSeparator + MAX_LISTENERS + lineSeparator + BITRATE;
                    }
                    else
                    {
                        Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoTitle = item.title;
                    }

                    Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoShoutcast = data;
                    // Artist, album and year are cleared because stream info has none, and
                    // onPrepareDialog hides empty rows.
                    Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoArtist = "";
                    Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoAlbum = "";
                    Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoYear = "";
                    Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoDescription = item.description;
                    // The scroll offset is reset so a new track's description opens at the top
                    // rather than at the last saved offset.
                    Shoutcastradio_1614005816_8a82c89eb5.this.trackInfoScrollY = 0;
                    Shoutcastradio_1614005816_8a82c89eb5.this.showingTrackInfo = true;
                    Shoutcastradio_1614005816_8a82c89eb5.this.showDialog(2); // TRACK_INFO

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewBadHtml(String uri)
    {
        return (uri != null && (!uri.equals(lastBad7Html)));
    }

    /**
     * One listener serves both buttons and decides by the button code it receives. The cancel
     * listener covers back-press and outside touches, so every way out of the dialog reaches one
     * of the two.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Playing counts only when the service is on this playlist. Exactly one of the play and pause
     * buttons is visible: pause while playing, play otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        isPlaying = (isPlaying && isPlayingThisPlaylist());

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The mode is set on both the activity's and the service's playlist, which may be the same
     * object, then stored under PLAYLIST_MODE as the enum name. commit writes synchronously. A
     * null or empty message shows no toast, which the options-menu path relies on.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist audioPlaylist = null;

        if (audioService != null)
        {
            audioPlaylist = audioService.getPlaylist();
        }

        if (audioPlaylist != null)
        {
            audioPlaylist.shuffleMode = shuffleMode;
        }

        // Save the preferences
        SharedPreferences settings = getPlayerPreferences();

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * The service is told through setRepeatMode rather than a field write, and the value is stored
     * under REPEAT_MODE; onClick cycles through the modes by reading playlist.repeatMode, which
     * this keeps current.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
    {
        // Set the audio service and our own playlist's repeat mode
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }

        // Save the preferences
        SharedPreferences settings = getPlayerPreferences();

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    // Brings the service's playlist in line with a freshly loaded one.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Without a service or a new playlist nothing happens. With no playlist in the service,
        // the new one is handed over without any index adjustment.
        if (audioService != null && newPlaylist != null)
        {
            final Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.ensureInitialized();

                // When the service's playlist equals the activity's old playlist, its index is
                // trusted and only the playback state is copied. Otherwise the new list must be
                // the same playlist as the service's, or the service keeps what it has and the
                // method returns early.
                if (!servicePlaylist.isEqualTo((Object) playlist))
                {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }

                    int listIndex = servicePlaylist.getCurrentIndex();

                    // The service's stored index is rechecked against the item it is actually
                    // playing. If they differ, or there is no index, the playing item is looked up
                    // in the new playlist first by item and then by uri. For example, an item
                    // playing at old index 2 that now sits at 5 sets the new index to 5.
                    if ((listIndex == -1) || (!AudioItem.areSame(servicePlaylist.getItem(listIndex),
                            audioService.getCurrentItem())))
                    {
                        final AudioItem item = audioService.getCurrentItem();

                        if (item != null)
                        {
                            listIndex = newPlaylist.indexOf(item);

                            if (listIndex == -1)
                            {
                                listIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else
                        {
                            listIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(listIndex))
                    {
                        newPlaylist.setCurrentIndex(listIndex);
                    }
                }

                // The new playlist takes over the service's playback state before the handover, so
                // its rows show the right play or pause state.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The type and index are stored first so that the permission result and dialog callbacks can
     * finish the request later. With storage permission already granted the sound is set at once
     * and the pending fields are cleared.
     */
    private void requestStorageAndApply(int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the platform wants a rationale, a confirm dialog is shown first. Its positive
            // button requests the permission with pendingRequestType as the request code, and
            // onRequestPermissionsResult maps codes 1, 2 and 3 back to the sound type.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        ActivityCompat.requestPermissions(Shoutcastradio_1614005816_8a82c89eb5.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    {
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                    default:
                                    {
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else
            {
                // The request type doubles as the permission request code for the same mapping.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            }
        }
        else
        {
            // Only 1, 2 and 3 map to a sound type; any other value does nothing but still clears
            // the pending state.
            switch (requestType)
            {
                case 1:
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2:
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3:
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                {
                    break;
                }
            }

            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Stores the request, then offers to open the system write-settings screen with request code
     * 50. onActivityResult checks canWriteSettings and, if allowed, goes on to the storage step.
     * Declining or cancelling clears the pending request.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The settings screen is pointed at this app through a package:
                                // uri built from the application id.
                                intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                                startActivityForResult(intent, 50);

                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            default:
                            {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Empty or null messages are ignored; otherwise the single cached toast gets the new text and
     * is shown again.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * With -1 the foreground colour of the toolbar theme is used; if that theme attribute is
     * missing, primaryColor keeps its previous value. secondaryColor starts as a copy and is
     * replaced with the theme's secondary colour when the attribute exists. The play, pause and
     * stop icons and the title and time text are tinted with primaryColor.
     */
    private void applyThemeColor(int color)
    {
        if (color == -1)
        {
            int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

            if (attr != 0)
            {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, attr));
                this.primaryColor = color;
            }
        }
        else
        {
            this.primaryColor = color;
        }

        this.secondaryColor = this.primaryColor;

        int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

        if (attr != 0)
        {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, attr), this.primaryColor);
        }

        final ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null)
        {
            playImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null)
        {
            pauseImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
        {
            trackTitle.setTextColor(this.primaryColor);
        }

        final TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null)
        {
            currentTime.setTextColor(this.primaryColor);
        }

        final ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null)
        {
            stopImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The index is set on the activity's playlist first, then the item is looked up through the
     * adapter; without an adapter item or a service nothing is sent. The playlist is handed to the
     * service and a play intent carries the index. trackTitleView is cleared so that
     * refreshPlaybackState rewrites the title. An unbound service is bound with the same intent.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;

        if (audioItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            final Intent SERVICE_INTENT = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            SERVICE_INTENT.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);

            startService(SERVICE_INTENT);
            trackTitleView = null;

            // Binding is needed when play is pressed after onStop unbound the service but before
            // onStart binds it again; otherwise the UI is refreshed straight away.
            if (!serviceBound)
            {
                bindingInProgress = true;
                bindService(SERVICE_INTENT, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and a phone radio when the type is ringtone. Each failure shows its own long toast. On
     * success the item, asset folder and type go to SetRingtoneService, whose answer arrives as a
     * local broadcast.
     */
    private void setAsSound(int trackIndex, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem audioItem = (playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex) : null;
                if (audioItem != null)
                {
                    if (audioItem.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE)
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the text in statusText even when no title view exists yet, so the text is saved with
     * the instance state and shown after recreation.
     */
    private void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value; the callers here pass only those three.
     */
    private String soundTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM:
            {
                return getString(R.string.alarm_sound);
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * Returns "radio_event", the activity type name in lower case followed by "_event".
     */
    private static String getEventName()
    {
        String lower = "Radio".toLowerCase();
        return lower + "_event";
    }

    /**
     * Builds an empty template playlist with the asset folder, shuffle mode, repeat OFF and owner
     * class, and hands it to the manager through the static setter before starting the EXPAND
     * service. The intent carries resource ids for the file, title, description and type arrays
     * and asks for a save afterwards. The result comes back as PLAYLIST_EXPANDED or an ERROR
     * broadcast.
     */
    private void expandPlaylist()
    {
        final Intent managerIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614005816_8a82c89eb5/radio_playlist_72";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = resolveShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.setCurrentPlaylist(builder.build());

        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1614005816_8a82c89eb5_track_files);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1614005816_8a82c89eb5_track_titles);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1614005816_8a82c89eb5_track_descriptions);
        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1614005816_8a82c89eb5_track_types);

        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1614005816_8a82c89eb5_playlist.json");

        managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(managerIntent);

        // Starts the refresh animation at once, or defers it until onCreateOptionsMenu finds the
        // refresh item.
        startRefreshAnimation();
    }

    /**
     * Collapses the refresh item's action view and clears any deferred start, so a menu rebuilt
     * later does not start the animation again.
     */
    private void stopRefreshAnimation()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    private void startRefreshAnimation()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into it, then restores the
     * saved scroll position. A pending auto-play plays only when the service is stopped, or paused
     * on another playlist, so current playback here is never interrupted. Either request is
     * cleared whether or not it played.
     */
    private void refreshList()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(Shoutcastradio_1614005816_8a82c89eb5.this, Shoutcastradio_1614005816_8a82c89eb5.this, Shoutcastradio_1614005816_8a82c89eb5.this, playlist, R.layout.audio_list_row_shoutcastradio_1614005816_8a82c89eb5));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                final boolean sameAsServicePlaylist = playlist.isSameAs(audioService.getPlaylist());

                // For example, with autoPlayTrack 4 and the service paused on a different
                // playlist, track 4 starts; paused on this same playlist, nothing starts and the
                // request is dropped.
                if (audioService.isStopped() || (audioService.isPaused() && !sameAsServicePlaylist))
                {
                    playTrack(autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            }
            else if (autoPlayPending)
            {
                final boolean sameAsServicePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameAsServicePlaylist))
                {
                    playTrack(0);
                }
            }
            else
            {
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * A named preferences file rather than getPreferences, so the PLAYLIST_MODE and REPEAT_MODE
     * keys are not tied to this activity's class name.
     */
    private SharedPreferences getPlayerPreferences()
    {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Uses the activity playlist's mode first, then the service's, and falls back to SEQUENTIAL
     * when neither exists. The template playlists and the playlist-manager receiver call it before
     * replacing the playlist, so they keep the previous mode.
     */
    private Playlist.ShuffleMode resolveShuffleMode()
    {
        Playlist.ShuffleMode shuffleModeToUse = null;

        if (shuffleModeToUse == null)
        {
            if (playlist != null)
            {
                shuffleModeToUse = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleModeToUse = audioService.getShuffleMode();
            }
            else
            {
                shuffleModeToUse = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleModeToUse;
    }

    /**
     * Reads "listIndex" from this activity's own preferences, with 0 when none was saved, and
     * scrolls the list there; saveScrollPosition writes the matching key.
     */
    private void restoreScrollPosition()
    {
        final SharedPreferences PREFS = getPreferences(Context.MODE_PRIVATE);
        if (PREFS != null)
        {
            final int FIRST_VISIBLE_ITEM = PREFS.getInt("listIndex", 0);
            if (this.layoutManager != null)
            {
                this.layoutManager.scrollToPosition(FIRST_VISIBLE_ITEM);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION stored as 0, plus the playlist's
     * playback state name and current index. commit writes synchronously, which matters because
     * this runs from onPause and before an expand.
     */
    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (firstVisibleItem == RecyclerView.NO_POSITION)
            {
                firstVisibleItem = 0;
            }

            final SharedPreferences PREFS = getPreferences(Context.MODE_PRIVATE);

            if (PREFS != null)
            {
                final SharedPreferences.Editor EDIT = PREFS.edit();

                if (EDIT != null)
                {
                    EDIT.putInt("listIndex", firstVisibleItem);

                    if (playlist != null)
                    {
                        EDIT.putString("playerState", playlist.playbackState.name());
                        EDIT.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    EDIT.commit();
                }
            }
        }
    }

    /**
     * True only when the service, the activity playlist and the service's playlist exist and
     * isSameAs says they match. Most UI updates and broadcast handling depend on it.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below API 23 writing system settings needs no runtime grant, so this reports true.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * An absent TelephonyManager counts as having phone service; only PHONE_TYPE_NONE reports
     * false.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only or removed media fail.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * The empty body means the base class's leave-hint handling is not run.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * The activity class names come from a shared resource array.
     */
    @Override
    public final String[] getActivityClassNames()
    {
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
        return getString(R.string.Shoutcastradio_1614005816_8a82c89eb5_activity_title);
    }

    /**
     * Loads the base ads and then a banner into contentAdLayout, as onCreate also does.
     */
    @Override
    public final void loadAds()
    {
        super.loadAds();

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);
    }

    /**
     * Handles the return from the write-settings screen (code 50). If writing is now allowed and
     * both pending values are set, the storage step runs; otherwise the pending request is
     * cleared. Every result is still passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                {
                    requestStorageAndApply(pendingRequestType, pendingTrackIndex);
                }
            }
            else
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands the activity's playlist to the service with its current index, or 0 without a
     * playlist. Previous and next go through the service when it is on this playlist; otherwise
     * they only move the activity's own index and redraw the rows. Repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF, and shuffle toggles between SEQUENTIAL and SHUFFLE.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614005816_8a82c89eb5_activity_title);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // Moving locally lets the user pick a starting track without touching another
                // playlist the service may be playing.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle turns it off.
                if (resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat)
            {
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                switch (repeatMode)
                {
                    case OFF:
                    {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inflates the radio controls, wires the buttons and list, restores the dialog and refresh
     * state, and chooses how the playlist arrives. An expandable playlist is loaded through the
     * manager unless a load or expand is already running; otherwise it is built from resources and
     * shown at once. Volume keys are routed to the music stream.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614005816_8a82c89eb5_activity_title);

        // The stub is given the radio controls layout and NO_ID as its inflated id, so the
        // inflated view does not take over the music_controls id. applyToolbarColors later looks
        // that id up to set the background.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(Shoutcastradio_1614005816_8a82c89eb5.this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(Shoutcastradio_1614005816_8a82c89eb5.this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(Shoutcastradio_1614005816_8a82c89eb5.this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Only a value of -1 is replaced, with the default from TrackLabels.
        if (accentColor == -1)
        {
            accentColor = TrackLabels.getDefaultIndex(this);
        }

        boolean okayRefreshPlaylist = false;

        // Restores the dialog, title and refresh state. A dialog on screen or an info fetch in
        // progress sets okayRefreshPlaylist, which forces an immediate playlist reload below.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            okayRefreshPlaylist = showingTrackInfo;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                okayRefreshPlaylist = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null)
        {
            // The auto-play track is read only on a fresh start, so a recreated activity does not
            // start the track again.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // While the manager is already loading or expanding, no new request is sent and the
        // running one's broadcast supplies the playlist. Expandability is computed only on a fresh
        // start because a recreated activity restored it from the bundle.
        if (Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.isLoadingOrExpanding(this))
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614005816_8a82c89eb5_track_types,
                        R.array.Shoutcastradio_1614005816_8a82c89eb5_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }
        else
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614005816_8a82c89eb5_track_types,
                    R.array.Shoutcastradio_1614005816_8a82c89eb5_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Max age 0 when the info dialog needs current data, otherwise 24 × 60 × 60 × 1000
                // = 86,400,000 ms.
                final long maxAgeInMilliSeconds = (showingTrackInfo || okayRefreshPlaylist)
                        ? 0 // ASAP!
                        : 24 * 60 * 60 * 1000; // One day
                loadPlaylist(maxAgeInMilliSeconds);
            }
            else
            {
                // A non-expandable playlist is built from the bundled resource arrays and shown at
                // once, without the manager service.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614005816_8a82c89eb5/radio_playlist_72";
                builder = builder.loadFromResources(this,
                        R.array.Shoutcastradio_1614005816_8a82c89eb5_track_files,
                        R.array.Shoutcastradio_1614005816_8a82c89eb5_track_titles,
                        R.array.Shoutcastradio_1614005816_8a82c89eb5_track_descriptions,
                        R.array.Shoutcastradio_1614005816_8a82c89eb5_track_types); // Loads from bundled resources
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = resolveShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();

                playlist = builder.build();
                refreshList();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take the toolbar theme's foreground colour for the controls.
        applyThemeColor(-1);
    }

    /**
     * Reloads the player type, binds AudioService with a START intent unless already bound or
     * binding, and registers the three local receivers. Each receiver is registered only while its
     * field is null, and onStop unregisters and nulls it, so registrations stay paired. It ends by
     * refreshing the playback UI.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingInProgress)
        {
            bindingInProgress = true;
            final Intent SERVICE_INTENT = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
                    AudioService.class);
            SERVICE_INTENT.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(SERVICE_INTENT, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            IntentFilter audioReceiverFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            audioReceiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioReceiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            audioReceiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            audioReceiverFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            audioReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, audioReceiverFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        refreshPlaybackState();
    }

    /**
     * For an expandable playlist this refreshes ads and catches up with what the manager did while
     * the screen was stopped: EXPANDED triggers a new expand, and SAVED reloads with a one-day max
     * age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.refresh();

            PlaylistStatus playlistStatus = Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(1L * 24 * 60 * 60 * 1000); // One day
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds the service and unregisters the receivers. It also stops the progress
     * loop, drops cached views and stops the refresh animation.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnection);
            // Resetting both flags lets the next onStart bind again.
            serviceBound = false;
            bindingInProgress = false;
        }

        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (currentTimeView != null)
        {
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // Nulling the cached views makes the next lookups find fresh views, and a null
        // trackTitleView lets refreshPlaybackState rewrite the title.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Saving the scroll position here captures it before any stop or destroy.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveScrollPosition();

        retaining = false;
    }

    /**
     * Cancels the info fetch and stops the blink timer before the base teardown. audioService is
     * dropped so later callbacks see no service.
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
        if (blinkTimer != null)
        {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    /**
     * Dialog 2 is the track-info view and dialog 3 the indeterminate "getting info" progress;
     * other ids go to the base class. Content is filled in onPrepareDialog, which runs on every
     * show.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case 2: // TRACK_INFO
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // Closing the dialog by its button or by cancelling clears showingTrackInfo, so it
                // is not restored after recreation.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: // GETTING_TRACK_INFO
            {
                final ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;

                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and removes the dialog so the
                // next request creates it anew; with no task running nothing is removed.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(3); // GETTING_TRACK_INFO
                        }
                    }
                });
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * For dialog 2, fills each row and shows it only when its text is non-empty. For dialog 3,
     * starts the fetch suited to the pending item, whose listener later calls showTrackInfoDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2) // TRACK_INFO
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                final TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    // An empty or missing title shows the track_has_no_title text instead of a
                    // blank line.
                    title.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle :
                            (getString(R.string.track_has_no_title)));
                }

                final View headingColumnArtist = trackInfoView.findViewById(R.id.artist_heading);
                final View headingColumnLineArtist = trackInfoView.findViewById(R.id.artist_line);
                final TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each row has a heading, a divider line and a text view. All three are shown
                // together for a non-empty value and hidden together for an empty one, so no
                // orphan heading remains.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (headingColumnArtist != null)
                    {
                        headingColumnArtist.setVisibility(View.VISIBLE);
                    }

                    if (headingColumnLineArtist != null)
                    {
                        headingColumnLineArtist.setVisibility(View.VISIBLE);
                    }

                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingColumnArtist != null)
                    {
                        headingColumnArtist.setVisibility(View.GONE);
                    }

                    if (headingColumnLineArtist != null)
                    {
                        headingColumnLineArtist.setVisibility(View.GONE);
                    }

                    if (artist != null)
                    {
                        artist.setVisibility(View.GONE);
                    }
                }

                final View headingColumnAlbum = trackInfoView.findViewById(R.id.album_heading);
                final View headingColumnLineAlbum = trackInfoView.findViewById(R.id.album_line);
                final TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (headingColumnAlbum != null)
                    {
                        headingColumnAlbum.setVisibility(View.VISIBLE);
                    }

                    if (headingColumnLineAlbum != null)
                    {
                        headingColumnLineAlbum.setVisibility(View.VISIBLE);
                    }

                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingColumnAlbum != null)
                    {
                        headingColumnAlbum.setVisibility(View.GONE);
                    }

                    if (headingColumnLineAlbum != null)
                    {
                        headingColumnLineAlbum.setVisibility(View.GONE);
                    }

                    if (album != null)
                    {
                        album.setVisibility(View.GONE);
                    }
                }

                final View headingColumnYear = trackInfoView.findViewById(R.id.year_heading);
                final View headingColumnLineYear = trackInfoView.findViewById(R.id.year_line);
                final TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (headingColumnYear != null)
                    {
                        headingColumnYear.setVisibility(View.VISIBLE);
                    }

                    if (headingColumnLineYear != null)
                    {
                        headingColumnLineYear.setVisibility(View.VISIBLE);
                    }

                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingColumnYear != null)
                    {
                        headingColumnYear.setVisibility(View.GONE);
                    }

                    if (headingColumnLineYear != null)
                    {
                        headingColumnLineYear.setVisibility(View.GONE);
                    }

                    if (year != null)
                    {
                        year.setVisibility(View.GONE);
                    }
                }

                final View headingColumnShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View headingColumnLineShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (headingColumnShoutcast != null)
                    {
                        headingColumnShoutcast.setVisibility(View.VISIBLE);
                    }

                    if (headingColumnLineShoutcast != null)
                    {
                        headingColumnLineShoutcast.setVisibility(View.VISIBLE);
                    }

                    if (shoutcast != null)
                    {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingColumnShoutcast != null)
                    {
                        headingColumnShoutcast.setVisibility(View.GONE);
                    }

                    if (headingColumnLineShoutcast != null)
                    {
                        headingColumnLineShoutcast.setVisibility(View.GONE);
                    }

                    if (shoutcast != null)
                    {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                final View headingColumnDescription = trackInfoView.findViewById(R.id.description_heading);
                final View headingColumnLineDescription = trackInfoView.findViewById(R.id.description_line);
                final TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (headingColumnDescription != null)
                    {
                        headingColumnDescription.setVisibility(View.VISIBLE);
                    }

                    if (headingColumnLineDescription != null)
                    {
                        headingColumnLineDescription.setVisibility(View.VISIBLE);
                    }

                    if (description != null)
                    {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the text is laid out; scrolling
                        // before layout would be clamped to the old content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (headingColumnDescription != null)
                    {
                        headingColumnDescription.setVisibility(View.GONE);
                    }

                    if (headingColumnLineDescription != null)
                    {
                        headingColumnLineDescription.setVisibility(View.GONE);
                    }

                    if (description != null)
                    {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) // GETTING_TRACK_INFO
        {
            final AudioItem item = pendingItem;

            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    if (isNewBadHtml(item.uri))
                    {
                        pendingItem = item;

                        Shoutcastradio_1614005816_8a82c89eb5_StreamInfoListener listener =
                                new Shoutcastradio_1614005816_8a82c89eb5_StreamInfoListener(this, item);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                    else
                    {
                        showTrackInfoDialog(item, ShoutcastInfo.empty());
                    }
                }
                else
                {
                    pendingItem = item;

                    Shoutcastradio_1614005816_8a82c89eb5_TrackInfoReceiver listener =
                            new Shoutcastradio_1614005816_8a82c89eb5_TrackInfoReceiver(this, item);

                    if (item.isAsset())
                    {
                        final AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;

                        try
                        {
                            String uri = item.uri;
                            // The playlist's asset folder is preferred, and the hard-coded folder
                            // is used only when there is no playlist.
                            final String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614005816_8a82c89eb5/radio_playlist_72";
                            // A non-empty folder is joined with "/", so folder "F" and uri "a.mp3"
                            // give "F/a.mp3"; an empty folder leaves the uri as it is.
                            String filename = ((folder != null && !"".equals(folder)) ? (folder + "/" + uri) : uri);
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        }
                        catch (IOException ioe)
                        {
                            // When the asset cannot be opened, the fetch is abandoned and a
                            // runnable is posted that shows the item without tag data.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Shoutcastradio_1614005816_8a82c89eb5_TrackInfoWithoutTags(this, item));
                            }
                        }
                    }
                    else
                    {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            }
            else
            {
                if (handler != null)
                {
                    handler.post(new Shoutcastradio_1614005816_8a82c89eb5_TrackInfoFailedToast(this));
                }
            }
        }
    }

    /**
     * The share item is kept as an always-shown action with its icon or removed. The refresh item
     * is kept and remembered only when needRefreshAction is set, and a deferred animation starts
     * now that the item exists. The return value comes from the base class's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null)
            {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null)
                {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for handled items, otherwise defers to the base class. Refresh saves the scroll
     * position before expanding so the rebuilt list returns to it. The repeat items act only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = false;

        switch (menuItem.getItemId())
        {
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh:
            {
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614005816_8a82c89eb5_activity_title);

                handled = true;
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            // The share text prefers the service's now-playing text, unless it equals the no_track
            // string, and appends the current item's uri when it is shareable. Without a service
            // track it describes the playlist's current item. An empty result falls back to the
            // TrackLabels label.
            case R.id.share:
            {
                String description = "";

                if (audioService != null && audioService.hasCurrentTrack())
                {
                    final String audioTitle = audioService.getNowPlayingText();

                    if (audioTitle != null && audioTitle.length() > 0 &&
                            (!audioTitle.equals(getString(R.string.no_track))))
                    {
                        description = getString(R.string.listening_to, audioTitle);
                    }

                    final AudioItem item = audioService.getCurrentItem();

                    if (item != null && item.hasShareableUri())
                    {
                        if (description.length() > 0)
                        {
                            description += " ";
                        }

                        description += item.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    description = describeTrack(playlist.getCurrentItem());
                }

                if (description.length() == 0)
                {
                    description = getString(R.string.listening_to, TrackLabels.getLabel(this, this.accentColor));
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                startActivity(intent);

                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                // Shuffle items leave handled false, so the base class also receives them after
                // the mode is set.
                handled = false;
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on:
            {
                handled = false;
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            }
            default:
            {
                break;
            }
        }

        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Context-menu item ids carry the track index and group ids select the action; an id of -1
     * goes straight to the base class. Handled groups return true and unknown groups fall through
     * to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int trackIndex = menuItem.getItemId();

        if (trackIndex == -1)
        {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId())
        {
            case 6: // Track info
            {
                // The item is stored as pending before showDialog(3), because onPrepareDialog
                // reads it to decide which fetch to start.
                if (playlist != null)
                {
                    AudioItem nextItem = playlist.getItem(trackIndex);

                    if (nextItem != null)
                    {
                        pendingItem = nextItem;
                        showDialog(3); // GETTING_TRACK_INFO
                    }
                }
                break;
            }
            case 1: // Set as ringtone
            {
                // Ringtone, notification and alarm all follow the same path: without
                // write-settings permission the settings screen comes first, otherwise the storage
                // permission step and then setAsSound.
                if (ringtoneAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestStorageAndApply(1, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            }
            case 2: // Set as notification sound
            {
                if (notificationAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestStorageAndApply(2, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            }
            case 3: // Set as alarm sound
            {
                if (alarmAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestStorageAndApply(3, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            }
            case 4: // Share...
            {
                if (shareAllowed)
                {
                    // The intent is created only when the item is found, so a missing item shows
                    // an error toast and starts no share activity.
                    Intent intent = null;

                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);

                        if (item != null)
                        {
                            String description = describeTrack(item);

                            if (description.length() == 0)
                            {
                                description = getString(R.string.listening_to, TrackLabels.getLabel(this, this.accentColor));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            }
            case 11: // Automatically download and play (cacheable only)
            {
                if (playlist != null)
                {
                    AudioItem nextItem = playlist.getItem(trackIndex);

                    if (nextItem != null && nextItem.isDownloadable() && (!nextItem.type.isLiveStream()))
                    {
                        // Each PendingIntent gets its own request code from IdGenerator, so
                        // intents for different tracks stay distinct rather than being merged by
                        // the system.
                        final int AUTOPLAY_REQUEST = IdGenerator.next();

                        Playlist trackPlaylist = playlist;
                        PendingIntent autoPlayIntent;
                        String trackTitle = nextItem.title;
                        // The play intent carries the track index, player type, playlist id,
                        // manager prefix and a PendingIntent to reload the saved playlist. The
                        // receiver can then rebuild the playlist before playing if this activity
                        // is gone.
                        Intent serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

                        if (trackPlaylist != null)
                        {
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", trackPlaylist.id);
                        }

                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.getPackagePrefix());
                        if (trackTitle != null && !trackTitle.isEmpty())
                        {
                            serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", trackTitle);
                        }
                        Intent intent = Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1614005816_8a82c89eb5_playlist.json");

                        serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), intent, 0));
                        autoPlayIntent = PendingIntent.getService(this, AUTOPLAY_REQUEST, serviceIntent, 0);

                        if (autoPlayIntent != null)
                        {
                            // With the cache service bound the download is started directly with
                            // the auto-play intent; otherwise the same request is sent to
                            // AudioCacheService as a DOWNLOAD intent.
                            if (cacheService != null)
                            {
                                cacheService.startDownload(nextItem.uri, false, true, autoPlayIntent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", nextItem.uri);

                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayIntent);

                                startService(downloadIntent);
                            }

                            getEventName();
                            getString(R.string.Shoutcastradio_1614005816_8a82c89eb5_activity_title);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;
            }
            case 12:
            {
                if (playlist != null)
                {
                    AudioItem nextItem = playlist.getItem(trackIndex);

                    // Downloads only downloadable, non-live items, without auto-play, either
                    // directly or through a DOWNLOAD intent.
                    if (nextItem != null && nextItem.isDownloadable() && (!nextItem.type.isLiveStream()))
                    {
                        if (cacheService == null)
                        {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", nextItem.uri);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else
                        {
                            cacheService.download(nextItem.uri);
                        }
                    }
                }
                break;
            }
            case 13:
            {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && cacheService != null)
                {
                    AudioItem nextItem = playlist.getItem(trackIndex);
                    if (nextItem != null)
                    {
                        cacheService.cancelDownload(nextItem.uri);
                    }
                }
                break;
            }
            case 14:
            case 15:
            {
                playTrack(trackIndex);
                getEventName();
                getString(R.string.Shoutcastradio_1614005816_8a82c89eb5_activity_title);
                break;
            }
            case 16:
            {
                // Pause and stop act only when the service is on this playlist and the row is its
                // current track, so another playlist's playback is never touched.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17:
            {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            // Resets a track's saved progress to 0. If it is the track now playing here, playback
            // is stopped first. The rows are redrawn only when something changed.
            case 18:
            {
                if (audioService != null && playlist != null)
                {
                    boolean needRefresh = false;

                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                        }
                        needRefresh = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                        needRefresh = true;
                    }

                    if (needRefresh)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19:
            {
                if (playlist != null)
                {
                    AudioItem nextItem = playlist.getItem(trackIndex);

                    if (nextItem != null)
                    {
                        // Deleting goes through the bound cache service when available, otherwise
                        // through a DELETE intent with the item's uri.
                        if (cacheService == null)
                        {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", nextItem.uri);
                            startService(intent);
                        }
                        else
                        {
                            cacheService.delete(nextItem.uri);
                        }
                    }
                }
                break;
            }
            default:
            {
                return super.onContextItemSelected(menuItem);
            }
        }

        return true;
    }

    /**
     * Request codes 1, 2 and 3 come from requestStorageAndApply and map to ringtone, notification
     * and alarm. The sound is set only for a non-empty grant that was accepted. The pending
     * request is cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Saves the track-info dialog state, refresh flags, expandability and title text so onCreate
     * can rebuild them. The pending item is written only when present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view so a recreated dialog reopens at the same
        // place; if the dialog isn't showing, the key is omitted and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Reconciles each playlist item's cache entry with what is on disk and, when the service
     * exists, with what it is playing. It returns whether anything changed, so onPostExecute
     * redraws the rows only then. It reads the activity's fields from the background thread
     * through the activity field, which must be set before execute.
     */
    final class CacheRefreshTask extends AsyncTask<Object, Void, Boolean>
    {
        Shoutcastradio_1614005816_8a82c89eb5 activity;

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            boolean changed = false;

            if (activity.playlist != null && (activity.cacheService != null))
            {
                final boolean KEEP_ON_DISK = CacheSettings.isCacheEnabled();
                final boolean AUTODOWNLOAD = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null)
                {
                    boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // Outside this playlist the current track is AudioItem.empty(), so no row
                    // matches it.
                    AudioItem currentTrack = (isSamePlaylist) ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int size = activity.playlist.size();
                    for (int index = 0; index < size && (!isCancelled()); ++index)
                    {
                        AudioItem item = activity.playlist.getItem(index);

                        if (item != null)
                        {
                            String streamUri = item.uri;
                            boolean sameAsCurrentItem = item.isSameAs(currentTrack);

                            if (activity.cacheService.contains(streamUri))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(streamUri);

                                if (cacheItem.downloaded)
                                {
                                    // A download counts as kept only when caching is enabled and
                                    // the cached file exists. Entries marked downloaded without a
                                    // kept file lose the flag, and DOWNLOADED-state entries are
                                    // either marked downloaded or reset to NONE.
                                    final boolean KEPT = KEEP_ON_DISK &&
                                            (activity.cacheService != null && cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0 &&
                                                    (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()));

                                    if (!KEPT)
                                    {
                                        activity.cacheService.setDownloaded(streamUri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    final boolean KEPT = KEEP_ON_DISK &&
                                            (activity.cacheService != null && cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0 &&
                                                    (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()));

                                    if (KEPT)
                                    {
                                        activity.cacheService.setDownloaded(streamUri, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setState(streamUri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                // With auto-download on, queued downloadable non-live items start
                                // downloading. Entries still marked playing or streaming for a
                                // track that isn't current here are set to STOPPED.
                                if (AUTODOWNLOAD && (state == CacheItem.CacheState.QUEUED))
                                {
                                    if (item.isDownloadable() && (!item.type.isLiveStream()))
                                    {
                                        activity.cacheService.download(item.uri);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                {
                                    if (!isSamePlaylist ||
                                            !sameAsCurrentItem)
                                    {
                                        activity.cacheService.setState(streamUri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current track's entry is set to STREAMING, PLAYING or PAUSED
                            // from the service's state. A stopped service leaves it unchanged and
                            // does not count as a change.
                            if (isSamePlaylist && sameAsCurrentItem)
                            {
                                // Add current item or switch to playing or streaming state.

                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.cacheService.setState(streamUri, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        activity.cacheService.setState(streamUri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    activity.cacheService.setState(streamUri, CacheItem.CacheState.PAUSED);
                                }
                                else
                                {
                                    continue;
                                }

                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the downloaded flags are reconciled. Kept files and
                    // entries in other states are skipped without counting as a change.
                    final int SIZE = activity.playlist.size();
                    for (int i = 0; i < SIZE && (!isCancelled()); ++i)
                    {
                        final AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String streamUri = item.uri;

                            if (activity.cacheService.contains(streamUri))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(streamUri);

                                if (cacheItem.downloaded)
                                {
                                    final boolean KEPT = KEEP_ON_DISK &&
                                            (activity.cacheService != null && cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0 &&
                                                    (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()));

                                    if (KEPT)
                                    {
                                        continue;
                                    }

                                    activity.cacheService.setDownloaded(streamUri, false);
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    final boolean KEPT = KEEP_ON_DISK &&
                                            (activity.cacheService != null && cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0 &&
                                                    (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()));

                                    if (KEPT)
                                    {
                                        activity.cacheService.setDownloaded(streamUri, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setState(streamUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                else
                                {
                                    continue;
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
        protected void onPostExecute(Boolean changed)
        {
            // A cancelled task or a run with no changes skips the redraw.
            if (!isCancelled() && changed.booleanValue() && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registered in onStart for the two SetRingtoneService actions; both branches take no action.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String ACTION = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(ACTION))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(ACTION))
            {
            }
        }
    }

    /**
     * Applies the playlist manager's results. Loaded and expanded playlists replace the
     * activity's, are synced into the service and shown. A failed load falls back to expanding
     * from resources, and an expand error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String ACTION = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(ACTION))
            {
                // Computed from the old playlist before it is replaced. A service with no playlist
                // also counts as the same, so it is handed the new one below.
                final boolean isSamePlaylist = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Repeat is forced to OFF and shuffle is read before the replacement, so it
                // carries the previous playlist's or the service's mode over to the new list.
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1614005816_8a82c89eb5.this.resolveShuffleMode();

                Playlist playlist = Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    Shoutcastradio_1614005816_8a82c89eb5.this.playlist = playlist;
                    Shoutcastradio_1614005816_8a82c89eb5.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1614005816_8a82c89eb5.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Shoutcastradio_1614005816_8a82c89eb5.this.playlist);

                    Shoutcastradio_1614005816_8a82c89eb5.this.refreshList();

                    // A freshly loaded playlist is saved again straight away.
                    savePlaylist();

                    if (isSamePlaylist)
                    {
                        audioService.setPlaylist(Shoutcastradio_1614005816_8a82c89eb5.this.playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackState();

                    if (audioService != null && isPlayingThisPlaylist()
                            && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(ACTION))
            {
                // A missing or too old saved playlist is rebuilt from the resource arrays; the
                // result arrives as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(ACTION))
            {
                final boolean isSamePlaylist = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1614005816_8a82c89eb5.this.resolveShuffleMode();

                Playlist playlist = Shoutcastradio_1614005816_8a82c89eb5_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    Shoutcastradio_1614005816_8a82c89eb5.this.playlist = playlist;
                    Shoutcastradio_1614005816_8a82c89eb5.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1614005816_8a82c89eb5.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Shoutcastradio_1614005816_8a82c89eb5.this.playlist);

                    Shoutcastradio_1614005816_8a82c89eb5.this.refreshList();

                    if (isSamePlaylist)
                    {
                        audioService.setPlaylist(Shoutcastradio_1614005816_8a82c89eb5.this.playlist);
                        audioService.playerType = 3;
                    }
                }

                // The animation stops even when the manager returned no playlist.
                stopRefreshAnimation();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(ACTION))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005816_8a82c89eb5.PlaylistManager.broadcast.ERROR".equals(ACTION))
            {
                final String STATUS = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");

                if (STATUS != null)
                {
                    // valueOf throws on a status name the enum doesn't define; only
                    // ERROR_EXPANDING needs action.
                    PlaylistStatus status = PlaylistStatus.valueOf(STATUS);

                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns AudioService broadcasts into UI updates. Every broadcast is ignored unless the service
     * is playing this activity's playlist, so another playlist's playback never changes this
     * screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String ACTION = intent.getAction();
            if (!isPlayingThisPlaylist())
            {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(ACTION))
            {
                final String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // A missing or unknown state name makes valueOf throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state)
                {
                    // Preparing already shows the pause button and a zeroed time, so the controls
                    // react before audio starts.
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped:
                    {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is blanked unless it already shows the no_track text.
                        if (statusText != null && (!statusText.equals(getString(R.string.no_track))))
                        {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing:
                    {
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                // After any state change the rows are redrawn so the row for the current track
                // shows the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(ACTION))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(ACTION))
            {
                // Empty text becomes the no_track string. While the service is stopped and the
                // title shows real text, the new text is replaced with an empty title, as on a
                // Stopped broadcast.
                String nowPlaying = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0)
                {
                    nowPlaying = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        (statusText != null && (!statusText.equals(getString(R.string.no_track)))))
                {
                    nowPlaying = "";
                }

                setTrackTitle(nowPlaying);
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(ACTION))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(ACTION))
            {
                final String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

                // A service error message replaces the title; a broadcast without one leaves the
                // title as it was.
                if (message != null)
                {
                    setTrackTitle(message);
                }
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
}
