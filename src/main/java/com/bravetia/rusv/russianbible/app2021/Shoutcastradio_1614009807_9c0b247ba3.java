/*
 * Shows a radio playlist in a RecyclerView with play, pause and stop controls, and drives playback
 * through a bound AudioService. The playlist is either built at once from resource arrays or, when
 * those arrays are expandable, obtained from the PlaylistManager service, which hands it back
 * through its static current playlist and a local broadcast. onStart binds the service and
 * registers three local broadcast receivers; onStop unbinds, unregisters, saves an expandable
 * playlist and stops the blink and position timers. A per-track context menu fetches track info
 * through a progress dialog and then an info dialog, shares text, and runs the permission steps
 * for setting a track as a system sound.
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

public class Shoutcastradio_1614009807_9c0b247ba3 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    private static boolean active = true;
    /**
     * Static, so all instances of this activity share one helper; shouldShowAds queries it with
     * the key "none".
     */
    private static AndromoActivity.AdHelper adGate = new AndromoActivity.AdHelper();

    /**
     * Set true when the framework asks to retain a non-configuration instance, and cleared again
     * in onPause.
     */
    private boolean retainingInstance;

    /**
     * Assigned in onCreate. playTrack, onClick, onServiceConnected and both receivers call
     * getAdapter on it without a null check, so it must be set before any of them runs.
     */
    protected RecyclerView recyclerView;
    /**
     * Its first fully visible position is what saveListState stores and restoreListScroll scrolls
     * back to.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Only replaced when applyToolbarColors receives a background other than -1.
     */
    private int controlsBackgroundColor;

    /**
     * Obtained in onCreate. onStart registers the receivers with it and onStop unregisters them,
     * so they hear only local broadcasts from this process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * serviceBound is true from onServiceConnected until unbind or disconnect. bindRequested is
     * set as soon as bindService is called, so onStart does not issue a second bind while a
     * connection is still pending. onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Taken from the binder in onServiceConnected and nulled in onDestroy; most playback actions
     * return early while it is null.
     */
    private AudioService audioService;
    /**
     * Non-null only while registered: onStart creates and registers it when null, and onStop
     * unregisters and nulls it.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * When no cache service is bound, the context menu's download and delete actions fall back to
     * starting AudioCacheService with an intent. Cancel-download and progress reset need the bound
     * instance.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Cancelled and dropped in onStop; its loop checks isCancelled between items.
     */
    private CacheSyncTask cacheTask;

    /**
     * The control views below are looked up by id on first use and cached. onStop nulls
     * trackTitleView and seekBar, so later uses look them up afresh.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Replaced by applyThemeColor, which onCreate and applyToolbarColors call; it tints the play,
     * pause and stop icons and colours the title and time text.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * Flipped on each blinker tick; the value before the flip decides whether the time view is
     * shown or hidden.
     */
    private boolean trackInfoBlinkOn = false;
    /**
     * Last text given to setTrackTitle. It is kept even when the view is missing, so
     * onSaveInstanceState can save it and onCreate can restore it.
     */
    private String statusText;

    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int initialRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh create. -1
     * means none, and it is reset to -1 once refreshPlaylistView or onServiceConnected has acted
     * on it.
     */
    private int autoPlayTrack = -1;
    /**
     * When true and no autoPlayTrack is set, track 0 is played as soon as both the playlist and
     * the service are available.
     */
    private boolean pendingAutoPlay;
    /**
     * True when the resource arrays describe a playlist that must go through PlaylistManager. It
     * chooses between loading through the manager and building the playlist directly, and it is
     * kept in instance state.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; onCreateOptionsMenu removes the item when this
     * is false.
     */
    private boolean needRefreshAction;
    /**
     * Records a progress request made before the options menu existed; onCreateOptionsMenu replays
     * it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * One toast reused by showToast, so quick successive mode changes replace its text instead of
     * queueing several toasts.
     */
    private Toast statusToast = null;

    /**
     * Passed to TrackLabels for the fallback share text; set from TrackLabels.getDefaultIndex in
     * onCreate while it is still -1.
     */
    int themeIndex = -1;

    /**
     * The inflated body of dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll offset.
     */
    View trackInfoView;
    /**
     * Scroll offset of the info dialog, restored when dialog 2 is prepared and the item has a
     * description.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold what dialog 2 shows. showTrackInfo fills them, onPrepareDialog
     * copies them into trackInfoView, and they round-trip through saved instance state so the
     * dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while dialog 2 should be showing; the dialog's button or cancel clears it, and a
     * restored true makes onCreate ask for a fresh playlist load.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. Context menu group 6 sets it, preparing dialog 3 reads
     * it, and showTrackInfo, a cancel or onDestroy clears it; it is saved under GettingTrackInfo.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch, cancelled if dialog 3 is cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * hasNewHtml returns false for a uri equal to this value, and onPrepareDialog then shows the
     * info dialog without starting a stream fetch. It is saved and restored under the LastBad7Html
     * key.
     */
    volatile String lastErrorHtml;
    /**
     * pendingPermissionType (1 ringtone, 2 notification, 3 alarm, -1 none) and pendingTrackIndex
     * carry a context menu request across the settings screen and permission dialogs. Both are
     * reset to -1 once the request is used or refused.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * With these initial values, populateMenu adds no ringtone, notification or alarm entries and
     * onContextItemSelected ignores groups 1 to 3, while the share entry and share action are
     * offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareContextAllowed = true;
    private boolean shareOptionVisible = true;

    /**
     * The activity's own playlist. It is built in onCreate or taken from PlaylistManager
     * broadcasts, and onServiceConnected swaps it for the service's instance when both describe
     * the same playlist.
     */
    private Playlist playlist;
    private PlaylistLoader pendingLoader;

    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted to
     * it (dialog updates, failure toasts) run on the UI thread.
     */
    private final Handler handler = new Handler();

    // blinks the current time while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        public void run()
        {
            // A tick does nothing until the time view has been looked up. Otherwise it shows the
            // view when trackInfoBlinkOn is true and hides it when false, then flips the flag so
            // successive ticks alternate.
            if (currentTimeView != null)
            {
                if (trackInfoBlinkOn)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                trackInfoBlinkOn = !trackInfoBlinkOn;
            }
        }
    });

    /**
     * Polls the service once a second for the play position and writes it to the seek bar and time
     * text, rescheduling itself only while the service reports playing.
     */
    private final Runnable progressUpdater = new Runnable()
    {
        public void run()
        {
            // Returning without rescheduling ends the chain; this is how polling stops after
            // onDestroy nulls audioService.
            if (audioService == null)
            {
                return;
            }

            if (seekBar != null)
            {
                // -1 means the service has no position, which is shown as 0:00.
                int position = audioService.getCurrentPosition();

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

                // A pause or stop simply ends the chain; refreshPlaybackState starts it again when
                // playback resumes.
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                // Without a seek bar, the time view carries the chain instead; setTimeText has
                // just looked it up.
                int position = audioService.getCurrentPosition();

                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * True only when the service is connected, a playlist exists and the service's playlist
     * isSameAs this one. UI updates and service broadcasts are ignored otherwise, since the
     * service may hold another playlist.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Environment reports the mounted state as the string "mounted"; any other state, such as
     * removed or shared, counts as no storage.
     */
    private static boolean hasExternalStorage()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * On API 23 and later, writing system settings needs a runtime grant, checked with canWrite;
     * on earlier versions no such check exists here and the method reports true.
     */
    private boolean canWriteSettings()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return android.provider.Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Only PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager is treated as a
     * phone. The result hides the ringtone menu entry and blocks ringtones on devices that cannot
     * take calls.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Shows refresh progress by expanding the refresh item's action view. Before
     * onCreateOptionsMenu has found the item, the request is remembered and replayed there.
     */
    private void startRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view if it exists and always drops a remembered request, so a later
     * menu creation does not start progress again.
     */
    private void stopRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Applies the mode to the service, this playlist and the audio preferences file (synchronous
     * commit), then toasts only when a non-empty message is given. The options menu passes null,
     * so its choices make no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getAudioPrefs();

        if (prefs != null)
        {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null)
            {
                prefsEdit.putString("REPEAT_MODE", mode.name());
                prefsEdit.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Takes the shuffle mode from this playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode currentShuffleMode()
    {
        Playlist.ShuffleMode playlistMode = null;

        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getShuffleMode();
            }
            else
            {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Writes the mode straight into both this playlist and the service's playlist object; after
     * onServiceConnected adopts the service's instance, these are the same object. The choice is
     * then committed under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }

        Playlist audioServicePlaylist = null;

        if (audioService != null)
        {
            audioServicePlaylist = audioService.getPlaylist();
        }

        if (audioServicePlaylist != null)
        {
            audioServicePlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getAudioPrefs();

        if (prefs != null)
        {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null)
            {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                prefsEdit.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Ignores null or empty text; otherwise it creates the shared toast once and replaces its text
     * on every call.
     */
    private void showToast(String message)
    {
        if (message == null || message.length() <= 0)
        {
            return;
        }

        if (statusToast == null)
        {
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (statusToast != null)
        {
            statusToast.setText(message);
            statusToast.show();
        }
    }

    /**
     * The file name is fixed rather than taken from this class, so any code opening the same name
     * reads these repeat and shuffle settings.
     */
    private SharedPreferences getAudioPrefs()
    {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Callers' click listeners branch on the which argument, and the cancel listener covers
     * dismissal without a button, so every path can reset pending state.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).
                setMessage(message).
                a(listener).
                b(listener).
                setOnCancelListener(cancelListener).
                create().
                show();
    }

    /**
     * Reads the index saved by saveListState from this activity's own preferences, defaulting to
     * the top (0).
     */
    private void restoreListScroll()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null)
        {
            int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row so restoreListScroll can return to it.
     * findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, for example in
     * an empty list, and that is stored as 0. Nothing is written before layoutManager exists.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == -1)
            {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                SharedPreferences.Editor prefsEdit = prefs.edit();

                if (prefsEdit != null)
                {
                    prefsEdit.putInt("listIndex", listIndex);
                    // Playback state name and current index are written only when a playlist
                    // exists.
                    if (playlist != null)
                    {
                        prefsEdit.putString("playerState", playlist.playbackState.name());
                        prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEdit.commit();
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing and the service holds this
     * playlist. If another playlist is playing, isPlaying true still yields the play button.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean showPauseButton = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (showPauseButton)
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
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (showPauseButton)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds the share line from the item's tags. Extras go in brackets after the title in artist,
     * album, year order, separated by commas: title Song, artist A, no album, year 1999 gives Song
     * (A, 1999), and a year alone gives Song (1999). A shareable uri is appended after a space.
     * With no title only the uri is used, and a null item leaves the message empty. The result is
     * always wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String message = "";

        if (item != null)
        {
            String track = item.title;

            if (track != null && track.length() > 0)
            {
                String artist = item.artist;
                boolean hasArtist = artist != null && artist.length() > 0;
                String album = item.album;
                boolean hasAlbum = album != null && album.length() > 0;
                String year = item.year;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear)
                {
                    track += " (";
                    if (hasArtist)
                    {
                        track += artist;
                        if (hasAlbum)
                        {
                            track += ", " + album;
                        }
                        if (hasYear)
                        {
                            track += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        track += album;
                        if (hasYear)
                        {
                            track += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasYear)
                        {
                            track += year;
                        }
                    }
                    track += ")";
                }

                if (item.hasShareableUri())
                {
                    if (track.length() > 0)
                    {
                        track += " ";
                    }
                    track += item.uri;
                }

                message = track;
            }
            else
            {
                String url = item.uri;

                if (url != null && url.length() > 0)
                {
                    message = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, message);
    }

    /**
     * Looks the time view up on first use and ignores the call if the layout lacks it.
     */
    private void setTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * A themeColor of -1 means deriving the foreground colour from the toolbar_theme attribute; if
     * the theme lacks that attribute, primaryColor keeps its previous value. accentColor starts
     * equal to primaryColor and is replaced by the theme's secondary colour when the attribute
     * exists. Only primaryColor is applied here: SRC_IN recolours the play, pause and stop icons
     * to it, and it becomes the title and time text colour.
     */
    private void applyThemeColor(int themeColor)
    {
        if (themeColor == -1)
        {
            int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attr != 0)
            {
                primaryColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, attr));
            }
        }
        else
        {
            primaryColor = themeColor;
        }

        accentColor = primaryColor;

        int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

        if (attr != 0)
        {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, attr), primaryColor);
        }

        ImageView play = (ImageView)findViewById(R.id.play);

        if (play != null)
        {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView)findViewById(R.id.pause);

        if (pause != null)
        {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);

        if (trackTitle != null)
        {
            trackTitle.setTextColor(primaryColor);
        }

        TextView currentTime = (TextView)findViewById(R.id.time_current);

        if (currentTime != null)
        {
            currentTime.setTextColor(primaryColor);
        }

        ImageView stop = (ImageView)findViewById(R.id.stop);

        if (stop != null)
        {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Hands a finished info fetch to the UI. The task and pending item are cleared at once, so a
     * later cancel or onDestroy does not act on a finished fetch; the dialog work is posted to the
     * main thread.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Dismisses and discards the progress dialog, so the next showDialog(3) builds
                    // a new one.
                    removeDialog(3);

                    String shoutcast = "";

                    // A non-empty result puts the song title under the item title after two line
                    // separators (for example Station, a blank line, then Song) and builds the
                    // stream summary: online state, listeners, peak, maximum and bitrate. The
                    // empty result is recognised by identity with ShoutcastInfo.empty().
                    if (info != null && info != ShoutcastInfo.empty())
                    {
                        String ls = System.getProperty("line.separator");

                        trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + ls + ls + info.getSongTitle() : item.title;

                        // Any non-zero streamStatus counts as online.
                        shoutcast += getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + ls;

                        shoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + ls;

                        shoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners) + ls;

                        shoutcast += getString(R.string.metadata_max_listeners, info.maxListeners) + ls;

                        shoutcast += getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are emptied, so onPrepareDialog hides those sections
                    // for a freshly fetched item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    // showDialog(2) triggers onPrepareDialog, which copies the fields set above
                    // into the dialog view.
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null uri that differs from lastErrorHtml; a null or equal uri gives false.
     */
    private boolean hasNewHtml(String url)
    {
        return url != null && !url.equals(lastErrorHtml);
    }

    /**
     * Needs the bound cache service to resolve a non-empty cache file name to a path, then checks
     * that file on disk; it gives false whenever the service is unbound.
     */
    private boolean cachedFileExists(String path)
    {
        return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Second step of setting a sound, which needs WRITE_EXTERNAL_STORAGE. requestCode is 1, 2 or 3
     * and is reused as the permission request code, so onRequestPermissionsResult can map the
     * answer back to the sound type. If the permission is already granted, the sound is set at
     * once and the pending state is cleared.
     */
    private void setRingtoneWithPermission(int requestCode, int trackIndex)
    {
        pendingPermissionType = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the framework advises a rationale, the request is made only after the user
            // confirms the dialog; refusing or cancelling it clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);

                this.showConfirmDialog(message, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // Reads pendingPermissionType at click time, when it still holds
                                // the requestCode stored above.
                                ActivityCompat.requestPermissions(Shoutcastradio_1614009807_9c0b247ba3.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            default:
                            {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
            }
        }
        else
        {
            // Maps 1 to ringtone, 2 to notification and 3 to alarm; any other code does nothing.
            switch (pendingPermissionType)
            {
                case 1:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * First step when canWriteSettings is false: after the user confirms, opens the system
     * write-settings screen for this package. The result arrives in onActivityResult with request
     * code 50, and the pending type and track stay stored until then; refusing or cancelling
     * clears them.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex)
    {
        pendingPermissionType = requestCode;
        pendingTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);

        showConfirmDialog(message, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, 50);
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE:
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }

                    default:
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Each item's id is the row position and its group id is the action, which is how
     * onContextItemSelected recovers both: 6 track info (only for a non-null item), 1 ringtone, 2
     * notification, 3 alarm, 4 share. An invalid position leaves the menu empty.
     */
    private void populateMenu(ContextMenu menu, int position)
    {
        if (playlist == null || !playlist.isValidIndex(position))
        {
            return;
        }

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

        // The ringtone entry also needs telephony, so devices that cannot take calls never see it.
        if (ringtoneAllowed && hasTelephony())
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

        if (shareContextAllowed)
        {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, that the device has telephony; each failure
     * shows a long toast. Otherwise SetRingtoneService receives the item, the playlist's asset
     * folder and the RingtoneManager type, and ringtoneReceiver listens for its RINGTONE_SET and
     * ERROR broadcasts.
     */
    private void setAsSound(int trackIndex, int type)
    {
        if (!hasExternalStorage())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null)
        {
            AudioItem trackToSet = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

            if (trackToSet != null)
            {
                if (trackToSet.type.isLiveStream())
                {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", trackToSet);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                    intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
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

    /**
     * Accepts only the three RingtoneManager types used in this class; any other value throws
     * IllegalArgumentException, so callers must not pass other types.
     */
    private String getSoundTypeName(int type)
    {
        int nameResource;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                nameResource = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                nameResource = R.string.notification_sound;
                break;
            }

            case RingtoneManager.TYPE_ALARM:
            {
                nameResource = R.string.alarm_sound;
                break;
            }

            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return getString(nameResource);
    }

    /**
     * Returns "radio_event", built from the lower-cased type name.
     */
    private static String getEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The playlist reaches PlaylistManager through its static setCurrentPlaylist rather than the
     * intent, and it is set before startService so it is in place when the SAVE intent is
     * delivered.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009807_9c0b247ba3_playlist.json");
        Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks PlaylistManager to build the playlist from the four resource arrays into an empty shell
     * carrying the asset folder, the current shuffle mode and repeat OFF, and to save it
     * afterwards. Progress shows until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast reaches
     * PlaylistManagerReceiver.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.assetFolder = "Shoutcastradio_1614009807_9c0b247ba3/radio_playlist_124";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009807_9c0b247ba3_track_files);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009807_9c0b247ba3_track_titles);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009807_9c0b247ba3_track_descriptions);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009807_9c0b247ba3_track_types);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009807_9c0b247ba3_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Binds the playlist to the list and restores the scroll position, then acts on any auto-play
     * request once both playlist and service exist. Without the service it returns early and
     * leaves the request for onServiceConnected.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009807_9c0b247ba3));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();

        if (playlist == null || audioService == null)
        {
            return;
        }

        // An explicit track wins over pendingAutoPlay. It plays only when the service is stopped,
        // or paused on another playlist, so it never interrupts playback in progress. For example,
        // autoPlayTrack 2 while the service plays another playlist is dropped. Either way the
        // request is consumed.
        if (autoPlayTrack >= 0)
        {
            boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
            {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        }
        else if (pendingAutoPlay)
        {
            boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
            {
                playTrack(0);
            }
        }
        else
        {
            // With no request, return before clearing pendingAutoPlay, which is already false.
            return;
        }
        pendingAutoPlay = false;
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the playing position. Callers
     * have already assigned it to playlist, so the isEqualTo test compares the service's playlist
     * with the new one.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService == null || newPlaylist == null)
        {
            return;
        }

        Playlist servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null)
        {
            Playlist.ensureInitialized();

            // When the two differ but isSameAs holds, the current index is carried over. It is
            // kept if it still points at the service's current item; otherwise it is looked up in
            // the new playlist by item, then by uri. Only a valid index is applied.
            if (!servicePlaylist.isEqualTo(playlist))
            {
                if (!servicePlaylist.isSameAs(newPlaylist))
                {
                    // The service holds an unrelated playlist; it is left untouched and the new
                    // one is not handed over.
                    return;
                }

                int currentIndex = servicePlaylist.getCurrentIndex();

                if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                {
                    AudioItem playingTrack = audioService.getCurrentItem();

                    if (playingTrack != null)
                    {
                        currentIndex = newPlaylist.indexOf(playingTrack);

                        if (currentIndex == -1)
                        {
                            currentIndex = newPlaylist.indexOfUri(playingTrack.uri);
                        }
                    }
                    else
                    {
                        currentIndex = -1;
                    }
                }

                if (newPlaylist.isValidIndex(currentIndex))
                {
                    newPlaylist.setCurrentIndex(currentIndex);
                }
            }

            // The service's playback state is copied onto the new playlist before the service
            // receives it.
            newPlaylist.playbackState = audioService.getPlaybackState();
        }

        // With no service playlist, the new one is handed over directly. playerType is set to 3,
        // the same value this class sends as PLAYER_TYPE.
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 3;
    }

    /**
     * Selects the track in this playlist. If the adapter has an item at that position and the
     * service is connected, it then gives the playlist to the service and starts it with the play
     * action and TRACK_INDEX.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(position) : null;

        if (item == null || audioService == null)
        {
            return;
        }

        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
        startService(intent);
        // Nulling the cached title view makes the next refreshPlaybackState fetch the new
        // now-playing text.
        trackTitleView = null;

        // Binding with the play intent when not yet bound lets onServiceConnected refresh the UI;
        // bindRequested stops onStart from binding again.
        if (!serviceBound)
        {
            bindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            refreshPlaybackState();
        }
    }

    /**
     * Copies the service's state to the controls, only when the service holds this playlist. The
     * title is fetched only while trackTitleView is null (after onStop or playTrack reset it),
     * because setTrackTitle caches the view again.
     */
    private void refreshPlaybackState()
    {
        if (audioService == null || !isPlayingThisPlaylist())
        {
            return;
        }

        if (audioService.hasCurrentTrack())
        {
            if (trackTitleView == null)
            {
                String title = audioService.getNowPlayingText();

                setTrackTitle(title);
            }

            int position = audioService.getCurrentPosition();
            String posString = position != -1 ? TimeFormatter.format(position) : "0:00";

            setTimeText(posString);

            if (audioService.isPlaying() && currentTimeView != null)
            {
                // Removing pending callbacks first keeps a single polling chain when this runs
                // repeatedly.
                currentTimeView.removeCallbacks(progressUpdater);
                currentTimeView.postDelayed(progressUpdater, 1000);
            }
        }
        else
        {
            setTimeText("0:00");
        }

        boolean playing = audioService.isPlaying();

        updatePlayPauseButtons(playing);
    }

    /**
     * maxAgeMilliseconds bounds how old a saved playlist may be; onCreate passes 0 or one day, and
     * onRestart passes one day (86,400,000 ms). PlaylistManagerReceiver handles PLAYLIST_LOADED
     * and answers PLAYLIST_NOT_LOADED with expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009807_9c0b247ba3_playlist.json");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
            serviceBound = true;

            // Syncs the controls first, then starts blinking if the service is paused on this
            // playlist.
            refreshPlaybackState();

            if (audioService != null && isPlayingThisPlaylist())
            {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                {
                    if (blinker != null)
                    {
                        blinker.start();
                    }
                }
            }

            // Playlist handoff: an empty service gets this playlist. If the service already holds
            // the same playlist, its instance is adopted here and in the adapter, so both share
            // one index and state. A different non-empty playlist is left alone.
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSameAs(servicePlaylist))
                {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

                    if (adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Unlike refreshPlaylistView, auto-play here does not check the service state, so
                // a pending request plays even while something else is playing.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay)
                {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
        }

        // Only the bound flag changes; audioService keeps its reference until onDestroy.
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        // setCurrentName receives the shared audio_cache.dat name before mergeAndLoad is called
        // with this activity's own cache file name.
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614009807_9c0b247ba3_cache.dat");
        }

        // Clears the bound flag and the pending loader; audioCacheService keeps its reference.
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            pendingLoader = null;
        }
    };

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        populateMenu(menu, position);
    }

    /**
     * Negative indices are ignored; any other index plays that row.
     */
    @Override
    public void onTrackClick(int index)
    {
        if (index < 0)
        {
            return;
        }

        playTrack(index);
        getEventName();
        getString(R.string.Shoutcastradio_1614009807_9c0b247ba3_activity_title);
    }

    /**
     * A background of -1 leaves the controls bar's own background. The theme colour goes to
     * applyThemeColor, where -1 means deriving it from the toolbar theme.
     */
    @Override
    protected void applyToolbarColors(int backgroundColor, int themeColor)
    {
        if (backgroundColor != -1)
        {
            controlsBackgroundColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null)
            {
                musicControls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColor(themeColor);
    }

    @Override
    public String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeName()
    {
        return "Radio";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614009807_9c0b247ba3_activity_title);
    }

    @Override
    protected boolean shouldShowAds()
    {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds()
    {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes from requestWriteSettingsPermission. canWrite is checked again because
     * the user may come back without granting. When it is granted and a request is pending, the
     * flow continues to the storage-permission step; otherwise the pending state is cleared. super
     * always receives the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 50:
            {
                if (canWriteSettings())
                {
                    if (pendingPermissionType != -1 && pendingTrackIndex != -1)
                    {
                        setRingtoneWithPermission(pendingPermissionType, pendingTrackIndex);
                    }
                }
                else
                {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            }
            default:
            {
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop are each sent as an intent to the
     * service's own class, using the action the service supplies.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        int id = view.getId();

        if (id == R.id.play)
        {
            if (audioService == null)
            {
                return;
            }

            // Play gives the service this playlist and its current index, or 0 when there is no
            // playlist.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            startService(intent);
            getEventName();
            getString(R.string.Shoutcastradio_1614009807_9c0b247ba3_activity_title);
        }
        else if (id == R.id.pause)
        {
            if (audioService == null)
            {
                return;
            }

            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
        }
        else if (id == R.id.stop)
        {
            if (audioService == null)
            {
                return;
            }

            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
        }
        else if (id == R.id.prev)
        {
            // Prev and next go to the service when it holds this playlist. Otherwise only this
            // playlist's cursor moves and the list redraws, with no playback started.
            if (isPlayingThisPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                RecyclerView.Adapter adapter = null;

                playlist.moveToPrevious();
                adapter = recyclerView.getAdapter();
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
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                RecyclerView.Adapter adapter = null;

                playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                adapter = recyclerView.getAdapter();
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
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new state.
            Playlist.ShuffleMode mode = currentShuffleMode();
            String message = null;

            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                message = getString(R.string.audio_shuffle_is_on);
                mode = Playlist.ShuffleMode.SHUFFLE;
            }
            else
            {
                message = getString(R.string.audio_shuffle_is_off);
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }

            setShuffleMode(mode, message);
        }
        else if (id == R.id.indicator_repeat)
        {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from this
            // playlist's mode (OFF without one). For example, ONE_TRACK becomes ALL_TRACKS with
            // the repeating-all toast.
            Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            String message = null;

            switch (mode)
            {
                case OFF:
                {
                    message = getString(R.string.repeating_current_song);
                    mode = Playlist.RepeatMode.ONE_TRACK;
                    break;
                }

                case ONE_TRACK:
                {
                    message = getString(R.string.repeating_all_songs);
                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    break;
                }

                case ALL_TRACKS:
                {
                    message = getString(R.string.repeat_is_off);
                    mode = Playlist.RepeatMode.OFF;
                    break;
                }

                default:
                    return;
            }

            setRepeatMode(mode, message);
        }
    }

    /**
     * The item id is the row position and the group id is the action, as populateMenu sets them.
     * Returning true marks a handled group even when its preconditions fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int position = item.getItemId();

        // -1 is not a row position, so the item is passed on to super.
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }

        int menuGroupId = item.getGroupId();

        switch (menuGroupId)
        {
            // Track info remembers the item and shows progress dialog 3, whose onPrepareDialog
            // starts the fetch.
            case 6:
            {
                if (playlist == null)
                {
                    break;
                }

                AudioItem trackToInspect = playlist.getItem(position);

                if (trackToInspect == null)
                {
                    break;
                }

                pendingTrackInfoItem = trackToInspect;
                showDialog(3);
                break;
            }

            // Groups 1 to 3 first ensure the write-settings grant, then the storage permission,
            // before setAsSound runs; the group number doubles as the pending request type.
            case 1:
            {
                if (ringtoneAllowed)
                {
                    if (canWriteSettings())
                    {
                        setRingtoneWithPermission(1, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            }

            case 2:
            {
                if (notificationAllowed)
                {
                    if (canWriteSettings())
                    {
                        setRingtoneWithPermission(2, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            }

            case 3:
            {
                if (alarmAllowed)
                {
                    if (canWriteSettings())
                    {
                        setRingtoneWithPermission(3, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            }

            // Share sends buildNowPlayingText for the row as plain text, with the themed label as
            // fallback.
            case 4:
            {
                if (shareContextAllowed)
                {
                    Intent intent = null;

                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);

                        if (track != null)
                        {
                            String message = buildNowPlayingText(track);

                            if (message.length() == 0)
                            {
                                message = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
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

            // Downloads into the cache, only for a downloadable, non-live item. It calls the bound
            // cache service directly, or otherwise sends an intent with auto-play off.
            case 12:
            {
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(position);

                    if (track != null && track.isDownloadable() && !track.type.isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(track.uri);
                        }
                        else
                        {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", track.uri);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }

            // Both groups simply play the row.
            case 14:
            case 15:
            {
                playTrack(position);
                getEventName();
                getString(R.string.Shoutcastradio_1614009807_9c0b247ba3_activity_title);
                break;
            }

            // Download then play builds a PendingIntent that plays this row through AudioService,
            // carrying the playlist id, the manager prefix, the title and a second PendingIntent
            // that reloads the playlist file. It is passed with the download request, as
            // AUTOPLAY_INTENT when the download is started by intent.
            case 11:
            {
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(position);

                    if (track != null && track.isDownloadable() && !track.type.isLiveStream())
                    {
                        // Separate IdGenerator request codes keep the PendingIntents distinct:
                        // PendingIntents that match in component, action and request code are
                        // reused, and their extras are not compared.
                        int actionIdentifier = IdGenerator.next();
                        Playlist managedPlaylist = playlist;
                        String title = track.title;
                        Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);

                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

                        if (managedPlaylist != null)
                        {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", managedPlaylist.id);
                        }

                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.getKeyPrefix());

                        if (title != null && !title.isEmpty())
                        {
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                        }

                        Intent loadIntent = Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.loadIntent(this, "Shoutcastradio_1614009807_9c0b247ba3_playlist.json");
                        int loadIntentRequestCode = IdGenerator.next();
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, loadIntentRequestCode, loadIntent, 0);

                        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                        PendingIntent actionIntent = PendingIntent.getService(this, actionIdentifier, playIntent, 0);

                        if (actionIntent != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(track.uri, false, true, actionIntent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", actionIntent);
                                startService(downloadIntent);
                            }

                            getEventName();
                            getString(R.string.Shoutcastradio_1614009807_9c0b247ba3_activity_title);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // Deletes the row's cached file, through the bound service or an intent.
            case 19:
            {
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(position);

                    if (track != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.delete(track.uri);
                        }
                        else
                        {
                            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", track.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }

            // Pause and stop (groups 16 and 17) act only on the row that is current in the
            // playlist the service holds.
            case 16:
            {
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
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
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }

            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13:
            {
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem track = playlist.getItem(position);

                    if (track != null)
                    {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            }

            // Resets the row's progress to 0. When the row is the service's current track,
            // playback is stopped first. The list redraws whenever something was reset.
            case 18:
            {
                if (audioService != null && playlist != null)
                {
                    boolean needRefresh = false;

                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        needRefresh = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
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

            default:
            {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Setup order matters: the controls stub is inflated before the buttons are looked up, the
     * recycler is ready before refreshPlaylistView can run, and applyThemeColor comes last so it
     * finds the inflated views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614009807_9c0b247ba3_activity_title);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated root with the id defined in radio_controls instead of
            // assigning the stub's inflated id.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this); // use by default vertical orientation
        recyclerView.setLayoutManager(layoutManager);

        boolean refreshInitiated = false;

        if (themeIndex == -1)
        {
            themeIndex = TrackLabels.getDefaultIndex(this);
        }

        // Restores what onSaveInstanceState stored. A fetch that was in flight counts as a refresh
        // initiated, which later forces a fresh playlist load.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            refreshInitiated = pendingTrackInfoItem != null;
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

        Intent intent = getIntent();

        // Intent extras are read only on a fresh create, so a recreation does not replay the
        // auto-play request.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        // If PlaylistManager is already loading, no second load starts. Otherwise an expandable
        // playlist is loaded through the manager, and a plain one is built here from the resource
        // arrays.
        if (!Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_types, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Max age is 0 when the info dialog was open or a fetch was pending, otherwise one
                // day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
                long maxAge = showingTrackInfo || refreshInitiated ? 0 : 24 * 60 * 60 * 1000L;

                loadPlaylist(maxAge);
            }
            else
            {
                // A plain playlist is built synchronously and shown at once, with repeat OFF and
                // the current shuffle mode.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.assetFolder = "Shoutcastradio_1614009807_9c0b247ba3/radio_playlist_124";
                builder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_files, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_titles, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_descriptions, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = currentShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // While the manager is loading, expandability is computed only on a fresh create,
            // since a restored bundle already holds it; an expansion in progress shows the
            // progress indicator.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_types, R.array.Shoutcastradio_1614009807_9c0b247ba3_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.isExpanding(this))
            {
                startRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
        {
            initialRotation = display.getRotation();
        }

        applyThemeColor(-1);
    }

    /**
     * Dialog 2 shows track info and dialog 3 the indeterminate fetch progress; other ids go to
     * super.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case 2:
            {
                // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
                // reach its children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).
                        a().
                        setView(trackInfoView).
                        a(new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Clearing the flag stops the dialog from being recorded as open
                                // in saved state.
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        }).
                        create();
                break;
            }

            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                String message = getString(R.string.getting_track_info);

                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(final DialogInterface dialog)
                    {
                        // Cancelling stops the running fetch and removes dialog 3, so the next
                        // request builds and prepares it afresh; with no task running, no fetch
                        // state changes.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            default:
            {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    /**
     * The share action is promoted to the toolbar with its icon when shareOptionVisible holds. The
     * refresh item is kept only when needRefreshAction is true, and a deferred progress request is
     * replayed once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareOptionVisible)
        {
            MenuItem item = menu.findItem(R.id.share);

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
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
            {
                startRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // Cancels the info fetch. Nulling audioService also ends position polling on its next
        // tick.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;
        super.onDestroy();
    }

    /**
     * handled starts true; cases that set it to false, including both shuffle items, are also
     * passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        boolean handled = true;

        switch (item.getItemId())
        {
            default:
            {
                handled = false;
                break;
            }

            case R.id.goto_current_track:
            {
                // This item always answers with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.refresh:
            {
                // The list position is saved before the expansion replaces the playlist, so
                // restoreListScroll returns to it.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614009807_9c0b247ba3_activity_title);
                break;
            }

            case R.id.shuffle_mode_off:
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            }

            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                }
                else
                {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                }
                else
                {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                }
                else
                {
                    handled = false;
                }
                break;
            }

            // Share prefers the service's now-playing text, plus its shareable uri, whenever the
            // service has a current track, even from another playlist. Otherwise it uses the
            // current item of this playlist, and failing that the themed label.
            case R.id.share:
            {
                Intent intent = null;
                String message = "";

                if (audioService != null && audioService.hasCurrentTrack())
                {
                    String status = audioService.getNowPlayingText();

                    // The no_track placeholder is not shared as a title.
                    if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track)))
                    {
                        message = getString(R.string.listening_to, status);
                    }

                    AudioItem track = audioService.getCurrentItem();

                    if (track != null)
                    {
                        if (track.hasShareableUri())
                        {
                            if (message.length() > 0)
                            {
                                message += " ";
                            }

                            message += track.uri;
                        }
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem currentItem = playlist.getCurrentItem();

                    message = buildNowPlayingText(currentItem);
                }

                if (message.length() == 0)
                {
                    message = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                break;
            }

            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause so restoreListScroll can return to it.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            // Each section (artist, album, year, stream, description) shows its heading, rule and
            // text only when its field is non-empty, and hides all three otherwise. An empty title
            // falls back to track_has_no_title.
            case 2:
            {
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView headerText = null;
                    View headerView = null;
                    View lineView = null;
                    TextView bodyText = null;

                    headerText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (headerText != null)
                    {
                        headerText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    headerView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    bodyText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (bodyText != null)
                        {
                            bodyText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (bodyText != null)
                        {
                            bodyText.setText(trackInfoArtist);
                            bodyText.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    bodyText = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (bodyText != null)
                        {
                            bodyText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (bodyText != null)
                        {
                            bodyText.setText(trackInfoAlbum);
                            bodyText.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    bodyText = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear == null || trackInfoYear.length() <= 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (bodyText != null)
                        {
                            bodyText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (bodyText != null)
                        {
                            bodyText.setText(trackInfoYear);
                            bodyText.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    bodyText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (bodyText != null)
                        {
                            bodyText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (bodyText != null)
                        {
                            bodyText.setText(trackInfoShoutcast);
                            bodyText.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    bodyText = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (bodyText != null)
                        {
                            bodyText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (headerView != null)
                        {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (bodyText != null)
                        {
                            bodyText.setText(trackInfoDescription);
                            bodyText.setVisibility(View.VISIBLE);

                            final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                            if (scroll != null)
                            {
                                // Posting the scroll waits until the text is laid out; the saved
                                // offset is applied only when there is a description.
                                scroll.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            }

            // Dialog 3 is prepared on every showDialog(3), so each call starts a new fetch chosen
            // by item type: stream info for live streams, asset tags for assets, remote tags
            // otherwise. Without a pending item, a failure-toast runnable is posted.
            case 3:
            {
                if (pendingTrackInfoItem != null)
                {
                    final AudioItem item = pendingTrackInfoItem;

                    if (item.type.isLiveStream())
                    {
                        // A uri equal to lastErrorHtml skips the fetch and shows the dialog with
                        // empty stream info.
                        if (hasNewHtml(item.uri))
                        {
                            pendingTrackInfoItem = item;
                            Shoutcastradio_1614009807_9c0b247ba3_StreamInfoListener trackInfoResponseHandler = new Shoutcastradio_1614009807_9c0b247ba3_StreamInfoListener(this, item);
                            StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoResponseHandler);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[] {item.uri});
                        }
                        else
                        {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    }
                    else
                    {
                        pendingTrackInfoItem = item;
                        Shoutcastradio_1614009807_9c0b247ba3_TrackInfoReceiver trackInfoResponseHandler = new Shoutcastradio_1614009807_9c0b247ba3_TrackInfoReceiver(this, item);

                        if (item.isAsset())
                        {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoResponseHandler);
                            trackInfoTask = assetInfoTask;

                            try
                            {
                                String path = item.uri;
                                // Asset paths are relative to the playlist's asset folder, or to
                                // the default folder when there is no playlist: folder + "/" +
                                // uri.
                                String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009807_9c0b247ba3/radio_playlist_124";

                                if (folder != null && !"".equals(folder))
                                {
                                    path = folder + "/" + path;
                                }

                                AssetFileDescriptor afd = getAssets().openFd(path);

                                assetInfoTask.execute(new AssetFileDescriptor[] {afd});
                            }
                            catch (IOException e)
                            {
                                // An asset that cannot be opened clears the fetch state and posts
                                // a runnable that shows the info without tags.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null)
                                {
                                    handler.post(new Shoutcastradio_1614009807_9c0b247ba3_TrackInfoWithoutTags(this, item));
                                }
                            }
                        }
                        else
                        {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoResponseHandler);
                            trackInfoTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[] {item.uri});
                        }
                    }
                }
                else if (handler != null)
                {
                    handler.post(new Shoutcastradio_1614009807_9c0b247ba3_TrackInfoFailedToast(this));
                }
                break;
            }

            default:
            {
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are those setRingtoneWithPermission used; only the first result is
     * checked, since one permission is requested. Other codes go to super. The pending state is
     * cleared in every case, after setAsSound has used it.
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

        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Only an expandable playlist is refreshed: a status of EXPANDED expands again, SAVED reloads
     * with a one-day max age, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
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

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys here must match those read in onCreate. The scroll offset is taken from the live dialog
     * only while it is showing; otherwise TrackInfoScrollY is absent and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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

    /**
     * Binds once per start cycle, using the START action and player type 3, and registers the
     * three local receivers only if they are not already registered. refreshPlaybackState covers a
     * service that is already connected.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        streamMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter statusIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                broadcastManager.registerReceiver(audioServiceReceiver, statusIntentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        refreshPlaybackState();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on every stop unless PlaylistManager is already saving.
        if (playlistExpandable && !Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding and clearing both flags lets the next onStart bind again.
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Blinking and polling start again when the service connects on the next start.
        blinker.stop();
        if (currentTimeView != null)
        {
            currentTimeView.setVisibility(View.VISIBLE);
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // Cached views are dropped so later lookups start fresh, and a remembered progress request
        // is discarded.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Background pass that reconciles each playlist item with the cache service's records and
     * reports whether anything changed. The activity field must be set before execute, because
     * doInBackground dereferences it.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {

        Shoutcastradio_1614009807_9c0b247ba3 activity;

        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean changed = false;

            if (activity.playlist != null && activity.audioCacheService != null)
            {
                boolean keepCached = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null)
                {
                    boolean playerPlaylistIsActivityPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service holds another playlist, the current item is the empty item,
                    // so no row matches it.
                    AudioItem playerCurrentItem = playerPlaylistIsActivityPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    // isCancelled is checked for each item, so onStop can end the pass early.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String url = item.uri;
                            boolean isCurrentItem = item.isSameAs(playerCurrentItem);

                            if (activity.audioCacheService.isCached(url))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);

                                // A downloaded flag is cleared when caching is off or the file is
                                // gone. A DOWNLOADED state without the flag becomes downloaded
                                // again if caching is on and the file exists, and NONE otherwise.
                                if (cacheItem.downloaded)
                                {
                                    if (!keepCached || !activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        changed = true;
                                        activity.audioCacheService.setDownloaded(url, false);
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    changed = true;
                                    if (keepCached && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }

                                CacheItem.CacheState currentState = cacheItem.state;

                                // Queued items are downloaded only when auto-download is on. A
                                // PLAYING or STREAMING state left on a row that is not the
                                // service's current track becomes STOPPED.
                                if (autoDownload && currentState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                    {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else if (currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING)
                                {
                                    if (!playerPlaylistIsActivityPlaylist || !isCurrentItem)
                                    {
                                        changed = true;
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    }
                                }
                            }

                            // The service's current track gets STREAMING or PLAYING while playing,
                            // and PAUSED while paused.
                            if (playerPlaylistIsActivityPlaylist && isCurrentItem)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    changed = true;
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    changed = true;
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // no audio service

                    int count = activity.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String url = item.uri;

                            if (activity.audioCacheService.isCached(url))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);

                                if (cacheItem.downloaded)
                                {
                                    if (!keepCached || !activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        changed = true;
                                        activity.audioCacheService.setDownloaded(url, false);
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    changed = true;
                                    if (keepCached && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)   // no cache service
            {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The Boolean from doInBackground is unboxed; the list redraws only after an
            // uncancelled pass that changed something.
            boolean needUpdate = (boolean)result;

            if (!isCancelled() && needUpdate)
            {
                if (activity.recyclerView != null)
                {
                    RecyclerView.Adapter adapter = null;
                    adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled()
        {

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
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
            {

            }
            else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
            {

            }
        }
    }

    /**
     * Reacts to PlaylistManager's results: a loaded or expanded playlist replaces this one, a
     * not-loaded answer triggers expansion, and an expansion error stops the progress indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // samePlaylist is computed before the replacement: true when the service is
                // connected and either holds no playlist or holds one that isSameAs the old
                // playlist.
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Repeat is reset to OFF, while shuffle keeps the mode read from the old playlist
                // before it is replaced.
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    // A loaded playlist is saved again straight away. The expanded case skips
                    // this, since expandPlaylist already asked for a save after expanding.
                    savePlaylist();

                    if (samePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackState();

                    // Restarts the blink if the service is paused on this playlist.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                    }
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1614009807_9c0b247ba3_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (samePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // Progress stops even when no playlist was handed over.
                stopRefreshProgress();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {

            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009807_9c0b247ba3.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");

                if (statusText != null)
                {
                    // The status extra is a PlaylistStatus name, and valueOf throws
                    // IllegalArgumentException for an unknown name. Only ERROR_EXPANDING changes
                    // anything here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                    switch (status)
                    {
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
     * Mirrors service broadcasts on the controls, but only while the service holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist())
            {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
            {
                String stateText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);

                switch (state)
                {
                    // Stopped resets the seek bar and time, shows play, stops blinking, and blanks
                    // the title unless it already reads no_track.
                    case Stopped:
                    {
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);

                        if (blinker != null && currentTimeView != null)
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }

                        break;
                    }

                    // Preparing shows the new title and the pause button before playback starts,
                    // with the position reset.
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null)
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");

                        break;
                    }
                    // Playing restarts polling through refreshPlaybackState and stops any blink.
                    case Playing:
                    {
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null)
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                    }

                    // Paused shows play and blinks the time.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }

                // Every state change redraws the list so the rows can show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position extra defaults to 0 when missing.
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);

                    setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
            {

            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // This local statusText shadows the field, so the field is reached through the
                // outer instance. Empty text becomes no_track. While stopped, any new text blanks
                // the title unless the field already reads no_track: stopped with the field
                // holding Song A and new text Song B gives an empty title.
                String statusText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

                if (statusText == null || statusText.length() == 0)
                {
                    statusText = getString(R.string.no_track);
                }
                else
                {
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                    {
                        if (Shoutcastradio_1614009807_9c0b247ba3.this.statusText != null)
                        {
                            if (!Shoutcastradio_1614009807_9c0b247ba3.this.statusText.equals(getString(R.string.no_track)))
                            {
                                statusText = "";
                            }
                        }
                    }
                }

                setTrackTitle(statusText);
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
            {
                // An error message replaces the title; a missing message leaves the title as it
                // is.
                String statusText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

                if (statusText != null)
                {
                    setTrackTitle(statusText);
                }
            }
        }
    }
}
