/*
 * Hosts a radio-style player screen: a list of stations or tracks with play, pause and stop
 * controls, driven by an AudioService that the activity binds to in onStart and unbinds from in
 * onStop. Playback commands reach the service as start-service intents that carry an action and a
 * track index, and the service reports back through local broadcasts that update the title, time
 * text, buttons and list rows. The playlist is either built at once from resource arrays or, when
 * expandable, loaded and expanded by a playlist manager service. That service hands results over
 * through a static current-playlist slot and a completion broadcast. Shuffle and repeat choices
 * are mirrored into both the local and the service playlist and written to shared preferences. A
 * per-track context menu offers a metadata dialog fetched by background tasks, sharing, setting a
 * track as a system sound after permission prompts, and cache download actions.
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

public class Shoutcastradio_1614008516_d6d39afb11 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener

{
    /**
     * Dialog ids for the managed showDialog/onCreateDialog/onPrepareDialog mechanism. Any id other
     * than these two falls through to super.onCreateDialog, so new ids must not collide with ones
     * the base class handles.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Showing this progress dialog is what starts a metadata fetch: onPrepareDialog launches the
     * background task for trackInfoItem whenever this id is shown.
     */
    private static final int DIALOG_GET_TRACK_INFO_PROGRESS = 3;

    /**
     * Static, so one helper is shared by every instance of this screen; shouldShowAds asks it with
     * the key "none".
     */
    private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

    private static boolean firstLaunch = true;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause, which resets it.
     */
    private boolean inConfigChange;
    /**
     * True while the track info dialog is up. Its button and cancel listeners clear it, and it is
     * saved in the bundle so a recreated activity knows to rebuild the dialog content and to load
     * the playlist with a zero max age.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog's scroll view. It is read live in
     * onSaveInstanceState and reapplied in onPrepareDialog after the content is laid out.
     */
    int trackInfoScrollY;

    /**
     * Text fields shown in the info dialog. showTrackInfo fills them and onPrepareDialog reads
     * them; a null or empty value hides that section's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched. Non-null means a fetch is pending; it is saved as a
     * parcelable so a recreated activity sets forceRefresh and refetches.
     */
    AudioItem trackInfoItem;

    /**
     * Index passed to TrackLabels.getLabel for the fallback share text. -1 means unset, and
     * initActivity then fills it from TrackLabels.getDefaultIndex.
     */
    int themeColor = -1;


    /**
     * Row tap from the adapter. Negative positions, such as RecyclerView.NO_POSITION (-1) for a
     * row no longer bound, are ignored; otherwise the tapped index is played.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) return;

        // Launch player
        playTrack(position);

        getAnalyticsEventName();
        getString(R.string.Shoutcastradio_1614008516_d6d39afb11_activity_title);
    }

    /**
     * Assigned in initActivity. Several methods call recyclerView.getAdapter() without a null
     * check, so they rely on initActivity having run first.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The activity's own playlist. It can be replaced by the service's instance when both are the
     * same list (onServiceConnected) or by the manager's loaded or expanded playlist.
     */
    private Playlist playlist;

    /**
     * Background color last applied to the music controls; only set when a caller passes something
     * other than -1.
     */
    private int musicControlsColor;

    @Override
    protected final void applyToolbarColors(int musicControlsColor, int toolbarColor) {
        if (musicControlsColor != -1) {
            this.musicControlsColor = musicControlsColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(this.musicControlsColor);
        }

        applyThemeColors(toolbarColor);
    }

    /**
     * Picks accentColor and then toolbarColor. With baseColor -1 the accent is the foreground
     * color of the toolbar theme named by the toolbar_theme attribute; if that attribute resolves
     * to 0 the previous accentColor is kept. Any other baseColor becomes the accent directly. Each
     * view is looked up and tinted only if present in the current layout.
     */
    private void applyThemeColors(int baseColor) {
        if (baseColor == -1) {
            int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                // Chained assignment so the derived color lands in both the local and the field.
                accentColor = baseColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarThemeResId));
            }
        } else {
            accentColor = baseColor;
        }

        // toolbarColor starts equal to the accent and is replaced by the theme's secondary color
        // when a toolbar theme exists, with the accent passed as the fallback.
        toolbarColor = accentColor;
        int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarThemeResId), accentColor);
        }

        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN keeps only the icon's alpha shape and paints it in the accent color, so the
            // icon's own colors are discarded.
            playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }

        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(accentColor);
        }

        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected final void setContentLayout() {
        // The audio_main layout must provide the ids looked up later: the music_controls stub,
        // recycler, play, pause, stop, track_title, time_current and contentAdLayout.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // localBroadcastManager must be set here because onStart registers receivers with it, and
        // onStop unregisters them, without a null check.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1614008516_d6d39afb11_activity_title);
        initActivity(savedInstanceState);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads are enabled or not per the shared static helper, queried with the key "none".
        return adController.isEnabled(this, "none");
    }

    @Override
    public final String[] getActivityClassNames() {
        // Class names come from a string-array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "Radio";
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Besides the base loading, a banner goes into the contentAdLayout container; initActivity
        // also loads one there.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614008516_d6d39afb11_activity_title);
    }

    /**
     * Stop goes to the service as a start-service intent with its stop action, so the service
     * handles it through its command path. Nothing happens while the service is not bound.
     */
    private void stopPlaying() {

        if (audioService != null) {

            Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
            startService(stopIntent);
        }
    }

    /**
     * Same pattern as stopPlaying but with the service's pause action; the local variable name
     * aside, this sends pause.
     */
    private void pausePlaying() {
        if (audioService != null) {

            Intent stopIntent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
            startService(stopIntent);
        }
    }

    /**
     * When the service is playing this playlist it advances itself. Otherwise only the local
     * cursor moves (reason MANUAL) and the list is redrawn so the highlighted row follows; with no
     * playlist a toast is shown.
     */
    private void nextClicked() {

        if (audioService != null && isCurrentPlaylistPlaying()) {
            Intent nextIntent = new Intent(audioService.getNextAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
            startService(nextIntent);
        }
        else {

            if (playlist != null) {
                playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Shoutcastradio_1614008516_d6d39afb11.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void prevClicked() {

        // A true result guarantees audioService is non-null, since isCurrentPlaylistPlaying checks
        // it, so the dereference below cannot hit null.
        if (isCurrentPlaylistPlaying()) {

            Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
            startService(prevIntent);

        } else {

            if (playlist != null) {
                playlist.moveToPrevious();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Shoutcastradio_1614008516_d6d39afb11.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Cycles repeat OFF -> ONE_TRACK -> ALL_TRACKS -> OFF, with a toast for each step. With no
     * playlist the current mode counts as OFF, so the first press yields ONE_TRACK. Unlisted enum
     * values return without changing anything.
     */
    private void toggleRepeat() {

        Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        String repeatText = null;
        switch (repeatMode) {
            case OFF:
                repeatMode = Playlist.RepeatMode.ONE_TRACK;
                repeatText = getString(R.string.repeating_current_song);
                break;
            case ONE_TRACK:
                repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                repeatText = getString(R.string.repeating_all_songs);
                break;
            case ALL_TRACKS:
                repeatMode = Playlist.RepeatMode.OFF;
                repeatText = getString(R.string.repeat_is_off);
                break;
            default:
                return;
        }

        setRepeatMode(repeatMode, repeatText);
    }

    /**
     * Applies the mode to the local playlist, to the service's playlist (which may be a different
     * instance) and to the audio preferences under PLAYLIST_MODE. commit() writes synchronously.
     * Menu entries pass null text for a silent change, the shuffle indicator passes a message.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }


    /**
     * The save intent carries only the file name; the playlist itself is handed over through the
     * manager's static setter, so setCurrentPlaylist must run before startService. The resulting
     * PLAYLIST_SAVED broadcast needs no handling here.
     */
    private void savePlaylist() {

            Intent saveIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.class);
            saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008516_d6d39afb11_playlist.json");
            Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.setCurrentPlaylist(playlist);
            startService(saveIntent);

    }

    /**
     * The service takes the repeat mode through its setter while the local playlist field is
     * written directly; the value is persisted under REPEAT_MODE in the same preferences file used
     * for shuffle.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One Toast instance is created lazily and reused with new text, so quick repeated toggles
     * replace the message instead of queueing several toasts. Null or empty text shows nothing.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    /**
     * Chooses the mode in priority order: the local playlist's mode, else the service's mode, else
     * SEQUENTIAL. During the first onCreate both are still null, so builders there receive
     * SEQUENTIAL.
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
     * Brings the title, time text, button visibility and the once-a-second time loop in line with
     * the service, but only when the service is bound and playing this playlist. The title is
     * written only when trackTitleView is null, which onStop and playTrack arrange, so a cleared
     * view reference marks the title as needing a refresh.
     */
    private void refreshPlaybackState() {

        if (audioService != null) {

            if (isCurrentPlaylistPlaying()) {

                if (audioService.hasCurrentTrack()) {

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int newPosition = audioService.getCurrentPosition();
                    // A position of -1 from the service means none, so "0:00" is shown instead of
                    // formatting it.
                    if (newPosition != -1) {
                        setTimeText(TimeFormatter.format(newPosition));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            // Removing pending callbacks before posting keeps a single time loop
                            // running even when this is called repeatedly; the first tick comes
                            // one second (1 x 1000 ms) later.
                            currentTimeView.removeCallbacks(timeUpdater);
                            currentTimeView.postDelayed(timeUpdater, (1L * 1000L));
                        }
                    }
                } else {

                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * True only when the service is bound, a local playlist exists, and the service's playlist
     * isSameAs this one. Receivers and controls use it to ignore playback of other playlists.
     */
    private boolean isCurrentPlaylistPlaying() {

        boolean playing = false;

        if (audioService != null && playlist != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            playing = playlist.isSameAs(playingPlaylist);
        }

        return playing;
    }

    /**
     * Last stream URI whose metadata was fetched, restored from and saved to the bundle; volatile
     * because it is compared from dialog code that runs around background fetches.
     */
    volatile String lastHtml;

    /**
     * True for a non-null URI that differs from lastHtml; live-stream info is fetched only in that
     * case, otherwise the dialog opens with empty metadata.
     */
    private boolean isNewHtml(String html) {

        return (html != null && !html.equals(lastHtml));
    }

    /**
     * Created during construction on the main thread, so runnables posted from background
     * callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Sound request waiting for a permission round-trip: the type (1, 2 or 3) and the track index.
     * -1 in either means nothing pending; both are reset after every outcome.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * These three codes double as the sound request type and the runtime permission request code,
     * so onRequestPermissionsResult can map a result straight back to a RingtoneManager type.
     */
    private static final int REQUEST_RINGTONE_PERMISSION = 1;
    private static final int REQUEST_NOTIFICATION_SOUND_PERMISSION = 2;
    private static final int REQUEST_ALARM_SOUND_PERMISSION = 3;
    /**
     * Result code for returning from the system write-settings screen, checked in
     * onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    private Toast toast = null;

    /**
     * Initial accent and toolbar colors, kept when the toolbar theme attribute resolves to 0.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;

    /**
     * Looked up lazily only in the Stopped branch and cleared in onStop. While it is null,
     * position updates go to the time text only.
     */
    private SeekBar seekBar;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * serviceBound is set in onServiceConnected; bindRequested is set as soon as bindService is
     * called, so onStart does not bind twice while the connection callback is still pending.
     * onStop resets both.
     */
    private boolean serviceBound = false;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    private boolean bindRequested = false;
    /**
     * The three receivers are created and registered in onStart and unregistered and nulled in
     * onStop, so they only receive broadcasts while the activity is started.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cached views. trackTitleView and currentTimeView are found lazily by setTrackTitle and
     * setTimeText; a null trackTitleView also tells refreshPlaybackState to rewrite the title.
     */
    private TextView trackTitleView;
    /**
     * Last text put in the title view. It is saved in the bundle and compared against the no_track
     * string to decide whether a stopped player blanks the title.
     */
    private String statusText;
    private TextView currentTimeView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;

    /**
     * The refresh entry of the options menu, or null when the menu has not been created or the
     * entry was removed; the spinner methods check it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Context menu options: with these three false, onCreateTrackContextMenu adds no ringtone,
     * notification or alarm entries; sharing is on.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;

    private boolean showShareOption = true;
    private boolean showShareMenu = true;
    /**
     * needRefreshAction keeps the refresh menu entry; progressAnimating records that a spinner
     * should run once that entry exists; playlistExpandable selects the manager-based load path.
     * All three are saved in the bundle.
     */
    private boolean needRefreshAction;
    private boolean progressAnimating;
    private boolean playlistExpandable;

    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Track index requested by the launching intent, -1 for none. It is consumed by whichever of
     * onServiceConnected or setupAdapter first runs with both the playlist and the service
     * available.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;

    /**
     * The blink runnable flips the time view between visible and invisible on every tick while
     * paused; starting from false, the first tick hides it. onStop and the Playing, Preparing and
     * Stopped states stop it and force the view visible.
     */
    private boolean titleBlinkVisible = false;
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Binding callback for the audio service. It takes the service from the binder's reference,
     * syncs the UI with whatever the service is already doing, and settles which playlist instance
     * both sides share.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            audioService = (AudioService) sb.serviceReference.get();
            serviceBound = true;

            // The UI is synced first so the title, time and buttons reflect playback that may
            // already be running before any playlist changes.
            refreshPlaybackState();

            if (audioService != null) {
                if (isCurrentPlaylistPlaying()) {
                    // Reconnecting to a paused player restarts the blinking time display that
                    // onStop had stopped.
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // A service with no playlist (null or size 0) gets this one without autoplay. If
                // it already holds the same playlist, the activity adopts the service's instance
                // so the current index and state are shared, and the adapter is pointed at it. If
                // it plays some other playlist it is left untouched.
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else if(playlist.isSameAs(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapterBase;
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(audioServicePlaylist);
                        }
                }

                // Autoplay waits for this point because playTrack needs a bound service. A
                // requested index wins over autoPlayPending, and both are cleared so it happens
                // only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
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


    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) sb.serviceReference.get();
            cacheServiceBound = true;

            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614008516_d6d39afb11_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            cacheServiceBound = false;
            infoDialog = null;
        }
    };

    /**
     * Builds the screen. It inflates the controls, wires the buttons and list, restores saved
     * state, then either builds the playlist at once or asks the manager to load or expand it, and
     * finally sets up volume, ads and theme colors, which need the inflated views.
     */
    private void initActivity(Bundle savedInstanceState) {

        // The stub is replaced by radio_controls; setInflatedId(View.NO_ID) makes the inflated
        // root keep the id from its own layout rather than taking an id from the stub. The hiding
        // branch covers a null result from inflate.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Each control is looked up only if not cached, and all share this activity as click
        // listener; onClick dispatches on the view id.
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
        // Row changes then do not trigger a re-measure of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = TrackLabels.getDefaultIndex(this);
        }

        boolean forceRefresh = false;

        // Restores what onSaveInstanceState stored under the same keys. A pending info item sets
        // forceRefresh so the playlist is reloaded with a zero max age, and saved status text is
        // written back into the title.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            forceRefresh = (trackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Autoplay is read only on a fresh launch, never after recreation, so a rotation does not
        // restart the requested track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // While the manager is already loading or expanding, nothing is started; the screen waits
        // for the manager's broadcast. Otherwise an expandable playlist goes through loadPlaylist,
        // and a plain one is built here from the four resource arrays and attached at once.
        if (!Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1614008516_d6d39afb11_track_types,
                    R.array.Shoutcastradio_1614008516_d6d39afb11_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAgeMillis = 0L;
                // The cached copy may be up to one day old (1 x 24 x 60 x 60 x 1000 = 86,400,000
                // ms), the same value onRestart passes. While the info dialog is showing or a
                // fetch was pending, the zero max age is passed instead.
                if (!showingTrackInfo && !forceRefresh) {
                    maxAgeMillis = (1L * 24L * 60L * 60L * 1000L);
                }

                loadPlaylist(maxAgeMillis);

            }
            else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // The asset folder is later prefixed to asset file names ("folder/" + uri) for
                // metadata reads and passed to the ringtone service.
                playlistBuilder.assetFolder = "Shoutcastradio_1614008516_d6d39afb11/radio_playlist_102";

                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.loadFromResources(this,
                        R.array.Shoutcastradio_1614008516_d6d39afb11_track_files,
                        R.array.Shoutcastradio_1614008516_d6d39afb11_track_titles,
                        R.array.Shoutcastradio_1614008516_d6d39afb11_track_descriptions,
                        R.array.Shoutcastradio_1614008516_d6d39afb11_track_types);
                // Repeat starts OFF on every build. On a first creation neither playlist nor
                // audioService is set yet, so getPlaylistMode yields SEQUENTIAL here.
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();

                setupAdapter();
            }
        }
        else {

            // On recreation the flags restored from the bundle are kept; only a fresh launch
            // recomputes them from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1614008516_d6d39afb11_track_types,
                        R.array.Shoutcastradio_1614008516_d6d39afb11_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The spinner only covers expansion; a plain load in progress shows none.
            if (Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 derives the accent color from the toolbar theme; this runs last so the controls
        // inflated above exist to be tinted.
        applyThemeColors(-1);
    }

    /**
     * Time display loop. Each run reads the service position, updates the seek bar if one was
     * found plus the time text, and re-posts itself one second later only while the service is
     * playing, so the loop ends on its own when playback stops. A -1 position shows "0:00".
     */
    private Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {

            if (audioService != null) {
                if (seekBar != null) {
                    int newPosition = audioService.getCurrentPosition();
                    if (newPosition != -1) {
                        seekBar.setProgress(newPosition);
                        setTimeText(TimeFormatter.format(newPosition));
                    }
                    else {
                        seekBar.setProgress(newPosition);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(timeUpdater, (1L * 1000L));
                    }
                }
                else {

                    int newPosition = audioService.getCurrentPosition();
                    if (newPosition != -1) {
                        setTimeText(TimeFormatter.format(newPosition));
                    }
                    else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // setTimeText just above looks currentTimeView up if needed, so it is
                        // normally set by the time the next tick is posted on it.
                        currentTimeView.postDelayed(timeUpdater, (1L * 1000L));
                    }
                }
            }
        }
    };

    private int displayRotation = -1;

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if needed, passing player type 3 in
     * the intent. The three receivers are registered before the refresh so no broadcast sent after
     * this point is missed.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            // The category is added to each filter as well as the actions.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Covers the case where the service is still bound from before; otherwise
        // onServiceConnected performs the same refresh once binding completes.
        refreshPlaybackState();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the start of a configuration change; onPause clears the flag.
        inConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved here as well as on refresh, so the list position survives leaving the screen;
        // setupAdapter restores it.
        saveScrollPosition();

        inConfigChange = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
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
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            // bindRequested is reset together with serviceBound so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Blinking and polling start again when the service connects on the next start.
        titleBlinker.stop();
        if (currentTimeView != null) {
            // Forced visible so a blink stopped mid-cycle does not leave the time hidden, and the
            // pending time tick is dropped.
            currentTimeView.setVisibility(View.VISIBLE);
            currentTimeView.removeCallbacks(timeUpdater);
        }

        trackTitleView = null;

        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Background metadata fetch in flight, or null. It is cancelled from the progress dialog's
     * cancel listener and from onDestroy.
     */
    TrackInfoTask infoTask;
    private PlaylistLoader infoDialog;

    /**
     * Builds "radio_event": "Radio" lower-cased to "radio" plus "_event".
     */
    private static String getAnalyticsEventName() {
        return ("Radio".toLowerCase() + "_" + "event");
    }

    /**
     * Routes the control buttons. Play hands the local playlist to the service and starts it at
     * the playlist's current index (0 without a playlist) with player type 3; with no bound
     * service the tap does nothing. Shuffle flips between SEQUENTIAL and SHUFFLE with a toast, and
     * repeat cycles through toggleRepeat.
     */
    @Override
    public void onClick(View target) {

        if (target == null) return;

        int targetId = target.getId();
        if (targetId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                int selected = 0;
                if (playlist != null) {
                    selected = playlist.getCurrentIndex();
                }
                Intent startIntent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
                startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", selected);
                startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(startIntent);

                getAnalyticsEventName();
                getString(R.string.Shoutcastradio_1614008516_d6d39afb11_activity_title);
            }
        } else if (targetId == R.id.pause) {

            pausePlaying();
        } else if (targetId == R.id.stop) {

            stopPlaying();

        } else if (targetId == R.id.prev) {

            prevClicked();
        } else if (targetId == R.id.next) {

            nextClicked();
        } else if (targetId == R.id.indicator_shuffle) {
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (targetId == R.id.indicator_repeat) {

            toggleRepeat();
        }
    }

    /**
     * Called on every showDialog, so the info dialog is refilled from the trackInfo fields each
     * time it appears. For the progress dialog, preparing is what starts the metadata fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (trackTitle != null) {
                    // An empty or null title falls back to the track_has_no_title string instead
                    // of hiding the row.
                    trackTitle.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, stream data, description) follows the same
                // rule: a non-empty value shows its heading, divider and text, and anything else
                // hides all three with GONE so no gap remains.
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

                View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutCastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastText != null) {
                        shoutCastText.setText(trackInfoShoutcast);
                        shoutCastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.GONE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.GONE);
                    }
                    if (shoutCastText != null) {
                        shoutCastText.setVisibility(View.GONE);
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

                        // The saved scroll offset is applied in a posted runnable, after layout
                        // has measured the new text; scrolling immediately could clamp to the old
                        // content height. This only happens when a description exists.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
        }
        else if (id == DIALOG_GET_TRACK_INFO_PROGRESS) {
            // Live streams are fetched only when their URI differs from lastHtml; otherwise the
            // dialog opens with empty metadata. Other tracks read tags from the packaged asset or
            // from the remote URI. With no pending item a failure toast is posted.
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        trackInfoItem = item;
                        Shoutcastradio_1614008516_d6d39afb11_StreamInfoListener callback = new Shoutcastradio_1614008516_d6d39afb11_StreamInfoListener(this, item);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                    } else {
                        ShoutcastInfo metadata = ShoutcastInfo.empty();
                        showTrackInfo(item, metadata);
                    }
                } else {
                    trackInfoItem = item;
                    Shoutcastradio_1614008516_d6d39afb11_TrackInfoReceiver callback = new Shoutcastradio_1614008516_d6d39afb11_TrackInfoReceiver(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        infoTask = assetInfoTask;
                        try {
                            String filename = item.uri;
                            // The playlist's folder is used when there is one, else this screen's
                            // default folder; an empty folder leaves the bare file name. For
                            // example "song.mp3" in folder "dir" opens "dir/song.mp3".
                            String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614008516_d6d39afb11/radio_playlist_102";
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Shoutcastradio_1614008516_d6d39afb11_TrackInfoWithoutTags(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                        infoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[]{item.uri});
                    }
                }
            } else if (mainHandler != null) {

                mainHandler.post(new Shoutcastradio_1614008516_d6d39afb11_TrackInfoFailedToast(this));
            }
        }
    }

    /**
     * Menu groups encode the action (6 info, 1 ringtone, 2 notification sound, 3 alarm, 4 share)
     * and the item id carries the track index, which onContextItemSelected reads back. An invalid
     * index adds nothing at all; the ringtone entry also needs a phone radio.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        AudioItem item = null;
        if (playlist != null && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {

                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {

                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the menu group with the track index taken from the item id; an id of -1 goes
     * to super. Handled groups return true even when a guard skipped the action. This method also
     * handles groups 11 to 19, which onCreateTrackContextMenu here does not add.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    // The sound groups first need permission to write system settings; without it
                    // the user is sent to the settings screen and the request resumes in
                    // onActivityResult.
                    if (showRingtoneOption) {
                        if (canWriteSettings()) {
                            setRingtoneOrSound(REQUEST_RINGTONE_PERMISSION, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_RINGTONE_PERMISSION, index);
                        }
                    }
                    break;
                }
                case 2: {
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            setRingtoneOrSound(REQUEST_NOTIFICATION_SOUND_PERMISSION, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_NOTIFICATION_SOUND_PERMISSION, index);
                        }
                    }
                    break;
                }
                case 3: {
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            setRingtoneOrSound(REQUEST_ALARM_SOUND_PERMISSION, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_ALARM_SOUND_PERMISSION, index);
                        }
                    }
                    break;
                }
                case 4: {
                    if (showShareOption) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {

                                // Share text comes from describeItem; the label fallback is used
                                // only when that text is empty.
                                String shareText = describeItem(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, themeColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Shoutcastradio_1614008516_d6d39afb11.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Shoutcastradio_1614008516_d6d39afb11.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {

                            // Setting the pending item before showDialog matters because preparing
                            // the progress dialog reads trackInfoItem to choose and start the
                            // fetch.
                            trackInfoItem = selectedItem;
                            showDialog(DIALOG_GET_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Download-then-play: live streams and non-downloadable items are skipped.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                            // The play and load PendingIntents get distinct request codes from
                            // IdGenerator. PendingIntents that differ only in extras would
                            // otherwise match an existing one and, with flags 0, reuse its old
                            // extras.
                            int requestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = selectedItem.title;
                            Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.getPreferenceNamePrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
                            }
                            // The nested load intent lets the service reload this screen's saved
                            // playlist file by name before playing the downloaded index.
                            Intent loadIntent = Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1614008516_d6d39afb11_playlist.json");
                            playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoPlayIntent != null) {
                                // A bound cache service is called directly. Otherwise the same
                                // request goes out as a DOWNLOAD start intent to the application
                                // context with the autoplay flag and PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.uri, false, true, autoPlayIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                getString(R.string.Shoutcastradio_1614008516_d6d39afb11_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                            // Plain download without autoplay, through the bound cache service
                            // when available or a DOWNLOAD intent with AUTOPLAY false.
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                audioCacheService.download(selectedItem.uri);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; without it the entry does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                }
                case 14: // Play
                case 15: {
                    playTrack(index);
                    getAnalyticsEventName();
                    getString(R.string.Shoutcastradio_1614008516_d6d39afb11_activity_title);
                    break;
                }

                case 16: {
                    // Pause
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }
                case 17: {
                    // Stop
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }
                // Resets the stored progress of the row to 0. If the row is the track now playing
                // from this playlist, playback stops first. The list redraws only when something
                // changed, which needs either that case or a bound cache service.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            // Deletes the cached file for the row, directly or through a DELETE
                            // intent when the cache service is not bound.
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedItem.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.delete(selectedItem.uri);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Moves the playlist cursor first, then looks the item up through the adapter, so the index
     * must be valid for the adapter. With no bound service only the cursor moves. Otherwise the
     * service receives the playlist and a play intent with the index; the same intent is used to
     * bind if not yet bound.
     */
    private void playTrack(int index) {

        if (playlist != null) {

            playlist.setCurrentIndex(index);
        }

        RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapterBase;
        AudioItem selectedItem = (playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(index) : null);

        if (selectedItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
            audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
            startService(audioIntent);

            // Clearing the cached view makes the next refreshPlaybackState rewrite the title with
            // the new now-playing text.
            trackTitleView = null;

            if (!serviceBound) {

                bindRequested = true;
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {

                refreshPlaybackState();
            }
        }
    }

    /**
     * Receives fetched stream metadata, possibly from a background thread. Pending fetch state is
     * cleared at once and the dialog work is posted to the main thread. The progress dialog is
     * removed, not just dismissed, so it is rebuilt next time, and the info dialog fields are
     * filled before showDialog.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo metadata) {

        infoTask = null;
        trackInfoItem = null;

        if (mainHandler != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    removeDialog(DIALOG_GET_TRACK_INFO_PROGRESS);

                    String streamMetadata = "";
                    // metadata is compared by reference with ShoutcastInfo.empty(); that case, or
                    // null, shows just the item title and an empty stream section.
                    if (metadata == null || metadata == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {

                        String nl = System.getProperty("line.separator");

                        // A non-empty song title is placed after a blank line: item "Station" with
                        // song "Song" gives "Station", newline, newline, "Song" using the platform
                        // line separator.
                        trackInfoTitle = (metadata.getSongTitle().length() > 0 ? item.title + nl + nl + metadata.getSongTitle() : item.title);

                        // The stream section lists status (online when streamStatus is non-zero),
                        // current and unique listeners, peak, maximum and bitrate, one per line.
                        streamMetadata += (metadata.streamStatus != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);

                        streamMetadata += nl + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
                        streamMetadata += nl + getString(R.string.metadata_peak_listeners, metadata.peakListeners);
                        streamMetadata += nl + getString(R.string.metadata_max_listeners, metadata.maxListeners);
                        streamMetadata += nl + getString(R.string.metadata_bitrate, metadata.bitrate);
                    }

                    trackInfoShoutcast = streamMetadata;

                    // Tag fields are blanked so values from a previous track do not leak into this
                    // dialog; the description comes from the item and the scroll resets to the
                    // top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Static entry point for the stream info listener class, which holds the activity and calls
     * back with the fetched metadata.
     */
    static void showStreamInfo(Shoutcastradio_1614008516_d6d39afb11 activity, AudioItem item, ShoutcastInfo metadata) {
        activity.showTrackInfo(item, metadata);
    }

    /**
     * Managed dialogs are created once per id until removeDialog. The info dialog's inflated view
     * is kept in trackInfoView for onPrepareDialog and onSaveInstanceState, and both its button
     * and cancel clear showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;

        switch (dialogId) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .a()
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                dialog = builder.create();
                break;
            }

            case DIALOG_GET_TRACK_INFO_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task with interruption and
                // drops the pending item; removeDialog discards the instance.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO_PROGRESS);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(dialogId);
        }

        return dialog;
    }

    /**
     * Share is promoted to an always-visible action with its icon, or removed when showShareMenu
     * is off. The refresh entry is kept only when needRefreshAction is set, and a spinner deferred
     * by startRefreshSpinner is started now that the entry exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu) {

            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {

                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {

            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressAnimating) {
                startRefreshSpinner();
            }
        } else {

            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Shuffle entries leave handled false, so super.onOptionsItemSelected also sees them; repeat
     * entries count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);

                break;
            }

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);

                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {

                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }

            case R.id.refresh: {
                handled = true;

                // Refresh saves the list position first so setupAdapter can restore it after the
                // expanded playlist arrives.
                saveScrollPosition();
                expandPlaylist();

                getAnalyticsEventName();
                getString(R.string.Shoutcastradio_1614008516_d6d39afb11_activity_title);
                break;
            }

            case R.id.share: {
                handled = true;

                String shareText = "";

                // With a current track in the service, the share text is "listening to" plus the
                // now-playing text, skipped when that text equals the no_track string, followed by
                // the stream URI when shareable. Otherwise the local playlist's current item is
                // described, and an empty result falls back to the screen label.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText += getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem streamItem = audioService.getCurrentItem();
                    if (streamItem != null) {
                        if (streamItem.hasShareableUri()) {
                            if (shareText.length() > 0) {
                                shareText += " ";
                            }
                            shareText += streamItem.uri;
                        }
                    }
                } else {

                    if (playlist != null && playlist.getCurrentIndex() != -1) {

                        AudioItem selectedItem = playlist.getCurrentItem();
                        String playlistText = describeItem(selectedItem);

                        shareText += playlistText;
                    }
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, themeColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(shareIntent);

                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1614008516_d6d39afb11.this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the share description. The title is followed by present album, artist and year in
     * parentheses, comma separated, then the URI if shareable. Example: title "Morning", album
     * "A", year "2001", no artist gives "Morning (A, 2001)". Without a title the URI is used
     * alone. The result is wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else {
                title = "";
                String filename = item.uri;
                if (filename != null && filename.length() > 0) {
                    title = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Shows exactly one of play and pause. Playing counts only when the service plays this
     * playlist, so another playlist's playback leaves the play button showing.
     */
    private void updatePlayPauseButtons(boolean playing) {

        boolean isPlaying = (playing && isCurrentPlaylistPlaying());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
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
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Reacts to audio service broadcasts, but returns at once unless the service is playing this
     * playlist, so another screen's playback never touches this UI.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isCurrentPlaylistPlaying()) {

                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                switch (AudioService.PlaybackState.valueOf(value)) {
                    // Preparing shows the new title, the pause button and a zeroed time while the
                    // stream starts; blinking is stopped and the time made visible.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);

                            }
                        }

                        if (seekBar != null) {

                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");

                        break;

                    case Playing:
                        // Playing restarts the time loop through refreshPlaybackState and ends any
                        // blinking from a pause.
                        refreshPlaybackState();

                        updatePlayPauseButtons(true);

                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case Paused:

                        // Paused shows the play button and starts the blinking time display.
                        updatePlayPauseButtons(false);

                        if (titleBlinker != null) {

                            titleBlinker.start();
                        }
                        break;

                    case Stopped:

                        // Stopped finds the seek bar if needed, zeroes it and the time, ends
                        // blinking, and blanks the title unless it already shows the no_track
                        // text.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);

                        }

                        setTimeText("0:00");

                        updatePlayPauseButtons(false);

                        if (titleBlinker != null) {
                            if (currentTimeView != null) {

                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the list so row indicators follow the playback state.
                RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                if (adapterBase != null) {
                    adapterBase.notifyDataSetChanged();
                }
            }

            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Position extras default to 0 when missing; with no seek bar only the time
                    // text changes.
                    int newPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);

                    setTimeText(TimeFormatter.format(newPosition));
                }
                else {

                    int newPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);

                    setTimeText(TimeFormatter.format(newPosition));
                }
            }

            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
                // Empty or missing now-playing text becomes no_track. When the player is stopped
                // and the title shows something other than no_track, the incoming text is replaced
                // by an empty title.
                if (text != null && text.length() != 0) {

                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                else {
                    text = getString(R.string.no_track);
                }

                setTrackTitle(text);
            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {


            } else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
                // A service error message replaces the track title; a missing message leaves the
                // title as it was.
                String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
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
     * Receives playlist manager results. LOADED and EXPANDED both take the manager's static
     * current playlist, reset repeat to OFF, keep the prior shuffle mode, sync it into the service
     * and rebind the adapter. NOT_LOADED falls back to expanding, and an ERROR_EXPANDING status
     * stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                boolean isPlaying = false;
                if (audioService != null) {
                    // The service may take the new list when it has no playlist or plays the same
                    // one; computed before playlist is replaced, against the old instance.
                    isPlaying = (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSameAs(playlist));
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

                // Read before the playlist is swapped, so the new list inherits the old one's
                // shuffle mode.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupAdapter();
                    // After a load the playlist is saved back at once, which also passes it to the
                    // manager's static slot again.
                    savePlaylist();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;

                    }

                    // Refresh and blink restart mirror onServiceConnected, so a paused player
                    // keeps blinking after the list changes.
                    refreshPlaybackState();

                    if (audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (titleBlinker != null) {
                                    titleBlinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No usable saved copy: a fresh expansion is requested, which saves on completion
                // and then sends PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean isPlaying = false;
                if (audioService != null) {
                    isPlaying = (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSameAs(playlist));
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist expandedPlaylist = Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    // No save here: the expand request asked the manager to save after expanding.
                    setupAdapter();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;

                    }
                }

                stopRefreshSpinner();
            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {


            } else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.broadcast.ERROR".equals(action)) {
                String value = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // valueOf throws IllegalArgumentException if the STATUS extra is not a
                    // PlaylistStatus name; statuses other than ERROR_EXPANDING are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Running cache reconciliation, or null; onStop cancels and clears it.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Background reconciliation of cache entries with files on disk and with playback, over the
     * playlist of the activity field. It returns whether any entry changed so onPostExecute
     * redraws the list. The loops test isCancelled on every track, so cancel(true) from onStop
     * ends the walk early.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1614008516_d6d39afb11 activity;

        @Override
        protected final Object doInBackground(Object[] params) {


            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoCacheOnPlay = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {

                    // The service counts as playing this list only when its playlist isSameAs the
                    // activity's.
                    boolean audioServicePlaying = (activity.playlist.isSameAs(activity.audioService.getPlaylist()));

                    // isCurrentTrack is only acted on together with audioServicePlaying, so its
                    // value does not matter when the service plays another list.
                    AudioItem currentItem = (audioServicePlaying ? activity.audioService.getCurrentItem() : AudioItem.empty());

                    int numTracks = activity.playlist.size();
                    for (int index = 0; index < numTracks && !isCancelled(); index++) {

                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String resId = item.uri;

                            boolean isCurrentTrack = (item.isSameAs(currentItem));

                            if (activity.audioCacheService.contains(resId)) {
                                CacheItem ci = activity.audioCacheService.getItem(resId);

                                // A downloaded flag is cleared when caching is off, the entry has
                                // no file name, or the file is missing on disk. An entry in state
                                // DOWNLOADED without the flag is repaired the other way: the flag
                                // is set when its file exists, else the state drops to NONE.
                                if (ci.downloaded) {

                                    if (!cacheEnabled
                                            || activity.audioCacheService == null
                                            || ci.fileName == null
                                            || ci.fileName.length() <= 0
                                            || !new File(activity.audioCacheService.getFilePath(ci.fileName)).exists()) {
                                        activity.audioCacheService.setDownloaded(resId, false);
                                        changed = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled
                                            && activity.audioCacheService != null
                                            && ci.fileName != null
                                            && ci.fileName.length() > 0
                                            && new File(activity.audioCacheService.getFilePath(ci.fileName)).exists()) {

                                        activity.audioCacheService.setDownloaded(resId, true);
                                    } else {
                                        activity.audioCacheService.setState(resId, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;

                                }

                                // With auto-download on, QUEUED entries start downloading unless
                                // live or not downloadable. Otherwise a PLAYING or STREAMING mark
                                // on any track that is not the service's current track of this
                                // list becomes STOPPED.
                                if (autoCacheOnPlay && ci.state == CacheItem.CacheState.QUEUED) {

                                    if (item.isDownloadable()
                                            && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }

                                } else {
                                    if (ci.state == CacheItem.CacheState.PLAYING || ci.state == CacheItem.CacheState.STREAMING) {
                                        if (!audioServicePlaying || !isCurrentTrack) {
                                            activity.audioCacheService.setState(resId, CacheItem.CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            // The current track's entry mirrors the service: STREAMING or PLAYING
                            // while playing (by isStreaming), PAUSED when paused; a stopped
                            // service leaves it untouched.
                            if (audioServicePlaying && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity
                                                .audioCacheService
                                                .setState(resId,
                                                        CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity
                                                .audioCacheService
                                                .setState(resId,
                                                        CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if(activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(
                                            resId, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {

                    // Without a bound audio service only the file checks run; playback states are
                    // left alone.
                    int numTracks = activity.playlist.size();
                    for (int index = 0; index < numTracks && !isCancelled(); index++) {

                        AudioItem item = activity.playlist.getItem(index);

                        if (item != null) {
                            String resId = item.uri;
                            if (activity.audioCacheService.contains(resId)) {
                                CacheItem ci = activity.audioCacheService.getItem(resId);

                                if (ci.downloaded) {
                                    if (!cacheEnabled
                                            || activity.audioCacheService == null
                                            || ci.fileName == null
                                            || ci.fileName.length() <= 0
                                            || !new File(activity.audioCacheService.getFilePath(ci.fileName)).exists()) {
                                        activity.audioCacheService.setDownloaded(resId, false);
                                        changed = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled
                                            && activity.audioCacheService != null
                                            && ci.fileName != null
                                            && ci.fileName.length() > 0
                                            && new File(activity.audioCacheService.getFilePath(ci.fileName)).exists()) {

                                        activity.audioCacheService.setDownloaded(resId, true);
                                    } else {
                                        activity.audioCacheService.setState(resId, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;

                                }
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

        @Override
        protected final void onPostExecute(Object changed) {
            // Redraws only for an uncancelled run that reported a change; the Object result is the
            // Boolean returned by doInBackground.
            if (!isCancelled() && ((Boolean) changed).booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapterBase = activity.recyclerView.getAdapter();
                if (adapterBase != null) {
                    adapterBase.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * For expandable playlists, returning to the screen refreshes ads and re-reads the manager's
     * stored status. EXPANDED triggers a new expansion, SAVED a load with a one-day max age
     * (86,400,000 ms); any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();


        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }

            else if (status == PlaylistStatus.SAVED) {

                    loadPlaylist(86400000L);

            }
        }
    }

    /**
     * Seeds the manager's static slot with an empty built playlist carrying the folder, modes and
     * owner class. The request carries the four resource array ids and the file name, asks for a
     * save afterwards, and completes with a PLAYLIST_EXPANDED broadcast; the spinner runs until
     * then.
     */
    private void expandPlaylist() {

            Intent expandIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.class);
            Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
            playlistBuilder.assetFolder = "Shoutcastradio_1614008516_d6d39afb11/radio_playlist_102";
            playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
            playlistBuilder.shuffleMode = getPlaylistMode();
            playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
            playlistBuilder.ownerClassName = getClass().getName();
            Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

            expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008516_d6d39afb11_track_files);
            expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008516_d6d39afb11_track_titles);
            expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008516_d6d39afb11_track_descriptions);
            expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008516_d6d39afb11_track_types);
            expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008516_d6d39afb11_playlist.json");
            expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);

            startRefreshSpinner();

    }

    /**
     * Expanding the refresh action view shows the progress spinner. Before the menu exists only
     * progressAnimating is set, and onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshSpinner() {

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressAnimating = false;
        }
        else {
            // The menu is not ready yet; start the spinner once it is created
            progressAnimating = true;
        }
    }

    /**
     * Collapses the action view if present and always clears the deferred flag, so a later menu
     * creation does not restart it.
     */
    private void stopRefreshSpinner() {

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressAnimating = false;
    }

    /**
     * Asks the manager to load the saved playlist file, passing the max age in milliseconds; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {

        Intent loadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008516_d6d39afb11.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614008516_d6d39afb11_PlaylistManager.class);
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008516_d6d39afb11_playlist.json");
        loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (-1) occurs when no row is completely visible, for example an empty list
            // or one row taller than the screen; it is stored as 0.
            if (firstVisiblePosition == RecyclerView.NO_POSITION)
                firstVisiblePosition = 0;

            // getPreferences uses a file private to this activity class, separate from the audio
            // preferences file; playback state and current track are written next to the list
            // index.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);

                    if (playlist != null) {

                        editor.putString("playerState", playlist.playbackState.name());

                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private void restoreScrollPosition() {

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }


    /**
     * Named preference file holding PLAYLIST_MODE and REPEAT_MODE; any code opening the same name
     * reads the same values.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
    }


    /**
     * Creates the adapter on first use with this activity as click and menu listener, otherwise
     * swaps its playlist, then restores the list position. Pending autoplay runs only when the
     * service is stopped, or paused on a different playlist, so ongoing playback is never
     * interrupted; autoPlayTrack is cleared even when not played.
     */
    private void setupAdapter() {
        if (recyclerView == null)
            return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {

            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008516_d6d39afb11));
        }
        else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlaylistPlaying)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlaylistPlaying)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Installs newPlaylist in the service while carrying over the service's current track and
     * playback state. If the service holds a different playlist that is not the same list, it
     * returns without touching the service. A service with no playlist simply receives the new
     * one.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.ensureInitialized();
                // Callers assign playlist = newPlaylist before calling, so this compares the
                // service's playlist with the new one; an equal one skips the index transfer.
                if (!audioServicePlaylist.isEqualTo(playlist)) {
                    if (!audioServicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int currentTrack = audioServicePlaylist.getCurrentIndex();
                    // The service playlist's current index is reused while its item still matches
                    // what the service is playing. Otherwise the item is searched in the new list,
                    // first as an item, then by URI. Example: index -1 and the item found at
                    // position 5 gives 5; not found at all gives -1, which isValidIndex rejects,
                    // so the index stays as it was.
                    if (currentTrack == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {

                        AudioItem streamItem = audioService.getCurrentItem();
                        if (streamItem != null) {
                            currentTrack = newPlaylist.indexOf(streamItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(streamItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Storage permission result. The request code is the sound type chosen earlier, so a grant
     * maps straight to the matching RingtoneManager type; any outcome, including a denial or an
     * empty results array, clears the pending request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {

        switch (requestCode) {
            case REQUEST_RINGTONE_PERMISSION: {
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_NOTIFICATION_SOUND_PERMISSION: {
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_ALARM_SOUND_PERMISSION: {
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, results);
                break;
            }
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Return from the system write-settings screen. If writing is now allowed, the pending sound
     * request moves on to the storage permission step; if not, it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setRingtoneOrSound(pendingRequestType, pendingTrackIndex);
                }
            }
            else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Second stage of setting a sound: write settings are already allowed, and external storage
     * write permission is needed. When the platform advises a rationale, a confirm dialog precedes
     * the request; the request code is the pending type so the result maps back. If already
     * granted, it dispatches at once and clears the pending state.
     */
    private void setRingtoneOrSound(int requestType, int selectedTrack) {
        pendingRequestType = requestType;
        pendingTrackIndex = selectedTrack;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008516_d6d39afb11.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;
                            }
                            default: {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
            }
        }
        else {

            switch (pendingRequestType) {
                case REQUEST_RINGTONE_PERMISSION: {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case REQUEST_NOTIFICATION_SOUND_PERMISSION: {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case REQUEST_ALARM_SOUND_PERMISSION: {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Records the request and asks the user to open the system screen that grants this app's
     * package permission to modify system settings; declining or cancelling clears the pending
     * request.
     */
    private void requestWriteSettingsPermission(int requestType, int selectedTrack) {
        pendingRequestType = requestType;
        pendingTrackIndex = selectedTrack;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;
                    }
                    default: {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * The same listener serves both buttons; callers tell them apart by the button argument and
     * treat anything but BUTTON_POSITIVE as a refusal.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        (new android.support.v7.app.AlertDialog.Builder(this))
                .setMessage(message)
                .a(okListener)
                .b(okListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * statusText is updated even when no title view exists, so the text is still saved in the
     * bundle and compared by the receiver.
     */
    private void setTrackTitle(String title) {

        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeText(String text) {

        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * a phone radio for ringtones. Only then does SetRingtoneService receive the item, the asset
     * folder and the RingtoneManager type; each failed check shows its own toast.
     */
    private void setAsSound(int trackNum, int requestType) {

        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackNum)) {
                    item = playlist.getItem(trackNum);
                }
                if (item != null) {

                    if (item.type.isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(requestType)), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        if (!hasTelephony() && requestType == RingtoneManager.TYPE_RINGTONE) {

                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                            ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", requestType);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1614008516_d6d39afb11.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Shoutcastradio_1614008516_d6d39afb11.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(requestType)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Maps the three RingtoneManager types used here to display names; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getSoundTypeName(int soundType) {
        int id;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return getString(id);
    }

    /**
     * Below API 23 (M) there is no runtime grant for system settings, so writing is treated as
     * allowed.
     */
    private boolean canWriteSettings() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * A device counts as a phone unless it reports PHONE_TYPE_NONE; a missing TelephonyManager
     * also counts as having telephony.
     */
    private boolean hasTelephony() {

        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }

        return hasTelephony;
    }

    /**
     * Only MEDIA_MOUNTED passes; a read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as not
     * mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
