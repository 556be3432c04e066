/*
 * Runs a radio playlist screen: it builds or loads a playlist, shows it in a RecyclerView, and
 * drives playback through a bound AudioService by sending it play, pause, stop, previous and next
 * intents. Loading, expanding and saving the playlist happen in the playlist-manager service,
 * which passes the playlist through its static current-playlist slot and reports back by local
 * broadcast to PlaylistManagerReceiver. AudioServiceReceiver turns the audio service's state,
 * position and now-playing broadcasts into button, title and time updates. The service binding and
 * the three receivers are set up in onStart and torn down in onStop, so audioService can be null
 * whenever the service is not connected and code paths check it before use. A per-track context
 * menu leads to a track info dialog filled by background tasks, sharing, and setting a track as
 * ringtone, notification or alarm sound after permission checks, plus cache and playback actions
 * keyed by menu group id.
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

public class Shoutcastradio_1614007679_a8cc6cbfb4 extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. Passed as the max-age extra when the saved playlist is
	 * loaded; onCreate passes 0 instead while track info is open or pending.
	 */
	private static final long DAY_IN_MILLISECS = 24 * 60 * 60 * 1000;
	
	/**
	 * Playlist file name sent with the load, save and expand requests and with the load intent
	 * built for cached playback, so the playlist manager reads and writes one file for this
	 * screen.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1614007679_a8cc6cbfb4_playlist.json";
	private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
	/**
	 * Cache index merged into the cache service when it connects, after the shared audio cache
	 * name has been set.
	 */
	private static final String PODCAST_CACHE_FILENAME = "Shoutcastradio_1614007679_a8cc6cbfb4_cache.dat";
	/**
	 * Shared preferences file where setPlaylistMode and setRepeatMode store the mode names;
	 * savePosition uses the separate activity-private preferences instead.
	 */
	private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.AudioActivity";
	/**
	 * Repeat mode forced onto playlists built in onCreate and onto playlists received from the
	 * playlist manager, replacing whatever mode they carried.
	 */
	private static final Playlist.RepeatMode REPEAT_MODE = Playlist.RepeatMode.OFF;
	
	/**
	 * Keys in the activity-private preferences written by savePosition; restoreScroll reads back
	 * LIST_INDEX.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String LIST_INDEX = "listIndex";
	
	private static final String EVENT_BASE_LABEL = "Radio";
	
	/**
	 * Ids of the managed dialogs; onCreateDialog builds them and onPrepareDialog fills them, and
	 * showing DIALOG_GETTING_TRACK_INFO is what starts the background info fetch.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Lower-cases the base label and appends a suffix, giving "radio_event".
	 */
	private static String getEventCategory() { return EVENT_BASE_LABEL.toLowerCase() + "_event"; }
	
	/**
	 * Row tap from PlaylistAdapter: a negative index is ignored, otherwise playTrack selects the
	 * track and asks the service to play it.
	 */
	@Override
	public final void onTrackClick(int index) {
		if (index < 0) return;
		playTrack(index);
		getEventCategory();
		getString(R.string.Shoutcastradio_1614007679_a8cc6cbfb4_activity_title);
	}
	
	/**
	 * Builds the long-press menu for one track. Each item's id is the track index and its group id
	 * picks the action that onContextItemSelected switches on: 6 info, 1 ringtone, 2 notification
	 * sound, 3 alarm sound, 4 share. With the initial flag values (ringtone, notification and
	 * alarm false, share true) only info and share are added.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist == null) return;
		// An invalid index returns before any header or item is added, leaving the menu empty.
		if (!playlist.isValidIndex(trackIndex)) return;
		AudioItem item = playlist.getItem(trackIndex);
		// Info is offered only for a real item; a null item gets the generic header instead of its
		// title.
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, trackIndex,  0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// The ringtone entry also needs a phone radio, so devices whose phone type is NONE never
		// see it.
		if (ringtoneAllowed && hasTelephony() ) {
			menu.add(1, trackIndex,  0, R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed) {
			menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed) {
			menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed) {
			menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
		}
	}
	
	private static boolean defaultFlag = true;
	/**
	 * Shared by all instances; shouldShowAds asks it whether ads are enabled for this screen.
	 */
	private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();
	private int accentColor;
	/**
	 * Last text handed to setTrackTitle. It survives recreation through the saved state and is
	 * compared with the no-track string to decide whether a stop or a stopped now-playing update
	 * blanks the title.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Background cache reconciliation task; onStop cancels it and drops the reference.
	 */
	private CacheSyncTask cacheTask;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills its
	 * fields and onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's description, restored after layout in onPrepareDialog and
	 * saved in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * Text shown by the track info dialog. showTrackInfo sets these, onSaveInstanceState saves
	 * them and onCreate restores them so the dialog can be rebuilt after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown,
	 * cleared by showTrackInfo, a dialog cancel or onDestroy, and saved so a recreated activity
	 * can restart the fetch.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running info fetch; cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * isNewHtml treats a stream URL equal to this value as not worth querying, so such streams go
	 * straight to showTrackInfo with empty stream info.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources need expansion by the playlist manager. It chooses between an
	 * asynchronous load and building the playlist in place, and gates the save in onStop and the
	 * reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the first track is played once both the playlist and the service are ready;
	 * onCreate sets it false.
	 */
	private boolean shouldAutoplay;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action item from the options menu, or null when the menu has none; the spinner
	 * methods expand or collapse its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed, so onCreateOptionsMenu can start the
	 * spinner once refreshMenuItem is found; it is saved across recreation.
	 */
	private boolean progressRunning;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is open; either dismissal path resets it, and onCreate uses
	 * it to request a fresh playlist load.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private PlaylistLoader pendingLoader;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Index into TrackLabels for the fallback share text; stays -1 until onCreate asks TrackLabels
	 * for its default.
	 */
	int selectedIndex = -1;
	/**
	 * Permission request in progress: pendingPermType holds the menu group (1 ringtone, 2
	 * notification, 3 alarm) and pendingTrackIndex the track. Both survive the permission and
	 * settings round trips and go back to -1 when the request finishes or is declined.
	 */
	private int pendingPermType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Read from PodcastPreferences in each onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * One Toast is kept and reused, so showToast replaces the text of the current toast instead of
	 * creating a new one each time.
	 */
	private Toast toast = null;
	/**
	 * Foreground colors for the control bar; applyThemeColors overwrites them from the theme or
	 * from the toolbar text color.
	 */
	private int toolbarColor = -536870913;
	private int toolbarColorDark = -536870913;
	/**
	 * serviceBound is set when the connection arrives; bindRequested prevents onStart from issuing
	 * a second bind while one is pending. onStop resets both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareVisible = true;
	/**
	 * Current phase of the paused-time blink; each blink tick flips it.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created on the thread that constructs the activity, the main thread, so work posted here,
	 * such as showTrackInfo's dialog updates, runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, played once the service and
	 * playlist are both available and then reset to -1.
	 */
	private int autoPlayTrack = -1;
	
	/**
	 * Syncs the control bar with the service, only while the service is playing this activity's
	 * playlist. The current position becomes the time text, with "0:00" when the service reports
	 * -1 or has no track, and while playing the one-second progressRunnable tick is restarted.
	 */
	private void refreshPlaybackUi() {
		if (audioService == null) return;
		if (!isPlaybackOfOurPlaylist()) return;
		if (audioService.hasCurrentTrack()) {
			// The title is fetched from the service only when no title view is cached; playTrack
			// and onStop null the cache to force this.
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int position = audioService.getCurrentPosition();
			String timeText;
			if (position != -1) {
				timeText = TimeFormatter.format(position);
			} else {
				timeText = "0:00";
			}
			setTimeText(timeText);
			if (audioService.isPlaying() && timeCurrentView != null) {
				// Removing before posting keeps a single pending tick even when this method runs
				// repeatedly.
				timeCurrentView.removeCallbacks(progressRunnable);
				timeCurrentView.postDelayed(progressRunnable, 1000L);
			}
		} else {
			setTimeText("0:00");
		}
		updatePlayPauseVisibility(audioService.isPlaying());
	}
	
	/**
	 * True only when both objects exist and the service's playlist is the same list as ours per
	 * Playlist.isSameAs. Receivers and control updates stop early when this is false, so another
	 * screen's playback is not reflected here.
	 */
	private boolean isPlaybackOfOurPlaylist() {
		if (audioService == null) return false;
		if (playlist == null) return false;
		return playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * From API 23 (M) writing system settings needs a per-app grant checked with
	 * Settings.System.canWrite; earlier versions have no such runtime check, so true is returned.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}
	
	/**
	 * A missing TelephonyManager counts as telephony present; otherwise a phone type of NONE means
	 * none. The result hides the ringtone menu entry and blocks setAsRingtone for ringtones.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (manager == null) return true;
		return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private static boolean isExternalStorageMounted() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, including
		// read-only media, returns false.
		if ("mounted".equals(Environment.getExternalStorageState())) return true;
		return false;
	}
	
	/**
	 * Asks the playlist manager to write the current playlist to PLAYLIST_FILENAME. The intent
	 * carries only the file name, so the playlist object itself is handed over through the
	 * manager's static current-playlist slot before the service is started.
	 * PlaylistManagerReceiver takes no action on the PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Asks the playlist manager to read the saved file, passing maxAgeMs (0 or one day from
	 * onCreate, one day from onRestart). PlaylistManagerReceiver handles the reply:
	 * PLAYLIST_LOADED installs the playlist and PLAYLIST_NOT_LOADED starts an expansion instead.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(intent);
	}
	
	/**
	 * A primary color of -1 leaves the control bar background as it is; the text color goes to
	 * applyThemeColors, where -1 means resolve it from the toolbar theme.
	 */
	@Override
	protected final void applyToolbarColors(int primaryColor, int textColor) {
		if (primaryColor != -1) {
			accentColor = primaryColor;
			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null) controlsLayout.setBackgroundColor(accentColor);
		}
		applyThemeColors(textColor);
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	
	private void showToast(String message) {
		// Null or empty messages are dropped without showing anything.
		if (message == null || message.length() == 0) return;
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}
	
	// Applies the toolbar theme's foreground color to the player controls; -1 means "resolve from theme".
	private void applyThemeColors(int color) {
		// When the color must come from the theme but the toolbar_theme attribute is absent,
		// toolbarColor keeps its previous value.
		if (color == -1) {
			int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeResId));
				toolbarColor = color;
			}
		} else {
			toolbarColor = color;
		}
		// The dark variant starts equal to the main color and is replaced by the theme's secondary
		// color derived from it when the theme is available.
		toolbarColorDark = toolbarColor;
		int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			toolbarColorDark = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeResId), toolbarColor);
		}
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(toolbarColor);
		}
		TextView timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(toolbarColor);
		}
		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if (stopView != null) {
			stopView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}
	
	// Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless both the service and the new playlist exist. When the service's
		// list differs from the activity's current object but is the same list as the new one, the
		// current index is carried over; a service playing some other list is left alone. Example:
		// the old list has index 2 and its item matches the service's current item, so index 2 is
		// kept; with old index -1 and that item at position 5 of the new list, index 5 is
		// selected.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.ensureInitialized();
				// The cast to Object makes this call isEqualTo(Object), a different comparison
				// from isSameAs.
				if (!oldPlaylist.isEqualTo((Object) playlist)) {
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						// The service is playing an unrelated list, so the new playlist is not
						// handed to it.
						return;
					}
					int trackIndex = oldPlaylist.getCurrentIndex();
					// The old index is trusted only while it still points at the item the service
					// is actually playing; otherwise the item is searched in the new list, first
					// by identity and then by URI.
					if (trackIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					// -1 from both searches fails isValidIndex, leaving the new list's own current
					// index untouched.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied so the new object reports the same play, pause or
				// stop state as the service.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			// Player type 3 matches the value sent in this screen's play intents.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}
	
	/**
	 * True when the cache service is connected, the name is non-empty and the service's full path
	 * for it exists on disk; CacheSyncTask uses this to check cache entries against the
	 * filesystem.
	 */
	private boolean isCacheFileAvailable(String cacheFilepath) {
		return audioCacheService != null && cacheFilepath != null && cacheFilepath.length() > 0
				&& new File(audioCacheService.getFilePath(cacheFilepath)).exists();
	}
	
	/**
	 * Static bridge to the private showTrackInfo for code that holds only a reference to the
	 * activity.
	 */
	static void showStreamInfo(Shoutcastradio_1614007679_a8cc6cbfb4 activity, AudioItem item, ShoutcastInfo shoutcastInfo) {
		activity.showTrackInfo(item, shoutcastInfo);
	}
	
	/**
	 * Applies playlist-manager results. LOADED and EXPANDED take the manager's static current
	 * playlist, force this screen's repeat and shuffle modes, and pass it to the service and the
	 * adapter; LOADED also writes it back to file and restarts the pause blink, EXPANDED stops the
	 * refresh spinner. NOT_LOADED starts an expansion, and ERROR with status ERROR_EXPANDING stops
	 * the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before our playlist is replaced: true when the service exists and its
				// list is null or the same as our old one, false when the service is missing or
				// playing another list. When true the service is switched to the new object below.
				boolean playlistChanged = true;
				if (audioService == null
						|| audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist)) {
					playlistChanged = false;
				}
				
				Playlist.RepeatMode repeatMode = REPEAT_MODE;
				// Read before playlist is reassigned, so the previous playlist's shuffle mode
				// carries over to the loaded one.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					savePlaylist();
					if (playlistChanged) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					refreshPlaybackUi();
					// A paused service resumes the blinking time display after the new list is
					// installed.
					if (audioService != null && isPlaybackOfOurPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						if (blinkTask != null) blinkTask.start();
					}
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistChanged = true;
				if (audioService == null
						|| audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist)) {
					playlistChanged = false;
				}
				Playlist.RepeatMode repeatMode = REPEAT_MODE;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					if (playlistChanged) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				hideRefreshSpinner();
			} else if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for a status name that is not an
					// enum constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshSpinner();
							break;
						default:
							break;
					}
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
	 * Turns audio service broadcasts into control bar changes and ignores all of them while the
	 * service plays another playlist. State changes switch the play/pause buttons, the blinking
	 * time and the title, then redraw the list so rows reflect the new state; position updates
	 * move the seek bar and time text; now-playing updates set the title; errors show their
	 * message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaybackOfOurPlaylist()) return;
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name makes valueOf throw.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					// Paused: the play button returns and the time text starts blinking.
					case Paused:
						updatePlayPauseVisibility(false);
						if (blinkTask != null) blinkTask.start();
						break;
					// Preparing: the new track's text is shown, the pause button appears, blinking
					// stops with the time forced visible, and position resets to 0:00.
					case Preparing:
						if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseVisibility(true);
						if (blinkTask != null && timeCurrentView != null) {
							// The blink may stop on its invisible phase, so the time view is
							// forced visible right after stopping it.
							blinkTask.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					case Stopped:
						// The seek bar is looked up again because onStop drops the cached
						// reference.
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) seekBar.setProgress(0);
						setTimeText("0:00");
						updatePlayPauseVisibility(false);
						if (blinkTask != null && timeCurrentView != null) {
							blinkTask.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is blanked on stop unless it currently shows the no-track
						// message.
						if (statusText != null) {
							if (!statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
						}
						break;
					case Playing:
						refreshPlaybackUi();
						updatePlayPauseVisibility(true);
						if (blinkTask != null && timeCurrentView != null) {
							blinkTask.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
				// recyclerView is assigned in onCreate, before any receiver is registered in
				// onStart.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing position extra defaults to 0; both branches set the time text, and
					// only the first also moves the seek bar.
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					String timeText = TimeFormatter.format(position);
					setTimeText(timeText);
				} else {
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					String timeText = TimeFormatter.format(position);
					setTimeText(timeText);
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no-track message; while stopped, any other text is
				// blanked unless the title already shows that message, matching the Stopped state
				// handling above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			} else if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	/**
	 * Builds share text for an item: the title followed by album, artist and year in parentheses,
	 * joined by commas and skipping empty parts, then the URI when it is shareable. With no title
	 * the URI alone is used, and a null item yields an empty part. Example: title "News", no
	 * album, artist "A", year "1999" gives "News (A, 1999)". The result is always passed through
	 * the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item == null || item.title == null || item.title.length() <= 0) {
			if (item != null && item.uri != null && item.uri.length() > 0) {
				text = item.uri;
			}
		} else {
			String album = item.album;
			String artist = item.artist;
			String year = item.year;
			boolean hasAlbum = album != null && album.length() > 0;
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasYear = year != null && year.length() > 0;
			text = item.title;
			if (hasAlbum || hasArtist || hasYear) {
				text += " (";
				if (hasAlbum) {
					text += album;
					if (hasArtist) {
						text += ", " + artist;
					}
					if (hasYear) {
						text += ", " + year;
					}
				} else if (hasArtist) {
					text += artist;
					if (hasYear) {
						text += ", " + year;
					}
				} else if (hasYear) {
					text += year;
				}
				text += ")";
			}
			if (item.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.uri;
			}
		}
		return getString(R.string.listening_to, text);
	}
	
	private void setTrackTitle(String text) {
		// The text is stored even when no view is found, so the saved state still carries it.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	private void setTimeText(String text) {
		// Looked up lazily because onStop drops the cached view.
		if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}

	/**
	 * On connect the service is taken from the binder, the controls are refreshed and a paused
	 * service restarts the blink. Then the playlists are reconciled: an empty or missing service
	 * list receives ours; a service list that isSameAs ours replaces our object so both share one
	 * current index and state, and the adapter is pointed at it; a different list is left playing.
	 * Finally the launch intent's autoplay track, or track 0 when shouldAutoplay is set, is played
	 * once.
	 */
	private ServiceConnection audioServiceConn = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name, final IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService) binder.serviceReference.get();
			serviceBound = true;
			refreshPlaybackUi();
			if (audioService != null && isPlaybackOfOurPlaylist()) {
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
					if (blinkTask != null) blinkTask.start();
				}
			}
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(servicePlaylist)) {
					// Adopting the service's object means later index changes and playback state
					// are seen by both sides without copying.
					playlist = servicePlaylist;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// Both autoplay triggers are cleared after use so a later reconnect does not
				// restart playback.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					shouldAutoplay = false;
				} else if (shouldAutoplay) {
					playTrack(0);
					shouldAutoplay = false;
				}
			}
		}
		
		// Only the flag changes here; audioService itself is nulled in onDestroy.
		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			serviceBound = false;
		}
	};
	
	/**
	 * On connect the shared audio cache name is set first and then this screen's cache file is
	 * merged and loaded into the service.
	 */
	private ServiceConnection cacheServiceConn = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name, final IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService) binder.serviceReference.get();
			cacheBound = true;
			audioCacheService.setCurrentName(AUDIO_CACHE_FILENAME);
			audioCacheService.mergeAndLoad(PODCAST_CACHE_FILENAME);
		}
		
		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			cacheBound = false;
			// The pending loader is tied to the cache connection, so it is dropped with it.
			pendingLoader = null;
		}
	};
	
	/**
	 * Each tick toggles the time text between visible and invisible, producing the paused blink.
	 * Paused states start the timer; preparing, playing, stopped and onDestroy stop it, and
	 * callers force the view visible after stopping.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Once-per-second refresh of the seek bar and time text. It reschedules itself only while the
	 * service reports playing, so pausing or stopping ends the loop, and it posts on whichever
	 * view is available; a -1 position shows as "0:00".
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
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
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeCurrentView.postDelayed(progressRunnable, 1000L);
					}
				}
			}
		}
	};
	
	/**
	 * Checks before handing the track to SetRingtoneService: external storage must be mounted, a
	 * playlist and a valid item must exist, live streams are refused, and a ringtone needs
	 * telephony. Each failure shows a long toast and returns. The service receives the item, the
	 * playlist's asset folder and the RingtoneManager type.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.type.isLiveStream()) {
			Toast.makeText(this,
				getString(R.string.unable_to_set_live_stream,
					getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}
	
	/**
	 * Maps a RingtoneManager type to its label for the toasts in setAsRingtone; any value other
	 * than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int id;
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(id);
	}
	
	/**
	 * Last step of the info fetch. The task and pending item are cleared immediately and the
	 * dialog work is posted to the main-thread handler, so this can be called from any thread. The
	 * progress dialog is removed, the title is built, a five-line stream status block is formatted
	 * when stream info exists, artist, album and year are blanked, the scroll is reset to 0 and
	 * the info dialog is shown.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String shoutcastInfoText;
					// Compared by reference with the shared empty instance; no info and empty info
					// both show just the item title and no stream section.
					if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
						trackInfoTitle = item.title;
						shoutcastInfoText = "";
					} else {
						String crlf = System.getProperty("line.separator");
						// A known current song is appended to the station title after a blank
						// line, using the platform line separator.
						if (shoutcastInfo.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + crlf + crlf + shoutcastInfo.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// A non-zero stream status reads as online; listener counts and bitrate
						// follow on their own lines.
						shoutcastInfoText = getString(shoutcastInfo.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
							+ crlf + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners)
							+ crlf + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners)
							+ crlf + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners)
							+ crlf + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
					}
					trackInfoShoutcast = shoutcastInfoText;
					trackInfoArtist = "";
					trackInfoAlbum =  "";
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
	 * Shuffle mode lookup in order of priority: our playlist's mode, then the service's, then
	 * SEQUENTIAL when neither exists.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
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
	 * Sets the shuffle mode on our playlist and on the service's playlist (which can be the same
	 * object), stores its name under PLAYLIST_MODE with a synchronous commit, and shows the toast
	 * when one is given.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
		Playlist shufflePlaylist = playlist;
		if (shufflePlaylist != null) shufflePlaylist.shuffleMode = mode;
		shufflePlaylist = audioService == null ? null : audioService.getPlaylist();
		if (shufflePlaylist != null) shufflePlaylist.shuffleMode = mode;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
	}

	/**
	 * Like setPlaylistMode, but the service is updated through its own setRepeatMode and the name
	 * is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) audioService.setRepeatMode(mode);
		Playlist repeatPlaylist = playlist;
		if (repeatPlaylist != null) repeatPlaylist.repeatMode = mode;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
	}
	
	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * The one click listener is handed to the builder twice and tells the buttons apart by its
	 * which argument; the cancel listener covers dismissal by back or outside touch.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(clickListener).b(clickListener).setOnCancelListener(cancelListener).create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Control bar clicks. Play hands our playlist to the service and starts its play action at the
	 * current index (0 without a playlist); pause and stop only forward the service's actions.
	 * Previous and next go to the service while it plays our list, otherwise they only move our
	 * selection and redraw the list. Shuffle toggles, and repeat cycles OFF to ONE_TRACK to
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View activeView) {
		if (activeView == null) return;
		int id = activeView.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
				startService(intent);
				getEventCategory();
				getString(R.string.Shoutcastradio_1614007679_a8cc6cbfb4_activity_title);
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
			if (isPlaybackOfOurPlaylist()) {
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
			if (isPlaybackOfOurPlaylist()) {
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
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Wires up controls and list, restores saved dialog and refresh state, and obtains the
	 * playlist. If the playlist manager is idle, an expandable playlist is loaded asynchronously
	 * while a plain one is built synchronously from the resource arrays and shown at once; if the
	 * manager is busy, the refresh flags are derived and the spinner is shown during expansion,
	 * and the receiver installs the result later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1614007679_a8cc6cbfb4_activity_title);
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// The radio controls layout replaces the music_controls stub; the stub is hidden if
			// nothing was inflated.
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated controls keep the id from their own layout root.
			controlsStub.setInflatedId(View.NO_ID);
			View inflated = controlsStub.inflate();
			if (inflated == null) controlsStub.setVisibility(View.GONE);
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (selectedIndex == -1) selectedIndex = TrackLabels.getDefaultIndex(this);
		boolean gotPlaylist = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// gotPlaylist is set when a pending info fetch was saved; together with
			// showingTrackInfo it forces a max age of 0 below.
			if (pendingTrackItem != null) gotPlaylist = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		// Launch extras are read only on a fresh start, not on recreation, so a rotation does not
		// trigger autoplay again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		shouldAutoplay = false;
		if (!Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_types, R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: with the info dialog open, maxAgeMillis is 0; otherwise 86,400,000 (one
				// day).
				long maxAgeMillis = showingTrackInfo || gotPlaylist ? 0 : DAY_IN_MILLISECS;
				loadPlaylist(maxAgeMillis);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614007679_a8cc6cbfb4/radio_playlist_86";
				Playlist.PlaylistBuilder tracksBuilder = builder.loadFromResources(this,
						R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_files,
						R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_titles,
						R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_descriptions,
						R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_types);
				// The built playlist gets this screen's shuffle mode, the forced repeat mode and
				// this class as owner.
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = getPlaylistMode();
				tracksBuilder.repeatMode = REPEAT_MODE;
				tracksBuilder.ownerClassName = getClass().getName();
				playlist = tracksBuilder.build();
				setupAdapter();
			}
		} else {
			// On recreation the restored flags are kept; on a fresh start they are derived from
			// the resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_types, R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) rotation = display.getRotation();
		// -1 asks applyThemeColors to resolve the control color from the toolbar theme.
		applyThemeColors(-1);
	}
	
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * Creates the managed dialogs. The info dialog keeps its content in trackInfoView and either
	 * way of closing it clears showingTrackInfo. Cancelling the progress dialog cancels the
	 * running fetch, clears the pending item and removes the dialog, so the next showDialog builds
	 * a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				final Dialog trackInfoDialog = new android.support.v7.app.AlertDialog.Builder(this).a()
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
				dialog = trackInfoDialog;
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		return dialog;
	}

	/**
	 * Runs on each showDialog. For the info dialog it fills the title, or the no-title text, and
	 * shows each optional section (artist, album, year, stream, description) with heading, divider
	 * and text only when its text is non-empty. For the progress dialog it starts the fetch that
	 * fits the pending item.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					final TextView item = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (item != null) {
						item.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					final View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistTitle != null)
							artistTitle.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistTitle != null)
							artistTitle.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}
					final View albumTitle = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumTitle != null)
							albumTitle.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumTitle != null)
							albumTitle.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}
					final View yearTitle = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearTitle != null)
							yearTitle.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearTitle != null)
							yearTitle.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}
					final View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastTitle != null)
							shoutcastTitle.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastTitle != null)
							shoutcastTitle.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}
					final View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionTitle != null)
							descriptionTitle.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable() {
									@Override
									public final void run() {
										// Posting waits until the text is laid out, so the saved
										// offset can actually be scrolled to.
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descriptionTitle != null)
							descriptionTitle.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final AudioItem pendingItem = pendingTrackItem;
				// With no pending item a failed-info runnable is posted instead of starting a
				// fetch.
				if (pendingItem == null) {
					if (handler != null) {
						handler.post(new Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoFailedToast(this));
					}
				} else if (pendingItem.type.isLiveStream()) {
					String streamUrl = pendingItem.uri;
					if (isNewHtml(streamUrl)) {
						pendingTrackItem = pendingItem;
						Shoutcastradio_1614007679_a8cc6cbfb4_StreamInfoListener callback = new Shoutcastradio_1614007679_a8cc6cbfb4_StreamInfoListener(this, pendingItem);
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] {streamUrl});
					} else {
						showTrackInfo(pendingItem, ShoutcastInfo.empty());
					}
				} else {
					pendingTrackItem = pendingItem;
					Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoReceiver callback = new Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoReceiver(this, pendingItem);
					if (pendingItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String streamUrl = pendingItem.uri;
							// Example: folder "a/b" and uri "x.mp3" open "a/b/x.mp3"; a null or
							// empty folder opens the uri alone.
							String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614007679_a8cc6cbfb4/radio_playlist_86";
							String path = folder != null && !"".equals(folder) ? folder + "/" + streamUrl : streamUrl;
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoWithoutTags(this, pendingItem));
							}
						}
					} else {
						// Items that are neither streams nor assets have their tags read from the
						// remote URI.
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] {pendingItem.uri});
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Share is pinned to the action bar with its icon when shareVisible, otherwise removed. The
	 * refresh item is kept only when needRefreshAction, and a spinner requested before the menu
	 * existed is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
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
			if (progressRunning) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Refresh saves the scroll position and expands the playlist again. Share builds its text from
	 * the service's current track and shareable URI, else from our playlist's current item, else
	 * from the TrackLabels fallback. Stop forwards the service's stop action, and the repeat and
	 * shuffle items set modes without toasts.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		int itemId = menuItem.getItemId();
		if (itemId == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		} else if (itemId == R.id.refresh) {
			savePosition();
			expandPlaylist();
			getEventCategory();
			getString(R.string.Shoutcastradio_1614007679_a8cc6cbfb4_activity_title);
			handled = true;
		} else if (itemId == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		} else if (itemId == R.id.share) {
			String text = "";
			// Without a service track, the text comes from our playlist's current item, and only
			// when an index is selected.
			if (audioService == null || !audioService.hasCurrentTrack()) {
				if (playlist != null) {
					int trackIndex = playlist.getCurrentIndex();
					if (trackIndex != -1) {
						text = buildNowPlayingText(playlist.getCurrentItem());
					}
				}
			} else {
				String trackTitle = audioService.getNowPlayingText();
				// The no-track message is not worth sharing, so only real now-playing text is
				// used.
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, trackTitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.hasShareableUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.uri;
				}
			}
			if (text.length() == 0) {
				text = getString(R.string.listening_to, TrackLabels.getLabel(this, selectedIndex));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(intent);
			handled = true;
		} else if (itemId == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (itemId == R.id.shuffle_mode_off) {
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
		} else if (itemId == R.id.shuffle_mode_on) {
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
		}
		return handled || super.onOptionsItemSelected(menuItem);
	}
	
	/**
	 * True for a non-null URL that differs from lastBadHtml; a null URL returns false.
	 */
	private boolean isNewHtml(String streamUrl) {
		return streamUrl != null && !streamUrl.equals(lastBadHtml);
	}

	/**
	 * The item id is the track index and the group id selects the action. Groups 1 to 4 and 6 are
	 * the ones onCreateTrackContextMenu adds; groups 11 to 19 are not added by it and follow the
	 * same id convention for cache and playback actions. An id of -1 falls through to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			int contextMenuGroupId = item.getGroupId();
			switch (contextMenuGroupId) {
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Setting the pending item before showDialog lets onPrepareDialog start
						// the matching fetch.
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, TrackLabels.getLabel(this, selectedIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case 2:
				if (notificationAllowed) {
					// If system settings are writable the storage permission check comes next;
					// otherwise the write-settings screen is requested first and onActivityResult
					// resumes the flow.
					if (canWriteSettings()) {
						requestRingtonePermission(2, index);
					} else {
						requestWriteSettingsPermission(2, index);
					}
				}
				handled = true;
				break;
			case 3:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(3, index);
					} else {
						requestWriteSettingsPermission(3, index);
					}
				}
				handled = true;
				break;
			case 1:
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(1, index);
					} else {
						requestWriteSettingsPermission(1, index);
					}
				}
				handled = true;
				break;
			// Download then play: a PLAY pending intent carrying the track index, player type 3,
			// playlist id, manager prefix, title and a pending load intent for the playlist is
			// handed to the cache service, directly when it is bound or through a DOWNLOAD intent
			// with autoplay otherwise.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						// Request codes come from IdGenerator so each PendingIntent is distinct
						// rather than matching and reusing an earlier one with the same code.
						int requestCode = IdGenerator.next();
						Playlist currentPlaylist = playlist;
						String title = audioItem.title;
						Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.getPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
							} else {
								Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(intent);
							}
							getEventCategory();
							getString(R.string.Shoutcastradio_1614007679_a8cc6cbfb4_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				handled = true;
				break;
			// Download only, without autoplay; live streams and non-downloadable items are
			// skipped.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
							startService(intent);
						} else {
							audioCacheService.download(audioItem.uri);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling a download needs the bound cache service; otherwise nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				handled = true;
				break;
			case 14:
			case 15:
				playTrack(index);
				getEventCategory();
				getString(R.string.Shoutcastradio_1614007679_a8cc6cbfb4_activity_title);
				handled = true;
				break;
			// Pause and stop apply only when the chosen row is the service's current track in our
			// list.
			case 16:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case 18:
				// Stops playback when the row is the one playing, and resets its cached progress
				// to 0 when the cache service is bound; the list is redrawn only when something
				// was reset.
				if (audioService != null && playlist != null) {
					boolean removed = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						removed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						removed = true;
					}
					if (removed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			// Deletes the cached file, directly through the bound cache service or by starting it
			// with a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService == null) {
							Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
							startService(intent);
						} else {
							audioCacheService.deleteFile(audioItem.uri);
						}
					}
				}
				handled = true;
				break;
			default:
				break;
			}
		}
		return handled ? true : super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)  {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Request codes 1 to 3 are the menu groups passed by requestRingtonePermission and map to
	 * ringtone, notification and alarm types; on a grant the stored track index is used. The
	 * pending request is cleared afterwards whether or not permission was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermType = -1;
		pendingTrackIndex = -1;
	}
	
	/**
	 * Stores the pending request, then checks storage write permission. When the platform asks for
	 * a rationale a confirm dialog explains it and requests on the positive choice; otherwise the
	 * request goes out directly. With permission already granted the sound is set at once and the
	 * pending state is cleared.
	 */
	private void requestRingtonePermission(final int mode, int trackIndex) {
		pendingPermType = mode;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// pendingPermType holds mode here, so the result arrives at
								// onRequestPermissionsResult with the matching group code.
								ActivityCompat.requestPermissions(Shoutcastradio_1614007679_a8cc6cbfb4.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermType = -1;
								pendingTrackIndex = -1;
								break;
							default:
								pendingPermType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingPermType = -1;
						pendingTrackIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, mode);
			}
		} else {
			switch (mode) {
				case 1:
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingPermType = -1;
			pendingTrackIndex = -1;
		}
	}
	
	/**
	 * Explains the need, then opens the system write-settings screen for this package with request
	 * code 50, which onActivityResult picks up; declining or cancelling clears the pending
	 * request.
	 */
	private void requestWriteSettingsPermission(final int mode, int trackIndex) {
		pendingPermType = mode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()	{
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							String packageName = "package:com.bravetia.rusv.russianbible.app2021";
							intent.setData(Uri.parse(packageName));
							startActivityForResult(intent, 50);
							break; 
						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermType = -1;
							pendingTrackIndex = -1;
							break; 
						default:
							pendingPermType = -1;
							pendingTrackIndex = -1;
							break; 
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					pendingPermType = -1;
					pendingTrackIndex = -1;
				}
			});
	}
	
	/**
	 * After returning from the settings screen the stored request continues into the storage
	 * permission step if writing is now allowed, and is dropped otherwise.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermType != -1 && pendingTrackIndex != -1) {
					requestRingtonePermission(pendingPermType, pendingTrackIndex);
				}
			} else {
				pendingPermType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For expandable playlists the ads are refreshed, then the manager's status decides: EXPANDED
	 * re-runs the expansion and SAVED reloads the file with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DAY_IN_MILLISECS);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Cancels a running info fetch and stops the blink timer so neither touches the activity after
	 * it is gone.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (blinkTask != null) blinkTask.stop();
		super.onDestroy();
	}

	/**
	 * Stores the scroll position and playlist state each time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		savePosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * Saves the info dialog state, the refresh flags and the title text. The dialog's scroll
	 * offset is read from the live view only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio service once, starting it with the START action and player type 3, and
	 * registers the audio, ringtone and playlist receivers. Each registration is skipped when its
	 * receiver already exists, so repeated onStart calls do not register twice, and the controls
	 * are then refreshed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConn, BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			IntentFilter intentFilter;
			String category;
			intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			category = Intent.CATEGORY_DEFAULT;
			intentFilter.addCategory(category);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, intentFilter);
		}
		refreshPlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is still loading or expanding, cancels the
	 * cache task, unbinds the service, unregisters the receivers, stops the progress tick and
	 * hides the spinner.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.isLoadingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConn);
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
			timeCurrentView.removeCallbacks(progressRunnable);
		}
		// Cached views are dropped so later code looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1614007679_a8cc6cbfb4_activity_title);
	}
	
	@Override
	protected final String getActivityTypeName() {
		return "Radio";
	}
	
	@Override
	protected final boolean shouldShowAds() {
		return helper.isEnabled(this, "none");
	}
	
	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/**
	 * Stores the first fully visible row (0 when none is fully visible), plus the playlist's
	 * playback state and current index, in the activity-private preferences.
	 */
	private void savePosition() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) index = 0;
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(LIST_INDEX, index);
					if (playlist != null) {
						editor.putString(PLAYER_STATE, playlist.playbackState.name());
						editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls to the row stored by savePosition, or to row 0 when none was stored.
	 */
	private void restoreScroll() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt(LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
	 * position. Autoplay runs only when the service is stopped, or paused on a different list, so
	 * a track paused in this list is not restarted. The launch track is cleared even when not
	 * played, and shouldAutoplay is cleared after an attempt.
	 */
	private void setupAdapter() {
		if (recyclerView == null) return;
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614007679_a8cc6cbfb4));
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
			if (playlistAdapter != null) playlistAdapter.setPlaylist(playlist);
		}
		restoreScroll();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (shouldAutoplay) {
				boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
					playTrack(0);
				}
			} else {
				return;
			}
			shouldAutoplay = false;
		}
	}
	
	/**
	 * Marks the index current, then plays only if the adapter yields an item and the service
	 * exists: our playlist goes to the service and its play action is started with the index.
	 * Without a binding the same intent is used to bind, so onServiceConnected refreshes the
	 * controls; with one they are refreshed at once.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		AudioItem audioItem = null;
		PlaylistAdapter audioAdapter = (PlaylistAdapter)recyclerView.getAdapter();
		if (audioAdapter != null) audioItem = (AudioItem)audioAdapter.getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Dropping the cached view makes refreshPlaybackUi fetch the new track's title from
			// the service.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConn, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible; pause shows only while playing and the service
	 * plays our list.
	 */
	private void updatePlayPauseVisibility(boolean playing) {
		boolean showPause = playing && isPlaybackOfOurPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
	 * Starts an expansion of the resource-defined tracks. The manager's static slot is seeded with
	 * an empty playlist carrying the asset folder, shuffle mode and owner class; the resource
	 * array ids and file name go in the intent, with a request to save after expanding.
	 * PlaylistManagerReceiver handles the EXPANDED or ERROR broadcast and hides the spinner.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614007679_a8cc6cbfb4/radio_playlist_86";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614007679_a8cc6cbfb4_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshSpinner();
	}
	
	/**
	 * Expands the refresh item's action view when the menu exists; otherwise progressRunning
	 * records the request so onCreateOptionsMenu starts the spinner later.
	 */
	private void showRefreshSpinner() {
		boolean start = true;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			start = false;
		}
		progressRunning = start;
	}
	
	private void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressRunning = false;
	}
	
	/**
	 * Reconciles the cache entries of the owner's playlist with files on disk and with playback. A
	 * downloaded flag is cleared when caching is off or the file is missing; a DOWNLOADED state
	 * without the flag is either confirmed or reset to NONE. With the audio service present,
	 * queued items are downloaded when auto-download is on, stale PLAYING or STREAMING entries
	 * become STOPPED, and the current item takes STREAMING, PLAYING or PAUSED. Loops stop early on
	 * cancel.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1614007679_a8cc6cbfb4 owner;
		
		@Override
		protected final Object doInBackground(Object[] args) {
			Playlist ownerPlaylist = owner.playlist;
			boolean changed = false;
			if (ownerPlaylist != null && owner.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
				if (owner.audioService != null) {
					boolean isCurrentPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
					// When the service plays another list, its item is compared against the empty
					// item, so no row counts as current.
					AudioItem currentItem = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
					int count = owner.playlist.size();
					for (int index = 0; index < count && !isCancelled(); index++) {
						AudioItem item = owner.playlist.getItem(index);
						if (item == null) continue;
						String uri = item.uri;
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (owner.audioCacheService.contains(uri)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(uri);
							if (cacheItem.downloaded) {
								if (!(cacheEnabled && owner.isCacheFileAvailable(cacheItem.fileName))) {
									owner.audioCacheService.setDownloaded(uri, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (cacheEnabled && owner.isCacheFileAvailable(cacheItem.fileName)) {
									owner.audioCacheService.setDownloaded(uri, true);
								} else {
									owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
							CacheItem.CacheState itemState = cacheItem.state;
							if (queueEnabled && itemState == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									owner.audioCacheService.download(item.uri);
								}
							} else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING)
									&& (!isCurrentPlaylist || !isCurrentItem)) {
								owner.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}
						if (isCurrentPlaylist && isCurrentItem) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
								} else {
									owner.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
								}
							} else {
								// A current item that is neither playing nor paused is skipped
								// without marking a change.
								if (!owner.audioService.isPaused()) continue;
								owner.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
							}
							changed = true;
						}
					}
				} else {
					int count = owner.playlist.size();
					for (int index = 0; index < count && !isCancelled(); index++) {
						AudioItem item = owner.playlist.getItem(index);
						if (item == null) continue;
						String uri = item.uri;
						if (owner.audioCacheService.contains(uri)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(uri);
							if (cacheItem.downloaded) {
								if (cacheEnabled && owner.isCacheFileAvailable(cacheItem.fileName)) continue;
								owner.audioCacheService.setDownloaded(uri, false);
							} else {
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
								if (cacheEnabled && owner.isCacheFileAvailable(cacheItem.fileName)) {
									owner.audioCacheService.setDownloaded(uri, true);
								} else {
									owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
							}
							changed = true;
						}
					}
				}
			} else if (owner.playlist != null) {
				AudioCacheService service = owner.audioCacheService;
			}
			return changed;
		}
		
		@Override
		protected final void onPostExecute(Object o) {
			// The list is redrawn only when an entry changed and the task was not cancelled.
			Boolean changed = (Boolean)o;
			if (!isCancelled() && changed && owner.recyclerView != null) {
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected final void onCancelled() {
		}
	}
}
